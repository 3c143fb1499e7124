/*
 * Fetches one page of comments for an item through the api and copies its cursor, total, users and
 * transformed items into a new ArticleComments.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvos;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComments;

import org.apache.http.HttpException;

public class CommentManager {
	final ZhiyueApi api; 
	final ArticleManager articleManager;
	
	public CommentManager(final ZhiyueApi api,
			final ArticleManager articleManager) {
		this.api = api;
		this.articleManager = articleManager;
	}
	
	/**
	 * Null items from the api stay null rather than becoming an empty list; the lock is per
	 * CommentManager instance.
	 */
	public synchronized ArticleComments getArticleComment(
		final String iid,
		final String offset,
		final int rate, 
		final String authorId,
		final int viewType,
		int entityType)
		throws DataParserException, HttpException {
		
		ArticleComments result = new ArticleComments();
		CommentBvos comments = api.getArticleComment(
				iid, offset, rate, authorId, viewType, entityType);
		result.setNext(comments.getNext());
		result.setTotal(comments.getTotal());
		result.setItems(comments.getItems() == null ? null 
				: ArticleBuilder.transform(comments.getItems()));
		result.setUsers(comments.getUsers());
		return result;
	}
}
