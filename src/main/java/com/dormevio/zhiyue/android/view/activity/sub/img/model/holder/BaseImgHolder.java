/*
 * Holder for one image cell: the cell view, the ImageView inside it and the ImageDraftImpl it
 * shows. All fields start null and are filled one by one through the setters.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.model.holder;

import android.view.View;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;

public class BaseImgHolder {

	private View item;

	private ImageView img;

	private ImageDraftImpl src;

	public View getItem() {
		return item;
	}

	public void setItem(View item) {
		this.item = item;
	}

	public ImageView getImg() {
		return img;
	}

	public void setImg(ImageView img) {
		this.img = img;
	}

	public ImageDraftImpl getSrc() {
		return src;
	}

	public void setSrc(ImageDraftImpl src) {
		this.src = src;
	}

}
