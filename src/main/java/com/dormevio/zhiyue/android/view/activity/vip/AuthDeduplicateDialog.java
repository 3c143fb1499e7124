package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.ayncio.Login;
import com.dormevio.zhiyue.android.view.ayncio.VipLogout;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

/**
 * Tells the user their account is signed in elsewhere. It can also offer a logout that runs
 * VipLogout.
 */
public class AuthDeduplicateDialog {

    final Activity activity;

    public AuthDeduplicateDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        show(false);
    }

    /**
     * With canLogout, the confirm button shows a notice and then runs VipLogout with
     * logOutCallback, which is null when called through show(boolean). Without canLogout, only a
     * dismiss button is shown.
     */
    public void show(boolean canLogout, final Login.Callback logOutCallback) {
        final String title = activity.getString(R.string.auth_duplicate_alert_msg);
        final String cancel = activity.getString(R.string.auth_duplicate_alert_cancel);
        final String logout = activity.getString(R.string.auth_duplicate_alert_logout);
        final String logOutNoticeText = activity.getString(R.string.auth_duplicate_alert_logout_notice);

        if (canLogout) {
            CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(), title, "", logout, cancel, false, new CuttDialog.ConfirmCallback() {
                @Override
                public void onClick(View v) {
                    Notice.notice(activity, logOutNoticeText);
                    VipLogout vipLogout = new VipLogout(activity);
                    vipLogout.setCallback(logOutCallback);
                    vipLogout.execute();
                }
            }, null);
        } else {
            CuttDialog.createAlertDialog(activity, activity.getLayoutInflater(), title, "", cancel, false, true, null);
        }
    }

    public void show(boolean canLogout) {
        show(canLogout, null);
    }
}
