/*
 * Drives a home screen with a pull-to-refresh scroll view holding a headline carousel or fallback
 * banner image, an ad area and a grid of navigation clips, all read from the shared application
 * model. The constructor wires the refresh listener and starts background loads of vendor data and
 * the clip list when the model lacks them. onCreate then builds the menu, headline and ad, and
 * reloads app resources if startup did not succeed. Pull-to-refresh and a region change both go
 * through update, which re-fetches startup data and re-applies the resource to headline, ad and
 * menu. Request codes shared with MenuAction and the attached-vendor callback route results back
 * through onActivityResult, and scroll position is saved in onPause and restored in onResume.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.AdBvo;
import com.dormevio.zhiyue.android.api.model.meta.AppResource;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;
import com.dormevio.zhiyue.android.view.activity.chatting.AttachedVenderCheckCallback;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainAttatchedEventController;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.region.PortalRegionListActivity;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.ayncio.AppClipsLoader;
import com.dormevio.zhiyue.android.view.ayncio.AppResLoader;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.VendorQueryTask;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.navigation.controller.SplitMenuScrollController;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;
import com.dormevio.zhiyue.android.view.widget.GridViewForEmbed;
import com.dormevio.zhiyue.android.view.widget.MainAd;
import com.dormevio.zhiyue.android.view.widget.MainListHeadLine;
import com.dormevio.zhiyue.android.view.widget.NLPullRefreshView;

import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

public class SplitMenuWithHeadLineController extends ActivityController
		implements IReLoadableMainActivity, ArticleActivityFrame.GotoArticle, ClipNavigator {
	/**
	 * Request codes handed to MenuAction and AttachedVenderCheckCallback; onActivityResult tells
	 * results apart only by these values, so they must stay distinct, and only the chat-login and
	 * region codes are acted on in this class.
	 */
	private static final int REQUEST_FOR_CONTRIB_FLAG = 8;
	private static final int REQUEST_FOR_VIPCENTER_FLAG = 5;
	private static final int REQUEST_LOGIN_FOR_SHAREAPP = 11;
	private static final int REQUEST_LOGIN_FOR_ORDER = 9;
	private static final int REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG = 7;
	private static final int REQUEST_LOGIN_FOR_GOTOCLIP_FLAG = 6;
	private static final int REQUEST_LOGIN_FOR_TOUGAO = 4;
	private static final int REQUEST_LOGIN_FOR_PUBLISH = 3;
	private static final int REQUEST_LOGIN_FOR_CHAT_FLAG = 2;
	static final String TAG = "SplitMenuWithHeadLineController";
	// 登录后返回要做的事
	private static final int REQUEST_LOGIN_FOR_CHATTING = 1;
	private static final int REQUEST_FOR_REGION = 10;
	/**
	 * Set to true only as the last step of onCreate and reported by isCreated.
	 */
	protected boolean created = false;
	protected ZhiyueApplication application;
	protected ZhiyueScopedImageFetcher scopedImageFetcher;
	MainAd mainAd;

	MainListHeadLine mainListHeadLine;

	SplitMenuScrollController paperController;

	protected MenuAction menuAction;

	private NLPullRefreshView mRefreshableView;

	private MainMeta metaData;
	UserSettings userSettings;
	/**
	 * Scroll offset captured in onPause and compared against in onResume.
	 */
	private int scrollY = 0;
	protected AttachedVenderCheckCallback attachedVenderCheckCallback;
	/**
	 * Time in milliseconds of the last back press that showed the exit notice.
	 */
	long tmpTime = 0;

	public SplitMenuWithHeadLineController(Activity activity, ViewGroup root) {
		super(activity, root);
		this.application = (ZhiyueApplication) activity.getApplication();
		scopedImageFetcher = application.createScopedImageFetcher();
		// The menu action is built with a new Reloader rather than this controller, so
		// getMenuAction's fallback is only used if this field is cleared.
		menuAction = new MenuAction(activity, new Reloader(activity), REQUEST_LOGIN_FOR_CHATTING, REQUEST_LOGIN_FOR_TOUGAO, REQUEST_LOGIN_FOR_PUBLISH, REQUEST_FOR_VIPCENTER_FLAG, REQUEST_LOGIN_FOR_GOTOCLIP_FLAG, REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG, REQUEST_LOGIN_FOR_ORDER, REQUEST_LOGIN_FOR_SHAREAPP);
		// 最外层 刷新背景布局
		mRefreshableView = (NLPullRefreshView) this
				.findViewById(R.id.refresh_root);
		mRefreshableView.setRefreshListener(new NLPullRefreshView.RefreshListener() {
			@Override
			public void onRefresh(NLPullRefreshView refreshableView) {
				// The refresh indicator is stopped in update's callback, not here.
				update();
			}
		});
		userSettings = application.getUserSettings();

		loadData();
	}

	/**
	 * Fetches startup data in the background. On completion, whether or not it failed, the
	 * indicator stops, the message checker is told about count changes only when a status came
	 * back, and the resource is re-read from the model rather than from the result before
	 * headline, ad and menu are rebuilt. initMenu reads the clip count, so the model's clip list
	 * is expected to be loaded by then.
	 */
	private void update() {
		new GenericAsyncTask<AppStartup>() {
			@Override
			protected void query(GenericAsyncTask<AppStartup>.Result result) throws Exception {
				result.result = application.getZhiyueModel().appStartup("build;version;user;navi;counts", false,application.isNav(),application.isFixNav());
			}
		}.setCallback(new GenericAsyncTask.Callback<AppStartup>() {
			@Override
			public void onBegin() {
			}

			@Override
			public void handle(Exception error, AppStartup status, int total) {
				// Runs first so the pull indicator closes even when the fetch failed.
				mRefreshableView.finishRefresh();
				if (status != null && application.getNewMessageChecker() != null)
					application.getNewMessageChecker().onAppCountChange();
				AppResource appRes = application.getZhiyueModel().getAppResource();
				onGotAppResource(appRes);
				onAdGotAppRes(appRes);
				initMenu();
			}
		}).execute();
	}

	/**
	 * Loads only what the model is missing: vendor data when there is no user, and the clip list,
	 * local copy first, when none is held. The loaded list itself is not used in the callback;
	 * failures are only reported to the event trace.
	 */
	private void loadData() {
		if(application.getZhiyueModel().getUser()==null){
			VendorQueryTask vendorQueryTask = new VendorQueryTask(this.getActivity());
			vendorQueryTask.setCallback(new VendorQueryTask.Callback() {
				@Override
				public void success() {
				}
			});
			vendorQueryTask.execute();
		}
		if (application.getZhiyueModel().getAppClips() == null) {
			// 导航菜单
			AppClipsLoader getMenuItemsTask = new AppClipsLoader(
					application.getZhiyueModel(),
					ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST,
					application.isNav(),application.isFixNav(),false);
			getMenuItemsTask.setCallback(new AppClipsLoader.Callback() {
				@Override
				public void handle(Exception e, ClipMetaList status) {
					if (e != null) {
						if (e instanceof NetworkUnusableException
								|| e instanceof HttpException) {
							ZhiyueEventTrace.startException(getActivity(),
									"Menu getAppClips - " + e.getMessage());
						} else {
							ZhiyueEventTrace.startException(getActivity(),
									"Menu getAppClips - " + e.getMessage());
						}
					}
				}
			});
			getMenuItemsTask.execute();
		}
	}

	/**
	 * Each call delegates to a newly created Reloader bound to the activity.
	 */
	@Override
	public void reload(CardLink.ShowType showType, String title, DataType type,
			String clipId, String cateId, final int index, boolean isloc,
			boolean isAppClip, boolean isRemote, List<ClipMeta.Tag> tags,
			final boolean needMove, Map<String, String> params) {
		new Reloader(activity).reload(showType, title, type, clipId, cateId,
				index, isloc, isAppClip, isRemote, tags, needMove, params);
	}

	@Override
	public boolean isCreated() {
		return created;
	}

	/**
	 * initHeadline and initAd must run before reloadAppRes, because its callback writes into
	 * mainListHeadLine and mainAd, which those methods create.
	 */
	@Override
	public boolean onCreate(Bundle savedInstanceState, Object arg) {
		initMenu();
		initHeadline();
		initAd();
		AppResource appRes = application.getZhiyueModel().getAppResource();
		// 热门资源没有加载成功
		if (appRes == null || !application.isAppStartupSuccess())
			reloadAppRes();

		// Resets the scroll view to the top 200 ms later on the current thread's looper rather
		// than immediately.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				((ScrollView) (findViewById(R.id.scroll))).scrollTo(0, 0);
			}
		}, 200);

		// logEnterClip reads the metaData field, not arg, so setMetaData must have been called
		// before onCreate whenever a MainMeta is passed.
		if (arg != null && arg instanceof MainMeta) {
			getMenuAction().logEnterClip(metaData.getClipId());
			// Kept in a field so onActivityResult can resume the chat flow after the login started
			// with REQUEST_LOGIN_FOR_CHAT_FLAG.
			attachedVenderCheckCallback = new AttachedVenderCheckCallback(
					getActivity(), REQUEST_LOGIN_FOR_CHAT_FLAG,
					REQUEST_FOR_VIPCENTER_FLAG, REQUEST_FOR_CONTRIB_FLAG);
			MainAttatchedEventController mainController = new MainAttatchedEventController(
					(MainMeta) arg, getActivity(), this, this,
					attachedVenderCheckCallback);
			mainController.tryJump();
			Log.d(TAG, "THREAD ID = " + Thread.currentThread().getId());
		}
		created = true;
		return true;
	}

	/**
	 * Lazily builds a MenuAction that uses this controller as its reloader; normally the
	 * constructor has already set one.
	 */
	public MenuAction getMenuAction() {
		if (this.menuAction == null) {
			menuAction = new MenuAction(getActivity(), this, REQUEST_LOGIN_FOR_CHATTING, REQUEST_LOGIN_FOR_TOUGAO, REQUEST_LOGIN_FOR_PUBLISH, REQUEST_FOR_VIPCENTER_FLAG, REQUEST_LOGIN_FOR_GOTOCLIP_FLAG, REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG, REQUEST_LOGIN_FOR_ORDER, REQUEST_LOGIN_FOR_SHAREAPP);
		}
		return menuAction;
	}

	public void setMetaData(MainMeta metaData) {
		this.metaData = metaData;
	}

	public MainMeta getMetaData() {
		return metaData;
	}

	/**
	 * Action 0 is ACTION_DOWN. Unless the application finishes on back, the first press shows an
	 * exit notice and a second within 2000 ms finishes the app. Example: presses at 10000 and
	 * 11500 ms exit; presses at 10000 and 12500 ms just show the notice again and reset the timer.
	 * Returns true only when the press was consumed here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == 0) {
			ZhiyueApplication zhiyueApplication = (ZhiyueApplication) getApplication();
			if (!zhiyueApplication.finishOnBack()) {
				if (System.currentTimeMillis() - tmpTime > 2000) {
					Notice.notifyReadyToExit(getActivity());
					tmpTime = System.currentTimeMillis();
				} else {
					zhiyueApplication.finish(getActivity());
				}
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Does nothing when no clip list is loaded; the looked-up clip is passed on even when the id
	 * is not found.
	 */
	public void gotoClip(String clipId, boolean isAppClip) {
		ClipMetaList menuItems = application.getZhiyueModel().getAppClips();
		if (menuItems != null) {
			ClipMeta clipMeta = menuItems.getClip(clipId);
			menuAction.gotoClip(clipMeta, isAppClip);
		}
	}

	/**
	 * Link, comment and like flags require a value of exactly 1, while sharing is allowed for any
	 * non-zero value. A blank clip id on the article falls back to the id of the card's clip meta.
	 * A false return from the factory shows an article-data error notice.
	 */
	public void gotoArticle(CardMetaAtom cardMetaAtom) {
		boolean isLink = cardMetaAtom.getArticle().getHref() == 1;
		boolean canShare = cardMetaAtom.getArticle().getShare() != 0;
		boolean canCmt = cardMetaAtom.getArticle().getCmtAble() == 1;
		boolean canLike = cardMetaAtom.getArticle().getLikeAble() == 1;
		boolean showComment = true;
		int action = cardMetaAtom.getArticle().getAction();
		String clipId = cardMetaAtom.getArticle().getClipId();
		if (StringUtils.isBlank(clipId)) {
			if (cardMetaAtom.getClip() != null	&& cardMetaAtom.getClip().getMeta() != null) {
				clipId = cardMetaAtom.getClip().getMeta().getId();
			}
		}
		boolean ret = ArticleActivityFactory.start(getActivity(),	application.getAppChName(), cardMetaAtom, canLike,	canShare, isLink,   canCmt, showComment,clipId, action );
		if (!ret) {
			Notice.notice(getActivity(), R.string.error_article_data);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The chat login is matched on result code 1, not Activity.RESULT_OK. The region result
		// only triggers a refresh when the application flags a region change, and the flag is
		// cleared once the refresh has started.
		if (requestCode == REQUEST_LOGIN_FOR_CHAT_FLAG && resultCode == 1) {
			attachedVenderCheckCallback.onNotAnonymous(null);
		} else if (requestCode == REQUEST_FOR_REGION && resultCode == Activity.RESULT_OK) {
			if (application.isRegionChanged()) {
				update();
				application.setRegionChanged(false);
			}
		}
	}

	/**
	 * When regions are enabled and there is no user or no region, the region picker opens and the
	 * method returns before any refresh or scroll restore. Otherwise a region change refreshes;
	 * else the saved offset is restored after 50 ms only if it differs by more than 50 px, e.g.
	 * saved 400 and current 430 leaves it, current 0 scrolls back to 400.
	 */
	@Override
	public void onResume(Object arg, boolean created) {
		mainListHeadLine.onResume();
		// 如果开启地区选择功能，并且没有选择地区，则跳转到地区选择页面
		boolean isRegionEnable = application.getAppParams().isRegionEnabled();
		if (isRegionEnable) {
			if (application.getZhiyueModel().getUser() == null
					|| application.getZhiyueModel().getUser().getRegion() == null) {
				PortalRegionListActivity.startForResult(getActivity(),
						REQUEST_FOR_REGION, null, "");
				return;
			}
		}
		if (application.isRegionChanged()) {
			update();
			application.setRegionChanged(false);
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (Math.abs(((ScrollView) (findViewById(R.id.scroll)))
							.getScrollY() - scrollY) > 50) {
						((ScrollView) (findViewById(R.id.scroll))).scrollTo(0,
								scrollY);
					}
				}
			}, 50);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mainListHeadLine.onPause();
		// Saved for onResume's restore check.
		scrollY = ((ScrollView) (findViewById(R.id.scroll))).getScrollY();
	}

	@Override
	public void finish() {
	}

	@Override
	public void onDestroy() {
		// Recycles the images of the image views under the scroll view.
		ImageWorker.recycleImageViewChilds(this.findViewById(R.id.scroll));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * MainAd is always created so onAdGotAppRes can use it later; an ad is applied only when both
	 * the resource and its ad are present.
	 */
	protected void initAd() {
		AppResource res = application.getZhiyueModel().getAppResource();
		mainAd = new MainAd(activity, scopedImageFetcher, application, root,
				userSettings);
		if (res != null) {
			AdBvo ad = res.getAd();
			if (ad != null) {
				mainAd.initAd(ad);
			}
		}
	}

	/**
	 * More than six clips selects one set of layout parameters for the grid controller, six or
	 * fewer the other; both reuse the same grid view.
	 */
	protected void initMenu() {
		GridViewForEmbed paper = (GridViewForEmbed) this.findViewById(R.id.nav_grid_page_grid);

		ClipMetaList clips = application.getZhiyueModel().getAppClips();
		if (clips.size() > 6) {
			paperController = new SplitMenuScrollController(activity, scopedImageFetcher, paper, menuAction, application.getZhiyueModel().getAppCountsManager(), 0.625f, 3, true);
		} else {
			paperController = new SplitMenuScrollController(activity, scopedImageFetcher, paper, menuAction, application.getZhiyueModel().getAppCountsManager(), 0.59375f, 2, true);
		}
	}

	/**
	 * Headline height is the user frame height minus the fixed footer's measured height, scaled by
	 * 6/16 for more than six clips or 13/32 otherwise. Example: 1200 minus a 100 px footer gives
	 * 1100; 1100*6/16 = 412 and 1100*13/32 = 446, since integer division truncates after the
	 * multiply.
	 */
	protected void initHeadline() {
		ViewGroup headlineRoot = (ViewGroup) findViewById(R.id.headline_root);

		SystemManagers sm = this.application.getSystemManager();
		int padding = sm.getUserFrameHeight();
		int width = sm.getDisplayMetrics().widthPixels;
		int footHeight = 0;
		View fixFooterView = activity.findViewById(R.id.nav_fix_footer);
		if (fixFooterView != null) {
			// Passing 0 for both specs means UNSPECIFIED mode, so the footer reports its natural
			// height even before layout.
			fixFooterView.measure(0, 0);
			footHeight = fixFooterView.getMeasuredHeight();
		}
		padding -= footHeight;

		FrameLayout.LayoutParams headlineLP;
		ClipMetaList clips = application.getZhiyueModel().getAppClips();
		if (clips.size() > 6) {
			headlineLP = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, padding * 6 / 16);
		} else {
			headlineLP = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, padding * 13 / 32);
		}
		headlineRoot.setLayoutParams(headlineLP);

		// Clicks open the article like gotoArticle, except that sharing requires exactly 1 and a
		// failed start shows no notice.
		mainListHeadLine = new MainListHeadLine(getActivity(),
				application.getDisplayMetrics().widthPixels, 4000,
				scopedImageFetcher, new MainListHeadLine.Listerner() {
					@Override
					public void onPageScrollStateChanged(int state,
							int currentItem) {
					}

					@Override
					public void onPageClick(CardMetaAtom card) {
						boolean canLike = card.getArticle().getLikeAble() == 1;
						boolean canShare = card.getArticle().getShare() == 1;
						int action = card.getArticle().getAction();
						String title = card.getArticle().getTitle();
						boolean isLink = card.getArticle().getHref() == 1;
						boolean canCmt = card.getArticle().getCmtAble() == 1;
						boolean showComment = true;
						String clipId = card.getArticle().getClipId();
						if (StringUtils.isBlank(clipId)) {
							if (card.getClip() != null && card.getClip().getMeta() != null) {
								clipId = card.getClip().getMeta().getId();
							}
						}
						ArticleActivityFactory.start(getActivity(), application.getAppChName(), card, canLike, canShare, isLink, canCmt,showComment, clipId, action);
					}
				});
		// The view is added before onGotAppResource so that method can fill and show or hide it.
		headlineRoot.addView(mainListHeadLine.getView());

		AppResource res = application.getZhiyueModel().getAppResource();
		this.onGotAppResource(res);
	}

	/**
	 * Three outcomes: a non-empty headline list shows the carousel and hides the background image;
	 * otherwise a non-blank title image is loaded into the background and the area stays visible;
	 * otherwise the whole headline area is hidden. Requires mainListHeadLine to exist.
	 */
	private void onGotAppResource(AppResource res) {
		ImageView imgBg = (ImageView) findViewById(R.id.nav_grid_bg);
		ViewGroup headlineRoot = (ViewGroup) findViewById(R.id.headline_root);

		boolean hasHeadLines = false;
		if (res != null) {
			List<HeadLine> headLines = res.getHeadLines();
			if ((headLines != null) && (headLines.size() > 0)) {
				hasHeadLines = true;
				mainListHeadLine.setData(headLines);
			}
		}

		if (hasHeadLines) {
			imgBg.setVisibility(View.GONE);
			mainListHeadLine.getView().setVisibility(View.VISIBLE);
			headlineRoot.setVisibility(View.VISIBLE);
		} else {
			mainListHeadLine.getView().setVisibility(View.GONE);
			imgBg.setVisibility(View.VISIBLE);
			if (res != null && StringUtils.isNotBlank(res.getNaviTitleImg())) {
				scopedImageFetcher.loadImage(res.getNaviTitleImg(), imgBg);
				headlineRoot.setVisibility(View.VISIBLE);
			} else {
				headlineRoot.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * When the resource or its ad is missing, the ad already shown is left unchanged.
	 */
	private void onAdGotAppRes(AppResource res) {
		if (res != null) {
			AdBvo ad = res.getAd();
			if (ad != null)
				mainAd.initAd(ad);
		}
	}

	/**
	 * On error the failure is only logged and the views keep their current content; on success the
	 * returned resource is applied.
	 */
	private void reloadAppRes() {
		AppResLoader task = new AppResLoader(application);
		task.setCallback(new AppResLoader.Callback() {
			@Override
			public void handle(Exception error, AppResource res) {
				if (error != null) {
					Log.e(TAG, error);
				} else {
					onGotAppResource(res);
					onAdGotAppRes(res);
				}
			}
		});
		task.execute();
	}
}
