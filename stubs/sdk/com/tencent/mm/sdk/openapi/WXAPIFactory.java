// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi).
// Plain stand-in: WeChat reports itself not installed. Registering fails, no request (login, share or
// PayReq) reaches WeChat, so a payment stays unpaid. WeChat's answer comes back only as the WeChat app
// would send it: an Intent to the app's WXPayEntryActivity, which handleIntent reads. Only a test sends one:
//   "_wxapi_command_type" = ConstantsAPI.COMMAND_PAY_BY_WX, "_wxapi_baseresp_errcode" (int),
//   "_wxapi_baseresp_errstr", "_wxapi_payresp_extdata" (the PayReq's extData).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				return false;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 0;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null
						|| intent.getIntExtra("_wxapi_command_type", 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
				resp.errStr = intent.getStringExtra("_wxapi_baseresp_errstr");
				resp.extData = intent.getStringExtra("_wxapi_payresp_extdata");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
