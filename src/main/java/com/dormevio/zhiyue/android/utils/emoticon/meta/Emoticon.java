/*
 * Wraps one emoji string. toString returns it unchanged, so the object can be placed straight into
 * text.
 */
package com.dormevio.zhiyue.android.utils.emoticon.meta;

/**
 * 一个表情：一个 emoji 字符，输入框和文字里原样显示
 */
public class Emoticon {

    String emoticon;

    public Emoticon() {
    }

    public Emoticon(String emoticon) {
        this.emoticon = emoticon;
    }

    public static Emoticon fromCodePoint(int codePoint) {
        // Character.toChars yields one char below U+10000 and a surrogate pair above U+FFFF, so
        // the string can be two chars long.
        return new Emoticon(new String(Character.toChars(codePoint)));
    }

    public String getEmoticon() {
        return emoticon;
    }

    public void setEmoticon(String emoticon) {
        this.emoticon = emoticon;
    }

    @Override
    public String toString() {
        return emoticon;
    }
}
