/*
 * Receives WeChat's reply Intents through a WeChat API built with the app's base WeChat key. A pay
 * reply's error code and message are stored under the id carried in extData, and the activity
 * closes after any response.
 */
package com.dormevio.zhiyue.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.utils.Log;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 接收微信支付的结果：按订单 id（支付请求的 extData）记入 OrderWxPayResultManager，
 * 支付页 OrderPayActivity 回到前台时读取
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	static final String TAG = "WXPayEntryActivity";

	IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, ((ZhiyueApplication) getApplication()).getBaseWxKey());
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// This makes later getIntent calls see the newest reply Intent rather than the one that
		// started the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onResp, errCode = " + resp.errCode);
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// The cast to PayResp relies on the type check above.
			String orderId = ((PayResp) resp).extData;
			((ZhiyueApplication) getApplication()).getZhiyueModel().getOrderManagers().getOrderWxPayResultManager()
					.setItem(orderId, new ActionMessage(resp.errCode, resp.errStr));
		}
		finish();
	}
}
