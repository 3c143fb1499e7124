/*
 * Picks and starts the article screen, and reads its inputs back on the receiving side.
 * buildIntent chooses the target from the action and show type: the gallery action or gallery type
 * opens the photo gallery, and forum and trade types open the forum page. The issue action lets
 * ArticleCollectActivity build the Intent, and anything else opens the plain article page. The
 * atom is kept in ZhiyueBundle and only its handle travels in the Intent; each getInput method
 * reads one extra with its own default.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleCollectActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleForumNewActivity;
import com.dormevio.zhiyue.android.view.activity.article.gallery.PhotoGalleryActivity;

/**
 * 打开文章：普通文章、论坛帖（含二手交易帖）、图集、合集，按栏目的列表样式和文章的动作选页面
 */
public class ArticleActivityFactory {

	/** 文章的动作：图集 */
	public static final int ACTION_GALLERY = 1;
	/** 文章的动作：合集 */
	public static final int ACTION_ISSUE = 2;

	/**
	 * Keys shared by buildIntent and the getInput readers; changing one side alone breaks the
	 * handoff.
	 */
	private static final String KEY_TITLE = "title";
	private static final String KEY_ATOM = "atom";
	private static final String KEY_NEED_LIKE = "need_like";
	private static final String KEY_NEED_SHARE = "need_share";
	private static final String KEY_SHOW_LINK = "show_link";
	private static final String KEY_NEED_COMMENT = "need_comment";
	private static final String KEY_NEED_AD = "need_ad";
	private static final String KEY_NEED_MORE = "need_more";
	private static final String KEY_ACTION = "action";
	private static final String KEY_IS_TRADE = "is_trade";

	public enum ShowType {
		NORMAL, FORUM, TRADE, GALLERY;

		/**
		 * A null or unlisted list style falls back to NORMAL; both grid styles map to GALLERY.
		 */
		public static ShowType getArticleShowType(CardLink.ShowType showType) {
			if (showType == null) {
				return NORMAL;
			}
			switch (showType) {
			case FORUM:
				return FORUM;
			case TRADE_FORUM:
				return TRADE;
			case GRID:
			case GRID_NO_TITLE:
				return GALLERY;
			default:
				return NORMAL;
			}
		}
	}

	public static boolean start(Activity activity, String title, CardMetaAtom atom, boolean needLike,
			boolean needShare, boolean showLink, boolean needComment, boolean needAd, ShowType showType, int action) {
		// This entry point always passes needMore as true.
		Intent intent = buildIntent(activity, title, atom, needLike, needShare, showLink, needComment, needAd, true,
				action, showType);
		if (intent == null) {
			return false;
		}
		activity.startActivity(intent);
		return true;
	}

	/**
	 * 按文章所在栏目的列表样式选页面
	 */
	public static boolean start(Activity activity, String title, CardMetaAtom atom, boolean needLike,
			boolean needShare, boolean showLink, boolean needComment, boolean needAd, String clipId, int action) {
		// The clip id is turned into a show type; a blank or unknown clip gives NORMAL.
		return start(activity, title, atom, needLike, needShare, showLink, needComment, needAd,
				showTypeOfClip(activity, clipId), action);
	}

	public static boolean startForResult(Activity activity, String title, CardMetaAtom atom, boolean needLike,
			boolean needShare, boolean showLink, boolean needComment, boolean needAd, boolean needMore, int action,
			ShowType showType, int requestCode) {
		Intent intent = buildIntent(activity, title, atom, needLike, needShare, showLink, needComment, needAd,
				needMore, action, showType);
		if (intent == null) {
			return false;
		}
		activity.startActivityForResult(intent, requestCode);
		return true;
	}

	/**
	 * Uses the NORMAL show type, so only the action can steer away from the plain article page.
	 */
	public static boolean startForResult(Activity activity, String title, CardMetaAtom atom, boolean needLike,
			boolean needShare, boolean showLink, boolean needComment, boolean needAd, boolean needMore, int action,
			int requestCode) {
		return startForResult(activity, title, atom, needLike, needShare, showLink, needComment, needAd, needMore,
				action, ShowType.NORMAL, requestCode);
	}

