/*
 * Records the app's analytics events through static methods that forward to EventTrace, each
 * pairing a fixed event-name constant with an optional label string. init requests an online
 * config update, reads the "activityDurationTrack" parameter to switch page-duration tracking,
 * then fixes daily reporting, debug output on and location off. registerExceptionFeedback stores
 * its Context in a static field, and every overload without a Context parameter reuses it, so that
 * call must come first or those overloads pass null. The image IO exception events build their
 * event name at call time by prefixing the cache directory.
 */
package com.dormevio.zhiyue.android.utils.trace;

import android.content.Context;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.utils.Log;

public class ZhiyueEventTrace {

	/**
	 * Set only by registerExceptionFeedback and read by each overload that takes no Context; it
	 * stays null until that call.
	 */
	static Context context;

	private static final String TAG = "ZhiyueEventTrace";

	/**
	 * Key of the online config parameter read by getActivityDurationTrackConf; init compares its
	 * value to "true".
	 */
	private static final String activityDurationTrack = "activityDurationTrack";

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		// Runs before the parameter read below, so that read comes after an update request.
		updateOnlineConf(context);

		String trackConf = getActivityDurationTrackConf(context);
		// Only "true" in any letter case enables tracking; null, empty, "1" or "yes" all take the
		// false branch.
		if (trackConf != null && trackConf.equalsIgnoreCase("true")) {
			Log.d(TAG, "activityDurationTrackConf = true");
			setActivityDurationTrack(true);
		} else {
			Log.d(TAG, "activityDurationTrackConf = false");
			setActivityDurationTrack(false);
		}

