/*
 * Hosts the app's fixed bottom navigation and sets it up only after the essential-data loading
 * dialog reports success. realCreate builds NavPages, the page container, and Navigation, the tab
 * bar, from the app's fixed clips. It then picks the first tab either from a pending push notice
 * or from the first fixed clip, and may move to the tab recorded in saved state. Every later tab
 * switch from Navigation goes through switchNav, which builds a per-type meta object and passes it
 * to navPages.show. curNavData and curClipMeta track the current tab and are written to the Bundle
 * as JSON. Lifecycle, result and key events are forwarded to navPages once it exists.
 */
package com.dormevio.zhiyue.android.view.activity.fixnav;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.dormevio.zhiyue.android.AppParams.FixNavType;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.api.model.meta.MyFeedback;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink.ShowType;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingTaskListActivity;
import com.dormevio.zhiyue.android.view.activity.community.CommunityActivity;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation.NavData;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation.NavDataController;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation.NavType;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation.SwitchListener;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity.DataType;
import com.dormevio.zhiyue.android.view.activity.main.MainAttatchedEventController;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.sp.SpCatsActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.widget.LoadingEssentialDialog;
import com.dormevio.zhiyue.android.view.widget.LoadingEssentialDialog.Callback;

import java.util.ArrayList;
import java.util.Map;

public class FixNavActivity extends ZhiyueActivity {

	private static final String TAG = "FixNavActivity";

	NavPages navPages;
	Navigation navigation;

	MainMeta mainMeta;

