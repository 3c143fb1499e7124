/*
 * Makes sure the user record and app clip list are present in the shared ZhiyueModel before
 * screens rely on them. asyncCheckAndLoad fills any gap on a background task and reports nothing.
 * checkAndLoad shows the full-screen loading dialog from createDialog, loads on the calling thread
 * and reports the outcome through Callback. Both treat a null user or user id as a missing user,
 * and a null or empty clip list as missing clips.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.LocalAppClipLoader;
import com.dormevio.zhiyue.android.view.ayncio.VendorQueryTask;

public class LoadingEssentialDialog {

	private static final String TAG = "LoadingEssentialDialog";

	/**
	 * The context must be an Activity, since its window manager supplies the display size. The
	 * root's minimum size and the window width are both set to that size so the dialog covers the
	 * screen, and touches outside it do not cancel it.
	 */
	public static Dialog createDialog(Context context, LayoutInflater inflater) {

		Dialog dialog = new Dialog(context, R.style.order_good_dialog);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		View root = inflater.inflate(R.layout.layout_dialog_loading_full_screen, null);
		Window dialogWindow = dialog.getWindow();
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay();
		((RelativeLayout) root.findViewById(R.id.lay_root)).setMinimumHeight(d
				.getHeight());
		((RelativeLayout) root.findViewById(R.id.lay_root)).setMinimumWidth(d
				.getWidth());
		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.width = d.getWidth();
		dialogWindow.setAttributes(p);
		return dialog;
	}

	public interface Callback {

		/**
		 * 
		 * @param finishSuccess
		 *            表示加载成功
		 */
		public void onLoadingFinished(boolean finishSuccess);
	}
	
	//检查应用所需数据是否均已经被加载，缺失的数据在后台加载
	public static void asyncCheckAndLoad(final Activity activity) {
		final ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
		final ZhiyueModel zhiyueModel = application.getZhiyueModel();
		boolean noUser = false, noAppClip = false;
		if (zhiyueModel.getUser() == null || zhiyueModel.getUserId() == null) {
			noUser = true;
			Log.d(TAG, "no user");
		}
		if (zhiyueModel.getAppClips() == null
				|| zhiyueModel.getAppClips().size() == 0) {
			noAppClip = true;
			Log.d(TAG, "no appclip");
		}
		// Final copies of the flags, because the anonymous task below captures them.
		final boolean queryClip = noAppClip, queryUser = noUser;
		if (queryUser || queryClip) {
			
			// Clips load before the user, and the user query uses LOCAL_FIRST. Any exception
			// simply ends the task with nothing reported.
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						if (queryClip) {
							new LocalAppClipLoader((ZhiyueApplication) activity
									.getApplication()).syncLoad();
							Log.d(TAG, "load app");
						}
						if (queryUser) {
							zhiyueModel.queryUser(ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST,
									application.isNav(),
									application.isFixNav());
							Log.d(TAG, "load user");
						}
					} catch (Exception e) {
					}
					return null;
				}
			}.execute();
		}
	}

	public static void checkAndLoad(final Activity activity, Callback callback) {
		ZhiyueApplication application = (ZhiyueApplication) activity
				.getApplication();
		ZhiyueModel zhiyueModel = application.getZhiyueModel();
		boolean queryUser = false, queryClip = false;
		if (zhiyueModel.getUser() == null || zhiyueModel.getUserId() == null) {
			queryUser = true;
			Log.d(TAG, "no user");
		}
		if (zhiyueModel.getAppClips() == null
				|| zhiyueModel.getAppClips().size() == 0) {
			queryClip = true;
			Log.d(TAG, "no appclip");
		}
		// With nothing missing, the callback gets true at once and no dialog is shown; callback
		// may be null everywhere in this method.
		if (!queryUser && !queryClip) {
			if (callback != null) {
				callback.onLoadingFinished(true);
			}
			return;
		}

		final Dialog dialog = createDialog(activity, activity.getLayoutInflater());
		// Loading below runs on the caller's thread, so the dialog stays up until the loads finish
		// and is dismissed after every outcome, including an exception.
		dialog.show();
		
		try {
			if (queryClip) {
				new LocalAppClipLoader((ZhiyueApplication) activity
						.getApplication()).syncLoad();
				Log.d(TAG, "load app");
			}
			if (queryUser) {
				// Only local data is queried here, unlike LOCAL_FIRST in the background path.
				zhiyueModel
						.queryUser(ContentProviderTemplateMethod.ExcuteType.LOCAL, application.isNav(),
								application.isFixNav());
				Log.d(TAG, "load user");
			}

			// If local data held no user, a remote VendorQueryTask is started. The method does not
			// wait for it, and its success only logs, so the result below never reflects it.
			if (zhiyueModel.getUser() == null) {
				Log.d(TAG, "load user remote");
				VendorQueryTask vendorQueryTask = new VendorQueryTask(activity);
				vendorQueryTask.setCallback(new VendorQueryTask.Callback() {

					@Override
					public void success() {
						Log.d(TAG, "load user remote success");
					}
				});

				vendorQueryTask.execute();

			} else {
				if (zhiyueModel.getUser().isAnonymous()) {
					Log.d(TAG, "anonymous");

				} else {
					Log.d(TAG, "not anonymous");
				}
			}

			// Success depends only on the clip list being non-null: an empty list or a
			// still-missing user yields true.
			if (zhiyueModel.getAppClips() == null) {
				if (callback != null) {
					callback.onLoadingFinished(false);
				}

			} else {
				if (callback != null) {
					callback.onLoadingFinished(true);
				}
			}
		} catch (Exception e) {

			// Any exception from the loads reports false.
			if (callback != null) {
				callback.onLoadingFinished(false);
			}

		}
		dialog.dismiss();
	}
}
