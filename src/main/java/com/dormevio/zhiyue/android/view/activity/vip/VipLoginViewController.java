/*
 * Drives a username and password login form. The constructor recolors the login button as the
 * user-name field gains or loses text, wires the button click and puts the form in its idle state.
 * A click checks both fields, switches to the loading state and starts a VipLogin task, whose
 * InnerLoginCallback routes the outcome back into onEndLogin. onEndLogin restores the idle state.
 * Then it either hides the soft keyboard and fires the registered LoginSuccessCallback when the
 * auth code is 0, or writes a failure message into the hint view.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.ayncio.Login;
import com.dormevio.zhiyue.android.view.ayncio.VipLogin;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;

public class VipLoginViewController {

	/**
	 * Holds the widgets the controller drives; only loginButton can be reassigned, the others are
	 * fixed at construction.
	 */
	public static class LoginView {
		final AutoHideSoftInputEditView userNameView;
		final AutoHideSoftInputEditView passwordView;
		Button loginButton;
		final TextView hintView;
		final View loadingField;

		public LoginView(AutoHideSoftInputEditView userNameView, AutoHideSoftInputEditView passwordView, Button loginButton,
				TextView hintView, View loadingField) {
			this.userNameView = userNameView;
			this.passwordView = passwordView;
			this.loginButton = loginButton;
			this.hintView = hintView;
			this.loadingField = loadingField;
		}

		/**
		 * Collapses all five widgets with GONE so the form takes no layout space.
		 */
		public void hide() {
			userNameView.setVisibility(View.GONE);
			passwordView.setVisibility(View.GONE);
			loginButton.setVisibility(View.GONE);
			hintView.setVisibility(View.GONE);
			loadingField.setVisibility(View.GONE);
		}

	}

	private final VipLoginViewController.LoginView view;
	private final ZhiyueApplication application;
	/**
	 * Null until setLoginSuccessCallback is called; if still null when a login succeeds, the form
	 * is only reset to idle.
	 */
	private VipLoginViewController.LoginSuccessCallback callback;

	public VipLoginViewController(VipLoginViewController.LoginView view, ZhiyueApplication application) {

		this.view = view;
		this.application = application;

		view.userNameView.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Only the user-name field is watched: a non-empty name gives the button its
				// active white style, an empty one restores the initial colors, and the password
				// field never affects the look.
				int pwdLen = s.length();
				if (pwdLen > 0) {
					view.loginButton.setTextColor(application.getResources().getColor(R.color.font_white));
					view.loginButton.setBackgroundDrawable(application.getResources().getDrawable(R.drawable.shape_style1_normal));
				} else {
					view.loginButton.setTextColor(application.getResources().getColor(R.color.font_login_button_init));
					view.loginButton.setBackgroundDrawable(application.getResources().getDrawable(R.drawable.shape_style0_normal));
				}
			}
		});

		// The click listener is attached first; setUnLoading then leaves the hint visible but
		// empty, the loading field gone and the button clickable.
		setLoginButton();
		setUnLoading();
	}

	public interface LoginSuccessCallback {

		void onSuccess();
	}

	public void setLoginSuccessCallback(LoginSuccessCallback callback) {
		this.callback = callback;
	}

	private void setLoginButton() {
		view.loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String loginName = view.userNameView.getText().toString();
				String pwd = view.passwordView.getText().toString();

				// A blank user name is reported before a blank password, so with both empty only
				// the user-name prompt shows, and no task starts in either case.
				if (StringUtils.isBlank(loginName))
					promptLoginFailed("请输入用户名");
				else if (StringUtils.isBlank(pwd))
					promptLoginFailed("请输入密码");
				else {
					// The loading state goes on before execute, making the button unclickable
					// while the task runs so a second login cannot start alongside it.
					onBeginStartLogin();
					new VipLogin(application, loginName, pwd).setCallback(new InnerLoginCallback()).execute();
				}
			}
		});
	}

	private void onBeginStartLogin() {
		setLoading();
	}

	private static String getLoginFailedMessage(Exception e) {
		// A NetworkUnusableException gets a fixed network-unavailable text; any other exception
		// shows its own message.
		return e instanceof NetworkUnusableException ? "网络不可用" : e.getMessage();
	}

	private static String getLoginFailedMessage(int auth) {

		// Codes 97 to 100 each get a specific text; any other code, such as the 1000 that
		// onEndLogin passes for a null result, keeps this generic failure text.
		String msg = "登录失败";

		switch (auth) {
		case 97:
			msg = "密码已过期";
			break;
		case 98:
			msg = "账户被禁用";
			break;
		case 99:
			msg = "用户不存在";
			break;
		case 100:
			msg = "密码不正确";
			break;
		}
		return msg;
	}

	private void promptLoginFailed(String msg) {
		view.hintView.setText(msg);
	}

	private void promptLoginFailed(int auth) {
		view.hintView.setText(getLoginFailedMessage(auth));
	}

	private void promptLoginFailed(Exception e) {
		view.hintView.setText(getLoginFailedMessage(e));
	}

	private void onEndLogin(AppStartup data, Exception e) {
		// The idle state is restored first because it empties the hint; a failure text set
		// afterwards is therefore not wiped.
		setUnLoading();

		if (e == null) {
			if (data != null) {
				// Auth 0 means success; any other code goes through getLoginFailedMessage(int), so
				// 99 shows the user-not-found text.
				if (data.getAuth() == 0) {
					if (null != callback) {
						// The keyboard is dismissed against the button's window before control
						// passes to the callback.
						InputMethodManager imm = (InputMethodManager) application.getSystemManager().getManager(Activity.INPUT_METHOD_SERVICE);
						if (null != imm) {
							imm.hideSoftInputFromWindow(view.loginButton.getWindowToken(), 0);
						}

						callback.onSuccess();
					}
				} else {
					promptLoginFailed(data.getAuth());
				}
			} else {
				promptLoginFailed(1000);
			}
		} else {
			promptLoginFailed(e);
		}
	}

	private void setLoading() {
		// While loading, any earlier failure text is hidden and cleared.
		view.hintView.setVisibility(View.INVISIBLE);
		view.hintView.setText("");
		view.loadingField.setVisibility(View.VISIBLE);
		view.loginButton.setClickable(false);
	}

	private void setUnLoading() {
		view.hintView.setVisibility(View.VISIBLE);
		view.hintView.setText("");
		view.loadingField.setVisibility(View.GONE);
		view.loginButton.setClickable(true);
	}

	/* start call back */
	private class InnerLoginCallback implements Login.Callback {

		/**
		 * Runs when the VipLogin task reports and forwards the result and error unchanged.
		 */
		@Override
		public void onResult(AppStartup result, Exception e) {
			onEndLogin(result, e);
		}
	}
}
