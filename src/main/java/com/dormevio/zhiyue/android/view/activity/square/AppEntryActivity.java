/*
 * Screen where the user types a numeric app id and either opens that app directly or previews its
 * details as a single list-style item. The preview first checks the portal apps manager's cached
 * entries. If none is found, it loads build parameters on a background task and wraps them in an
 * AppInfo. The preview reuses the list adapter's ViewHolder, and toggling its star sets
 * markUpdated, which finish turns into a result code for the caller.
 */
package com.dormevio.zhiyue.android.view.activity.square;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.app.AppInfo;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.SquareSplashActivityFactory;

public class AppEntryActivity extends FrameActivity {

	ZhiyueScopedImageFetcher imageFetcher;

	EditText inputer;

	ZhiyueModel zhiyueModel;
	ZhiyueApplication application;

	/**
	 * Set by any star toggle in the preview and read only by finish to decide whether to report a
	 * result.
	 */
	private boolean markUpdated = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_entry);
		application = (ZhiyueApplication) getApplication();
		zhiyueModel = application.getZhiyueModel();
		imageFetcher = application.createScopedImageFetcher();

		inputer = (EditText) findViewById(R.id.app_id_input);

		// A phone-class keypad suits the ids, since both buttons accept input only when every
		// character is a digit.
		inputer.setInputType(EditorInfo.TYPE_CLASS_PHONE);

		Button enter = (Button) findViewById(R.id.enter);

		enter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String appId = inputer.getText().toString();
				// Non-numeric input is ignored here with no notice, unlike the info button.
				if (StringUtils.isAllNumber(appId)) {
					SquareSplashActivityFactory.start(getActivity(), appId);
				}
			}
		});

		enter.setText("进入app");

		findViewById(R.id.btn_header_right_0).setVisibility(View.GONE);
		((TextView) findViewById(R.id.header_title)).setText("app神入口");

		initSlidingMenu();

		Button getInfo = (Button) findViewById(R.id.get_info);

		getInfo.setText("获取app信息");
		getInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getCurAppId returns null for any non-numeric text, so input like "12a" also
				// takes the blank branch and shows the empty-id notice.
				final String appId = getCurAppId();
				if (StringUtils.isBlank(appId)) {
					notice("appId不能为空");
				} else {
					// A cached entry is shown at once, without starting the background task.
					AppInfo temp = zhiyueModel.getPortalAppsManager()
							.getAppInfo(appId);
					if (temp != null) {
						setAppInfo(temp);
					} else {
						new AsyncTask<Void, Void, BuildParam>() {

							@Override
							protected BuildParam doInBackground(Void... params) {
								try {
									// Runs off the UI thread with LOCAL_FIRST as the execute type;
									// any exception becomes a null result, which onPostExecute
									// reports as a load failure.
									return application
											.getZhiyueModel()
											.loadBuildParam(
													ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST,
													appId);
								} catch (Exception e) {
									return null;
								}
							}

							@Override
							protected void onPostExecute(BuildParam result) {
								super.onPostExecute(result);
								if (result != null) {
									AppInfo info = new AppInfo(result);
									setAppInfo(info);
								} else {
									notice("获取数据失败");
								}
							}

						}.execute();
					}
				}
			}
		});
	}

	private String getCurAppId() {
		String tempId = inputer.getText().toString();
		if (!StringUtils.isAllNumber(tempId)) {
			tempId = null;
		}
		return tempId;
	}

	private void setAppInfo(AppInfo appInfo) {

		View itemLayout = findViewById(R.id.app_info);

		// The holder is cached in the layout's tag, so the first call builds it and later calls
		// reuse it; on reuse the old image children are recycled before the new icon is loaded
		// into the same ImageView.
		AppListAdapter.ViewHolder holder = (AppListAdapter.ViewHolder) itemLayout.getTag();
		if (holder == null) {
			holder = new AppListAdapter.ViewHolder(itemLayout);
			itemLayout.setTag(holder);
		} else {
			ImageWorker.recycleImageViewChilds(itemLayout);
		}

		holder.appInfo = appInfo;
		imageFetcher.loadImage(appInfo.getIcon(), 0, 0, holder.appAvatar);
		holder.appName.setText(appInfo.getName());
		holder.appDesc.setText(appInfo.getDesc());

		if (appInfo.isMarked()) {
			holder.appStar.setImageDrawable(StarDrawable
					.getActiveStarDrawble(getActivity()));
		} else {
			holder.appStar.setImageDrawable(StarDrawable
					.getStarDrawble(getActivity()));
		}

		holder.appStar.setTag(appInfo);

		// The click reads the AppInfo back from the holder in the view's tag instead of capturing
		// the parameter, so it opens whichever entry was set most recently.
		itemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppListAdapter.ViewHolder holder = (AppListAdapter.ViewHolder) v.getTag();
				AppInfo appInfo = holder.getAppInfo();
				SquareSplashActivityFactory.start(getActivity(),
						appInfo.getId());
			}
		});

		holder.appStar.setOnClickListener(new SquareItemStarClickListener(
				new SquareItemStarClickListener.OnStarClickListener() {

					// Starring and unstarring are recorded the same way, because finish only needs
					// to know that something changed.
					@Override
					public void onStaredListener(AppInfo itemInfo) {
						markUpdated = true;
					}

					@Override
					public void onUnStaredListener(AppInfo itemInfo) {
						markUpdated = true;
					}
				}, getActivity(), zhiyueModel.getPortalAppsManager()));
	}

	@Override
	public void finish() {
		// The result code is the constant AppSquareActivity checks in onActivityResult; without a
		// star change the default result is left untouched.
		if (markUpdated) {
			setResult(AppSquareActivity.RESULT_CODE_MARKED_UPDATED_CODE);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		View itemLayout = findViewById(R.id.app_info);
		ImageWorker.recycleImageViewChilds(itemLayout);

		super.onDestroy();
	}
}
