/*
 * Login screen shell that inflates the layout and hands setup, activity results and the finishing
 * result to UserLoginActivityController. It closes at once if the controller's onCreate returns
 * false. The static helpers launch it for a result, optionally prefilled with a phone number.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

public class UserLoginActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {

    /**
     * Intent extra key the controller reads to prefill the username field.
     */
    static final String PHONE_NUM = "PHONE_NUM";

    UserLoginActivityController controller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_login);
        controller = new UserLoginActivityController(getActivity());
        if (!controller.onCreate(savedInstanceState, getIntent())) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        controller.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // Must come before super.finish so the controller's login or not-logged-in result is set
        // before the activity closes.
        controller.finish();
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        super.finish();
    }

    public static void startForResult(Activity activity, String phoneNum, int reqeustCode) {
        activity.startActivityForResult(buildIntent(activity, phoneNum), reqeustCode);
    }

    public static void startForResult(Activity activity, int reqeustCode) {
        // An empty phone number is blank, so the controller leaves the username field empty.
        startForResult(activity, "", reqeustCode);
    }

    private static Intent buildIntent(Context packageContext, String phoneNum) {
        Intent i = new Intent(packageContext, UserLoginActivity.class);
        i.putExtra(PHONE_NUM, phoneNum);
        return i;
    }

}
