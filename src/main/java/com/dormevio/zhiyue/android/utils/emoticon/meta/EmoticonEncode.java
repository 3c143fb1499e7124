/*
 * Holds the fixed list of panel emoji as Unicode code points. It turns them into one shared array
 * of Emoticon objects, built once, in the same order.
 */
package com.dormevio.zhiyue.android.utils.emoticon.meta;

/**
 * 表情面板里的表情，每页 21 个
 */
public class EmoticonEncode {

    private static final int[] CODE_POINTS = {
            0x1F604, 0x1F603, 0x1F600, 0x1F60A, 0x1F609, 0x1F60D, 0x1F618,
            0x1F61A, 0x1F61C, 0x1F61D, 0x1F633, 0x1F601, 0x1F614, 0x1F60C,
            0x1F612, 0x1F61E, 0x1F623, 0x1F622, 0x1F602, 0x1F62D, 0x1F62A,
            0x1F625, 0x1F630, 0x1F605, 0x1F613, 0x1F629, 0x1F62B, 0x1F628,
            0x1F631, 0x1F620, 0x1F621, 0x1F624, 0x1F616, 0x1F606, 0x1F60B,
            0x1F637, 0x1F60E, 0x1F634, 0x1F632, 0x1F44D, 0x1F44F, 0x1F339,
    };

    /**
     * Built lazily on the first getEmoticons call and reused after that. Callers receive the
     * shared array itself.
     */
    private static Emoticon[] emoticons;

    /**
     * Synchronized so that two threads racing on the first call cannot each build an array.
     */
    public static synchronized Emoticon[] getEmoticons() {
        if (emoticons == null) {
            emoticons = new Emoticon[CODE_POINTS.length];
            for (int i = 0; i < CODE_POINTS.length; i++) {
                emoticons[i] = Emoticon.fromCodePoint(CODE_POINTS[i]);
            }
        }
        return emoticons;
    }
}
