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
 * 打开文章页：论坛帖子、图集、合集或普通文章
 */
public class ArticleActivityFactory {

	/**
	 * 文章页的样式，由栏目的模板决定
	 */
	public enum ShowType {
		NORMAL, FORUM, TRADE_FORUM;

		public static ShowType getArticleShowType(CardLink.ShowType showType) {
			if (showType == CardLink.ShowType.FORUM)
				return FORUM;
			if (showType == CardLink.ShowType.TRADE_FORUM)
				return TRADE_FORUM;
			return NORMAL;
		}
	}

	/** 文章的动作：普通文章 */
	public static final int ACTION_ARTICLE = 0;
	/** 文章的动作：图集 */
	public static final int ACTION_GALLERY = 1;
	/** 文章的动作：合集 */
	public static final int ACTION_ISSUE = 2;

	private static final String KEY_ATOM = "atom";
	private static final String KEY_TITLE = "title";
	private static final String KEY_NEED_LIKE = "need_like";
	private static final String KEY_NEED_SHARE = "need_share";
	private static final String KEY_SHOW_LINK = "show_link";
	private static final String KEY_NEED_COMMENT = "need_comment";
	private static final String KEY_NEED_AD = "need_ad";
	private static final String KEY_NEED_MORE = "need_more";
	private static final String KEY_SHOW_TYPE = "show_type";

	public static boolean start(Activity activity, String title, CardMetaAtom atom, boolean needLike,
			boolean needShare, boolean showLink, boolean needComment, boolean needAd, ShowType showType,
			int action) {
		Intent intent = buildIntent(activity, title, atom, needLike, needShare, showLink, needComment, needAd,
				false, showType, action);
		if (intent == null)
			return false;
		activity.startActivity(intent);
		return true;
	}

	/**
	 * 按文章所在栏目的模板选文章页的样式
	 */
	public static boolean start(Activity activity, String title, CardMetaAtom atom, boolean needLike,
			boolean needShare, boolean showLink, boolean needComment, boolean needAd, String clipId, int action) {
		return start(activity, title, atom, needLike, needShare, showLink, needComment, needAd,
				getClipShowType(activity, clipId), action);
	}

	public static boolean startForResult(Activity activity, String title, CardMetaAtom atom, boolean needLike,
			boolean needShare, boolean showLink, boolean needComment, boolean needAd, boolean needMore,
			int action, int requestCode) {
		return startForResult(activity, title, atom, needLike, needShare, showLink, needComment, needAd,
				needMore, action, ShowType.NORMAL, requestCode);
	}

	public static boolean startForResult(Activity activity, String title, CardMetaAtom atom, boolean needLike,
			boolean needShare, boolean showLink, boolean needComment, boolean needAd, boolean needMore,
			int action, ShowType showType, int requestCode) {
		Intent intent = buildIntent(activity, title, atom, needLike, needShare, showLink, needComment, needAd,
				needMore, showType, action);
		if (intent == null)
			return false;
		activity.startActivityForResult(intent, requestCode);
		return true;
	}

	private static Intent buildIntent(Activity activity, String title, CardMetaAtom atom, boolean needLike,
			boolean needShare, boolean showLink, boolean needComment, boolean needAd, boolean needMore,
			ShowType showType, int action) {
		if (atom == null || atom.getArticle() == null)
			return null;
		Intent intent;
		if (showType == ShowType.FORUM || showType == ShowType.TRADE_FORUM) {
			intent = new Intent(activity, ArticleForumNewActivity.class);
		} else if (action == ACTION_GALLERY) {
			intent = new Intent(activity, PhotoGalleryActivity.class);
		} else if (action == ACTION_ISSUE) {
			intent = ArticleCollectActivity.buildIntent(activity, atom.getArticle().getItemId(), atom);
			if (intent == null)
				return null;
		} else {
			intent = new Intent(activity, ArticleActivity.class);
		}
		if (!intent.hasExtra(KEY_ATOM))
			intent.putExtra(KEY_ATOM, ZhiyueBundle.getInstance().put(atom));
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_NEED_LIKE, needLike);
		intent.putExtra(KEY_NEED_SHARE, needShare);
		intent.putExtra(KEY_SHOW_LINK, showLink);
		intent.putExtra(KEY_NEED_COMMENT, needComment);
		intent.putExtra(KEY_NEED_AD, needAd);
		intent.putExtra(KEY_NEED_MORE, needMore);
		intent.putExtra(KEY_SHOW_TYPE, (showType == null ? ShowType.NORMAL : showType).name());
		return intent;
	}

	private static ShowType getClipShowType(Activity activity, String clipId) {
		if (StringUtils.isBlank(clipId))
			return ShowType.NORMAL;
		ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
		ClipMetaList clips = application.getZhiyueModel().getAppClips();
		ClipMeta clip = clips == null ? null : clips.getClip(clipId);
		if (clip == null)
			return ShowType.NORMAL;
		return ShowType.getArticleShowType(CardLink.ShowType.getType(clip.getTemplate(),
				application.getDefaultShowType()));
	}

	public static CardMetaAtom getInputAtom(Intent intent) {
		return (CardMetaAtom) ZhiyueBundle.getInstance().peek(intent.getLongExtra(KEY_ATOM, 0));
	}

	public static String getInputTitle(Intent intent) {
		return intent.getStringExtra(KEY_TITLE);
	}

	public static boolean getInputNeedLike(Intent intent) {
		return intent.getBooleanExtra(KEY_NEED_LIKE, false);
	}

	public static boolean getInputNeedShare(Intent intent) {
		return intent.getBooleanExtra(KEY_NEED_SHARE, false);
	}

	public static boolean getInputShowLink(Intent intent) {
		return intent.getBooleanExtra(KEY_SHOW_LINK, false);
	}

	public static boolean getInputNeedComment(Intent intent) {
		return intent.getBooleanExtra(KEY_NEED_COMMENT, false);
	}

	public static boolean getInputNeedAd(Intent intent) {
		return intent.getBooleanExtra(KEY_NEED_AD, false);
	}

	public static boolean getInputNeedMore(Intent intent) {
		return intent.getBooleanExtra(KEY_NEED_MORE, false);
	}

	public static boolean getInputIsTrade(Intent intent) {
		return ShowType.TRADE_FORUM.name().equals(intent.getStringExtra(KEY_SHOW_TYPE));
	}
}
