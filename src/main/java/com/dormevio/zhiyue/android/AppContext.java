/*
 * Per-app runtime state for the main app or a sub-app inside a portal. onCreate builds settings,
 * system managers, params, the data model, HTML transforms, image fetching, message checking and
 * badges in dependency order, and onTerminate stops and unregisters them. A null parent marks the
 * top-level app, which alone restores the shared ZhiyueUrl hosts, uses default params and starts
 * out needing push. Most other methods delegate to AppParams, UserSettings or the model; a few
 * lazily create share, QQ, draft and image-save helpers under this object's lock. Call onCreate
 * before any method that reaches these fields.
 */
package com.dormevio.zhiyue.android;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.LastUpdateTime;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.service.AppPackage;
import com.dormevio.zhiyue.android.service.MessageNotifyServiceImpl;
import com.dormevio.zhiyue.android.service.NetworkReceiver;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.system.ImageSaveStorage;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ThemeUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueImageFetcher;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingTaskListActivityController;
import com.dormevio.zhiyue.android.view.activity.chatting.RealtimeChatting;
import com.dormevio.zhiyue.android.view.activity.community.AppShareMaker;
import com.dormevio.zhiyue.android.view.activity.community.CommunityPostActivity;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.vip.NewMessageChecker;
import com.dormevio.zhiyue.android.view.activity.vip.QQSession;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcastReceiver;
import com.dormevio.zhiyue.android.view.badge.BadgeTypeTree;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.update.UpdateController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个应用（主应用或门户下的子应用）的运行状态：设置、参数、数据模型、图片、消息检查和角标
 */
public class AppContext {

	private static final String TAG = "AppContext";

	/**
	 * 列表里文章摘要的字数
	 */
	static final int ABSTRACT_SIZE = 100;

	/**
	 * parent is null for the top-level app; onCreate uses that to choose host restore, default
	 * params and push.
	 */
	final ZhiyueApplication application;
	final String appId;
	final String parentAppId;
	final AppContext parent;

	/**
	 * Set by onCreate and null before it; onTerminate checks the ones it stops for null.
	 */
	UserSettings userSettings;
	SystemManagers systemManager;
	AppParams appParams;
	ZhiyueModel zhiyueModel;
	HtmlParserImpl htmlParserImpl;
	ArticleContentTransform articleContentTransform;
	ZhiyueImageFetcher imageFetcher;
	DraftManager draftManager;
	MessageNotifyServiceImpl noticeServiceImpl;
	NewMessageChecker newMessageChecker;
	BadgeTypeTree badgeTypeTree;
	BadgeBroadcastReceiver badgeReceiver;
	/**
	 * These three and draftManager are created on first use by their synchronized getters.
	 */
	QQSession qqSession;
	AppShareMaker appShareMaker;
	ImageSaveStorage imageSaveStorage;

	/**
	 * Taken from the system manager, or for a portal sub-app derived from parentAppId and that
	 * value.
	 */
	String deviceId;
	String pushId;
	/**
	 * True for the top-level app from onCreate, or after setAsPushServer.
	 */
	boolean needPushService;
	boolean bindStatChanged;
	boolean regionChanged;
	boolean needRefreshMainMenu;
	boolean appStartupSuccess;
	boolean appclipsExist;
	boolean appInUse;
	Activity inUserActivity;

	/**
	 * chattingWith and newMessageListener are read and written under this object's lock.
	 */
	String chattingWith;
	RealtimeChatting.NewMessageListener newMessageListener;
	ChattingTaskListActivityController.TaskListChangedListener taskListChangedListener;

	/**
	 * Both maps are touched only in synchronized methods; keys are clip ids here and clkey + "_" +
	 * id below, e.g. "c1_42".
	 */
	final Map<String, LastUpdateTime> lastUpdateTimes = new HashMap<String, LastUpdateTime>();
	final Map<String, String> mpListNexts = new HashMap<String, String>();

	public AppContext(ZhiyueApplication application, String appId,
			String parentAppId, AppContext parent) {
		this.application = application;
		this.appId = appId;
		this.parentAppId = parentAppId;
		this.parent = parent;
	}

