/*
 * Owns one page controller per tab and switches which one is visible inside a single activity. The
 * controllers sit in an array indexed by NavType ordinal. The constructor builds every page
 * against its container view and hides it. show() either forwards action-only types to the main
 * page's MenuAction or creates/resumes the target page and makes it the only visible one.
 * curShowType records the page last shown; key, result, resume, pause, save and finish callbacks
 * go to it. A page whose checkin fails is replaced by the login page, whose LoginContext lets a
 * successful login return to the requested tab.
 */
package com.dormevio.zhiyue.android.view.activity.fixnav;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta.ColumnType;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.ShareAppController;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingTaskListActivityController;
import com.dormevio.zhiyue.android.view.activity.community.CommunityActivityController;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation.NavType;
import com.dormevio.zhiyue.android.view.activity.fixnav.more.MoreActivityController;
import com.dormevio.zhiyue.android.view.activity.main.MainActivityController;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.order.street.StreetController;
import com.dormevio.zhiyue.android.view.activity.sp.SpCatsController;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivityController;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivityController.LogoutSuccessCallback;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivityController;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivityController.LoginSuccessCallback;
import com.dormevio.zhiyue.android.view.navigation.SplitMenuWithHeadLineController;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;

import java.util.ArrayList;

public class NavPages {
	/**
	 * Decides which page acts as the main page, whose metadata and MenuAction the rest of the
	 * class uses.
	 */
	class MainNavPage {
		NavType mainNavType = null;
		MainMeta mainMeta;

		// The first article or square column decides the main page; article is the fallback.
		MainNavPage(MainMeta mainMeta, ArrayList<ClipMeta> fixClip) {
			// Scans in list order and stops at the first deciding clip: a null or article type
			// gives ARTICLE, square gives SQUARE, and anything else is skipped. For example,
			// [chatting, square, article] yields SQUARE, while an empty list falls through to
			// ARTICLE below.
			for (ClipMeta clip : fixClip) {
				ColumnType type = clip.getColumnType();
				if (type == null || type.equals(ColumnType.article)) {
					mainNavType = NavType.ARTICLE;
					break;
				} else if (type.equals(ColumnType.square)) {
					mainNavType = NavType.SQUARE;
					break;
				}
			}
			if (mainNavType == null)
				mainNavType = NavType.ARTICLE;
			this.mainMeta = mainMeta;
		}

		/**
		 * Reads live metadata from the article or square page in pages, so the array must already
		 * be filled. Any other type returns the meta given to the constructor.
		 */
		public MainMeta getMainMeta() {
			switch (mainNavType) {
			case ARTICLE:
				MainActivityController articlePage = (MainActivityController) pages[mainNavType.ordinal()];
				return articlePage.getMetaData();
			case COMMUNITY:
				break;
			case SQUARE:
				SplitMenuWithHeadLineController squarePage = (SplitMenuWithHeadLineController) pages[mainNavType.ordinal()];
				return squarePage.getMetaData();
			default:
				break;
			}
			return mainMeta;
		}

		public NavType getMainNavType() {
			return mainNavType;
		}

		/**
		 * Every branch casts the page in the main type's slot. The constructor only picks ARTICLE
		 * or SQUARE, which match MainActivityController and SplitMenuWithHeadLineController.
		 */
		public MenuAction getMenuAction() {
			switch (mainNavType) {
			case ARTICLE:
				return ((MainActivityController) pages[mainNavType.ordinal()]).getMenuAction();
			case COMMUNITY:
				return ((MainActivityController) pages[mainNavType.ordinal()]).getMenuAction();
			case SQUARE:
				return ((SplitMenuWithHeadLineController) pages[mainNavType.ordinal()]).getMenuAction();
			default:
				return ((MainActivityController) pages[mainNavType.ordinal()]).getMenuAction();
			}
		}
	}

	public class LoginContext {
		public final NavType oldType;
		final Object context;

		public LoginContext(NavType oldType, Object context) {
			super();
			this.oldType = oldType;
			this.context = context;
		}

	}

	final Activity activity;
	/**
	 * Sized by MAX's ordinal, so MAX has no slot. Slots that the constructor does not fill stay
	 * null.
	 */
	ActivityController[] pages = new ActivityController[NavType.MAX.ordinal()];
	MainNavPage mainNavPage;

	/**
	 * Null until the first show(); while it is null, the forwarding methods skip the page step.
	 */
	NavType curShowType;

	static final int ARTICLE_REQUEST_CODE_BASE = 100;
	static final int COMMUNITY_REQUEST_CODE_BASE = 200;
	static final int MYPAGE_REQUEST_CODE_BASE = 300;
	static final int CHATTING_REQUEST_CODE_BASE = 400;
	static final int MORE_REQUEST_CODE_BASE = 500;
	static final int LOGIN_REQUEST_CODE_BASE = 600;
	static final int SP_REQUEST_CODE_BASE = 700;
	static final int STREET_REQUEST_CODE_BASE = 800;

