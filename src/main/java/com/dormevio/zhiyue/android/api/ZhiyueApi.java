/*
 * Front end for the app's server API. It builds one ZhiyueService and a set of providers that
 * share it, then sends each call either straight to that service or to a provider. Provider reads
 * take an ExcuteType chosen by the caller; the only one used in this class is ExcuteType.LOCAL,
 * which reads the stored user before patching it. Startup, login, logout and member-creation
 * responses pass through preProcessAppStartup, which writes each returned section into its
 * provider's store. Some profile updates rewrite the stored user only after the server reports
 * success. The auth token lives on the service's auth handler and in UserSettings: setSavedToken
 * copies it from settings to the handler, and setNewToken writes both.
 */
package com.dormevio.zhiyue.android.api;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessageWithToken;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.api.model.meta.AppResourceBvo;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.AppVersion;
import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.BindUser;
import com.dormevio.zhiyue.android.api.model.meta.BlockedUserList;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage.ClipType;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvos;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageListBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.model.meta.CoverBvo;
import com.dormevio.zhiyue.android.api.model.meta.HostQueryResult;
import com.dormevio.zhiyue.android.api.model.meta.LikeResult;
import com.dormevio.zhiyue.android.api.model.meta.MetaWithContent;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;
import com.dormevio.zhiyue.android.api.model.meta.ResultMessage;
import com.dormevio.zhiyue.android.api.model.meta.ScoreRuleItem;
import com.dormevio.zhiyue.android.api.model.meta.VoActionResult;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.api.model.meta.VoArticles;
import com.dormevio.zhiyue.android.api.model.meta.VoCss;
import com.dormevio.zhiyue.android.api.model.meta.VoScore;
import com.dormevio.zhiyue.android.api.model.meta.VoSearchResult;
import com.dormevio.zhiyue.android.api.model.meta.VoSendSmsResult;
import com.dormevio.zhiyue.android.api.model.meta.VoUserFeeds;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.model.meta.VoUserSign;
import com.dormevio.zhiyue.android.api.model.meta.VoVendor;
import com.dormevio.zhiyue.android.api.provider.AppClipProvider;
import com.dormevio.zhiyue.android.api.provider.AppShareTextProvider;
import com.dormevio.zhiyue.android.api.provider.AudioProvider;
import com.dormevio.zhiyue.android.api.provider.BuildParamProvider;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteTrace;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.api.provider.CoverProvider;
import com.dormevio.zhiyue.android.api.provider.CssProvider;
import com.dormevio.zhiyue.android.api.provider.DraftProvider;
import com.dormevio.zhiyue.android.api.provider.ExtProvider;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider.Action;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider.Result;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider.Target;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider.Type;
import com.dormevio.zhiyue.android.api.provider.MessagesProvider;
import com.dormevio.zhiyue.android.api.provider.MpListProvider;
import com.dormevio.zhiyue.android.api.provider.PersonalMessagesProvider;
import com.dormevio.zhiyue.android.api.provider.PortalAppsProvider;
import com.dormevio.zhiyue.android.api.provider.RegionsProvider;
import com.dormevio.zhiyue.android.api.provider.SpProvider;
import com.dormevio.zhiyue.android.api.provider.StreetProvider;
import com.dormevio.zhiyue.android.api.provider.UserArticleReverseProvider;
import com.dormevio.zhiyue.android.api.provider.UserExtensionProvider;
import com.dormevio.zhiyue.android.api.provider.UserFeedProvider;
import com.dormevio.zhiyue.android.api.provider.UserInfoProvider;
import com.dormevio.zhiyue.android.api.provider.UserLikedProvider;
import com.dormevio.zhiyue.android.api.provider.UserPostsProvider;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.ad.AdItemMetas;
import com.dormevio.zhiyue.android.model.meta.app.AppInfo;
import com.dormevio.zhiyue.android.model.meta.app.AppPayItem;
import com.dormevio.zhiyue.android.model.meta.app.AppShareText;
import com.dormevio.zhiyue.android.model.meta.app.BookmarkApps;
import com.dormevio.zhiyue.android.model.meta.app.PortalAll;
import com.dormevio.zhiyue.android.model.meta.app.PortalApps;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleEditText;
import com.dormevio.zhiyue.android.model.meta.article.ArticleIssue;
import com.dormevio.zhiyue.android.model.meta.article.LikeCommentMeta;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTasksWithDiscover;
import com.dormevio.zhiyue.android.model.meta.chatting.DiscoverUsers;
import com.dormevio.zhiyue.android.model.meta.chatting.GroupMeta;
import com.dormevio.zhiyue.android.model.meta.chatting.GroupMetas;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponClipMetas;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMetas;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.DraftType;
import com.dormevio.zhiyue.android.model.meta.image.QiniuMeta;
import com.dormevio.zhiyue.android.model.meta.image.QiniuUploadResult;
import com.dormevio.zhiyue.android.model.meta.message.Messages;
import com.dormevio.zhiyue.android.model.meta.order.AccountInfoMeta;
import com.dormevio.zhiyue.android.model.meta.order.BankInfoMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderDefaultsMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderDeliveryMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderMemberMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderPayParams;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderRemoveMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderWithdrawMetas;
import com.dormevio.zhiyue.android.model.meta.order.ProductClipMetas;
import com.dormevio.zhiyue.android.model.meta.order.ProductListClipsMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductRecommendMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMetas;
import com.dormevio.zhiyue.android.model.meta.order.StreetMeta;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessageListBvo;
import com.dormevio.zhiyue.android.model.meta.personal.Message2MeListBvo;
import com.dormevio.zhiyue.android.model.meta.personal.MyCommentBvo;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegions;
import com.dormevio.zhiyue.android.model.meta.region.PortalStartup;
import com.dormevio.zhiyue.android.model.meta.sp.SpCatList;
import com.dormevio.zhiyue.android.model.meta.sp.SpItemList;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.model.meta.user.WxAccessToken;
import com.dormevio.zhiyue.android.model.meta.user.WxUserInfo;
import com.dormevio.zhiyue.android.service.draft.Utils;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.http.AuthHandler;
import com.dormevio.zhiyue.android.utils.http.HttpUtils_2.GetStreamCallback;
import com.dormevio.zhiyue.android.utils.http.SnsAuthHandler;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * Every field is final and set once in the constructor, so any state that changes after
 * construction lives in the service, the providers or UserSettings, not in this object.
 */
public class ZhiyueApi {

	/**
	 * App id given at construction. preProcessAppStartup uses it as the key for storing build
	 * parameters and app resources. buildParam and appResource do not read it; they take their own
	 * appId argument.
	 */
	final String appId;
	/**
	 * Holds the saved user token: setSavedToken reads it and setNewToken writes it. It is also
	 * handed to BuildParamProvider.
	 */
	final UserSettings userSettings;
	/**
	 * The single service instance. This class and every provider except DraftProvider hold the
	 * same reference, so any state kept on it, such as the VIP flag or user agent set below, is
	 * shared by all of them.
	 */
	final ZhiyueService zhiyueService;
	final AppClipProvider appClipProvider;
	final CoverProvider coverProvider;
	final UserFeedProvider userFeedProvider;
	final PersonalMessagesProvider personalMessagesProvider;
	/**
	 * The only provider built without the service; it handles draft storage alone, while
	 * getDraftHistory parses drafts with the service's meta parser.
	 */
	final DraftProvider draftProvider;
	final UserInfoProvider userInfoProvider;
	final UserLikedProvider userLikeProvider;
	final UserPostsProvider userPostsProvider;
	final UserArticleReverseProvider userArticleReverseProvider;
	final ContribProvider contribProvider;
	final AudioProvider audioProvider;
	final CssProvider cssProvider;
	final BuildParamProvider buildParamProvider;
	final MpListProvider mpListProvider;
	final PortalAppsProvider portalAppsProvider;
	final AppShareTextProvider appShareTextProvider;
	final LoggerProvider loggerProvider;
	final MessagesProvider messagesProvider;
	final SpProvider spProvider;
	final RegionsProvider regionsProvider;
	final UserExtensionProvider userExtensionProvider;
	final ExtProvider extProvider;
	final StreetProvider streetProvider;

	/**
	 * Creates the service from the device, version, portal, VIP and secret arguments, then builds
	 * each provider around systemManagers and, for all but the draft provider, that service.
	 * Building the object does not restore the saved token onto the auth handler; setSavedToken
	 * does that.
	 */
	public ZhiyueApi(String app, String device, String version,
			String cuttVersion, String portal, boolean isVip,
			boolean vipBaned, SystemManagers systemManagers,
			UserSettings userSettings, String secret) {
		super();
		this.appId = app;
		this.userSettings = userSettings;
		zhiyueService = new ZhiyueService(app, device, version, cuttVersion,
				portal, isVip, vipBaned, secret);
		appClipProvider = new AppClipProvider(systemManagers, zhiyueService);
		coverProvider = new CoverProvider(systemManagers, zhiyueService);
		userFeedProvider = new UserFeedProvider(systemManagers, zhiyueService);
		// The argument order is reversed here and for MpListProvider: the service comes first,
		// then systemManagers.
		personalMessagesProvider = new PersonalMessagesProvider(zhiyueService,
				systemManagers);
		draftProvider = new DraftProvider(systemManagers);
		userInfoProvider = new UserInfoProvider(systemManagers, zhiyueService);
		userLikeProvider = new UserLikedProvider(systemManagers, zhiyueService);
		userPostsProvider = new UserPostsProvider(systemManagers, zhiyueService);
		userArticleReverseProvider = new UserArticleReverseProvider(
				systemManagers, zhiyueService);
		contribProvider = new ContribProvider(systemManagers, zhiyueService);
		audioProvider = new AudioProvider(systemManagers, zhiyueService);
		cssProvider = new CssProvider(systemManagers, zhiyueService);
		// The only provider that also receives UserSettings.
		buildParamProvider = new BuildParamProvider(systemManagers,
				userSettings, zhiyueService);
		mpListProvider = new MpListProvider(zhiyueService, systemManagers);
		portalAppsProvider = new PortalAppsProvider(systemManagers,
				zhiyueService);
		appShareTextProvider = new AppShareTextProvider(systemManagers,
				zhiyueService);
		loggerProvider = new LoggerProvider(systemManagers, zhiyueService);
		messagesProvider = new MessagesProvider(systemManagers, zhiyueService);
		spProvider = new SpProvider(systemManagers, zhiyueService);
		regionsProvider = new RegionsProvider(systemManagers, zhiyueService);
		userExtensionProvider = new UserExtensionProvider(systemManagers,
				zhiyueService);
		extProvider = new ExtProvider(systemManagers, zhiyueService);
		streetProvider = new StreetProvider(systemManagers, zhiyueService);
	}

