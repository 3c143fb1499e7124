/*
 * Stores app settings in one private SharedPreferences file per app id. Each getter reads a single
 * key with a fixed default, and each setter writes with apply, which returns at once and persists
 * in the background. Per-user and per-item values build their key by appending "_" and an id to a
 * base name, and some add another "_" segment. The same setting for two users or two items
 * therefore never shares a key.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.util.Map;

/**
 * 应用的本地设置，存在 SharedPreferences 里，每个应用一份；和用户有关的项按用户 id 分开存
 */
public class UserSettings {

	/**
	 * The constructor appends the app id: "abc" gives the file zhiyue_settings_abc.
	 */
	private static final String PREFS_NAME = "zhiyue_settings_";

	/**
	 * Base key names. Those passed through key() get "_" and an id appended; the rest are stored
	 * exactly as written.
	 */
	private static final String KEY_USER_TOKEN = "userToken";
	private static final String KEY_USER_ID = "userId";
	private static final String KEY_USER_INFO = "userInfo";
	private static final String KEY_USER_CONTACT = "userContact";
	private static final String KEY_USER_DESC = "userDesc";
	private static final String KEY_DEVICE_ID = "deviceId";
	private static final String KEY_VIP = "vip";
	private static final String KEY_HOST = "host";
	private static final String KEY_IMAGE_HOST = "imageHost";
	private static final String KEY_HOST_QUERY_URL = "hostQueryUrl";
	private static final String KEY_SELECTED_REGION = "selectedRegion";
	private static final String KEY_SUB_APPID = "subAppid";
	private static final String KEY_BUILD_PARAM = "buildParam";
	private static final String KEY_APP_RES = "appRes";
	private static final String KEY_ARTICLE_FONT_SIZE = "articleFontSize";
	private static final String KEY_READ_MODE = "readMode";
	private static final String KEY_SCREEN_BRIGHTNESS = "screenBrightness";
	private static final String KEY_AUTO_SHARE_LIKE = "autoShareLike";
	private static final String KEY_GET_MORE_BY_WIFI = "getMoreByWifi";
	private static final String KEY_NEED_CHECK_UPDATE = "needCheckUpdate";
	private static final String KEY_QQ_OPENID = "qqOpenid";
	private static final String KEY_QQ_ACCESS_TOKEN = "qqAccessToken";
	private static final String KEY_LAST_CID = "lastCid";
	private static final String KEY_LAST_CID_COMMIT_TIME = "lastCidCommitTime";
	private static final String KEY_LAST_BAIDU_CID = "lastBaiduCid";
	private static final String KEY_LAST_BAIDU_CID_COMMIT_TIME = "lastBaiduCidCommitTime";
	private static final String KEY_SPLASH_NAME = "splashName";
	private static final String KEY_SPLASH_WIDTH = "splashWidth";
	private static final String KEY_SPLASH_HEIGHT = "splashHeight";
	private static final String KEY_SPLASH_TIME = "splashTime";
	private static final String KEY_SCORE_DAY_MAX = "scoreDayMax";
	private static final String KEY_EXPR_DAY_MAX = "exprDayMax";
	private static final String KEY_SCORE_FOR = "scoreFor";
	private static final String KEY_NOTICE_SETTING = "notice";
	private static final String KEY_MESSAGE_SETTING = "message";
	private static final String KEY_FUNCTION_NOTICE = "function";
	private static final String KEY_PRODUCT_NOTICE = "productNotice";
	private static final String KEY_LAST_SMS = "lastSms";
	private static final String KEY_LAST_VIP_CENTER_LOAD_USER_TIME = "lastVipCenterLoadUserTime";
	private static final String KEY_LAST_PUBLISH_CLIP = "lastPublishClip";
	private static final String KEY_LAST_PUBLISH_CLIP_TAG = "lastPublishClipTag";
	private static final String KEY_LAST_SHOW_AD = "lastShowAd";
	private static final String KEY_LAST_SHOW_AD_TIME = "lastShowAdTime";
	private static final String KEY_LAST_USER_CANCEL = "lastUserCancel";
	private static final String KEY_POST_TARGETS = "postTargets";
	private static final String KEY_ORDER_USER_DATA = "orderUserData";
	private static final String KEY_LAST_BUYER_PHONE = "lastBuyerPhone";
	private static final String KEY_TASK_VISIT = "taskVisit";
	private static final String KEY_SHOW_LOCATION_DIALOG = "showLocationDialog";
	private static final String KEY_FIRST_TIME = "firstTime";
	private static final String KEY_CLIP_UPDATE_TIME = "clipUpdateTime";

