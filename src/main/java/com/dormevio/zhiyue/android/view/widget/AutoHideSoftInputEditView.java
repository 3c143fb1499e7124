/*
 * An EditText that, when constructed from XML attributes, passes itself and its context to
 * ViewUtils.setViewHideSoftInputModeOnCancel.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dormevio.zhiyue.android.utils.ViewUtils;

public class AutoHideSoftInputEditView extends EditText {

	public AutoHideSoftInputEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		ViewUtils.setViewHideSoftInputModeOnCancel(this, context);
	}

}
