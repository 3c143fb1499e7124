/*
 * Plain TextView subclass that only forwards the three standard view constructors, so it can be
 * inflated from XML. Emoji are ordinary characters in its text.
 */
package com.dormevio.zhiyue.android.utils.emoticon.meta;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示带表情的文字；表情是 emoji 字符，由系统字体显示
 */
public class EmoticonTextView extends TextView {

    public EmoticonTextView(Context context) {
        super(context);
    }

    public EmoticonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmoticonTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
