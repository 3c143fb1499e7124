/*
 * Builds, once, the table of stickers shipped with the app, each tagged with LOCAL_ID and a
 * numbered icon name. getSticker maps an incoming Sticker back to its local entry by matching both
 * id and icon.
 */
package com.dormevio.zhiyue.android.utils.emoticon.meta;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.utils.StringUtils;

/**
 * 本地贴图；收到的贴图不在其中时按地址下载
 */
public class StickerEncode {

    /**
     * Id shared by every built-in sticker; a received sticker must carry it to match a local
     * entry.
     */
    static final String LOCAL_ID = "cutt";

    private static final int[] RES_IDS = {
            R.drawable.cutt_sticker_01, R.drawable.cutt_sticker_02, R.drawable.cutt_sticker_03,
            R.drawable.cutt_sticker_04, R.drawable.cutt_sticker_05, R.drawable.cutt_sticker_06,
            R.drawable.cutt_sticker_07, R.drawable.cutt_sticker_08, R.drawable.cutt_sticker_09,
            R.drawable.cutt_sticker_10, R.drawable.cutt_sticker_11, R.drawable.cutt_sticker_12,
    };

    private static EmoticonSticker[] stickers;

    public static synchronized EmoticonSticker[] getStickers() {
        if (stickers == null) {
            stickers = new EmoticonSticker[RES_IDS.length];
            for (int i = 0; i < RES_IDS.length; i++) {
                Sticker sticker = new Sticker();
                sticker.setId(LOCAL_ID);
                // Icon names are one-based and zero-padded to two digits: index 0 gives 01.gif and
                // index 11 gives 12.gif, following the order of RES_IDS.
                sticker.setIcon(String.format("%02d.gif", i + 1));
                stickers[i] = new EmoticonSticker(sticker, RES_IDS[i]);
            }
        }
        return stickers;
    }

    public static EmoticonSticker getSticker(Sticker sticker) {
        if (sticker == null) {
            return null;
        }
        // Linear scan over the built-in entries. Returns null when the input is null or when no
        // entry matches both fields.
        for (EmoticonSticker local : getStickers()) {
            if (StringUtils.equals(local.getSticker().getId(), sticker.getId())
                    && StringUtils.equals(local.getSticker().getIcon(), sticker.getIcon())) {
                return local;
            }
        }
        return null;
    }
}
