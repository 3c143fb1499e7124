/*
 * Launch splash screen that runs app startup in a SplashInitTask and races it against a timeout.
 * tryEnter starts the timeout through setDelayFinishSplash and then the init task; each side
 * finishes the splash with its own mask, and appStartupFinished stops the timeout once startup has
 * finished. After a successful startup a handler message runs asyncResDownload on the main thread;
 * after a failed one, local clips are loaded synchronously in the background. init sends region
 * apps to a portal region or the region list, and other apps to checkVipLogic.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.factory.SquareSplashActivityFactory;
import com.dormevio.zhiyue.android.view.activity.region.PortalRegionListActivity;
import com.dormevio.zhiyue.android.view.ayncio.HostLoaderTask;
import com.dormevio.zhiyue.android.view.ayncio.LocalAppClipLoader;
import com.dormevio.zhiyue.android.view.ayncio.RegionAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.SplashInitTask;

import java.util.ArrayList;

public class SplashActivity extends SplashActivityBase {

	private static final String TAG = "SplashActivity";
	protected SplashInitTask splashInitTask;
	private boolean appStartupFinished;
	/**
	 * Created with no looper argument, so it runs on the thread that builds the activity; the
	 * background success callback posts here to reach that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			asyncResDownload();
		}


	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Host loading starts before the base class sets up the screen.
		new HostLoaderTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).load(getApplication());
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels startup still running when the screen goes away, interrupting it if needed.
		if (splashInitTask != null && !splashInitTask.isCancelled()) {
			splashInitTask.cancel(true);
		}
	}

	@Override
	protected void tryEnter() {
		Log.d(TAG, "tryEnter");
		findViewById(R.id.hint).setVisibility(View.GONE);
		initWatermark();
		showLoading();
		loginButton.setVisibility(View.GONE);
		setDelayFinishSplash();
		splashInitTask = new SplashInitTask(getActivity(), application)
				.setCallback(new SplashInitTask.Callback() {

					@Override
					public void handle(SplashInitTask.Result result) {
						Log.d(TAG, "SplashInitTask-handle finish");
						// Set before finishing so a pending timeout runnable returns without
						// acting.
						appStartupFinished = true;
						finish(FINISH_MASK_APPSTARTUP_FINISHED);
					}

					@Override
					public void doInBackgroundBeforeAppStartup() {
					}

					@Override
					public void doInBackgroundOnStartupFailed() {
						Log.d(TAG, "SplashInitTask-doInBackgroundOnStartupFailed syncLoad");
						new LocalAppClipLoader(application).syncLoad();
					}

					@Override
					public void doInBackgroundOnStartupSuccess() {
						handler.sendEmptyMessage(0);
					}
				});
		splashInitTask.execute();
	}

	@Override
	protected boolean isSubMain() {
		return false;
	}

	@Override
	protected void setDelayFinishSplash() {
		new LocalAppClipLoader(application)
				.setCallback(new LocalAppClipLoader.Callback() {

					@Override
					public void handle(ClipMetaList result, Exception e) {
						onTimeoutEnterMain(timeOutTime(result));
					}
				}).execute();
	}

	/**
	 * For MEDIA or VIP apps with FIX navigation whose loaded clip list has no fix clips, waits
	 * 70000 ms; otherwise 60000 ms when no clip list loaded and 1000 ms when one did, e.g. a
	 * REGION app with a loaded list gets 1000 ms.
	 */
	private long timeOutTime(ClipMetaList result) {
		switch (application.getAppType())
		{
		case MEDIA:
		case VIP:
			switch (application.getNavType()) {
			case FIX:
				if (result != null) {
					ArrayList<ClipMeta> fixClip = result.getFixClip();
					if (fixClip == null || fixClip.size() == 0) {
						return 70 * 1000;
					}
				}
				;
				 break;
			}
			
		// MEDIA and VIP cases that do not return fall through to here and on to the shared rule
		// below.
		default:

		}
		return (result == null) ? 60000L : 1000L;
	}

	protected void onTimeoutEnterMain(long timeOutTime) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Startup already finished the splash, so the timeout does nothing.
				if (appStartupFinished) {
					return;
				}
				// Marks startup as failed and records a trace event before finishing with the
				// timeout mask.
				application.setAppStartupSuccess(false);
				ZhiyueEventTrace.startException(getActivity(), "splash time out");
				finish(FINISH_MASK_APPSTARTUP_TIMEOUT);
			}
		}, timeOutTime);
	}

	@Override
	protected void init() {
		super.init();
		setBackGround();

		initWatermark();
		// Region apps leave the splash: to the portal app's splash when the region has an app id,
		// otherwise to the region list.
		if (application.getAppType().equals(AppParams.AppType.REGION)) {
			RegionAsyncTask task = new RegionAsyncTask(application.getZhiyueModel(), application);
			task.getPortalRegion(new RegionAsyncTask.PortalRegionCallback() {

				@Override
				public void handle(PortalRegion region) {
					if (region != null
							&& !StringUtils.isBlank(region.getAppId())) {
						SquareSplashActivityFactory.start(getActivity(),
								region.getAppId());
						finish();
					} else {
						PortalRegionListActivity.start(getActivity(), null);
						finish();

					}
				}
			});

		} else {
			checkVipLogic();
		}

	}

	public boolean onKeyDownImpl(int keyCode, KeyEvent event) {

		// Only a back key press is consumed, closing through the application; every other key
		// returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			application.finish(this);
			return true;
		}

		return false;
	}

	
}