	/**
	 * Snapshot of the main feed page's meta, taken when the user leaves the main tab and reused
	 * for ARTICLE and SQUARE pages; stays null until getSavedMainMeta or switchNav fills it.
	 */
	MainMeta savedMainMeta = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nav_fix);

		// realCreate runs only if loading succeeds; until then navPages is null, which is why
		// every lifecycle override below checks it.
		LoadingEssentialDialog.checkAndLoad(getActivity(), new Callback() {

			@Override
			public void onLoadingFinished(boolean success) {
				if (success)
					realCreate(savedInstanceState);
				else
					failCreate();
			}
		});

	}

	/**
	 * Shows a fatal notice, then waits 2000 ms so it can be read before the application finishes
	 * this activity.
	 */
	private void failCreate() {
		notice(R.string.fatal_fail);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				((ZhiyueApplication) getApplication()).finish(getActivity());
			}
		}, 2000);
	}

	private void realCreate(final Bundle savedInstanceState) {
		ZhiyueApplication application = (ZhiyueApplication) getApplication();

		mainMeta = MainActivityFactory.readMeta(getActivity(), savedInstanceState, application);

		application.checkNewVersion(getActivity());
		application.startNewMessageChecker();

		ZhiyueModel zm = application.getZhiyueModel();
		ClipMetaList clipsModel = zm.getAppClips();
		if (clipsModel != null) {

			final ArrayList<ClipMeta> fixClips = clipsModel.getFixClip();
			if (fixClips != null && fixClips.size() > 0) {
				navPages = new NavPages(getActivity(), mainMeta, fixClips);

				NavDataController navDataController;
				// The stored fix-nav type is an int compared against the enum ordinal; DISTRICT
				// selects the district column-to-tab table, any other value the normal one.
				if (application.getFixNavType() == FixNavType.DISTRICT.ordinal()) {
					navDataController = new NavDataDistrict();
				} else {
					navDataController = new NavDataNormal();
				}
				navigation = new Navigation(getActivity(), navDataController, new SwitchListener() {

					@Override
					public void swithTo(NavType navType, NavData navData, ClipMeta clipMeta) {
						switchNav(navType, navData, clipMeta);
					}
				});

				// A non-blank notice JSON means the activity was opened from a push, so the first
				// tab follows the notice type and saved state is not consulted.
				String noticeJson = mainMeta.getNoticeJson();
				if (StringUtils.isNotBlank(noticeJson)) {
					String noticeTypeString = mainMeta.getNoticeType();
					if (StringUtils.isNotBlank(noticeTypeString)) {
						NoticeType noticeType = NoticeType.valueOf(noticeTypeString);
						if (noticeType != null) {
							switch (noticeType) {
							case CHATTING:
								Log.d(TAG, "NoticeType.CHATTING.toString()");
								boolean chatContainedInClip = navigation.contain(NavType.CHATTING);
								// parsePushVo yields null when the JSON cannot be parsed.
								PushVO pushVo = parsePushVo(noticeJson);
								// The three push branches below share one pattern: show the target
								// tab directly if the bar has it; otherwise select MORE when the
								// given clip id sits under More, else ARTICLE, and open the target
								// through the menu action.
								if (chatContainedInClip) {
									navigation.setSelected(NavType.CHATTING);
									navPages.show(NavType.CHATTING, new ChattingTaskListActivity.Meta(pushVo.getTaskid(), "消息"));
								} else {
									if (clipsModel.inMore("1005")) {
										navigation.setSelected(NavType.MORE);
										navPages.show(NavType.MORE, null);
									} else {
										navigation.setSelected(NavType.ARTICLE);
										navPages.show(NavType.ARTICLE, mainMeta);
									}

									navPages.getMenuAction().gotoChatting(pushVo.getTaskid());
								}

								// 清除推送消息
								MainAttatchedEventController.removeJumpData(getActivity(), mainMeta);

								break;
							case SYSTEM_MESSAGE:
							case SYSTEM_COMMENT_REPLY:
							case COUPON:
								Log.d(TAG, "NoticeType.VIPCENTER.toString()");
								boolean vipContainedInClip = navigation.contain(NavType.VIPCENTER);
								// The VIP center receives the notice type's ordinal, so reordering
								// NoticeType constants changes what it is told.
								VipCenterActivity.Meta vipMeta = new VipCenterActivity.Meta(noticeType.ordinal());

								if (vipContainedInClip) {
									navigation.setSelected(NavType.VIPCENTER);
									navPages.show(NavType.VIPCENTER, vipMeta);
								} else {
									if (clipsModel.inMore("1013")) {
										navigation.setSelected(NavType.MORE);
										navPages.show(NavType.MORE, null);
									} else {
										navigation.setSelected(NavType.ARTICLE);
										navPages.show(NavType.ARTICLE, mainMeta);
									}

									navPages.getMenuAction().gotoShowVipInfo(vipMeta);
								}

								// 清除推送消息
								MainAttatchedEventController.removeJumpData(getActivity(), mainMeta);
								break;
							case CONTRIB:
								Log.d(TAG, "NoticeType.COMMUNITY.toString()");
								boolean contribContainedInClip = navigation.contain(NavType.COMMUNITY);
								if (contribContainedInClip) {
									navigation.setSelected(NavType.COMMUNITY);
									navPages.show(
											NavType.COMMUNITY,
											new CommunityActivity.Meta("讨论区", true, true, false, application
													.getZhiyueModel().getUserId(), ContribType.ALL, true));
								} else {
									if (clipsModel.inMore("1003")) {
										navigation.setSelected(NavType.MORE);
										navPages.show(NavType.MORE, null);
									} else {
										navigation.setSelected(NavType.ARTICLE);
										navPages.show(NavType.ARTICLE, mainMeta);
									}

									// Looks up clip "1003" so the contrib list opens with that
									// column's metadata.
									ClipMeta clipMeta = clipsModel.getClip("1003");
									navPages.getMenuAction().gotoContriblist(clipMeta, true);
								}

								// 清除推送消息
								MainAttatchedEventController.removeJumpData(getActivity(), mainMeta);

								break;
							case ARTICLE:
							case ORDER:
							case SHOPER:
							case GROUP_PRODUCT_NOTICE:
								// These notices only open the main feed: SQUARE under the district
								// layout, ARTICLE otherwise, with no menu action and no jump-data
								// removal.
								if (application.getFixNavType() == FixNavType.DISTRICT.ordinal()) {
									Log.d(TAG, "NoticeType.ARTICLE.toString()");
									navigation.setSelected(NavType.SQUARE);
									navPages.show(NavType.SQUARE, mainMeta);
								} else {
									Log.d(TAG, "NoticeType.ARTICLE.toString()");
									navigation.setSelected(NavType.ARTICLE);
									navPages.show(NavType.ARTICLE, mainMeta);
								}
								break;
							default:
								break;
							}
						}

					}
				} else {
					// No push: start on the first fixed clip. switchNav gets a null old type here,
					// so no main-meta snapshot is taken yet.
					ClipMeta cm = clipsModel.getFirstFixClip();

					Log.d(TAG, cm.getName());
					NavData navData = navDataController.getNavData(cm.getColumnType());
					navigation.setSelected(navData.type);
					switchNav(null, navData, cm, savedInstanceState);

					// 恢复之前选中的栏目
					if (restoreState(savedInstanceState)) {
						// restoreState has set curNavData from the Bundle; the bar and page move
						// only when that tab differs from the first one. The first tab is passed
						// as the old type, so leaving the main tab snapshots its meta.
						if (!curNavData.getType().equals(navData.getType())) {
							navigation.setUnselected(navData.type);
							navigation.setSelected(curNavData.type);
							switchNav(navData.type, curNavData, curClipMeta, savedInstanceState);
						}

					}

				}
			} else {
				Notice.notice(getActivity(), "无法获取固定导航栏目数据");
			}
		} else {
			Notice.notice(getActivity(), "无法获取栏目数据");
		}

	}

	/**
	 * Clones navPages' main meta on first use and keeps that snapshot until switchNav replaces it;
	 * callers clone the result again, so no page receives the snapshot itself.
	 */
	private MainMeta getSavedMainMeta() {
		if (savedMainMeta == null) {
			savedMainMeta = navPages.getMainMetaData().clone();
		}
		return savedMainMeta;
	}

	public void switchNav(NavType oldType, NavData navData, ClipMeta clipMeta) {
		switchNav(oldType, navData, clipMeta, null);
	}

	/**
	 * Records the current tab, derives a meta object from the new tab's type and shows it. MYLIKE
	 * and PRIVATED are rendered by the ARTICLE page using a reset clone of mainMeta. Plugin-style
	 * types receive the ClipMeta unchanged. Types without a case, such as MORE or VIPCENTER, get a
	 * null meta.
	 */
	public void switchNav(NavType oldType, NavData navData, ClipMeta clipMeta, Bundle savedInstanceState) {

		curNavData = navData;
		curClipMeta = clipMeta;

		Object meta = null;
		NavType newType = navData.type;
		// Example: main tab to COMMUNITY clones the main page's meta into savedMainMeta so
		// returning restores it; COMMUNITY to CHATTING leaves the snapshot untouched.
		if (oldType == navPages.getMainNavType() && newType != navPages.getMainNavType()) {
			// 保存
			savedMainMeta = navPages.getMainMetaData().clone();
		}
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		ZhiyueModel zm = application.getZhiyueModel();
		switch (newType) {
		case COMMUNITY:
			AppCounts appCounts = zm.getAppCountsManager().getAppCounts(zm.getUserId());
			MyFeedback contribFeedbackContainer = null;
			if (appCounts != null) {
				contribFeedbackContainer = appCounts.getContrib();
			}
			String title;
			if (StringUtils.isNotBlank(navData.getTitle())) {
				title = navData.getTitle();
			} else {
				title = "讨论区";
			}
			// The last flag is true only when counts exist for the user and the contrib feedback
			// reports messages.
			meta = new CommunityActivity.Meta(title, true, true, false, zm.getUserId(), ContribType.ALL,
					contribFeedbackContainer != null && !contribFeedbackContainer.noMessage());
			break;
		case CHATTING:
			AppCounts appCounts2 = zm.getAppCountsManager().getAppCounts(zm.getUserId());
			Map<String, Integer> tasks = null;
			if (appCounts2 != null) {
				tasks = appCounts2.getTasks();
			}

			String chatTaskId = null;
			// A task id is passed only when exactly one task has counts: {"a":3} gives "a", while
			// zero or two tasks give null.
			if (tasks != null && tasks.size() == 1) {
				chatTaskId = tasks.keySet().iterator().next();
			}
			String chatTitle;
			if (StringUtils.isNotBlank(navData.getTitle())) {
				chatTitle = navData.getTitle();
			} else {
				chatTitle = "消息";
			}
			meta = new ChattingTaskListActivity.Meta(chatTaskId, chatTitle);
			break;

		case SP:
			meta = new SpCatsActivity.Meta(navData.getTitle());
			break;
		case ARTICLE:
		case SQUARE:
			meta = getSavedMainMeta().clone();
			break;
		case MYLIKE:
			if (clipMeta == null) {
				meta = mainMeta.clone();
			} else {
				// The clip's template maps to a ShowType, falling back to the application default.
				ShowType showtTypeMyLike = ShowType.getType(clipMeta.getTemplate(), application.getDefaultShowType());
				meta = mainMeta.clone()
						.reset(clipMeta.getId(), clipMeta.getFirstTag(), clipMeta.getName(), DataType.MYLIKE_FEED, showtTypeMyLike, false,
								clipMeta.getTags(), clipMeta.getSub(), clipMeta.isLbs(), clipMeta.getParams()).setHideOpenMenu(true);
			}
			// The page type is rewritten to ARTICLE after the meta is built, so navPages.show
			// receives ARTICLE, not MYLIKE; PRIVATED below does the same with CLIP_FEED and true
			// instead of MYLIKE_FEED and false.
			newType = NavType.ARTICLE;
			break;
		case PRIVATED:
			if (clipMeta == null) {
				meta = mainMeta.clone();
			} else {
				ShowType showtTypePrivated = ShowType.getType(clipMeta.getTemplate(), application.getDefaultShowType());
				meta = mainMeta.clone()
						.reset(clipMeta.getId(), clipMeta.getFirstTag(), clipMeta.getName(), DataType.CLIP_FEED, showtTypePrivated, true,
								clipMeta.getTags(), clipMeta.getSub(), clipMeta.isLbs(), clipMeta.getParams()).setHideOpenMenu(true);
			}
			newType = NavType.ARTICLE;
			break;

		case PLUGIN:
			meta = clipMeta;
			break;
		case SEACH:
			meta = clipMeta;

			break;
		case POST:
			meta = clipMeta;
			break;
		case QRSCAN:
			meta = clipMeta;
			break;
		case ORDER:
			meta = clipMeta;
			break;
		case SHAREAPP:
			meta = clipMeta;
			break;
		}

		// savedInstanceState is non-null only on the onCreate path; the three-argument overload
		// passes null.
		navPages.show(newType, meta, savedInstanceState);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (navPages != null) {
			navPages.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// navPages writes its own state first, then saveState adds the current tab under
		// TAG_NAV_DATA and TAG_CLIP_META.
		super.onSaveInstanceState(outState);
		if (navPages != null)
			navPages.onSaveInstanceState(outState);
		saveState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// navPages gets the first chance at each key; returning true consumes it before the
		// default handling.
		if (navPages != null && navPages.onKeyDown(keyCode, event)) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (navPages != null) {
			navPages.onResume();
		}

	}

	@Override
	protected void onDestroy() {
		// navPages is torn down before the activity's own destruction.
		if (navPages != null) {
			navPages.onDestroy();
		}

		super.onDestroy();
	}

	@Override
	public void finish() {
		if (navPages != null) {
			navPages.finish();
		}

		super.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (navPages != null) {
			navPages.onPause();
		}
	}

	/**
	 * Any parse exception is swallowed and null is returned.
	 */
	private PushVO parsePushVo(String noticeJson) {
		PushVO pushVo = null;
		try {
			pushVo = JsonParser.getValueEx(noticeJson, PushVO.class);
		} catch (Exception e) {
		}
		return pushVo;
	}

	private static final String TAG_NAV_DATA = "TAG_NAV_DATA", TAG_CLIP_META = "TAG_CLIP_META";

	NavData curNavData;
	ClipMeta curClipMeta;

	/**
	 * Each field is written only if non-null; serialization errors are swallowed, so saving never
	 * throws and simply leaves that key absent.
	 */
	private void saveState(Bundle outState) {
		try {
			if (curNavData != null) {
				String jsonNavData = JsonWriter.writeValue(curNavData);
				outState.putString(TAG_NAV_DATA, jsonNavData);
			}
			if (curClipMeta != null) {
				String jsonClipMeta = JsonWriter.writeValue(curClipMeta);
				outState.putString(TAG_CLIP_META, jsonClipMeta);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true when a tab was recovered. A null Bundle, blank or unparseable nav JSON, or
	 * blank clip JSON for a non-MORE tab gives false. For SEACH, POST, QRSCAN and PLUGIN it
	 * returns true without updating curNavData, so realCreate sees the first tab's type and does
	 * not switch.
	 */
	private boolean restoreState(Bundle savedInstanceState) {
		if (savedInstanceState == null)
			return false;
		try {
			String jsonNavData = savedInstanceState.getString(TAG_NAV_DATA);
			if (StringUtils.isBlank(jsonNavData))
				return false;

			NavData navData = JsonParser.getValueEx(jsonNavData, NavData.class);
			if (navData == null)
				return false;

			String jsonClipMeta = savedInstanceState.getString(TAG_CLIP_META);
			if (StringUtils.isBlank(jsonClipMeta)) {
				// 如果是更多栏目，那么不需要参数
				if (navData.getType().equals(NavType.MORE)) {
					curNavData = navData;
					curClipMeta = null;
					return true;
				}
			} else {
				ClipMeta clipMeta = JsonParser.getValueEx(jsonClipMeta, ClipMeta.class);
				switch (navData.type) {
				case SEACH:
				case POST:
				case QRSCAN:
				case PLUGIN:
					return true;
				}
				curClipMeta = clipMeta;
				curNavData = navData;
				return true;

			}

		} catch (Exception e) {
		}

		return false;
	}
}