	private final SharedPreferences preferences;

	public UserSettings(Context context, String appId) {
		// MODE_PRIVATE limits the file to the calling app.
		this.preferences = context.getSharedPreferences(PREFS_NAME + appId, Context.MODE_PRIVATE);
	}

	/**
	 * key("userInfo", "42") gives "userInfo_42". A null id gives "userInfo_null", so all null ids
	 * share one key.
	 */
	private static String key(String name, String id) {
		return name + "_" + id;
	}

	/**
	 * The default passes straight through. SharedPreferences throws ClassCastException if the key
	 * was stored with another type.
	 */
	private String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	/**
	 * Each write opens its own editor and calls apply. Later reads see the value at once, but it
	 * reaches disk asynchronously. A null value removes the key, so later reads get the default
	 * again.
	 */
	private void setString(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	private boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	private void setBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	private int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	private void setInt(String key, int value) {
		preferences.edit().putInt(key, value).apply();
	}

	private long getLong(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}

	private void setLong(String key, long value) {
		preferences.edit().putLong(key, value).apply();
	}

	// 登录状态

	public String getUserToken() {
		// Token and user id are unscoped keys, so only one of each is kept per app at a time.
		return getString(KEY_USER_TOKEN, null);
	}

	public void setUserToken(String token) {
		setString(KEY_USER_TOKEN, token);
	}

	public String getUserId() {
		return getString(KEY_USER_ID, null);
	}

	public void setUserId(String userId) {
		setString(KEY_USER_ID, userId);
	}

	public void setVip(boolean vip) {
		setBoolean(KEY_VIP, vip);
	}

	public String getUserInfo() {
		return getString(KEY_USER_INFO, null);
	}

	public void setUserInfo(String userInfo) {
		setString(KEY_USER_INFO, userInfo);
	}

	public String getUserInfo(String uid) {
		// The overload without uid uses the bare "userInfo" key, which is separate from every
		// per-uid "userInfo_<uid>" entry.
		return getString(key(KEY_USER_INFO, uid), null);
	}

	public void setUserInfo(String userInfo, String uid) {
		setString(key(KEY_USER_INFO, uid), userInfo);
	}

	public String getUserContact(String uid) {
		return getString(key(KEY_USER_CONTACT, uid), null);
	}

	public void setUserContact(String userContact, String uid) {
		setString(key(KEY_USER_CONTACT, uid), userContact);
	}

	public String getUserDesc(String uid) {
		return getString(key(KEY_USER_DESC, uid), null);
	}

	public void setUserDesc(String uid, String desc) {
		// The argument order here is (uid, desc), the reverse of setUserContact's (contact, uid).
		setString(key(KEY_USER_DESC, uid), desc);
	}

	public String getDeviceId(String defValue) {
		// The caller supplies the default, which is returned until an id has been stored.
		return getString(KEY_DEVICE_ID, defValue);
	}

	public void setDeviceId(String deviceId) {
		setString(KEY_DEVICE_ID, deviceId);
	}

	public String getQqKeyOpenid() {
		// Unscoped: there is one QQ openid and one access token per app, not one per user.
		return getString(KEY_QQ_OPENID, null);
	}

	public void setQqKeyOpenid(String openid) {
		setString(KEY_QQ_OPENID, openid);
	}

	public String getQqKeyAccessToken() {
		return getString(KEY_QQ_ACCESS_TOKEN, null);
	}

	public void setQqKeyAccessToken(String accessToken) {
		setString(KEY_QQ_ACCESS_TOKEN, accessToken);
	}

	// 服务器地址

	public String getHost() {
		// Host, image host and host query URL have no built-in default; each returns null until
		// set.
		return getString(KEY_HOST, null);
	}

	public void setHost(String host) {
		setString(KEY_HOST, host);
	}

	public String getImageHost() {
		return getString(KEY_IMAGE_HOST, null);
	}

	public void setImageHost(String imageHost) {
		setString(KEY_IMAGE_HOST, imageHost);
	}

	public String getHostQueryUrl() {
		return getString(KEY_HOST_QUERY_URL, null);
	}

	public void setHostQueryUrl(String hostQueryUrl) {
		setString(KEY_HOST_QUERY_URL, hostQueryUrl);
	}

	// 应用、地区

	public String getSelectedRegion() {
		// The region is one unscoped string, null until chosen.
		return getString(KEY_SELECTED_REGION, null);
	}

	public void setSelectedRegion(String region) {
		setString(KEY_SELECTED_REGION, region);
	}

	public void setSubAppid(String appId) {
		setString(KEY_SUB_APPID, appId);
	}

	public String getBuildParam(String appId) {
		// Build params and app resources are kept per app id, as in "buildParam_abc".
		return getString(key(KEY_BUILD_PARAM, appId), null);
	}

	public void setBuildParam(String appId, String content) {
		setString(key(KEY_BUILD_PARAM, appId), content);
	}

	public String getAppRes(String appId) {
		return getString(key(KEY_APP_RES, appId), null);
	}

	public void setAppRes(String appId, String content) {
		setString(key(KEY_APP_RES, appId), content);
	}

	public String getStoredSplashName() {
		// Splash fields read as null or 0 when nothing has been stored.
		return getString(KEY_SPLASH_NAME, null);
	}

	public int getStoredSplashWidth() {
		return getInt(KEY_SPLASH_WIDTH, 0);
	}

	public int getStoredSplashHeight() {
		return getInt(KEY_SPLASH_HEIGHT, 0);
	}

	public int getStoredSplashTime() {
		return getInt(KEY_SPLASH_TIME, 0);
	}

	public void setSplashStoreInfo(String name, int width, int height, int time) {
		// All four splash fields go into one editor and one apply, so they are written together
		// rather than one by one.
		preferences.edit().putString(KEY_SPLASH_NAME, name).putInt(KEY_SPLASH_WIDTH, width)
				.putInt(KEY_SPLASH_HEIGHT, height).putInt(KEY_SPLASH_TIME, time).apply();
	}

	// 阅读和显示

	public String getArticleFontSize() {
		// Font size and read mode are stored as strings and default to null; interpreting them is
		// left to callers.
		return getString(KEY_ARTICLE_FONT_SIZE, null);
	}

	public void setArticleFontSize(String fontSize) {
		setString(KEY_ARTICLE_FONT_SIZE, fontSize);
	}

	public String getReadMode() {
		return getString(KEY_READ_MODE, null);
	}

	public void setReadMode(String readMode) {
		setString(KEY_READ_MODE, readMode);
	}

	public String getScreenBrightness() {
		// The default "255" is a string; it is the top of the 0..255 range that
		// ScreenBrightness.setScreenBrightness divides by.
		return getString(KEY_SCREEN_BRIGHTNESS, "255");
	}

	public void setScreenBrightness(String brightness) {
		setString(KEY_SCREEN_BRIGHTNESS, brightness);
	}

	public boolean isAutoShareLike(boolean defValue) {
		// The default comes from the caller.
		return getBoolean(KEY_AUTO_SHARE_LIKE, defValue);
	}

	public void setAutoShareLike(boolean on) {
		setBoolean(KEY_AUTO_SHARE_LIKE, on);
	}

	/**
	 * 是否第一次使用（首次进入时演示侧边菜单）
	 */
	public boolean isFirstTime() {
		// Defaults to true, so a fresh install reads true until setFirstTime(false) is stored.
		return getBoolean(KEY_FIRST_TIME, true);
	}

	public void setFirstTime(boolean firstTime) {
		setBoolean(KEY_FIRST_TIME, firstTime);
	}

	public boolean isGetMoreByWifi() {
		return getBoolean(KEY_GET_MORE_BY_WIFI, false);
	}

	public void setGetMoreByWifi(boolean on) {
		setBoolean(KEY_GET_MORE_BY_WIFI, on);
	}

	public boolean isNeedCheckUpdate() {
		// Defaults to true until explicitly set to false.
		return getBoolean(KEY_NEED_CHECK_UPDATE, true);
	}

	public void setNeedCheckUpdate(boolean need) {
		setBoolean(KEY_NEED_CHECK_UPDATE, need);
	}

	// 推送

	public String getLastCid() {
		// Push ids default to the empty string rather than null, and their commit times default to
		// 0, so comparisons need no null check.
		return getString(KEY_LAST_CID, "");
	}

	public void setLastCid(String cid) {
		setString(KEY_LAST_CID, cid);
	}

	public long getLastCidCommiteTime() {
		// Commit times are stored as longs in whatever unit the caller passes.
		return getLong(KEY_LAST_CID_COMMIT_TIME, 0);
	}

	public void setLastCidCommiteTime(long time) {
		setLong(KEY_LAST_CID_COMMIT_TIME, time);
	}

	public String getLastBaiduCid() {
		return getString(KEY_LAST_BAIDU_CID, "");
	}

	public void setLastBaiduCid(String cid) {
		setString(KEY_LAST_BAIDU_CID, cid);
	}

	public long getLastBaiduCidCommiteTime() {
		return getLong(KEY_LAST_BAIDU_CID_COMMIT_TIME, 0);
	}

	public void setLastBaiduCidCommiteTime(long time) {
		setLong(KEY_LAST_BAIDU_CID_COMMIT_TIME, time);
	}

	public boolean getBoolNoticeSetting(String uid, String key) {
		// The two-argument form defaults to true.
		return getBoolNoticeSetting(uid, key, true);
	}

	public boolean getBoolNoticeSetting(String uid, String key, boolean defValue) {
		// The key is notice_<uid>_<key>: uid 42 with key "reply" gives "notice_42_reply".
		return getBoolean(key(KEY_NOTICE_SETTING, uid) + "_" + key, defValue);
	}

	public void setNoticeSetting(String uid, String key, boolean on) {
		setBoolean(key(KEY_NOTICE_SETTING, uid) + "_" + key, on);
	}

	public boolean getBoolMessageSetting(String uid, String key) {
		// Message settings use the same layout under "message" and default to true.
		return getBoolean(key(KEY_MESSAGE_SETTING, uid) + "_" + key, true);
	}

	public void setMessageSetting(String uid, String key, boolean on) {
		setBoolean(key(KEY_MESSAGE_SETTING, uid) + "_" + key, on);
	}

	// 积分

	public int getScoreDayMax() {
		// The daily maxima default to 0 when never stored.
		return getInt(KEY_SCORE_DAY_MAX, 0);
	}

	public void setScoreDayMax(int score) {
		setInt(KEY_SCORE_DAY_MAX, score);
	}

	public int getExprDayMax() {
		return getInt(KEY_EXPR_DAY_MAX, 0);
	}

	public void setExprDayMax(int expr) {
		setInt(KEY_EXPR_DAY_MAX, expr);
	}

	/**
	 * The key is scoreFor<what>_<uid>, as in "scoreForPhone_42"; the value is false until the
	 * matching setter runs.
	 */
	private boolean isScoreFor(String what, String uid) {
		return getBoolean(key(KEY_SCORE_FOR + what, uid), false);
	}

	/**
	 * Only ever writes true; no method in this class resets these flags.
	 */
	private void setScoreFor(String what, String uid) {
		setBoolean(key(KEY_SCORE_FOR + what, uid), true);
	}

	public boolean isScoreForPhone(String uid) {
		// Each public pair below fixes one "what" suffix, so the getter and setter for an action
		// always use the same key.
		return isScoreFor("Phone", uid);
	}

	public void setScoreForPhone(String uid) {
		setScoreFor("Phone", uid);
	}

	public boolean isScoreForProfile(String uid) {
		return isScoreFor("Profile", uid);
	}

	public void setScoreForProfile(String uid) {
		setScoreFor("Profile", uid);
	}

	public boolean isScoreForPost(String uid) {
		return isScoreFor("Post", uid);
	}

	public void setScoreForPost(String uid) {
		setScoreFor("Post", uid);
	}

	public boolean isScoreForShareArticle(String uid) {
		return isScoreFor("ShareArticle", uid);
	}

	public void setScoreForShareArticle(String uid) {
		setScoreFor("ShareArticle", uid);
	}

	public boolean isScoreForShareCoupon(String uid) {
		return isScoreFor("ShareCoupon", uid);
	}

	public void setScoreForShareCoupon(String uid) {
		setScoreFor("ShareCoupon", uid);
	}

	public boolean isScoreForShareApp(String uid) {
		return isScoreFor("ShareApp", uid);
	}

	public void setScoreForShareApp(String uid) {
		setScoreFor("ShareApp", uid);
	}

	public boolean isScoreForShareShop(String uid) {
		return isScoreFor("ShareShop", uid);
	}

	public void setScoreForShareShop(String uid) {
		setScoreFor("ShareShop", uid);
	}

	// 提示只显示一次的项

	public boolean getFunctionNotice(String uid, String function) {
		// The key is function_<uid>_<function>, and the value is false until set.
		return getBoolean(key(KEY_FUNCTION_NOTICE, uid) + "_" + function, false);
	}

	public void setFunctionNotice(String uid, String function, boolean shown) {
		setBoolean(key(KEY_FUNCTION_NOTICE, uid) + "_" + function, shown);
	}

	public boolean getProductNotice(String uid) {
		// A single per-uid flag with no extra segment: "productNotice_<uid>".
		return getBoolean(key(KEY_PRODUCT_NOTICE, uid), false);
	}

	public void setProductNotice(String uid, boolean shown) {
		setBoolean(key(KEY_PRODUCT_NOTICE, uid), shown);
	}

	public boolean isTaskVisit(String taskId) {
		// Scoped by task id rather than by user, as in "taskVisit_7".
		return getBoolean(key(KEY_TASK_VISIT, taskId), false);
	}

	public void setTaskVisit(String taskId) {
		setBoolean(key(KEY_TASK_VISIT, taskId), true);
	}

	public boolean getShowLocationDialog(String deviceId) {
		// Scoped by device id, and defaults to true until set to false.
		return getBoolean(key(KEY_SHOW_LOCATION_DIALOG, deviceId), true);
	}

	public void setShowLocationDialog(String deviceId, boolean show) {
		setBoolean(key(KEY_SHOW_LOCATION_DIALOG, deviceId), show);
	}

	// 用户最近一次的操作

	public String getClipUpdateTime(String uid, String clipId) {
		// Keyed by uid and clip id as "clipUpdateTime_<uid>_<clipId>"; null until stored.
		return getString(key(KEY_CLIP_UPDATE_TIME, uid) + "_" + clipId, null);
	}

	public void setClipUpdateTime(String uid, String clipId, String time) {
		// Stored as a string, while the last-SMS, ad and cid commit times are longs.
		setString(key(KEY_CLIP_UPDATE_TIME, uid) + "_" + clipId, time);
	}

	public long getLastSms(String phone) {
		// Keyed by phone number; 0 means no send has been recorded.
		return getLong(key(KEY_LAST_SMS, phone), 0);
	}

	public void setLastSms(String phone, long time) {
		setLong(key(KEY_LAST_SMS, phone), time);
	}

	public long getLastVipCenterLoadUserTime(String uid) {
		// Defaults to 0 when never stored.
		return getLong(key(KEY_LAST_VIP_CENTER_LOAD_USER_TIME, uid), 0);
	}

	public void setLastVipCenterLoadUserTime(String uid, long time) {
		setLong(key(KEY_LAST_VIP_CENTER_LOAD_USER_TIME, uid), time);
	}

	public String getLastPublishClip(String uid) {
		// The last publish clip and its tag sit under separate per-uid keys, so each can be set or
		// cleared on its own.
		return getString(key(KEY_LAST_PUBLISH_CLIP, uid), null);
	}

	public void setLastPublishClip(String uid, String clipId) {
		setString(key(KEY_LAST_PUBLISH_CLIP, uid), clipId);
	}

	public String getLastPublishClipTag(String uid) {
		return getString(key(KEY_LAST_PUBLISH_CLIP_TAG, uid), null);
	}

	public void setLastPublishClipTag(String uid, String tagId) {
		setString(key(KEY_LAST_PUBLISH_CLIP_TAG, uid), tagId);
	}

	public String getLastShowAd(String uid) {
		// The article id and the time of the last shown ad are kept under separate per-uid keys.
		return getString(key(KEY_LAST_SHOW_AD, uid), null);
	}

	public void setLastShowAd(String uid, String articleId) {
		setString(key(KEY_LAST_SHOW_AD, uid), articleId);
	}

	public long getLastShowAdTime(String uid) {
		// 0 until the first ad time is stored.
		return getLong(key(KEY_LAST_SHOW_AD_TIME, uid), 0);
	}

	public void setLastShowAdTime(String uid, long time) {
		setLong(key(KEY_LAST_SHOW_AD_TIME, uid), time);
	}

	public String getLastUserCancel(String uid) {
		return getString(key(KEY_LAST_USER_CANCEL, uid), null);
	}

	public void setLastUserCancel(String uid, String articleId) {
		setString(key(KEY_LAST_USER_CANCEL, uid), articleId);
	}

	public String getPostTargets(String uid) {
		// Targets are an opaque per-uid string, stored as given.
		return getString(key(KEY_POST_TARGETS, uid), null);
	}

	public void setPostTargets(String uid, String targets) {
		setString(key(KEY_POST_TARGETS, uid), targets);
	}

	public String getLastBuyerPhone(String uid) {
		// Null until a phone number is saved for that uid.
		return getString(key(KEY_LAST_BUYER_PHONE, uid), null);
	}

	public void setLastBuyerPhone(String uid, String phone) {
		setString(key(KEY_LAST_BUYER_PHONE, uid), phone);
	}

	/**
	 * @param data 下单时填写的买家信息，json 格式的 Map
	 */
	public void setOrderUserData(String uid, String data) {
		// Stored as raw text; only getOrderUserDataMap parses it.
		setString(key(KEY_ORDER_USER_DATA, uid), data);
	}

	public Map<String, String> getOrderUserDataMap(String uid) {
		String data = getString(key(KEY_ORDER_USER_DATA, uid), null);
		// Nothing stored, or blank text, gives null rather than an empty map.
		if (StringUtils.isBlank(data)) {
			return null;
		}
		try {
			// Parsed as a map from string to string. Text that fails to parse also gives null, so
			// callers see the same result for missing and broken data.
			return JsonParser.getMapEx(data, String.class, String.class);
		} catch (DataParserException e) {
			return null;
		}
	}
}
