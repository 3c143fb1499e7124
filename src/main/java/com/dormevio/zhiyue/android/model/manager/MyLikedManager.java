/*
 * Keeps the current user's liked articles as a paged card list under "my_liked_clip_id". getNew
 * resets the cursor and loads the first page; getMore appends the next page. Both go through
 * getMoreMyLiked under the write lock, and it runs check() on the list before and after the fetch.
 * likeArticle and cancelLikeArticle edit the cached list locally, and getData reads it under the
 * read lock.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMeta;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class MyLikedManager {

	ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
	CardLink cardLink = null;
	/**
	 * Null means no first page loaded; "-1" means no further pages.
	 */
	String myLikedNext = null;

	final ZhiyueApi api;
	final ArticleManager articleManager;
	final UserManager userManager;
	final CardMetaBuilder cardMetaBuilder;
	boolean needSummary;

	public MyLikedManager(ZhiyueApi api, UserManager userManager,
			ArticleManager articleManager, CardMetaBuilder cardMetaBuilder,
			boolean needSummary) {
		this.api = api;
		this.articleManager = articleManager;
		this.userManager = userManager;
		this.needSummary = needSummary;
		this.cardMetaBuilder = cardMetaBuilder;
	}

	public void clear() {
		// Sets a fresh empty list rather than null, so getData returns an empty list after clear.
		cardLink = new CardLink("my_liked_clip_id");
		myLikedNext = null;
	}

	private CardLink grabCardLink() {
		if (cardLink == null)
			cardLink = new CardLink("my_liked_clip_id");
		return cardLink;
	}

	public CardLink getData() {
		try {
			rwLocker.readLock().lock();
			return cardLink;
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	public CardLink getNew() throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		// LOCAL_FIRST for normal loads; getNewRemote uses REMOTE.
		return getNew(ExcuteType.LOCAL_FIRST);
	}

	public CardLink getNewRemote() throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		return getNew(ExcuteType.REMOTE);
	}

	public CardLink getNew(ExcuteType excuteType) throws DataParserException,
			HttpException, NetworkUnusableException, IOException {
		try {
			rwLocker.writeLock().lock();
			myLikedNext = null;
			return getMoreMyLiked(false, excuteType);
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	public int getMore() throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		try {
			rwLocker.writeLock().lock();
			// -1 marks the end; otherwise the result is the growth in atoms-independent list size,
			// e.g. 10 before and 15 after gives 5.
			if (myLikedNext != null && myLikedNext.equals("-1"))
				return -1;
			int oldSize = grabCardLink().size();
			CardLink result = getMoreMyLiked(true, ExcuteType.REMOTE_ONLY);
			int newSize = result.size();
			return newSize - oldSize;
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	public void likeArticle(Article article) throws HttpException,
			DataParserException, NetworkUnusableException, IOException {
		// Before any first page exists, liking reloads the first page instead of inserting
		// locally.
		if (myLikedNext == null) {
			getNew();
		} else {
			try {
				rwLocker.writeLock().lock();
				if (article != null) {
					CardMetaAtom atom = grabCardLink().getAtom(
							article.getItemId());
					// Already present articles are not added twice; new ones go in as a
					// single-atom card at the head.
					if (atom == null) {
						CardMeta newHead = new CardMeta(1);
						newHead.add(new CardMetaAtom(article.getItemId(),
								article, null, CardMetaAtom.ArticleType.MYLIKED));
						grabCardLink().addBeforHead(newHead);
					}
				}
			} finally {
				rwLocker.writeLock().unlock();
			}
		}
	}

	public void cancelLikeArticle(String itemId) {
		try {
			rwLocker.writeLock().lock();
			checkCardLink();
			// Removal only runs when the list has atoms.
			if (grabCardLink().atomSize() > 0) {
				grabCardLink().removeAtom(itemId);
			}
			checkCardLink();
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	private CardLink getMoreMyLiked(boolean queryNext, ExcuteType excuteType)
			throws HttpException, DataParserException,
			NetworkUnusableException, IOException {
		checkCardLink();
		ClipItemPage result = api.getMyLiked(userManager.getUserId(),
				myLikedNext, excuteType);
		if (result != null) {
			CardMetaBuilder.Result ret = cardMetaBuilder.buildClipAndArticles(result,
					"my_liked_clip_id", needSummary, null);
			ArrayList<Article> articlesInDB = ret.getArticles();
			// Cursor and cards change only when the page built articles; an empty page leaves them
			// as they were.
			if (articlesInDB != null && articlesInDB.size() > 0) {
				myLikedNext = result.getNext();
				grabCardLink().setNext(myLikedNext);
				ArrayList<CardMeta> cards = cardMetaBuilder.buildCardMetaList(
						null, articlesInDB);
				// A first-page load replaces the list; a next-page load appends.
				if (!queryNext) {
					grabCardLink().reset();
					grabCardLink().addBeforeHead(cards);
				} else {
					grabCardLink().append(cards);
				}

			}
			// Headlines come only from first-page loads, even when the page had no articles.
			if (!queryNext) {
				grabCardLink().setHeadLines(ret.getHeadLines());
			}
		}
		checkCardLink();
		return grabCardLink();
	}

	private void checkCardLink() {
		if (cardLink != null) {
			cardLink.check();
		}
	}

}