	/**
	 * Order matters: UserSettings feeds SystemManagers and the host restore, the device id and
	 * HTML parser feed ZhiyueModel, and the model must exist before AppParams gets it and before
	 * the transform, message checker and other helpers are built.
	 */
	public void onCreate() {
		Log.d(TAG, "onCreate app " + appId);
		userSettings = new UserSettings(application, appId);
		systemManager = new SystemManagers(application, userSettings, appId);
		// ZhiyueUrl hosts are static and shared, so only the top-level app overwrites them.
		if (parent == null) {
			restoreHosts();
		}

		appParams = new AppParams(application, null);
		// Only the top-level app falls back to default params.
		appParams.setUseDefault(parent == null);

		deviceId = systemManager.calcDeviceId();
		// Sub-apps in a portal derive the device id from the parent app id.
		if (StringUtils.isNotBlank(parentAppId)) {
			deviceId = SystemManagers.getPortalDeviceId(parentAppId, deviceId);
		}

		htmlParserImpl = new HtmlParserImpl(ABSTRACT_SIZE);
		// Logged in means a non-blank stored user id; the version code is turned into a string.
		zhiyueModel = new ZhiyueModel(appId, deviceId,
				systemManager.getVerName(), "" + systemManager.getVerCode(),
				parentAppId, StringUtils.isNotBlank(userSettings.getUserId()),
				false, systemManager, userSettings, htmlParserImpl,
				appParams.needSummary(), appParams.getSecret());
		// Set after construction because the model itself is built from AppParams values.
		appParams.setZhiyueModel(zhiyueModel);

		DisplayMetrics metrics = systemManager.getDisplayMetrics();
		articleContentTransform = new ArticleContentTransform(metrics.widthPixels,
				metrics.heightPixels, systemManager.getAppImageDir().getAbsolutePath(),
				zhiyueModel.getCssFileName(), appParams.theme());

		imageFetcher = new ZhiyueImageFetcher(application, systemManager);
		noticeServiceImpl = new MessageNotifyServiceImpl(application, userSettings);
		newMessageChecker = new NewMessageChecker(application, zhiyueModel);

		badgeTypeTree = new BadgeTypeTree();
		badgeReceiver = new BadgeBroadcastReceiver(badgeTypeTree);
		// Registered on the application; onTerminate unregisters it.
		badgeReceiver.register(application);

		needPushService = parent == null;
		// Registered only when the wifi setting is on, while onTerminate unregisters
		// unconditionally.
		if (userSettings.isGetMoreByWifi()) {
			NetworkReceiver.register(this);
		}
	}

	/**
	 * 启动时用上次验证过的服务器地址
	 */
	private void restoreHosts() {
		// Each host is applied on its own; a blank stored value leaves the current ZhiyueUrl
		// value.
		String host = userSettings.getHost();
		if (StringUtils.isNotBlank(host)) {
			ZhiyueUrl.host = host;
		}
		String imageHost = userSettings.getImageHost();
		if (StringUtils.isNotBlank(imageHost)) {
			ZhiyueUrl.imageHost = imageHost;
		}
		String hostQueryUrl = userSettings.getHostQueryUrl();
		if (StringUtils.isNotBlank(hostQueryUrl)) {
			ZhiyueUrl.hostQueryUrl = hostQueryUrl;
		}
	}

	/**
	 * Null checks let teardown run even if onCreate never set these fields; the model's background
	 * posting and logger stop last.
	 */
	public void onTerminate() {
		Log.d(TAG, "onTerminate app " + appId);
		if (newMessageChecker != null) {
			newMessageChecker.stop();
		}
		if (badgeReceiver != null) {
			badgeReceiver.unregister(application);
		}
		NetworkReceiver.unresister(application);
		closeImageCache();
		if (zhiyueModel != null) {
			zhiyueModel.stopBackgroundPost();
			zhiyueModel.closeLogger();
		}
	}

	/**
	 * Finishes every tracked activity from the top down; the loop ends only when getTopActivity
	 * returns null, so each activity is removed from the manager after finishing.
	 */
	public void finish() {
		ActivityManager activityManager = ActivityManager.getInstance();
		Activity activity;
		while ((activity = activityManager.getTopActivity()) != null) {
			activity.finish();
			activityManager.remove(activity);
		}
	}

	public Context getContext() {
		return application;
	}

	public String getAppId() {
		return appId;
	}

	public AppContext getParentContext() {
		return parent;
	}

	public UserSettings getUserSettings() {
		return userSettings;
	}

	public SystemManagers getSystemManager() {
		return systemManager;
	}

	public AppParams getAppParams() {
		return appParams;
	}

