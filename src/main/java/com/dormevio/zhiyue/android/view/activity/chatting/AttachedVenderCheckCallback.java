/*
 * Opens the screen that matches a push notice once VenderLoader finds the user is not anonymous.
 * PushVO.getType() is used as an index into NoticeType.values(). The type found there picks one of
 * three screens: chatting, the VIP user center, or the community contribution list.
 * getAnonymousRequestCode maps the same types to the three request codes given to the constructor.
 * Both switches must therefore stay in step when a type is added.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

public class AttachedVenderCheckCallback implements VenderLoader.AnonymousCheckCallback2 {

    Activity activity;

    final int chattingCode;
    final int userCenterCode;
    final int contribCode;

    public AttachedVenderCheckCallback(Activity activity, int chattingCode, int userCenterCode, int contribCode) {
        super();
        this.activity = activity;

        this.chattingCode = chattingCode;
        this.userCenterCode = userCenterCode;
        this.contribCode = contribCode;
    }

    @Override
    public void onNotAnonymous(Object context) {

        if (context == null || !(context instanceof PushVO)) {
            return;
        }

        PushVO pushMsg = (PushVO) context;
        // getType() is used as an ordinal, so it must lie within the range of NoticeType values,
        // or the lookup throws ArrayIndexOutOfBoundsException. Types not listed in the switch open
        // nothing.
        NoticeType type = NoticeType.values()[pushMsg.getType()];
        switch (type) {
            case CHATTING:
                gotoChatting(pushMsg);
                break;
            case SYSTEM_COMMENT_REPLY:
            case SYSTEM_MESSAGE:
            case COUPON:
                gotoUserCenter(pushMsg);
                break;
            case CONTRIB:
                gotoContrib(pushMsg);
                break;
        }

    }

    private void gotoContrib(PushVO pushMsg) {
        ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
        ZhiyueModel zhiyueModel = application.getZhiyueModel();
        String title = "";
        // Without app clips, the screen opens with an empty title.
        if (zhiyueModel.getAppClips() != null)
            title = zhiyueModel.getAppClips().getContribTitle();
        CommunityActivityFactory.start(activity, title, true, true, false, zhiyueModel.getUserId(),
                ContribProvider.ContribType.ALL, true);
    }

    private void gotoUserCenter(PushVO pushMsg) {
        // userCenterCode is passed on as the request code for the user center screen.
        VipCenterActivity.start(activity, pushMsg, userCenterCode);
    }

    private void gotoChatting(PushVO pushMsg) {
        ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
        String title = "";
        if (application.getZhiyueModel().getAppClips() != null)
            title = application.getZhiyueModel().getAppClips().getChattingTitle();
        String taskId = null;
        // A blank task id is treated as absent.
        if (StringUtils.isNotBlank(pushMsg.getTaskid())) {
            taskId = pushMsg.getTaskid();
        }
        // The list screen accepts a null task id, but the single chat screen gets "0" instead. For
        // example, a push with a blank task id and no list mode opens chat "0".
        if (application.isMpList()) {
            ChattingActivityFactory.startChattingList(activity, title, taskId);
        } else {
            if (taskId == null) {
                taskId = "0";
            }
            ChattingActivityFactory.startChatting(activity, title, taskId);
        }
    }

    @Override
    public int getAnonymousRequestCode(Object context) {
        if (context == null || !(context instanceof PushVO)) {
            // -1 is returned for a missing or non-PushVO context, and also for any type that has
            // no screen.
            return -1;
        }

        PushVO pushMsg = (PushVO) context;
        NoticeType type = NoticeType.values()[pushMsg.getType()];
        switch (type) {
            case CHATTING:
                return chattingCode;
            case SYSTEM_COMMENT_REPLY:
            case SYSTEM_MESSAGE:
            case COUPON:
                return userCenterCode;
            case CONTRIB:
                return contribCode;
        }
        return -1;
    }
}