	public NavPages(Activity activity, MainMeta mainMeta, ArrayList<ClipMeta> fixClip) {
		this.activity = activity;

		mainNavPage = new MainNavPage(mainMeta, fixClip);

		// Each page is bound to its own container view, looked up by id. The article and square
		// pages both start from the same mainMeta.
		ViewGroup mainFrameView = (ViewGroup) activity.findViewById(R.id.main_frame_manager);
		final ZhiyueApplication app = (ZhiyueApplication) activity.getApplication();

		ActivityController p;

		int i = NavType.ARTICLE.ordinal();
		p = new MainActivityController(activity, mainFrameView, ARTICLE_REQUEST_CODE_BASE);
		((MainActivityController) p).setMetaData(mainMeta);
		((MainActivityController) p).setNeedFooter(false);
		((MainActivityController) p).setNeedHeader(false);
		((MainActivityController) p).setNeedAppHeader(true);

		pages[i] = p;

		i = NavType.COMMUNITY.ordinal();
		ViewGroup communityView = (ViewGroup) activity.findViewById(R.id.community_manager);
		p = new CommunityActivityController(activity, communityView, COMMUNITY_REQUEST_CODE_BASE);
		pages[i] = p;

		i = NavType.SQUARE.ordinal();
		ViewGroup squareView = (ViewGroup) activity.findViewById(R.id.square_manager);
		p = new SplitMenuWithHeadLineController(activity, squareView);
		((SplitMenuWithHeadLineController) p).setMetaData(mainMeta);

		pages[i] = p;

		i = NavType.STREET.ordinal();
		ViewGroup streetManagerView = (ViewGroup) activity.findViewById(R.id.street_manager);

		p = new StreetController(activity, streetManagerView,STREET_REQUEST_CODE_BASE);
		pages[i] = p;

		i = NavType.VIPCENTER.ordinal();
		ViewGroup vipCenterView = (ViewGroup) activity.findViewById(R.id.vip_profile_manager);

		p = new VipCenterActivityController(activity, vipCenterView, MYPAGE_REQUEST_CODE_BASE);
		pages[i] = p;

		i = NavType.CHATTING.ordinal();
		ViewGroup chattingView = (ViewGroup) activity.findViewById(R.id.chatting_manager);
		p = new ChattingTaskListActivityController(activity, chattingView, CHATTING_REQUEST_CODE_BASE);
		pages[i] = p;

		i = NavType.SP.ordinal();
		ViewGroup spView = (ViewGroup) activity.findViewById(R.id.sp_manager);
		p = new SpCatsController(activity, spView, SP_REQUEST_CODE_BASE);
		pages[i] = p;

		i = NavType.MORE.ordinal();
		ViewGroup moreView = (ViewGroup) activity.findViewById(R.id.more_manager);
		p = new MoreActivityController(activity, moreView);
		pages[i] = p;

		i = NavType.LOGIN.ordinal();
		ViewGroup loginView = (ViewGroup) activity.findViewById(R.id.login_manager);
		p = new VipLoginActivityController(activity, loginView, LOGIN_REQUEST_CODE_BASE);
		pages[i] = p;

		// Every constructed page has finishing and the slide menu turned off and starts hidden;
		// show() later makes exactly one visible.
		for (ActivityController page : pages) {
			if (page != null) {
				page.setNeedFinish(false);
				page.setNeedSlideMenu(false);
				page.setVisible(false);
			}
		}
	}

	public NavType getMainNavType() {
		return mainNavPage.getMainNavType();
	}

	public MainMeta getMainMetaData() {
		return mainNavPage.getMainMeta();
	}

