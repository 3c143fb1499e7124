/*
 * Takes raw push JSON strings, parses each on a new worker thread into a PushVO, and routes it by
 * its NoticeType to a handler. Depending on the type, the handler posts a system notification,
 * shows an in-app dialog or notice, or wakes the application's message checker. Most outcomes,
 * including parse failures and ignored messages, are reported through UserClickCommiter with a
 * MessageProcessResult and a key built from the push's ct value. System notifications are gated by
 * per-user settings in needNofity and isForbiddenNight. Chat-style notices are merged with earlier
 * ones held in NoticeManager, and dialogs are posted to two Handlers bound to the constructing
 * thread.
 */
package com.dormevio.zhiyue.android.service;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.service.Notice.ShowType;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.vip.CouponDialog;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.CouponAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.CouponAsyncTask.CouponItemCallback;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter.MessageProcessResult;
import com.dormevio.zhiyue.android.view.ayncio.VipLogout;
import com.dormevio.zhiyue.android.view.utils.notification.ZhiyueNotification;

import java.util.Calendar;

public class MessageNotifyServiceImpl {

	private static final String TAG = "MessageNotifyServiceImpl";

	ZhiyueApplication application;

	NotificationManager mNotificationManager;
	ArticleInfoLoader articleInfoLoader;
	/**
	 * Holds the notices already shown, so the merging makeNotify can find the earlier notice for a
	 * push and replace its notification; clearHistory empties it.
	 */
	NoticeManager noticeManager;

	UserSettings userSettings;

	/**
	 * The couponHander and banHander field initializers run before this body on the same thread,
	 * so the object must be built on a thread with a Looper (normally the main thread).
	 */
	public MessageNotifyServiceImpl(ZhiyueApplication application,
			UserSettings settings) {
		this.application = application;

		ZhiyueModel zhiyueModel = application.getZhiyueModel();
		this.articleInfoLoader = new ArticleInfoLoader(zhiyueModel);
		this.mNotificationManager = application.getSystemManager()
				.getNotificationManager();
		this.noticeManager = new NoticeManager();
		this.userSettings = settings;
	}

	public void clearHistory() {
		// After this, a new push finds no earlier notice, so nothing is cancelled or merged until
		// history builds up again.
		noticeManager.clear();
	}

	/**
	 * True for local hours 0 to 7 and 22 to 23. For example, 23:30 gives hour 23 and returns true,
	 * while 08:00 gives hour 8 and returns false.
	 */
	private boolean inNight() {
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		return (hour >= 0 && hour < 8) || (hour >= 22);
	}

	/**
	 * Incremented only by start on the calling thread. Each message's value becomes the id of the
	 * system notification it may post.
	 */
	int noticeId = 0;

