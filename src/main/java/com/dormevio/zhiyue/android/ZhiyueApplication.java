/*
 * Holds one AppContext per app id and keeps one of them current, passing almost every getter and
 * setter straight to it. onCreate builds contexts only outside the push service processes. In the
 * main process it creates the default app's context, records its type, and checkJump may then
 * switch to a saved region's app, with the default context as its parent. The Base getters, and
 * the ad, push-debug and SMS settings, read from the parent context when the current one has one.
 * Most methods dereference appContext directly, so they need the main-process branch of onCreate
 * to have run first.
 */
package com.dormevio.zhiyue.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.baidu.frontia.FrontiaApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.LastUpdateTime;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.service.AppPackage;
import com.dormevio.zhiyue.android.service.MessageNotifyServiceImpl;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueImageFetcher;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingTaskListActivityController;
import com.dormevio.zhiyue.android.view.activity.chatting.RealtimeChatting;
import com.dormevio.zhiyue.android.view.activity.community.AppShareMaker;
import com.dormevio.zhiyue.android.view.activity.fixnav.FixNavActivity;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.mommy.MommyActivity;
import com.dormevio.zhiyue.android.view.activity.square.AppSquareActivity;
import com.dormevio.zhiyue.android.view.activity.vip.NewMessageChecker;
import com.dormevio.zhiyue.android.view.activity.vip.QQSession;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcastReceiver;
import com.dormevio.zhiyue.android.view.badge.BadgeTypeTree;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.navigation.GridMenuActivity;
import com.dormevio.zhiyue.android.view.navigation.SplitMenuWithHeadLineActivity;
import com.dormevio.zhiyue.android.view.navigation.VerticalMenuActivity;
import com.igexin.sdk.PushManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZhiyueApplication extends FrontiaApplication {

	private static final String TAG = "ZhiyueApplication";
	/**
	 * The context all forwarding methods use. reset2App replaces it, and the previous context
	 * stays in appContextMap unless reset2DefaultAppId removes it.
	 */
	AppContext appContext;
	/**
	 * App id to context. reset2App fills it, and lookups in reset2App and the default-app checks
	 * reuse its entries, so each id gets at most one live context.
	 */
	Map<String, AppContext> appContextMap;

	/**
	 * Read from the string resource in onCreate. isSubApp, isQrSupportApp and getSupperActivity
	 * compare against it.
	 */
	String defaultAppId;

	/**
	 * Copied from the default app's context in reset2DefaultAppId. It stays fixed while sub-apps
	 * are current, so the portal checks below see the root app's type.
	 */
	AppParams.AppType defaultAppType;

	@Override
	public void onCreate() {
		super.onCreate();

		// getCurProcessName gives null if no running process matches this pid, and a null name
		// takes the main-process branch.
		String curProcessName = getCurProcessName(this);
		// push service processes skip the app context setup
		if(curProcessName != null && (curProcessName.contains(":pushservice") || curProcessName.contains(":bdservice"))){
			Log.d(TAG, curProcessName);
			// These processes never create a context, so appContext stays null there.
			inBackGround = true;
		}else{
			inBackGround = false;
			// Initial capacity 0; the map grows on the first put.
			appContextMap = new HashMap<String, AppContext>(0);
			defaultAppId = getString(R.string.app);
			Log.d(TAG, "ApplicationOnCreate");

			// This must run before checkJump, which reads both defaultAppType and the current
			// context that this call sets.
			reset2DefaultAppId();

			// load AsyncTask on the main thread
			try {
				// Any Throwable is ignored, so a failure here does not stop application startup.
				Class.forName("android.os.AsyncTask");
			} catch (Throwable ignore) {
			}

			checkJump();
		}
	}
	/**
	 * Runs only when the default app is a REGION app. The saved region JSON is parsed into a
	 * PortalRegion, and a non-blank app id makes that app current with the default app as parent.
	 * Parse errors land in the catch, and so does a null result, through the NullPointerException
	 * on getAppId. In those cases the default context stays current.
	 */
	private void checkJump() {

		if(defaultAppType==AppParams.AppType.REGION){
			String regionStr = appContext.getUserSettings().getSelectedRegion();

			if(StringUtils.isNotBlank(regionStr)){
				try {
					PortalRegion region=JsonParser.getValueEx(regionStr, PortalRegion.class);
					if(StringUtils.isNotBlank(region.getAppId()))
						reset2App(region.getAppId(),defaultAppId);
				}catch (Exception e){
				}
			}
		}
	}

	public String getDefaultAppId(){
		return defaultAppId;
	}

	/**
	 * Compares ignoring case, so a current id "ABC" under a default "abc" is not a sub-app. With
	 * no context it gives false.
	 */
	public boolean isSubApp(){
		return appContext!=null&&!appContext.getAppId().equalsIgnoreCase(defaultAppId);
	}

	/**
	 * Gives the same result as needReturnHome: true only when the root app is a portal and another
	 * app is current.
	 */
	public boolean finishOnBack(){

		return defaultAppType.equals(AppParams.AppType.PORTAL)&&isSubApp();
	}

	public boolean needReturnHome(){
		return defaultAppType.equals(AppParams.AppType.PORTAL)&&isSubApp();
	}

	/**
	 * A current context for another app is dropped from the map and terminated, so a later switch
	 * to that app builds a fresh one. A current default context is kept and reused.
	 */
	public void reset2DefaultAppId(){
		if(appContext!=null){
			String rootId = appContext.getAppId();
			if(!rootId.equals(defaultAppId)){
				appContextMap.remove(appContext.getAppId());
				appContext.onTerminate();
				appContext = null;
			}
		}
		// No parent id is passed, so the default context, when newly made, is created without a
		// parent.
		reset2App(defaultAppId,null);

		if(appContext!=null) {

			defaultAppType = appContext.getAppType();
		}

	}

	public BadgeBroadcastReceiver getBadgeReceiver() {
		return appContext.getBadgeReceiver();
	}

	public AppPackage getAppPackage() {
		return appContext.getAppPackage();
	}

	public String getDeviceId_2() {
		return appContext.getDeviceId();
	}

	public String getAppId() {
		return appContext.getAppId();
	}

	/**
	 * An existing context is reused as is, with no onCreate and no theme change. Only a new one is
	 * created, started, stored and given its theme. The parent is looked up only for a non-blank
	 * parentAppId, and it is null if that id has no context yet. Example: checkJump passes the
	 * region app id with defaultAppId, so the region app's parent is the default context.
	 */
	public void reset2App(String appid,String parentAppId) {

		AppContext parent= StringUtils.isBlank(parentAppId)?null:appContextMap.get(parentAppId);
		appContext = appContextMap.get(appid);
		if (appContext == null) {
			appContext = new AppContext(this, appid,parentAppId,parent);
			appContext.onCreate();
			appContextMap.put(appid, appContext);
			// The application theme follows the most recently created context, not the one made
			// current later by reuse.
			setTheme(appContext.getThemeRs());
		}
	}

	public AppContext getAppContext() {
		return appContext;
	}

	public UserSettings getUserSettings() {
		return appContext.getUserSettings();
	}

	public AppParams getAppParams() {
		return appContext.getAppParams();
	}

	public int getThemeRes() {
		return appContext.getThemeRs();
	}

	public boolean isUserChanged() {
		return appContext.isBindStatChanged();
	}

	public void onUserChanged() {
		appContext.onUserChanged();
	}

	public void clearUserChanged() {
		appContext.clearUserChanged();
	}

	public boolean isRegionChanged() {
		return appContext.isRegionChanged();
	}

	public void setRegionChanged(boolean regionChanged) {
		appContext.setRegionChanged(regionChanged);
	}

	public boolean isNeedPushService() {
		return appContext.isNeedPushService();
	}

	public AppShareMaker getAppShareMaker() {
		return appContext.getAppShareMaker();
	}

	public String getAppChName() {
		return appContext.getAppChName();
	}

	public IReLoadableMainActivity.DataType getMainDefaultDataType() {
		return appContext.getMainDefaultDataType();
	}

	public void setNeedRefreshMainMenu(boolean need) {
		appContext.setNeedRefreshMainMenu(need);
	}

	public boolean needRefreshMainMenu() {
		return appContext.needRefreshMainMenu();
	}

	/**
	 * The parent's setting wins when a parent exists.
	 */
	public boolean needWaterMark() {
		return appContext.getParentContext() != null ? appContext
				.getParentContext().needWaterMark() : appContext
				.needWaterMark();
	}

	public String getAboutText() {
		return appContext.getAboutText();
	}

	public boolean isFirstTime() {
		return appContext.isFirstTime();
	}

	public void setUnused() {
		appContext.setUnused();
	}

	public void setUsed() {
		appContext.setUsed();
	}

	public boolean isVipSystem() {
		return appContext.isVipSystem();
	}

	public boolean showSearch() {
		return appContext.showSearch();
	}

	public boolean showPublish() {
		return appContext.showPublish();
	}

	public void setAsPushServer(String pushId) {
		appContext.setAsPushServer(pushId);
	}

	/**
	 * Reads the base params, so a sub-app under a portal root still counts as portal.
	 */
	public boolean isPortal() {
		return getBaseAppParams().appType().equals(AppParams.AppType.PORTAL);
	}
	public AppParams.AppType getAppType() {
		return appContext.getAppType();
	}

	public String appStartupArgs() {
		return appContext.appStartupArgs();
	}

	public LastUpdateTime grabClipLastUpdateTime(String clipId) {
		return appContext.grabClipLastUpdateTime(clipId);
	}

	public void restoreLastUpdateTimes(LastUpdateTime lastUpdateTime) {
		appContext.restoreLastUpdateTimes(lastUpdateTime);
	}

	/**
	 * The parent is used only when the base app is not a portal. Example: a region sub-app under a
	 * portal root has a parent, but isPortal is true, so its own showAd is returned. The four
	 * methods that follow use the same rule.
	 */
	public boolean showAd() {
		if (appContext.getParentContext() != null && !isPortal()) {
			return appContext.getParentContext().showAd();
		} else {
			return appContext.showAd();
		}

	}

	public AppParams.AdType getAdType() {
		if (appContext.getParentContext() != null && !isPortal()) {
			return appContext.getParentContext().getAdType();
		} else {
			return appContext.getAdType();
		}
	}

	public String getAddrText() {
		return appContext.getAddrText();
	}

	public boolean isDebugPush() {
		if (appContext.getParentContext() != null && !isPortal()) {
			return appContext.getParentContext().isDebugPush();
		} else {
			return appContext.isDebugPush();
		}
	}

	public boolean isEnableSMS() {
		if (appContext.getParentContext() != null && !isPortal()) {
			return appContext.getParentContext().enableSMS();
		} else {
			return appContext.enableSMS();
		}
	}

	public String getAdSlot() {
		if (appContext.getParentContext() != null && !isPortal()) {
			return appContext.getParentContext().getSlotId();
		} else {
			return appContext.getSlotId();
		}
	}

	public boolean autoShare() {
		return appContext.autoShare();
	}

	public boolean needCover() {
		return appContext.needCover();
	}

	public DisplayMetrics getDisplayMetrics() {
		return appContext.getDisplayMetrics();
	}

	public boolean isArticleNeedImage() {
		return appContext.isArticleNeedImage();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public void closeImageCache() {
		appContext.closeImageCache();
	}

	public ZhiyueImageFetcher getInternalImageFetcher() {
		return appContext.getInternalImageFetcher();
	}

	public Class<?> getPostNewActivity() {
		return appContext.getPostNewActivity();
	}

	public ArticleContentTransform getArticleContentTransform() {
		return appContext.getArticleContentTransform();
	}

	public HtmlParserImpl getHtmlParserImpl() {
		return appContext.getHtmlParserImpl();
	}

	public ZhiyueScopedImageFetcher createScopedImageFetcher() {
		return appContext.createScopedImageFetcher();
	}

	public WebSettings.TextSize getArticleFontSize() {
		return appContext.getArticleFontSize();
	}

	public ZhiyueModel getZhiyueModel() {
		return appContext.getZhiyueModel();
	}

	/**
	 * This and the following Base getters use the parent context when present, else the current
	 * one, with no portal check.
	 */
	public ZhiyueModel getBaseZhiyueModel() {
		return appContext.getParentContext() != null ? appContext
				.getParentContext().getZhiyueModel() : appContext.getZhiyueModel();
	}

	public String getBaseAboutText() {
		return appContext.getParentContext() != null ? appContext
				.getParentContext().getAboutText() : appContext.getAboutText();
	}

	public AppShareMaker getBaseAppShareMaker() {
		return appContext.getParentContext() != null ? appContext
				.getParentContext().getAppShareMaker() : appContext.getAppShareMaker();
	}

	public AppParams getBaseAppParams() {
		return appContext.getParentContext() != null ? appContext
				.getParentContext().getAppParams() : appContext.getAppParams();
	}

	public int getBaseVersionCode() {
		return appContext.getParentContext() != null ? appContext
				.getParentContext().getVersionCode() : appContext.getVersionCode();
	}

	public UserSettings getBaseUserSettings() {
		return appContext.getParentContext() != null ? appContext
				.getParentContext().getUserSettings() : appContext.getUserSettings();
	}

	public String getBaseQQKey(){
		return appContext.getParentContext() != null ? appContext
				.getParentContext().qqKey() : appContext.qqKey();
	}

	private QQSession getBaseQqSession(){
		return appContext.getParentContext() != null ? appContext
				.getParentContext().getQqSession() : appContext.getQqSession();
	}

	public String getBaseWxKey(){
		return appContext.getParentContext() != null ? appContext
				.getParentContext().getWxKey() : appContext.getWxKey();
	}

	public String getUrlDefaultParam() {
		return appContext.getUrlDefaultParam();
	}

	public SystemManagers getSystemManager() {
		return appContext.getSystemManager();
	}

	public DraftManager getDraftManager() {
		return appContext.getDraftManager();
	}

	public CardLink.ShowType getDefaultShowType() {
		return appContext.getDefaultShowType();
	}
	public CardLink.ShowType feedShowType() {
		return appContext.feedShowType();
	}

	public boolean isAppStartupSuccess() {
		return appContext.isAppStartupSuccess();
	}

	public void setAppStartupSuccess(boolean appStartupSuccess) {
		appContext.setAppStartupSuccess(appStartupSuccess);
	}

	/**
	 * Runs System.gc on a worker thread through the project's AsyncTask and logs before and after.
	 * It is static and touches no context.
	 */
	public static void gc(){
		new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				Log.d(TAG, "onLowMemory 1");
				System.gc();
				Log.d(TAG, "onLowMemory 2");
				return null;
			}
		}.execute();

	}

	public boolean showNoteUser() {
		return appContext.showNoteUser();
	}

	public String getWxKey() {
		return appContext.getWxKey();
	}

	public AppParams.NavType getNavType() {
		return appContext.getNavType();
	}

	public boolean isNav() {
		return appContext.isNav();
	}

	public boolean isFixNav() {
		return appContext.isFixNav();
	}

	public int getFixNavType() {
		return appContext.getFixNavType();
	}

	public AppParams.NavBlockType getBlockType() {
		return appContext.getBlockType();
	}

	public boolean communityShowLoc() {
		return appContext.communityShowLoc();
	}

	public boolean isMpList() {
		return appContext.isMpList();
	}

	/**
	 * A portal uses the current context's key. Otherwise the base key is used, which is the
	 * parent's when one exists.
	 */
	public String qqKey(){
		return isPortal()?appContext.qqKey():getBaseQQKey();
	}

	public String getBarUrl() {
		return appContext.getBarUrl();
	}

	public String getWelcomeSlotId() {
		return appContext.getWelcomeSlotId();
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
	 * has one. appContext is read when the runnable fires after 100 ms, so a switch made in
	 * between means the new context does the check.
	 */
	public synchronized void checkNewVersion(final Activity activity) {

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					appContext.checkNewVersion(activity);
				}
			}, 100);

	}

	/**
	 * The context is terminated and finished, but it stays current and stays in the map. isSubApp
	 * is therefore checked against it afterwards. For a sub-app, CLEAR_TOP with SINGLE_TOP brings
	 * an existing AppSquareActivity forward and removes the activities above it.
	 */
	public void finish(Context ctx) {
		appContext.onTerminate();
		appContext.finish();
		if(isSubApp()){
			Intent intent = new Intent(ctx,AppSquareActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			ctx.startActivity(intent);
		}
	}

	public boolean inchargeAppId(String appId) {
		// a portal never takes charge of an app id
		AppParams.AppType appType = this.getBaseAppParams().appType();
		if (appType == AppParams.AppType.PORTAL)
			return false;
		// Otherwise only the current app's id matches. A parent's id does not.
		return StringUtils.equals(appId, this.getAppId());
	}

	public void startNewMessageChecker() {
		appContext.startNewMessageChecker();
	}

	public void wakeUpNewMessageChecker() {
		appContext.wakeUpNewMessageChecker();
	}

	public void stopNewMessageChecker() {
		appContext.stopNewMessageChecker();
	}

	public void setAppclipsExist(boolean appclipsExist) {
		appContext.setAppclipsExist(appclipsExist);
	}
	public Activity getInUserActivity() {
		return appContext.getInUserActivity();
	}

	/**
	 * Matches this process's pid against the running processes and returns that entry's name, or
	 * null when none matches.
	 */
	public String getCurProcessName(Context context) {

		int pid = android.os.Process.myPid();

		ActivityManager mActivityManager = (ActivityManager) context

				.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager

				.getRunningAppProcesses()) {

			if (appProcess.pid == pid) {

				return appProcess.processName;

			}

		}

		return null;



	}boolean inBackGround;

	/**
	 * true only in the push service processes until setAppInUse(true) clears it.
	 * setAppInUse(false) leaves it unchanged.
	 */
	public boolean isInBackGround() {
		return inBackGround;
	}

	public void setInBackGround(boolean inBackGround) {
		this.inBackGround = inBackGround;
	}

	/**
	 * The in-use state and activity are stored on the current context only. Switching apps does
	 * not carry them over.
	 */
	public void setAppInUse(boolean appInUse, Activity inuseActivity) {
		appContext.setAppInUse(appInUse, inuseActivity);
		if (appInUse) {
			inBackGround = false;
		}
	}

	public boolean isAppInUse() {
		return appContext.isAppInUse();
	}

	public boolean isChattingWith(String clkey) {
		return appContext.isChattingWith(clkey);
	}
	public void onNewChattingMessage() {
		appContext.onNewChattingMessage();
	}
	public void setChattingWith(String clkey,
			RealtimeChatting.NewMessageListener newMessageListener) {
		appContext.setChattingWith(clkey, newMessageListener);
	}
	public void teminalChatting() {
		appContext.teminalChatting();
	}
	public void startChattingMessageReciver() {
		appContext.startChattingMessageReciver();
	}
	public void stopChattingMessageReciver() {
		appContext.stopChattingMessageReciver();
	}
	public NewMessageChecker getNewMessageChecker() {
		return appContext.getNewMessageChecker();
	}

	public int getVersionCode() {
		return appContext.getVersionCode();
	}

	public void setMpListNext(String clkey, String id,
			String mpListNext) {
		appContext.setMpListNext(clkey, id, mpListNext);
	}

	public String getMpListNext(String clkey, String id) {
		return appContext.getMpListNext(clkey, id);
	}

	public List<ClipMeta> getComplierClips() {
		return appContext.getComplierClips();
	}

	public String getFeedTitle() {
		return appContext.getFeedTitle();
	}

	public AppParams.ArticleShareStat articleShareStat() {
		return appContext.articleShareStat();
	}

	/**
	 * The short overloads pass the fixed id "-1", so a registration made here must be removed with
	 * the matching short remove, or with "-1" given explicitly.
	 */
	public void addBadgeUpdateRefreshable(BadgeRefreshable badgeRefresher,
			BadgeRequestFactory.Type type) {
		addBadgeUpdateRefreshable(badgeRefresher, type,
				"-1");
	}

	public void removeBadgeUpdateRefreshable(BadgeRefreshable badgeRefresher,
			BadgeRequestFactory.Type type) {
		removeBadgeUpdateRefreshable(badgeRefresher, type,
				"-1");
	}

	public void addBadgeUpdateRefreshable(BadgeRefreshable badgeRefresher,
			BadgeRequestFactory.Type type, String typeId) {
		appContext.addBadgeUpdateRefreshable(badgeRefresher, type, typeId);
	}

	public void removeBadgeUpdateRefreshable(BadgeRefreshable badgeRefresher,
			BadgeRequestFactory.Type type, String typeId) {
		appContext.removeBadgeUpdateRefreshable(badgeRefresher, type, typeId);
	}

	public BadgeTypeTree getBadgeTypeTree() {
		return appContext.getBadgeTypeTree();
	}

	/**
	 * Picks the home activity from the current app's type, and for other types from its nav type
	 * and block type. Example: a CUBE app with block type VERTICAL gets VerticalMenuActivity. MAX,
	 * and any unmatched nav or block type, gives null.
	 */
	public Class getCurMainActivity(){
		Class c = null;

		AppParams.AppType curAppType = getAppType();
		switch(curAppType){
		case PORTAL:
			c = AppSquareActivity.class;
			break;
		case MOMMY:
			c = MommyActivity.class;
			break;
		case MAX:
			break;
		default:
			AppParams.NavType navType = getNavType();
			switch(navType){
			case CUBE:
				AppParams.NavBlockType blockType = getBlockType();
				switch(blockType){
				case NORMAL:
					c = GridMenuActivity.class;
					break;
				case VERTICAL:
					c = VerticalMenuActivity.class;
					break;
				case HORIZONTAL:
					c = SplitMenuWithHeadLineActivity.class;
					break;
				default:
				}
				break;
			case MENU:
				c = MainFrameActivity.class;
				break;
			case FIX:
				c = FixNavActivity.class;
				break;
			default:
			}
		}
		return c;
	}

	/**
	 * Checks the default app's context, not the current one, so switching to a sub-app does not
	 * change the answer.
	 */
	public boolean isQrSupportApp() {
		AppContext nav = appContextMap.get(defaultAppId);
		switch (nav.getAppType()){
			case PORTAL:
			case MOMMY:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Null unless a sub-app is current. In that case it is the root app's home activity for a
	 * portal or mommy root, and null for other roots.
	 */
	public Class getSupperActivity() {
		Class c = null;
		if(isSubApp()){
			AppContext nav = appContextMap.get(defaultAppId);
			switch (nav.getAppType()){
				case PORTAL:
					c=AppSquareActivity.class;
					break;
				case MOMMY:
					c=MommyActivity.class;
					break;
				default:
			}
		}
		return c;
	}

	/**
	 * Stored on the current context, so it is not seen after a switch to another app.
	 */
	public void setChattingTaskListChangeListener(ChattingTaskListActivityController.TaskListChangedListener listChangeListener) {
		appContext.setChattingTaskListChangeListener(listChangeListener);
	}

	public void onChattingTaskListChanged() {
		appContext.onChattingTaskListChangeListener();

	}

	public MessageNotifyServiceImpl getNoticeServiceImpl() {
		return appContext.getNoticeServiceImpl();
	}

	public QQSession getQqSession() {
		return isPortal() ? appContext.getQqSession() : getBaseQqSession();
	}

	public boolean showLogo() {
		return appContext.showLogo();
	}

	public HashMap<String, String> getWebviewHeader() {
		return appContext.getWebviewHeader();
	}

    /**
     * Starts the configured push library and stops the other one, so the two never run together
     * from this call. Push types other than these two do nothing.
     */
    public void initPush() {
        AppParams.PushType pushType = appContext.getAppParams().getPushType();
        switch (pushType){
            case GETUI:
                // The key reaches initGetuiPush, but initialization there uses only the
                // application context.
                initGetuiPush(appContext.getAppParams().getPushKey());
				stopBaiduPush();
                break;
            case BAIDU:
                // Starts push with the configured API key, then enables location-based push on the
                // application context.
                initBaiduPush(appContext.getAppParams().getPushKey());
				stopGetuiPush();
                break;
        }
    }

	public void stopUnusedPush(){
		AppParams.PushType pushType = appContext.getAppParams().getPushType();
		switch (pushType){
			case GETUI:
				break;
			case BAIDU:
				break;
		}
	}

    /**
     * PushManager here is the Getui class from the import, not the Baidu class named in full
     * below.
     */
    private void initGetuiPush(String key) {
        PushManager.getInstance().initialize(this);
    }
    private void stopGetuiPush(){
    }

    private void initBaiduPush(String apiKey) {
        com.baidu.android.pushservice.PushManager.startWork(this, 0, apiKey);
        com.baidu.android.pushservice.PushManager.enableLbs(getApplicationContext());
    }
    /**
     * Called when Getui is chosen, so a Baidu session started earlier in the same process is
     * stopped.
     */
    private void stopBaiduPush(){
        com.baidu.android.pushservice.PushManager.stopWork(this);
    }
}
