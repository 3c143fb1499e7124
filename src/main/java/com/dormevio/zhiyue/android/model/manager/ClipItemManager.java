/*
 * Keeps the loaded state of one clip's article list: the Clip itself and a CardLink of card metas
 * built from its pages. getNew and getNewRemote load the first page and rebuild the link. getMore
 * follows the clip's next cursor and appends one more page. Data flows from api.getClip as a
 * ClipItemPage, through cardMetaBuilder.buildClipAndArticles into a Result, then through
 * buildCardMetaList into the CardLink. Every public loader holds locker, so two loads on the same
 * instance never interleave their updates to clip and cardLink.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage.ClipType;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteTrace;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.exception.GetClipFailedException;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardLink.ShowType;
import com.dormevio.zhiyue.android.model.meta.card.CardMeta;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;

/**
 * 文章列表管理
 */
public class ClipItemManager {
	
	static final String TAG = "ClipItemManager";
	/**
	 * Lock that serializes getNew, getNewRemote and getMore on this instance; the plain getters
	 * read clip and cardLink without it.
	 */
	Object locker = new Object();
	
	final ZhiyueApi api;
	final ArticleManager articleManager;
	final UserManager userManager;
	final AppCountsManager appCountsManager;
	final CardMetaBuilder cardMetaBuilder;
	/**
	 * Fixed at construction and used for every api call and every new CardLink, while tagId is
	 * supplied again on each call.
	 */
	final String clipId;
	
	/**
	 * Null until the first successful load; after that reloadClip keeps this same object and only
	 * replaces its next cursor.
	 */
	Clip clip;
	/**
	 * Null until the first load; later getNew calls reset this instance instead of replacing it,
	 * so callers holding it see the new cards.
	 */
	CardLink cardLink;
	
	public ClipItemManager(final ZhiyueApi api,
			final ArticleManager articleManager,
			final UserManager userManager,
			final AppCountsManager appCountsManager,
			final CardMetaBuilder cardMetaBuilder,
			final String clipId) {
		this.api = api;
		this.articleManager = articleManager;
		this.userManager = userManager;
		this.appCountsManager = appCountsManager;
		this.cardMetaBuilder = cardMetaBuilder;
		this.clipId = clipId;
	}
	
	public String getClipId() {
		return clipId;
	}
	
	public Clip getClip() {
		return clip;
	}
	
	public CardLink getCardLink() {
		return cardLink;
	}
	
	/**
	 * Same rebuild as getNewRemote, but asks the api with ExcuteType.LOCAL_FIRST instead of
	 * REMOTE_FIRST.
	 */
	public CardLink getNew(
			final String userId,
			final CardLink.ShowType showType,
			final ExcuteTrace trace,
			String tagId) 
			throws NetworkUnusableException, IOException,
			GetClipFailedException, DataParserException, HttpException{
		synchronized (locker) {
			return getNewImpl(userId, showType, ExcuteType.LOCAL_FIRST, trace, tagId);
		}
	}
	
	public CardLink getNewRemote(
			final String userId,
			final CardLink.ShowType showType,
			final ExcuteTrace trace,
			String tagId)
			throws NetworkUnusableException, IOException,
			GetClipFailedException, DataParserException, HttpException{
		synchronized (locker) {
			return getNewImpl(userId, showType, ExcuteType.REMOTE_FIRST, trace, tagId);
		}
	}
	
	/**
	 * Loads the first page (next is null), clears the link, puts the freshly built card metas in
	 * front, sets the headlines and copies the clip's next cursor onto the link.
	 */
	private CardLink getNewImpl(
			final String userId,
			final CardLink.ShowType showType,
			final ExcuteType excuteType,
			final ExcuteTrace trace,
			String tagId)
			throws GetClipFailedException, HttpException, DataParserException, NetworkUnusableException, IOException {
		CardMetaBuilder.Result loadResult = reloadClip(userId, showType, null, excuteType, trace, tagId);
		// The reset comes after reloadClip, so if the load throws, the existing link keeps its old
		// cards.
		resetCardLink();
		Log.d(TAG, "get clip " + clipId);
		cardLink.addBeforeHead(cardMetaBuilder.buildCardMetaList(clip, loadResult.getArticles()));
		cardLink.setHeadLines(loadResult.getHeadLines());
		cardLink.setNext(clip.getNext());
		return cardLink;
	}
	
	public int getMore(final CardLink.ShowType showType,
					   final ContentProviderTemplateMethod.ExcuteTrace trace,
					   String tagId)
			throws NetworkUnusableException, IOException, GetClipFailedException, DataParserException, HttpException {
		synchronized (locker) {
			return getMoreImpl(showType, trace, tagId);
		}
	}
	
