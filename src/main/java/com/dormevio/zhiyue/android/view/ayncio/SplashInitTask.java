/*
 * Runs the app's startup sequence in the background behind the splash screen and returns the
 * startup data, clip list and any startup exception in a Result. The steps run in order: trace
 * init, the before-startup callback, the appStartup call, an optional user re-query, success or
 * failure bookkeeping on the application, the pay query, and loading the clips. The callback
 * methods named doInBackground... run on the worker thread, while handle runs in onPostExecute
 * with the finished Result.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.app.Activity;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;

public class SplashInitTask extends AsyncTask<Void, Integer, SplashInitTask.Result> {

	public static interface Callback {

		public void doInBackgroundOnStartupSuccess();

		public void doInBackgroundOnStartupFailed();

		public void doInBackgroundBeforeAppStartup();

		public void handle(Result result);
	}

	public class Result {
		public AppStartup appStartup;
		public ClipMetaList appClips;
		public Exception e;
	}

	final static String TAG = "SplashInitTask";

	final Activity context;

	final ZhiyueApplication application;
	Callback callback;

	public SplashInitTask(Activity context, ZhiyueApplication application) {
		this.application = application;
		this.context = context;
	}

	public SplashInitTask setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * 启动失败的情况下
	 */
	protected void onStartupFailed() {
		if (callback != null)
			callback.doInBackgroundOnStartupFailed();
	}

	@Override
	protected Result doInBackground(Void... voids) {
		ZhiyueEventTrace.init(context);

		Result result = new Result();

		ZhiyueModel zhiyueModel = application.getZhiyueModel();

		long timeS = System.currentTimeMillis();

		Log.d(TAG, "doInBackground");
		if (callback != null)
			callback.doInBackgroundBeforeAppStartup();

		BuildParam param = zhiyueModel.getBuildParam();
		try {

			// The second argument tells appStartup whether a build param is missing. In that case
			// the application refreshes its build param once the call returns without throwing.
			result.appStartup = zhiyueModel.appStartup(application.appStartupArgs(), param == null, application.isNav(),
					application.isFixNav());
			if (param == null) {
				application.getAppParams().updateBuildParam();
			}
			Log.d(TAG, "get startup");
		} catch (Exception e) {
			result.e = e;

			ZhiyueEventTrace.startException(context, "appStartup - " + e.getMessage());
		}
		// When this model flag is set, the user is queried remote-first. The flag is then reset
		// even if that query throws.
		if (zhiyueModel.mayRegionCovered) {
			try {
				zhiyueModel.queryUser(ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST, application.isNav(),
						application.isFixNav());
			} catch (Exception e) {
			}
			zhiyueModel.mayRegionCovered = false;
		}
		long timeE = System.currentTimeMillis();
		long timeC = timeE - timeS;
		Log.d(TAG, "appStatup cost = " + timeC);
		// A null appStartup means the call threw or returned nothing, and both count as failure.
		// timeC / 1000 is whole seconds, so 2500 ms is logged as cost 2.
		if (result.appStartup != null) {
			ZhiyueEventTrace.startupSuccess(context, "success cost " + timeC / 1000);
			application.setAppStartupSuccess(true);

			if (application.getNewMessageChecker() != null) {

				application.getNewMessageChecker().onAppCountChange();
			}
		} else {
			// 启动失败
			ZhiyueEventTrace.startupSuccess(context, "failed cost " + timeC / 1000);
			application.setAppStartupSuccess(false);

			try {
				// Only on failure, score rules are fetched, with errors ignored, before the
				// failure callback runs.
				zhiyueModel.getScoreRulesManager().fetchScoreRules();
			} catch (Exception e) {

			}
			onStartupFailed();
		}

		try {
			// Pay info is queried after both outcomes, and its errors are ignored.
			zhiyueModel.getAppPay(ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST);
		} catch (Exception e) {

		}

		result.appClips = zhiyueModel.getAppClips();
		if (result.appClips != null) {
			application.setAppclipsExist(true);
		} else {
			application.setAppclipsExist(false);
		}

		// This runs after every attempt, including failed ones, where it follows
		// doInBackgroundOnStartupFailed.
		if (callback != null)
			callback.doInBackgroundOnStartupSuccess();

		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		Log.d(TAG, "onPostExecute");
		super.onPostExecute(result);
		Log.d(TAG, "Start successfull");

		if (callback != null)
			callback.handle(result);

	}
}