	/**
	 * Returns the service's handler as is. It may be null or a type other than SnsAuthHandler,
	 * which is why both token methods test it before casting.
	 */
	public AuthHandler getAuthHandler() {
		return zhiyueService.getAuthHandler();
	}

	/**
	 * Copies the token saved in UserSettings onto the auth handler. A blank saved token, or a
	 * handler that is not an SnsAuthHandler, leaves the handler untouched, and settings are only
	 * read, never written.
	 */
	public void setSavedToken() {
		String token = userSettings.getUserToken();
		if (StringUtils.isNotBlank(token)) {
			AuthHandler handler = getAuthHandler();
			if (handler != null && handler instanceof SnsAuthHandler)
				((SnsAuthHandler) handler).setToken(token);
		}
	}

	/**
	 * Sets the token on the handler only when it is an SnsAuthHandler, then hands it to
	 * UserSettings in every case and without a blank check. A null or empty token therefore goes
	 * to settings too, and a later setSavedToken would skip it as blank.
	 */
	public void setNewToken(String token) {
		AuthHandler handler = getAuthHandler();
		if (handler != null && handler instanceof SnsAuthHandler)
			((SnsAuthHandler) handler).setToken(token);
		userSettings.setUserToken(token);
	}

	/**
	 * Reports a display event straight to the service; nothing is stored locally.
	 */
	public ActionMessage commitUserShow(String type, String adId)
			throws HttpException, DataParserException {
		return zhiyueService.commitUserShow(type, adId);
	}

	/**
	 * Click counterpart of commitUserShow, carrying the position and the article and image ids; it
	 * is also sent directly to the service.
	 */
	public ActionMessage commitUserClick(String type, String num, String articleId,
			String imageId) throws HttpException, DataParserException {
		return zhiyueService.commitUserClick(type, num, articleId, imageId);
	}

	/**
	 * Sends one step of an SMS process to the service as four plain strings and returns the
	 * server's message.
	 */
	public ActionMessage traceSMS(String process, String step, String num,
			String act) throws HttpException, DataParserException {
		return zhiyueService.traceSMS(process, step, num, act);
	}

	/**
	 * Sends one key/value setting to the server. Neither UserSettings nor any provider store is
	 * updated here.
	 */
	public ActionMessage commitSetting(String key, String value)
			throws HttpException, DataParserException {
		return zhiyueService.commitSetting(key, value);
	}

	/**
	 * Hands one event to the logger provider. tryPost, stopBackgroundPost and closeLogger all act
	 * on that same provider instance.
	 */
	public void log(Type type, Action action, String id, Target target,
			Result result) {
		loggerProvider.log(type, action, id, target, result);
	}

	public void closeLogger() {
		loggerProvider.close();
	}

	public void stopBackgroundPost() {
		loggerProvider.stopBackgroundPost();
	}

	/**
	 * Asks the logger provider to post what it has collected; the boolean and the exceptions come
	 * from that provider.
	 */
	public boolean tryPost() throws FileNotFoundException, HttpException,
			DataParserException {
		return loggerProvider.tryPost();
	}

