/*
 * Presents a window over a shared sticker array without copying it. start and count are clamped,
 * so pages past the end are empty. Example: with 12 stickers and size 8, page 1 gives start 8 and
 * count 4, and page 2 gives start 12 and count 0.
 */
package com.dormevio.zhiyue.android.utils.emoticon.meta;

/**
 * 贴图面板的一页：第 pageIdx 页，每页最多 maxPageSize 个
 */
public class EmoticonStickerPage {

    final EmoticonSticker[] stickers;
    final int start;
    final int count;

    public EmoticonStickerPage(EmoticonSticker[] stickers, int maxPageSize, int pageIdx) {
        this.stickers = stickers;
        this.start = Math.min(stickers.length, maxPageSize * pageIdx);
        this.count = Math.min(maxPageSize, stickers.length - start);
    }

    public int getCount() {
        return count;
    }

    public EmoticonSticker get(int position) {
        // position is relative to the page and must be below getCount, because no check is made
        // here.
        return stickers[start + position];
    }
}
