/*
 * Builds the third-party login buttons on a login screen and wires their clicks. SnsLoginView
 * inflates one item for each vendor listed in the model. The constructor attaches a click handler
 * to each button that exists. QQ goes through the application's QQSession and then binds the
 * account with UserBind, WeChat sends an SDK authorization request, and the other vendors open a
 * vendor login URL in the in-app browser for a result. A bind that needs a phone number starts
 * phone verification with requestCodeSnsBindPhone; otherwise QQLoginCallback is told of success.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.BindUser;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.ayncio.UserBind;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class SnsLoginViewContrller {

	static final String loginSinaWeibo = "使用新浪微博登录";
	static final String loginTengxunWeibo = "使用腾讯微博登录";
	static final String loginQQ = "使用QQ登录";
	static final String loginRenren = "使用人人账户登录";
	static final String loginWeixin = "使用微信账户登录";

	final SnsLoginView view;
	final Activity activity;
	final QQSession qqSession;
	final View loadingField;
	final QQLoginCallback qqLoginCallback;
	final int requestCodeSnsBindPhone;

	/**
	 * A field stays null when its vendor is absent from the list, and all fields stay null when
	 * the parent or the vendor list is null. The controller treats null as "no button".
	 */
	public static class SnsLoginView {
		View sinaWeibo = null;
		View tengxunWeibo = null;
		View qq = null;
		View renren = null;
		View weixin = null;

		public SnsLoginView(ViewGroup parentView, ZhiyueModel zhiyueModel,
				LayoutInflater inflater) {
			Vendors vendors = zhiyueModel.getVendors();
			if (parentView == null || vendors == null) {
				return;
			}
			// Items are added in list order, and unknown ids are skipped. A repeated id inflates
			// another item, and the field keeps only the last one.
			for (Vender vender : vendors) {
				String vendorId = vender.getId();
				if (StringUtils.equals(vendorId, Vender.SINA_WEIBO_TAG)) {
					sinaWeibo = inflater.inflate(R.layout.login_sns_sina_item,
							null);
					parentView.addView(sinaWeibo);
				} else if (StringUtils.equals(vendorId, Vender.TENGXUN_WEIBO_TAG)) {
					tengxunWeibo = inflater.inflate(
							R.layout.login_sns_tengxun_item, null);
					parentView.addView(tengxunWeibo);
				} else if (StringUtils.equals(vendorId, Vender.QQ_TAG)) {
					qq = inflater.inflate(R.layout.login_sns_qq_item, null);
					parentView.addView(qq);
				} else if (StringUtils.equals(vendorId, Vender.RENREN_TAG)) {
					renren = inflater.inflate(R.layout.login_sns_renren_item,
							null);
					parentView.addView(renren);
				} else if (StringUtils.equals(vendorId, Vender.WEIXIN_TAG)) {
					weixin = inflater.inflate(R.layout.login_sns_weixin_item,
							null);
					parentView.addView(weixin);
				}
			}
		}

	}

	public interface QQLoginCallback {
		public void onSuccess();
	}

	/**
	 * The int arguments sinaWeibo, tengxunWeibo, qq and renren are request codes passed to
	 * setLoginButton for each vendor. Only the browser path uses them.
	 */
	public SnsLoginViewContrller(Activity activity, SnsLoginView view,
			View loadingField, int sinaWeibo, int tengxunWeibo,
			int qq, QQLoginCallback qqLoginCallback,
			int renren, int requestCodeSnsBindPhone) {
		this.view = view;
		this.activity = activity;
		final ZhiyueApplication application = (ZhiyueApplication) activity
				.getApplication();
		qqSession = application.getQqSession();
		this.loadingField = loadingField;
		this.qqLoginCallback = qqLoginCallback;
		this.requestCodeSnsBindPhone = requestCodeSnsBindPhone;

		// The QQ button is hidden when the application has no QQ key, which QQSession needs to
		// create its SDK instance.
		if (view.qq != null) {
			view.qq.setVisibility(StringUtils.isNotBlank(application.qqKey()) ? View.VISIBLE
					: View.GONE);
		}

		setLoginButton(view.qq, Vender.QQ_TAG, loginQQ,
				qq, Vender.needCookie(Vender.QQ_TAG));
		 setLoginButton(view.sinaWeibo, Vender.SINA_WEIBO_TAG,
		 loginSinaWeibo, sinaWeibo,
		 Vender.needCookie(Vender.SINA_WEIBO_TAG));
		 setLoginButton(view.tengxunWeibo,
		 Vender.TENGXUN_WEIBO_TAG, loginTengxunWeibo,
		 tengxunWeibo,
		 Vender.needCookie(Vender.TENGXUN_WEIBO_TAG));
		 setLoginButton(view.renren, Vender.RENREN_TAG, loginRenren,
		 renren, Vender.needCookie(Vender.RENREN_TAG));
		// WeChat gets request code 0 and no cookie flag, which never matter because its click does
		// not reach the browser branch.
		setLoginButton(view.weixin, Vender.WEIXIN_TAG, loginWeixin, 0, false);
	}

	private void setLoginButton(View buttonView, final String target,
			final String title, final int requestCode, final boolean needCookie) {
		if (buttonView != null) {
			buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					// QQ and WeChat use native SDKs, so requestCode and needCookie affect only the
					// final branch.
					if (Vender.QQ_TAG.equals(target)) {
						qqLogin();
					} else if (Vender.WEIXIN_TAG.equals(target)) {
						weixinLogin();
					} else {
						// Other SNS logins go through the in-app browser
						ZhiyueApplication application = (ZhiyueApplication) activity
								.getApplication();
						String url = ZhiyueUrl.getSnsLoginUrl(target,
								application.getAppId(),
								application.getDeviceId_2());
						InternalBrowserFactory.startForResult(activity, title,
								url, requestCode, needCookie);
					}
				}
			});
		}
	}

	private void qqLogin() {
		if (qqSession != null) {
			qqSession.login(activity, new QQSession.LoginCallback() {

				@Override
				public void onBeginGetUserInfo() {
					// The loading view appears only after QQ login succeeds and the profile fetch
					// begins. Cancel and error leave it as it was.
					loadingField.setVisibility(View.VISIBLE);
				}

				@Override
				public void onEndGetUserInfo(String accessToken, String openid,
						long expiresIn, String userInfoJson) {
					ZhiyueApplication application = (ZhiyueApplication) activity
							.getApplication();
					ZhiyueModel zhiyueModel = application.getZhiyueModel();
					UserBind userBind = new UserBind(zhiyueModel);
					// expiresIn is sent as its decimal string, built by concatenating with an
					// empty string.
					userBind.bind(Vender.QQ_TAG, userInfoJson, openid,
							accessToken, "" + expiresIn, new UserBind.Callback() {

								@Override
								public void onBeginBind() {
								}

								@Override
								public void handle(Exception e,
										BindUser bindUser) {
									// A null BindUser counts as failure even when no exception was
									// passed.
									if (e != null || bindUser == null) {
										loadingField.setVisibility(View.GONE);
										Notice.notice(activity,
												R.string.login_fail);
									} else {
										if (bindUser.isNeedBindPhone()) {
											// The rest of this path continues in the activity's
											// result for requestCodeSnsBindPhone. The loading view
											// is not hidden here.
											VipSnsLoginBindPhoneVerifyActivity
													.startForResult(
															activity,
															bindUser.getTargetId(),
															requestCodeSnsBindPhone);
										} else if (qqLoginCallback != null) {
											qqLoginCallback.onSuccess();
										}
									}

								}
							});
				}

				@Override
				public void onCancel() {
				}

				@Override
				public void onError(Exception e, String paramString) {
				}
			});
		}
	}

	private void weixinLogin() {
		ZhiyueApplication app = (ZhiyueApplication) activity.getApplication();
		Vendors vendors = app.getZhiyueModel().getVendors();
		if (vendors == null) {
			return ;
		}
		
		Vender weixin = vendors.getVendor(Vender.WEIXIN_TAG);
		// A missing vendor list, WeChat vendor or key, or a blank token ends the login silently,
		// with no notice to the user.
		if (weixin == null || weixin.getKey() == null || !StringUtils.isNotBlank(weixin.getKey().getToken())) {
			return ;
		}
		
		String APP_ID = weixin.getKey().getToken();
		IWXAPI api;
		// The vendor key's token serves as the WeChat app id and is registered before the install
		// check.
		api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
		api.registerApp(APP_ID);

		if (!api.isWXAppInstalled()) {
			Notice.notice(activity, R.string.login_weixin_not_install);
		} else {
			SendAuth.Req req = new SendAuth.Req();
			// Requests the user-info scope. WeChat returns the fixed state string with its
			// response, and the response is not handled in this method.
			req.scope = "snsapi_userinfo";
			req.state = "wxdemo";
			api.sendReq(req);
		}
	}
}