	private static ShowType showTypeOfClip(Activity activity, String clipId) {
		if (StringUtils.isBlank(clipId)) {
			return ShowType.NORMAL;
		}
		ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
		// A null clip list counts the same as an unknown clip.
		ClipMetaList clips = application.getZhiyueModel().getAppClips();
		ClipMeta clip = clips == null ? null : clips.getClip(clipId);
		if (clip == null) {
			return ShowType.NORMAL;
		}
		// The clip template and the application's default show type give a list style, which is
		// then mapped to an article show type.
		return ShowType.getArticleShowType(CardLink.ShowType.getType(clip.getTemplate(),
				application.getDefaultShowType()));
	}

	private static Intent buildIntent(Activity activity, String title, CardMetaAtom atom, boolean needLike,
			boolean needShare, boolean showLink, boolean needComment, boolean needAd, boolean needMore, int action,
			ShowType showType) {
		// With no atom or no article it returns null, so start reports false and nothing is
		// launched.
		if (atom == null || atom.getArticle() == null) {
			return null;
		}
		Class<?> target;
		// The gallery action overrides the show type, e.g. action 1 with FORUM still opens
		// PhotoGalleryActivity; a null type counts as NORMAL.
		switch (action == ACTION_GALLERY ? ShowType.GALLERY : showType == null ? ShowType.NORMAL : showType) {
		case FORUM:
		case TRADE:
			target = ArticleForumNewActivity.class;
			break;
		case GALLERY:
			target = PhotoGalleryActivity.class;
			break;
		default:
			target = ArticleActivity.class;
			break;
		}
		// For the issue action the chosen target is ignored and ArticleCollectActivity builds the
		// Intent, which may be null.
		Intent intent = action == ACTION_ISSUE ? ArticleCollectActivity.buildIntent(activity,
				atom.getArticle().getItemId(), atom) : new Intent(activity, target);
		if (intent == null) {
			return null;
		}
		intent.putExtra(KEY_TITLE, title);
		// The atom itself stays in the process inside ZhiyueBundle; the Intent carries only the
		// handle that put returns.
		intent.putExtra(KEY_ATOM, ZhiyueBundle.getInstance().put(atom));
		intent.putExtra(KEY_NEED_LIKE, needLike);
		intent.putExtra(KEY_NEED_SHARE, needShare);
		intent.putExtra(KEY_SHOW_LINK, showLink);
		intent.putExtra(KEY_NEED_COMMENT, needComment);
		intent.putExtra(KEY_NEED_AD, needAd);
		intent.putExtra(KEY_NEED_MORE, needMore);
		intent.putExtra(KEY_ACTION, action);
		// Taken from the given show type, not the chosen target, so a gallery action on a trade
		// clip is still marked as trade.
		intent.putExtra(KEY_IS_TRADE, showType == ShowType.TRADE);
		return intent;
	}

	public static CardMetaAtom getInputAtom(Intent intent) {
		// A missing handle reads as -1; anything peek returns that is not a CardMetaAtom, null
		// included, gives null.
		Object atom = ZhiyueBundle.getInstance().peek(intent.getLongExtra(KEY_ATOM, -1));
		return atom instanceof CardMetaAtom ? (CardMetaAtom) atom : null;
	}

	public static String getInputTitle(Intent intent) {
		return intent.getStringExtra(KEY_TITLE);
	}

	public static boolean getInputNeedLike(Intent intent) {
		// Like, share, comment and more default to true when the extra is missing; link, ad and
		// trade default to false.
		return intent.getBooleanExtra(KEY_NEED_LIKE, true);
	}

	public static boolean getInputNeedShare(Intent intent) {
		return intent.getBooleanExtra(KEY_NEED_SHARE, true);
	}

	public static boolean getInputShowLink(Intent intent) {
		return intent.getBooleanExtra(KEY_SHOW_LINK, false);
	}

	public static boolean getInputNeedComment(Intent intent) {
		return intent.getBooleanExtra(KEY_NEED_COMMENT, true);
	}

	public static boolean getInputNeedAd(Intent intent) {
		return intent.getBooleanExtra(KEY_NEED_AD, false);
	}

	public static boolean getInputNeedMore(Intent intent) {
		return intent.getBooleanExtra(KEY_NEED_MORE, true);
	}

	public static boolean getInputIsTrade(Intent intent) {
		return intent.getBooleanExtra(KEY_IS_TRADE, false);
	}
}
