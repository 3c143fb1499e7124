/*
 * Base for article screens. On creation it takes the shared model, image fetcher and content
 * transform from the application, reads the like, share, link and comment switches from the
 * launching intent, and rebuilds the current card atom from saved state or the intent. Subclasses
 * supply the like view and the share image index, while the click handlers run like, share and
 * comment actions against the article held in curAtom. The atom is written as JSON on save so a
 * recreated screen reads the same article, and enter and exit log events are written in onCreate
 * and finish.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.utils.ThemeUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentWidget;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeView;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeViewController;
import com.dormevio.zhiyue.android.view.activity.community.ArticleShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.List;

public abstract class ArticleActivityFrame extends FrameActivityBase {
	public static final String IMAGE_INFO_ID = "imageInfoId";

	public interface GotoArticle {
		void gotoArticle(CardMetaAtom atom);
	}

	private static final String TAG = "ArticleActivityFrame";

	public static final String ARTICLE_ID = "ARTICLE_ID";

	public static final String BUNDLE_COMMENT_LIST = "BUNDLE_COMMENT_LIST";
	public static final String BUNDLE_COMMENT_COUNT = "BUNDLE_COMMENT_COUNT";

	/**
	 * Request codes for activity results. The three share-bind codes are passed together to
	 * ShareAction both when starting a bind and when reading its result, so each result can be
	 * matched to its vendor; REQUEST_COMMENTS is used by startCommentActivity.
	 */
	protected static final int BIND_SINA_FOR_SHARE_FLAG = 1;
	protected static final int BIND_QQ_WEIBO_FOR_SHARE_FLAG = 2;
	protected static final int BIND_RENREN_FOR_SHARE_FLAG = 3;
	protected static final int BIND_SNS_FOR_LIKE_FLAG = 4;
	protected static final int REQUEST_COMMENTS = 5;
	protected static final int REQUEST_LOGIN_FOR_ORDER = 10;

	protected static final int LOGIN_FOR_COMMENT_FLAG = 11;

	static final int TAKE_PICTURE_FLAG = 21;
	static final int PEEK_PICTURE_FLAG = 22;

	/**
	 * Result code, not a request code: onLike sets it when the liked value differs from
	 * oldLikeStat.
	 */
	public static final int MODIFY_LIKED = 1;

	/**
	 * Bundle key holding curAtom as a JSON string, written in onSaveInstanceState and read in
	 * makeAtom.
	 */
	protected static final String BOUNDLE_ATOM = "atom";

	protected CardMetaAtom curAtom;

	protected ZhiyueModel zhiyueModel;

	protected String title;

	protected LayoutInflater inflater;

	protected ZhiyueScopedImageFetcher imageFetcher;

	protected ArticleContentTransform articleContentTransform;

	protected boolean needLike;
	protected boolean needShare;
	protected boolean showLink;
	protected boolean needComment;

	/**
	 * Liked value recorded in onCreate before the user can act; onLike compares against it to
	 * choose the result code.
	 */
	protected int oldLikeStat;

	protected ZhiyueApplication zhiyueApplication;

	public static final int DELETED = 2;
	public static final int BLOCK_USER = 3;
	public static final int BOTH_DELETED_BLOCKE_USER = 4;

	public static final int COMMENTED = 5;


	/**
	 * Not assigned here; initFooter dereferences it, so a subclass must set it before calling
	 * initFooter.
	 */
	protected FooterViewBase footer;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.zhiyueApplication = (ZhiyueApplication) this.getApplication();
		this.zhiyueModel = (this.zhiyueApplication.getZhiyueModel());

		inflater = getLayoutInflater();
		ZhiyueEventTrace.viewArticle(this);

		zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		imageFetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();
		articleContentTransform = ((ZhiyueApplication) getApplication()).getArticleContentTransform();

		Intent intent = getIntent();

		this.needLike = ArticleActivityFactory.getInputNeedLike(intent);
		this.needShare = ArticleActivityFactory.getInputNeedShare(intent);
		this.showLink = ArticleActivityFactory.getInputShowLink(intent);
		this.needComment = ArticleActivityFactory.getInputNeedComment(intent);

		// curAtom must be set before anything below reads it; a null atom ends the screen before
		// getArticle could throw.
		makeAtom(savedInstanceState, intent);
		if (curAtom == null) {
			notice("文章数据不完整");
			// curAtom is still null here, so the overridden finish writes no exit log, matching
			// the enter log that was never written.
			this.finish();
		} else {
			this.setOldLikeStat(this.curAtom.getArticle().getUserStat().getLiked());

			// submit view article if not read yet
			Article article = this.curAtom.getArticle();
			UserStat stat = article.getUserStat();
			// The view is submitted only for an unread article that has a clip; pushId stays an
			// empty string when the clip has no meta. Marking the stat read on the atom means the
			// flag is saved with it, so a recreated screen does not submit again.
			if (!stat.isReaded()) {
				Clip clip = this.curAtom.getClip();
				if (clip != null) {
					String pushId = "";
					if (clip.getMeta() != null)
						pushId = clip.getMeta().getItemId();

					new ViewArticleCommiter("c", pushId, article.getId(), this.zhiyueModel).execute();
				}
			}
			stat.setReaded(true);

			this.zhiyueModel.log(LoggerProvider.Type.article, LoggerProvider.Action.enter, this.getArticle().getId(),
					null, null);
		}

	}

	/**
	 * Asks for confirmation, then removes the item off the main thread. A thrown exception becomes
	 * a message with code -1 and is also handed to the callback; the callback runs on the main
	 * thread in onPostExecute and is skipped when null.
	 */
	protected void deleteArticle(final String itemId, String content, final ActionTask.ActionCallback callback) {
		CuttDialog.createDeleteDialog(getActivity(), getLayoutInflater(), getString(R.string.ask_article_delete),
				content, new CuttDialog.ConfirmCallback() {

					@Override
					public void onClick(View confirmView) {
						new AsyncTask<Void, Void, ActionMessage>() {
							Exception e;

							protected ActionMessage doInBackground(Void... input) {
								// Built up front so the catch branch has an object to fill when
								// userRemoveItem throws before returning one.
								ActionMessage message = new ActionMessage();
								try {
									message = zhiyueModel.userRemoveItem(itemId);
								} catch (Exception e) {
									message.setMessage(e.getMessage());
									message.setCode(-1);
									e.printStackTrace();
									this.e = e;
								}
								return message;
							}

							protected void onPostExecute(ActionMessage result) {
								super.onPostExecute(result);
								if (callback != null)
									callback.handle(this.e, result);
							}
						}.execute();

					}
				});

	}

	/**
	 * Saved state wins over the intent, so a recreated screen keeps changes made to the atom, such
	 * as the read flag; if the saved JSON fails to parse, the intent's atom is used instead.
	 */
	private void makeAtom(Bundle savedInstanceState, Intent itnent) {
		if (savedInstanceState != null) {
			String atomStr = savedInstanceState.getString(BOUNDLE_ATOM);
			try {
				this.curAtom = JsonParser.getValue(JsonObjectMapper.getObjectMapper(), atomStr, CardMetaAtom.class);
			} catch (DataParserException e) {
				e.printStackTrace();
				this.curAtom = ArticleActivityFactory.getInputAtom(itnent);
			}
		} else {
			this.curAtom = ArticleActivityFactory.getInputAtom(itnent);
		}
	}

	/**
	 * Both widgets are reset first so a repeat call clears stale marks. Liked is shown only when
	 * getLiked() is exactly 1, then the counts from the article stat are applied.
	 */
	protected void initFooter() {
		UserStat userStat = this.getArticle().getUserStat();
		footer.reset();
		if (userStat.getLiked() == 1)
			footer.setLiked();

		if (userStat.isCommented())
			footer.setCommented();

		ArticleStat stat = this.getArticle().getStat();
		footer.setLikeCount(stat.getLikeCount());
		footer.setCommentCount(stat.getCommentCount());
	}

	/**
	 * Views are looked up when an instance is constructed, so the layout with the footer must
	 * already be set on the activity by then.
	 */
	protected class FooterViewBase {
		protected final View footer;

		protected final LikeView likeView;
		protected final ImageButton shareButton;
		protected final CommentWidget commentView;

		public FooterViewBase() {


			this.footer = findViewById(R.id.footer);
			// Receives two themed drawables, one for the not-liked state and one for the liked
			// state.
			likeView = new LikeView(footer.findViewById(R.id.btn_article_like_container),
					(ImageButton) footer.findViewById(R.id.btn_article_like_image),
					(TextView) footer.findViewById(R.id.like_num),
					ThemeUtils.themingResInFrame(getThisContext(), com.dormevio.zhiyue.android.R.drawable.article_like__ios7),
					ThemeUtils.themingResInFrame(getThisContext(), com.dormevio.zhiyue.android.R.drawable.article_liked__ios7));

			shareButton = (ImageButton) footer.findViewById(R.id.footer_share);
			commentView = new CommentWidget(footer.findViewById(R.id.btn_article_comment_container),
					(ImageButton) footer.findViewById(R.id.btn_article_comment_image),
					(TextView) findViewById(R.id.comment_num));


		}

		/**
		 * Each flag maps to VISIBLE or GONE; GONE also frees the widget's space in the layout.
		 */
		public void setNeedLikeAndShare(boolean needLike, boolean needShare, boolean needComment) {
			likeView.setVisibility(needLike ? View.VISIBLE : View.GONE);
			shareButton.setVisibility(needShare ? View.VISIBLE : View.GONE);
			commentView.setVisibility(needComment ? View.VISIBLE : View.GONE);
		}

		public LikeView getLikeView() {
			return likeView;
		}

		public void setCommentCount(int commentCount) {
			commentView.setCommentCount(commentCount);
		}

		public void setCommented() {
			commentView.setCommented();
		}

		public void setLikeCount(int likeCount) {
			likeView.setLikeCount(likeCount);
		}

		public void setLiked() {
			likeView.setLiked();
		}

		public void reset()
		{
			likeView.reset();
			commentView.reset();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// If serialising fails, only the stack trace is printed and the key is left out of the
		// bundle.
		try {
			String atomStr = JsonWriter.writeValue(curAtom);
			outState.putString(BOUNDLE_ATOM, atomStr);
		} catch (JsonFormaterException e1) {
			e1.printStackTrace();
		}
		super.onSaveInstanceState(outState);
	}

	protected void setOldLikeStat(int oldLikeStat) {
		this.oldLikeStat = oldLikeStat;
	}

	public void finish() {
		// The exit log is written only when an atom exists; the transition set after super.finish
		// picks this screen's closing animation.
		if (curAtom != null) {
			zhiyueModel.log(LoggerProvider.Type.article, LoggerProvider.Action.exit, this.getArticle().getId(), null,
					null);
		}
		super.finish();
		super.overridePendingTransition(R.anim.fade_in_with_scale, R.anim.push_right_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paused sets the early-exit flag on image tasks and flushes the cache; resuming clears
		// the flag so loading runs normally.
		imageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		imageFetcher.setExitTasksEarly(true);
		imageFetcher.flushCache();
	}

	protected abstract LikeView getLikeView();

	protected abstract int getShareImageIndex();

	/**
	 * Same as the two-argument form with no extra callback.
	 */
	public void onLikeClick(View v) {
		onLikeClick(v, null);
	}

	public void onLikeClick(View v, LikeViewController.Callback callback) {
		onLike(getArticle(), getLikeView(), callback);
	}

	public void onShareClick(View v) {
		onShare(getArticle());
	}

	public void onCommentClick(View v) {
		startCommentActivity(getArticle());
	}

	protected void startCommentActivity() {
		startCommentActivity(getArticle());
	}

	protected Article getArticle() {
		return curAtom.getArticle();
	}

	protected CardMetaAtom.ArticleType getArticleType() {
		return curAtom.getArticleType();
	}

	protected Clip getClip() {
		return curAtom.getClip();
	}

	protected void startCommentActivity(final Article article) {
		CommentActivityFactory.startForResult(ArticleActivityFrame.this, article.getComment(), article.getUserStat(),
				article.getId(), article.getStat(), false, REQUEST_COMMENTS);
	}

	/**
	 * The share image index comes from the subclass and must be within the image list; with three
	 * images and index 1, the second image's URL is used. No image URL is set for a null or empty
	 * list. When a vendor is not bound, the bind screen is started with the share request codes.
	 */
	protected void onShare(final Article article) {
		List<ImageInfo> candidateImageInfos = article.getContent().getImageInfos();
		ShareInfo shareInfo = new ArticleShareInfo("", article.getTitle(), article.getId(), article.getShareText(),
				getShareImageIndex(), article.getShareUrl(), candidateImageInfos, null, zhiyueApplication
						.getBaseAppParams().appChName());
		if (candidateImageInfos != null && !candidateImageInfos.isEmpty()) {
			ImageInfo imageInfo = candidateImageInfos.get(getShareImageIndex());
			shareInfo.setImageUrl(articleContentTransform.getImageUrl(imageInfo.getImageId(), imageInfo));
		}

		new ShareAction(this, shareInfo, imageFetcher, zhiyueModel, articleContentTransform,
				inflater, new ShareAction.WeiboNotBindOnShareCallback() {
					@Override
					public void onNotBind(ShareInfo shareInfo, final String venderId) {
						ShareAction.gotoBindSns(getActivity(), venderId, BIND_SINA_FOR_SHARE_FLAG,
								BIND_QQ_WEIBO_FOR_SHARE_FLAG, BIND_RENREN_FOR_SHARE_FLAG);
					}
				});
	}

	/**
	 * Builds the same share info as onShare, because the bind result arrives in a later call, and
	 * passes the same request codes so ShareAction can match the result.
	 */
	protected void onShareBindActivityResult(int requestCode, int resultCode, Intent data, final Article article) {
		List<ImageInfo> candidateImageInfos = article.getContent().getImageInfos();
		ShareInfo shareInfo = new ArticleShareInfo("", article.getTitle(), article.getId(), article.getShareText(),
				getShareImageIndex(), article.getShareUrl(), candidateImageInfos, null, zhiyueApplication
						.getBaseAppParams().appChName());
		if (candidateImageInfos != null && !candidateImageInfos.isEmpty()) {
			ImageInfo imageInfo = candidateImageInfos.get(getShareImageIndex());
			shareInfo.setImageUrl(articleContentTransform.getImageUrl(imageInfo.getImageId(), imageInfo));
		}
		ShareAction.onActivityResult(requestCode, resultCode, data, getActivity(), shareInfo,
				BIND_SINA_FOR_SHARE_FLAG, BIND_QQ_WEIBO_FOR_SHARE_FLAG, BIND_RENREN_FOR_SHARE_FLAG);
	}

	/**
	 * The application's autoShare setting is passed to the controller as the share-clicked flag.
	 * In the callback, entering with liked 0 and ending at 1 gives MODIFY_LIKED; liking and then
	 * unliking back to 0 gives RESULT_CANCELED.
	 */
	protected void onLike(Article article, LikeView likeView, final LikeViewController.Callback callback) {
		LikeViewController likeViewController = new LikeViewController(this, likeView, zhiyueModel);
		final ZhiyueApplication app = (ZhiyueApplication) getApplication();
		boolean shareClicked = app.autoShare();
		likeViewController.like(article, shareClicked, new LikeViewController.Callback() {
			@Override
			public void handle(boolean liked) {
				// 在这里设置而不在 finish() 里，子类在 finish() 里设的结果才不会被覆盖
				setResult(getArticle().getUserStat().getLiked() != oldLikeStat ? MODIFY_LIKED : RESULT_CANCELED);
				if (callback != null)
					callback.handle(liked);
			}
		});
	}

	/**
	 * Stores the title and writes it to the header; the layout must contain header_title.
	 */
	protected void setTitleView(String title) {
		setTitle(title);
		TextView textView = (TextView) findViewById(com.dormevio.zhiyue.android.R.id.header_title);
		textView.setText(title);
	}

	/**
	 * A String argument selects this overload over the Activity setTitle methods, so it only
	 * stores the field and does not change the window title.
	 */
	protected void setTitle(String title) {
		this.title = title;
	}

}
