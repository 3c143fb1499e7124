/*
 * Subclass of ArticleBvo that adds nothing; FeedItemBvo uses it as its article type.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class ArticleWithNoteBvo extends ArticleBvo {

	public ArticleWithNoteBvo() {
	}
}