	/**
	 * The ExcuteType is passed through unchanged to the share-text provider.
	 */
	public AppShareText getAppShareText(ExcuteType excuteType)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		return appShareTextProvider.getAppShareText(excuteType);
	}

	/**
	 * Changes the user agent on the shared service instance, the same object the providers hold.
	 */
	public void resetUserAgent(String userAgent) {
		zhiyueService.resetUserAgent(userAgent);
	}

	/**
	 * Offset and size are strings, passed through as given to the portal apps provider.
	 */
	public PortalApps getPortalApps(ExcuteType excuteType, String offset,
			String size) throws NetworkUnusableException, IOException,
			HttpException, DataParserException {
		return portalAppsProvider.getPortalApps(excuteType, offset, size);
	}

	public PortalAll getPortalAll(ExcuteType excuteType)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		return portalAppsProvider.getPortalAll(excuteType);
	}

	/**
	 * Goes to the provider without an ExcuteType, so this search has no read-mode choice; the
	 * encoding exception comes from the provider.
	 */
	public List<AppInfo> searchApp(String keyword, String offset)
			throws HttpException, DataParserException,
			UnsupportedEncodingException {
		return portalAppsProvider.searchApp(keyword, offset);
	}

	/**
	 * Direct service call; the stored mp lists are not updated.
	 */
	public ActionMessage mpSetPushUrl(String taskId, String on)
			throws HttpException, DataParserException {
		return zhiyueService.mpSetPushUrl(taskId, on);
	}

	/**
	 * Stores one task's message list for the given uid; serialization errors surface as
	 * JsonFormaterException rather than being dropped.
	 */
	public void storeMpList(String taskId, MpMessageListBvo mpList, String uid)
			throws IOException, JsonFormaterException {
		mpListProvider.storeMpList(taskId, mpList, uid);
	}

	/**
	 * Stores the chatting list as the raw JSON string given, without parsing it; readChattingList
	 * parses it back for the same uid.
	 */
	public void storeChattingList(String uid, String json) throws IOException {
		mpListProvider.storeChattingList(uid, json);
	}

	public ChattingTasksWithDiscover readChattingList(String uid)
			throws IOException, DataParserException {
		return mpListProvider.readChattingList(uid);
	}

	/**
	 * Fetches raw content and parses it with the service's meta parser. A null response returns
	 * null instead of attempting a parse, and the result is not stored, unlike the lists handled
	 * by storeChattingList.
	 */
	public ChattingTasksWithDiscover getMpLast() throws HttpException,
			DataParserException {
		String content = zhiyueService.getMpLast();
		return content == null ? null : zhiyueService.getMetaParser().toChattingTask(content);
	}

	/**
	 * Paging uses before and after markers plus a size; the uid and task id pick which stored list
	 * the provider works with.
	 */
	public MpMessageListBvo getMpList(ExcuteType excuteType, String before,
			String after, int size, String uid, String taskId)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		return mpListProvider.getMpList(excuteType, before, after, size, uid,
				taskId);
	}

	/**
	 * Text, sticker and audio messages go through the mp list provider, while image messages go
	 * straight to the service.
	 */
	public MpMessageBvo uploadMpText(String text, String next, String taskId)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		return mpListProvider.uploadMpText(text, next, taskId);
	}

	public MpMessageBvo uploadMpSticker(String next, String taskId, Sticker sticker)
			throws HttpException, NetworkUnusableException, DataParserException,
			IOException {
		return mpListProvider.uploadMpSticker(next, taskId, sticker);
	}

	/**
	 * Takes an image id rather than a file, so the image is expected to be uploaded already; sent
	 * directly to the service.
	 */
	public MpMessageBvo uploadMpImage(String imageId, String next, String taskId)
			throws HttpException, DataParserException {
		return zhiyueService.uploadMpImage(imageId, next, taskId);
	}

	/**
	 * The audio file path and its length are handed to the provider together with the paging
	 * marker and task id.
	 */
	public MpMessageBvo uploadMpAudio(String audioFile, int len,
			String next, String taskId) throws NetworkUnusableException,
			IOException, HttpException, DataParserException {
		return mpListProvider.uploadMpAudio(audioFile, len, next, taskId);
	}

	/**
	 * Confirms a contribution into a clip with its title, text, note and tag; the stored contrib
	 * lists are not changed here.
	 */
	public ActionMessage confirmContrib(String contribId, String clipId,
			String title, String text, String note, String tagId)
			throws HttpException, DataParserException {
		return zhiyueService.confirmContrib(contribId, clipId, title, text,
				note, tagId);
	}

	/**
	 * Direct service call; the contrib provider's stored list is not updated.
	 */
	public ActionMessage destoryContrib(String contribId)
			throws HttpException, DataParserException {
		return zhiyueService.destoryContrib(contribId);
	}

	/**
	 * Changes the flag on the shared service instance, the same object the providers hold.
	 */
	public void setIsVip(boolean isVip) {
		zhiyueService.setIsVip(isVip);
	}

	public boolean isVipBaned() {
		return zhiyueService.isVipBaned();
	}

	/**
	 * A logout also returns a startup payload, which is stored the same way as after login, but
	 * unlike login the VIP ban state is not reset.
	 */
	public AppStartup logout(String p) throws HttpException, DataParserException {
		AppStartup startup = zhiyueService.logout(p);
		preProcessAppStartup(startup);
		return startup;
	}

	/**
	 * Stores each section of the response first, then resets the service's VIP ban state when auth
	 * is 0. Storing runs whatever auth value comes back. A null response skips both steps and is
	 * returned as null.
	 */
	public AppStartup login(String username, String password, String p)
			throws HttpException, DataParserException {
		AppStartup startup = zhiyueService.login(username, password, p);
		preProcessAppStartup(startup);
		if (startup != null && startup.getAuth() == 0)
			zhiyueService.resetVipBined();
		return startup;
	}

	/**
	 * Writes each section of a startup response into its provider's store. Each section is handled
	 * only when present and in its own try block, so a serialization or IO failure in one is
	 * dropped and the rest still run; build parameter and resource failures only print a trace.
	 * Example: a response with a user and css but no feed stores user info and the article css,
	 * and leaves the stored feed untouched.
	 */
	private void preProcessAppStartup(AppStartup startup) {
		if (startup != null) {
			// Stays null when the response has no user, and that null is the user id the contrib
			// list is then stored under.
			String userId = null;
			VoUserMe userMe = startup.getUser();
			if (userMe != null) {
				userId = userMe.getUserId();
				try {
					// Here the user goes to storeUserInfo as a JSON string, while the profile
					// update methods pass a VoUserMe object.
					String json = JsonWriter.writeValue(userMe);
					userInfoProvider.storeUserInfo(json);
				} catch (JsonFormaterException e) {
				}

			}

			// Stored the same way as storeAppClips: serialized to JSON and written as the app's
			// column list.
			List<ClipMeta> clipMetas = startup.getColumns();
			if (clipMetas != null)
				try {
					String columns = JsonWriter.writeValue(clipMetas);
					appClipProvider.storeClipList(columns);
				} catch (JsonFormaterException e1) {
				} catch (IOException e) {
				}

			// Only the article part of the css is stored; a css object whose article part is null
			// is skipped entirely.
			VoCss css = startup.getCss();
			if (css != null && css.getArticle() != null) {
				try {
					cssProvider.storeCss(css.getArticle());
				} catch (IOException e) {
				}
			}

			VoUserFeeds userFeeds = startup.getFeed();
			if (userFeeds != null) {
				try {
					String feeds = JsonWriter.writeValue(userFeeds);
					userFeedProvider.storeUserFeed(feeds);
				} catch (JsonFormaterException e1) {
				} catch (IOException e1) {
				}
			}

			ContribWithUserBvo contrib = startup.getContrib();
			if (contrib != null) {
				try {
					// Stored as the ALL contrib type, with a null last argument, under the user id
					// taken above.
					contribProvider.storeContribList(userId, contrib,
							ContribType.ALL, null);
				} catch (JsonFormaterException e) {
				} catch (IOException e) {
				}
			}

			// The local copy means both build parameters and resources are keyed by the app id
			// given at construction, not one from the response.
			String appId = this.appId;
			BuildParam buildParam = startup.getBuildParam();
			if (buildParam != null) {
				try {
					// Stores the JSON form under appId, whereas postProcessPortalStartup calls the
					// one-argument store with the object itself.
					buildParamProvider.store(appId, JsonWriter.writeValue(buildParam));
				} catch (JsonFormaterException e) {
					e.printStackTrace();
				}
			}

			AppResourceBvo res = startup.getResources();
			if (res != null) {
				try {
					// Resources are passed as an object; only JsonFormaterException is caught, and
					// its trace is printed.
					buildParamProvider.storeAppRes(appId, res);
				} catch (JsonFormaterException e) {
					e.printStackTrace();
				}
			}

			// The rules written here are what getScoreRules later reads through the same ext
			// provider.
			List<ScoreRuleItem> ruleItems = startup.getScoreRules();
			if (ruleItems != null) {
				try {
					extProvider.storeScoreRules(ruleItems);
				} catch (JsonFormaterException e) {
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Reads with the caller's appId rather than the field. Values stored by preProcessAppStartup
	 * are keyed by the field's value, so a different id will not match them.
	 */
	public BuildParam buildParam(ExcuteType exType, String appId)
			throws DataParserException, NetworkUnusableException, IOException,
			HttpException {
		return buildParamProvider.load(exType, appId);
	}

	/**
	 * Resource counterpart of buildParam, with the same rule about which appId is used as the key.
	 */
	public AppResourceBvo appResource(ExcuteType exType, String appId)
			throws DataParserException, NetworkUnusableException, IOException,
			HttpException {
		return buildParamProvider.loadAppResource(exType, appId);
	}

	/**
	 * Stores the response sections like login does, but never resets the VIP ban state.
	 */
	public AppStartup appStartup(String p) throws DataParserException,
			HttpException {
		AppStartup startup = zhiyueService.appStartup(p);
		preProcessAppStartup(startup);
		return startup;
	}

	/**
	 * Version check sent straight to the service; nothing is stored.
	 */
	public AppVersion appVerion() throws HttpException, DataParserException {
		return zhiyueService.appVerion();
	}

	/**
	 * Writes the content at url into the caller's stream, with the callback passed through; the
	 * boolean result comes from the service.
	 */
	public boolean getStream(String url, OutputStream out,
			GetStreamCallback callback) throws HttpException {
		return zhiyueService.getStream(url, out, callback);
	}

	/**
	 * Name of the css file as reported by the css provider; no request is made here.
	 */
	public String getCssFileName() {
		return cssProvider.getCssFileName();
	}

	/**
	 * Unlike getCss, this goes through the css provider and can throw IOException as well as
	 * HttpException.
	 */
	public File getCssFile() throws HttpException, IOException {
		return cssProvider.queryCssFile();
	}

	/**
	 * Produces the local css file through the provider; only IOException can come out.
	 */
	public void genLocalCssFile() throws IOException {
		cssProvider.genLocalCssFile();
	}

	/**
	 * Returns the provider's file for the audio id; no parsing takes place, so DataParserException
	 * is not declared.
	 */
	public File getAudio(String audioId) throws HttpException {
		return audioProvider.getAudioFile(audioId);
	}

	/**
	 * Fetches upload info for Qiniu from the service; uploadQiniuImage takes a key and token as
	 * separate arguments.
	 */
	public QiniuMeta getQiniuInfo() throws HttpException, DataParserException {
		return zhiyueService.getQiniuInfo();
	}

	/**
	 * Uploads the named local file with the given key and token through the service.
	 */
	public QiniuUploadResult uploadQiniuImage(String filename, String key,
			String token) throws HttpException, DataParserException {
		return zhiyueService.uploadQiniuImage(filename, key, token);
	}

	/**
	 * Uploads through the audio provider and converts the provider's result with
	 * ArticleBuilder.transform, so callers receive an ArticleComment rather than the raw upload
	 * result.
	 */
	public ArticleComment uploadAudio(String fileUrl, String type,
			String lenSecond, String articleId, String commentId, String text)
			throws HttpException, DataParserException {
		return ArticleBuilder.transform(audioProvider.uploadAudioFile(fileUrl,
				type, lenSecond, articleId, commentId, text));
	}

	/**
	 * Sends free-text feedback; the boolean comes straight from the service.
	 */
	public boolean feedback(String content) throws HttpException,
			DataParserException {
		return zhiyueService.feedback(content);
	}

	/**
	 * Sends the unbind target to the service and returns its boolean result; no local token or
	 * user record is changed.
	 */
	public boolean unbind(String target) throws HttpException,
			DataParserException {
		return zhiyueService.unbind(target);
	}

	/**
	 * Returns the service's wrapper as is, unlike getCss and getArticleComment, which unwrap
	 * theirs.
	 */
	public MetaWithContent<List<VoVendor>> getVendorsWithContent()
			throws HttpException, DataParserException {
		return zhiyueService.getVendorsWithContent();
	}

	/**
	 * Posts a comment with an optional parent comment id, an images string, a share flag and a
	 * type, all forwarded unchanged.
	 */
	public ActionMessage commentArticle(String articleId, String commentId, String text,
			boolean share, String images, String type) throws HttpException,
			DataParserException {
		return zhiyueService.commentArticle(articleId, commentId, text, share, images, type);
	}

	/**
	 * Like, dislike and reset all return a LikeResult straight from the service; no stored article
	 * or feed data is changed.
	 */
	public LikeResult dislikeArticle(String articleId) throws HttpException,
			DataParserException {
		return zhiyueService.dislikeArticle(articleId);
	}

	public LikeResult resetArticle(String articleId) throws HttpException,
			DataParserException {
		return zhiyueService.resetArticle(articleId);
	}

	public LikeResult likeArticle(String articleId, boolean likeSync)
			throws HttpException, DataParserException {
		return zhiyueService.likeArticle(articleId, likeSync);
	}

	/**
	 * The int type is forwarded unchanged; shareCoupon takes the same argument shape with a coupon
	 * id.
	 */
	public VoActionResult shareArticle(String articleId, String target,
			String text, String imageId, int type)
			throws HttpException, DataParserException {
		return zhiyueService.shareArticle(articleId, target, text, imageId, type);
	}

	/**
	 * setClose is forwarded as the closing flag for the trade item; the returned article is not
	 * stored.
	 */
	public ArticleBvo tradeArticle(String articleItemId, boolean setClose)
			throws HttpException, DataParserException {
		return zhiyueService.tradeArticle(articleItemId, setClose);
	}

	public VoActionResult shareCoupon(String couponId, String target,
			String text, String imageId, int type) throws HttpException,
			DataParserException {
		return zhiyueService.shareCoupon(couponId, target, text, imageId, type);
	}

	/**
	 * Targets is one string, forwarded as given.
	 */
	public VoActionResult shareApp(String text, String targets)
			throws HttpException, DataParserException {
		return zhiyueService.shareApp(text, targets);
	}

	/**
	 * Passes the last chatting time so the server can compute counts relative to it; nothing is
	 * stored.
	 */
	public AppCounts getAppCounts(String lastChattingTime)
			throws HttpException, DataParserException {
		return zhiyueService.getAppCounts(lastChattingTime);
	}

	/**
	 * Reads the current user through the user info provider, the same store that login and the
	 * profile updates write.
	 */
	public VoUserMe userMe(ExcuteType excuteType) throws HttpException,
			DataParserException, NetworkUnusableException, IOException {
		return userInfoProvider.getUserMe(excuteType);
	}

	/**
	 * Same provider, but for any user id.
	 */
	public VoUserMe getUser(String userId, ExcuteType excuteType)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		return userInfoProvider.getUser(userId, excuteType);
	}

	/**
	 * Bypasses the user info provider, so the result is not written to the stored user.
	 */
	public MetaWithContent<VoUserMe> userMeWithContent() throws HttpException,
			DataParserException {
		return zhiyueService.userMeWithContent();
	}

	/**
	 * Creates a contribution with text, image id, location and targets; updateContribute adds the
	 * contribution id in front of the same arguments.
	 */
	public ActionMessage postContribute(String text, String imgId,
			String loc, String targets) throws HttpException,
			DataParserException {
		return zhiyueService.postContribute(text, imgId, loc, targets);
	}

	public ActionMessage updateContribute(String id, String text,
			String imgId, String loc, String targets) throws HttpException,
			DataParserException {
		return zhiyueService.updateContribute(id, text, imgId, loc, targets);
	}

	/**
	 * Returns the provider's ContribWithUserBvo directly. The type, sort and filter arguments
	 * decide which list the provider loads.
	 */
	public ContribWithUserBvo getContribListWithContent(final String uid,
			final ExcuteType ioType, final String offset, final String size,
			final ContribType type, final String sort, final String filter)
			throws HttpException, DataParserException,
			NetworkUnusableException, IOException {
		return contribProvider.getContribList(uid, ioType, offset, size, type,
				sort, filter);
	}

	/**
	 * Since and isNew are strings passed through to the provider along with the paging values.
	 */
	public ContribMessageListBvo getContribMessage(final ExcuteType ioType,
			final String offset, final String size, final String since,
			final String isNew) throws NetworkUnusableException, IOException,
			HttpException, DataParserException {
		return contribProvider.getContribMessage(ioType, offset, size, since, isNew);
	}

	/**
	 * Goes through the contrib provider rather than the service.
	 */
	public ActionMessage markContribRead(String contribId)
			throws HttpException, DataParserException {
		return contribProvider.markContribRead(contribId);
	}

	/**
	 * Paged list of blocked users from the contrib provider; contribBlock and contribRemoveBlock
	 * change that list on the server without touching this stored copy.
	 */
	public BlockedUserList getBlockedUserList(final ExcuteType excuteType,
			String offset, String size) throws NetworkUnusableException,
			IOException, HttpException, DataParserException {
		return contribProvider.getBlockedUserList(excuteType, offset, size);
	}

	public ActionMessage contribBlock(String uid) throws HttpException,
			DataParserException {
		return zhiyueService.contribBlock(uid);
	}

	public ActionMessage contribRemoveBlock(String uid)
			throws HttpException, DataParserException {
		return zhiyueService.contribRemoveBlock(uid);
	}

	/**
	 * Parsed detail straight from the service; getArticleDetailJSONFromId returns the same article
	 * as a raw string.
	 */
	public VoArticleDetail getArticleDetail(String articleId)
			throws DataParserException, HttpException {
		return zhiyueService.getArticleDetail(articleId);
	}

	public String getArticleDetailJSONFromId(String articleId)
			throws DataParserException, HttpException {
		return zhiyueService.getArticleDetailJSONFromId(articleId);
	}

	/**
	 * The int type is forwarded unchanged with the comment id.
	 */
	public ActionMessage infoComment(String commentId, int type)
			throws HttpException, DataParserException {
		return zhiyueService.infoComment(commentId, type);
	}

	/**
	 * ExcuteTrace is forwarded along with the read mode; the feed read here is the one
	 * preProcessAppStartup stores.
	 */
	public VoUserFeeds getUserFeeds(String offset, ExcuteType excuteType,
			ExcuteTrace status) throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		return userFeedProvider.getUserFeed(offset, excuteType, status);
	}

	/**
	 * Unwraps the meta from the service's wrapper and drops the content; a null wrapper returns
	 * null.
	 */
	public CommentBvos getArticleComment(String articleId, String preId,
			int source_filter, String author, int sort, int entityType)
			throws HttpException, DataParserException {
		MetaWithContent<CommentBvos> comments = zhiyueService
				.getArticleCommentsWithContent(articleId, preId, source_filter,
						author, sort, entityType);
		return comments != null ? comments.getMeta() : null;
	}

	/**
	 * Liked, user-liked and commented lists all come from the same likes provider, keyed by user
	 * id and offset.
	 */
	public ClipItemPage getMyLiked(String userId, String offset,
			ExcuteType excuteType) throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		return userLikeProvider.getMyLiked(userId, offset, excuteType);
	}

	public ClipItemPage getUserLiked(String userId, String offset,
			ExcuteType excuteType) throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		return userLikeProvider.getUserLiked(userId, offset, excuteType);
	}

	public ClipItemPage getUserCommentArticles(String userId, String offset,
			ExcuteType excuteType) throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		return userLikeProvider
				.getUserCommentArticles(userId, offset, excuteType);
	}

	/**
	 * Posts come from a separate provider and return VoArticles rather than a ClipItemPage.
	 */
	public VoArticles getUserPosts(String userId, String offset,
			ExcuteType excuteType) throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		return userPostsProvider.getUserPosts(userId, offset, excuteType);
	}

	/**
	 * Serializes the page's dumped entries to JSON and stores them as the app's column list, the
	 * same store preProcessAppStartup writes. A null page or list does nothing, and serialization
	 * or IO failures are dropped, so the caller cannot tell whether anything was saved.
	 */
	public void storeAppClips(ClipMetaList pageClip) {
		if (pageClip != null) {
			List<ClipMeta> clipMetas = pageClip.dumpList();
			if (clipMetas != null)
				try {
					String columns = JsonWriter.writeValue(clipMetas);
					appClipProvider.storeClipList(columns);
				} catch (JsonFormaterException e1) {
				} catch (IOException e) {
				}
		}
	}

	/**
	 * The two flags are forwarded to the clip provider with the read mode.
	 */
	public ClipMetaList getAppClips(ExcuteType exType, boolean navi, boolean fixNav)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		return appClipProvider.getAppClipList(exType, navi, fixNav);
	}

	/**
	 * userId, clipId and tagId identify which stored clip the provider reads; removeStoredClip
	 * takes the same three keys.
	 */
	public ClipItemPage getClip(String userId, ClipType clipType, String clipId,
			String offset, boolean full, ExcuteType excuteType, ExcuteTrace status, String tagId)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		return appClipProvider.getClipItem(userId, clipType, clipId, offset, full, excuteType,
				status, tagId);
	}

	/**
	 * Only IOException can come out, which points to a local store operation rather than a
	 * request.
	 */
	public void removeStoredClip(String userId,
			String clipId, String tagId) throws IOException {
		appClipProvider
				.removeStoredClip(userId, clipId, tagId);
	}

	/**
	 * Cover and cover history both come from the cover provider with no read-mode argument.
	 */
	public CoverBvo getCover() throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		return coverProvider.getCover();
	}

	/**
	 * Unwraps the meta; a null wrapper gives null. The css is not stored here, whereas
	 * preProcessAppStartup stores the article css.
	 */
	public VoCss getCss() throws DataParserException, HttpException {
		MetaWithContent<VoCss> css = zhiyueService.getCssWithContent();
		return css != null ? css.getMeta() : null;
	}

	public List<CoverBvo> getCoverHistory() throws DataParserException,
			HttpException, NetworkUnusableException, IOException {
		return coverProvider.getCoverHistory();
	}

	/**
	 * Push list straight from the service; nothing is stored.
	 */
	public List<PushVO> getPush() throws HttpException,
			DataParserException {
		return zhiyueService.getPush();
	}

	/**
	 * Reads the stored draft history for the type and parses it with the service's meta parser.
	 * IOException from the read, or from the reset store, reaches the caller.
	 */
	public List<Draft> getDraftHistory(DraftType type) throws IOException {
		// Empty default. When parsing fails, this same empty list is stored and returned.
		List<Draft> drafts = new ArrayList<Draft>();
		try {
			drafts = zhiyueService.getMetaParser().toDraftHistory(
					draftProvider.getDraftHistory(type), type);
		} catch (DataParserException e) {
			// unreadable history is overwritten with an empty list
			storeDraft(drafts, type);
		}
		return drafts;
	}

	/**
	 * Serializes the whole list with Utils.getJson and replaces the stored history for that type.
	 */
	public void storeDraft(List<Draft> drafts, DraftType type)
			throws IOException {
		draftProvider.storeDraft(Utils.getJson(drafts), type);
	}

	/**
	 * Records one article view with its type and source; the boolean comes from the service.
	 */
	public boolean viewArticle(String type, String source, String articleId)
			throws HttpException, DataParserException {
		return zhiyueService.viewArticle(type, source, articleId);
	}

	/**
	 * Calls the service's search with the clip id to narrow results; offset is the paging marker.
	 */
	public VoSearchResult searchMoreArticles(String keyword, String offset,
			String clipId) throws HttpException, DataParserException {
		return zhiyueService.search(keyword, offset, clipId);
	}

	/**
	 * All nine values, including the needContact int and tag id, are forwarded in the same order.
	 */
	public ActionMessage postArticle(String text, String imageId,
			String clipId, String title, String note, String loc, String target,
			int needContact, String tagId) throws HttpException, DataParserException {
		return zhiyueService.postArticle(text, imageId, clipId, title, note,
				loc, target, needContact, tagId);
	}

	/**
	 * Returns the editable text of an item; updateArticle sends the changed title, text and
	 * contact fields back.
	 */
	public ArticleEditText getEditTextArticle(String itemId)
			throws HttpException, DataParserException {
		return zhiyueService.getEditTextArticle(itemId);
	}

	public ActionMessage updateArticle(String itemId, String title,
			String text, String name, String address, String phone)
			throws HttpException, DataParserException {
		return zhiyueService.updateArticle(itemId, title, text, name, address, phone);
	}

	/**
	 * Bookmarks are read through the portal apps provider, and storeBookmarks writes raw JSON to
	 * the same provider.
	 */
	public BookmarkApps loadBookmarks(ExcuteType excuteType) throws IOException,
			NetworkUnusableException, DataParserException, HttpException {
		return portalAppsProvider.getBookmarkApps(excuteType);
	}

	public void storeBookmarks(String json) throws IOException {
		portalAppsProvider.storeBookmarks(json);
	}

	/**
	 * Uses page and size strings rather than an offset, and goes straight to the service.
	 */
	public List<MyCommentBvo> getUserComments(String userId, String page,
			String size) throws HttpException, DataParserException {
		return zhiyueService.getUserComments(userId, page, size);
	}

	/**
	 * Comments to the current user and messages to the user both come from the personal messages
	 * provider, paged by next and size.
	 */
	public CommentMessageListBvo getComment2Me(ExcuteType excuteType,
			String next, int size, String userId) throws HttpException,
			DataParserException, NetworkUnusableException, IOException {
		return personalMessagesProvider.getComments2Me(excuteType, next, size, userId);
	}

	public Message2MeListBvo getMessage2Me(ExcuteType excuteType, String next,
			int size, String userId) throws HttpException,
			DataParserException, NetworkUnusableException, IOException {
		return personalMessagesProvider.getMessages2Me(excuteType, next, size, userId);
	}

	/**
	 * When the server returns result 0, patches the stored user. The name is replaced even when
	 * null or blank, while the avatar is replaced only when not blank. Example: name "A" with
	 * avatar "" stores name "A" and keeps the old avatar. Without a stored user nothing is
	 * written, and the server result is returned either way.
	 */
	public ResultMessage userUpdate(String name, String avatar) throws HttpException,
			DataParserException, NetworkUnusableException, IOException, JsonFormaterException {
		ResultMessage result = zhiyueService.userUpdate(name, avatar);
		if (result.getResult() == 0) {
			VoUserMe userMe = userInfoProvider
					.getUserMe(ExcuteType.LOCAL);
			if (userMe != null) {
				userMe.setName(name);
				if (StringUtils.isNotBlank(avatar))
					userMe.setAvatar(avatar);
				userInfoProvider.storeUserInfo(userMe);
			}
		}
		return result;
	}

	/**
	 * Same pattern as userUpdate: on result 0 the address in the stored user is replaced, if a
	 * stored user exists.
	 */
	public ResultMessage updateUserAddr(String addr) throws HttpException,
			DataParserException, NetworkUnusableException, IOException,
			JsonFormaterException {
		ResultMessage result = zhiyueService.updateUserAddr(addr);
		if (result.getResult() == 0) {
			VoUserMe userMe = userInfoProvider
					.getUserMe(ExcuteType.LOCAL);
			if (userMe != null) {
				userMe.setAddr(addr);
				userInfoProvider.storeUserInfo(userMe);
			}
		}
		return result;
	}

	/**
	 * Tests getCode on an ActionMessage instead of getResult; on 0 the description in the stored
	 * user is replaced.
	 */
	public ActionMessage updateUserDesc(String desc)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException, JsonFormaterException {
		ActionMessage result = zhiyueService.updateUserDesc(desc);
		if (result.getCode() == 0) {
			VoUserMe userMe = userInfoProvider
					.getUserMe(ExcuteType.LOCAL);
			if (userMe != null) {
				userMe.setDesc(desc);
				userInfoProvider.storeUserInfo(userMe);
			}
		}
		return result;
	}

	/**
	 * Local only: no server call is made, and the stored user's shop value changes only if a
	 * stored user exists.
	 */
	public void updateUserShop(int shop) throws HttpException,
			DataParserException, NetworkUnusableException, IOException, JsonFormaterException {
		VoUserMe userMe = userInfoProvider
				.getUserMe(ExcuteType.LOCAL);
		if (userMe != null) {
			userMe.setShop(shop);
			userInfoProvider.storeUserInfo(userMe);
		}
	}

	/**
	 * Local only, like updateUserShop: the score object is placed into the stored user as given.
	 */
	public void updateUserScore(VoScore score) throws HttpException,
			DataParserException, NetworkUnusableException, IOException, JsonFormaterException {
		VoUserMe userMe = userInfoProvider
				.getUserMe(ExcuteType.LOCAL);
		if (userMe != null) {
			userMe.setScore(score);
			userInfoProvider.storeUserInfo(userMe);
		}
	}

	/**
	 * Sends a token with its type to the server; neither the auth handler nor UserSettings is
	 * touched.
	 */
	public ActionMessage commitToken(String token, String type)
			throws HttpException, DataParserException {
		return zhiyueService.commitToken(token, type);
	}

	/**
	 * Location and type strings are forwarded unchanged; results are not stored.
	 */
	public DiscoverUsers getDiscoverUsers(String type, String offset, String loc)
			throws HttpException, DataParserException {
		return zhiyueService.getDiscoverUsers(type, offset, loc);
	}

	public GroupMetas getDiscoverGroups(String type, String offset,
			String size) throws HttpException, DataParserException {
		return zhiyueService.getDiscoverGroups(type, offset, size);
	}

	/**
	 * Six-argument form with token, expiry and an old id; the four-argument form below sends only
	 * the open id, name and avatar.
	 */
	public BindUser userBind(String provider, String user, String openId, String token, String expireTime, String oldId) throws HttpException, DataParserException {
		return zhiyueService.userBind(provider, user, openId, token, expireTime, oldId);
	}

	public BindUser userBind(String provider, String openId, String name, String avatar) throws HttpException, DataParserException {
		return zhiyueService.userBind(provider, openId, name, avatar);
	}
	
	/**
	 * Uses its own appId argument, not the field, and forwards the code and grant type unchanged.
	 */
	public WxAccessToken getWxAccessToken(String appId, String secret, String code, String grant_type) throws HttpException, DataParserException {
		return zhiyueService.getWxAccessToken(appId, secret, code, grant_type);
	}
	
	/**
	 * Uses the access token and open id returned by getWxAccessToken; called directly on the
	 * service.
	 */
	public WxUserInfo getWxUserInfo(String access_token, String openid) throws HttpException, DataParserException {
		return zhiyueService.getWxUserInfo(access_token, openid);
	}
	
	/**
	 * The int type and the send string are forwarded with the phone number; the result is not
	 * stored.
	 */
	public VoSendSmsResult memberSendSms(int type, String phone, String send) throws HttpException, DataParserException {
		return zhiyueService.memberSendSms(type, phone, send);
	}
	
	/**
	 * Verification, password set and password change are separate direct service calls; none of
	 * them updates the token or the stored user.
	 */
	public ActionMessage memberVerify(String phone, String code) throws HttpException, DataParserException {
		return zhiyueService.memberVerify(phone, code);
	}
	
	public ActionMessage memberSetPwd(String phone, String code, String password) throws HttpException, DataParserException {
		return zhiyueService.memberSetPwd(phone, code, password);
	}
	
	public ActionMessage memberChgPwd(String old, String password) throws HttpException, DataParserException {
		return zhiyueService.memberChgPwd(old, password);
	}
	
	/**
	 * Handled like login: the sections are stored, then the VIP ban state is reset when auth is 0.
	 */
	public AppStartup memberCreate(String phone, String nick, String password, String code, String avatar) throws DataParserException, HttpException {
		AppStartup startup = zhiyueService.memberCreate(phone, nick, password, code, avatar);
		preProcessAppStartup(startup);
		if (startup != null && startup.getAuth() == 0)
			zhiyueService.resetVipBined();
		return startup;
	}
	
	/**
	 * Returns the service's result without storing anything or applying any token from it.
	 */
	public ActionMessageWithToken memberBind(String phone, String nick, String password, String code, String targetId) throws DataParserException, HttpException {
		ActionMessageWithToken bindResult = zhiyueService.memberBind(phone, nick, password, code, targetId);
		return bindResult;
	}
	
	/**
	 * Same post-processing as memberCreate and login.
	 */
	public AppStartup memberConfirm(String nick, String password, String code, String avatar) throws DataParserException, HttpException {
		AppStartup startup = zhiyueService.memberConfirm(nick, password, code, avatar);
		preProcessAppStartup(startup);
		if (startup != null && startup.getAuth() == 0)
			zhiyueService.resetVipBined();
		return startup;
	}
	
	/**
	 * Checks a code with the server and returns its message unchanged; nothing is stored.
	 */
	public ActionMessage memberCheck(String code) throws DataParserException, HttpException {
		ActionMessage memberCheck = zhiyueService.memberCheck(code);
		return memberCheck;
	}
	
	public ActionMessage memberInfo() throws DataParserException, HttpException {
		ActionMessage memberInfo = zhiyueService.memberInfo();
		return memberInfo;
	}

	/**
	 * This overload reads through the messages provider with a read mode and uid; the
	 * three-argument overload below returns the raw string straight from the service.
	 */
	public Messages userMessages(ExcuteType excuteType, String uid, String type,
			String offset, String size) throws HttpException,
			NetworkUnusableException, DataParserException, IOException {
		return messagesProvider.userMessages(excuteType, uid, type, offset, size);
	}

	/**
	 * Host query result straight from the service; getHostVerify then takes a verification URL and
	 * returns a plain string.
	 */
	public HostQueryResult getHost() throws HttpException,
			DataParserException {
		return zhiyueService.getHost();
	}

	public String getHostVerify(String hostVerifyUrl) throws HttpException,
			DataParserException {
		return zhiyueService.getHostVerify(hostVerifyUrl);
	}

	/**
	 * Clear, remove, delete and apply act on the server only; stored mp and chatting lists are not
	 * updated by these calls.
	 */
	public ActionMessage mpClear(String taskId) throws HttpException,
			DataParserException {
		return zhiyueService.mpClear(taskId);
	}

	public ActionMessage mpRemove(String msgId) throws HttpException,
			DataParserException {
		return zhiyueService.mpRemove(msgId);
	}

	public ActionMessage mpDelete(String taskId, String type)
			throws HttpException, DataParserException {
		return zhiyueService.mpDelete(taskId, type);
	}

	public ActionMessage mpApply(String groupId) throws HttpException,
			DataParserException {
		return zhiyueService.mpApply(groupId);
	}

	/**
	 * Fetches one group's details; its members are paged separately through getMpMembers.
	 */
	public GroupMeta mpGroup(String groupId) throws HttpException,
			DataParserException {
		return zhiyueService.mpGroup(groupId);
	}

	public DiscoverUsers getMpMembers(String groupId, String offset, String size)
			throws HttpException, DataParserException {
		return zhiyueService.getMpMembers(groupId, offset, size);
	}

	/**
	 * Removes a comment or an item on the server; stored lists that contain them are not changed
	 * here.
	 */
	public ActionMessage userRemoveComment(String commentId)
			throws HttpException, DataParserException {
		return zhiyueService.userRemoveComment(commentId);
	}

	public ActionMessage userRemoveItem(String itemId)
			throws HttpException, DataParserException {
		return zhiyueService.userRemoveItem(itemId);
	}

	/**
	 * Returns the unparsed response, so only HttpException is declared.
	 */
	public String userMessages(String type, String offset, String size)
			throws HttpException {
		return zhiyueService.userMessages(type, offset, size);
	}

	public OrderDefaultsMeta getOrderDefaults() throws HttpException,
			DataParserException {
		return zhiyueService.getOrderDefaults();
	}

	/**
	 * Offset and size are strings; the user variant adds a user id, and getShopItems adds a clip
	 * and tag.
	 */
	public OrderItemMetas getOrderItems(String offset, String size)
			throws HttpException, DataParserException {
		return zhiyueService.getOrderItems(offset, size);
	}

	public OrderItemMetas getUserOrderItems(String userId, String offset,
			String size) throws HttpException, DataParserException {
		return zhiyueService.getUserOrderItems(userId, offset, size);
	}

	public OrderItemMetas getShopItems(String clip, String tag,
			String offset, String size) throws HttpException,
			DataParserException {
		return zhiyueService
				.getShopItems(clip, tag, offset, size);
	}

	/**
	 * Eighteen strings forwarded in this order; orderSimpleUpdate takes the same list with itemId
	 * inserted after desc, so positions differ between the two.
	 */
	public OrderItemMeta orderSimpleCreate(String name, String tel,
			String qq, String email, String address,
			String memo, String fields, String title, String desc,
			String imageId, String clipId, String tagId, String openTime,
			String closeTime, String msg, String pics, String lat,
			String lng) throws HttpException, DataParserException {
		return zhiyueService.orderSimpleCreate(name, tel, qq, email,
				address, memo, fields, title, desc, imageId, clipId,
				tagId, openTime, closeTime, msg, pics, lat, lng);
	}

	/**
	 * The withdraw string is forwarded unchanged with the item id.
	 */
	public OrderRemoveMeta removeOrderItem(String itemId,
			String withdraw) throws HttpException, DataParserException {
		return zhiyueService.removeOrderItem(itemId, withdraw);
	}

	public OrderItemMeta orderSimpleUpdate(String name, String tel,
			String qq, String email, String address,
			String memo, String fields, String title, String desc,
			String itemId, String imageId, String clipId, String tagId,
			String openTime, String closeTime, String msg, String pics,
			String lat, String lng) throws HttpException, DataParserException {
		return zhiyueService.orderSimpleUpdate(name, tel, qq, email,
				address, memo, fields, title, desc, itemId, imageId,
				clipId, tagId, openTime, closeTime, msg, pics, lat, lng);
	}

	public OrderItemMeta getOrderItem(String itemId)
			throws HttpException, DataParserException {
		return zhiyueService.getOrderItem(itemId);
	}

	/**
	 * Places an order with the product ids, amounts and types as strings, plus a revision, data
	 * and pay method, all forwarded unchanged.
	 */
	public OrderOrderMeta orderPlace(String itemId,
			String rev, String data, String pids,
			String amounts, String types, String payMethod)
			throws HttpException, DataParserException {
		return zhiyueService.orderPlace(itemId, rev, data,
				pids, amounts, types, payMethod);
	}

	public OrderOrderMeta orderConfirm(String orderId)
			throws HttpException, DataParserException {
		return zhiyueService.orderConfirm(orderId);
	}

	/**
	 * Maps to the service's orderFinish.
	 */
	public ActionMessage finishOrder(String orderId) throws HttpException,
			DataParserException {
		return zhiyueService.orderFinish(orderId);
	}

	/**
	 * This overload maps to the service's orderPost, while the three-argument postOrder below maps
	 * to the service's postOrder.
	 */
	public ActionMessage postOrder(String orderId) throws HttpException,
			DataParserException {
		return zhiyueService.orderPost(orderId);
	}

	public OrderOrderMeta getOrderOrder(String orderId)
			throws HttpException, DataParserException {
		return zhiyueService.getOrderOrder(orderId);
	}

	/**
	 * Type and status filters plus paging strings, forwarded unchanged.
	 */
	public OrderOrderMetas getOrderOrders(String type, String status,
			String offset, String size) throws HttpException,
			DataParserException {
		return zhiyueService.getOrderOrders(type, status, offset, size);
	}

	public ActionMessage postOrder(String itemId, String clipId, String note)
			throws HttpException, DataParserException {
		return zhiyueService.postOrder(itemId, clipId, note);
	}

	/**
	 * Sixteen values forwarded in order; the stock, type and group amount fields are ints, while
	 * prices and times are strings.
	 */
	public OrderProductMeta createOrderProduct(String productId, String itemId,
			String imageId, String name, String desc, String price,
			String regularPrice, int stock, int type, String groupPrice,
			int groupMaxAmount, int groupMinAmount, int groupLimit,
			String groupStart, String groupClose, String groupNotice)
			throws HttpException, DataParserException {
		return zhiyueService.createOrderProduct(productId, itemId, imageId, name,
				desc, price, regularPrice, stock, type, groupPrice, groupMaxAmount,
				groupMinAmount, groupLimit, groupStart, groupClose, groupNotice);
	}

	public ActionMessage productRemove(String productId)
			throws HttpException, DataParserException {
		return zhiyueService.productRemove(productId);
	}

	/**
	 * The batch calls take all product ids as one string, forwarded unchanged.
	 */
	public ActionMessage productBatchRemove(String productIdList)
			throws HttpException, DataParserException {
		return zhiyueService.productBatchRemove(productIdList);
	}

	public ActionMessage productPin(String productId, boolean pin)
			throws HttpException, DataParserException {
		return zhiyueService.productPin(productId, pin);
	}

	public ActionMessage productBatchPin(String productIdList,
			boolean pin) throws HttpException, DataParserException {
		return zhiyueService.productBatchPin(productIdList, pin);
	}

	/**
	 * Its boolean is named pin, like productBatchPin, and is forwarded unchanged.
	 */
	public ActionMessage productBatchOnline(String productIdList,
			boolean pin) throws HttpException,
			DataParserException {
		return zhiyueService.productBatchOnline(productIdList, pin);
	}

	/**
	 * The deleted flag, order and asc strings, type and status are forwarded with paging to the
	 * service.
	 */
	public OrderProductMetas productList(String itemId, boolean deleted,
			String offset, String size, String order,
			String asc, String type, String status) throws HttpException,
			DataParserException {
		return zhiyueService.productList(itemId, deleted, offset,
				size, order, asc, type, status);
	}

	/**
	 * Product-to-clip calls are direct service calls; nothing is stored.
	 */
	public ProductListClipsMeta productListClips(String productId)
			throws HttpException, DataParserException {
		return zhiyueService.productListClips(productId);
	}

	public ActionMessage productApplyClip(String productIdList, 
			String clipId) throws HttpException, DataParserException {
		return zhiyueService.productApplyClip(productIdList,
				clipId);
	}

	public List<ClipMeta> loadProductClips() throws HttpException,
			DataParserException {
		return zhiyueService.loadProductClips();
	}

	public OrderProductMeta productInfo(String productId)
			throws HttpException, DataParserException {
		return zhiyueService.productInfo(productId);
	}

	/**
	 * The int action is forwarded unchanged with the product id.
	 */
	public ActionMessage productRequestNotice(String productId,
			int action) throws HttpException, DataParserException {
		return zhiyueService.productRequestNotice(productId, action);
	}

	public ActionMessage productReceiveNotice(String productId)
			throws HttpException, DataParserException {
		return zhiyueService.productReceiveNotice(productId);
	}

	/**
	 * Fetches the contact straight from the service; the overload below reads through the user
	 * info provider with a read mode.
	 */
	public Contact contactGet() throws HttpException, DataParserException {
		return zhiyueService.contactGet();
	}

	public Contact contactGet(String userId,ExcuteType excuteType)
			throws HttpException, DataParserException,IOException,NetworkUnusableException {
		return userInfoProvider.getContact(userId,excuteType);
	}
	
	/**
	 * Stores the returned contact only when it is non-null and has a user id; otherwise it is
	 * still returned but not saved.
	 */
	public Contact contactUpdate(String name, String address,
			String phone) throws HttpException, DataParserException,IOException,NetworkUnusableException, JsonFormaterException {
		Contact contact =  zhiyueService.contactUpdate(name, address, phone);
		if (contact != null && contact.getUserId() != null){
			userInfoProvider.storeContact(contact);
		}
		return contact;
	}

	/**
	 * Like and unlike change server state only; orderLiked reads the list back with paging.
	 */
	public ActionMessage orderLike(String itemId)
			throws HttpException, DataParserException {
		return zhiyueService.orderLike(itemId);
	}

	public ActionMessage orderUnlike(String itemId)
			throws HttpException, DataParserException {
		return zhiyueService.orderUnlike(itemId);
	}

	public OrderItemMetas orderLiked(String offset, String size)
			throws HttpException, DataParserException {
		return zhiyueService.orderLiked(offset, size);
	}

	/**
	 * Sends the id list and returns the service's id-to-status map.
	 */
	public Map<String, String> orderStatus(List<String> ids)
			throws HttpException, DataParserException {
		return zhiyueService.orderStatus(ids);
	}

	/**
	 * Opening, joining and leaving membership are direct service calls keyed by item id.
	 */
	public OrderItemMeta orderOpenMember(String itemId,
			String intro) throws HttpException, DataParserException {
		return zhiyueService.orderOpenMember(itemId, intro);
	}

	public ActionMessage orderJoinMember(String itemId)
			throws HttpException, DataParserException {
		return zhiyueService.orderJoinMember(itemId);
	}

	public ActionMessage orderRemoveMember(String itemId)
			throws HttpException, DataParserException {
		return zhiyueService.orderRemoveMember(itemId);
	}

	public OrderMemberMetas orderMembers(String itemId, String offset)
			throws HttpException, DataParserException {
		return zhiyueService.orderMembers(itemId, offset);
	}

	/**
	 * Checks the phone number with the server and returns the service's result.
	 */
	public VoSendSmsResult smsCheck(String phone)
			throws HttpException, DataParserException {
		return zhiyueService.smsCheck(phone);
	}

	/**
	 * Apply, complain, confirm and deny refunds are each one direct service call keyed by order
	 * id.
	 */
	public ActionMessage refundApply(String orderId) throws HttpException,
			DataParserException {

		return zhiyueService.refundApply(orderId);
	}

	public ActionMessage refundComplain(String orderId, String reason)
			throws HttpException, DataParserException {
		return zhiyueService.refundComplain(orderId, reason);
	}

	public ActionMessage refundConfirm(String orderId)
			throws HttpException, DataParserException {
		return zhiyueService.refundConfirm(orderId);
	}

	public ActionMessage refundDeny(String orderId) throws HttpException,
			DataParserException {
		return zhiyueService.refundDeny(orderId);
	}

	/**
	 * Cancels with a reason and remark; getCancelReasons fetches the list of reasons from the
	 * server.
	 */
	public ActionMessage orderCancel(String orderId,
			String reason, String remark) throws HttpException, DataParserException {
		return zhiyueService.orderCancel(orderId, reason, remark);
	}

	public List<String> getCancelReasons() throws HttpException,
			DataParserException {
		return zhiyueService.getCancelReasons();
	}

	/**
	 * isProductId tells the service whether id is a product id; it is forwarded unchanged.
	 */
	public ProductReviewMetas getReviews(String id,
			String offset, boolean isProductId) throws HttpException,
			DataParserException {
		return zhiyueService.getReviews(id, offset, isProductId);
	}

	/**
	 * The int rate is forwarded with the review text and images string.
	 */
	public ActionMessage addReview(String productId,
			String orderId, String review, String images, int rate) throws HttpException, DataParserException {
		return zhiyueService.addReview(productId, orderId, review, images,
				rate);
	}

	public ActionMessage removeReview(String productId,
			String reviewId) throws HttpException, DataParserException {
		return zhiyueService.removeReview(productId, reviewId);
	}

	/**
	 * Account info is read per item; accountSet sends the account, name, bank, branch and code
	 * values back.
	 */
	public AccountInfoMeta accountInfo(String itemId)
			throws HttpException, DataParserException {
		return zhiyueService.accountInfo(itemId);
	}

	public AccountInfoMeta accountSet(String itemId,
			String account, String name, String bankName, String branchName,
			String code) throws HttpException, DataParserException {
		return zhiyueService.accountSet(itemId, account, name,
				bankName, branchName, code);
	}

	public VoSendSmsResult accountSms() throws HttpException,
			DataParserException {
		return zhiyueService.accountSms();
	}

	/**
	 * Amount is a boxed Float and is forwarded as given, null included.
	 */
	public ActionMessage withdrawApply(String itemId,
			Float amount, String password) throws HttpException,
			DataParserException {
		return zhiyueService.withdrawApply(itemId, amount, password);
	}

	/**
	 * The int status filters withdrawals; offset and size are strings.
	 */
	public OrderWithdrawMetas withdrawList(String itemId,
			int status, String offset, String size)
			throws HttpException, DataParserException {
		return zhiyueService.withdrawList(itemId, status, offset,
				size);
	}

	public List<BankInfoMeta> withdrawBanks() throws HttpException,
			DataParserException {
		return zhiyueService.withdrawBanks();
	}

	/**
	 * Online and cash payment switches are separate calls, each taking a plain boolean.
	 */
	public ActionMessage orderSetOnlinePay(String itemId,
			boolean enable) throws HttpException, DataParserException {
		return zhiyueService.orderSetOnlinePay(itemId, enable);
	}

	public ActionMessage orderSetCashPay(String itemId,
			boolean enable) throws HttpException, DataParserException {
		return zhiyueService.orderSetCashPay(itemId, enable);
	}

	/**
	 * Same shape as orderStatus, for membership status.
	 */
	public Map<String, String> orderMemberStatus(
			List<String> ids) throws HttpException, DataParserException {
		return zhiyueService.orderMemberStatus(ids);
	}

	/**
	 * Member cards are read through the user extension provider, the same provider that holds the
	 * user's coupon lists.
	 */
	public OrderItemMetas myMemberCards(ExcuteType exType, String offset)
			throws HttpException, DataParserException, IOException,
			NetworkUnusableException {
		return userExtensionProvider.getMyMemberCardList(exType, offset);
	}

	public ActionMessage memberGroupNotice(String notice,
			String itemId) throws HttpException, DataParserException {
		return zhiyueService.memberGroupNotice(notice, itemId);
	}

	/**
	 * Categories come from the sp provider; the item list, liked list and status calls below use
	 * the same provider.
	 */
	public SpCatList getSpCats(ExcuteType excuteType)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		return spProvider.getSpCatList(excuteType);
	}

	/**
	 * Writes the list for an id into the sp provider; serialization failures reach the caller.
	 */
	public void updateSpItemList(String id, SpItemList list)
			throws JsonFormaterException, IOException {
		spProvider.updateSpItemList(id, list);
	}

	public SpItemList getSpItemList(ExcuteType excuteType, ExcuteTrace trace,
			String id, String offset) throws DataParserException,
			HttpException, NetworkUnusableException, IOException {
		return spProvider.getSpItemList(excuteType, trace, id, offset);
	}

	/**
	 * Like and unlike go straight to the service; the stored liked list is changed only through
	 * updateSpLikedList.
	 */
	public ActionMessage spLike(String id)
			throws HttpException, DataParserException {
		return zhiyueService.spLike(id);
	}

	public ActionMessage spUnlike(String id)
			throws HttpException, DataParserException {
		return zhiyueService.spUnlike(id);
	}

	public SpItemList getSpLikedList(ExcuteType excuteType, String offset)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		return spProvider.getSpLikedList(excuteType, offset);
	}

	public void updateSpLikedList(SpItemList list)
			throws JsonFormaterException, IOException {
		spProvider.updateSpLikedList(list);
	}

	/**
	 * The id list is forwarded with the read mode; updateSpStatus stores a map for the same id.
	 */
	public Map<String, String> getSpStatus(ExcuteType excuteType, String id,
			List<String> ids) throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		return spProvider.getSpStatus(excuteType, id, ids);
	}

	public void updateSpStatus(String id, Map<String, String> stringMap)
			throws JsonFormaterException, IOException {
		spProvider.updateSpStatus(id, stringMap);
	}

	/**
	 * Stores and reads the list of category ids kept by the sp provider; neither call declares
	 * exceptions.
	 */
	public void storeSpExpireList(List<String> catIds) {
		spProvider.storeSpExpireList(catIds);
	}

	public List<String> readSpExpireList() {
		return spProvider.readSpExpireList();
	}

	/**
	 * Region search and listing go straight to the service and take their own appId and device id
	 * rather than the field.
	 */
	public PortalRegions getPortalRegions(String appId, String deviceId,
			String lbs, String offset, String size) throws HttpException,
			DataParserException {
		return zhiyueService.getPortalRegions(appId, deviceId, lbs,
				offset, size);
	}

	public PortalRegions searchPortalRegions(String keyWord,
			String appId, String deviceId, String lbs, String offset, String size)
			throws HttpException, DataParserException {
		return zhiyueService.searchPortalRegions(keyWord, appId, deviceId,
				lbs, offset, size);
	}

	/**
	 * When the server returns a region, it is saved as the selected region and copied into the
	 * stored user if there is one. A null region changes nothing and is returned as null.
	 */
	public PortalRegion portalSetRegion(String regionId) throws HttpException,
			DataParserException, IOException, NetworkUnusableException, JsonFormaterException {
		PortalRegion region = zhiyueService.portalSetRegion(regionId);
		if (region != null) {
			regionsProvider.storeSelected(region);
			VoUserMe userMe = userInfoProvider
					.getUserMe(ExcuteType.LOCAL);
			if (userMe != null) {
				userMe.setRegion(region);
				userInfoProvider.storeUserInfo(userMe);
			}
		}
		return region;
	}

	/**
	 * Reads the region saved by portalSetRegion or postProcessPortalStartup; no request is made.
	 */
	public PortalRegion portalgetRegionFromLocal() throws HttpException, DataParserException {
		return regionsProvider.readSelected();
	}
	
	/**
	 * Applies the portal post-processing, which stores fewer sections than preProcessAppStartup.
	 */
	public PortalStartup portalStartup(String p)
			throws DataParserException, HttpException {
		PortalStartup startup = zhiyueService.portalStartup(p);
		postProcessPortalStartup(startup);
		return startup;
	}
	
	/**
	 * Stores only the build parameters and the region. The parameters go to the one-argument store
	 * as an object; only JsonFormaterException is caught, and its trace is printed.
	 */
	private void postProcessPortalStartup(PortalStartup startup) {
		if (startup != null) {
			BuildParam buildParam = startup.getBuildParam();
			if (buildParam != null) {
				String appId = "" + buildParam.getId();
				try {
					buildParamProvider.store(buildParam);
				} catch (JsonFormaterException e) {
					e.printStackTrace();
				}
			}
			
			// The region is saved as the selected one, the same store portalSetRegion writes, but
			// the stored user is not updated here.
			PortalRegion region = startup.getRegion();
			if (region != null) {
				regionsProvider.storeSelected(region);
			}
		}
	}
	
	/**
	 * Coupon create and update forward their fields unchanged; only create takes a start time.
	 */
	public CouponItemMeta createCoupon(String shopItemId,
			String title, String images, String desc, String from,
			String to, int total, String startTime) throws HttpException, DataParserException {
		return zhiyueService.createCoupon(shopItemId, title, images, desc,
				from, to, total, startTime);
	}

	public CouponItemMeta updateCoupon(String couponId,
			String title, String images, String desc, String from,
			String to, int total) throws HttpException,
			DataParserException {
		return zhiyueService.updateCoupon(couponId, title, images, desc,
				from, to, total);
	}

	public ActionMessage removeCoupon(String couponId) throws HttpException,
			DataParserException {
		return zhiyueService.removeCoupon(couponId);
	}

	/**
	 * The int status is forwarded unchanged as a filter.
	 */
	public CouponItemMetas getCouponItems(String shopItemId,
			int status) throws HttpException, DataParserException {
		return zhiyueService.getCouponItems(shopItemId, status);
	}

	public CouponItemMetas getCouponUsers(String couponId,
			String offset, String size) throws HttpException,
			DataParserException {
		return zhiyueService.getCouponUsers(couponId, offset, size);
	}

	/**
	 * The user's coupon list is read per status; storeCouponMy writes a list for the same status
	 * key.
	 */
	public CouponItemMetas getCouponMy(ExcuteType excuteType,
			int status, String offset) throws HttpException,
			DataParserException, IOException, NetworkUnusableException {
		return userExtensionProvider.getMyCouponList(excuteType, status, offset);
	}

	public void storeCouponMy(int status, CouponItemMetas itemMetas) throws HttpException,
			DataParserException, IOException, NetworkUnusableException {
		userExtensionProvider.update(status, itemMetas);
	}

	/**
	 * Latitude and longitude are strings forwarded with the coupon id.
	 */
	public CouponItemMeta getCouponForCustomer(String couponId,
			String lat, String lng) throws HttpException,
			DataParserException {
		return zhiyueService.getCouponForCustomer(couponId, lat, lng);
	}

	/**
	 * Remove, preview and verify act on a coupon number rather than a coupon id.
	 */
	public CouponItemMeta removeCouponForCustomer(String couponNum)
			throws HttpException, DataParserException {
		return zhiyueService.removeCouponForCustomer(couponNum);
	}

	public CouponItemMeta previewCoupon(String couponNum)
			throws HttpException, DataParserException {
		return zhiyueService.previewCoupon(couponNum);
	}

	public OrderOrderMeta previewOrder(String orderNum)
			throws HttpException, DataParserException {
		return zhiyueService.previewOrder(orderNum);
	}

	public CouponItemMeta verifyCoupon(String couponNum) throws HttpException,
			DataParserException {
		return zhiyueService.verifyCoupon(couponNum);
	}

	public CouponClipMetas getCouponClip(String clip,
			String tagId, String offset, String size) throws HttpException,
			DataParserException {
		return zhiyueService.getCouponClip(clip, tagId, offset, size);
	}

	public CouponItemMeta getCouponInfo(String id)
			throws HttpException, DataParserException {
		return zhiyueService.getCouponInfo(id);
	}

	/**
	 * Updates one named parameter of a coupon with a string value.
	 */
	public CouponItemMeta updateCouponParam(String id,
			String name, String val) throws HttpException,
			DataParserException {
		return zhiyueService.updateCouponParam(id, name, val);
	}

	/**
	 * Sends the image id, the degree string and the new id to the service.
	 */
	public ActionMessage uploadRotate(String id,
			String degree, String newId) throws HttpException, DataParserException {
		return zhiyueService.uploadRotate(id, degree, newId);
	}

	/**
	 * Reads the stored set for a user; IO and parse failures reach the caller, unlike the store
	 * method below.
	 */
	public HashSet<String> getUserArticleReverse(String userId)
			throws DataParserException, IOException {
		return userArticleReverseProvider.getUserArticleReverse(userId);
	}

	/**
	 * Stores the set as JSON only when the user id is not blank and the set is non-null.
	 * Serialization or IO failures are dropped, so a failed save is silent.
	 */
	public void storeUserArticleReverse(String userId,
			HashSet<String> articleReverse) {
		if (StringUtils.isNotBlank(userId) && articleReverse != null) {
			try {
				String articleReverseJson = JsonWriter.writeValue(articleReverse);
				userArticleReverseProvider.storeUserArticleReverse(userId, articleReverseJson);
			} catch (JsonFormaterException e) {
			} catch (IOException e) {
			}
		}		
	}

	public VoUserSign userSign() throws HttpException, DataParserException {
		return zhiyueService.userSign();
	}

	/**
	 * Reads the rules that preProcessAppStartup writes to the same ext provider.
	 */
	public List<ScoreRuleItem> getScoreRules(ExcuteType excuteType) 
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		 return extProvider.getScoreRules(excuteType);
	}

	/**
	 * Pay items come from the same ext provider as the score rules.
	 */
	public List<AppPayItem> getAppPay(ExcuteType excuteType)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		return extProvider.getAppPay(excuteType);
	}

	public AdItemMetas getAd() throws HttpException, DataParserException {
		return zhiyueService.getAd();
	}

	public ArticleIssue getIssue(String itemId) throws HttpException,
			DataParserException {
		return zhiyueService.getIssue(itemId);
	}

	/**
	 * Fetches pay parameters for an order and pay method; orderPayResult reports the outcome for
	 * the same pair.
	 */
	public OrderPayParams getPayParams(String orderId,
			String payMethodId) throws HttpException, DataParserException {
		return zhiyueService.getPayParams(orderId, payMethodId);
	}

	public ActionMessage orderPayResult(String orderId, String payMethodId) throws HttpException, DataParserException {
		return zhiyueService.orderPayResult(orderId, payMethodId);
	}

	/**
	 * All filters, including lbs and nextStatus, are strings forwarded unchanged.
	 */
	public ProductClipMetas getProductClip(String clip,
			String order, String lbs, String offset,
			String size, String productType, String nextStatus)
			throws HttpException, DataParserException {
		return zhiyueService.getProductClip(clip, order, lbs,
				offset, size, productType, nextStatus);
	}

	/**
	 * Street data goes through the street provider with a read mode and trace; lbs is forwarded as
	 * a string.
	 */
	public StreetMeta getAppStreet(String type, String offset,
			String size, String lbs, ExcuteType excuteType, ExcuteTrace trace) throws DataParserException,
			HttpException, NetworkUnusableException, IOException {
		return streetProvider.getAppStreet(type, offset, size, lbs,
				excuteType, trace);
	}

	/**
	 * Maps to the service's productRecommend with the words and product id.
	 */
	public ProductRecommendMeta commitProductRecommend(String words,
			String productId) throws HttpException, DataParserException {
		return zhiyueService.productRecommend(words, productId);
	}

	/**
	 * The int action is forwarded unchanged to the service.
	 */
	public LikeCommentMeta likeComment(String commentId, int action)
			throws HttpException, DataParserException {
		return zhiyueService.likeComment(commentId, action);
	}

	public OrderDeliveryMeta getOrderDelivery(String itemId) throws HttpException, DataParserException {
		return zhiyueService.getOrderDelivery(itemId);
	}

	/**
	 * Sends the delivery object for the item, the same type getOrderDelivery returns.
	 */
	public ActionMessage setOrderDelivery(String itemId, OrderDeliveryMeta orderDeliveryMeta) throws HttpException, DataParserException {
		return zhiyueService.setOrderDelivery(itemId, orderDeliveryMeta);
	}
}
