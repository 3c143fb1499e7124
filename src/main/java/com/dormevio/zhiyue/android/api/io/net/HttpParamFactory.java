/*
 * Builds the name/value parameter lists that the app's HTTP calls send, with one static method per
 * request shape and no shared state. Each public method picks its keys from the constants below
 * and turns its arguments into text: ints become decimal strings, booleans become "1"/"0" or fixed
 * words, and some null offsets and sizes get default values. Most then pass alternating name and
 * value arguments to a private build overload, which calls append once per pair in argument order.
 * append drops any pair whose value is null or empty, so optional arguments can simply be passed
 * as null. Every call returns a new ArrayList, except buildLogout and buildStartup, which return
 * null when their argument is null.
 */
package com.dormevio.zhiyue.android.api.io.net;

import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.order.OrderDeliveryMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpParamFactory {

	/**
	 * Private keys can be used only inside this class. Each string is the pair name that goes out
	 * on the wire, so renaming a constant is a local change, but editing its string changes every
	 * request built with it.
	 */
	private static final String PARAM_USER_ID = "userId";
	private static final String PARAM_DEVICEID = "deviceId";
	private static final String PARAM_LBS = "lbs";
	private static final String PARAM_PAGE = "page";

	private static final String PARAM_WORDS = "words";

	/**
	 * Constants without private are package-private, so other classes in this package can use them
	 * as well. Changing one of these strings changes their requests too.
	 */
	static final String PARAM_ID = "id";
	static final String PARAM_IDS = "ids";

	static final String PARAM_CONTENT = "content";
	static final String PARAM_CARD = "card";

	static final String PARAM_TOPICID = "topicId";
	static final String PARAM_CHANNELID = "channelId";
	static final String PARAM_CLIENT = "client";

	/**
	 * The single-letter keys "z" and "t" are used only by buildLogPost.
	 */
	private static final String PARAM_Z = "z";
	private static final String PARAM_T = "t";
	static final String PARAM_SOURCEID = "sourceId";
	static final String PARAM_SOURCEIDS = "sourceIds";
	static final String PARAM_AFTER = "after";
	static final String PARAM_BEFORE = "before";
	static final String PARAM_SORT = "sort";
	static final String PARAM_SIZE = "size";
	static final String PARAM_ARTICLEID = "articleId";
	static final String PARAM_AUTHOR = "author";
	static final String PARAM_TOPICIDS = "topicIds";
	static final String PARAM_SINCEID = "sinceId";
	static final String PARAM_MAXID = "maxId";
	static final String PARAM_OFFSET = "offset";
	static final String PARAM_KEYWORD = "keyword";
	static final String PARAM_TARGET = "target";
	static final String PARAM_TARGETS = "targets";
	static final String PARAM_NOTE = "note";
	static final String PARAM_REMARK = "remark";
	static final String PARAM_IMAGES = "images";
	static final String PARAM_IMAGE = "image";
	static final String PARAM_ICON = "icon";
	static final String PARAM_TYPE = "type";
	static final String PARAM_TYPES = "types";
	static final String PARAM_FULL = "full";
	static final String PARAM_FILE = "file";
	static final String PARAM_NEWID = "newId";
	static final String PARAM_DEGREE = "degree";
	static final String PARAM_DEGREES = "degrees";
	static final String PARAM_CLIPID = "clipId";
	private static final String PARAM_COUPONID = "couponId";
	private static final String PARAM_PRODUCT_ID = "productId";
	private static final String PARAM_ITEM_ID = "itemId";
	private static final String PARAM_REV = "rev";
	private static final String PARAM_ORDER_ID = "orderId";
	private static final String PARAM_REASON = "reason";
	private static final String PARAM_ENTITYTYPE = "entityType";
	private static final String PARAM_REVIEW = "review";
	private static final String PARAM_REVIEW_ID = "reviewId";
	private static final String PARAM_RATE = "rate";
	private static final String PARAM_NAME = "name";
	private static final String PARAM_ADDRESS = "address";
	private static final String PARAM_PHONE = "phone";
	static final String PARAM_IMAGE_ID = "imageId";
	private static final String PARAM_TITLE = "title";
	private static final String PARAM_PRICE = "price";
	private static final String PARAM_REGULAR_PRICE = "regularPrice";
	private static final String PARAM_STOCK = "stock";
	private static final String PARAM_TOTAL = "total";
	private static final String PARAM_OFF = "off";
	private static final String PARAM_SELF = "self";
	private static final String PARAM_ENABLE = "enable";
	private static final String PARAM_DESC = "desc";
	private static final String PARAM_WITHDRAW = "withdraw";
	private static final String PARAM_STATUS = "status";
	private static final String PARAM_TARGETID = "targetId";
	private static final String PARAM_ACTION = "action";
	static final String PARAM_VERIFY = "verify";
	private static final String PARAM_CODE = "code";
	private static final String PARAM_NICK = "nick";
	static final String PARAM_USERNAME = "username";
	static final String PARAM_PASSWORD = "password";
	private static final String PARAM_AVATAR = "avatar";
	private static final String PARAM_PIN = "pin";
	private static final String PARAM_VALUE = "value";

	/**
	 * These two are values rather than keys. buildSearch sends SEARCH_TYPE_ARTICLE under the
	 * "type" key.
	 */
	static final String SEARCH_TYPE_TOPIC = "topic";
	static final String SEARCH_TYPE_ARTICLE = "article";
	private static final String PARAM_DELETED="deleted";
	private static final String PARAM_PRODUCTS="products";
	static final String PARAM_COMMENT_ID="commentId";
	private static final String PARAM_PROCESS="process";
	private static final String PARAM_STEP="step";
	private static final String PARAM_VAL="val";
	private static final String PARAM_ACT="act";
	private static final String PARAM_TOKEN = "token";
	private static final String PARAM_PROVIDER = "provider";
	private static final String PARAM_USER = "user";
	private static final String PARAM_OPENID = "openId";
	private static final String PARAM_EXPIRE_TIME = "expireTime";
	private static final String PARAM_OLDID = "oldId";
	static final String PARAM_INTRO = "intro";
	private static final String PARAM_ORDER = "order";
	private static final String PARAM_PAYMETHODID = "payMethodId";
	static final String PARAM_DATA = "data";
	static final String PARAM_PIDS = "pids";
	static final String PARAM_AMOUNTS = "amounts";
	static final String PARAM_PAY_METHOD = "payMethod";
	private static final String PARAM_TAG_ID = "tagId";
	private static final String PARAM_SINCE = "since";
	private static final String PARAM_NEW = "new";
	/**
	 * The key string is "v". buildOrderSimply always sends it with the fixed value "2".
	 */
	private static final String PARAM_VERSION = "v";
	private static final String PARAM_OPEN_TIME = "openTime";
	private static final String PARAM_CLOSE_TIME = "closeTime";
	static final String PARAM_MSG = "msg";
	private static final String PARAM_FIELDS = "fields";
	private static final String PARAM_FIELDNAMES = "fieldNames";
	private static final String PARAM_LAT = "lat";
	private static final String PARAM_LNG = "lng";
	private static final String PARAM_NEXT_STATUS = "nextStatus";
	private static final String PARAM_AMOUNT = "amount";
	static final String PARAM_PAY="pay";
	private static final String PARAM_BANK_NAME="bankName";
	private static final String PARAM_BRANCH_NAME="branchName";
	private static final String PARAM_ACCOUNT="account";
	private static final String PARAM_TEL = "tel";
	private static final String PARAM_QQ = "qq";
	private static final String PARAM_EMAIL = "email";
	private static final String PARAM_MEMO = "memo";
	private static final String PARAM_MIN_AMOUNT="minAmount";
	private static final String PARAM_TO_HOME="toHome";
	private static final String PARAM_ADDR="addr";

	/**
	 * These keys use lower case and underscores, unlike the camelCase keys elsewhere in this
	 * class. PARAM_CODE_WX has the same string as PARAM_CODE, and PARAM_OPENID_WX differs from
	 * PARAM_OPENID only in case. Only buildWxAccessToken and buildWxUserInfo use them.
	 */
	private static final String PARAM_OPENID_WX="openid";
	private static final String PARAM_SECRET="secret";
	private static final String PARAM_CODE_WX="code";
	private static final String PARAM_GRANT_TYPE="grant_type";
	private static final String PARAM_APPID_WX="appid";
	private static final String PARAM_ACCESS_TOKEN="access_token";
	
	
	private static final String PARAM_START_TIME = "startTime";

	private static final String PARAM_GROUP_START_TIME = "groupStartTime";

	private static final String PARAM_GROUP_CLOSE_TIME = "groupCloseTime";

	private static final String PARAM_GROUP_PRICE = "groupPrice";

	private static final String PARAM_GROUP_MAX_AMOUNT = "groupMaxAmount";

	private static final String PARAM_GROUP_MIN_AMOUNT = "groupMinAmount";

	private static final String PARAM_GROUP_LIMIT = "groupLimit";

	private static final String PARAM_GROUP_NOTICE = "groupNotice";

	private static final String PARAM_APPID = "appId";
	private static final String PARAM_ASC = "asc";
	private static final String PARAM_CONTRIBID = "contribId";
	static final String PARAM_FILTER = "filter";
	private static final String PARAM_FROM = "from";
	private static final String PARAM_GROUPID = "groupId";
	private static final String PARAM_KEY = "key";
	static final String PARAM_LEN = "len";
	static final String PARAM_LOC = "loc";
	private static final String PARAM_LOGOUT = "logout";
	private static final String PARAM_NUM = "num";
	private static final String PARAM_OLD = "old";
	private static final String PARAM_ON = "on";
	static final String PARAM_PICS = "pics";
	private static final String PARAM_REGION = "region";
	private static final String PARAM_RESULT = "result";
	private static final String PARAM_SEND = "send";
	static final String PARAM_SHARE = "share";
	private static final String PARAM_SHOP = "shop";
	static final String PARAM_SOURCE = "source";
	private static final String PARAM_TASK = "task";
	private static final String PARAM_TASKID = "taskId";
	static final String PARAM_TEXT = "text";
	private static final String PARAM_TO = "to";
	static final String PARAM_UID = "uid";

	// 首页启动
	static final String PARAM_STARTUP_P = "p";

	/**
	 * Pairs come out in the order type, offset, size. No defaults are filled in, so a null offset
	 * is simply left out, unlike in buildOffsetSize.
	 */
	public static List<NameValuePair> buildTypeOffsetSize(String type, String offset, String size) {
		return build(PARAM_TYPE, type, PARAM_OFFSET, offset, PARAM_SIZE, size);
	}

	public static List<NameValuePair> buildItemId(String itemId) {
		return build(PARAM_ITEM_ID, itemId);
	}

	public static List<NameValuePair> buildOrderPayMethod(String orderId, String payMethodId) {
		return build(PARAM_ORDER_ID, orderId, PARAM_PAYMETHODID, payMethodId);
	}

	public static List<NameValuePair> buildOrderPayMethodResult(String orderId, String payMethodId) {
		// A fixed result=1 pair goes after the two arguments. "1" is never empty, so that pair is
		// always present, even when orderId and payMethodId are both dropped.
		return build(PARAM_ORDER_ID, orderId, PARAM_PAYMETHODID, payMethodId, "result", "1");
	}

	public static List<NameValuePair> buildItemIdData(String itemId, String data) {
		return build(PARAM_ITEM_ID, itemId, PARAM_DATA, data);
	}

	public static List<NameValuePair> buildItemIdOffset(String itemId, String offset) {
		return build(PARAM_ITEM_ID, itemId, PARAM_OFFSET, offset);
	}

	public static List<NameValuePair> buildCouponIdOffsetSize(String couponId, String offset, String size) {
		return build(PARAM_COUPONID, couponId, PARAM_OFFSET, offset, PARAM_SIZE, size);
	}

	public static List<NameValuePair> buildItemIdRevData(String itemId, String rev, String data) {
		return build(PARAM_ITEM_ID, itemId, PARAM_REV, rev, PARAM_DATA, data);
	}

	public static List<NameValuePair> buildItemPlaceData(String itemId, String rev, String data, String pids,
			String amounts, String types, String payMethod) {
		// Builds seven pairs through the seven-pair overload. payMethod is sent under PARAM_PAY
		// ("pay"), not PARAM_PAY_METHOD.
		return build(PARAM_ITEM_ID, itemId, PARAM_REV, rev, PARAM_DATA, data, PARAM_PIDS, pids, PARAM_AMOUNTS,
				amounts, PARAM_TYPES, types, PARAM_PAY, payMethod);
	}

	public static List<NameValuePair> buildOrderId(String orderId) {
		return build(PARAM_ORDER_ID, orderId);
	}

	/**
	 * The reasion argument is sent under the "reason" key.
	 */
	public static List<NameValuePair> buildRefundComplain(String orderId, String reasion) {
		return build(PARAM_ORDER_ID, orderId, PARAM_REASON, reasion);
	}

	public static List<NameValuePair> buildOrderCancle(String orderId, String reason, String remark) {
		return build(PARAM_ORDER_ID, orderId, PARAM_REASON, reason, PARAM_REMARK, remark);
	}

	public static List<NameValuePair> buildAddReview(String productId, String orderId, String review, String images,
			int rate) {
		// rate is boxed and turned into decimal text, so it is always sent, even as "0". For
		// example, rate 4 gives rate=4 as the last pair.
		return build(PARAM_PRODUCT_ID, productId, PARAM_ORDER_ID, orderId, PARAM_REVIEW, review, PARAM_IMAGES, images,
				PARAM_RATE, ((Integer) rate).toString());
	}

	public static List<NameValuePair> buildRemoveReview(String productId, String reviewId) {
		return build(PARAM_PRODUCT_ID, productId, PARAM_REVIEW_ID, reviewId);
	}

	public static List<NameValuePair> buildGetReview(String id, String offset, boolean isProductId) {
		// The flag chooses the key for id: true sends it as productId, false as orderId. offset
		// follows with no default, so a null offset is left out.
		return build((isProductId ? PARAM_PRODUCT_ID : PARAM_ORDER_ID), id, PARAM_OFFSET, offset);
	}

	public static List<NameValuePair> buildCreateContact(String name, String address, String phone) {
		return build(PARAM_NAME, name, PARAM_ADDRESS, address, PARAM_PHONE, phone);
	}

	public static List<NameValuePair> buildIdList(List<String> idList) {
		// Sets the starting capacity to the list size; this call throws NullPointerException if
		// idList is null.
		List<NameValuePair> params = new ArrayList<NameValuePair>(idList.size());
		for (int i = 0; i < idList.size(); i++) {
			// Adds one pair per element, all under the same repeated "id" key and in list order.
			// Null or empty elements are skipped, so ["7", "", "9"] gives id=7, id=9, and an empty
			// list gives an empty result.
			append(params, PARAM_ID, idList.get(i));
		}
		return params;
	}

	public static List<NameValuePair> buildProductOffline(String productId, String off) {
		return build(PARAM_PRODUCT_ID, productId, PARAM_OFF, off);
	}

	public static List<NameValuePair> buildProductRemove(String productId) {
		return build(PARAM_PRODUCT_ID, productId);
	}

	public static List<NameValuePair> buildCreateProduct(String productId, String itemId, String imageId, String name,
			String desc, String price, String regularPrice, int stock, int type, String groupPrice, int groupMaxAmount,
			int groupMinAmount, int groupLimit, String groupStart, String groupClose, String groupNotice) {
		// Sends sixteen pairs through the sixteen-pair overload. stock and type always go out as
		// decimal text. The three group counts are clamped so that any value not above zero
		// becomes "0", e.g. groupLimit -2 gives "0" and 3 gives "3", so those pairs are always
		// present too.
		return build(PARAM_PRODUCT_ID, productId, PARAM_ITEM_ID, itemId, PARAM_IMAGE_ID, imageId, PARAM_NAME, name,
				PARAM_DESC, desc, PARAM_PRICE, price, PARAM_REGULAR_PRICE, regularPrice, PARAM_STOCK, "" + stock,
				PARAM_TYPE, "" + type, PARAM_GROUP_PRICE, groupPrice, PARAM_GROUP_MAX_AMOUNT,
				groupMaxAmount > 0 ? "" + groupMaxAmount : "0", PARAM_GROUP_MIN_AMOUNT,
				groupMinAmount > 0 ? "" + groupMinAmount : "0", PARAM_GROUP_LIMIT, groupLimit > 0 ? "" + groupLimit
						: "0", PARAM_GROUP_START_TIME, groupStart, PARAM_GROUP_CLOSE_TIME, groupClose, PARAM_GROUP_NOTICE,
				groupNotice);
	}

	public static List<NameValuePair> buildProductId(String productId) {
		return build(PARAM_PRODUCT_ID, productId);
	}

	public static List<NameValuePair> buildProductPin(String productId, String pin) {
		return build(PARAM_PRODUCT_ID, productId, PARAM_PIN, pin);
	}

	public static List<NameValuePair> buildProductIdClipId(String productId, String clipId) {
		return build(PARAM_PRODUCT_ID, productId, PARAM_CLIPID, clipId);
	}

	public static List<NameValuePair> buildProductIdShop(String productId) {
		// shop is fixed to "1", so this differs from buildProductId only by that extra pair.
		return build(PARAM_PRODUCT_ID, productId, PARAM_SHOP, "1");
	}

	public static List<NameValuePair> buildProductIdAction(String productId, int action) {
		// action is turned into decimal text, so it is always sent.
		return build(PARAM_PRODUCT_ID, productId, PARAM_ACTION, "" + action);
	}

	public static List<NameValuePair> buildCommentId(String commentId) {
		return build(PARAM_COMMENT_ID, commentId);
	}

	public static List<NameValuePair> buildType(String type) {
		return build(PARAM_TYPE, type);
	}

	public static List<NameValuePair> buildItemPostData(String itemId, String clipId, String note) {
		return build(PARAM_ITEM_ID, itemId, PARAM_CLIPID, clipId, PARAM_NOTE, note);
	}

	public static List<NameValuePair> buildItemIntro(String itemId, String intro) {
		return build(PARAM_ITEM_ID, itemId, PARAM_INTRO, intro);
	}

	public static List<NameValuePair> buildMemberDevice(String uid) {
		return build(PARAM_UID, uid);
	}

	public static List<NameValuePair> buildMemberBind(String phone, String nick, String password, String code,
			String targetId) {
		// Pairs go out in the order phone, password, nick, code, targetId, which is not the
		// parameter order: nick comes before password in the signature.
		return build(PARAM_PHONE, phone, PARAM_PASSWORD, password, PARAM_NICK, nick, PARAM_CODE, code, PARAM_TARGETID,
				targetId);
	}

	public static List<NameValuePair> buildMemberCreate(String phone, String nick, String password, String code,
			String avatar) {
		// Uses the same order as buildMemberBind, but the last pair is avatar instead of targetId.
		return build(PARAM_PHONE, phone, PARAM_PASSWORD, password, PARAM_NICK, nick, PARAM_CODE, code, PARAM_AVATAR,
				avatar);
	}

	public static List<NameValuePair> buildMemberConfirm(String nick, String password, String code, String avatar) {
		// Same as buildMemberCreate without the phone pair.
		return build(PARAM_PASSWORD, password, PARAM_NICK, nick, PARAM_CODE, code, PARAM_AVATAR, avatar);
	}

	public static List<NameValuePair> buildMemberCode(String code) {
		return build(PARAM_CODE, code);
	}

	public static List<NameValuePair> buildMemberChgPwd(String old, String password) {
		// The current password is sent under the "old" key, before the new one.
		return build(PARAM_OLD, old, PARAM_PASSWORD, password);
	}

	public static List<NameValuePair> buildMemberSetPwd(String phone, String code, String password) {
		// code comes first, then phone, then password.
		return build(PARAM_CODE, code, PARAM_PHONE, phone, PARAM_PASSWORD, password);
	}

	public static List<NameValuePair> buildMemberVerify(String phone, String code) {
		return build(PARAM_CODE, code, PARAM_PHONE, phone);
	}

	public static List<NameValuePair> buildSndSms(int type, String phone, String send) {
		// type is an int and becomes decimal text, so it is always present. send is dropped when
		// null or empty.
		return build(PARAM_TYPE, "" + type, PARAM_PHONE, phone, PARAM_SEND, send);
	}

	public static List<NameValuePair> buildUserShow(String type, String adId) {
		// adId is sent under the generic "id" key and placed before type.
		return build(PARAM_ID, adId, PARAM_TYPE, type);
	}

	public static List<NameValuePair> buildUserBind(String provider, String user, String openId, String token,
			String expireTime, String oldId) {
		// This overload sends six fields. The four-argument overload below sends provider, openId,
		// name and avatar instead.
		return build(PARAM_PROVIDER, provider, PARAM_USER, user, PARAM_OPENID, openId, PARAM_TOKEN, token,
				PARAM_EXPIRE_TIME, expireTime, PARAM_OLDID, oldId);
	}

	public static List<NameValuePair> buildUserBind(String provider, String openId, String name, String avatar) {
		return build(PARAM_PROVIDER, provider, PARAM_OPENID, openId, PARAM_NAME, name, PARAM_AVATAR, avatar);
	}
	
	public static List<NameValuePair> buildWxAccessToken(String appId, String secret, String code, String grant_type) {
		// Uses the lower-case and underscore keys appid, secret, code and grant_type rather than
		// the camelCase constants.
		return build(PARAM_APPID_WX, appId, PARAM_SECRET, secret, PARAM_CODE_WX, code, PARAM_GRANT_TYPE, grant_type);
	}
	
	public static List<NameValuePair> buildWxUserInfo(String access_token, String openid) {
		return build(PARAM_ACCESS_TOKEN, access_token, PARAM_OPENID_WX, openid);
	}

	public static List<NameValuePair> buildUserClick(String type, String num, String articleId, String imageId) {
		// The literal names have the same strings as PARAM_TYPE, PARAM_NUM, PARAM_ARTICLEID and
		// PARAM_IMAGE_ID.
		return build("type", type, "num", num, "articleId", articleId, "imageId", imageId);
	}

	public static List<NameValuePair> buildTraceSMS(String process, String step, String num, String act) {
		return build(PARAM_PROCESS, process, PARAM_STEP, step, PARAM_NUM, num, PARAM_ACT, act);
	}

	public static List<NameValuePair> buildKeyValue(String key, String value) {
		// key is taken as given. The pair is dropped when value is null or empty. When value is
		// present, a null key reaches BasicNameValuePair, which rejects a null name with
		// IllegalArgumentException.
		return build(key, value);
	}

	public static List<NameValuePair> buildToken(String token, String type) {
		return build(PARAM_TOKEN, token, PARAM_TYPE, type);
	}

	public static List<NameValuePair> buildDiscoverUsers(String type, String offset, String loc) {
		return build(PARAM_TYPE, type, PARAM_OFFSET, offset, PARAM_LOC, loc);
	}

	public static List<NameValuePair> buildMpMembers(String groupId, String offset, String size) {
		return build(PARAM_GROUPID, groupId, PARAM_OFFSET, offset, PARAM_SIZE, size);
	}

	public static List<NameValuePair> buildDiscoverGroups(String type, String offset, String size) {
		return build(PARAM_TYPE, type, PARAM_OFFSET, offset, PARAM_SIZE, size);
	}

	public static List<NameValuePair> buildUserId(String userId) {
		return build(PARAM_USER_ID, userId);
	}

	public static List<NameValuePair> buildDesc(String desc) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		// Does not use append. A null desc is left out, but an empty string is kept and sent as
		// desc with an empty value, which build would drop.
		if (desc != null) {
			params.add(new BasicNameValuePair(PARAM_DESC, desc));
		}
		return params;
	}

	public static List<NameValuePair> buildRecommendWord(String words, String productId) {
		return build(PARAM_WORDS, words, PARAM_PRODUCT_ID, productId);
	}

	public static List<NameValuePair> buildAddr(String addr) {
		return build(PARAM_ADDR, addr);
	}

	public static List<NameValuePair> buildUserIdOffsetSize(String userId, String offset, String size) {
		return build(PARAM_USER_ID, userId, PARAM_OFFSET, offset, PARAM_SIZE, size);
	}

	public static List<NameValuePair> buildPortalApps(String appId) {
		return build(PARAM_APPID, appId);
	}

	public static List<NameValuePair> buildOffsetSize(String offset, String size) {
		// A null offset becomes "0". An empty offset is not replaced and is then dropped by
		// append. size gets no default.
		return build(PARAM_OFFSET, offset == null ? "0" : offset, PARAM_SIZE, size);
	}

	public static List<NameValuePair> buildIdOffsetSize(String id, String offset, String size) {
		return build(PARAM_ID, id, PARAM_OFFSET, offset == null ? "0" : offset, PARAM_SIZE, size);
	}

	public static List<NameValuePair> buildPortalApps(String offset, String size) {
		// A null offset becomes "", which append drops, so null and "" both leave offset out. For
		// example, buildOffsetSize(null, "20") gives offset=0&size=20, but this gives only
		// size=20.
		return build(PARAM_OFFSET, offset == null ? "" : offset, PARAM_SIZE, size);
	}

	public static List<NameValuePair> buildText(String text) {
		return build(PARAM_TEXT, text);
	}

	public static List<NameValuePair> buildMpText(String text, String after, String taskId) {
		// When StringUtils.isNotBlank rejects after, only text and task are sent. Otherwise after
		// goes between text and task.
		return !StringUtils.isNotBlank(after) ? build(PARAM_TEXT, text, PARAM_TASK, taskId) : build(PARAM_TEXT, text,
				PARAM_AFTER, after, PARAM_TASK, taskId);
	}

	public static List<NameValuePair> buildMpSticker(Sticker sticker, String after, String taskId) {
		// sticker must not be null, since getId and getIcon are called in both branches. When
		// after is accepted, it is the first pair.
		return !StringUtils.isNotBlank(after)
				? build(PARAM_TASK, taskId, PARAM_ID, sticker.getId(), PARAM_ICON, sticker.getIcon())
				: build(PARAM_AFTER, after, PARAM_TASK, taskId, PARAM_ID, sticker.getId(), PARAM_ICON, sticker.getIcon());
	}

	public static List<NameValuePair> buildMpAudio(String file, int len, String after, String taskId) {
		// len always goes out as decimal text, e.g. 0 gives len=0, so only file, after and task
		// can be dropped.
		return !StringUtils.isNotBlank(after) ? build(PARAM_FILE, file, PARAM_LEN, "" + len, PARAM_TASK, taskId)
				: build(PARAM_FILE, file, PARAM_LEN, "" + len, PARAM_AFTER, after, PARAM_TASK, taskId);
	}

	public static List<NameValuePair> buildMpList(String after, String before, int size, String taskId) {
		// The capacity is only a starting size. Up to four pairs come out, ordered before, after,
		// size, task. size is always present.
		List<NameValuePair> param = new ArrayList<NameValuePair>(3);
		append(param, PARAM_BEFORE, before);
		append(param, PARAM_AFTER, after);
		append(param, PARAM_SIZE, "" + size);
		append(param, PARAM_TASK, taskId);
		return param;
	}

	public static List<NameValuePair> buildMpSetPush(String taskId, String on) {
		return build(PARAM_TASKID, taskId, PARAM_ON, on);
	}

	public static List<NameValuePair> buildLogin(String user, String psw, String pArg) {
		// When pArg is not null, p is the first pair. An empty pArg takes this branch, but append
		// drops it, giving the same list as the null case.
		return pArg == null ? build(PARAM_USERNAME, user, PARAM_PASSWORD, psw) : build(PARAM_STARTUP_P, pArg,
				PARAM_USERNAME, user, PARAM_PASSWORD, psw);
	}

	public static List<NameValuePair> buildLogout(String pArg) {
		// Returns null rather than an empty list when pArg is null, so callers must check for
		// null. An empty pArg gives an empty list.
		return pArg == null ? null : build(PARAM_STARTUP_P, pArg);
	}

	public static List<NameValuePair> buildStartup(String pArg) {
		return pArg == null ? null : build(PARAM_STARTUP_P, pArg);
	}

	public static List<NameValuePair> buildAudio(String filename, String type, String lenSecond, String articleId,
			String commentId, String text) {
		// filename is sent under the "data" key, in the order type, len, articleId, data,
		// commentId, text. Any null or empty value is skipped.
		List<NameValuePair> pairList = new ArrayList<NameValuePair>(6);
		append(pairList, PARAM_TYPE, type);
		append(pairList, PARAM_LEN, lenSecond);
		append(pairList, PARAM_ARTICLEID, articleId);
		append(pairList, PARAM_DATA, filename);
		append(pairList, PARAM_COMMENT_ID, commentId);
		append(pairList, PARAM_TEXT, text);
		return pairList;
	}

	public static List<NameValuePair> buildFile(String filename) {
		return build(PARAM_FILE, filename);
	}

	public static List<NameValuePair> buildFile(String filename, int degrees) {
		// degrees is an int and is always sent, even when 0.
		return build(PARAM_FILE, filename, PARAM_DEGREES, "" + degrees);
	}

	public static List<NameValuePair> buildFile(String filename, String key, String token) {
		// Any of file, key or token is left out when null or empty.
		return build(PARAM_FILE, filename, PARAM_KEY, key, PARAM_TOKEN, token);
	}

	public static List<NameValuePair> buildTaskId(String taskId) {
		return build(PARAM_TASKID, taskId);
	}

	public static List<NameValuePair> buildMpDelete(String taskId, String type) {
		return build(PARAM_TASKID, taskId, PARAM_TYPE, type);
	}

	public static List<NameValuePair> buildGroupId(String groupId) {
		return build(PARAM_GROUPID, groupId);
	}

	public static List<NameValuePair> buildMpImage(String file, int degrees, String next, String taskId) {
		// next is sent under the "after" key. degrees is always present as decimal text.
		return build(PARAM_FILE, file, PARAM_DEGREES, "" + degrees, PARAM_AFTER, next, PARAM_TASK, taskId);
	}

	public static List<NameValuePair> buildMpImgId(String imageId, String next, String taskId) {
		// next is sent under "after", like in buildMpImage.
		return build(PARAM_IMAGE_ID, imageId, PARAM_AFTER, next, PARAM_TASK, taskId);
	}

	public static List<NameValuePair> buildInformComment(String commentId, int type) {
		// commentId is sent under the generic "id" key. type is always present.
		return build(PARAM_ID, commentId, PARAM_TYPE, "" + type);
	}

	public static List<NameValuePair> buildClipImages(String clipId, String offset,
			String tagId) {
		// Order is clipId, offset, tagId. There is no offset default here, unlike in buildClip.
		return build(PARAM_CLIPID, clipId, PARAM_OFFSET, offset, PARAM_TAG_ID, tagId);
	}

	public static List<NameValuePair> buildClipOffsetSize(String clipId, String offset, String size) {
		return build(PARAM_CLIPID, clipId, PARAM_OFFSET, offset, PARAM_SIZE, size);
	}

	public static List<NameValuePair> buildClipTagOffsetSize(String clipId, String tag,
			String offset, String size) {
		return build(PARAM_CLIPID, clipId, PARAM_TAG_ID, tag, PARAM_OFFSET, offset, PARAM_SIZE, size);
	}

	public static List<NameValuePair> buildClip(String clipId, String offset,
			boolean full, boolean onlyImage, String tagId) {
		// A null offset is turned into "0" before either branch. note=1 and image are always sent,
		// with image set to "1" or "0" from onlyImage.
		offset = (offset == null ? "0" : offset);
		String img = (onlyImage) ? "1" : "0";
		// full adds full=1 between clipId and offset. For example, buildClip("5", null, true,
		// false, null) gives clipId=5, full=1, offset=0, note=1, image=0, with tagId dropped.
		return full ? build(PARAM_CLIPID, clipId, PARAM_FULL, "1", PARAM_OFFSET, offset, PARAM_NOTE, "1",
				PARAM_IMAGE, img, PARAM_TAG_ID, tagId) : build(PARAM_CLIPID, clipId, PARAM_OFFSET, offset,
				PARAM_NOTE, "1", PARAM_IMAGE, img, PARAM_TAG_ID, tagId);
	}

	public static List<NameValuePair> buildFull(String offset, boolean full) {
		offset = offset == null ? "0" : offset;
		// Without full, this delegates to buildOffset and gives just the offset pair. With full,
		// full=1 follows the offset.
		return full ? build(PARAM_OFFSET, offset, PARAM_FULL, "1") : buildOffset(offset);
	}

	public static List<NameValuePair> buildSource(String source) {
		return build(PARAM_SOURCEID, source);
	}

	public static List<NameValuePair> buildChannelId(String channelId) {
		return build(PARAM_CHANNELID, channelId);
	}

	/**
	 * build Topic request
	 * 
	 * @param topicId
	 *            topic id
	 * @param maxId
	 *            max id, "0" when null
	 * @return request params
	 */
	public static List<NameValuePair> buildTopic(String topicId, String maxId) {
		return build(PARAM_TOPICID, topicId, PARAM_MAXID, maxId == null ? "0" : maxId);
	}

	/**
	 * No maxId pair is added, whereas the two-argument overload sends maxId=0 when it is null.
	 */
	public static List<NameValuePair> buildTopic(String topicId) {
		return build(PARAM_TOPICID, topicId);
	}

	/**
	 * build Article request
	 * 
	 * @param articleId
	 *            article id
	 * @param maxId
	 *            max id, "0" when null
	 * @return request params
	 */
	public static List<NameValuePair> buildArticle(String articleId, String maxId, int source_filter) {
		// source_filter is sent under the "type" key as decimal text, so that pair is always
		// present.
		return build(PARAM_ARTICLEID, articleId, PARAM_MAXID, maxId == null ? "0" : maxId, PARAM_TYPE, "" + source_filter);
	}

	public static List<NameValuePair> buildArticleComment(String articleId, String maxId, int source_filter,
			String author, int sort, int entityType) {
		// type, sort and entityType are ints and always present. author is dropped when null or
		// empty, and maxId defaults to "0".
		return build(PARAM_ARTICLEID, articleId, PARAM_MAXID, maxId == null ? "0" : maxId, PARAM_TYPE,
				"" + source_filter, PARAM_AUTHOR, author, PARAM_SORT, "" + sort, PARAM_ENTITYTYPE, "" + entityType);
	}

	public static List<NameValuePair> buildArticleType(String articleId, String type) {
		return build(PARAM_ARTICLEID, articleId, PARAM_TYPE, type);
	}

	public static List<NameValuePair> buildArticleShare(String articleId, boolean likeSync) {
		// share=1 is added only when likeSync is true. Otherwise the list holds just articleId.
		return likeSync ? build(PARAM_ARTICLEID, articleId, PARAM_SHARE, "1") : build(PARAM_ARTICLEID, articleId);
	}

	public static List<NameValuePair> buildArticle(String articleId) {
		return build(PARAM_ARTICLEID, articleId);
	}

	public static List<NameValuePair> buildArticleTrade(String articleItemId, boolean setClose) {
		// The item id goes under "itemId". setClose picks between the fixed action words "close"
		// and "open".
		return build(PARAM_ITEM_ID, articleItemId, PARAM_ACTION, setClose ? "close" : "open");
	}

	public static List<NameValuePair> buildDiscoverSub(String topicId, String offset) {
		// A null offset becomes "0". An empty one is dropped.
		return build(PARAM_TOPICID, topicId, PARAM_OFFSET, offset == null ? "0" : offset);
	}

	public static List<NameValuePair> buildOffset(String offset) {
		return build(PARAM_OFFSET, offset == null ? "0" : offset);
	}

	public static List<NameValuePair> buildContribList(String offset, String size, String type, String sort,
			String filter) {
		// Null arguments get defaults: offset "0", size "20", type "0", sort "0", filter "0".
		// Empty strings are not replaced and are dropped by append, so those pairs go missing.
		return build(PARAM_OFFSET, offset == null ? "0" : offset, PARAM_SIZE, size == null ? "20" : size, PARAM_TYPE,
				type == null ? "0" : type, PARAM_SORT, sort == null ? "0" : sort, PARAM_FILTER, filter == null ? "0"
						: filter);
	}

	public static List<NameValuePair> buildContribPost(String text, String image, String loc, String target) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(3);
		// text is added directly, without append, so a text pair is present even when text is null
		// or empty. The other three are added only when non-empty, with target sent under
		// "targets". Up to four pairs come out, although the capacity is 3.
		params.add(new BasicNameValuePair(PARAM_TEXT, text));
		if (image != null && image.length() > 0)
			params.add(new BasicNameValuePair(PARAM_IMAGE, image));
		if (loc != null && loc.length() > 0)
			params.add(new BasicNameValuePair(PARAM_LOC, loc));
		if (target != null && target.length() > 0)
			params.add(new BasicNameValuePair(PARAM_TARGETS, target));
		return params;
	}

	public static List<NameValuePair> buildContribUpdate(String id, String text, String image, String loc,
			String target) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(5);
		// id is optional and comes first. text is then always added, in the same unchecked way as
		// in buildContribPost.
		if (id != null && id.length() > 0)
			params.add(new BasicNameValuePair(PARAM_ID, id));
		params.add(new BasicNameValuePair(PARAM_TEXT, text));
		if (image != null && image.length() > 0)
			params.add(new BasicNameValuePair(PARAM_IMAGE, image));
		if (loc != null && loc.length() > 0)
			params.add(new BasicNameValuePair(PARAM_LOC, loc));
		if (target != null && target.length() > 0)
			params.add(new BasicNameValuePair(PARAM_TARGETS, target));
		return params;
	}

	public static List<NameValuePair> buildMyLiked(String offset) {
		// full is fixed to "1", and a null offset defaults to "0".
		return build(PARAM_OFFSET, offset == null ? "0" : offset, PARAM_FULL, "1");
	}

	public static List<NameValuePair> buildIds(String ids) {
		return build(PARAM_IDS, ids);
	}

	public static List<NameValuePair> buildId(String id) {
		return build(PARAM_ID, id);
	}

	public static List<NameValuePair> buildActive(String source, String verify) {
		// Both pairs are dropped independently when null or empty.
		return build(PARAM_SOURCE, source, PARAM_VERIFY, verify);
	}

	public static List<NameValuePair> buildClient(String client) {

		return build(PARAM_CLIENT, client);
	}

	public static List<NameValuePair> buildUnbind(String target) {

		// logout is fixed to "0", so that pair is always present even when target is dropped.
		return build(PARAM_TARGET, target, PARAM_LOGOUT, "0");
	}

	public static List<NameValuePair> buildCommentArticle(String articleId, String commentId, String comment,
			boolean share, String images, String type) {
		// When StringUtils.isBlank accepts commentId, the commentId pair is left out. Otherwise it
		// goes between articleId and share. share is always sent as "1" or "0".
		return StringUtils.isBlank(commentId) ? build(PARAM_TEXT, comment, PARAM_ARTICLEID, articleId, PARAM_SHARE,
				share ? "1" : "0", PARAM_IMAGES, images, PARAM_TYPE, type) : build(PARAM_TEXT, comment, PARAM_ARTICLEID,
				articleId, PARAM_COMMENT_ID, commentId, PARAM_SHARE, share ? "1" : "0", PARAM_IMAGES, images, PARAM_TYPE,
				type);
	}

	public static List<NameValuePair> buildShareArticle(String articleId, String target, String text,
			String imageId, int type) {
		// A null imageId becomes "", which append then skips, so both null and "" leave out the
		// imageId pair. type is always present.
		return build(PARAM_ARTICLEID, articleId, PARAM_TARGET, target, PARAM_TEXT, text, PARAM_IMAGE_ID, imageId == null ? ""
				: imageId, PARAM_TYPE, "" + type);
	}

	public static List<NameValuePair> buildShareCoupon(String couponId, String target, String text, String imageId,
			int shareType) {
		// Same shape as buildShareArticle, with couponId in place of articleId.
		return build(PARAM_COUPONID, couponId, PARAM_TARGET, target, PARAM_TEXT, text, PARAM_IMAGE_ID, imageId == null ? ""
				: imageId, PARAM_TYPE, "" + shareType);
	}

	public static List<NameValuePair> buildUpdateCouponParam(String couponId, String name, String val) {
		// The updated field's name and value travel as separate name and val pairs.
		return build(PARAM_COUPONID, couponId, PARAM_NAME, name, PARAM_VAL, val);
	}

	public static List<NameValuePair> buildShareText(String articleId, String target) {
		return build(PARAM_ARTICLEID, articleId, PARAM_TARGET, target);
	}

	public static List<NameValuePair> buildAppSearch(String keyword, String offset) {
		// offset has no default here, unlike in buildSearch.
		return build(PARAM_KEYWORD, keyword, PARAM_OFFSET, offset);
	}

	public static List<NameValuePair> buildSearch(String keyword, String offset, String clipId) {
		// type is fixed to SEARCH_TYPE_ARTICLE and full to "1". A null offset becomes "0". clipId
		// is dropped when null or empty.
		return build(PARAM_KEYWORD, keyword, PARAM_OFFSET, offset == null ? "0" : offset, PARAM_FULL, "1", PARAM_TYPE,
				SEARCH_TYPE_ARTICLE, PARAM_CLIPID, clipId);
	}

	public static List<NameValuePair> buildCounts(String topicIds, String sourceIds) {
		return build(PARAM_TOPICIDS, topicIds, PARAM_SOURCEIDS, sourceIds);
	}

	public static List<NameValuePair> buildFeedback(String content) {
		return build(PARAM_CONTENT, content);
	}

	/**
	 * Each build overload takes alternating name and value arguments and appends them in order
	 * through append. The result can therefore be shorter than the argument count, down to an
	 * empty list.
	 */
	private static List<NameValuePair> build(String name, String value1, String name2, String value2) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		append(params, name, value1);
		append(params, name2, value2);
		return params;
	}

	private static List<NameValuePair> build(String name, String value) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		append(params, name, value);
		return params;
	}

	private static List<NameValuePair> build(String name1, String value1, String name2, String value2, String name3,
			String value3) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(3);
		append(params, name1, value1);
		append(params, name2, value2);
		append(params, name3, value3);
		return params;
	}

	private static List<NameValuePair> build(String name1, String value1, String name2, String value2, String name3,
			String value3, String name4, String value4) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(4);
		append(params, name1, value1);
		append(params, name2, value2);
		append(params, name3, value3);
		append(params, name4, value4);
		return params;
	}

	private static List<NameValuePair> build(String name1, String value1, String name2, String value2, String name3,
			String value3, String name4, String value4, String name5, String value5) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(5);
		append(params, name1, value1);
		append(params, name2, value2);
		append(params, name3, value3);
		append(params, name4, value4);
		append(params, name5, value5);
		return params;
	}

	private static List<NameValuePair> build(String name1, String value1, String name2, String value2, String name3,
			String value3, String name4, String value4, String name5, String value5, String name6, String value6) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(6);
		append(params, name1, value1);
		append(params, name2, value2);
		append(params, name3, value3);
		append(params, name4, value4);
		append(params, name5, value5);
		append(params, name6, value6);
		return params;
	}

	private static List<NameValuePair> build(String name1, String value1, String name2, String value2, String name3,
			String value3, String name4, String value4, String name5, String value5, String name6, String value6,
			String name7, String value7) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(7);
		append(params, name1, value1);
		append(params, name2, value2);
		append(params, name3, value3);
		append(params, name4, value4);
		append(params, name5, value5);
		append(params, name6, value6);
		append(params, name7, value7);
		return params;
	}

	private static List<NameValuePair> build(String name1, String value1, String name2, String value2, String name3,
			String value3, String name4, String value4, String name5, String value5, String name6, String value6,
			String name7, String value7, String name8, String value8) {
		// The capacity of 7 is only a starting size. ArrayList grows when all eight pairs are
		// present.
		List<NameValuePair> params = new ArrayList<NameValuePair>(7);
		append(params, name1, value1);
		append(params, name2, value2);
		append(params, name3, value3);
		append(params, name4, value4);
		append(params, name5, value5);
		append(params, name6, value6);
		append(params, name7, value7);
		append(params, name8, value8);
		return params;
	}

	private static List<NameValuePair> build(String name1, String value1, String name2, String value2, String name3,
			String value3, String name4, String value4, String name5, String value5, String name6, String value6,
			String name7, String value7, String name8, String value8, String name9, String value9, String name10,
			String value10) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(10);
		append(params, name1, value1);
		append(params, name2, value2);
		append(params, name3, value3);
		append(params, name4, value4);
		append(params, name5, value5);
		append(params, name6, value6);
		append(params, name7, value7);
		append(params, name8, value8);
		append(params, name9, value9);
		append(params, name10, value10);
		return params;
	}

	private static List<NameValuePair> build(String name1, String value1, String name2, String value2, String name3,
			String value3, String name4, String value4, String name5, String value5, String name6, String value6,
			String name7, String value7, String name8, String value8, String name9, String value9, String name10,
			String value10, String name11, String value11, String name12, String value12, String name13, String value13,
			String name14, String value14, String name15, String value15) {
		// This overload and the sixteen-pair one start at capacity 21, the same as the largest
		// overload. The list holds only the pairs that survive append.
		List<NameValuePair> params = new ArrayList<NameValuePair>(21);
		append(params, name1, value1);
		append(params, name2, value2);
		append(params, name3, value3);
		append(params, name4, value4);
		append(params, name5, value5);
		append(params, name6, value6);
		append(params, name7, value7);
		append(params, name8, value8);
		append(params, name9, value9);
		append(params, name10, value10);
		append(params, name11, value11);
		append(params, name12, value12);
		append(params, name13, value13);
		append(params, name14, value14);
		append(params, name15, value15);
		return params;
	}

	private static List<NameValuePair> build(String name1, String value1, String name2, String value2, String name3,
			String value3, String name4, String value4, String name5, String value5, String name6, String value6,
			String name7, String value7, String name8, String value8, String name9, String value9, String name10,
			String value10, String name11, String value11, String name12, String value12, String name13, String value13,
			String name14, String value14, String name15, String value15, String name16, String value16) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(21);
		append(params, name1, value1);
		append(params, name2, value2);
		append(params, name3, value3);
		append(params, name4, value4);
		append(params, name5, value5);
		append(params, name6, value6);
		append(params, name7, value7);
		append(params, name8, value8);
		append(params, name9, value9);
		append(params, name10, value10);
		append(params, name11, value11);
		append(params, name12, value12);
		append(params, name13, value13);
		append(params, name14, value14);
		append(params, name15, value15);
		append(params, name16, value16);
		return params;
	}

	private static List<NameValuePair> build(String name1, String value1, String name2, String value2, String name3,
			String value3, String name4, String value4, String name5, String value5, String name6, String value6,
			String name7, String value7, String name8, String value8, String name9, String value9, String name10,
			String value10, String name11, String value11, String name12, String value12, String name13, String value13,
			String name14, String value14, String name15, String value15, String name16, String value16, String name17,
			String value17, String name18, String value18, String name19, String value19, String name20, String value20,
			String name21, String value21) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(21);
		append(params, name1, value1);
		append(params, name2, value2);
		append(params, name3, value3);
		append(params, name4, value4);
		append(params, name5, value5);
		append(params, name6, value6);
		append(params, name7, value7);
		append(params, name8, value8);
		append(params, name9, value9);
		append(params, name10, value10);
		append(params, name11, value11);
		append(params, name12, value12);
		append(params, name13, value13);
		append(params, name14, value14);
		append(params, name15, value15);
		append(params, name16, value16);
		append(params, name17, value17);
		append(params, name18, value18);
		append(params, name19, value19);
		append(params, name20, value20);
		append(params, name21, value21);
		return params;
	}

	// Skips pairs whose value is null or empty
	private static void append(List<NameValuePair> params, String name, String value) {
		// Only the value is checked, so a value of spaces, e.g. " ", has length above zero and is
		// sent. The name is passed on unchecked.
		if (value != null && value.length() > 0) {
			params.add(new BasicNameValuePair(name, value));
		}
	}

	public static List<NameValuePair> buildShareApp(String text, String targets) {
		// targets is the plural key here, while the share methods use target.
		return build(PARAM_TEXT, text, PARAM_TARGETS, targets);
	}

	public static List<NameValuePair> buildConfirmContrib(String contribId, String clipId, String title, String text,
			String note, String tagId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(6);
		append(params, PARAM_CONTRIBID, contribId);
		append(params, PARAM_CLIPID, clipId);
		append(params, PARAM_TITLE, title);
		append(params, PARAM_TEXT, text);
		append(params, PARAM_NOTE, note);
		// tagId always comes last and only when non-empty, the same rule append itself applies.
		if (tagId != null && tagId.length() > 0) {
			append(params, PARAM_TAG_ID, tagId);
		}
		return params;
	}

	public static List<NameValuePair> buildPostArticle(String image, String text, String clipId, String title,
			String note, String loc, String target, String card, String tagId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(9);
		// The image argument goes under the "imageId" key. The order is imageId, text, title,
		// note, clipId, loc, target, card, tagId, which is not the parameter order.
		append(params, PARAM_IMAGE_ID, image);
		append(params, PARAM_TEXT, text);
		append(params, PARAM_TITLE, title);
		append(params, PARAM_NOTE, note);
		append(params, PARAM_CLIPID, clipId);
		append(params, PARAM_LOC, loc);
		append(params, PARAM_TARGET, target);
		append(params, PARAM_CARD, card);
		if (tagId != null && tagId.length() > 0) {
			append(params, PARAM_TAG_ID, tagId);
		}
		return params;
	}

	public static List<NameValuePair> buildEditTextArticle(String itemId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		// Gives an empty list when itemId is null or empty.
		append(params, PARAM_ITEM_ID, itemId);
		return params;
	}

	public static List<NameValuePair> buildUpdateArticle(String itemId, String title, String content, String name,
			String address, String phone) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(6);
		// content is sent under the "text" key. name, address and phone follow title and text.
		append(params, PARAM_ITEM_ID, itemId);
		append(params, PARAM_TITLE, title);
		append(params, PARAM_TEXT, content);
		append(params, PARAM_NAME, name);
		append(params, PARAM_ADDRESS, address);
		append(params, PARAM_PHONE, phone);
		return params;
	}

	public static List<NameValuePair> buildDestoryContrib(String contribId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		append(params, PARAM_CONTRIBID, contribId);
		return params;
	}

	public static List<NameValuePair> buildComment2Me(String offset, String size) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		// Neither value gets a default, so a null offset is left out.
		append(params, PARAM_OFFSET, offset);
		append(params, PARAM_SIZE, size);
		return params;
	}

	public static List<NameValuePair> buildUserComments(String userId, String page, String size) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		// page comes first and userId last. Up to three pairs come out, although the capacity is
		// 2.
		append(params, PARAM_PAGE, page);
		append(params, PARAM_SIZE, size);
		append(params, PARAM_USER_ID, userId);
		return params;
	}

	public static List<NameValuePair> buildUserUpdate(String name, String avatar) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		// Each field is added only when StringUtils.isNotBlank accepts it. If both are rejected,
		// the result is an empty list.
		if (StringUtils.isNotBlank(name)) {
			append(params, PARAM_NAME, name);
		}
		if (StringUtils.isNotBlank(avatar)) {
			append(params, PARAM_AVATAR, avatar);
		}
		return params;
	}

	public static List<NameValuePair> buildLogPost(String z, String t) {
		// Values are passed straight through and dropped when null or empty.
		return build(PARAM_Z, z, PARAM_T, t);
	}

	public static List<NameValuePair> buildContribMessage(String offset, String size, String since, String isNew) {
		// The order is offset, size, new, since, not the parameter order. isNew goes under the
		// "new" key.
		return build(PARAM_OFFSET, offset, PARAM_SIZE, size, PARAM_NEW, isNew, PARAM_SINCE, since);
	}

	public static List<NameValuePair> buildUid(String uid) {

		return build(PARAM_UID, uid);
	}

	public static List<NameValuePair> buildAppCountsRequest(String lastChattingTime) {
		List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		// The "user" key carries lastChattingTime. When StringUtils.isNotBlank rejects it, the
		// fixed value "1" is sent under the same key instead.
		if (StringUtils.isNotBlank(lastChattingTime)) {
			append(params, PARAM_USER, lastChattingTime);
		} else {
			append(params, PARAM_USER, "1");
		}
		return params;
	}

	public static List<NameValuePair> buildOrderSimply(String name, String tel, String qq, String email,
			String address, String memo, String fieldNames, String title, String desc, String itemId, String imageId,
			String clipId, String tagId, String open, String close, String msg, String pics, String lat, String lng) {
		// Sends twenty-one pairs through the largest overload. open and close go under openTime
		// and closeTime. type and v are fixed to "2", so those last two pairs are always present.
		return build(PARAM_NAME, name, PARAM_TEL, tel, PARAM_QQ, qq, PARAM_EMAIL, email, PARAM_ADDRESS, address,
				PARAM_MEMO, memo, PARAM_FIELDNAMES, fieldNames, PARAM_TITLE, title, PARAM_DESC, desc, PARAM_ITEM_ID,
				itemId, PARAM_IMAGE_ID, imageId, PARAM_CLIPID, clipId, PARAM_TAG_ID, tagId, PARAM_OPEN_TIME, open,
				PARAM_CLOSE_TIME, close, PARAM_MSG, msg, PARAM_PICS, pics, PARAM_LAT, lat, PARAM_LNG, lng, PARAM_TYPE,
				"2", PARAM_VERSION, "2");
	}

	public static List<NameValuePair> buildAppIdOffsetSize(String appId, String deviceId, String lbs, String offset,
			String size) {
		// Pairs go in the order appId, deviceId, lbs, offset, size, with no defaults.
		return build(PARAM_APPID, appId, PARAM_DEVICEID, deviceId, PARAM_LBS, lbs, PARAM_OFFSET, offset, PARAM_SIZE, size);
	}

	public static List<NameValuePair> buildSearchRegion(String keyWord, String appId, String deviceId, String lbs,
			String offset, String size) {
		// keyword is the first pair. The rest follow the same order as in buildAppIdOffsetSize.
		return build(PARAM_KEYWORD, keyWord, PARAM_APPID, appId, PARAM_DEVICEID, deviceId, PARAM_LBS, lbs, PARAM_OFFSET,
				offset, PARAM_SIZE, size);
	}

	public static List<NameValuePair> buildRegion(String regionId) {
		return build(PARAM_REGION, regionId);
	}

	public static List<NameValuePair> buildStatusOffset(int status, String offset) {
		// status is an int and always sent. offset is dropped when null or empty.
		return build(PARAM_STATUS, "" + status, PARAM_OFFSET, offset);
	}

	public static List<NameValuePair> buildCreateCoupon(String shopItemId, String title, String images, String desc,
			String from, String to, int total, String startTime) {
		// Eight pairs go through the eight-pair overload. shopItemId goes under "itemId", total is
		// always sent, and startTime is last.
		return build(PARAM_ITEM_ID, shopItemId, PARAM_TITLE, title, PARAM_IMAGES, images, PARAM_DESC, desc, PARAM_FROM,
				from, PARAM_TO, to, PARAM_TOTAL, "" + total, PARAM_START_TIME, startTime);
	}

	public static List<NameValuePair> buildUpdateCoupon(String couponId, String title, String images, String desc,
			String from, String to, int total) {
		// Same as buildCreateCoupon, but keyed by couponId and with no startTime.
		return build(PARAM_COUPONID, couponId, PARAM_TITLE, title, PARAM_IMAGES, images, PARAM_DESC, desc, PARAM_FROM,
				from, PARAM_TO, to, PARAM_TOTAL, "" + total);
	}

	public static List<NameValuePair> buildGetCoupon(String couponId, String lat, String lng) {
		String lbs = null;
		// Both coordinates must pass StringUtils.isNotBlank. Otherwise lbs stays null and is
		// dropped.
		if (StringUtils.isNotBlank(lat) && StringUtils.isNotBlank(lng)) {
			// Longitude comes before latitude. For example, lat "31.2" and lng "121.5" give
			// lbs=121.5,31.2.
			lbs = lng + "," + lat;
		}
		return build(PARAM_COUPONID, couponId, PARAM_LBS, lbs);
	}

	public static List<NameValuePair> buildCouponId(String couponId) {
		return build(PARAM_COUPONID, couponId);
	}

	public static List<NameValuePair> buildItemIdStatus(String itemId, int status) {
		// status always goes out as decimal text.
		return build(PARAM_ITEM_ID, itemId, PARAM_STATUS, "" + status);
	}

	public static List<NameValuePair> buildNum(String num) {
		return build(PARAM_NUM, num);
	}

	public static List<NameValuePair> buildTextItemId(String text, String itemId) {
		return build(PARAM_TEXT, text, PARAM_ITEM_ID, itemId);
	}

	public static List<NameValuePair> buildRotate(String id, String degree, String newId) {
		// degree is a String here and is sent under the singular "degree" key, unlike the int
		// degrees in buildFile.
		return build(PARAM_ID, id, PARAM_DEGREE, degree, PARAM_NEWID, newId);
	}

	public static List<NameValuePair> buildPhone(String phone) {
		return build(PARAM_PHONE, phone);
	}

	public static List<NameValuePair> buildAccountSet(String itemId, String account, String name, String bankName,
			String branchName, String code) {
		// Pairs go in the order itemId, account, name, bankName, branchName, code. Any empty field
		// is left out.
		return build(PARAM_ITEM_ID, itemId, PARAM_ACCOUNT, account, PARAM_NAME, name, PARAM_BANK_NAME, bankName,
				PARAM_BRANCH_NAME, branchName, PARAM_CODE, code);
	}

	public static List<NameValuePair> buildWithdrawApply(String itemId, Float amount, String password) {
		// amount is unboxed for Float.toString, so a null amount throws NullPointerException. For
		// example, 12.5f gives "12.5" and 100f gives "100.0".
		return build(PARAM_ITEM_ID, itemId, PARAM_AMOUNT, Float.toString(amount), PARAM_PASSWORD, password);
	}

	public static List<NameValuePair> buildItemIdStatusOffsetSize(String itemId, int status, String offset, String size) {
		// status is always present. offset and size have no defaults.
		return build(PARAM_ITEM_ID, itemId, PARAM_STATUS, "" + status, PARAM_OFFSET, offset, PARAM_SIZE, size);
	}

	public static List<NameValuePair> buildItemIdEnable(String itemId, boolean enable) {
		// enable is always sent as "1" or "0".
		return build(PARAM_ITEM_ID, itemId, PARAM_ENABLE, enable ? "1" : "0");
	}

	public static List<NameValuePair> buildTypeStatusOffsetSize(String type, String status, String offset, String size) {
		return build(PARAM_TYPE, type, PARAM_STATUS, status, PARAM_OFFSET, offset, PARAM_SIZE, size);
	}

	public static List<NameValuePair> buildClipOrderLbsOffsetSize(String clipId, String order, String lbs,
			String offset, String size, String productType, String nextStatus) {
		// The pair order differs from the parameter order: clipId, offset, size, order, lbs, type,
		// nextStatus. productType is sent under "type".
		return build(PARAM_CLIPID, clipId, PARAM_OFFSET, offset, PARAM_SIZE, size, PARAM_ORDER, order, PARAM_LBS, lbs,
				PARAM_TYPE, productType, PARAM_NEXT_STATUS, nextStatus);
	}

	public static List<NameValuePair> buildItemIdDeletedOffsetSize(String itemId, boolean deleted, String offset,
			String size, String order, String asc, String type, String status) {
		// deleted=false maps to null, which append drops. Only true adds deleted=1, so a false
		// flag leaves no deleted pair at all.
		return build(PARAM_ITEM_ID, itemId, PARAM_DELETED, deleted ? "1" : null, PARAM_OFFSET, offset, PARAM_SIZE, size,
				PARAM_ORDER, order, PARAM_ASC, asc, PARAM_TYPE, type, PARAM_STATUS, status);
	}

	public static List<NameValuePair> buildLikeComment(String commentId, int action) {
		// action is always present as decimal text.
		return build(PARAM_COMMENT_ID, commentId, PARAM_ACTION, "" + action);
	}

	public static List<NameValuePair> buildTypeOffsetSizeLbs(String type, String offset, String size, String lbs) {
		// lbs is the last pair and is dropped when null or empty.
		return build(PARAM_TYPE, type, PARAM_OFFSET, offset, PARAM_SIZE, size, PARAM_LBS, lbs);
	}

	public static List<NameValuePair> buildOrderDeliveryGet(String itemId) {
		// Gives the same list as buildItemId.
		return build(PARAM_ITEM_ID, itemId);
	}

	public static List<NameValuePair> buildOrderDeliverySet(String itemId, OrderDeliveryMeta orderDeliveryMeta) {

		// orderDeliveryMeta must not be null, since its getters are called directly. Each getter
		// value is kept or dropped by append like any other argument.
		return build(PARAM_ITEM_ID, itemId, PARAM_SELF, orderDeliveryMeta.getSelf(), PARAM_ADDRESS,
				orderDeliveryMeta.getAddress(), PARAM_TO_HOME, orderDeliveryMeta.getToHome(), PARAM_MIN_AMOUNT,
				orderDeliveryMeta.getMinAmount());
	}

	public static List<NameValuePair> buildOrderRemove(String itemId, String withdraw) {
		// withdraw is dropped when null or empty, leaving only itemId.
		return build(PARAM_ITEM_ID, itemId, PARAM_WITHDRAW, withdraw);
	}

}
