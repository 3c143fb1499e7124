/*
 * Runs a splash screen for one sub-app chosen by the app id in the launching intent: onCreate
 * switches the application to that app, and init hides the usual splash extras, starts a
 * SplashInitTask and also schedules a local-data check. When SplashInitTask reports back with
 * build parameters, app clips and user all loaded, tryEnter finishes with the startup-finished
 * mask; otherwise it shows a failure notice and finishes. Separately, setDelayFinishSplash loads
 * the same three values from local storage and, if all are present, finishes with the timeout mask
 * one second later. Both paths read the model held by the shared application object.
 */
package com.dormevio.zhiyue.android.view.activity.square;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.SplashActivityBase;
import com.dormevio.zhiyue.android.view.activity.factory.SquareSplashActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.LocalAppClipLoader;
import com.dormevio.zhiyue.android.view.ayncio.SplashInitTask;

public class SquareSplashActivity extends SplashActivityBase {
	private static final String TAG = "SquareSplashActivity";

	/**
	 * Created once per activity; a non-null value is what stops init from starting a second task
	 * and a second timer.
	 */
	SplashInitTask splashInitTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		String appId = SquareSplashActivityFactory.getAppId(getIntent());
		// With no app id the activity is marked finishing before the base onCreate runs, so the
		// showAd and init overrides here see isFinishing and stop early.
		if (StringUtils.isBlank(appId)) {
			finish();
			// The base onCreate is still called on this path, because Android requires every
			// activity's onCreate to call through to the superclass.
			super.onCreate(savedInstanceState);
		} else {
			application = (ZhiyueApplication) getApplication();
			// The switch is done before super.onCreate, so the base class's setup runs only after
			// the application points at the chosen app.
			application.reset2App(appId, application.getDefaultAppId());
			super.onCreate(savedInstanceState);
		}
	}

	@Override
	protected void showAd() {
		if (!isFinishing())
			super.showAd();
	}

	@Override
	public boolean onKeyDownImpl(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the back key's down event ends the splash and consumes it; every other key returns
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			ret = true;
		}
		return ret;
	}

	@Override
	protected void setDelayFinishSplash() {
		// Loads local data off the UI thread, then, on the UI thread, schedules a timed finish
		// only when all three values are present.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					BuildParam buildParam = application.getZhiyueModel().getLocalBuildParam();
					// Without a local build parameter both local queries are skipped.
					if (buildParam != null) {
						application.getZhiyueModel().queryAppClips(ExcuteType.LOCAL, application.isNav(), application.isFixNav());
						// The user query takes its nav flags from the local build parameter, while
						// the clip query uses the application's current flags.
						application.getZhiyueModel().queryUser(ExcuteType.LOCAL, AppParams.isNav(buildParam), AppParams.isFixNav(buildParam));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);

				final ClipMetaList appClips = application.getZhiyueModel().getAppClips();
				final BuildParam buildParam = application.getZhiyueModel().getBuildParam();
				final User user = application.getZhiyueModel().getUser();
				// If any value is missing no timed finish is scheduled, and ending the splash is
				// left to the SplashInitTask callback.
				if (appClips == null || buildParam == null || user == null)
					return;

				// The Handler is created in onPostExecute, on the main thread, so run fires there
				// 1000 ms later.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						ZhiyueEventTrace.startException(SquareSplashActivity.this.getActivity(), "splash time out");
						finish(FINISH_MASK_APPSTARTUP_TIMEOUT);
					}
				}, 1000);
			}
		};
		task.execute();
	}

	@Override
	protected void init() {
		super.init();
		if (isFinishing())
			return;

		findViewById(R.id.hint).setVisibility(View.GONE);
		findViewById(R.id.watermark).setVisibility(View.GONE);
		loginButton.setVisibility(View.GONE);

		showLoading();
		if (splashInitTask == null) {
			Log.d(TAG, "start SplashInitTask");
			splashInitTask = new SplashInitTask(getActivity(), application).setCallback(new SplashInitTask.Callback() {

				@Override
				public void handle(SplashInitTask.Result result) {
					Log.d(TAG, "SplashInitTask handler");

					final BuildParam buildParam = application.getZhiyueModel().getBuildParam();
					final ClipMetaList appClips = application.getZhiyueModel().getAppClips();
					final User user = application.getZhiyueModel().getUser();

					// Entry needs all three values; if any is null the user gets a failure notice
					// and the splash closes.
					if (buildParam != null && appClips != null && user != null) {
						initWatermark();
						tryEnter();
					} else {
						hideLoading();
						notice("加载数据失败，请重试");
						finish();
						Log.d(TAG, "SplashInitTask handler failed");
					}
				}

				@Override
				public void doInBackgroundBeforeAppStartup() {
				}

				@Override
				public void doInBackgroundOnStartupSuccess() {
				}

				@Override
				public void doInBackgroundOnStartupFailed() {
					try {
						Log.d(TAG, "SplashInitTask failed");
						// On startup failure it loads the build parameter and app clips from local
						// storage, synchronously in the background, so handle can still find them
						// in the model.
						application.getZhiyueModel().loadBuildParam(ExcuteType.LOCAL);
						final LocalAppClipLoader clipLoader = new LocalAppClipLoader(application);
						clipLoader.syncLoad();
						application.getZhiyueModel().getLocalBuildParam();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			splashInitTask.execute();

			setDelayFinishSplash();
		}
	}

	/**
	 * try to enter app usually called after startup
	 */
	@Override
	protected void tryEnter() {
		Log.d(TAG, "tryEnter");
		finish(FINISH_MASK_APPSTARTUP_FINISHED);
	}

	@Override
	protected boolean isSubMain() {
		return true;
	}

	private static String getBackgroundImageUrl(BuildParam buildParam) {
		return ZhiyueUrl.genImageUrl0(buildParam.getSplash() == null ? buildParam.getCover5() : buildParam.getSplash());
	}

}