	/**
	 * Returns -1 when there is no further page, otherwise the number of card metas appended, which
	 * can be 0.
	 */
	private int getMoreImpl(final CardLink.ShowType showType,
			final ContentProviderTemplateMethod.ExcuteTrace trace,
			String tagId)
			throws GetClipFailedException, HttpException, DataParserException, NetworkUnusableException, IOException {
		ArrayList<CardMeta> more = null;
		String next = null;
		if (clip != null)
			next = clip.getNext();
		// 没有下一页时直接返回
		if (next == null || next.equals("-1"))
			return -1;
		// Always a remote-only request at the saved cursor, with no userId; for example clip.next
		// "20" requests offset "20", and afterwards clip.next holds the new page's cursor.
		CardMetaBuilder.Result loadResult = reloadClip(null, showType, next, ExcuteType.REMOTE_ONLY, trace, tagId);
		if (cardLink == null)
			cardLink = new CardLink(clipId);
		more = cardMetaBuilder.buildCardMetaList(clip, loadResult.getArticles());
		// Appends after the existing cards; unlike getNewImpl, nothing is reset here.
		cardLink.append(more);
		cardLink.setNext(clip.getNext());
		return more.size();
	}
	
	/**
	 * The first loaded Clip becomes the kept clip; each later page only contributes its next
	 * cursor, so the clip object stays the same across pages.
	 */
	private CardMetaBuilder.Result reloadClip(final String userId, final CardLink.ShowType showType, final String next,
											  final ContentProviderTemplateMethod.ExcuteType excuteType,
											  final ContentProviderTemplateMethod.ExcuteTrace trace,
											  String tagId)
			throws NetworkUnusableException, 
			IOException, GetClipFailedException, DataParserException, HttpException{
		CardMetaBuilder.Result loadResult = getMoreClip(userId, showType, next, excuteType, trace, tagId);
		if (clip == null)
			clip = loadResult.getClip();
		clip.setNext(loadResult.getClip().getNext());
		return loadResult;
	}
	
	/**
	 * A null page becomes GetClipFailedException carrying clipId and offset. When the page has a
	 * clip whose update time is newer than the stored one and a user is logged in, the new time is
	 * recorded under that user's id. The page is then turned into a Result, with the flag true
	 * only for CARD or COMMUNITY.
	 */
	private CardMetaBuilder.Result getMoreClip(
			final String userId,
			final CardLink.ShowType showType,
			final String next,
			final ContentProviderTemplateMethod.ExcuteType excuteType,
			final ContentProviderTemplateMethod.ExcuteTrace trace,
			String tagId)
			throws GetClipFailedException, HttpException, DataParserException, NetworkUnusableException, IOException {
		ClipItemPage page = api.getClip(userId, map(showType), clipId, next, true, excuteType, trace, tagId);
		if ( null == page ) {
			throw new GetClipFailedException( "clipid = " + clipId + ", offset = " + next );
		}
		if ( null != page.getClip()) {
			// 更新栏目时间
			long oldClipTime = appCountsManager.getOldClipUpdateTime(clipId); 	// api更新了栏目时间
			// Example: stored time 100 and page time 120 calls updateClipTime with "120"; a page
			// time of 100 records nothing.
			if ( oldClipTime < page.getClip().getUpdateTime()
					&& userManager.getUser() != null) {
				appCountsManager.updateClipTime(userManager.getUser().getId(), clipId, "" + page.getClip().getUpdateTime());
			}
		}
		// 转换成对应的模型
		return cardMetaBuilder.buildClipAndArticles(page, clipId,
				(showType == ShowType.CARD || showType == ShowType.COMMUNITY), tagId);
	}

	/**
	 * Passes the clipId argument through rather than this manager's own clipId field.
	 */
	public void removeStoredClip(String userId, String clipId, String tagId) throws IOException {
		api.removeStoredClip(userId, clipId, tagId);
	}

	/**
	 * GRID and GRID_NO_TITLE map to GRID, SPTOPIC maps to SPTOPIC, and every other value,
	 * including null, maps to NORMAL.
	 */
	private ClipType map( ShowType showType ) {
		if ( showType == ShowType.GRID || showType == ShowType.GRID_NO_TITLE ) {
			return ClipType.GRID;
		}
		else if ( showType == ShowType.SPTOPIC ) {
			return ClipType.SPTOPIC;
		}
		else {
			return ClipType.NORMAL;
		}
	}
	
	/** 重置CardLink */
	private void resetCardLink () {
		// Keeps the same CardLink instance when one already exists, so references handed out
		// earlier stay valid.
		if ( cardLink == null )
			cardLink = new CardLink(clipId);
		else
			cardLink.reset();
	}
}
