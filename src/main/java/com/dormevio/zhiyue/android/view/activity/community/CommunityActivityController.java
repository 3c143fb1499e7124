/*
 * Drives the community list screen. It builds the header, filter dialog, list controller and
 * refresh button from a CommunityActivity.Meta, wires clicks for refresh, posting, closing and the
 * system message view, and routes activity results back to the list. onCreate must run before
 * onPause, onSaveInstanceState or onActivityResult, because those use the context, meta and list
 * controller it sets. Request codes default to 1 to 10, or are offset by a caller-supplied base
 * when the controller is built with a root view.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.api.model.meta.MyFeedback;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.community.message.ContribMessageActivity;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.ContribListLoader;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.badge.BadgeAction;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.dormevio.zhiyue.android.view.badge.BadgeRegister;
import com.dormevio.zhiyue.android.view.badge.BadgeType;
import com.dormevio.zhiyue.android.view.badge.TextBadgeView;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.RefreshView;

import java.util.List;

public class CommunityActivityController extends ActivityController {

	/**
	 * Badge that shows the contribution count from the app's cached counts for the current user,
	 * and hides the view when there is no message.
	 */
	public static class ContribLabelBadge extends TextBadgeView {

		final Context context;

		public ContribLabelBadge(Context context, TextView view) {
			super(view);
			this.context = context;
		}

		@Override
		protected void setVisible(boolean visible) {
			ZhiyueApplication appContext = (ZhiyueApplication) context.getApplicationContext();
			ZhiyueModel model = appContext.getZhiyueModel();
			AppCounts count = model.getAppCountsManager().getAppCounts(model.getUserId());
			// With no cached counts yet, the view keeps whatever visibility and text it already
			// had.
			if (count == null)
				return;
			MyFeedback contrib = count.getContrib();
			if (contrib == null || contrib.noMessage()) {
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
				view.setText(contrib.toString());
			}
		}
	}

	private static final String TAG = "CommunityActivity";

	private ZhiyueApplication application;

	private CommunityActivity.Meta meta;

	/**
	 * Shared item context built in onCreate; it bundles the audio players, image fetcher, display
	 * metrics and image sizes used by list items.
	 */
	private CommunityItemView.Context context;
	private TextView systemMsgView;
	/**
	 * Last counts received for the user's own post list; only the new-data listener set in
	 * onCreate assigns it.
	 */
	MyFeedback myFeedback;
	private ListViewController listViewController;
	private CommunityFilterDialogController filterDialogController;

	/**
	 * Request codes for the results handled here. No code uses 6, and onActivityResult treats the
	 * first three as one inclusive range, so those three must stay consecutive.
	 */
	int REQUEST_BIND_SINA_FOR_SHARE_FLAG = 1;
	int REQUEST_BIND_QQ_WEIBO_FOR_SHARE_FLAG = 2;
	int REQUEST_BIND_RENREN_FOR_SHARE_FLAG = 3;
	int REQUEST_CODE_BIND_SNS_FOR_COMMENT_FLAG = 4;
	int REQUEST_LOGIN_FOR_LIKE_FLAG = 5;
	int REQUEST_LOGIN_FOR_POST_FLAG = 7;
	int REQUEST_LOGIN_FOR_CHAT_FLAG = 8;
	int REQUEST_VIEW_COMMUNITI_FLAG = 9;
	int REQUEST_VIEW_COMMENT_FLAG = 10;

	public CommunityActivityController(Activity activity) {
		super(activity, null);
	}

	/**
	 * With a base of 100, the codes become 101 to 105 and 107 to 110.
	 */
	public CommunityActivityController(Activity activity, ViewGroup root, int requestCodeBase) {
		super(activity, root);
		REQUEST_BIND_SINA_FOR_SHARE_FLAG = requestCodeBase + 1;
		REQUEST_BIND_QQ_WEIBO_FOR_SHARE_FLAG = requestCodeBase + 2;
		REQUEST_BIND_RENREN_FOR_SHARE_FLAG = requestCodeBase + 3;
		REQUEST_CODE_BIND_SNS_FOR_COMMENT_FLAG = requestCodeBase + 4;
		REQUEST_LOGIN_FOR_LIKE_FLAG = requestCodeBase + 5;
		REQUEST_LOGIN_FOR_POST_FLAG = requestCodeBase + 7;
		REQUEST_LOGIN_FOR_CHAT_FLAG = requestCodeBase + 8;

		REQUEST_VIEW_COMMUNITI_FLAG = requestCodeBase + 9;
		REQUEST_VIEW_COMMENT_FLAG = requestCodeBase + 10;
	}

	/**
	 * Set only at the end of a successful onCreate.
	 */
	boolean created = false;

	@Override
	public boolean isCreated() {
		return created;
	}

	@Override
	public void onPause() {
		// Recycles the list items' audio players on pause; context stays null until onCreate has
		// run, so this must not be called before it.
		if (context.getPlayers() != null) {
			context.getPlayers().recycle();
		}
	}

	@Override
	public boolean onCreate(Bundle savedInstanceState, Object meta) {
		application = (ZhiyueApplication) getApplication();
		ZhiyueModel model = application.getZhiyueModel();

		// The meta must be a CommunityActivity.Meta; any other type throws ClassCastException
		// here.
		this.meta = (CommunityActivity.Meta) meta;
		String title = this.meta.title;
		boolean needPost = this.meta.needPost;
		boolean isRemote = this.meta.isRemote;
		boolean forbidFilter = this.meta.forbidFilter;
		String userId = this.meta.userId;
		ContribProvider.ContribType contribType = this.meta.contribType;

		ZhiyueScopedImageFetcher scopedImageFetcher = application.createScopedImageFetcher();
		DisplayMetrics displayMetrics = application.getSystemManager().getDisplayMetrics();
		context = new CommunityItemView.Context(title, new AudioPlayMap(), getActivity(), model, scopedImageFetcher,
				displayMetrics, getApplicationContext(), application.getArticleContentTransform(),
				CommunityItemImageSize.getMultiImageSize(getActivity()),
				CommunityItemImageSize.getSingleImageSize(getActivity()));

		/** header */
		HeaderView headerView = new HeaderView(getActivity(), (ViewGroup) findViewById(R.id.main_header), title,
				needPost);
		// The filter view lives in the header; forbidFilter turns it off before the switch
		// listener and the initial switch are set.
		filterDialogController = new CommunityFilterDialogController(getActivity(), headerView.getFilter(), model);
		if (forbidFilter)
			filterDialogController.forbidFilter();

		/** content */
		ContribListLoader contribListLoader = new ContribListLoader(context.getZhiyueModel());
		LoadMoreListView refreshListView = (LoadMoreListView) findViewById(R.id.main_list);
		RefreshView refreshView = new RefreshView(findViewById(R.id.btn_header_refresh),
				findViewById(R.id.header_progress));
		// The list controller gets the like, share-binding and view request codes, so the
		// activities it starts report back through onActivityResult here.
		listViewController = new ListViewController(userId, refreshListView, contribListLoader, context, refreshView,
				REQUEST_LOGIN_FOR_LIKE_FLAG, REQUEST_BIND_SINA_FOR_SHARE_FLAG, REQUEST_BIND_QQ_WEIBO_FOR_SHARE_FLAG,
				REQUEST_BIND_RENREN_FOR_SHARE_FLAG, REQUEST_VIEW_COMMUNITI_FLAG, REQUEST_VIEW_COMMENT_FLAG);

		SwitchContext switchContext = new SwitchContext(headerView.getTitleView(), listViewController, refreshView);
		SwitchListener switchListener = new SwitchListener(userId, switchContext, context, contribListLoader);
		filterDialogController.setOnSwitchListener(switchListener);
		// The initial contribution type is selected through the switch listener registered just
		// above, so that registration must come first.
		filterDialogController.switchTo(contribType, isRemote);

		findViewById(R.id.btn_header_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listViewController.refresh();
			}
		});

		/** 发布话题 */
		headerView.getPostView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goPost();
			}
		});

		/** close */
		if (isNeedFinish()) {
			headerView.getCloseView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		} else {
			headerView.getCloseView().setVisibility(View.INVISIBLE);
		}

		/** 消息看板 */
		systemMsgView = (TextView) findViewById(R.id.notification);
		systemMsgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startSystemMsgActivity();
			}

		});

		/** 我自己的帖子界面 */
		if ((model.getUserId() != null) && model.getUserId().equals(this.meta.userId)) {
			listViewController.setNewDataListener(new ListViewController.OnNewDataListener() {
				@Override
				public void onNewData(ContribProvider.ContribType type, ContribList data) {
					if (data == null)
						return;
					myFeedback = data.getCounts();
					if (myFeedback != null && myFeedback.getContribCount() > 0) {
						BadgeBroadcast.broadcast(getActivity(), BadgeAction.INCREASE, myFeedback.getContribCount(),
								BadgeType.contrib_lable, false);
					}
				}
			});
			BadgeRegister.registerContribLabel(getActivity(), systemMsgView);
		}
		ZhiyueEventTrace.viewCommunity(getActivity());
		if (isNeedSlideMenu()) {
			MenuSetter menuSetter = new MenuSetter(getActivity());
			menuSetter.initSlidingMenu();
		}
		// Returning true tells CommunityActivity to carry on instead of finishing.
		created = true;
		return true;

	}

	@Override
	public void onResume(Object meta, boolean created) {
		if (meta != null) {
			CommunityActivity.Meta openMeta = (CommunityActivity.Meta) meta;
			if (openMeta.gotoSystemMsg) {
				// When the meta asks for it, system messages open 100 ms later on a Handler tied
				// to the calling thread, after setup has completed.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						startSystemMsgActivity();
					}
				}, 100);
			}
		}
	}

	@Override
	public void finish() {
	}

	@Override
	public void onDestroy() {
		ImageWorker.recycleImageViewChilds(findViewById(R.id.main_list));
	}

	/* ----------------------------------活动控制------------------------------- */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the same meta read at creation, so the factory can rebuild the screen after
		// recreation.
		CommunityActivityFactory.onSaveInstanceState(meta, outState);
	}

	private void startSystemMsgActivity() {
		ContribMessageActivity.start(getActivity(), true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 from the post login retries posting; other results are ignored.
		if (requestCode == REQUEST_LOGIN_FOR_POST_FLAG) {
			switch (resultCode) {
			case 1:
				goPost();
			}
		} else if (requestCode == REQUEST_LOGIN_FOR_LIKE_FLAG) {
		} else if (requestCode >= REQUEST_BIND_SINA_FOR_SHARE_FLAG && requestCode <= REQUEST_BIND_RENREN_FOR_SHARE_FLAG) {
			listViewController.onActivityResultBindSnsForShare(requestCode, resultCode, data);
		} else if (requestCode == REQUEST_VIEW_COMMENT_FLAG) {
			if (resultCode == Activity.RESULT_OK) {
				// The comment list arrives as a long key that is looked up in ZhiyueBundle with
				// peek; the count falls back to the list size when its extra is absent.
				long key = data.getLongExtra("bundle_comment_list", 0);
				List<ArticleComment> commentList = (List<ArticleComment>) ZhiyueBundle.getInstance().peek(key);

				if (commentList != null && commentList.size() > 0) {

					final String articleid = data.getStringExtra("article_id");
					final int count = data.getIntExtra("bundle_comment_count", commentList.size());

					listViewController.updateComment(articleid, commentList, count);
				}
			}
		} else if (requestCode == REQUEST_VIEW_COMMUNITI_FLAG) {
			switch (resultCode) {
			case 2:
				listViewController.onActivityResultContribDeleted();
				break;
			case 3:
				listViewController.onActivityResultUserBlocked();
				break;
			case 4:
				listViewController.onActivityResultBothDeleteAndUserBlocked();
				break;
			// Result 5 carries the same comment update as the comment screen, but under upper-case
			// extra keys, so both spellings must match what their senders write.
			case 5:
			{
				long key = data.getLongExtra("BUNDLE_COMMENT_LIST", 0);
				List<ArticleComment> commentList = (List<ArticleComment>) ZhiyueBundle.getInstance().peek(key);
	
				if (commentList != null && commentList.size() > 0) {
						final String articleid = data.getStringExtra("ARTICLE_ID");
						final int count = data.getIntExtra("BUNDLE_COMMENT_COUNT", commentList.size());
	
						listViewController.updateComment(articleid, commentList, count);
					
				}
				break;
			}
			// Any other result code, including a cancel, tells the list that nothing changed.
			default:
				listViewController.onActivityResultNoChanged();
			}
		}
	}

	private void startLoginActivity(int requestLoginForPostFlag) {
		VipLoginActivity.startForResult(getActivity(), requestLoginForPostFlag);
	}

	private void goPost() {

		// Checks for an anonymous user, local data first. A signed-in user goes straight to the
		// post screen. An anonymous user gets a notice and the login screen, and a login result of
		// 1 re-enters goPost through onActivityResult.
		VenderLoader.checkAnonymous(context.getZhiyueModel(), ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, 2,
				new VenderLoader.AnonymousCheckCallback() {
					@Override
					public void onNotAnonymous(Object result) {
						Intent intent = new Intent(CommunityActivityController.this.getActivity(),
								application.getPostNewActivity());
						CommunityActivityController.this.getActivity().startActivity(intent);
					}

					@Override
					public void onAnonymous(Object result) {
						Notice.notice(CommunityActivityController.this.getActivity(), "必须登录才可以发布讨论");
						startLoginActivity(REQUEST_LOGIN_FOR_POST_FLAG);
					}
				}, this, application.isNav(), application.isFixNav());
	}

}