	public void start(final String message) {

		if (StringUtils.isNotBlank(message)) {

			// The value is copied into a final local before the worker starts, so later calls to
			// start do not change the id this message uses.
			noticeId++;
			final int currentNoticeId = noticeId;

			// Each call starts its own thread, so parsing, the synchronous article fetch and the
			// notification work all run off the caller's thread. Messages can therefore be
			// processed concurrently.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						PushVO pushVo = JsonParser.getValue(
								JsonObjectMapper.getObjectMapper(), message,
								PushVO.class);

						if (pushVo != null) {
							NoticeType type = NoticeType.getNoticeType(pushVo
									.getType());
							if (type != null) {
								// The pid is compared as a string. Pushes for an app id the
								// application does not handle are reported as IGNORED_FOR_APPID
								// and dropped.
								String appId = "" + pushVo.getPid();
								AppPackage app = application.getAppPackage();
								if (application.inchargeAppId(appId)) {
									addNotify(
											application.getAppContext()
													.getContext(), type,
											message, pushVo, app,
											currentNoticeId);
								} else {
									new UserClickCommiter(application)
											.commitMessageNofity(
													pushVo.getCt() + "_unknown",
													message,
													MessageProcessResult.IGNORED_FOR_APPID);
								}
							} else {
								new UserClickCommiter(application)
										.commitMessageNofity(
												pushVo.getCt() + "_unknown",
												message,
												MessageProcessResult.IGNORED_WRONG_TYPE);
							}
						} else {
							new UserClickCommiter(application)
									.commitMessageNofity("unknown", message,
											MessageProcessResult.FAIL_PARSE_MESSAGE);
						}

					} catch (Exception e) {
						new UserClickCommiter(application).commitMessageNofity(
								"unknown", message,
								MessageProcessResult.FAIL_PARSE_MESSAGE);

						e.printStackTrace();
					}

				}
			}).start();

		} else {
			// A blank message is reported on the caller's thread and no worker thread is started.
			new UserClickCommiter(application).commitMessageNofity("unknown",
					message,
					MessageProcessResult.IGNORED_FOR_MESSAGE_NULL);
		}

	}

	private void addNotify(Context context, NoticeType type, String message,
			PushVO pushVo, AppPackage app, int currentNoticeId) {
		// Article, order, shopper and group product pushes all read their target id from getAid.
		// The five chat-style types share makeQmidNotify, which branches on the type again.
		switch (type) {
		case ARTICLE:
			long aid = pushVo.getAid();
			makeArticleNotify(context, message, aid, pushVo, app,
					currentNoticeId);
			break;
		case CHATTING:
		case SYSTEM_MESSAGE:
		case SYSTEM_COMMENT_REPLY:
		case CONTRIB:
		case GROUP_CHATTING_MESSAGE:
			makeQmidNotify(context, message, pushVo, app, type,
					currentNoticeId);
			break;
		case COUPON:
			makeCouponNotice(context, message, pushVo, app, currentNoticeId);
			break;
		case ORDER:
		case SHOPER:
			long orderId = pushVo.getAid();
			makeOrderNotify(context, type, message, orderId, pushVo, app,
					currentNoticeId);
			break;
		case BAN:
			makeBanNotice(context, message, pushVo);
			break;
		case GROUP_PRODUCT_NOTICE:
			long productId = pushVo.getAid();
			makeGroupProductNoticeNotify(context, type, message, productId,
					pushVo, app, currentNoticeId);
			break;
		default:
			new UserClickCommiter(application)
					.commitMessageNofity(pushVo.getCt() + "_unknown", message,
							MessageProcessResult.IGNORED_WRONG_TYPE);
			break;
		}

	}

	private void makeCouponNotice(Context context, final String message,
			final PushVO pushVo, AppPackage app, int currentNoticeId) {
		// When the app is not in use, the push becomes a system notification carrying the
		// serialized PushVO. When it is in use, the coupon is fetched and shown as a dialog
		// instead.
		if (!application.isAppInUse()) {
			String tag = NoticeManager.getNoticeShowType(NoticeType.COUPON)
					.toString();
			String intentMessage = null;
			try {
				intentMessage = JsonWriter.writeValue(pushVo);
			} catch (JsonFormaterException e) {
				e.printStackTrace();
				new UserClickCommiter(application).commitMessageNofity(
						pushVo.getCt() + "_unknown", message,
						MessageProcessResult.OTHER_JSON_FAIL);
				return;
			}
			makeNotify(context, pushVo, message, NoticeType.COUPON, tag,
					intentMessage, pushVo.getMsg(), app, currentNoticeId);
		} else {
			// The coupon is looked up by the push's qmid. The result arrives in the callback,
			// which forwards the fields to couponHander so the dialog is built on that handler's
			// thread.
			String qmid = Long.toString(pushVo.getQmid());
			new CouponAsyncTask(application.getZhiyueModel())
					.previewCoupon(qmid, new CouponItemCallback() {

						@Override
						public void onBegin() {

						}

						@Override
						public void handle(Exception ex,
								CouponItemMeta couponItem) {
							if (ex == null && couponItem != null) {
								Bundle data = new Bundle();
								data.putString("title", pushVo.getMsg());
								// Only the first image id is passed. With no images the "image"
								// key is absent and the dialog receives null.
								if (couponItem.getImages() != null
										&& couponItem.getImages().size() > 0) {
									data.putString("image", couponItem
											.getImages().get(0).getImageId());
								}
								data.putString("name", couponItem.getTitle());
								data.putString("from", couponItem.getFrom());
								data.putString("to", couponItem.getTo());
								Message msg = new Message();
								msg.setData(data);
								couponHander.sendMessage(msg);

								// Success is reported once the dialog request is queued, whether
								// or not couponHander later finds an activity to show it in.
								new UserClickCommiter(application)
										.commitMessageNofity(
												pushVo.getCt() + "_"
														+ pushVo.getQmid(),
												message,
												MessageProcessResult.NOTIFICATION_INAPP);
							} else {
								// Both a failed preview and a null coupon item are reported as
								// ARTICLE_GET_FAIL.
								new UserClickCommiter(application)
										.commitMessageNofity(
												pushVo.getCt() + "_"
														+ pushVo.getQmid(),
												message,
												MessageProcessResult.ARTICLE_GET_FAIL);

							}

						}
					});
		}
	}

	private void makeBanNotice(Context context, String message, PushVO pushVo) {
		// The raw message string is handed over unchanged; banHander parses it again on its own
		// thread to get the title.
		Bundle data = new Bundle();
		data.putString("MSG", message);
		Message msg = new Message();
		msg.setData(data);
		banHander.sendMessage(msg);
		// The logout starts right after the dialog request is queued, without waiting for the user
		// to close the dialog. BAN_OK is reported regardless.
		new VipLogout(context).execute();
		new UserClickCommiter(application).commitMessageNofity(
				pushVo.getCt() + "_unknown", message,
				MessageProcessResult.BAN_OK);
	}

	/**
	 * Runs on the thread that built this object. Nothing is shown when no user activity is in the
	 * foreground, and any exception from building or showing the dialog is swallowed.
	 */
	Handler couponHander = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {
			if (application.getInUserActivity() != null) {

				Bundle b = message.getData();
				String title = b.getString("title");
				String image = b.getString("image");
				String name = b.getString("name");
				String from = b.getString("from");
				String to = b.getString("to");

				try {
					CouponDialog dialog = new CouponDialog(
							application.getInUserActivity(), application);
					dialog.show(title, name, image, from, to);
				} catch (Exception e) {
				}
			}
			return false;
		}
	});

	/**
	 * Shows a dialog titled with the push's msg that cannot be dismissed by touching outside it.
	 * Its close button opens VipLoginActivity from the current activity. Parse or dialog
	 * exceptions are swallowed.
	 */
	Handler banHander = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {
			if (application.getInUserActivity() != null) {

				Bundle b = message.getData();
				String msg = b.getString("MSG");

				try {
					PushVO pushVo = JsonParser.getValue(
							JsonObjectMapper.getObjectMapper(), msg,
							PushVO.class);

					AlertDialog.Builder builder = new Builder(
							application.getInUserActivity())
							.setTitle(pushVo.getMsg())
							.setPositiveButton(R.string.btn_close,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											VipLoginActivity.start(application
													.getInUserActivity());
										}
									});

					AlertDialog dialog = builder.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				} catch (Exception e) {
				}
			}
			return false;

		}
	});

	private void makeQmidNotify(Context context, String message, PushVO pushVo,
			AppPackage app, NoticeType type, int currentNoticeId) {
		// A qmid of 0 makes the whole method do nothing, and no result is reported for such a
		// push.
		if (pushVo.getQmid() != 0) {

			// Group chat pushes never post a notification. If the user is in that chat (matched by
			// taskid), the chat is told of a new message; otherwise the message checker is woken.
			if (type == NoticeType.GROUP_CHATTING_MESSAGE) {
				String currentGroubChattingId = "" + pushVo.getTaskid();
				if (application.isChattingWith(currentGroubChattingId)) {
					application.onNewChattingMessage();
					new UserClickCommiter(application)
							.commitMessageNofity(
									pushVo.getCt() + "_" + pushVo.getTaskid(),
									message,
									MessageProcessResult.PROCESSED_OK_ON_NEW_MESSAGE);
				} else {
					application.wakeUpNewMessageChecker();
					new UserClickCommiter(application)
							.commitMessageNofity(
									pushVo.getCt() + "_" + pushVo.getTaskid(),
									message,
									MessageProcessResult.PROCESSED_OK_WAKE_CHECKER);
				}
			} else if (type == NoticeType.CHATTING) {
				// Private chat pushes produce a system notification only when the app is not in
				// use; otherwise they are just reported as ignored.
				if (!application.isAppInUse()) {

					makeNotify(context, message, type, pushVo, app,
							currentNoticeId);

				} else {
					new UserClickCommiter(application)
							.commitMessageNofity(
									pushVo.getCt() + "_" + pushVo.getTaskid(),
									message,
									MessageProcessResult.IGNORED_FOR_INUSE);
				}

			} else {
				if (!application.isAppInUse()) {
					makeNotify(context, message, type, pushVo, app,
							currentNoticeId);
				} else {
					String currentUserId = userSettings.getUserId();

					// With appinuse true, needNofity always rejects types whose show type is
					// NEW_MESSAGE, so only the reply, system and other categories reach the in-app
					// notice.
					if (needNofity(pushVo, message, currentUserId, type, true)) {
						// Passing false makes isForbiddenNight itself report
						// IGNORED_NOT_NEED_NOTIFY_NIGHT, so during quiet hours nothing further is
						// reported here.
						if (!isForbiddenNight(pushVo, message, currentUserId,
								false)) {
							ZhiyueNotification.notifyInApp(context,
									userSettings);
							new UserClickCommiter(application)
									.commitMessageNofity(pushVo.getCt()
											+ "_unknown", message,
											MessageProcessResult.NOTIFICATION_INAPP);
						}
					}
				}

				// Runs for the system message, comment reply and contribution types whether or not
				// the app is in use.
				application.wakeUpNewMessageChecker();
			}
		}
	}

	private void makeArticleNotify(Context context, String message, long aid,
			PushVO pushVo, AppPackage app, int currentNoticeId) {
		String intentMessage = null;
		if (aid != 0) {

			// The article JSON is fetched synchronously on the worker thread. It is embedded in
			// the PushVO, so the notification's intent carries the article content.
			String json = articleInfoLoader.getArticleJson("" + aid);

			if (json == null) {
				Log.i(TAG, "fetch json of :" + aid + " not found");

				new UserClickCommiter(application)
						.commitMessageNofity(pushVo.getCt() + "_" + aid,
								message,
								MessageProcessResult.ARTICLE_GET_FAIL);
				return;
			}

			pushVo.setArticleContent(json);

			try {
				intentMessage = JsonWriter.writeValue(pushVo);
			} catch (JsonFormaterException e) {
				e.printStackTrace();
				new UserClickCommiter(application).commitMessageNofity(
						pushVo.getCt() + "_" + aid, message + json,
						MessageProcessResult.ARTICLE_JSON_FAIL);
				return;
			}

		} else {
			// A zero aid is reported, but execution continues and the notification is still
			// posted, with a null intentMessage.
			new UserClickCommiter(application).commitMessageNofity(
					pushVo.getCt() + "_" + aid, message,
					MessageProcessResult.ARTICLE_WRONG_ID);
		}

		String tag = NoticeManager.getNoticeShowType(NoticeType.ARTICLE)
				.toString();
		// Uses the non-merging makeNotify, so each article push gets its own notification and the
		// NoticeManager history is not consulted.
		makeNotify(context, pushVo, message, NoticeType.ARTICLE, tag,
				intentMessage, pushVo.getMsg(), app, currentNoticeId);

	}

	private void makeOrderNotify(Context context, NoticeType noticeType,
			String message, long aid, PushVO pushVo, AppPackage app,
			int currentNoticeId) {
		String intentMessage = null;
		if (aid != 0) {

			try {
				intentMessage = JsonWriter.writeValue(pushVo);
			} catch (JsonFormaterException e) {
				e.printStackTrace();
				new UserClickCommiter(application).commitMessageNofity(
						pushVo.getCt() + "_" + aid, message,
						MessageProcessResult.ARTICLE_JSON_FAIL);
				return;
			}

		} else {
			// As with articles, a zero id is reported and the notification still follows, with a
			// null intentMessage.
			new UserClickCommiter(application).commitMessageNofity(
					pushVo.getCt() + "_" + aid, message,
					MessageProcessResult.ARTICLE_WRONG_ID);
		}

		String tag = NoticeManager.getNoticeShowType(noticeType).toString();
		makeNotify(context, pushVo, message, noticeType, tag, intentMessage,
				pushVo.getMsg(), app, currentNoticeId);
		// Wakes the message checker after every order or shopper push, including those that
		// needNofity filtered out.
		application.wakeUpNewMessageChecker();
	}

	private void makeGroupProductNoticeNotify(Context context,
			NoticeType noticeType, String message, long aid, PushVO pushVo,
			AppPackage app, int currentNoticeId) {
		String intentMessage = null;
		if (aid != 0) {

			try {
				intentMessage = JsonWriter.writeValue(pushVo);
			} catch (JsonFormaterException e) {
				e.printStackTrace();
				new UserClickCommiter(application).commitMessageNofity(
						pushVo.getCt() + "_" + aid, message,
						MessageProcessResult.ARTICLE_JSON_FAIL);
				return;
			}

			// Only for a non-zero id, the server is told the product notice was received. A null
			// callback means its result is not handled here.
			new OrderAsyncTask(application.getZhiyueModel())
					.productReceiveNotice("" + aid, null);
		} else {
			new UserClickCommiter(application).commitMessageNofity(
					pushVo.getCt() + "_" + aid, message,
					MessageProcessResult.ARTICLE_WRONG_ID);
		}

		String tag = NoticeManager.getNoticeShowType(noticeType).toString();
		makeNotify(context, pushVo, message, noticeType, tag, intentMessage,
				pushVo.getMsg(), app, currentNoticeId);
		application.wakeUpNewMessageChecker();
	}

	/**
	 * The merge path: synchronized so that the get, add and cancel steps of concurrent worker
	 * threads do not interleave on the shared NoticeManager. The earlier notice's last id is read
	 * before add records currentNoticeId.
	 */
	private synchronized void makeNotify(Context context, String message,
			NoticeType noticeType, PushVO pushVo, AppPackage app,
			int currentNoticeId) {
		ShowType showType = NoticeManager.getNoticeShowType(noticeType);
		Notice preNotice = noticeManager.get(pushVo);
		int preNoticeId = -1;
		if (preNotice != null) {
			preNoticeId = preNotice.getLastNoticeId();
		}
		Notice currentNotice = noticeManager.add(pushVo, currentNoticeId);

		assert (currentNotice != null);

		// The merged PushVO is serialized for the intent, and formatMessage supplies the text
		// shown. The original push is still passed for the settings checks and the reports.
		PushVO megeredPushVo = currentNotice.megerToPush();
		String intentMessage;
		try {
			intentMessage = JsonWriter.writeValue(megeredPushVo);
		} catch (JsonFormaterException e) {
			e.printStackTrace();
			new UserClickCommiter(application).commitMessageNofity(
					pushVo.getCt() + "_unknown", message,
					MessageProcessResult.OTHER_JSON_FAIL);
			// On failure the notice has already been added to the history, but no notification is
			// posted and the earlier one is not cancelled.
			return;
		}
		String tag = showType.toString();
		if (preNoticeId != -1) {
			// The earlier notification is cancelled with the same show-type tag used when posting,
			// and the merged one is posted under the new currentNoticeId.
			cancelNotice(context, preNoticeId, tag);
		}
		String msg = currentNotice.formatMessage();
		makeNotify(context, pushVo, message, noticeType, tag, intentMessage,
				msg, app, currentNoticeId);
	}

	private void cancelNotice(Context context, int preNoticeId, String tag) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification is removed only when both the tag and the id match the ones it was posted
		// with.
		notificationManager.cancel(tag, preNoticeId);
	}

	private boolean isForbiddenNight(PushVO pushVo, String notifyMessage,
			String currentUserId, boolean willShowNotification) {
		boolean result = false;
		// The user's "night" setting defaults to false, so quiet hours apply only when it is on
		// and inNight is true. For example, setting on at 23:00 returns true, and setting on at
		// 09:00 returns false.
		boolean notNoticeInNight = userSettings.getBoolNoticeSetting(
				currentUserId, "night", false);
		if (notNoticeInNight && inNight()) {
			// Callers that will still post a notification pass true and report the night case
			// themselves; callers that will show nothing pass false so the skip is reported here.
			if (!willShowNotification) {
				new UserClickCommiter(application).commitMessageNofity(
						pushVo.getCt() + "_unknown", notifyMessage,
						MessageProcessResult.IGNORED_NOT_NEED_NOTIFY_NIGHT);
			}
			result = true;
		}
		return result;
	}

	private boolean needNofity(PushVO pushVo, String notifyMessage,
			String currentUserId, NoticeType noticeType, boolean appinuse) {
		boolean result = false;
		// The "switch" setting is a master switch checked first. When it is off, every type is
		// rejected with IGNORED_NOT_NEED_NOTIFY.
		if (!userSettings.getBoolNoticeSetting(currentUserId, "switch")) {
			new UserClickCommiter(application).commitMessageNofity(
					pushVo.getCt() + "_unknown", notifyMessage,
					MessageProcessResult.IGNORED_NOT_NEED_NOTIFY);
		} else {
			ShowType showType = NoticeManager.getNoticeShowType(noticeType);
			// Each show type is gated by its own setting key: COMMENT_REPLY by "reply",
			// SYSTEM_MESSAGE by "sys" and NEW_MESSAGE by "msg". Any other show type passes once
			// the master switch is on.
			switch (showType) {
			case COMMENT_REPLY:
				if (!userSettings.getBoolNoticeSetting(currentUserId, "reply")) {
					new UserClickCommiter(application).commitMessageNofity(
							pushVo.getCt() + "_unknown", notifyMessage,
							MessageProcessResult.IGNORED_NOT_NEED_NOTIFY);
					return result;
				}

				break;

			case SYSTEM_MESSAGE:
				if (!userSettings.getBoolNoticeSetting(currentUserId, "sys")) {
					new UserClickCommiter(application).commitMessageNofity(
							pushVo.getCt() + "_unknown", notifyMessage,
							MessageProcessResult.IGNORED_NOT_NEED_NOTIFY);
					return result;
				}
				break;

			case NEW_MESSAGE:
				// NEW_MESSAGE is rejected whenever appinuse is true, whatever the "msg" setting
				// says.
				if (appinuse
						|| !userSettings.getBoolNoticeSetting(currentUserId,
								"msg")) {
					new UserClickCommiter(application).commitMessageNofity(
							pushVo.getCt() + "_unknown", notifyMessage,
							MessageProcessResult.IGNORED_NOT_NEED_NOTIFY);

					return result;

				}

				break;

			default:
				break;
			}

			result = true;
		}
		return result;
	}

	private void makeNotify(Context context, PushVO pushVo,
			String notifyMessage, NoticeType noticeType, String tag,
			String intentMessage, String msg, AppPackage app,
			int currentNoticeId) {
		// Every system notification goes through this method. Settings are read for the current
		// user id, so notice settings are per user.
		String currentUserId = userSettings.getUserId();

		if (needNofity(pushVo, notifyMessage, currentUserId, noticeType, false)) {
			boolean forbiddenNight;
			// Quiet hours do not suppress the notification here. The flag is handed to
			// ZhiyueNotification and decides which result is reported.
			forbiddenNight = isForbiddenNight(pushVo, notifyMessage,
					currentUserId, true);
			// Shopper pushes with qmid 0 or 3 take the orderNotify path; all other types, and
			// shopper pushes with other qmid values, use the general notify.
			if (noticeType == NoticeType.SHOPER
					&& (pushVo.getQmid() == 0 || pushVo.getQmid() == 3)) {
				ZhiyueNotification.orderNotify(context, userSettings,
						noticeType, currentNoticeId, tag, app.getAppName(),
						msg, intentMessage, forbiddenNight);
			} else {
				ZhiyueNotification.notify(context, userSettings, noticeType,
						currentNoticeId, tag, app.getAppName(), msg,
						intentMessage, forbiddenNight);
			}

			// Reports NOTIFICATION_NIGHT or NOTIFICATION only after posting; a push rejected by
			// needNofity has already been reported there.
			if (forbiddenNight) {
				new UserClickCommiter(application).commitMessageNofity(
						pushVo.getCt() + "_unknown", notifyMessage,
						MessageProcessResult.NOTIFICATION_NIGHT);
			} else {
				new UserClickCommiter(application).commitMessageNofity(
						pushVo.getCt() + "_unknown", notifyMessage,
						MessageProcessResult.NOTIFICATION);
			}
		}

	}

}
