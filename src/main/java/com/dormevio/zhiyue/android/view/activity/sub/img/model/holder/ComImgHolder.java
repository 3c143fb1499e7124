/*
 * Adds the delete icon view of an image cell to NumberHolder, with plain accessors.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.model.holder;

import android.widget.ImageView;

public class ComImgHolder extends NumberHolder {

	private ImageView delete;

	public ImageView getDelete() {
		return delete;
	}

	public void setDelete(ImageView delete) {
		this.delete = delete;
	}

}
