/*
 * ItemSize plus a forceRound flag. The constructor copies width and height from the given
 * ItemSize, which must be non-null.
 */
package com.dormevio.zhiyue.android.view.navigation.model.pojo;

public class ImageSize extends ItemSize {
	boolean forceRound;

	public ImageSize(ItemSize itemSize, boolean forceRound) {
		super();
		this.setHeight(itemSize.getHeight());
		this.setWidth(itemSize.getWidth());
		this.forceRound = forceRound;
	}

	public boolean isForceRound() {
		return forceRound;
	}

	public void setForceRound(boolean forceRound) {
		this.forceRound = forceRound;
	}

}
