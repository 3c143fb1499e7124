/*
 * Builds and binds one list row for a community post. The constructor inflates a layout and wraps
 * its sub-views in small helper objects held by ChildView, and setData fills those helpers from a
 * CommunityItem: flags, like and comment buttons, author info, location, text, images and up to a
 * few comments. The like, comment, share and "more" handlers are wired separately through the
 * setter methods, which delegate to ChildView. Those handlers read ChildView's current item at
 * click time, so they always act on whatever post was last bound, and setData must run before any
 * click can be handled. Like toggling updates local state and the button at once, and commits to
 * the server through LikeCommiter asynchronously. The active like and comment bitmaps are static
 * and shared by every row.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.contrib.CommunityItem;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribContent;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.service.draft.DestoryPostAsyncTask;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ThemeUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.GloableBitmap;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils.ImageDrawInfo;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.community.MoreDialog.BlockUserCallback;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction.WeiboNotBindOnShareCallback;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.LikeCommiter;
import com.dormevio.zhiyue.android.view.ayncio.LikeCommiter.Callbak;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader.AnonymousCheckCallback;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader.CheckCallbak;
import com.dormevio.zhiyue.android.view.commen.PostCommentItemViewFactory;
import com.dormevio.zhiyue.android.view.commen.TribleCommentsView;

import java.util.List;

public class CommunityItemView {

	/**
	 * Log tag used by the like and cancel-like commit paths below.
	 */
	static final String TAG = "CommunityItemView";

	/**
	 * Default summary length in characters; getLimitedTextLength picks it when the post has six or
	 * fewer images, or none.
	 */
	static final int LIMITED_TEXT_LENGTH0 = 150;
	/**
	 * Shorter summary length used when a post has more than six images, so the text block stays
	 * small next to a large image grid.
	 */
	static final int LIMITED_TEXT_LENGTH1 = 50;
	/**
	 * Line limit handed to TribleCommentsView for each displayed comment.
	 */
	static final int MAX_COMMENT_TEXT_LINE = 1;

	/**
	 * Must be assigned before ChildView is built, because ChildView's constructor reads it from
	 * the outer instance to create the comment view.
	 */
	final PostCommentItemViewFactory postCommentItemViewFactory;
	final Context context;

	/**
	 * Inflated row layout; its tag holds this CommunityItemView so a recycled row view can give
	 * back its holder.
	 */
	final View rootView;// 容器View

	final ChildView childs;

	/**
	 * Bundle of shared dependencies for every row; it shadows android.content.Context, which is
	 * why the Android context fields are written fully qualified.
	 */
	public static class Context {
		final String supperTitle;
		final AudioPlayMap players;
		final android.content.Context context;
		final ZhiyueModel zhiyueModel;
		final ZhiyueScopedImageFetcher imageFetcher;
		final DisplayMetrics metrics;
		final android.content.Context applicationContext;
		final ArticleContentTransform articleContentTransform;
		/**
		 * Edge length of each grid cell for multi-image posts, also used to size the GridView
		 * itself.
		 */
		final int MULTI_IMAGE_SIZE;
		/**
		 * Edge length requested for the image of a single-image post.
		 */
		final int SINGLE_IMAGE_SIZE;

		public Context(String supperTitle, AudioPlayMap players,
				android.content.Context context, ZhiyueModel zhiyueModel,
				ZhiyueScopedImageFetcher imageFetcher, DisplayMetrics metrics,
				android.content.Context applicationContext,
				ArticleContentTransform articleContentTransform,
				int MULTI_IMAGE_SIZE, int SINGLE_IMAGE_SIZE) {
			super();
			this.supperTitle = supperTitle;
			this.players = players;
			this.context = context;
			this.zhiyueModel = zhiyueModel;
			this.imageFetcher = imageFetcher;
			this.metrics = metrics;
			this.applicationContext = applicationContext;
			this.articleContentTransform = articleContentTransform;
			this.MULTI_IMAGE_SIZE = MULTI_IMAGE_SIZE;
			this.SINGLE_IMAGE_SIZE = SINGLE_IMAGE_SIZE;
		}

		public String getSupperTitle() {
			return supperTitle;
		}

		public ArticleContentTransform getArticleContentTransform() {
			return articleContentTransform;
		}

		public android.content.Context getApplicationContext() {
			return applicationContext;
		}

		public AudioPlayMap getPlayers() {
			return players;
		}

		public android.content.Context getContext() {
			return context;
		}

		public ZhiyueModel getZhiyueModel() {
			return zhiyueModel;
		}

		public ZhiyueScopedImageFetcher getImageFetcher() {
			return imageFetcher;
		}

		public DisplayMetrics getMetrics() {
			return metrics;
		}

	}

	/*************************************************************************/
	/**
	 * constructor, inflates the layout without attaching it to a parent
	 * 
	 * @param context
	 * @param layout
	 * @param rootView
	 * @param postCommentItemViewFactory
	 * */
	public CommunityItemView(Context context, int layout, ViewGroup rootView,
			PostCommentItemViewFactory postCommentItemViewFactory) {
		this.context = context;
		this.postCommentItemViewFactory = postCommentItemViewFactory;
		// Inflated with a null parent, so nothing is attached here; the caller (typically an
		// adapter) adds rootView to its list.
		this.rootView = View.inflate(context.getContext(), layout, null);
		// ChildView captures postCommentItemViewFactory from this instance, so this line must stay
		// after the factory assignment above.
		this.childs = new ChildView(this.rootView);
		// Lets code that only holds the row view get this holder back through getTag.
		this.rootView.setTag(this);
	}

	/*************************************************************************/

	/**
	 * rebind
	 */
	public CommunityItemView(CommunityItemView view) {
		// Rebind constructor: the new holder shares the same views and the same ChildView, so
		// listeners and bound item state are common to both instances.
		this.rootView = view.getRootView();
		this.childs = view.getChilds();
		this.context = view.getContext();
		this.postCommentItemViewFactory = view.getPostCommentItemViewFactory();
	}

	/*************************************************************************/
	// getters

	public PostCommentItemViewFactory getPostCommentItemViewFactory() {
		return postCommentItemViewFactory;
	}

	public Context getContext() {
		return context;
	}

	public View getRootView() {
		return rootView;
	}

	public ChildView getChilds() {
		return childs;
	}

	/*************************************************************************/

	/**
	 * 点赞时未绑定时回调
	 */
	public void setLikeOnNotBindedCallback(LikeOnNotBindedListener listener) {
		// The listener is wrapped by ChildView into a like-button click handler that toggles the
		// like state of the currently bound item.
		childs.setLikeOnNotBindListener(listener);
	}

	/*************************************************************************/

	/**
	 * 删除按钮回调
	 */
	public void setMoreListener(DeleteCallback deleteCallback,
			BlockUserCallback blockUserCallback) {
		// Both callbacks are captured by the "more" button's click handler; the delete callback is
		// only invoked after a successful delete.
		childs.setBtnMoreListner(deleteCallback, blockUserCallback);
	}

	/*************************************************************************/

	/**
	 * 点击评论时进行匿名检查的回调
	 */
	public void setCommentOnVenderCheckCallBack(
			AnonymousCheckCallback callback) {
		// One click handler built from this callback is attached to the comment button, the "view
		// more" link, each comment item and the whole comment area.
		childs.setCommentOnVenderCheckCallBack(callback);
	}

	/*************************************************************************/

	/**
	 * 动态检查是否绑定了微博，若未绑定，在此回调通知
	 * 
	 * @param callback
	 */
	public void setWeiboNotBindOnShareCallback(
			WeiboNotBindOnShareCallback callback) {
		// The callback is kept by the share button's click handler and passed on to ShareAction.
		childs.setWeiboNotBindOnShareCallback(callback);
	}

	/*************************************************************************/
	// helps

	private ViewType getViewType(int index) {
		// Maps the item's numeric type onto the enum by ordinal: 0 NORMAL, 1 NOTICE, 2 ESSENCE, 3
		// BOTH; any index of 4 or more falls back to NORMAL.
		return index < ViewType.values().length ? ViewType.values()[index]
				: ViewType.NORMAL;
	}

	private int getLimitedTextLength(CommunityItem contribItem) {
		int limit;
		List<ImageInfo> imageInfos = contribItem.getContent().getImageInfos();
		// Example: 7 images gives 50 characters, 6 images gives 150, and a null image list also
		// gives 150.
		limit = imageInfos != null && imageInfos.size() > 6 ? LIMITED_TEXT_LENGTH1
				: LIMITED_TEXT_LENGTH0;
		return limit;
	}

	/* enums */
	/**
	 * 帖子内容类型
	 * 
	 * NORMAL NOTICE ESSENCE BOTH
	 */
	private static enum ViewType {
		/**
		 * Declaration order matters, since getViewType indexes values() by the server's type
		 * number.
		 */
		NORMAL, NOTICE, ESSENCE, BOTH
	};

	/*************************************************************************/
	/*************************************************************************/

	public void setData(final CommunityItem contribItem,
			final MainMeta mainMeta,
			final OnClickListener itemOnclickListener,
			OnClickListener imageOnClickListener) {
		// Must come first: setText and every click handler read the item and meta stored here.
		this.childs.setData(contribItem, mainMeta);

		/* tags */
		this.childs.getFlagView().setTop(contribItem.isPin());// 置顶
		ViewType type = getViewType(contribItem.getType());
		// Only ESSENCE and BOTH show the essence flag; NOTICE shows nothing extra here.
		this.childs.getFlagView().setEssence(
				type == ViewType.ESSENCE || type == ViewType.BOTH);

		/* buttons */
		boolean liked = contribItem.getUserStat().getLiked() == 1;
		int likeCount = contribItem.getStat().getLikeCount();
		this.childs.getButtonView().setLike(liked, likeCount);

		boolean isCommented = contribItem.getUserStat().isCommented();
		int commentCount = contribItem.getStat().getCommentCount();
		this.childs.getButtonView().setComment(isCommented, commentCount);

		/* 头像，时间 */
		this.childs.getPostInfoView().setPostTime(contribItem.getCreateTime());

		// Author name, avatar id and creator id are captured as finals so the avatar and name
		// click handler opens this post's author even after the row is reused with another one.
		final String userName = contribItem.getCreaterName();
		this.childs.getPostInfoView().setUserName(userName);
		this.childs.getPostInfoView().setUserLevel(contribItem.getCreaterLevel());

		final String avatar = contribItem.getCreaterImageId();
		this.childs.getPostInfoView().setAvatar(avatar);

		final String creater = contribItem.getCreater();

		// Replaced on every bind, so the row never opens a previous item's author.
		this.childs.getPostInfoView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfoActivityFactory.start(context.context, creater, avatar,
						userName, false);
			}
		});

		/* 地址 */
		ZhiyueApplication app = (ZhiyueApplication) context.applicationContext;
		this.childs.getPostInfoView().setLocation(
				app.communityShowLoc() ? contribItem.getLoc() : "");

		/* 标题和description */
		this.childs.setText(contribItem.getContent().getTitle(),
				getLimitedTextLength(contribItem), contribItem.getContent()
						.getSummary(), itemOnclickListener);

		/* 图像 */
		this.childs.getLocalImageView().setImages(
				contribItem.getContent().getImageInfos(), contribItem,
				imageOnClickListener);

		/* 三条评论展示 */
		this.childs.setComments(contribItem.getStat().getCommentCount(),
				contribItem.getComments());

		/* 是否有点击到全文 */
		this.childs.getContentView().setContentOnClickListener(contribItem,
				itemOnclickListener);
	}

	/****************************************************************************/
	/****************************************************************************/

	public class ChildView {
		MainMeta mainMeta;
		CommunityItem contribItem;

		/* 子项 */
		PostInfoView postInfoView;
		FlagView flagView;
		LocalImageView imageView;
		PostContent contentView;
		ButtonView buttonView;
		LocalTextView localTextView;

		View commentField;
		TribleCommentsView commentView;

		/**
		 * The helpers search the same root view; the comment area must be found before
		 * TribleCommentsView is built on it.
		 */
		ChildView(View rootView) {
			this.postInfoView = new PostInfoView(rootView);
			this.flagView = new FlagView(rootView);
			this.imageView = new LocalImageView(rootView);
			this.localTextView = new LocalTextView(rootView);
			this.contentView = new PostContent(rootView);
			this.buttonView = new ButtonView(rootView);

			this.commentField = rootView.findViewById(R.id.comments_field);
			this.commentView = new TribleCommentsView(postCommentItemViewFactory,
					this.commentField);
		}

		public PostContent getContentView() {
			return contentView;
		}

		public PostInfoView getPostInfoView() {
			return postInfoView;
		}

		public FlagView getFlagView() {
			return flagView;
		}

		public LocalTextView getLocalTextView() {
			return localTextView;
		}

		public ButtonView getButtonView() {
			return buttonView;
		}

		/* 其它 */
		public void setData(final CommunityItem contribItem,
				final MainMeta mainMeta) {
			// Plain assignment; no views change here, the outer setData fills them afterwards.
			this.contribItem = contribItem;
			this.mainMeta = mainMeta;
		}

		public LocalImageView getLocalImageView() {
			return imageView;
		}

		public ViewGroup getImageViewGroup() {
			return imageView.imgRoot;
		}

		public void setText(String title, int limitValue, String text,
				OnClickListener itemOnclickListener) {
			// The bound item is passed along as the summary view's tag so the item click listener
			// can identify the post.
			localTextView.setText(title, limitValue, text, itemOnclickListener,
					contribItem);
		}

		/**
		 * The count is passed separately from the list, so the comment view gets the total even
		 * when only a few comments are included.
		 */
		public void setComments(int count, List<ArticleComment> comments) {
			commentView.setComments(count, comments, MAX_COMMENT_TEXT_LINE);
		}

		public void setLike(boolean isLike, int count) {
			buttonView.setLike(isLike, count);
		}

		/*
		 * inner uses
		 */

		public void setBtnMoreListner(final DeleteCallback callback,
				final BlockUserCallback blockUserCallback) {
			// The handler reads the bound item when clicked and opens MoreDialog for it, with
			// delete and block-user actions.
			buttonView.setMoreOnClickListner(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CommunityItem contribItem = ChildView.this.contribItem;
					ContribContent content = contribItem.getContent();
					// With no meta, clip id and tag become empty strings; a meta whose tag is null
					// also yields an empty tag, as the next call maps null to "".
					String clip = mainMeta != null ? mainMeta.getClipId() : "";
					String tag = mainMeta != null ? mainMeta.getTag() : "";

					new MoreDialog(context.context, context.getZhiyueModel(),
							contribItem.getItemId(), clip,
							tag == null ? "" : tag, contribItem.getId(),
							contribItem.getCreater(), content.getSummary(),
							content.getImageInfos(),
							CardMetaAtom.ArticleType.COMMUNITY,
							new DestoryPostAsyncTask.Callback() {

								@Override
								public void handle(ActionMessage message) {
									// A code of 0 means the delete succeeded: a notice is shown
									// and the callback gets the item bound to the row when the
									// result arrives; any other code shows the server's message
									// instead.
									if (message.getCode() == 0) {
										Notice.notice(context.context, "删除成功");
										if (callback != null)
											callback.onDeleteSuccess(ChildView.this.contribItem);
									} else {
										Notice.notice(context.context,
												message.getMessage());
									}
								}
							}, blockUserCallback).show();
				}
			});
		}

		/*
		 * 点赞按钮事件
		 */
		public void setLikeOnNotBindListener(
				final LikeOnNotBindedListener listener) {
			// A click calls onBinded directly with the bound item, so each click toggles like or
			// unlike based on its current liked value.
			this.buttonView.setLikeOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					new LikeOnClickListener(listener).onBinded(contribItem);
				}
			});
		}

		/**
		 * Toggles the like state of an item: commits the change in the background, updates the
		 * local model, refreshes the button, then notifies the listener.
		 */
		private class LikeOnClickListener implements CheckCallbak {

			final LikeOnNotBindedListener listener;

			public LikeOnClickListener(LikeOnNotBindedListener listener) {
				this.listener = listener;
			}

			@Override
			public void onBinded(Object uData) {
				CommunityItem contribItem = (CommunityItem) uData;
				UserStat userStat = contribItem.getUserStat();
				ArticleStat stat = contribItem.getStat();
				// Liked value 0 means like now and 1 means cancel the like; any other value leaves
				// everything unchanged.
				switch (userStat.getLiked()) {
				case 0:
					// Server commit starts first, then the local manager is told, and the button
					// is redrawn using the like count read after that manager call.
					like(contribItem);
					context.getZhiyueModel().getContribManagers()
							.likeContrib(contribItem.getId());

					// 修改状态同时更新组件
					setLike(true, stat.getLikeCount());
					// The listener is optional on these paths.
					if (listener != null) {
						listener.likeOnBind();
					}
					break;
				case 1:
					cancelLike(contribItem);
					context.getZhiyueModel().getContribManagers()
							.cancelLikeContrib(contribItem.getId());

					setLike(false, stat.getLikeCount());
					if (listener != null)
						listener.cancelLikeOnBind();
					break;
				default:
					break;
				}
			}

			@Override
			public void onNotBinded(Object uData) {
				// Forwards the item to the listener's onNotBind.
				listener.onNotBind((CommunityItem) uData);
			}

			private void cancelLike(CommunityItem contribItem) {
				Log.d(TAG, "commit cancel like");
				// The second argument 0 matches the unliked state value checked in onBinded; weibo
				// sync is always off when cancelling.
				LikeCommiter likeCommiter = new LikeCommiter(
						contribItem.getArticle(), 0, false, context.getZhiyueModel());
				likeCommiter.setCallbak(new Callbak() {
					@Override
					public void handle(Integer resultCode) {
						// Result code 0 only logs success; any other code logs and records a
						// failed-like trace event, and the button already shows the new state
						// either way.
						switch (resultCode) {
						case 0:
							Log.d(TAG, "commit cancel like success");
							break;
						default:
							Log.d(TAG, "commit cancel like failed");
							ZhiyueEventTrace
									.commitLikeFailed(context.getContext());
							break;
						}
					}
				});
				likeCommiter.execute();
			}

			private void like(CommunityItem contribItem) {
				Log.d(TAG, "commit like");
				// Liking may also sync to weibo, depending on the application's auto-share
				// setting.
				boolean syncToWeibo = ((ZhiyueApplication) context
						.getApplicationContext()).autoShare();
				LikeCommiter likeCommiter = new LikeCommiter(
						contribItem.getArticle(), 1, syncToWeibo, context.getZhiyueModel());
				likeCommiter.setCallbak(new Callbak() {

					@Override
					public void handle(Integer resultCode) {
						switch (resultCode) {
						case 0:
							Log.d(TAG, "commit like success");
							break;
						default:
							Log.d(TAG, "commit like failed");
							ZhiyueEventTrace
									.commitLikeFailed(context.getContext());
							break;
						}
					}
				});
				likeCommiter.execute();
			}

		}

		public void setCommentOnVenderCheckCallBack(
				AnonymousCheckCallback callback) {
			// One listener instance serves all four comment entry points, so they all behave the
			// same way.
			DefaultOnClickListener defaultOnClickListener = new DefaultOnClickListener(
					callback);

			buttonView.setCommentOnClickListener(defaultOnClickListener);// 评论按钮

			commentView
					.setViewMoreOnClickListener(defaultOnClickListener);// 更多评论

			commentView
					.setCommentItemClickListener(defaultOnClickListener);

			commentField.setOnClickListener(defaultOnClickListener);// 评论区域
		}

		private class DefaultOnClickListener implements OnClickListener {
			final AnonymousCheckCallback callbak;

			public DefaultOnClickListener(AnonymousCheckCallback callbak) {
				super();
				this.callbak = callbak;
			}

			@Override
			public void onClick(View v) {
				// The application object supplies the navigation flags forwarded to the anonymous
				// check.
				ZhiyueApplication ctx = (ZhiyueApplication) context
						.getApplicationContext();

				// Runs the anonymous check on the currently bound item, trying local data first;
				// the callback receives the outcome.
				VenderLoader.checkAnonymous(context.getZhiyueModel(),
						ExcuteType.LOCAL_FIRST, 2, callbak, contribItem,
						ctx.isNav(), ctx.isFixNav());

			}
		}

		public void setWeiboNotBindOnShareCallback(
				WeiboNotBindOnShareCallback callback) {
			ShareOnClickListener shareOnClickListener = new ShareOnClickListener(
					callback);
			// The share handler reads the bound item on click, so it always shares the current
			// post.
			buttonView.setShareOnClickListener(shareOnClickListener);
		}

		private class ShareOnClickListener implements OnClickListener {

			final WeiboNotBindOnShareCallback weiboNotBindOnShareCallback;

			private ShareOnClickListener(WeiboNotBindOnShareCallback callback) {
				weiboNotBindOnShareCallback = callback;
			}

			@Override
			public void onClick(View v) {
				// With no images, the single-image view's drawing cache is used as the share
				// bitmap; otherwise it stays null and the image info list is shared instead.
				Bitmap drawingBitmap = null;
				// 无图分享：使用单图控件的绘制缓存
				if (imageView.imageCount == 0) {
					ImageView iv = imageView.singleImage.img;
					drawingBitmap = iv.getDrawingCache();
				}

				// May be null for a post without images; it is passed to ArticleShareInfo as is.
				List<ImageInfo> imageInfoList = contribItem.getContent()
						.getImageInfos();
				String title = contribItem.getTitle();
				// A blank title is replaced by the creator name, a space and a localized suffix,
				// for example a name followed by the contrib_creater_title string.
				if (StringUtils.isBlank(title)) {
					title = contribItem.getCreaterName()
							+ " "
							+ ((ZhiyueApplication) context
									.getApplicationContext())
									.getString(R.string.contrib_creater_title);
				}

				// Bundles summary, title, item id, share text, share URL, images, fallback bitmap
				// and the app's display name for ShareAction.
				ShareInfo shareInfo = new ArticleShareInfo(contribItem
						.getContent().getSummary(), title,
						contribItem.getId(), contribItem.getShareText(), 0,
						contribItem.getShareUrl(), imageInfoList,
						drawingBitmap, ((ZhiyueApplication) context
								.getApplicationContext())
								.getBaseAppParams().appChName());

				new ShareAction(context.getContext(), (shareInfo),
						context.getImageFetcher(), context.getZhiyueModel(),
						context.getArticleContentTransform(),
						(LayoutInflater) context.context
								.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE),
						weiboNotBindOnShareCallback);
			}
		}

		/**
		 * Shows or hides the pinned flag; setData sets the same flag through getFlagView.
		 */
		public void setTop(boolean isTop) {
			this.flagView.setTop(isTop);
		}

	}

	/**
	 * Shared by all rows and built once when the class loads; each get call is given the current
	 * Resources.
	 */
	static GloableBitmap bitmapLikeActive;
	static GloableBitmap bitmapCommentActive;
	/**
	 * Decode options shared by both active-state bitmaps.
	 */
	static BitmapFactory.Options opts = new BitmapFactory.Options();

	static {
		// Full decode rather than bounds only, so the bitmaps contain pixels.
		opts.inJustDecodeBounds = false;
		bitmapCommentActive = new GloableBitmap(
				R.drawable.btn_community_comment_active, opts);
		bitmapLikeActive = new GloableBitmap(
				R.drawable.btn_community_like_active, opts);
	}

	/****************************************************************************/
	/****************************************************************************/
	private class ButtonView {
		final Like like;
		final Comment comment;
		final Share share;
		final More more;

		private ButtonView(View view) {
			View drawView = view.findViewById(R.id.btn_field);
			this.like = new Like(drawView);
			this.comment = new Comment(drawView);
			this.share = new Share(drawView);
			this.more = new More(drawView);
		}

		/**
		 * One button is a clickable frame with an icon and a label; the icon and label are looked
		 * up inside that frame, so their ids only need to be unique within it.
		 */
		private class ButtonViewItem {
			final protected ViewGroup frame;
			final protected ImageView img;
			final protected TextView text;

			private ButtonViewItem(View view, int frameId, int imgId, int textId) {
				this.frame = (ViewGroup) view.findViewById(frameId);
				this.img = (ImageView) frame.findViewById(imgId);
				this.text = (TextView) frame.findViewById(textId);
			}

			/**
			 * Clicks are attached to the whole frame, not to the icon or label alone.
			 */
			public void setOnClickListener(OnClickListener listener) {
				this.frame.setOnClickListener(listener);
			}

		}

		/* more */
		private class More extends ButtonViewItem {

			private More(View view) {
				super(view, R.id.btn_more, R.id.btn_more_img,
						R.id.btn_more_text);
			}

		}

		/* share */
		private class Share extends ButtonViewItem {

			private Share(View view) {
				super(view, R.id.btn_share, R.id.btn_share_img,
						R.id.btn_share_text);
			}

		}

		/* Like */
		private class Like extends ButtonViewItem {

			private Like(View view) {
				super(view, R.id.btn_like, R.id.btn_like_img, R.id.btn_like_text);
			}

			/**
			 * Liked state uses the highlight color and the shared active bitmap; unliked uses the
			 * theme's color and icon.
			 */
			public void setLike(boolean isLike, int count) {
				if (isLike) {
					int highlightColor = context.getContext().getResources()
							.getColor(R.color.article_liked);
					this.text.setTextColor(highlightColor);

					Bitmap bitmap = bitmapLikeActive.get(context.getContext().getResources());
					img.setImageBitmap(bitmap);
				} else {
					// The base color resource is mapped to the current theme's variant first, then
					// resolved to an actual color.
					int iOS7_b = ThemeUtils.themingResInFrame(
							context.getContext(), R.color.iOS7_b);
					int textColor = context.getContext().getResources()
							.getColor(iOS7_b);
					this.text.setTextColor(textColor);

					img.setImageResource(ThemeUtils.themingResInFrame(
							context.getContext(),
							R.drawable.ico_community_like));
				}

				// A positive count shows the number, e.g. 12 shows "12"; zero or less shows the
				// "喜欢" label instead.
				if (count > 0)
					this.text.setText("" + count);
				else
					this.text.setText("喜欢");
			}

		}

		/* Comment */
		private class Comment extends ButtonViewItem {

			private Comment(View view) {
				super(view, R.id.btn_comment, R.id.btn_comment_img,
						R.id.btn_comment_text);
			}

			/**
			 * Same scheme as Like: highlight color and shared bitmap when commented, themed color
			 * and icon otherwise.
			 */
			public void setComment(boolean isCommented, int commentCount) {
				if (isCommented) {
					int highlightColor = context.getContext().getResources()
							.getColor(R.color.article_commented);
					this.text.setTextColor(highlightColor);

					Bitmap bitmap = bitmapCommentActive.get(context.getContext().getResources());
					img.setImageBitmap(bitmap);
				} else {
					int iOS7_b = ThemeUtils.themingResInFrame(
							context.getContext(), R.color.iOS7_b);
					int textColor = context.getContext().getResources()
							.getColor(iOS7_b);
					this.text.setTextColor(textColor);

					img.setImageResource(ThemeUtils.themingResInFrame(
							context.getContext(),
							R.drawable.ico_community_comment));
				}

				// Example: 3 shows "3", while 0 shows the "评论" label.
				if (commentCount > 0) {
					this.text.setText("" + commentCount);
				} else {
					this.text.setText("评论");
				}
			}

		}

		/* public */

		public void setComment(boolean isCommented, int commentCount) {
			this.comment.setComment(isCommented, commentCount);
		}

		public void setLike(boolean isLike, int count) {
			this.like.setLike(isLike, count);
		}

		public void setMoreOnClickListner(OnClickListener listener) {
			this.more.setOnClickListener(listener);
		}

		public void setLikeOnClickListener(OnClickListener listener) {
			this.like.setOnClickListener(listener);
		}

		public void setCommentOnClickListener(OnClickListener listener) {
			this.comment.setOnClickListener(listener);
		}

		public void setShareOnClickListener(OnClickListener listener) {
			this.share.setOnClickListener(listener);
		}

	}

	/****************************************************************************/
	private class PostInfoView {
		/**
		 * Author block: avatar, name, level, post time and an optional "from" and location pair.
		 */
		final ImageView avatar;
		final TextView username;
		final TextView userLevel;
		final TextView time;

		final TextView userFrom;
		final TextView location;

		private PostInfoView(View view) {
			this.avatar = (ImageView) view.findViewById(R.id.user_avatar);
			this.username = (TextView) view.findViewById(R.id.user_name);
			DisplayMetrics displayMetrics = context.getMetrics();
			// Leaves 200dp of screen width for the other header items; e.g. 1080 px wide at
			// density 3 gives 1080 - 600 = 480 px.
			int maxWidth = (int) Math.ceil(displayMetrics.widthPixels - 200
					* displayMetrics.density);// 减200dp 使写在一行
			username.setMaxWidth(maxWidth);
			this.userLevel = (TextView) view.findViewById(R.id.user_level);
			this.time = (TextView) view.findViewById(R.id.label_time);
			this.userFrom = (TextView) view.findViewById(R.id.label_from);
			this.location = (TextView) view.findViewById(R.id.label_location);
		}

		/**
		 * The "from" label and the location text are shown or hidden together; a blank location
		 * hides both.
		 */
		public void setLocation(String location) {
			if (StringUtils.isNotBlank(location)) {
				this.userFrom.setVisibility(View.VISIBLE);
				this.location.setVisibility(View.VISIBLE);
				this.location.setText(location);
			} else {
				this.userFrom.setVisibility(View.GONE);
				this.location.setVisibility(View.GONE);
			}
		}

		/**
		 * A non-blank id loads a cropped avatar; otherwise the launcher icon is cropped and used,
		 * provided it is a BitmapDrawable with a bitmap.
		 */
		public void setAvatar(String avatarId) {
			if (StringUtils.isNotBlank(avatarId)) {
				context.imageFetcher.loadCroppedAvatar(avatarId, 0, 0, avatar);
			} else {
				Drawable drawable = context.context.getResources().getDrawable(
						R.drawable.ic_launcher);
				if (drawable instanceof BitmapDrawable) {
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					if (bitmap == null) {
						return;
					}
					// If cropping returns null the uncropped icon is shown.
					Bitmap frameBitmap = ImageResizer.getCroppedBitmap(bitmap);
					if (frameBitmap != null) {
						avatar.setImageBitmap(frameBitmap);
					} else {
						avatar.setImageBitmap(bitmap);
					}
				}
			}
		}

		/**
		 * Both the avatar and the name open the author's page.
		 */
		public void setOnClickListener(OnClickListener listener) {
			this.avatar.setOnClickListener(listener);
			this.username.setOnClickListener(listener);
		}

		public void setUserName(String userNameStr) {
			this.username.setText(userNameStr);
		}

		/**
		 * Level 0 hides the label; any other level is formatted into the level_text string.
		 */
		public void setUserLevel(int level) {
			if (level == 0) {
				this.userLevel.setVisibility(View.GONE);
			} else {
				this.userLevel.setVisibility(View.VISIBLE);
				final ZhiyueApplication application = (ZhiyueApplication) context
						.getApplicationContext();
				this.userLevel.setText(String.format(
						application.getString(R.string.level_text), level));
			}
		}

		public void setPostTime(String friendDate) {
			this.time.setText(friendDate);
		}

		/**
		 * Converts the creation timestamp with DateUtils.friendDate before display.
		 */
		public void setPostTime(long createTime) {
			setPostTime(DateUtils.friendDate(createTime));
		}

	}

	/****************************************************************************/
	private class PostContent {

		/**
		 * Whole post content area; clicking it opens the post through the item listener.
		 */
		final View content;

		private PostContent(View view) {
			this.content = view.findViewById(R.id.post_content);
		}

		public void setContentOnClickListener(CommunityItem contribItem,
				OnClickListener itemOnclickListener) {
			// The tag carries the item so one shared listener can serve every row.
			this.content.setTag(contribItem);
			this.content.setOnClickListener(itemOnclickListener);
		}

	}

	/****************************************************************************/
	private class LocalTextView {

		/**
		 * Optional in the layout; stays null when the view with that id is missing or is not a
		 * TextView.
		 */
		final TextView title;
		final TextView text;

		private LocalTextView(View view) {
			View temp = view.findViewById(R.id.title);
			if (temp != null && temp instanceof TextView) {
				this.title = (TextView) temp;
			} else {
				this.title = null;
			}
			this.text = (TextView) view.findViewById(R.id.text);
		}

		public void setText(String title, int limitValue, String text,
				OnClickListener itemOnclickListener, Object tag) {
			// Layouts without a title view skip title handling entirely.
			if (this.title != null) {
				if (StringUtils.isBlank(title)) {
					this.title.setVisibility(View.GONE);
				} else {
					this.title.setVisibility(View.VISIBLE);
					this.title.setText(title);
				}
			}

			if (StringUtils.isBlank(text)) {
				this.text.setVisibility(View.GONE);
			} else {
				this.text.setVisibility(View.VISIBLE);
				String temp = text;
				// Example: with a limit of 50, an 80-character text shows its first 50 characters
				// plus the "......[详细]" suffix; a text of exactly 50 characters is shown
				// unchanged.
				temp = text.length() > limitValue ? text.substring(0,
						limitValue) + "......[详细]" : temp;
				// Listener and tag are only set when there is text, so clicking the summary opens
				// the post like the content area does.
				this.text.setOnClickListener(itemOnclickListener);
				this.text.setTag(tag);
				this.text.setText(temp);
			}
		}

	}

	/****************************************************************************/
	public static class ImageViewTag {
		public final CommunityItem contribItem;
		/** 点击第几张 */
		public final int offset;

		public ImageViewTag(CommunityItem contribItem, int offset) {
			this.contribItem = contribItem;
			this.offset = offset;
		}
	}

	/****************************************************************************/
	private class LocalImageView {

		/**
		 * Container of both image layouts, exposed through ChildView.getImageViewGroup.
		 */
		final ViewGroup imgRoot;
		final SingleImage singleImage;
		final MultiImage multiImage;
		/**
		 * Number of images from the last bind; the share handler reads it to decide whether to use
		 * the drawing cache.
		 */
		int imageCount;

		private void setImage(int imgFrameEdgeY, int imgFrameEdgeX,
				ImageInfo imageInfo, CommunityItem contribItem,
				OnClickListener imageOnClickListener) {
			// Shows the single-image frame and hides the grid before loading; offset is always 0
			// for a lone image.
			useSingleImage(true);
			singleImage.setImage(imgFrameEdgeY, imgFrameEdgeX,
					context.SINGLE_IMAGE_SIZE, context.SINGLE_IMAGE_SIZE, imageInfo,
					contribItem, imageOnClickListener, 0);
		}

		private void useSingleImage(boolean use) {
			singleImage.setVisible(use);
			multiImage.setVisible(!use);
		}

		private LocalImageView(View view) {
			this.imgRoot = (ViewGroup) view.findViewById(R.id.image_root);
			this.singleImage = new SingleImage(
					view.findViewById(R.id.single_image_frame));
			this.multiImage = new MultiImage(
					view.findViewById(R.id.multi_image_frame));
			imageCount = 0;// default
		}

		public void setImages(List<ImageInfo> imageInfos,
				CommunityItem contribItem, OnClickListener imageOnClickListener) {
			// No images hides both layouts, one image uses the single frame, and two or more use
			// the grid.
			if (imageInfos == null || imageInfos.size() == 0) {
				singleImage.setVisible(false);
				multiImage.setVisible(false);
				imageCount = 0;
			} else if (imageInfos.size() == 1) {
				imageCount = 1;
				ImageInfo imageInfo = imageInfos.get(0);
				setImage(0, 0, imageInfo, contribItem, imageOnClickListener);
			} else {
				imageCount = imageInfos.size();
				useSingleImage(false);
				multiImage.setImages(imageInfos, contribItem,
						imageOnClickListener);
			}
		}

		/****************************************************************************/
		private class MultiImage {

			/**
			 * The view passed in is the GridView itself, so it is cast directly.
			 */
			final GridView gridView;

			public MultiImage(View view) {
				this.gridView = (GridView) view;
			}

			public void setVisible(boolean visible) {
				gridView.setVisibility(visible ? View.VISIBLE : View.GONE);
			}

			public void setImages(final List<ImageInfo> imageInfos,
					final CommunityItem contribItem,
					final OnClickListener imageOnClickListener) {
				// A new adapter on every bind; getView inflates a fresh cell each time instead of
				// reusing convertView, and each cell gets its position as click offset.
				gridView.setAdapter(new BaseAdapter() {

					@Override
					public int getCount() {
						return imageInfos.size();
					}

					@Override
					public Object getItem(int position) {
						return imageInfos.get(position);
					}

					@Override
					public long getItemId(int position) {
						return position;
					}

					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						ImageInfo imageInfo = (ImageInfo) getItem(position);
						View view = ((LayoutInflater) context.context
								.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE))
								.inflate(R.layout.community_item_image, null);
						SingleImage img = new SingleImage(view);
						img.setImage(0, 0, context.MULTI_IMAGE_SIZE, context.MULTI_IMAGE_SIZE,
								imageInfo, contribItem, imageOnClickListener,
								position);

						return view;
					}
				});

				// Example with 5 images: 3 columns and 2 rows, so the grid is 2*S+10 high and
				// 3*S+20 wide, where S is MULTI_IMAGE_SIZE.
				int row = calcRowNum(imageInfos.size());
				int col = calcColumnNum(imageInfos.size());

				gridView.getLayoutParams().height = calcHeight(row);
				gridView.getLayoutParams().width = calcWidth(col);
				gridView.setNumColumns(col);
			}

			private int calcHeight(int row) {
				// Adds 10 pixels of spacing between rows; one row gets no spacing.
				return (context.MULTI_IMAGE_SIZE * row) + (row - 1) * 10;// 图片间距
			}

			private int calcWidth(int column) {
				// Same spacing rule as calcHeight, applied between columns.
				return (context.MULTI_IMAGE_SIZE * column) + (column - 1) * 10;
			}

			private int calcColumnNum(int size) {
				// One or two images use that many columns; three or more use three.
				return size >= 3 ? 3 : size;
			}

			private int calcRowNum(int size) {
				int fullRows = size / 3;
				int rest = size % 3;
				// Rounds up to whole rows and caps at 3; e.g. 10 images give 3 full rows plus 1
				// partial, min(4, 3) = 3 rows.
				return Math.min((rest > 0 ? 1 : 0) + fullRows, 3);// 没有跟多3*3展示
			}
		}

		/****************************************************************************/
		private class SingleImage {

			/**
			 * findViewById also matches the view it is called on, so the constructor works whether
			 * it is given the frame itself or a parent containing it.
			 */
			final ViewGroup frame;
			final ProgressBar loadingImg;
			final ImageView img;

			private SingleImage(View view) {
				this.frame = (ViewGroup) view
						.findViewById(R.id.single_image_frame);
				this.loadingImg = (ProgressBar) frame
						.findViewById(R.id.loading_img);
				this.img = (ImageView) frame.findViewById(R.id.img);
			}

			public void setVisible(boolean visible) {
				frame.setVisibility(visible ? View.VISIBLE : View.GONE);
			}

			public ViewGroup getFrame() {
				return frame;
			}

			public void setImage(int imgFrameEdgeY, int imgFrameEdgeX,
					int needWidth, int needHeight, ImageInfo imageInfo,
					CommunityItem contribItem,
					OnClickListener imageOnClickListener, int offset) {
				/*
				 * destroy before display
				 */
				img.destroyDrawingCache();

				// A null info or a blank image id hides the frame and nothing is loaded.
				if (imageInfo == null
						|| StringUtils.isBlank(imageInfo.getImageId())) {
					frame.setVisibility(View.GONE);
				} else {
					frame.setVisibility(View.VISIBLE);

					/* image & frame */
					LayoutParams lp = img.getLayoutParams();
					LayoutParams imgFrameLp = frame.getLayoutParams();

					int imageFetcherWidth;
					int imageFetcherHeight;

					/*
					 * 计算图片获取和显示的尺寸
					 */
					ImageDrawInfo imageDrawInfo = ImageUtils
							.fixRectOptimizeDrawInfoForStart(imgFrameLp,
									imgFrameEdgeY, imgFrameEdgeX, lp,
									imageInfo.getWidth(),
									imageInfo.getHeight(), needWidth,
									needHeight);
					imageFetcherWidth = imageDrawInfo.imageFetcherWidth;
					imageFetcherHeight = imageDrawInfo.imageFetcherHeight;

					context.getImageFetcher().loadImage(
							imageInfo.getImageId(), imageFetcherWidth,
							imageFetcherHeight, img);

					/* on click */
					if (imageOnClickListener != null) {
						/*
						 * view中存放 ImageViewTag，记录帖子和点击的位置
						 */
						frame.setTag(new ImageViewTag(contribItem, offset));
						frame.setOnClickListener(imageOnClickListener);
					} else {
						frame.setTag(null);
					}
				}
			}

		}

	}

	/****************************************************************************/
	private class FlagView {

		/**
		 * Text labels for the essence and pinned flags, each simply shown or hidden.
		 */
		final TextView essence;
		final TextView top;

		private FlagView(View view) {
			this.essence = (TextView) view.findViewById(R.id.flag_essence);
			this.top = (TextView) view.findViewById(R.id.flag_top);
		}

		public void setTop(boolean isTop) {
			this.top.setVisibility(isTop ? View.VISIBLE : View.GONE);
		}

		public void setEssence(boolean isEssence) {
			this.essence.setVisibility(isEssence ? View.VISIBLE : View.GONE);
		}
	}

	/****************************************************************************/
	/**
	 * class listener
	 */
	public static interface LikeOnNotBindedListener {

		public abstract void onNotBind(CommunityItem contribItem);

		/**
		 * Called after a like has been started and the button updated.
		 */
		public abstract void likeOnBind();

		/**
		 * Called after a cancel-like has been started and the button updated.
		 */
		public abstract void cancelLikeOnBind();

	}

	public static interface OnComentItemClickListener {
		void onClick(CommunityItem contribItem);
	}

	public static interface DeleteCallback {
		/**
		 * Called with the row's current item after the delete result reports code 0.
		 */
		void onDeleteSuccess(CommunityItem contribItem);
	}

}