	/**
	 * Results reach only the shown page, and only once it has been created; the request code is
	 * not used to pick the page.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (curShowType != null) {
			ActivityController page = pages[curShowType.ordinal()];
			if (page.isCreated())
				page.onActivityResult(requestCode, resultCode, data);
		}
	}

	long tmpTime = 0;

	/**
	 * The shown page gets the key first, and only keys it leaves unhandled reach the back-to-exit
	 * logic.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (curShowType != null) {
			ActivityController page = pages[curShowType.ordinal()];
			boolean handled = page.onKeyDownChild(keyCode, event);
			if (handled)
				return handled;
		}

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!((ZhiyueApplication) activity.getApplication()).finishOnBack()) {
				// This is a double-press exit. A back press more than 2000 ms after the last
				// recorded one shows a notice and records the time; a press within 2000 ms
				// finishes the app. With presses at 10000 and 11500 ms the app exits, but at 10000
				// and 12500 ms the second press only shows the notice again. Both branches consume
				// the key.
				if (System.currentTimeMillis() - tmpTime > 2000) {
					Notice.notifyReadyToExit(activity);
					tmpTime = System.currentTimeMillis();
				} else {
					((ZhiyueApplication) activity.getApplication()).finish(activity);
				}
				return true;
			}
		}

		return false;
	}

	public void onResume() {
		if (curShowType != null) {
			// Access is rechecked on every resume. A refused page is swapped for login, which
			// later returns to curShowType with a null context.
			if (pages[curShowType.ordinal()].checkin()) {
				pages[curShowType.ordinal()].onResume(null, true);
			} else {
				show(NavType.LOGIN, new LoginContext(curShowType, null));
			}
		}
	}

	public void onPause() {
		if (curShowType != null) {
			pages[curShowType.ordinal()].onPause();
		}
	}

	public void onDestroy() {
		// Unlike the other forwarders, this reaches every created page, not just the shown one.
		for (ActivityController page : pages) {
			if (page != null && page.isCreated())
				page.onDestroy();
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		if (curShowType != null) {
			pages[curShowType.ordinal()].onSaveInstanceState(outState);
		}
	}

	public void finish() {
		if (curShowType != null) {
			pages[curShowType.ordinal()].finish();
		}
	}

	public MenuAction getMenuAction() {
		return mainNavPage.getMenuAction();
	}

	public void show(NavType navType, Object context) {
		show(navType, context, null);
	}

	public void show(NavType navType, final Object context, Bundle savedInstanceState) {
		// The action comes from the main page, so the action-only types below work from any tab
		// and leave curShowType unchanged.
		MenuAction action = getMenuAction();
		switch (navType) {
		case SEACH:
			action.gotoSearch();
			return;
		case POST:
			action.gotoTougao();
			return;
		case PLUGIN: {
			// PLUGIN and QRSCAN require context to be a ClipMeta; its url, id and name are passed
			// on.
			ClipMeta meta = (ClipMeta) context;
			action.gotoPlugin(meta.getUrl(), meta.getId(), meta.getName());
			return;
		}
		case QRSCAN:
			ClipMeta meta = (ClipMeta) context;
			action.gotoQrScan(meta.getUrl(), meta.getId(), meta.getName());
			return;
		case ORDER:
			action.gotoPublishOrder();
			return;
		case SHAREAPP:
			action.gotoShareApp(new ShareAppController(activity, 1, 2, 3));
			return;
		default:
			break;
		}

		int i = navType.ordinal();

		if (pages.length <= i) {
			return;
		}

		// Set before the checkin test; if access is refused, the recursive show(LOGIN) overwrites
		// it with LOGIN.
		curShowType = navType;

		final ActivityController page = pages[i];

		// The LoginContext keeps navType and context so that the login callback below can replay
		// this exact call.
		if (!page.checkin()) {
			show(NavType.LOGIN, new LoginContext(navType, context));
			return;
		}

		// Only a successful createPage makes the page visible. On failure a notice appears and the
		// previous page stays visible.
		if (page == null || !createPage(page, context, savedInstanceState)) {
			Notice.notice(activity, "加载失败");
		} else {
			setPageVisible(page);

			// For ARTICLE the context must be a MainMeta or null and is reloaded into the page.
			// Showing any other tab while article is the main page clears the article page's menu.
			if (navType == NavType.ARTICLE) {
				((MainActivityController) page).reload((MainMeta) context);
			} else if (mainNavPage.mainNavType == NavType.ARTICLE) {
				((MainActivityController) pages[mainNavPage.mainNavType.ordinal()]).clearMenu();
			}
			// For LOGIN the context must be a LoginContext. The callback is set on every show, so
			// success returns to the most recently requested tab.
			if (navType == NavType.LOGIN) {
				final LoginContext loginContext = (LoginContext) context;
				((VipLoginActivityController) page).setLoginSuccessCallback(new LoginSuccessCallback() {

					@Override
					public void onSuccess() {
						show(loginContext.oldType, loginContext.context);
					}
				});
			} else if (navType == NavType.VIPCENTER) {
				((VipCenterActivityController) page).setLogoutSuccessCallback(new LogoutSuccessCallback() {
					
					@Override
					public void onSuccess() {
						// Logging out sends the user to login, with VIPCENTER as the return
						// target.
						show(NavType.LOGIN, new LoginContext(navType, context));
					}
				});
			}
		}

	}

	/**
	 * Returns false only when a new page's onCreate fails. The second onResume argument tells the
	 * page whether it already existed.
	 */
	private boolean createPage(ActivityController page, Object context, Bundle savedInstanceState) {
		if (page.isCreated()) {
			page.onResume(context, true);
			return true;
		} else if (page.onCreate(savedInstanceState, context)) {
			page.onResume(context, false);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only currently visible pages are paused and hidden, so a hidden page is not paused twice.
	 * The target is not resumed here because createPage already did that.
	 */
	private void setPageVisible(ActivityController visiblePage) {
		for (ActivityController page : pages) {
			if (page != null) {
				if (page == visiblePage) {
					visiblePage.setVisible(true);
				} else if (page.getVisible()) {
					page.onPause();
					page.setVisible(false);
				}
			}
		}
	}
}
