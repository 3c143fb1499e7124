/*
 * Sets the text of the activity's header_title view, from either a string resource or a string.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.app.Activity;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

/**
 * 设置页面头部的标题文字
 */
public class TitleSetter {

	final Activity activity;

	public TitleSetter(Activity activity) {
		this.activity = activity;
	}

	public void setHeaderTitle(int resId) {
		// Zero is never a valid resource id, so it leaves the header unchanged.
		if (resId != 0) {
			setHeaderTitle(activity.getString(resId));
		}
	}

	public void setHeaderTitle(String title) {
		TextView view = (TextView) activity.findViewById(R.id.header_title);
		// A page without a header view, or a null title, leaves everything as it is.
		if (view != null && title != null) {
			view.setText(title);
		}
	}
}
