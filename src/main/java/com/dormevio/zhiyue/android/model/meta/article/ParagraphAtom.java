/*
 * Holds one piece of a paragraph whose text means plain text, an image id or a type|text|uri link
 * spec depending on type, while comment atoms carry an ArticleCommentMeta instead.
 */
package com.dormevio.zhiyue.android.model.meta.article;

/**
 * 段落原子
 */
public class ParagraphAtom {

	public static final int TYPE_TEXT = 0, TYPE_IMAGE = 1, TYPE_COMMENT = 2, TYPE_LINK = 3;

	int type;

	String text;

	ArticleCommentMeta comment;

	public ParagraphAtom() {
	}

	public ParagraphAtom(String text, int type) {
		this.text = text;
		this.type = type;
		this.comment = null;
	}

	public ParagraphAtom(String text, int type, ArticleCommentMeta comment) {
		this.text = text;
		this.type = type;
		this.comment = comment;
	}

	public ArticleCommentMeta getComment() {
		return comment;
	}

	public String getText() {
		return text;
	}
	
	public int getType(){
		return type;
	}

	public String toRawText() {
		// Only text atoms contribute raw text; images, comments and links yield empty strings.
		switch (type) {
		case TYPE_TEXT:
			return text;
		default:
			return "";
		}
	}

}
