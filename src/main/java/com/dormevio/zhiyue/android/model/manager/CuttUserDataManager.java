/*
 * Keeps one paged card list per user-activity type (liked, commented, posted) for a given user,
 * each with its own paging cursor in a CardLinkMeta slot indexed by the enum ordinal. getNew
 * fetches the first page and replaces that type's list, getMore fetches the next page from the
 * stored cursor and appends, and both send the request through query, which turns the API page
 * into CardMeta rows via CardMetaBuilder. A read-write lock guards the shared slots: writers hold
 * it across the network call, and getCardLink only reads.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.model.meta.VoArticles;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMeta;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class CuttUserDataManager {
	/**
	 * The ordinal of each value indexes cardLinkMetas; UNKOWN gets a slot, but query has no case
	 * for it, so fetching UNKOWN yields null.
	 */
	public enum DataType {
		LIKE, COMMENT, POST, UNKOWN
	};

	ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
	final ZhiyueApi api;
	final CardMetaBuilder cardMetaBuilder;
	final boolean needSummary;

	public CuttUserDataManager(ZhiyueApi api, CardMetaBuilder cardMetaBuilder, boolean needSummary) {
		this.api = api;
		this.needSummary = needSummary;
		this.cardMetaBuilder = cardMetaBuilder;
		// Field initializers run before this body, so cardLinkMetas already exists here; filling
		// every slot means later code never meets a null holder.
		for (int i = 0; i < DataType.values().length; i++) {
			cardLinkMetas[i] = new CardLinkMeta();
		}
	}

	/**
	 * Pairs a type's card list with the cursor for its next page; "-1" in next stops getMore.
	 */
	private class CardLinkMeta {
		CardLink cardLink = null;
		String next = null;
	}

	CardLinkMeta[] cardLinkMetas = new CardLinkMeta[DataType.values().length];

	/**
	 * Starts from a null cursor; the list is reset and refilled only when query returns non-null,
	 * so for UNKOWN the existing list is returned unchanged.
	 */
	public CardLink getNew(DataType type, String userId) throws DataParserException, HttpException, NetworkUnusableException, IOException {
		try {
			rwLocker.writeLock().lock();
			ArrayList<CardMeta> result = query(type, null, userId);
			if (result != null) {
				grabCardLink(type).reset();
				grabCardLink(type).addBeforeHead(result);
			}
			return grabCardLink(type);
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	public int getMore(DataType type, String userId) throws DataParserException, HttpException, NetworkUnusableException, IOException {
		try {
			rwLocker.writeLock().lock();
			// The result is -1 once the cursor is "-1", 0 when query returns null, and otherwise
			// the number of CardMeta rows appended, not the number of articles.
			String next = cardLinkMetas[type.ordinal()].next;
			if (next != null && next.equals("-1"))
				return -1;
			grabCardLink(type).size();
			ArrayList<CardMeta> result = query(type, next, userId);
			if (result == null)
				return 0;
			grabCardLink(type).append(result);
			return result.size();
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	private ArrayList<CardMeta> query(DataType type, String next, String userId) throws NetworkUnusableException, IOException,
			HttpException, DataParserException {
		ClipItemPage page = null;
		switch (type) {
		case LIKE:
			page = api.getUserLiked(userId, next, ExcuteType.REMOTE_ONLY);
			break;
		case COMMENT:
			page = api.getUserCommentArticles(userId, next, ExcuteType.REMOTE_ONLY);
			break;
		case POST:
			VoArticles articles = api.getUserPosts(userId, next, ExcuteType.REMOTE_ONLY);
			// User posts arrive as VoArticles, so they are wrapped in a ClipItemPage so that all
			// three types pass through the same builder call.
			page = new ClipItemPage();
			page.setNext(articles.getNext());
			page.setArticles(articles.getItems());
			break;
		}
		if (page != null) {
			CardMetaBuilder.Result ret = cardMetaBuilder.buildClipAndArticles(page, "cutt_user_data_clip_id", this.needSummary, null);
			// The cursor advances even when the page holds no articles, so the next getMore moves
			// past an empty page.
			cardLinkMetas[type.ordinal()].next = page.getNext();
			ArrayList<Article> articlesInDB = ret.getArticles();
			// The list's own next is set only when articles were built; an empty page returns an
			// empty list, which makes getNew clear the list.
			if (articlesInDB != null && articlesInDB.size() > 0) {
				grabCardLink(type).setNext(page.getNext());
				cardLinkMetas[type.ordinal()].next = page.getNext();
				return cardMetaBuilder.buildCardMetaList(null, articlesInDB);
			} else {
				return new ArrayList<CardMeta>(0);
			}
		}
		return null;
	}

	public void clear() {
		try {
			rwLocker.writeLock().lock();
			for (int i = 0; i < DataType.values().length; i++) {
				cardLinkMetas[i].next = null;
				cardLinkMetas[i].cardLink = null;
			}
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	public CardLink getCardLink(DataType type) {
		try {
			rwLocker.readLock().lock();
			return cardLinkMetas[type.ordinal()].cardLink;
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	/**
	 * Creates the list lazily and resets the cursor with it, so after clear() paging starts from
	 * the first page; callers hold the write lock.
	 */
	private CardLink grabCardLink(DataType type) {
		CardLink ret = cardLinkMetas[type.ordinal()].cardLink;
		if (ret == null) {
			ret = new CardLink("cutt_user_data_clip_id");
			cardLinkMetas[type.ordinal()].cardLink = ret;
			cardLinkMetas[type.ordinal()].next = null;
		}
		return ret;
	}
}
