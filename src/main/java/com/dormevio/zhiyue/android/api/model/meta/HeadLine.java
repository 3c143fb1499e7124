/*
 * Headline entry holding item and image ids, a title, image info, arbitrary extra info and a card
 * atom. Equality is custom: the ids, title and image info must match, and the articles of the two
 * atoms must have content of the same length. extraInfo is ignored.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;

public class HeadLine {

	String itemId;

	String imageId;

	String title;
	Object extraInfo;
	ImageInfo imageInfo;
	CardMetaAtom atom;

	public CardMetaAtom getAtom() {
		return atom;
	}

	public void setAtom(CardMetaAtom atom) {
		this.atom = atom;
	}

	@Override
	public String toString() {
		// Prints item id, image id, title and image info on separate lines; extraInfo and atom are
		// left out.
		return "itemId = " + itemId + "\n" + "imageId = " + imageId + "\n"
				+ "title = " + title + "\n" + "imageInfo" + imageInfo;

	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof HeadLine))
			return false;
		HeadLine ha = (HeadLine) o;
		return eq(ha.getItemId(), itemId)
				&& eq(ha.getImageId(), imageId)
				&& eq(ha.getTitle(), title) && contentEquals(ha)
				&& eq(ha.getImageInfo(), imageInfo);
	}

	/**
	 * Null-safe equality: two nulls match, and a single null does not.
	 */
	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Uses -1 when the atom, its article or its content is missing, so two headlines that both
	 * lack content compare equal. Content of equal length also counts as equal even if the text
	 * differs.
	 */
	private boolean contentEquals(HeadLine headLine) {
		if (headLine == null)
			return false;
		int alen = -1;
		int blen = -1;
		if (atom != null)
			if (atom.getArticle() != null)
				if (atom.getArticle().getContent() != null)
					alen = atom.getArticle().getContent().getLength();

		if (headLine.atom != null)
			if (headLine.atom.getArticle() != null)
				if (headLine.atom.getArticle().getContent() != null)
					blen = headLine.atom.getArticle().getContent().getLength();

		return alen == blen;

	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ImageInfo getImageInfo() {
		return imageInfo;
	}

	public void setImageInfo(ImageInfo imageInfo) {
		this.imageInfo = imageInfo;
	}

	public Object getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(Object extraInfo) {
		this.extraInfo = extraInfo;
	}

}
