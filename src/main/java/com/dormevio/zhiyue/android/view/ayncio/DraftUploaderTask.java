/*
 * Uploads one draft in the background and keeps one status notification and the draft badge in
 * step with it. doInBackground posts an uploading notice, adds the draft to DraftManager, then
 * calls Callback.upload, retrying once on HttpException. Errors become ActionMessage codes: -1 for
 * network and -2 for data. Code 0 counts as success; every other outcome marks the draft failed.
 * Both outcomes go through finishThis, which refreshes the notification and broadcasts a draft
 * update. successUploaded and actionMessage carry the outcome from doInBackground to
 * onPostExecute, which shows the message and informs the callback.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.factory.DraftActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.SplashActivityFactory;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;

import org.apache.http.HttpException;

public class DraftUploaderTask extends AsyncTask<Void, Void, Void> {

	public interface Callback {
		ActionMessage upload() throws HttpException, DataParserException;

		void onPostExecute(boolean successUploaded, ActionMessage actionMessage);
	}

	private static final String append_failed = " 条上传失败";
	private static final String append_draft = "，点击进入草稿箱";

	ZhiyueModel zhiyueModel;
	Draft draft;
	Context context;
	DraftManager draftManager;
	private NotificationManager mNotificationMgr;
	String postText;
	boolean retry;
	private SystemManagers systemManagers;
	Callback callback;
	boolean successUploaded = false;
	ActionMessage actionMessage = null;

	public DraftUploaderTask(ZhiyueModel zhiyueModel, Draft draft,
			Context context, DraftManager draftManager,
			NotificationManager mNotificationMgr, boolean retry,
			SystemManagers systemManagers, Callback callback) {
		this.zhiyueModel = zhiyueModel;
		this.draft = draft;
		this.context = context;
		this.draftManager = draftManager;
		this.mNotificationMgr = mNotificationMgr;
		this.retry = retry;
		this.systemManagers = systemManagers;
		this.postText = draft.getPostText();
		this.callback = callback;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// The message is shown before the callback learns the outcome. Blank messages are skipped.
		if (actionMessage != null && StringUtils.isNotBlank(actionMessage.getMessage())) {
			Notice.notice(context, actionMessage.getMessage());
		}
		callback.onPostExecute(successUploaded, actionMessage);
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (retry)
			ZhiyueEventTrace.foundDraftRetryEvent(context, postText);
		// Uses the same tag and id as notify in updateNotification, so an earlier status notice is
		// removed before the uploading one is posted.
		mNotificationMgr.cancel("10001", 10001);
		updateNotification(draft, UploadStat.UPLOADING, "");
		draftManager.addDraft(draft);

		successUploaded = false;
		actionMessage = null;

		// When offline, no upload is tried. The reason is stored on the draft, so the failed
		// notice and the trace can show it.
		if (!systemManagers.netWorkable()) {
			final String message = "无法连接到网络，请检查网络配置";
			draft.setReason(message);
			actionMessage = new ActionMessage(-1, message);
		} else {
			try {
				actionMessage = callback.upload();
			} catch (HttpException e) {
				try {
					actionMessage = callback.upload();
				} catch (HttpException e2) {
					e2.printStackTrace();
					actionMessage = new ActionMessage(-1, "网络错误");
				} catch (DataParserException e2) {
					e2.printStackTrace();
					actionMessage = new ActionMessage(-2, "数据错误");
				}
			} catch (DataParserException e) {
				e.printStackTrace();
				actionMessage = new ActionMessage(-2, "数据错误");
			} finally {
				// Covers upload returning null, so processMessage gets a message on this path.
				if (actionMessage == null)
					actionMessage = new ActionMessage(-1, "上传失败");
			}

			successUploaded = processMessage(actionMessage);
		}

		// Reached when offline or when the code is not 0. The reason set on the draft earlier goes
		// into the trace and into the failed notice.
		if (!successUploaded) {
			// 当上传失败的时候才发出草稿错误
			ZhiyueEventTrace.foundDraftFailedEvent(context, draft.getReason());
			// 上传失败
			draftManager.resolveDraft(draft, UploadStat.UPLOAD_FAILED);
			finishThis(draft, UploadStat.UPLOAD_FAILED, "");
		}
		return null;
	}

	/**
	 * 处理返回的消息
	 * */
	private boolean processMessage(final ActionMessage actionMessage) {
		// Code 0 is the only success. resolveDraft runs before finishThis, so the failed count in
		// updateNotification is read after the draft is resolved. getExtra becomes the extra code,
		// where "1" selects the wait-verify text.
		if (actionMessage != null) {
			int code = actionMessage.getCode();
			if (code == 0) {
				// 上传成功
				draftManager.resolveDraft(draft, UploadStat.UPLOAD_SUCCESS);
				ZhiyueEventTrace.foundDraftSuccessEvent(context, postText);
				finishThis(draft, UploadStat.UPLOAD_SUCCESS,
						actionMessage.getExtra());
				return true;
			} else {
				draft.setReason(actionMessage.getMessage());
			}
		} else {
			draft.setReason("上传结果返回为空");
		}
		return false;
	}

	private void finishThis(Draft upload, UploadStat stat, String extraCode) {
		updateNotification(upload, stat, extraCode);
		sendDraftUpdate();
	}

	/**
	 * 发送草稿箱更新消息
	 * */
	private void sendDraftUpdate() {
		context.sendBroadcast(DraftActivityFactory.buildReceiverIntent());
	}

	/**
	 * The title is the draft name followed by a state prompt; for a failure, ":" and the reason
	 * are added. Example: a success with failed 2 reads " 1 条上传成功，仍有 2 条上传失败". The badge always
	 * gets the failed count.
	 */
	void updateNotification(Draft upload, UploadStat stat, String extraCode) {
		NotificationCompat.Builder mNotificationBuilder = build(upload, stat);
		String promptText = "";
		int failed = draftManager.getFailed();
		if (stat == UploadStat.UPLOAD_FAILED) {
			mNotificationBuilder.setSmallIcon(R.drawable.attitude_falseinfo_icon);
			promptText = context
					.getString(R.string.notification_upload_failed);
			if (StringUtils.isNotBlank(upload.getReason()))
				promptText += ":" + upload.getReason();
			mNotificationBuilder.setContentText(
					" " + failed + append_failed + append_draft);
		} else if (stat == UploadStat.UPLOADING) {
			mNotificationBuilder.setSmallIcon(R.drawable.upload_gif3);
			promptText = context
					.getString(R.string.notification_uploading_progress);
			mNotificationBuilder.setContentText(""+"正在上传："+upload.viewPostText());
		} else if (stat == UploadStat.UPLOAD_SUCCESS) {
			mNotificationBuilder.setSmallIcon(R.drawable.post_success);
			promptText = StringUtils.equals(extraCode, "1") ? context
					.getString(
							R.string.notification_uploadsuccess_post_wait_verify)
					: context
							.getString(R.string.notification_uploadsuccess_post);

			mNotificationBuilder.setContentText(" "
					+ 1
					+ " 条上传成功"
					+ (failed == 0 ? "" : "，仍有 " + (failed)
							+ append_failed));
			if (failed == 0) {
				mNotificationBuilder.setAutoCancel(true);
			}
		}
		mNotificationBuilder.setWhen(System.currentTimeMillis());
		String prtext = upload.name() + promptText;
		mNotificationBuilder.setContentTitle(prtext);
		mNotificationBuilder.setTicker(prtext);

		// Because the tag and id are fixed, each call replaces the previous notice instead of
		// adding another.
		mNotificationMgr.notify("10001", 10001,
				mNotificationBuilder.getNotification());
		BadgeRequestFactory.sendBadge(context, failed, BadgeRequestFactory.Type.draft);
	}

	/**
	 * Uploading notices are ongoing, and the others cancel on tap. Only a failed notice opens the
	 * draft through the splash screen; the others carry an empty Intent. FLAG_UPDATE_CURRENT
	 * reuses the PendingIntent for this request code and refreshes its extras.
	 */
	private NotificationCompat.Builder build(Draft upload, UploadStat stat) {
		NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(context);
		mNotificationBuilder.setContentText(upload.viewPostText());
		if (stat == UploadStat.UPLOADING) {
			mNotificationBuilder.setOngoing(true);
		} else {
			mNotificationBuilder.setAutoCancel(true);
		}
		Intent notificationIntent = new Intent();
		if (stat == UploadStat.UPLOAD_FAILED) {
			// draft
			notificationIntent = SplashActivityFactory.buildIntentFromDraft(
					context, upload);
		}

		PendingIntent contentIntent = PendingIntent.getActivity(context,
				10001, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mNotificationBuilder.setContentIntent(contentIntent);
		return mNotificationBuilder;
	}

}
