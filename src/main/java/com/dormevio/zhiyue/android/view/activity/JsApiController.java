/*
 * Splits a jsapi URL path and sends it to a single ShareJsApi command. It also reserves three
 * consecutive activity request codes starting from the given base for that command's bind flows,
 * and routes matching activity results back to it.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

public class JsApiController {

	private int request_code_sina_bind;

	private int request_code_qq_weibo_bind;

	private int request_code_renren_bind;

	private ShareJsApi shareJsApi;

	public JsApiController(Activity activity, ZhiyueScopedImageFetcher fetcher,
			ZhiyueModel zhiyueModel,
			ArticleContentTransform articleContentTransform,
			LayoutInflater layoutInflater, int request_code_begin) {

		// With a base of 100, the three bind flows use request codes 100, 101 and 102.
		request_code_sina_bind = request_code_begin;
		request_code_qq_weibo_bind = request_code_begin + 1;
		request_code_renren_bind = request_code_begin + 2;

		shareJsApi = new ShareJsApi(activity, fetcher, zhiyueModel,
				articleContentTransform, layoutInflater, request_code_sina_bind,
				request_code_qq_weibo_bind, request_code_renren_bind);
	}

	public void runJsApiUrl(String jsUrl) {
		// The first piece must be the API name, and the rest are the encoded parameters.
		String[] params = StringUtils.split(jsUrl, "/");

		if (shareJsApi.checkAndInitJsApi(params)) {
			shareJsApi.doJsApi();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// After the command is initialised, every result is forwarded to it, not only the three
		// bind codes.
		if (requestCode == request_code_sina_bind
				|| requestCode == request_code_qq_weibo_bind
				|| requestCode == request_code_renren_bind
				|| shareJsApi.isInited()) {
			shareJsApi.onActivityResult(requestCode, resultCode, data);
		}
	}
}