		// init always ends with these fixed settings, whatever the online config says.
		setReportPolicy(context, ZhiyueReportPolicy.DAILY);
		setDebugMode(true);
		setAutoLocation(false);
	}

	/**
	 * May return null, which init treats the same as any value other than "true".
	 */
	public static String getActivityDurationTrackConf(Context context) {
		return EventTrace.getConfigParams(context, activityDurationTrack);
	}

	/**
	 * Report policies passed to EventTrace as integers; the numbers are not consecutive (0, 1, 4,
	 * 5, 6).
	 */
	public enum ZhiyueReportPolicy {
		/**
		 * 实时发送
		 */
		REALTIME(0),
		/**
		 * 启动发送
		 */
		BATCH_AT_LAUNCH(1),
		/**
		 * 日发送
		 */
		DAILY(4),
		/**
		 * 仅在 WiFi下启动时发送
		 */
		WIFIONLY(5),
		/**
		 * 间隔一段时间发送
		 */
		BATCH_BY_INTERVAL(6);

		/**
		 * The integer handed on by setReportPolicy; changing a number changes what EventTrace
		 * receives.
		 */
		final int value;

		ZhiyueReportPolicy(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * 设定是否启用GPS等位置调用。
	 * 
	 * @param mode
	 */
	public static void setAutoLocation(boolean mode) {
		EventTrace.setAutoLocation(mode);
	}

	/**
	 * 是否打开日志输出，上线发布时建议关闭该选项。
	 * 
	 * @param enabled
	 */
	public static void setDebugMode(boolean enabled) {
		EventTrace.setDebugModel(enabled);
	}

	/**
	 * 设置发送事件的模式，请调用 ZhiyueReportPolicy设定发送策略。
	 * 
	 * @param context
	 * @param mode
	 */
	public static void setReportPolicy(Context context,
			ZhiyueReportPolicy mode) {
		// Only the integer crosses over, e.g. DAILY sends 4.
		EventTrace.setReportPolicy(context, mode.getValue());
	}

	/**
	 * 更新在线参数配置。
	 */
	public static void updateOnlineConf(Context context) {
		EventTrace.updateOnlineConf(context);
	}

	/**
	 * 是否同时监测Activity页面流程(即按页面切换监测数据)。
	 * 
	 * @param enabled
	 */
	public static void setActivityDurationTrack(boolean enabled) {
		EventTrace.setActivityDurationTrack(enabled);
	}

	/**
	 * 一般建议在Activity 的onResume 方法中，调用。
	 * 
	 * @param context
	 */
	public static void onResume(Context context) {
		EventTrace.onResume(context);
	}

	/**
	 * 一般建议在Activity 的onPause 方法中，调用。
	 * 
	 * @param context
	 */
	public static void onPause(Context context) {
		EventTrace.onPause(context);
	}

	/**
	 * 对 App 进行错误信息收集，需要在Application 中onCreate 方法中调用。
	 * 
	 * @param context
	 */
	public static void registerExceptionFeedback(Context context) {
		EventTrace.registerExceptionFeedback(context);
		// Stores the Context after registering, and it is kept for the rest of the process for the
		// Context-less overloads below.
		ZhiyueEventTrace.context = context;
	}

	/**
	 * 开始文章观看时发送
	 * 
	 * @param context
	 *            应用上下文
	 * @param articleId
	 *            文章Id
	 */
	public static void beginViewArticle(Context context, String articleId) {
		// Pairs with endViewArticle(Context, String), which uses the same event name and
		// articleId.
		EventTrace.onEventBegin(context, EVENT_VIEW_ARTICLE, articleId);
	}

	/**
	 * 开始文章观看时发送
	 * 
	 * @param context
	 *            应用上下文
	 */
	public static void beginViewArticle(Context context) {
		// Pairs with endViewArticle(Context), which ends the same event without a label.
		EventTrace.onEventBegin(context, EVENT_VIEW_ARTICLE);
	}

	/**
	 * 记录文章观看结束前调用
	 * 
	 * @param context
	 *            应用上下文
	 * @param articleId
	 *            文章Id
	 */
	public static void endViewArticle(Context context, String articleId) {
		EventTrace.onEventEnd(context, EVENT_VIEW_ARTICLE, articleId);
	}

	/**
	 * 记录文章观看结束前调用
	 * 
	 * @param context
	 *            应用上下文
	 */
	public static void endViewArticle(Context context) {
		EventTrace.onEventEnd(context, EVENT_VIEW_ARTICLE);
	}

	/**
	 * 记录文章观看
	 * 
	 * @param context
	 *            应用上下文
	 * @param articleId
	 *            文章Id
	 */
	public static void viewArticle(Context context, String articleId) {
		// Records a single event instead of a begin/end pair.
		EventTrace.onEvent(context, EVENT_VIEW_ARTICLE, articleId);
	}

	/**
	 * 记录文章观看
	 * 
	 * @param context
	 *            应用上下文
	 */
	public static void viewArticle(Context context) {
		EventTrace.onEvent(context, EVENT_VIEW_ARTICLE);
	}

	/**
	 * 记录文章图片观看
	 * 
	 * @param context
	 *            应用上下文
	 * @param articleId
	 *            文章Id
	 */
	public static void viewArticleImage(Context context, String articleId) {
		EventTrace.onEvent(context, EVENT_VIEW_ARTICLE_IMAGE, articleId);
	}

	/**
	 * 记录文章图片观看
	 * 
	 * @param context
	 *            应用上下文
	 */
	public static void viewArticleImage(Context context) {
		EventTrace.onEvent(context, EVENT_VIEW_ARTICLE_IMAGE);
	}

	public static void goSetting(Context context) {
		EventTrace.onEvent(context, EVENT_GO_SETTING);
	}

	public static void goComment(Context context) {
		EventTrace.onEvent(context, EVENT_GO_COMMENT);
	}

	public static void goPost(Context context) {
		EventTrace.onEvent(context, EVENT_GO_POST);
	}

	public static void selectPicture(Context context) {
		EventTrace.onEvent(context, EVENT_SELECT_PICTRUE);
	}

	public static void takePicture(Context context) {
		EventTrace.onEvent(context, EVENT_TAKE_PICTRUE);
	}

	public static void uploadPictureFail(Context context, long beginUploadSize) {
		// The long becomes its decimal text as the label, e.g. 2048 gives "2048".
		EventTrace.onEvent(context, EVENT_UPLOAD_PICTRUE_FAIL, beginUploadSize
				+ "");
	}

	public static void setFontSize(Context context, String note) {
		EventTrace.onEvent(context, EVENT_SET_FONTSIZE, note);
	}

	public static void setScreenBrightness(Context context) {
		EventTrace.onEvent(context, EVENT_SET_SCREEN_BRIGHTNESS);
	}

	public static void clearCache(Context context, long cacheSize) {
		// Same conversion as uploadPictureFail: a cacheSize of 0 is sent as "0".
		EventTrace.onEvent(context, EVENT_CLEARE_CACHE, cacheSize + "");
	}

	public static void setAutoShare(Context context, boolean isAutoShare) {
		// The boolean is sent as the literal label "true" or "false".
		EventTrace.onEvent(context, EVENT_SET_AUTO_SHARE, isAutoShare ? "true"
				: "false");
	}

	public static void commitLikeFailed(Context context) {
		EventTrace.onEvent(context, EVENT_COMMIT_LIKE_FAIL);
	}

	public static void commentFailed(Context context, String note) {
		EventTrace.onEvent(context, EVENT_COMMIT_COMMENT_FAIL, note);
	}

	/**
	 * 启动错误报告，网络错误
	 * 
	 * @param context
	 */
	public static void startFailedOnNetError(Context context) {
		EventTrace.onEvent(context, EVENT_START_FAIL_ON_NETERROR);
	}

	/**
	 * 启动错误报告，数据解析错误
	 * 
	 * @param context
	 */
	public static void startFailedOnDataError(Context context) {
		EventTrace.onEvent(context, EVENT_START_FAIL_ON_DATAERROR);
	}

	public static void startFailedOnError(Context context, String msg) {
		EventTrace.onEvent(context, EVENT_START_FAIL, msg);
	}

	public static void startException(Context context, String msg) {
		EventTrace.onEvent(context, EVENT_START_WARN, msg);
	}

	public static void startupSuccess(Context context, String duration) {
		EventTrace.onEvent(context, EVENT_STARTUP_SUCCESS, duration);
	}

	/**
	 * 报告错误(类似于出现崩溃)。
	 * 
	 * @param context
	 * @param e
	 */
	public static void reportError(Context context, Throwable e) {
		EventTrace.reportError(context, e);
	}

	/**
	 * 自定义事件，上报 Activity 栈信息
	 * 
	 * @param className
	 *            当前打开的 Activity 名称
	 */
	public static void onExceptionStack(Context context, String className) {
		EventTrace.onEvent(context, EVENT_EXCEPTION_ACTIVITY_STACK, className);
	}

	/**
	 * 报告读取 Provider 时的 IO 异常
	 * 
	 * @param ioExceptionLocation
	 *            异常位置
	 */
	public static void foundReadProviderIOException(String ioExceptionLocation) {
		// Delegates with the static context, so this needs registerExceptionFeedback to have run.
		foundReadProviderIOException(context, ioExceptionLocation);
	}

	public static void foundWriteProviderIOException(String ioExceptionLocation) {
		foundWriteProviderIOException(context, ioExceptionLocation);
	}

	public static void foundReadIMGIOException(String cacheImgDir,
			String ioExceptionLocation) {
		// Same delegation as above; the directory still becomes part of the event name.
		foundReadIMGIOException(context, cacheImgDir, ioExceptionLocation);
	}

	public static void foundWriteIMGIOException(String cacheImgDir,
			String ioExceptionLocation) {
		foundWriteIMGIOException(context, cacheImgDir, ioExceptionLocation);
	}

	/**
	 * 报告读取 Provider 时的 IO 异常
	 * 
	 * @param context
	 * @param ioExceptionLocation
	 *            异常位置
	 */
	public static void foundReadProviderIOException(Context context,
			String ioExceptionLocation) {
		// Read and write provider failures use separate event names, with the location as the
		// label.
		EventTrace.onEvent(context, EVENT_READ_PROVIDER_IOEX,
				ioExceptionLocation);
	}

	public static void foundWriteProviderIOException(Context context,
			String ioExceptionLocation) {
		EventTrace.onEvent(context, EVENT_WRITE_PROVIDER_IOEX,
				ioExceptionLocation);
	}

	public static void foundReadIMGIOException(Context context,
			String cacheImgDir, String ioExceptionLocation) {
		// Event name is the directory, a dash and the fixed suffix, e.g. "img" gives
		// "img-readImgIoException", so each directory is a separate event name.
		EventTrace.onEvent(context, cacheImgDir + "-" + EVENT_READ_IMG_IOEX,
				ioExceptionLocation);
	}

	public static void foundDraftFailedEvent(Context context, String circleId) {
		EventTrace.onEvent(context, EVENT_DRAFT_FAILED, circleId);
	}

	public static void foundDraftSuccessEvent(Context context, String circleId) {
		EventTrace.onEvent(context, EVENT_DRAFT_SUCCESS, circleId);
	}

	public static void foundDraftRetryEvent(Context context, String circleId) {
		EventTrace.onEvent(context, EVENT_DRAFT_RETRY, circleId);
	}

	public static void foundWriteIMGIOException(Context context,
			String cacheImgDir, String ioExceptionLocation) {
		// Built the same way as the read variant, e.g. "img-writeImgIoException".
		EventTrace.onEvent(context, cacheImgDir + "-" + EVENT_WRITE_IMG_IOEX,
				ioExceptionLocation);
	}

	/**
	 * @param mbWorkDir
	 */
	public static void foundCommonWriteIOException(Context context,
			String mbWorkDir) {
		// The working directory itself is the label, not part of the event name.
		EventTrace.onEvent(context, EVENT_WRITE_COMMON_IOEX, mbWorkDir);
	}

	public static void foundCommonWriteIOException(String mbWorkDir) {
		// Uses the static context, set by registerExceptionFeedback.
		foundCommonWriteIOException(context, mbWorkDir);
	}

	/**
	 * @param context
	 * @param mbWorkDir
	 */
	public static void foundCommonReadIOException(Context context,
			String mbWorkDir) {
		EventTrace.onEvent(context, EVENT_READ_COMMON_IOEX, mbWorkDir);
	}

	public static void updateApp(Context context, String shouldUpdate) {
		// shouldUpdate is passed through unchanged as the label.
		EventTrace.onEvent(context, EVENT_UPDATE_APP, shouldUpdate);
	}

	public static void foundCommonReadIOException(String mbWorkDir) {
		foundCommonReadIOException(context, mbWorkDir);
	}

	/**
	 * Event name used only by foundArticleMakeException.
	 */
	private static final String EVENT_ARTICLE_MAKE_FAILED = "artcileMakeFailed";

	public static void feedLoadStat(Context context, String feedUrl) {
		EventTrace.onEvent(context, EVENT_FEED_LOAD, feedUrl);
	}

	public static void feedLoadDetailStat(Context context, String status,
			ContentProviderTemplateMethod.ExcuteTrace time) {
		// Builds the label from the trace flags, e.g. status "success" with both flags set gives
		// "query success: local remote"; with only local it gives "query success: local " with a
		// trailing space; with neither it gives "query success: ".
		String log = "query " + status + ": ";
		if (time.excuteLocal)
			log += "local ";
		if (time.excuteRemote)
			log += "remote";
		// The label built above is sent through the String overload under the feedLoadDetail
		// event.
		feedLoadDetailStat(context, log);
		if ("success".equals(status)) {
			if (time.excuteLocal
					&& time.excuteRemote
					&& time.type == ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST) {
			}
		}
	}

	public static void feedLoadDetailStat(Context context, String orig) {
		// Takes a ready-made label, so callers can send any text under the same event.
		EventTrace.onEvent(context, EVENT_FEED_LOAD_DETAIL, orig);
	}

	public static void foundArticleMakeException(String articleId, Exception e) {
		// Label joins id and message, e.g. "articleId 42 exception:timeout"; a null message shows
		// as "exception:null" by string concatenation.
		EventTrace.onEvent(context, EVENT_ARTICLE_MAKE_FAILED, "articleId "
				+ articleId + " exception:" + e.getMessage());
	}

	public static void chattingMsgPostFailed(String msg) {
		// Uses the static context like the other Context-less methods.
		EventTrace.onEvent(context, EVENT_CHATTING_MSG_POST_FAILED, msg);
	}

	public static void realtimeMsgQueryTimes(String times) {
		// The count arrives as text and is sent unchanged as the label.
		EventTrace.onEvent(context, EVENT_REALTIME_MESSAGE_QUERY_TIMES, times);
	}

	private static final String EVENT_VIEW_COMMUNITY = "viewCommunity";

	/**
	 * Event name used by onExceptionStack, whose label is an Activity class name.
	 */
	private static final String EVENT_EXCEPTION_ACTIVITY_STACK = "activityStack";
	/**
	 * Event name used by feedLoadStat, with the feed URL as label.
	 */
	private static final String EVENT_FEED_LOAD = "feedLoad";
	private static final String EVENT_FEED_LOAD_DETAIL = "feedLoadDetail";

	public static void viewCommunity(Context context) {
		EventTrace.onEvent(context, EVENT_VIEW_COMMUNITY);
	}

	private static final String EVENT_CHATTING_MSG_POST_FAILED = "chattingMsgPostFailed";

	private static final String EVENT_REALTIME_MESSAGE_QUERY_TIMES = "realtimeMsgQueryTimes";

	private static final String EVENT_VIEW_ARTICLE = "viewArticle";

	private static final String EVENT_DRAFT_FAILED = "draftFailed";
	private static final String EVENT_DRAFT_SUCCESS = "draftSucess";
	private static final String EVENT_VIEW_ARTICLE_IMAGE = "viewArticleImage";
	private static final String EVENT_READ_PROVIDER_IOEX = "readProviderIoException";
	private static final String EVENT_WRITE_PROVIDER_IOEX = "writeProviderIoException";
	private static final String EVENT_DRAFT_RETRY = "draftRetry";
	private static final String EVENT_READ_COMMON_IOEX = "readCommonIoException";
	private static final String EVENT_WRITE_COMMON_IOEX = "writeCommonIoException";
	private static final String EVENT_READ_IMG_IOEX = "readImgIoException";
	private static final String EVENT_WRITE_IMG_IOEX = "writeImgIoException";
	private static final String EVENT_UPDATE_APP = "updateApp";
	private static final String EVENT_SET_FONTSIZE = "setFontSize";
	private static final String EVENT_CLEARE_CACHE = "clearCache";
	private static final String EVENT_SET_AUTO_SHARE = "setAutoShare";
	private static final String EVENT_COMMIT_COMMENT_FAIL = "commitCommentFail";
	private static final String EVENT_COMMIT_LIKE_FAIL = "commitLikeFail";
	private static final String EVENT_TAKE_PICTRUE = "takePicture";
	private static final String EVENT_UPLOAD_PICTRUE_FAIL = "uploadPictureFail";
	private static final String EVENT_SELECT_PICTRUE = "selectPicture";
	private static final String EVENT_GO_POST = "goPost";
	private static final String EVENT_GO_COMMENT = "goComment";
	private static final String EVENT_SET_SCREEN_BRIGHTNESS = "setScreenBrightness";
	private static final String EVENT_GO_SETTING = "goSetting";
	private static final String EVENT_START_FAIL_ON_NETERROR = "startFailOnNetError";
	private static final String EVENT_STARTUP_SUCCESS = "startupSuccess";
	private static final String EVENT_START_FAIL_ON_DATAERROR = "startFailOnDataError";
	private static final String EVENT_START_FAIL = "startFail";
	private static final String EVENT_START_WARN = "startException";
}