	public ZhiyueModel getZhiyueModel() {
		return zhiyueModel;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public DisplayMetrics getDisplayMetrics() {
		return systemManager.getDisplayMetrics();
	}

	public int getVersionCode() {
		return systemManager.getVerCode();
	}

	public int getThemeRs() {
		return ThemeUtils.getThemeRes(appParams.theme());
	}

	public AppPackage getAppPackage() {
		return new AppPackage(appId, getAppChName());
	}

	public String getAppChName() {
		return appParams.appChName();
	}

	public String getFeedTitle() {
		return appParams.appChName();
	}

	public String getAboutText() {
		return appParams.getAbout(application);
	}

	public List<ClipMeta> getComplierClips() {
		return appParams.complierClips(application);
	}

	// 应用类型和导航

	public AppParams.AppType getAppType() {
		return appParams.appType();
	}

	public AppParams.NavType getNavType() {
		return appParams.getNavType();
	}

	public boolean isNav() {
		return appParams.isNav();
	}

	public boolean isFixNav() {
		return appParams.isFixNav();
	}

	public int getFixNavType() {
		return appParams.getFixNavType();
	}

	public AppParams.NavBlockType getBlockType() {
		return appParams.getBlockType();
	}

	public IReLoadableMainActivity.DataType getMainDefaultDataType() {
		return IReLoadableMainActivity.DataType.USER_FEED;
	}

	public CardLink.ShowType getDefaultShowType() {
		return appParams.showType();
	}

	public CardLink.ShowType feedShowType() {
		return appParams.feedShowType();
	}

	// 功能开关

	public boolean isVipSystem() {
		return appParams.isVipSystem();
	}

	public boolean isOrderEnabled() {
		return appParams.isOrderEnabled();
	}

	/**
	 * Always true, unlike the other switches, which read AppParams.
	 */
	public boolean showSearch() {
		return true;
	}

	public boolean showPublish() {
		return appParams.userUpload();
	}

	public boolean showAd() {
		return appParams.needAd();
	}

	public AppParams.AdType getAdType() {
		return appParams.getAdType();
	}

	public String getSlotId() {
		return appParams.slotId();
	}

	public String getWelcomeSlotId() {
		return appParams.getWelcomeSlotId();
	}

	/**
	 * False when no build param is loaded or when hideCover is anything other than 0.
	 */
	public boolean needCover() {
		BuildParam buildParam = zhiyueModel.getBuildParam();
		return buildParam != null && buildParam.getHideCover() == 0;
	}

	public boolean needWaterMark() {
		return false;
	}

	public boolean showLogo() {
		return appParams.showLogo();
	}

	public boolean showNoteUser() {
		return appParams.showNoteUser();
	}

	public boolean communityShowLoc() {
		return appParams.communityShowLoc();
	}

	public boolean isMpList() {
		return appParams.isMpList();
	}

	public boolean isDebugPush() {
		return appParams.isDebugPush();
	}

	public boolean enableSMS() {
		return appParams.enableSMS();
	}

	public String getAddrText() {
		return appParams.getAddrText();
	}

	public String getBarUrl() {
		return appParams.getBarUrl();
	}

	public String qqKey() {
		return appParams.qqKey();
	}

	public String getWxKey() {
		return appParams.getWxKey();
	}

	public AppParams.ArticleShareStat articleShareStat() {
		return appParams.articleShareStat();
	}

	/**
	 * The user's stored choice, falling back to the app params default.
	 */
	public boolean autoShare() {
		return userSettings.isAutoShareLike(appParams.defaultAutoShare());
	}

	public String appStartupArgs() {
		return null;
	}

	// 阅读

	public boolean isArticleNeedImage() {
		// Read mode "2" means no images, "1" means images only on wifi, and any other value, null
		// included, shows images.
		String readMode = userSettings.getReadMode();
		if ("2".equals(readMode)) {
			return false;
		}
		if ("1".equals(readMode)) {
			return systemManager.isWifiConnected();
		}
		return true;
	}

	/**
	 * The stored value must be a TextSize constant name: "LARGER" gives LARGER, while blank or
	 * unknown text such as "huge" gives NORMAL.
	 */
	public WebSettings.TextSize getArticleFontSize() {
		String fontSize = userSettings.getArticleFontSize();
		if (StringUtils.isNotBlank(fontSize)) {
			try {
				return WebSettings.TextSize.valueOf(fontSize);
			} catch (IllegalArgumentException e) {
			}
		}
		return WebSettings.TextSize.NORMAL;
	}

	/**
	 * E.g. appId "a1" and deviceId "d9" give "app=a1&device=d9".
	 */
	public String getUrlDefaultParam() {
		return "app=" + appId + "&device=" + deviceId;
	}

	public HashMap<String, String> getWebviewHeader() {
		return zhiyueModel.getAuthHandler().getMap();
	}

	// 首次使用

	public boolean isFirstTime() {
		return userSettings.isFirstTime();
	}

	/**
	 * Clears the first-time flag in UserSettings; setUnused sets it back.
	 */
	public void setUsed() {
		userSettings.setFirstTime(false);
	}

	public void setUnused() {
		userSettings.setFirstTime(true);
	}

	// 用户、地区和菜单的变化

	public boolean isBindStatChanged() {
		return bindStatChanged;
	}

	/**
	 * Sets both flags; clearUserChanged resets only the bind flag, and the menu flag stays until
	 * setNeedRefreshMainMenu(false).
	 */
	public void onUserChanged() {
		bindStatChanged = true;
		needRefreshMainMenu = true;
	}

	public void clearUserChanged() {
		bindStatChanged = false;
	}

	public boolean isRegionChanged() {
		return regionChanged;
	}

	public void setRegionChanged(boolean regionChanged) {
		this.regionChanged = regionChanged;
	}

	public boolean needRefreshMainMenu() {
		return needRefreshMainMenu;
	}

	public void setNeedRefreshMainMenu(boolean need) {
		this.needRefreshMainMenu = need;
	}

	public boolean isAppStartupSuccess() {
		return appStartupSuccess;
	}

	public void setAppStartupSuccess(boolean appStartupSuccess) {
		this.appStartupSuccess = appStartupSuccess;
	}

	public void setAppclipsExist(boolean appclipsExist) {
		this.appclipsExist = appclipsExist;
	}

	// 栏目刷新时间

	public synchronized LastUpdateTime grabClipLastUpdateTime(String clipId) {
		LastUpdateTime lastUpdateTime = lastUpdateTimes.get(clipId);
		if (lastUpdateTime == null) {
			lastUpdateTime = new LastUpdateTime(clipId, 0);
			lastUpdateTimes.put(clipId, lastUpdateTime);
		}
		return lastUpdateTime;
	}

	/**
	 * Replaces any entry with the same clip id.
	 */
	public synchronized void restoreLastUpdateTimes(LastUpdateTime lastUpdateTime) {
		lastUpdateTimes.put(lastUpdateTime.getClipId(), lastUpdateTime);
	}

	// 推送

	public boolean isNeedPushService() {
		return needPushService;
	}

	/**
	 * Turns push on whatever the parent, and records the push id.
	 */
	public void setAsPushServer(String pushId) {
		this.pushId = pushId;
		this.needPushService = true;
	}

	public MessageNotifyServiceImpl getNoticeServiceImpl() {
		return noticeServiceImpl;
	}

	// 前台状态

	public void setAppInUse(boolean appInUse, Activity inuseActivity) {
		this.appInUse = appInUse;
		if (appInUse) {
			this.inUserActivity = inuseActivity;
		} else if (this.inUserActivity == inuseActivity) {
			this.inUserActivity = null;
		}
	}

	public boolean isAppInUse() {
		return appInUse;
	}

	public Activity getInUserActivity() {
		return inUserActivity;
	}

	// 新消息检查和私信

	public NewMessageChecker getNewMessageChecker() {
		return newMessageChecker;
	}

	/**
	 * Starts a check cycle only when none is scheduled, so repeated calls do nothing while one is
	 * scheduled.
	 */
	public void startNewMessageChecker() {
		if (!newMessageChecker.isScheduled()) {
			newMessageChecker.checkCycle();
		}
	}

	/**
	 * Wakes a scheduled checker early, or starts the cycle if none is scheduled.
	 */
	public void wakeUpNewMessageChecker() {
		if (newMessageChecker.isScheduled()) {
			newMessageChecker.wakeUp();
		} else {
			newMessageChecker.checkCycle();
		}
	}

	/**
	 * Needs onCreate to have run: unlike onTerminate, this does not check for null.
	 */
	public void stopNewMessageChecker() {
		newMessageChecker.stop();
	}

	/**
	 * Chatting messages come through the same new-message checker.
	 */
	public void startChattingMessageReciver() {
		startNewMessageChecker();
	}

	public void stopChattingMessageReciver() {
		stopNewMessageChecker();
	}

	/**
	 * False while no chat is open.
	 */
	public synchronized boolean isChattingWith(String clkey) {
		return chattingWith != null && chattingWith.equals(clkey);
	}

	public synchronized void setChattingWith(String clkey,
			RealtimeChatting.NewMessageListener newMessageListener) {
		this.chattingWith = clkey;
		this.newMessageListener = newMessageListener;
	}

	/**
	 * Clears the chat and its listener together under the lock.
	 */
	public synchronized void teminalChatting() {
		this.chattingWith = null;
		this.newMessageListener = null;
	}

	/**
	 * The listener is copied under the lock and called outside it, so teminalChatting can't null
	 * it between the check and the call, and the callback doesn't run while holding this object's
	 * monitor.
	 */
	public void onNewChattingMessage() {
		RealtimeChatting.NewMessageListener listener;
		synchronized (this) {
			listener = newMessageListener;
		}
		if (listener != null) {
			listener.onNewMessage();
		}
	}

	public void setChattingTaskListChangeListener(
			ChattingTaskListActivityController.TaskListChangedListener listChangeListener) {
		this.taskListChangedListener = listChangeListener;
	}

	public void onChattingTaskListChangeListener() {
		if (taskListChangedListener != null) {
			taskListChangedListener.onTaskListChanged();
		}
	}

	public synchronized void setMpListNext(String clkey, String id, String mpListNext) {
		mpListNexts.put(clkey + "_" + id, mpListNext);
	}

	public synchronized String getMpListNext(String clkey, String id) {
		return mpListNexts.get(clkey + "_" + id);
	}

	// 角标

	public BadgeBroadcastReceiver getBadgeReceiver() {
		return badgeReceiver;
	}

	public BadgeTypeTree getBadgeTypeTree() {
		return badgeTypeTree;
	}

	public void addBadgeUpdateRefreshable(BadgeRefreshable badgeRefresher,
			BadgeRequestFactory.Type type, String typeId) {
		badgeReceiver.addRefreshable(badgeRefresher, type, typeId);
	}

	public void removeBadgeUpdateRefreshable(BadgeRefreshable badgeRefresher,
			BadgeRequestFactory.Type type, String typeId) {
		badgeReceiver.removeRefreshable(badgeRefresher, type, typeId);
	}

	// 图片、文章和草稿

	public ZhiyueImageFetcher getInternalImageFetcher() {
		return imageFetcher;
	}

	/**
	 * A new scoped wrapper on each call, all sharing the one fetcher built in onCreate.
	 */
	public ZhiyueScopedImageFetcher createScopedImageFetcher() {
		return new ZhiyueScopedImageFetcher(imageFetcher);
	}

	/**
	 * Does nothing while no fetcher exists.
	 */
	public void closeImageCache() {
		if (imageFetcher != null) {
			imageFetcher.closeCache();
		}
	}

	/**
	 * Created on first use; synchronized so concurrent callers share one instance.
	 */
	public synchronized ImageSaveStorage getImageSaveStorage() {
		if (imageSaveStorage == null) {
			imageSaveStorage = new ImageSaveStorage(systemManager);
		}
		return imageSaveStorage;
	}

	public HtmlParserImpl getHtmlParserImpl() {
		return htmlParserImpl;
	}

	public ArticleContentTransform getArticleContentTransform() {
		return articleContentTransform;
	}

	/**
	 * Built from the model, so onCreate must have run first.
	 */
	public synchronized DraftManager getDraftManager() {
		if (draftManager == null) {
			draftManager = new DraftManager(zhiyueModel);
		}
		return draftManager;
	}

	public Class<?> getPostNewActivity() {
		return CommunityPostActivity.class;
	}

	// 分享和 QQ

	public synchronized AppShareMaker getAppShareMaker() {
		if (appShareMaker == null) {
			appShareMaker = new AppShareMaker(application, zhiyueModel);
		}
		return appShareMaker;
	}

	/**
	 * The stored QQ token is restored once, when the session is first created.
	 */
	public synchronized QQSession getQqSession() {
		if (qqSession == null) {
			qqSession = new QQSession(application);
			qqSession.restoreQQToken(application);
		}
		return qqSession;
	}

	// 版本更新

	public void checkNewVersion(Activity activity) {
		// Runs the update check with the download directory's absolute path.
		new UpdateController(application, activity, systemManager
				.getDownloadDir().getAbsolutePath()).execute(userSettings, false);
	}
}
