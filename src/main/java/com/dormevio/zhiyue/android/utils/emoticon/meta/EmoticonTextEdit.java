/*
 * Plain EditText subclass that only forwards the three standard view constructors, so it can be
 * inflated from XML. Emoji are ordinary characters in its text.
 */
package com.dormevio.zhiyue.android.utils.emoticon.meta;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 可输入表情的输入框；表情是 emoji 字符，由系统字体显示
 */
public class EmoticonTextEdit extends EditText {

    public EmoticonTextEdit(Context context) {
        super(context);
    }

    public EmoticonTextEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmoticonTextEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
