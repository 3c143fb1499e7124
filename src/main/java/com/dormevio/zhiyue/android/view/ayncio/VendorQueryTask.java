/*
 * Refreshes the current user from the server, then returns the model's vendors. A failed query is
 * only logged, so doInBackground still returns getVendors(). The callback's success() runs
 * whenever a callback is set, whether or not the query worked.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.content.Context;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * 向服务器查询当前用户和他绑定的社交账号，服务器不可用时用本地保存的
 */
public class VendorQueryTask extends AsyncTask<Void, Void, Vendors> {

	static final String TAG = "VendorQueryTask";

	public interface Callback {
		void success();
	}

	final ZhiyueApplication application;
	Callback callback;

	public VendorQueryTask(Context context) {
		// The application context must be a ZhiyueApplication, or this cast throws
		// ClassCastException.
		this.application = (ZhiyueApplication) context.getApplicationContext();
	}

	public VendorQueryTask setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected Vendors doInBackground(Void... params) {
		ZhiyueModel zhiyueModel = application.getZhiyueModel();
		try {
			// REMOTE_FIRST asks the server first, and the application's two nav flags go along
			// with the query.
			zhiyueModel.queryUser(ExcuteType.REMOTE_FIRST, application.isNav(), application.isFixNav());
		} catch (Exception e) {
			Log.e(TAG, "query user", e);
		}
		return zhiyueModel.getVendors();
	}

	@Override
	protected void onPostExecute(Vendors vendors) {
		super.onPostExecute(vendors);
		if (callback != null)
			callback.success();
	}
}
