/*
 * Adds to BaseImgHolder the TextView that shows an image's position in the selection.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.model.holder;

import android.widget.TextView;

public class NumberHolder extends BaseImgHolder {

	private TextView number;

	public TextView getNumber() {
		return number;
	}

	public void setNumber(TextView number) {
		this.number = number;
	}

}
