/*
 * Pairs the Sticker sent in a message with the drawable shown for it locally. Both are fixed at
 * construction.
 */
package com.dormevio.zhiyue.android.utils.emoticon.meta;

import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;

/**
 * 随应用打包的贴图：发出去的 Sticker 和本地的图片资源
 */
public class EmoticonSticker {

    final Sticker sticker;
    final int resId;

    public EmoticonSticker(Sticker sticker, int resId) {
        this.sticker = sticker;
        this.resId = resId;
    }

    public Sticker getSticker() {
        return sticker;
    }

    public int getResId() {
        return resId;
    }
}
