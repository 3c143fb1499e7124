/*
 * ZhiyueModel is a single entry point to the app's backend. It builds one ZhiyueApi and a set of
 * managers that all share it. Most public methods forward to the api or to a manager. Responses
 * from startup, login, logout, member create and member confirm all go through
 * preProcessAppStartup, which fills the managers, the cached version, build param and resources,
 * and the host query URL. The cached AppResource and BuildParam sit behind two read/write locks,
 * and callers read them through getAppResource and getBuildParam. The auth token is set only after
 * a login-style startup has been processed, and it is cleared on logout.
 */
package com.dormevio.zhiyue.android.model;

import android.util.DisplayMetrics;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessageWithToken;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.api.model.meta.AppResource;
import com.dormevio.zhiyue.android.api.model.meta.AppResourceBvo;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.AppVersion;
import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.BindUser;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.model.meta.HostQueryResult;
import com.dormevio.zhiyue.android.api.model.meta.LikeResult;
import com.dormevio.zhiyue.android.api.model.meta.ResultMessage;
import com.dormevio.zhiyue.android.api.model.meta.ScoreRules;
import com.dormevio.zhiyue.android.api.model.meta.VoCss;
import com.dormevio.zhiyue.android.api.model.meta.VoSearchResult;
import com.dormevio.zhiyue.android.api.model.meta.VoSendSmsResult;
import com.dormevio.zhiyue.android.api.model.meta.VoSetting;
import com.dormevio.zhiyue.android.api.model.meta.VoUserFeeds;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.model.exception.GetAppClipsFailedException;
import com.dormevio.zhiyue.android.model.manager.AppClipManager;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.model.manager.AppResBuilder;
import com.dormevio.zhiyue.android.model.manager.ArticleManager;
import com.dormevio.zhiyue.android.model.manager.CardMetaBuilder;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageUserManager;
import com.dormevio.zhiyue.android.model.manager.ClipManager;
import com.dormevio.zhiyue.android.model.manager.ContribManagers;
import com.dormevio.zhiyue.android.model.manager.CoverManager;
import com.dormevio.zhiyue.android.model.manager.CuttUserDataManager;
import com.dormevio.zhiyue.android.model.manager.DiscoverGroupManagers;
import com.dormevio.zhiyue.android.model.manager.DiscoverUserManagers;
import com.dormevio.zhiyue.android.model.manager.MessageManagers;
import com.dormevio.zhiyue.android.model.manager.MpMembersManager;
import com.dormevio.zhiyue.android.model.manager.MyArticleReverseManager;
import com.dormevio.zhiyue.android.model.manager.MyExtensionDataManager;
import com.dormevio.zhiyue.android.model.manager.MyLikedManager;
import com.dormevio.zhiyue.android.model.manager.OrderManagers;
import com.dormevio.zhiyue.android.model.manager.PortalAppsManager;
import com.dormevio.zhiyue.android.model.manager.PortalRegionListManager;
import com.dormevio.zhiyue.android.model.manager.QiniuUploadManager;
import com.dormevio.zhiyue.android.model.manager.ScoreRulesManager;
import com.dormevio.zhiyue.android.model.manager.SpManagers;
import com.dormevio.zhiyue.android.model.manager.UserFeedManager;
import com.dormevio.zhiyue.android.model.manager.UserManager;
import com.dormevio.zhiyue.android.model.meta.ad.AdItemMetas;
import com.dormevio.zhiyue.android.model.meta.app.AppPayItem;
import com.dormevio.zhiyue.android.model.meta.app.AppShareText;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleEditText;
import com.dormevio.zhiyue.android.model.meta.article.ArticleIssue;
import com.dormevio.zhiyue.android.model.meta.article.LikeCommentMeta;
import com.dormevio.zhiyue.android.model.meta.chatting.GroupMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMetas;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.DraftType;
import com.dormevio.zhiyue.android.model.meta.order.OrderDeliveryMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderMemberMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderPayParams;
import com.dormevio.zhiyue.android.model.meta.order.ProductRecommendMeta;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessageListBvo;
import com.dormevio.zhiyue.android.model.meta.personal.Message2MeListBvo;
import com.dormevio.zhiyue.android.model.meta.personal.MyCommentBvo;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.LocationDetecter;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.http.AuthHandler;
import com.dormevio.zhiyue.android.utils.http.HttpUtils_2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class ZhiyueModel {

	/**
	 * Log tag used by preProcessAppStartup; likeArticle logs under its own literal tag instead.
	 */
	static final String TAG = "ZhiyueModel";

	/**
	 * App id given at construction. The one-argument loadBuildParam, fetchLocalBuildParam and
	 * getLocalBuildParam use it to fetch this app's build param and resources.
	 */
	final String appId;

	/**
	 * Shared client for every request. Each manager built in the constructor receives this same
	 * instance, so token and VIP changes made here affect all of them.
	 */
	final ZhiyueApi api;
	/**
	 * Supplies display metrics, user settings, location services and media directories. It must be
	 * assigned before the width helpers run in the constructor.
	 */
	SystemManagers systemManagers;

	final HtmlParserImpl htmlParserImpl;
	
	final ArticleManager articleManager;
	final AppClipManager appClipManager;
	final UserManager userManager;
	final ClipManager clipManager;
	final CoverManager coverManager;
	final UserFeedManager userFeedManager;
	final AppResBuilder appResBuilder;
	final MyLikedManager myLikedManager;
	final MyArticleReverseManager myArticleReverseManager;
	final CuttUserDataManager cuttUserDataManager;
	final ContribManagers contribManagers;
	final QiniuUploadManager qiniuUploadManager;
	final ChattingMessageUserManager chattingMessageManagers;
	final PortalAppsManager portalAppsManager;
	final LocationDetecter locationDetector;
	final DiscoverUserManagers discoverUserManagers;
	final DiscoverGroupManagers discoverGroupManagers;
	final MpMembersManager mpMembersManager;
	final MessageManagers messageManagers;
	final OrderManagers orderManagers;
	final SpManagers spManagers;
	final PortalRegionListManager portalRegionListManager;

	/**
	 * Cached once queryAppShareText gets a non-null answer, then returned without further
	 * requests.
	 */
	AppShareText appShareText;
	/**
	 * Filled from each processed startup; appVerion prefers it over a network call.
	 */
	AppVersion appVersion;
	/**
	 * Shared resource cache. loadAppResource replaces it under rwAppResLocker, and
	 * preProcessAppStartup also replaces it when a startup carries resources.
	 */
	AppResource appResource;
	/**
	 * Shared build param cache. The loaders replace it under rwBuildParamLocker, and
	 * preProcessAppStartup assigns it from each startup.
	 */
	BuildParam buildParam;

	/**
	 * Set to true when a processed startup's user has no region but the user held before it did.
	 * Nothing in this class sets it back to false.
	 */
	public boolean mayRegionCovered;

	/**
	 * Guards appResource: getAppResource takes the read side, loadAppResource takes the write
	 * side.
	 */
	ReentrantReadWriteLock rwAppResLocker = new ReentrantReadWriteLock();
	/**
	 * Guards buildParam. Every loader takes the write side, because it may fill the field lazily;
	 * getBuildParam takes the read side.
	 */
	ReentrantReadWriteLock rwBuildParamLocker = new ReentrantReadWriteLock();
	final AppCountsManager appCountsManager;
	final MyExtensionDataManager myExtensionDataManager;
	final ScoreRulesManager scoreRulesManager;

	/**
	 * Several fields here depend on values set earlier in the constructor, so the order of these
	 * assignments matters.
	 */
	public ZhiyueModel(final String app, final String device, String version,
					   String cuttVersion, String portal, boolean isVip,
					   boolean vipBaned, final SystemManagers systemManagers,
					   final UserSettings userSettings, final HtmlParserImpl htmlParserImpl,
					   boolean needSummary, String secret) {
		this.appId = app;
		this.systemManagers = systemManagers;
		this.htmlParserImpl = htmlParserImpl;
		// The api is built first because every manager below is constructed with it.
		this.api = new ZhiyueApi(app, device, version, cuttVersion, portal, isVip,
				vipBaned, systemManagers, userSettings, secret);

		this.articleManager = new ArticleManager(api);
		this.appClipManager = new AppClipManager(api);
		// appClipManager must already exist here, because userManager is given it.
		this.userManager = new UserManager(api, userSettings, appClipManager);
		this.appCountsManager = new AppCountsManager(api, userSettings);
		// One abstract transform is shared by the clip, feed, resource, card and order builders,
		// sized from the HTML parser.
		final ArticleAbstractTransform articleAbstractTransform = new ArticleAbstractTransform(
				htmlParserImpl.getSize(), htmlParserImpl);
		this.clipManager = new ClipManager(api, articleManager, userManager, appCountsManager,
				appClipManager, articleAbstractTransform, htmlParserImpl,
				getMaxArticleImageWidth());
		this.coverManager = new CoverManager(api);
		this.userFeedManager = new UserFeedManager(api, appClipManager, clipManager, articleManager,
				articleAbstractTransform, htmlParserImpl, getMaxArticleImageWidth(), needSummary);
		this.appResBuilder = new AppResBuilder(articleAbstractTransform, htmlParserImpl,
				getMaxWidthPixels());

		// The card builder is local, but both myLikedManager and cuttUserDataManager hold it.
		final CardMetaBuilder cardMetaBuilder = new CardMetaBuilder(articleManager, appClipManager, clipManager,
				articleAbstractTransform, htmlParserImpl, getMaxArticleImageWidth());
		this.myLikedManager = new MyLikedManager(api, userManager, articleManager,
				cardMetaBuilder, needSummary);
		this.myArticleReverseManager = new MyArticleReverseManager(api, userManager);
		this.cuttUserDataManager = new CuttUserDataManager(api, cardMetaBuilder, needSummary);

		this.contribManagers = new ContribManagers(api, htmlParserImpl, getMaxArticleImageWidth());

		this.qiniuUploadManager = new QiniuUploadManager(api);
		// Chat media is stored under the app's audio and image directories. Their absolute paths
		// are resolved once, at construction.
		this.chattingMessageManagers = new ChattingMessageUserManager(api, qiniuUploadManager, systemManagers
				.getAppAudioDir().getAbsolutePath(),systemManagers.getAppImageDir().getAbsolutePath());
		this.portalAppsManager = new PortalAppsManager(api);

		// The detector is shared by discoverUserManagers and by postContribute/updateContribute,
		// which attach its location to posts.
		this.locationDetector = new LocationDetecter(systemManagers.getLocationManager(),
				systemManagers.getContext());
		this.discoverUserManagers = new DiscoverUserManagers(api, locationDetector);
		this.discoverGroupManagers = new DiscoverGroupManagers(api);
		this.mpMembersManager = new MpMembersManager(api);
		this.messageManagers = new MessageManagers(api);
		this.orderManagers = new OrderManagers(api, userManager, userSettings, articleAbstractTransform, htmlParserImpl, getMaxWidthPixels());
		this.spManagers = new SpManagers(api, appClipManager);
		this.portalRegionListManager = new PortalRegionListManager(api, userManager);
		this.myExtensionDataManager = new MyExtensionDataManager(api);
		this.scoreRulesManager = new ScoreRulesManager(api, userSettings);

		// Restores a previously saved token after all managers exist, so requests can be
		// authenticated from the start.
		this.api.setSavedToken();
		appVersion = null;
	}

	public AuthHandler getAuthHandler() {
		return api.getAuthHandler();
	}

	public void setNewToken(String token) {
		api.setNewToken(token);
	}

	public QiniuUploadManager getQiniuUploadManager() {
		return qiniuUploadManager;
	}

	public SpManagers getSpManagers() {
		return spManagers;
	}

	public PortalRegionListManager getPortalRegionListManager() {
		return portalRegionListManager;
	}

	public SystemManagers getSystemManagers() {
		return systemManagers;
	}

	public ActionMessage commitUserClick(String type, String num, String articleId,
			String imageId) throws HttpException, DataParserException {
		return api.commitUserClick(type, num, articleId, imageId);
	}

	public ActionMessage traceSMS(String process, String step, String num, String act)
			throws HttpException, DataParserException {
		return api.traceSMS(process, step, num, act);
	}

	public ActionMessage commitSetting(String key, String value)
			throws HttpException, DataParserException {
		return api.commitSetting(key, value);
	}

	public CuttUserDataManager getCuttUserDataManager() {
		return cuttUserDataManager;
	}

	public AppCountsManager getAppCountsManager() {
		return appCountsManager;
	}

	public MyExtensionDataManager getMyExtensionDataManager() {
		return myExtensionDataManager;
	}

	public void log(LoggerProvider.Type type,
			LoggerProvider.Action action, String id,
			LoggerProvider.Target target, LoggerProvider.Result result) {
		api.log(type, action, id, target, result);
	}

	public void closeLogger() {
		api.closeLogger();
	}

	public void stopBackgroundPost() {
		api.stopBackgroundPost();
	}

	public boolean tryPost() throws FileNotFoundException, HttpException,
			DataParserException {
		return api.tryPost();
	}

	/**
	 * Synchronized so that concurrent first calls do not both fetch the share text. Once a value
	 * is cached, every later call returns it without a request.
	 */
	public synchronized AppShareText queryAppShareText(ExcuteType type)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		if (appShareText != null)
			return appShareText;

		// If the fetch returns null, the cache stays as it was, so the method returns null until a
		// fetch succeeds.
		AppShareText tmpAppShareText = api.getAppShareText(type);
		if (tmpAppShareText != null)
			appShareText = tmpAppShareText;

		return appShareText;
	}

	public AppShareText getAppShareText() {
		return appShareText;
	}
	
	public void resetUserAgent(String userAgent){
		api.resetUserAgent(userAgent);
	}

	public PortalAppsManager getPortalAppsManager() {
		return portalAppsManager;
	}

	public ChattingMessageUserManager getChattingMessageManagers() {
		return chattingMessageManagers;
	}

	/**
	 * Available article image width in density-independent pixels, with a 40 dp margin removed.
	 * Example: widthPixels 1080 at density 2.75 gives (int)392.7 = 392, minus 40, so 352. The cast
	 * truncates before the subtraction.
	 */
	public int getMaxArticleImageWidth() {
		final DisplayMetrics displayMetrics = systemManagers.getDisplayMetrics();

		final int maxArticleImageWidth = (int) (displayMetrics.widthPixels / displayMetrics.density) - 40;
		return maxArticleImageWidth;
	}

	/**
	 * Raw screen width in physical pixels, with no density conversion and no margin. It is passed
	 * to the resource and order builders.
	 */
	public int getMaxWidthPixels() {
		final DisplayMetrics displayMetrics = systemManagers.getDisplayMetrics();
		final int maxWidthPixels = displayMetrics.widthPixels;
		return maxWidthPixels;
	}

	public void setIsVip(boolean isVip) {
		api.setIsVip(isVip);
	}

	public boolean isVipBaned() {
		return api.isVipBaned();
	}

	/**
	 * The startup is processed with updateNavInfo false, so the caller's navi and fixNav values
	 * are used as given.
	 */
	public AppStartup login(String username, String psw, String pArg,boolean navi, boolean fixNav)
			throws HttpException, DataParserException {
		AppStartup startup = api.login(username, psw, pArg);
		preProcessAppStartup(startup, false,navi, fixNav);
		// The token is replaced only when the server returns a non-blank one, and only after the
		// startup has filled the managers.
		if (startup != null && StringUtils.isNotBlank(startup.getToken()))
			api.setNewToken(startup.getToken());
		return startup;
	}

	public Message2MeListBvo getMessage2Me(
			ContentProviderTemplateMethod.ExcuteType excuteType, String next,
			int size, String userId) throws HttpException,
			DataParserException, NetworkUnusableException, IOException {
		return api.getMessage2Me(excuteType, next, size, userId);
	}

	public CommentMessageListBvo getComment2Me(
			ContentProviderTemplateMethod.ExcuteType excuteType, String next,
			int size, String userId) throws HttpException,
			DataParserException, NetworkUnusableException, IOException {
		return api.getComment2Me(excuteType, next, size, userId);
	}

	public List<MyCommentBvo> getUserComments(String userId, String page,
			String size) throws HttpException, DataParserException {
		return api.getUserComments(userId, page, size);
	}

	/**
	 * The startup is processed before the token is cleared. The empty token is set even if the
	 * response was null.
	 */
	public AppStartup logout(String pArg,boolean navi, boolean fixNav)
			throws HttpException, DataParserException {
		AppStartup startup = api.logout(pArg);
		preProcessAppStartup(startup, false,navi,fixNav);
		api.setNewToken("");
		return startup;
	}

	/**
	 * Copies one startup response into the shared caches and managers. Each section is skipped
	 * when its part of the response is null, except appVersion, buildParam and the score rules,
	 * which are assigned from the response every time.
	 */
	private void preProcessAppStartup(final AppStartup appStartup,
			boolean updateNavInfo, boolean navi, boolean fixNav) {
		if (appStartup == null)
			return;
		
		// When updateNavInfo is true and a build param is present, the navigation flags come from
		// that build param and the caller's navi and fixNav are ignored.
		if(updateNavInfo&&appStartup.getBuildParam()!=null){
			navi=AppParams.isNav(appStartup.getBuildParam());
			fixNav=AppParams.isFixNav(appStartup.getBuildParam());
		}

		// Assigned from the response without a null check, unlike appResource, which keeps its old
		// value when the response has none.
		appVersion = appStartup.getVersion();

		final List<ClipMeta> appClips = appStartup.getColumns();
		if (appClips != null) {
			// The startup's column list becomes the startup clip set, built with the resolved
			// navigation flags.
			final ClipMetaList startupAppClips = new ClipMetaList(appClips,navi,fixNav);
			appClipManager.setStartupAppClips(startupAppClips);
			Log.d(TAG, "setStartupAppClips size = " + startupAppClips.size());
		}
		final VoUserMe voUserMe = appStartup.getUser();
		if (voUserMe != null) {
			// This check must run before setUser below, because getUser() still returns the
			// previous user here. Example: the old user has a region, the new one has null, so
			// mayRegionCovered becomes true.
			if (voUserMe.getRegion() == null && getUser() != null
					&& getUser().getRegion() != null)
				mayRegionCovered = true;

			userManager.setUser(new User(voUserMe));

			// The user's own navigation list, when present, replaces the current app clips in
			// addition to the startup clips set above.
			if (voUserMe.getNavi() != null){
				appClipManager.setAppClips(new ClipMetaList(voUserMe.getNavi(),navi,fixNav));
			}

		}
		final VoUserFeeds voUserFeeds = appStartup.getFeed();
		if (voUserFeeds != null) {
			// The feed is handed over only when it has at least one item, and
			// ifNullThenSetUserFeed fills it only if no feed is held yet.
			if (voUserFeeds.getItems() != null
					&& voUserFeeds.getItems().size() > 0)
				userFeedManager.ifNullThenSetUserFeed(voUserFeeds);
		}
		
		final ContribWithUserBvo contrib = appStartup.getContrib();
		if(contrib != null) {
			Log.d(TAG, "get contrib in appStartup");
			// The contribution list is stored under the ALL type only if that slot is still empty,
			// with the same image width used elsewhere.
			contribManagers.ifNullThenSet(ContribProvider.ContribType.ALL, 
					new ContribList(contrib, htmlParserImpl, getMaxArticleImageWidth()));
		}

		// Assigned without taking rwBuildParamLocker, and assigned even when the response has no
		// build param.
		buildParam = appStartup.getBuildParam();

		final AppResourceBvo appResourceBvo = appStartup.getResources();
		if (appResourceBvo != null) {
			appResource = appResBuilder.build(appResourceBvo);
		}

		// getUserId here already returns the user set above, so the counts are stored against the
		// new user.
		AppCounts appCounts = appStartup.getCounts();
		if (appCounts != null)
			appCountsManager.resetNewAppCounts(getUserId(), appCounts);
		
		final VoSetting voSetting = appStartup.getSetting();
		// The host query URL is updated only when dmURL is non-blank. It is trimmed first and
		// written only if it differs from the stored value, which avoids needless writes.
		if (voSetting != null && StringUtils.isNotBlank(voSetting.getDmURL())) {
			final UserSettings userSettings = systemManagers
					.getUserSettings();
			final String oldHostQueryUrl = userSettings.getHostQueryUrl();
			final String hostQueryUrl = voSetting.getDmURL().trim();
			if (!hostQueryUrl.equals(oldHostQueryUrl))
				userSettings.setHostQueryUrl(hostQueryUrl);
		}
		// Score rules are rebuilt from every processed startup, whatever getScoreRules returns.
		scoreRulesManager.setScoreRules(new ScoreRules(appStartup.getScoreRules()));
	}

	/**
	 * The network fetch and the build both run outside the lock, so readers are not blocked during
	 * I/O. Only the swap is done under the write lock. The appId argument can differ from the
	 * field, but the result still goes into the shared appResource.
	 */
	public AppResource loadAppResource(
			ContentProviderTemplateMethod.ExcuteType type, String appId)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		AppResourceBvo appResourceBvo = api
				.appResource(type, appId);
		AppResource appResourceTemp = null;
		if (appResourceBvo != null) {
			appResourceTemp = appResBuilder.build(appResourceBvo);
		}
		
		try {
			rwAppResLocker.writeLock().lock();
			// A failed or empty fetch keeps the previous resource, and that resource is returned.
			// It may be null if nothing was ever loaded.
			if (appResourceTemp != null) {
				appResource = appResourceTemp;
				return appResourceTemp;
			}
			return appResource;
		} finally {
			rwAppResLocker.writeLock().unlock();
		}
	}

	public AppResource getAppResource() {
		try {
			rwAppResLocker.readLock().lock();
			return appResource;
		} finally {
			rwAppResLocker.readLock().unlock();
		}
	}

	/**
	 * Loads resources first and ignores any exception from that step, so a resource failure never
	 * stops the build param fetch. It then fetches the build param while holding the write lock.
	 */
	public BuildParam loadBuildParam(ExcuteType type)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		try {
			try {
				loadAppResource(type, appId);
			} catch (Exception e) {
			}
			rwBuildParamLocker.writeLock().lock();
			BuildParam buildParamTemp = api.buildParam(type, appId);
			// A null result keeps the previously cached build param, which is then returned.
			if (buildParamTemp != null) {
				buildParam = buildParamTemp;
			}
			return buildParam;
		} finally {
			rwBuildParamLocker.writeLock().unlock();
		}
	}

	/**
	 * Fetches the build param for another app id and returns it without storing it. It can be
	 * null. The shared appResource is still overwritten by loadAppResource with that app's
	 * resources, and the write lock is held for the whole sequence.
	 */
	public BuildParam loadBuildParam(ExcuteType type, String appId)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		try {
			rwBuildParamLocker.writeLock().lock();
			try {
				loadAppResource(type, appId);
			} catch (Exception e) {
			}
			BuildParam buildParamTemp = api.buildParam(type,
					appId);
			return buildParamTemp;
		} finally {
			rwBuildParamLocker.writeLock().unlock();
		}
	}

	/**
	 * Lazy local load: reads from LOCAL storage only while nothing is cached. The write lock makes
	 * sure only one caller performs that first load.
	 */
	public BuildParam fetchLocalBuildParam() throws DataParserException,
			NetworkUnusableException, IOException, HttpException {
		try {
			rwBuildParamLocker.writeLock().lock();
			if (buildParam == null) {
				buildParam = api.buildParam(ExcuteType.LOCAL, appId);
			}
			return buildParam;
		} finally {
			rwBuildParamLocker.writeLock().unlock();
		}
	}

	/**
	 * Same lazy local build param load as fetchLocalBuildParam. It also loads resources from LOCAL
	 * storage when none are cached. Unlike the loadBuildParam variants, resource exceptions here
	 * propagate to the caller.
	 */
	public BuildParam getLocalBuildParam() throws DataParserException,
			NetworkUnusableException, IOException, HttpException {
		try {
			rwBuildParamLocker.writeLock().lock();
			if (buildParam == null) {
				buildParam = api.buildParam(ExcuteType.LOCAL, appId);
			}
			// getAppResource and loadAppResource use the other lock, so holding rwBuildParamLocker
			// here does not block them.
			final AppResource appResource = getAppResource();
			if (appResource == null) {
				loadAppResource(ExcuteType.LOCAL, appId);
			}
			return buildParam;
		} finally {
			rwBuildParamLocker.writeLock().unlock();
		}
	}

	public BuildParam getBuildParam() {
		try {
			rwBuildParamLocker.readLock().lock();
			return buildParam;
		} finally {
			rwBuildParamLocker.readLock().unlock();
		}
	}

	/**
	 * buildParamNull is passed as updateNavInfo. When it is true, the navigation flags are taken
	 * from the startup's build param rather than from navi and fixNav.
	 */
	public AppStartup appStartup(String pArg,boolean buildParamNull, boolean navi, boolean fixNav)
			throws HttpException, DataParserException {
		AppStartup appStartup = api.appStartup(pArg);
		preProcessAppStartup(appStartup, buildParamNull, navi, fixNav);
		return appStartup;
	}

	/**
	 * Returns the version cached by the last processed startup. Otherwise it calls the server, and
	 * that answer is not cached.
	 */
	public AppVersion appVerion() throws HttpException, DataParserException {
		return appVersion != null ? appVersion : api.appVerion();
	}

	public boolean getStream(String url, OutputStream os,
			HttpUtils_2.GetStreamCallback callback) throws HttpException {
		return api.getStream(url, os, callback);
	}

	public File getAudio(String audioId) throws HttpException {
		return api.getAudio(audioId);
	}

	public ArticleComment uploadAudio(String filename, String type,
			String lenSecond, String articleId, String commentId, String text)
			throws HttpException, DataParserException {
		return api.uploadAudio(filename, type, lenSecond, articleId, commentId,
				text);
	}

	/**
	 * Image uploads go through the upload manager rather than straight to the api, and that
	 * manager's result is returned.
	 */
	public ActionMessage uploadImage(String filename, int degrees)
			throws HttpException, DataParserException {
		return qiniuUploadManager.upload(filename, degrees);
	}

	/**
	 * The contribution is sent with the detector's current location, obtained via detect(false).
	 */
	public ActionMessage postContribute(String text, String imgId,
			String targets) throws HttpException, DataParserException {
		return api.postContribute(text, imgId,
				locationDetector.detect(false), targets);
	}

	public ActionMessage updateContribute(String id, String text, String imgId, String targets)
			throws HttpException, DataParserException {
		return api.updateContribute(id, text, imgId,
				locationDetector.detect(false), targets);
	}

	public boolean feedback(String content) throws HttpException,
			DataParserException {
		return api.feedback(content);
	}

	public ActionMessage shareArticle(String articleId, String target,
			String text, String imageId, int type) throws HttpException,
			DataParserException {
		// The api result is wrapped in a new ActionMessage for the caller.
		return new ActionMessage(api.shareArticle(articleId, target, text,
				imageId, type));
	}

	public ActionMessage shareCoupon(String couponId, String target, String text,
			String imageId, int type) throws HttpException,
			DataParserException {
		return new ActionMessage(api.shareCoupon(couponId, target, text,
				imageId, type));
	}

	public ActionMessage shareApp(String text, String targets)
			throws HttpException, DataParserException {
		return new ActionMessage(api.shareApp(text, targets));
	}

	/**
	 * The unbind result is returned whatever the refresh does. When refreshUser is true, the user
	 * is re-fetched remotely so the cached user reflects the unbind. An exception from that
	 * refresh propagates even if the unbind itself succeeded.
	 */
	public boolean unbind(String target, boolean refreshUser,boolean navi, boolean fixNav)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		boolean isSuccess = api.unbind(target);
		if (refreshUser) {
			userManager.queryUser(ExcuteType.REMOTE, navi, fixNav);
		}
		return isSuccess;
	}


	public Vendors getVendors() {
		return userManager.getVendors();
	}

	public User getUser() {
		return userManager.getUser();
	}

	/**
	 * A missing user counts as anonymous, so callers need not check for null.
	 */
	public boolean isUserAnonymous() {
		final User user = getUser();
		return user == null || user.isAnonymous();
	}

	public User queryUser(ExcuteType type,boolean navi, boolean fixNav)
			throws HttpException, DataParserException,
			NetworkUnusableException, IOException {
		return userManager.queryUser(type, navi, fixNav);
	}

	public User queryUser(String uid, ExcuteType type)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		return userManager.getUser(uid, type);
	}

	public ActionMessage commentArticle(String articleId, String commentId,
			String text, boolean share, String images, String type)
			throws HttpException, DataParserException {
		return api.commentArticle(articleId, commentId, text, share, images,
				type);
	}

	/**
	 * Returns null when no user is loaded.
	 */
	public String getUserId() {
		final User user = getUser();
		return user != null ? user.getId() : null;
	}

	/**
	 * A code of 0 means the server accepted the like. Only then is the article marked liked (1)
	 * locally. Any other code is returned unchanged, and no local state changes.
	 */
	public int likeArticle(final Article article, boolean share)
			throws DataParserException, HttpException {
		final LikeResult likeResult = api.likeArticle(article.getId(), share);
		final int code = likeResult.getCode();
		if (code == 0) {
			ArticleManager.setUserLikedOnly(article, 1);
			// The article is added to the local liked list only when it has content and an item
			// id. Network and I/O failures of that local step are logged and swallowed, so the
			// server's code is still returned.
			if (article.getContent() != null && article.getItemId() != null) {
				try {
					myLikedManager.likeArticle(article);
				} catch (NetworkUnusableException e) {
					Log.d("ZhiyueModle",
							"NetworkUnusableException - " + e.getMessage());
				} catch (IOException e) {
					Log.d("ZhiyueModle", "IOException - " + e.getMessage());
				}
			}
		}
		return code;
	}

	public int dislikeArticle(final Article article) throws HttpException,
			DataParserException {
		final LikeResult likeResult = api.dislikeArticle(article.getId());
		final int code = likeResult.getCode();
		if (code == 0) {
			// On success the article is marked -1 (disliked) and removed from the liked list by
			// item id.
			ArticleManager.setUserLikedOnly(article, -1);
			myLikedManager.cancelLikeArticle(article.getItemId());
		}
		return code;
	}

	public int resetArticle(Article article) throws DataParserException,
			HttpException {
		final LikeResult likeResult = api.resetArticle(article.getId());
		final int code = likeResult.getCode();
		if (code == 0) {
			// On success the like state goes back to 0 (neutral), and the article is also removed
			// from the liked list.
			ArticleManager.setUserLikedOnly(article, 0);
			myLikedManager.cancelLikeArticle(article.getItemId());
		}
		return code;
	}

	public ArticleBvo tradeArticle(Article article, boolean setClose)
			throws DataParserException, HttpException {
		// Sends the item id, not the article id used by the like calls.
		return api.tradeArticle(article.getItemId(),setClose);
	}

	public ClipManager getClipManager() {
		return clipManager;
	}

	public CoverManager getCoverManager() {
		return coverManager;
	}

	public UserFeedManager getUserFeedManager() {
		return userFeedManager;
	}

	public MyLikedManager getMyLikedManager() {
		return myLikedManager;
	}

	public MyArticleReverseManager getMyArticleReverseManager() {
		return myArticleReverseManager;
	}

	public ContribManagers getContribManagers() {
		return contribManagers;
	}

	public VoCss getCss() throws HttpException, DataParserException {
		return api.getCss();
	}

	public String getCssFileName() {
		return api.getCssFileName();
	}

	public File getCssFile() throws HttpException, IOException {
		return api.getCssFile();
	}

	public void genLocalCssFile() throws IOException {
		api.genLocalCssFile();
	}

	public ClipMetaList queryAppClips(
			ContentProviderTemplateMethod.ExcuteType type, boolean navi, boolean fixNav)
			throws GetAppClipsFailedException, HttpException,
			DataParserException, NetworkUnusableException, IOException {
		return appClipManager.queryAppClips(type, navi, fixNav);
	}

	public ClipMetaList getAppClips(
			ContentProviderTemplateMethod.ExcuteType type, boolean navi, boolean fixNav)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		return api.getAppClips(type, navi, fixNav);
	}

	public boolean setComplierAppClips(ClipMetaList appClips) {
		return appClipManager.setComplierAppClips(appClips);
	}

	/**
	 * 获取栏目列表
	 */
	public ClipMetaList getAppClips() {
		return appClipManager.getAppClips();
	}

	/**
	 * 检测栏目列表是否变化并进行处理
	 */
	public boolean checkAndUpdateAppClips(boolean navi, boolean fixNav) {
		return appClipManager.checkAndUpdateAppClips(navi, fixNav);
	}

	public List<PushVO> getPush() throws HttpException, DataParserException {
		return api.getPush();
	}

	public String getArticleDetailJSONFromId(String articleId)
			throws HttpException, DataParserException {
		return api.getArticleDetailJSONFromId(articleId);
	}

	public ActionMessage infoComment(String commentId, int type)
			throws HttpException, DataParserException {
		return api.infoComment(commentId, type);
	}

	public boolean viewArticle(String type, String source, String articleId)
			throws HttpException, DataParserException {
		return api.viewArticle(type, source, articleId);
	}

	public VoSearchResult searchMoreArticles(String keyword, String offset,
			String clipId) throws HttpException, DataParserException {
		return api.searchMoreArticles(keyword, offset, clipId);
	}

	/**
	 * An I/O failure while reading drafts gives an empty list, so callers never receive null from
	 * this path.
	 */
	public List<Draft> getDraftHistory(DraftType draftType) {
		try {
			return api.getDraftHistory(draftType);
		} catch (IOException e) {
			return new ArrayList<Draft>();
		}
	}

	/**
	 * I/O failures while saving drafts are ignored, and the caller gets no signal.
	 */
	public void storeDraft(List<Draft> uploads, DraftType draftType) {
		try {
			api.storeDraft(uploads, draftType);
		} catch (IOException e) {
		}
	}

	public ActionMessage confirmContrib(String contribId, String clipId,
			String title, String text, String note, String tagId)
			throws HttpException, DataParserException {

		return api.confirmContrib(contribId, clipId, title, text,
				note, tagId);
	}

	public ActionMessage destoryContrib(String contribId)
			throws HttpException, DataParserException {

		return api.destoryContrib(contribId);
	}

	public ActionMessage postArticle(String text, String imageId, String clipId,
			String title, String note, String loc, String target,
			int needContact, String tagId) throws HttpException,
			DataParserException {
		return api.postArticle(text, imageId, clipId, title, note, loc, target,
				needContact, tagId);
	}

	public ActionMessage updateArticle(String itemId, String title,
			String text, String name, String address, String phone)
			throws HttpException, DataParserException {
		return api.updateArticle(itemId, title, text, name, address, phone);
	}

	public ArticleEditText getEditTextArticle(String itemId)
			throws HttpException, DataParserException {
		return api.getEditTextArticle(itemId);
	}

	public ResultMessage updateUserName(String name) throws HttpException,
			DataParserException, NetworkUnusableException, IOException,
			JsonFormaterException {
		// Passing a null avatar makes userUpdate change only the name.
		return userUpdate(name, null);
	}

	public ResultMessage updateUserAddr(String addr) throws HttpException,
			DataParserException, NetworkUnusableException, IOException,
			JsonFormaterException {
		final ResultMessage resultMessage = api.updateUserAddr(addr);
		// The locally cached user is changed only when the server reports result 0, so it never
		// shows an address the server rejected.
		if (resultMessage != null && resultMessage.getResult() == 0) {
			getUser().setAddr(addr);
		}
		return resultMessage;
	}

	public ResultMessage updateUserAvatar(String avatar)
			throws HttpException, DataParserException,
			NetworkUnusableException, IOException, JsonFormaterException {
		return userUpdate(null, avatar);
	}

	public ResultMessage userUpdate(String name, String avatar)
			throws HttpException, DataParserException,
			NetworkUnusableException, IOException, JsonFormaterException {
		// After a result of 0, only the fields that are non-blank are copied to the cached user.
		// Example: userUpdate(null, "a1") changes only the avatar.
		final ResultMessage resultMessage = api.userUpdate(name, avatar);
		if (resultMessage != null && resultMessage.getResult() == 0) {
			if (StringUtils.isNotBlank(name))
				getUser().setName(name);
			if (StringUtils.isNotBlank(avatar))
				getUser().setAvatar(avatar);
		}
		return resultMessage;
	}

	public ActionMessage updateUserDesc(String desc) throws HttpException,
			DataParserException, NetworkUnusableException, IOException,
			JsonFormaterException {
		final ActionMessage actionMessage = api.updateUserDesc(desc);
		// This endpoint signals success with code 0 on an ActionMessage, unlike the ResultMessage
		// calls above, which check getResult.
		if (actionMessage != null && actionMessage.getCode() == 0) {
			getUser().setDesc(desc);
		}
		return actionMessage;
	}

	public ActionMessage commitToken(String token, String type)
			throws HttpException, DataParserException {
		return api.commitToken(token, type);
	}

	public DiscoverGroupManagers getDiscoverGroupManagers() {
		return discoverGroupManagers;
	}

	public DiscoverUserManagers getDiscoverUserManagers() {
		return discoverUserManagers;
	}

	public BindUser userBind(String provider, String user, String openId,
			String token, String expireTime) throws HttpException,
			DataParserException {
		return userManager.userBind(provider, user, openId, token, expireTime);
	}

	public ActionMessage commitUserShow(String type, String adId)
			throws HttpException, DataParserException {
		return api.commitUserShow(type, adId);
	}

	public VoSendSmsResult memberSendSms(int type, String phone, String send)
			throws HttpException, DataParserException {
		return api.memberSendSms(type, phone, send);
	}

	public ActionMessage memberVerify(String phone, String code)
			throws HttpException, DataParserException {
		return api.memberVerify(phone, code);
	}

	public ActionMessage memberSetPwd(String phone, String code,
			String password) throws HttpException, DataParserException {
		return api.memberSetPwd(phone, code, password);
	}

	public ActionMessage memberChgPwd(String old, String password)
			throws HttpException, DataParserException {
		return api.memberChgPwd(old, password);
	}

	/**
	 * Handled like login: the startup is processed with the given navigation flags, then the token
	 * is replaced if a non-blank one came back.
	 */
	public AppStartup memberCreate(String phone, String nick, String password,
			String code, String avatar,boolean navi, boolean fixNav)
			throws DataParserException, HttpException {
		AppStartup startup = api.memberCreate(phone, nick, password,
				code, avatar);
		preProcessAppStartup(startup, false,navi,fixNav);
		if (startup != null && StringUtils.isNotBlank(startup.getToken()))
			api.setNewToken(startup.getToken());
		return startup;
	}
	
	public ActionMessageWithToken memberBind(final String phone,
			final String nick,
			final String password,
			final String code,
			final String targetId,
			boolean navi, boolean fixNav) throws DataParserException, HttpException {
		// The bind result is returned as is. No startup processing runs and the token is not
		// changed here.
		final ActionMessageWithToken result = api.memberBind(phone, nick,
				password, code, targetId);
		return result;
	}

	/**
	 * Same sequence as memberCreate: process the startup, then set any non-blank token.
	 */
	public AppStartup memberConfirm(String nick, String password,
			String code, String avatar, boolean navi, boolean fixNav) throws DataParserException,
			HttpException {
		AppStartup startup = api.memberConfirm(nick, password, code,
				avatar);
		preProcessAppStartup(startup, false,navi,fixNav);
		if (startup != null && StringUtils.isNotBlank(startup.getToken()))
			api.setNewToken(startup.getToken());
		return startup;
	}

	public ActionMessage memberCheck(String code) throws DataParserException,
			HttpException {
		return api.memberCheck(code);
	}

	public ActionMessage memberInfo() throws DataParserException, HttpException {
		return api.memberInfo();
	}

	public HostQueryResult getHost() throws DataParserException, HttpException {
		return api.getHost();
	}

	public String getHostVerify(String hostVerifyUrl) throws DataParserException,
			HttpException {
		return api.getHostVerify(hostVerifyUrl);
	}

	public ActionMessage mpClear(String taskId) throws HttpException,
			DataParserException {
		return api.mpClear(taskId);
	}

	public ActionMessage mpRemove(String msgId) throws HttpException,
			DataParserException {
		return api.mpRemove(msgId);
	}

	public ActionMessage mpDelete(String taskId, String type) throws HttpException,
			DataParserException {
		return api.mpDelete(taskId, type);
	}

	public ActionMessage mpApply(String groupId) throws HttpException,
			DataParserException {
		return api.mpApply(groupId);
	}

	public GroupMeta mpGroup(String groupId) throws HttpException,
			DataParserException {
		return api.mpGroup(groupId);
	}

	public MpMembersManager getMpMembersManager() {
		return mpMembersManager;
	}

	public ActionMessage mpSetPushUrl(String taskId, String on)
			throws HttpException, DataParserException {
		return api.mpSetPushUrl(taskId, on);
	}

	public ActionMessage userRemoveComment(String commentId) throws HttpException,
			DataParserException {
		return api.userRemoveComment(commentId);
	}

	public ActionMessage userRemoveItem(String itemId) throws HttpException,
			DataParserException {
		return api.userRemoveItem(itemId);
	}

	public MessageManagers getMessageManagers() {
		return messageManagers;
	}

	public OrderManagers getOrderManagers() {
		return orderManagers;
	}

	public OrderItemMeta getOrderItem(String itemId) throws HttpException,
			DataParserException {
		return api.getOrderItem(itemId);
	}

	public OrderOrderMeta getOrderOrder(String ordId) throws HttpException,
			DataParserException {
		return api.getOrderOrder(ordId);
	}

	public OrderMemberMetas orderMembers(String itemId, String offset)
			throws HttpException, DataParserException {
		return api.orderMembers(itemId, offset);
	}

	public VoSendSmsResult smsCheck(String phone) throws HttpException,
			DataParserException {
		return api.smsCheck(phone);
	}

	public ActionMessage memberGroupNotice(String notice, String itemId)
			throws HttpException, DataParserException {
		return api.memberGroupNotice(notice, itemId);
	}

	public CouponItemMetas getCouponUsers(String couponId, String offset,
			String size) throws HttpException, DataParserException {
		return api.getCouponUsers(couponId, offset, size);
	}

	public CouponItemMeta previewCoupon(String couponNum) throws HttpException,
			DataParserException {
		return api.previewCoupon(couponNum);
	}

	public CouponItemMeta verifyCoupon(String couponNum) throws HttpException,
			DataParserException {
		return api.verifyCoupon(couponNum);
	}

	public CouponItemMeta getCouponInfo(String id) throws HttpException,
			DataParserException {
		return api.getCouponInfo(id);
	}

	public CouponItemMeta updateCouponParam(String id, String name,
			String val) throws HttpException, DataParserException {
		return api.updateCouponParam(id, name, val);
	}

	public CouponItemMetas getAllCouponExcludeDeleted() throws HttpException,
			DataParserException {
		return api.getCouponItems(null, -2);
	}

	public UserManager getUserManager() {
		return userManager;
	}

	/**
	 * Clears the per-user caches so that data from the previous user does not show for the next
	 * one. The counts are reset for the given user id.
	 */
	public void clearOnUserChanged(String userId) {
		getClipManager().invalidData("1010", null);
		getOrderManagers().clear();
		getAppCountsManager().reset(userId);
		getMyLikedManager().clear();
		getSpManagers().clear();
		getMyArticleReverseManager().clear();
	}

	public ScoreRulesManager getScoreRulesManager() {
		return scoreRulesManager;
	}

	public AdItemMetas getAd() throws HttpException, DataParserException {
		return api.getAd();
	}

	public ArticleIssue getIssue(String itemId) throws HttpException, DataParserException {
		return api.getIssue(itemId);
	}
	
	public List<AppPayItem> getAppPay(ExcuteType type) throws DataParserException, HttpException, NetworkUnusableException, IOException {
		return api.getAppPay(type);
	}

	public OrderPayParams getPayParams(String orderId, String payMethodId) throws HttpException, DataParserException {
		return api.getPayParams(orderId, payMethodId);
	}

	public ActionMessage orderPayResult(String orderId, String payMethodId) throws HttpException, DataParserException {
		return api.orderPayResult(orderId, payMethodId);
	}
	
	public ProductRecommendMeta commitProductRecommend(String words,String productId) throws HttpException, DataParserException {
		return api.commitProductRecommend(words, productId);
	}

	public LikeCommentMeta likeComment(String commentId,int action) throws HttpException, DataParserException{
		return api.likeComment(commentId,action);
	}

	public OrderDeliveryMeta getOrderDelivery(String itemId) throws HttpException, DataParserException{
		return api.getOrderDelivery(itemId);
	}

	public ActionMessage setOrderDelivery(String itemId, OrderDeliveryMeta orderDeliveryMeta) throws HttpException, DataParserException {
		return api.setOrderDelivery(itemId,orderDeliveryMeta);
	}
}
