/*
 * Runs one draft upload and keeps a status notification, the draft manager and the draft screen in
 * step with it. runImpl first shows an uploading notification and adds the draft to the manager.
 * It then checks the network and posts through doPost, which picks an action by the draft's
 * runtime class. processMessage turns the result into a success or into a stored failure reason.
 * Each finish updates the notification and the badge and broadcasts to the draft screen.
 */
package com.dormevio.zhiyue.android.service.draft;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.AudioCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TextCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TextImageCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.factory.DraftActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.SplashActivityFactory;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;

public class Uploader extends AbstractUploader {
    ZhiyueModel zhiyueModel;
    Draft draft;
    Context context;
    DraftManager draftManager;
    private NotificationManager mNotificationMgr;
    /**
     * When true, the upload is traced as a retry; the flag does not change how many posts are
     * tried.
     */
    boolean retry;
    private SystemManagers systemManagers;

    public Uploader(ZhiyueModel zhiyueModel, Draft draft, Context context, DraftManager draftManager, NotificationManager mNotificationMgr, boolean retry, SystemManagers systemManagers) {
        this.zhiyueModel = zhiyueModel;
        this.draft = draft;
        this.context = context;
        this.draftManager = draftManager;
        this.mNotificationMgr = mNotificationMgr;
        this.retry = retry;
        this.systemManagers = systemManagers;
    }

    @Override
    public void runImpl() {
        // The text is read once, before posting, and reused for the retry and success trace
        // events.
        String text = draft.viewPostText();
        if (retry) {
            ZhiyueEventTrace.foundDraftRetryEvent(context, text);
        }

        // Any earlier notification under the shared tag and id is cleared before the uploading one
        // is shown.
        mNotificationMgr.cancel("10001", 10001);
        updateNotification(this.draft, UploadStat.UPLOADING, "");
        // The draft is added before any post attempt and is resolved to success or failure
        // afterward.
        draftManager.addDraft(this.draft);

        boolean forSucced = false;
        // With no network, no post is tried: the reason is stored on the draft, forSucced stays
        // false, and the failure branch below runs.
        if (!systemManagers.netWorkable()) {
            draft.setReason("无法连接到网络，请检查网络配置");
        } else {

            ActionMessage actionMessage = doPost();
            // There is one retry. A null result or a nonzero code triggers a second doPost, and
            // only the second result is judged; a first-try success is never posted again.
            if (actionMessage == null || actionMessage.getCode() != 0) {
                actionMessage = doPost();
            }
            forSucced = processMessage(actionMessage, text);
        }

        // Success is resolved and notified inside processMessage, so this branch runs only on the
        // failure paths: no network, an empty result or a nonzero code.
        if (!forSucced) {
            ZhiyueEventTrace.foundDraftFailedEvent(context, draft.getReason());
            draftManager.resolveDraft(draft, UploadStat.UPLOAD_FAILED);
            finishThis(draft, UploadStat.UPLOAD_FAILED, "");
        }

    }

    private ActionMessage doPost() {
        ActionMessage actionMessage;
        // Branches are tested in order and the first matching instanceof wins, so a draft that
        // matches more than one type runs only the earliest branch.
        if (draft instanceof ArticlePostDraft) {
            DraftAction<ActionMessage> action = new ArticlePostActionIml(zhiyueModel);
            actionMessage = action.upload(draft);
        } else if (draft instanceof ArticleDraft) {
            DraftAction<ActionMessage> action = new ArticleActionIml(zhiyueModel);
            actionMessage = action.upload(draft);
        } else if (draft instanceof PostDraft) {
            DraftAction<ActionMessage> action = new PostActionImpl(zhiyueModel);
            actionMessage = action.upload(draft);
        } else if (draft instanceof AudioCommentDraft) {
            // The audio action returns a comment rather than a message. A null comment therefore
            // maps to code -1 and any other comment to code 0, so it fits the same result check.
            DraftAction<ArticleComment> action = new AudioCommentActionImpl(zhiyueModel);
            ArticleComment comment = action.upload(draft);
            if (comment == null) {
                actionMessage = new ActionMessage(-1, "上传失败");
            } else {
                actionMessage = new ActionMessage(0, "上传成功");
            }
        } else if (draft instanceof TextCommentDraft) {
            DraftAction<ActionMessage> action = new TextCommentActionImpl(zhiyueModel);
            actionMessage = action.upload(draft);
        } else if (draft instanceof TextImageCommentDraft) {
            DraftAction<ActionMessage> action = new TextImageCommentActionImpl(zhiyueModel);
            actionMessage = action.upload(draft);
        } else if (draft instanceof TougaoDraft) {
            DraftAction<ActionMessage> action = new TougaoActionImpl(zhiyueModel);
            actionMessage = action.upload(draft);
        } else {
            // An unhandled draft type yields code -1, which fails the same way a server error
            // does.
            actionMessage = new ActionMessage(-1, "未定义处理方法");
        }
        return actionMessage;
    }

