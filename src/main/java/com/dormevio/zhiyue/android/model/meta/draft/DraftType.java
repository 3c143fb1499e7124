package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * Draft kinds; each concrete draft class returns one from type().
 */
public enum DraftType {
	post, text_comment, text_image_comment, audio_comment, article_post,article, tougao
}
