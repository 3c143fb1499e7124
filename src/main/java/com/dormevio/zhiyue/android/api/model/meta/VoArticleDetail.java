/*
 * Adds nothing to ArticleBvo; VoArticles holds its items as this type.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class VoArticleDetail extends ArticleBvo {

	public VoArticleDetail() {
	}
}