    /**
     * Returns true only for a non-null message with code 0, after resolving the draft as
     * succeeded, tracing it and finishing with the message's extra. Otherwise it stores the server
     * message, or an empty-result text when the message is null, as the draft's failure reason.
     */
    private boolean processMessage(ActionMessage actionMessage, String text) {
        if (actionMessage != null) {
            int code = actionMessage.getCode();
            if (code == 0) {
                draftManager.resolveDraft(draft, UploadStat.UPLOAD_SUCCESS);
                ZhiyueEventTrace.foundDraftSuccessEvent(context, text);
                finishThis(draft, UploadStat.UPLOAD_SUCCESS, actionMessage.getExtra());
                return true;
            } else {
                setReason(actionMessage.getMessage());
            }
        } else {
            setReason("上传结果返回为空");
        }
        return false;
    }

    private void setReason(String msg) {
        draft.setReason(msg);
    }

    private void finishThis(Draft upload, UploadStat uploadStat, String extraCode) {
        updateNotification(upload, uploadStat, extraCode);
        sendDraftUpdate();
    }

    private void sendDraftUpdate() {
        context.sendBroadcast(DraftActivityFactory.buildReceiverIntent());
    }

    private static final String append_failed = " 条上传失败";
    private static final String append_draft = "，点击进入草稿箱";

    void updateNotification(Draft upload, UploadStat stat, String extraCode) {
        NotificationCompat.Builder mNotificationBuilder = build(upload, stat);
        // The failed count from the manager feeds both the content text and the badge. For a count
        // of 2, a failure reads " 2 条上传失败，点击进入草稿箱".
        int failed = draftManager.getFailed();

        String basetext = "";
        if (stat == UploadStat.UPLOAD_FAILED) {
            mNotificationBuilder.setSmallIcon(R.drawable.attitude_falseinfo_icon);
            basetext = context.getString(R.string.notification_upload_failed);
            mNotificationBuilder.setContentText(" " + failed + append_failed + append_draft);
        } else if (stat == UploadStat.UPLOADING) {
            mNotificationBuilder.setSmallIcon(R.drawable.upload_gif3);
            basetext = context.getString(R.string.notification_uploading_progress);
            mNotificationBuilder.setContentText("正在上传：" + upload.viewPostText());
        } else if (stat == UploadStat.UPLOAD_SUCCESS) {
            mNotificationBuilder.setSmallIcon(R.drawable.post_success);
            // An extra code of "1" picks the post_wait_verify title text. Any other value,
            // including the empty string passed on failure, picks the plain success title.
            if (StringUtils.equals(extraCode, "1")) {
                basetext = context.getString(R.string.notification_uploadsuccess_post_wait_verify);
            } else {
                basetext = context.getString(R.string.notification_uploadsuccess_post);
            }
            // With 3 failed drafts the text reads " 1 条上传成功，仍有 3 条上传失败". Auto-cancel is set here
            // only when none have failed, although build already sets it for every state other
            // than uploading.
            mNotificationBuilder.setContentText(" 1 条上传成功" + (failed == 0 ? "" : "，仍有 " + failed + " 条上传失败"));
            if (failed == 0) {
                mNotificationBuilder.setAutoCancel(true);
            }
        }
        mNotificationBuilder.setWhen(System.currentTimeMillis());
        // The title and the ticker are both the draft's name followed by the state text.
        String prtext = upload.name() + basetext;
        mNotificationBuilder.setContentTitle(prtext);
        mNotificationBuilder.setTicker(prtext);
        // Notifying under the fixed tag and id replaces the current upload notification instead of
        // adding a new one.
        mNotificationMgr.notify("10001", 10001, mNotificationBuilder.getNotification());
        BadgeRequestFactory.sendBadge(context, failed, BadgeRequestFactory.Type.draft);
    }

    private NotificationCompat.Builder build(Draft upload, UploadStat stat) {
        NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(context);
        mNotificationBuilder.setContentText(upload.viewPostText());
        // An uploading notification is ongoing, so the user cannot swipe it away; final states
        // clear when tapped.
        if (stat == UploadStat.UPLOADING) {
            mNotificationBuilder.setOngoing(true);
        } else {
            mNotificationBuilder.setAutoCancel(true);
        }

        // Only a failed upload opens the app from the notification
        Intent notificationIntent = new Intent();
        if (stat == UploadStat.UPLOAD_FAILED) {
            notificationIntent = SplashActivityFactory.buildIntentFromDraft(context, upload);
        }

        // A fixed request code with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras on each call. In states other than failed, it wraps an empty intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                10001, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotificationBuilder.setContentIntent(contentIntent);
        return mNotificationBuilder;
    }
}
