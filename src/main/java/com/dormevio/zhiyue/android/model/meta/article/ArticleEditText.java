/*
 * Carries a submission's title, text, image ids and contact for re-editing; imageIds and contact
 * may be null.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.model.meta.user.Contact;

import java.util.List;

/**
 * 重新编辑投稿时取回的原文
 */
public class ArticleEditText {
	String title;
	String text;
	List<String> imageIds;
	Contact contact;

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public List<String> getImageIds() {
		return imageIds;
	}

	public Contact getContact() {
		return contact;
	}
}
