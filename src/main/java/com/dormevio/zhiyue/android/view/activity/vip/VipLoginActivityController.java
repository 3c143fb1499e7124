/*
 * Drives the member login screen for a host activity: it wires the register, account-login,
 * social-login and agreement views, then routes each returned activity result by request code.
 * Each successful path ends in onSuccess, often after reloadUser has fetched vendor data remotely.
 * onSuccess notifies the application, sets successLogin and runs loginSuccessCallback. finish
 * turns successLogin into RESULT_CODE_LOGIN or RESULT_CODE_UNLOGIN. onResume also completes a
 * login from a token left in the user manager and shows or hides the more button.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.BindUser;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.InternalBrowser;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.fixnav.NavPages;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation;
import com.dormevio.zhiyue.android.view.activity.fixnav.more.MoreActivity;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.ayncio.UserBind;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.slidingmenu.lib.SlidingMenu;

public class VipLoginActivityController extends ActivityController {
	private ZhiyueApplication application;

	/**
	 * Login codes form a range from BEGIN to END; onActivityResult treats any code strictly inside
	 * it as a social-login reply.
	 */
	private int ACTIVITY_REQUESTCODE_LOGIN_BEGIN = 0;
	private int ACTIVITY_REQUESTCODE_LOGIN_SINA_WEIBO = 1;
	private int ACTIVITY_REQUESTCODE_LOGIN_TENGXUN_WEIBO = 2;
	private int ACTIVITY_REQUESTCODE_LOGIN_QQ = 3;
	private int ACTIVITY_REQUESTCODE_LOGIN_RENREN = 4;
	private int ACTIVITY_REQUESTCODE_LOGIN_END = 5;
	/**
	 * These three codes are not shifted by requestCodeBase, unlike the login range.
	 */
	private int ACTIVITY_REQUESTCODE_REGISTER = 100;
	private int ACTIVITY_REQUESTCODE_USER_LOGIN = 101;
	private int ACTIVITY_REQUESTCODE_SNS_BIND_PHONE = 102;

	private View loadingField;
	private SnsLoginViewContrller snsLoginViewContrller;

	private boolean successLogin = false;
	boolean created = false;
	boolean needMoreBtn = false;

	private SlidingMenu menu;

	public VipLoginActivityController(Activity activity) {
		super(activity, null);
	}

	/**
	 * Shifts each login code by requestCodeBase; for example, base 200 makes BEGIN 200, the four
	 * provider codes 201 to 204 and END 205.
	 */
	public VipLoginActivityController(Activity activity, ViewGroup queryView,
			int requestCodeBase) {
		super(activity, queryView);

		ACTIVITY_REQUESTCODE_LOGIN_BEGIN = requestCodeBase
				+ ACTIVITY_REQUESTCODE_LOGIN_BEGIN;
		ACTIVITY_REQUESTCODE_LOGIN_SINA_WEIBO = requestCodeBase
				+ ACTIVITY_REQUESTCODE_LOGIN_SINA_WEIBO;
		ACTIVITY_REQUESTCODE_LOGIN_TENGXUN_WEIBO = requestCodeBase
				+ ACTIVITY_REQUESTCODE_LOGIN_TENGXUN_WEIBO;
		ACTIVITY_REQUESTCODE_LOGIN_QQ = requestCodeBase
				+ ACTIVITY_REQUESTCODE_LOGIN_QQ;
		ACTIVITY_REQUESTCODE_LOGIN_RENREN = requestCodeBase
				+ ACTIVITY_REQUESTCODE_LOGIN_RENREN;
		ACTIVITY_REQUESTCODE_LOGIN_END = requestCodeBase
				+ ACTIVITY_REQUESTCODE_LOGIN_END;
	}

	@Override
	public boolean onCreate(Bundle savedInstanceState, Object object) {
		if (isNeedSlideMenu()) {
			menu = new MenuSetter(getActivity()).initSlidingMenu();
		}
		// The header's left button is hidden when isNeedFinish is false.
		if (!isNeedFinish()) {
			findViewById(R.id.btn_header_left).setVisibility(View.GONE);
		}
		// Hidden until a remote bind or user reload is running.
		loadingField = ViewUtils.getLoadingField(getActivity(), "登录中...");

		application = (ZhiyueApplication) getApplication();
		loadingField.setVisibility(View.GONE);

		((TextView) findViewById(R.id.btn_register_by))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View paramView) {
						Intent intent = new Intent(getActivity(),
								VipRegisterActivity.class);
						getActivity().startActivityForResult(intent,
								ACTIVITY_REQUESTCODE_REGISTER);
					}
				});

		((Button) findViewById(R.id.btn_login))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View paramView) {
						UserLoginActivity.startForResult(getActivity(),
								ACTIVITY_REQUESTCODE_USER_LOGIN);
					}
				});

		final SnsLoginViewContrller.SnsLoginView snsLoginView = new SnsLoginViewContrller.SnsLoginView(
				(ViewGroup) findViewById(R.id.lay_root_sns_login),
				application.getZhiyueModel(),
				(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		// The provider request codes are passed in, so their replies return through
		// onActivityResult here; the success callback goes straight to reloadUser.
		snsLoginViewContrller = new SnsLoginViewContrller(getActivity(),
				snsLoginView, loadingField,
				ACTIVITY_REQUESTCODE_LOGIN_SINA_WEIBO,
				ACTIVITY_REQUESTCODE_LOGIN_TENGXUN_WEIBO,
				ACTIVITY_REQUESTCODE_LOGIN_QQ, new SnsLoginViewContrller.QQLoginCallback() {

					@Override
					public void onSuccess() {
						reloadUser();
					}
				}, ACTIVITY_REQUESTCODE_LOGIN_RENREN,
				ACTIVITY_REQUESTCODE_SNS_BIND_PHONE);

		TextView agreement = (TextView) findViewById(R.id.bind_sns_agree);
		agreement.setText(Html
				.fromHtml("绑定账号的行为表明您同意<font color='#0000FF'><u>《使用协议》</u></font>"));
		agreement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				InternalBrowserFactory.start(getActivity(), "使用协议",
						"http://vendor.example/app/mp", false, false, null, true);
			}
		});

		created = true;
		return true;
	}

	/**
	 * Closes the host activity by default. onSuccess sets successLogin before calling this, so the
	 * finish that follows reports RESULT_CODE_LOGIN.
	 */
	LoginSuccessCallback loginSuccessCallback = new LoginSuccessCallback() {
		@Override
		public void onSuccess() {
			getActivity().finish();
		}
	};

	public void setLoginSuccessCallback(
			LoginSuccessCallback loginSuccessCallback) {
		this.loginSuccessCallback = loginSuccessCallback;
	}

	/**
	 * Order matters: successLogin must already be true when the callback runs, because the default
	 * callback finishes the activity and finish reads the flag.
	 */
	private void onSuccess() {
		application.onUserChanged();
		successLogin = true;
		if (loginSuccessCallback != null) {
			loginSuccessCallback.onSuccess();
		}

		notice("登录成功");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The strict bounds exclude BEGIN and END themselves; with base 0 only codes 1 to 4 match.
		if (requestCode > ACTIVITY_REQUESTCODE_LOGIN_BEGIN
				&& requestCode < ACTIVITY_REQUESTCODE_LOGIN_END) {
			if (resultCode == getActivity().RESULT_OK) {
				reloadUser();
			} else if (resultCode == InternalBrowser.RESULT_AUTH_DUPLICATE) {
				new AuthDeduplicateDialog(getActivity()).show();
			} else if (resultCode == InternalBrowser.RESULT_NEED_BIND_PHONE) {
				VipSnsLoginBindPhoneVerifyActivity.startForResult(getActivity(),
						data.getStringExtra(InternalBrowser.TARGET_ID),
						ACTIVITY_REQUESTCODE_SNS_BIND_PHONE);
			}
		} else if (requestCode == ACTIVITY_REQUESTCODE_REGISTER) {
			if (resultCode == getActivity().RESULT_OK) {
				reloadUser();
			}
		} else if (requestCode == ACTIVITY_REQUESTCODE_USER_LOGIN) {
			// UserLoginActivity has already signed the user in, so onSuccess runs without a
			// reload.
			if (resultCode == RESULT_CODE_LOGIN) {
				onSuccess();
			}
		} else if (requestCode == ACTIVITY_REQUESTCODE_SNS_BIND_PHONE) {
			// Result 100 carries a PHONE_NUM extra that is handed to the account login screen. The
			// spinner is hidden because the flow continues there.
			if (resultCode == 100) {
				String num = data
						.getStringExtra("PHONE_NUM");
				UserLoginActivity.startForResult(getActivity(), num,
						ACTIVITY_REQUESTCODE_USER_LOGIN);
				loadingField.setVisibility(View.GONE);
			} else if (resultCode == Activity.RESULT_OK) {
				reloadUser();
			} else {
				loadingField.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the spinner and reloads vendors from the remote source with the app's navigation
	 * flags. The callback hides the spinner, runs onSuccess, then calls restoreQQToken on the
	 * application's session if there is one.
	 */
	private void reloadUser() {
		loadingField.setVisibility(View.VISIBLE);
		new VenderLoader(application.getZhiyueModel(),
				ContentProviderTemplateMethod.ExcuteType.REMOTE,
				application.isNav(), application.isFixNav())
						.setCallbak(new VenderLoader.Callbak() {

							@Override
							public void handle(Vendors vendors) {
								loadingField.setVisibility(View.GONE);

								onSuccess();

								QQSession qqSession = application
										.getQqSession();
								if (qqSession != null) {
									qqSession.restoreQQToken(getActivity());
								}
							}
						}).execute();
	}

	/**
	 * Both values start at RESULT_FIRST_USER, so they never equal RESULT_OK or RESULT_CANCELED.
	 */
	public static final int RESULT_CODE_LOGIN = Activity.RESULT_FIRST_USER;
	public static final int RESULT_CODE_UNLOGIN = Activity.RESULT_FIRST_USER + 1;

	@Override
	public void finish() {
		// Only records the result and does not close the activity, so the caller must still call
		// finish.
		getActivity().setResult(successLogin ? RESULT_CODE_LOGIN
				: RESULT_CODE_UNLOGIN);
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
	public void onResume(Object intValue, boolean isFrist) {
		ZhiyueModel zhiyueModel = application.getZhiyueModel();
		// A non-blank token from getWeiXinToken starts a bind-based login, and the stored token is
		// then overwritten after its single use.
		String wxToken = zhiyueModel.getUserManager().getWeiXinToken();
		if (StringUtils.isNotBlank(wxToken)) {
			wxLogin(wxToken);
			zhiyueModel.getUserManager().setWeiXinToken("");
		}
		// When intValue is null or not a LoginContext, needMoreBtn keeps its value from the
		// previous resume.
		if (intValue != null && intValue instanceof NavPages.LoginContext) {
			Navigation.NavType oldNavType = ((NavPages.LoginContext) intValue).oldType;
			if (oldNavType == Navigation.NavType.VIPCENTER)
				needMoreBtn = true;
			else
				needMoreBtn = false;
		}

		if (needMoreBtn) {
			findViewById(R.id.btn_more).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					MoreActivity.start(getActivity());
				}
			});
		} else
			findViewById(R.id.btn_more).setVisibility(View.GONE);

	}

	/**
	 * Acts only when the WEIXIN_TAG vendor has a non-blank token and secret; otherwise it returns
	 * without any notice. The token is passed as host, the secret is decoded with it, and UserBind
	 * performs the bind.
	 */
	private void wxLogin(String wxToken) {
		ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
		ZhiyueModel zhiyueModel = application.getZhiyueModel();
		Vendors vendors = zhiyueModel.getVendors();
		if (null != vendors) {
			Vender v = vendors.getVendor(Vender.WEIXIN_TAG);
			if (null != v && null != v.getKey() && StringUtils
					.isNotBlank(v.getKey().getToken()) && StringUtils
					.isNotBlank(v.getKey().getSecret())) {
				String host = v.getKey().getToken();
				String secret = v.getKey().getSecret();
				secret = StringUtils.decodeSecret(secret,host);
				UserBind userBind = new UserBind(zhiyueModel);
				userBind.bind(Vender.WEIXIN_TAG, host, secret, wxToken,
						new UserBind.Callback() {

							@Override
							public void onBeginBind() {
								loadingField.setVisibility(View.VISIBLE);
							}

							@Override
							public void handle(Exception exception,
									BindUser bindUser) {
								loadingField.setVisibility(View.GONE);
								// A failure or a missing bindUser ends with the login_fail notice.
								// A bind that needs a phone goes to the bind-phone screen, and its
								// reply is routed by ACTIVITY_REQUESTCODE_SNS_BIND_PHONE.
								if (null != exception || null == bindUser) {
									notice(R.string.login_fail);
									return;
								}
								if (bindUser.isNeedBindPhone())
									VipSnsLoginBindPhoneVerifyActivity.startForResult(
											activity, bindUser.getTargetId(),
											ACTIVITY_REQUESTCODE_SNS_BIND_PHONE);
								else
									onSuccess();
							}
						});
			}
		}
	}

	/**
	 * Lets a host replace the default after-login action, which closes the activity.
	 */
	public static interface LoginSuccessCallback {
		public void onSuccess();
	}
}
