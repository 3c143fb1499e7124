/*
 * Routes clip requests to per-pair ClipItemManagers that share one CardMetaBuilder, which is
 * handed this manager. Read methods such as getClip and getData use get and return null without
 * loading anything. Loading methods use grab, so a manager is created on first use. invalidData
 * drops a pair's manager, so the next load starts from empty state. Comment fetching goes straight
 * to a new CommentManager and skips the cache.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.exception.GetClipFailedException;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComments;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;

import java.io.IOException;

import org.apache.http.HttpException;

public class ClipManager {
	final ZhiyueApi api;
	final ArticleManager articleManager;
	final UserManager userManager;
	final AppCountsManager appCountsManager;
	
	/**
	 * Shared by every ClipItemManager created through clipItemManagers.
	 */
	CardMetaBuilder cardMetaBuilder;
	ClipItemManagers clipItemManagers;
	
	public ClipManager(
			final ZhiyueApi api, 
			final ArticleManager articleManager,
			final UserManager userManager,
			final AppCountsManager appCountsManager,
			final AppClipManager appClipManager,
			final ArticleAbstractTransform articleAbstractTransform,
			HtmlParserImpl htmlParserImpl, int maxArticleImageWidthPixels) {
		this.api = api;
		this.articleManager = articleManager;
		this.userManager = userManager;
		this.appCountsManager = appCountsManager;
		
		// Built first because the ClipItemManagers constructed next takes it as a dependency.
		this.cardMetaBuilder = new CardMetaBuilder(this.articleManager, 
				appClipManager, this, articleAbstractTransform, htmlParserImpl,
				maxArticleImageWidthPixels);
		this.clipItemManagers = new ClipItemManagers(10, articleManager, userManager, appCountsManager, cardMetaBuilder, api);
	}
	
	/**
	 * Null when the pair was never grabbed or was invalidated, and also while its manager has not
	 * finished a successful load.
	 */
	public Clip getClip(String clipId, String tagId) {
		ClipItemManager item = clipItemManagers.get(clipId, tagId);
		if (item == null)
			return null;
		return item.getClip();
	}
	
	/**
	 * A new CommentManager is created on each call, so its synchronized method does not serialize
	 * separate calls here.
	 */
	public ArticleComments getArticleComment(
			final String iid,
			final String offset,
			final int rate, 
			final String authorId,
			final int viewType,
			int entityType)
			throws DataParserException, HttpException {
		return new CommentManager(api, articleManager).getArticleComment(
				iid, offset, rate, authorId, viewType, entityType);
	}
	
	/**
	 * After removal, getMore on the freshly grabbed manager returns -1 until getNew has loaded a
	 * first page.
	 */
	public void invalidData(String clipId, String tagId) {
		clipItemManagers.remove(clipId, tagId);
	}
	
	public CardLink getData(String clipId, String tagId) {
		ClipItemManager item = clipItemManagers.get(clipId, tagId);
		if (item == null)
			return null;
		return item.getCardLink();
	}
	
	/**
	 * Grabs or creates the pair's manager, then runs its LOCAL_FIRST first-page load.
	 */
	public CardLink getNew(
			final String userId,
			final String clipId,
			final CardLink.ShowType showType,
			final ContentProviderTemplateMethod.ExcuteTrace trace,
			final String tagId)
			throws GetClipFailedException, HttpException,
			DataParserException, NetworkUnusableException, IOException {
		ClipItemManager item = clipItemManagers.grab(clipId, tagId);
		return item.getNew(userId, showType, trace, tagId);
	}
	
	public CardLink getNewRemote(
			final String userId,
			final String clipId,
			final CardLink.ShowType showType,
			final ContentProviderTemplateMethod.ExcuteTrace trace,
			final String tagId)
			throws GetClipFailedException, HttpException,
			DataParserException, NetworkUnusableException, IOException {
		ClipItemManager item = clipItemManagers.grab(clipId, tagId);
		return item.getNewRemote(userId, showType, trace, tagId);
	}
	
	/**
	 * On a manager just created by grab, clip is still null, so this returns -1 without calling
	 * the api.
	 */
	public int getMore(final String clipId, final CardLink.ShowType showType,
					   final ContentProviderTemplateMethod.ExcuteTrace trace,
					   String tagId)
			throws GetClipFailedException, HttpException,
			DataParserException, NetworkUnusableException, IOException {
		ClipItemManager item = clipItemManagers.grab(clipId, tagId);
		return item.getMore(showType, trace, tagId);
	}
	
	/**
	 * Grabs the manager only to reach its api call; this creates an empty cached manager for the
	 * pair if none existed.
	 */
	public void removeStoredClip(String userId, String clipId, String tagId) throws IOException {
		ClipItemManager clipItemManager = clipItemManagers.grab(clipId, tagId);
		clipItemManager.removeStoredClip(userId, clipId, tagId);
	}
}
