/*
 * Holds an image ratio and dimension, plus a note and the user behind it. setImgRatio can fill
 * both image fields from one string.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class EntityBvo {
	protected String imgRatio;
	protected String imgDim;
	private String note;
	private UserInfo noteUser;

	public UserInfo getNoteUser() {
		return noteUser;
	}

	public void setNoteUser(UserInfo noteUser) {
		this.noteUser = noteUser;
	}

	public String getImgDim() {
		return imgDim;
	}

	public void setImgDim(String imgDim) {
		this.imgDim = imgDim;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * Splits at the first underscore: "1.5_300x200" gives imgRatio "1.5" and imgDim "300x200", and
	 * "3_" gives imgDim "". A null argument changes nothing. With no underscore, or one at index
	 * 0, the whole string goes into imgRatio and imgDim keeps its old value.
	 */
	public void setImgRatio(String imgRatio) {
		if (imgRatio != null) {
			this.imgRatio = imgRatio;
			int _i = imgRatio.indexOf('_');
			if (_i > 0) {
				if (imgRatio.length() > _i) {
					this.imgDim = imgRatio.substring(_i + 1);
				}
				this.imgRatio = imgRatio.substring(0, _i);
			}
		}
	}
}
