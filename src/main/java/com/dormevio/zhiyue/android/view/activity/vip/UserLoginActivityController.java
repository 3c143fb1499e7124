/*
 * Drives the login screen. It sets the header, an optional sliding menu and a loading view, and
 * when the application is a vip system it wires the username, password and button into
 * VipLoginViewController. It can prefill the username from the launching intent. On a successful
 * login it clears the password, clears model state for the current user ID, sets successLogin and
 * closes the activity. finish() then turns that flag into RESULT_CODE_LOGIN or RESULT_CODE_UNLOGIN
 * for the caller.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.slidingmenu.lib.SlidingMenu;

public class UserLoginActivityController extends ActivityController {
    /**
     * Result for the caller when a login succeeded before the screen closed.
     */
    public static final int RESULT_CODE_LOGIN = 1;
    /**
     * Result for the caller when the screen closed without a successful login.
     */
    public static final int RESULT_CODE_UNLOGIN = 2;

    private SlidingMenu menu;

    private View loadingField;

    private ZhiyueApplication application;

    /**
     * Exists only when the application is a vip system; otherwise nothing here handles the login
     * button.
     */
    private VipLoginViewController vipVipLoginViewContrller;

    /**
     * Request code for the forgot-password screen, checked in onActivityResult.
     */
    private int ACTIVITY_REQUESTCODE_FORGET_PASSWORD = 101;

    /**
     * Set only by onSuccess and read by finish to choose the result code.
     */
    private boolean successLogin = false;

    boolean created = false;

    public interface LoginSuccessCallback {
        public void onSuccess();
    }

    /**
     * The default action closes the hosting activity, whose finish sets RESULT_CODE_LOGIN because
     * successLogin is already true.
     */
    LoginSuccessCallback loginSuccessCallback = new LoginSuccessCallback() {
        @Override
        public void onSuccess() {
            getActivity().finish();
        }
    };

    public UserLoginActivityController(Activity activity) {
        super(activity, null);
    }

    @Override
    public boolean onCreate(Bundle savedInstanceState, Object inputArgs) {
        ((TextView) findViewById(R.id.header_title)).setText(R.string.login);

        // The sliding menu is built only when the base class asks for it; otherwise menu stays
        // null.
        if (isNeedSlideMenu()) {
            MenuSetter setter = new MenuSetter(getActivity());
            menu = setter.initSlidingMenu();
        }

        if (!isNeedFinish()) {
            findViewById(R.id.btn_header_left).setVisibility(View.INVISIBLE);
        }

        // Shared loading view shown during login, passed into the LoginView.
        loadingField = ViewUtils.getLoadingField(getActivity(), "登录中...");

        VipLoginViewController.LoginView loginView = new VipLoginViewController.LoginView(//
                ((AutoHideSoftInputEditView) findViewById(R.id.username)), //
                ((AutoHideSoftInputEditView) findViewById(R.id.password)), //
                (Button) findViewById(R.id.btn_login), //
                (TextView) findViewById(R.id.hint_msg),
                loadingField);

        application = (ZhiyueApplication) getApplication();
        if (application.isVipSystem()) {
            vipVipLoginViewContrller = new VipLoginViewController(loginView, application);
            vipVipLoginViewContrller.setLoginSuccessCallback(new VipLoginViewController.LoginSuccessCallback() {
                @Override
                public void onSuccess() {
                    UserLoginActivityController.this.onSuccess();
                }

            });
        }

        ((TextView) findViewById(R.id.clickable_text_forget_password)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VipForgetPasswordActivity.class);
                getActivity().startActivityForResult(intent, ACTIVITY_REQUESTCODE_FORGET_PASSWORD);
            }
        });

        // inputArgs must be the launching Intent; any other type throws ClassCastException here.
        String phoneNum = ((Intent) inputArgs).getStringExtra(UserLoginActivity.PHONE_NUM);
        if (StringUtils.isNotBlank(phoneNum)) {
            ((AutoHideSoftInputEditView) findViewById(R.id.username)).setText(phoneNum);
        }

        // Marks setup as done so isCreated reports true only after onCreate has run fully.
        created = true;
        return true;
    }

    /**
     * Order matters: successLogin is set before the callback because the callback finishes the
     * activity and finish reads the flag.
     */
    private void onSuccess() {
        ((AutoHideSoftInputEditView) findViewById(R.id.password)).setText("");

        ZhiyueModel model = ((ZhiyueApplication) getApplication()).getZhiyueModel();
        String oldUserId = model.getUserId();
        // Clears model state tied to the user ID held before this login.
        model.clearOnUserChanged(oldUserId);
        successLogin = true;
        if (loginSuccessCallback != null) {
            loginSuccessCallback.onSuccess();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_REQUESTCODE_FORGET_PASSWORD) {
            getActivity();
        }
    }

    @Override
    public void finish() {
        // Only sets the result; UserLoginActivity.finish then closes the activity.
        getActivity().setResult(successLogin ? RESULT_CODE_LOGIN : RESULT_CODE_UNLOGIN);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public boolean isCreated() {
        return created;
    }

    @Override
    public void onResume(Object inputArgs, boolean justCreated) {

    }
}
