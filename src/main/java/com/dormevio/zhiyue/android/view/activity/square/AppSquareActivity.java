/*
 * Main app-square screen, showing a list of portal apps through AppListViewController, a header
 * that switches between the full list and bookmarked apps, and a search box. A search checks
 * locally known apps first, then runs a background keyword search or, for numeric input, a
 * build-parameter lookup by id. Each view change goes through setApps, which resets the list, sets
 * it to no-more-data and rebuilds the autocomplete suggestions from the manager. The header
 * colours mark the active view, bookmarks are flushed on stop, and a second back press within two
 * seconds exits the application.
 */
package com.dormevio.zhiyue.android.view.activity.square;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.PortalAppsManager;
import com.dormevio.zhiyue.android.model.meta.app.AppInfo;
import com.dormevio.zhiyue.android.model.meta.app.BookmarkApps;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.SquareSplashActivityFactory;
import com.dormevio.zhiyue.android.view.activity.qrscan.QrScanActivity;

import java.util.ArrayList;
import java.util.List;

public class AppSquareActivity extends FrameActivity implements
		FrameActivity.FrameHeader2btn {

	/**
	 * Header text colours: red marks the active view, white the others.
	 */
	final static int red = Color.parseColor("#ffFF0000");
	final static int white = Color.parseColor("#ffffffff");

	public final static int RESULT_CODE_MARKED_UPDATED_CODE = 1;
	/**
	 * Request and result codes share the value 1, and onActivityResult acts only when both match.
	 */
	public final static int REQUEST_CODE_MARKED_UPDATED_CODE = RESULT_CODE_MARKED_UPDATED_CODE;

	AutoCompleteTextView inputer;

	ZhiyueModel zhiyueModel;
	PortalAppsManager portalAppsManager;

	AppListViewController appListViewController;

	@Override
	protected void onDestroy() {
		appListViewController.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ZhiyueApplication app = (ZhiyueApplication) getApplication();
		// Repeated on each resume, not only in onCreate, so the default app id is restored
		// whenever this screen returns to the front.
		app.reset2DefaultAppId();
	}

	@Override
	public void onStop() {
		super.onStop();
		portalAppsManager.flushBookmarks();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		ZhiyueApplication app = (ZhiyueApplication) getApplication();
		app.reset2DefaultAppId();
		setContentView(R.layout.app_square);

		findViewById(R.id.qrscan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(getActivity(),
						QrScanActivity.class);
				startActivity(intent);
			}
		});

		TextView header_title = (TextView) findViewById(R.id.header_title);
		header_title.setText("一个");
		header_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the title switches back to the full-list view and reloads it through the
				// loader.
				setFoucs(Foucs.TITLE);
				appListViewController.refreshAppInfos();
			}
		});

		// Shared by first-page and load-more results; on success the autocomplete suggestions are
		// rebuilt from the manager's current filter array.
		AppListViewController.LoadCallback loadCallback = new AppListViewController.LoadCallback() {

			@Override
			public void handle(PortalAppInfoLoader.Result result) {
				if (result.e == null) {
					resetSearchFilter();
				}
			}
		};

		this.zhiyueModel = app.getZhiyueModel();
		this.portalAppsManager = zhiyueModel.getPortalAppsManager();
		// The controller requests the first page while it is constructed, so zhiyueModel and
		// portalAppsManager must be set before this line; no star hook is passed.
		appListViewController = new AppListViewController(this,
				portalAppsManager, new PortalAppInfoLoader(portalAppsManager),
				null, loadCallback, loadCallback);

		appListViewController.setPullToRefreshEnabled(false);

		setSearch();
	}

	private void setFoucs(Foucs f) {
		// Only the title and the bookmark button are coloured: TITLE makes the title red, MARK
		// makes the button red, and SEARCH leaves both white.
		switch (f) {
		case TITLE:
			((TextView) findViewById(R.id.header_title)).setTextColor(red);
			((Button) findViewById(R.id.btn_header_right_0))
					.setTextColor(white);
			break;
		case MARK:
			((TextView) findViewById(R.id.header_title)).setTextColor(white);
			((Button) findViewById(R.id.btn_header_right_0)).setTextColor(red);
			break;
		case SEARCH:
			((TextView) findViewById(R.id.header_title)).setTextColor(white);
			((Button) findViewById(R.id.btn_header_right_0))
					.setTextColor(white);
			break;
		}
	}

	/**
	 * A new adapter is built on every call, so the suggestions follow the manager's latest filter
	 * array.
	 */
	private void resetSearchFilter() {
		String[] filters = portalAppsManager.getSearchFilter();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				AppSquareActivity.this,
				android.R.layout.simple_dropdown_item_1line, filters);
		inputer.setAdapter(adapter);
	}

	private void setSearch() {
		inputer = (AutoCompleteTextView) findViewById(R.id.app_id_input);
		inputer.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		inputer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					android.view.KeyEvent event) {
				boolean handle = false;
				// Only the keyboard's search action is consumed; other actions return false and
				// keep their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String appId = inputer.getText().toString();
					searchAppEnterance(appId);
					handle = true;
				}
				return handle;
			}
		});

		ImageButton enter = (ImageButton) findViewById(R.id.enter);
		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keywrod = inputer.getText().toString();
				if (StringUtils.isBlank(keywrod)) {
					notice("搜索关键字不能为空");
				} else {
					// A local match both opens the app's splash screen and shows it as the only
					// list item; a numeric keyword with no local match goes to the id lookup, and
					// anything else fails at once.
					AppInfo appInfo = portalAppsManager
							.searchLocalApp(keywrod);
					if (appInfo != null) {
						setFoucs(Foucs.SEARCH);
						SquareSplashActivityFactory.start(getActivity(),
								appInfo.getId());
						setAppInfo(appInfo);
					} else if (StringUtils.isAllNumber(keywrod)) {
						searchByAppId(keywrod);
					} else {
						notice("查找失败");
					}
				}
			}
		});

		ImageButton getInfo = (ImageButton) findViewById(R.id.get_info);

		getInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchAppEnterance(inputer.getText().toString());
			}
		});
	}

	/**
	 * Unlike the enter button, this path only shows results: a local match as a single item,
	 * otherwise the output of a background keyword search.
	 */
	private void searchAppEnterance(String keyword) {
		if (StringUtils.isBlank(keyword)) {
			notice("搜索关键字不能为空");
		} else {
			AppInfo temp = portalAppsManager.searchLocalApp(keyword);
			if (temp != null) {
				setAppInfo(temp);
			} else {
				searchApp(keyword);
			}
		}
	}

	private void searchApp(final String keyword) {
		new AsyncTask<Void, Void, List<AppInfo>>() {

			@Override
			protected void onPostExecute(List<AppInfo> result) {
				super.onPostExecute(result);
				if (result != null) {
					setApps(result);
				} else {
					notice("获取数据失败");
				}
			}

			@Override
			protected List<AppInfo> doInBackground(Void... params) {
				// Any exception leaves result null, which onPostExecute reports as a failure; an
				// empty list is still shown.
				List<AppInfo> result = null;
				try {
					result = zhiyueModel.getPortalAppsManager().searchApp(
							keyword, "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

		}.execute();
	}

	private void searchByAppId(final String appId) {
		new AsyncTask<Void, Void, BuildParam>() {

			@Override
			protected BuildParam doInBackground(Void... params) {
				try {
					// Passes REMOTE_FIRST, whereas AppEntryActivity's info button passes
					// LOCAL_FIRST; an exception yields null and the failure notice.
					return zhiyueModel.loadBuildParam(ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST,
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
					setFoucs(Foucs.SEARCH);
					SquareSplashActivityFactory.start(getActivity(),
							info.getId());
					setAppInfo(info);
				} else {
					notice("获取数据失败");
				}
			}

		}.execute();
	}

	private void setAppInfo(AppInfo appInfo) {
		List<AppInfo> temp = new ArrayList<AppInfo>(1);
		temp.add(appInfo);
		setApps(temp);
	}

	private void showBookmarks() {
		// When the manager returns null the list is left unchanged, even though the header already
		// shows MARK.
		BookmarkApps infos = portalAppsManager.grabBookMarks();
		if (infos != null) {
			setApps(infos.getItems());
		}
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		setFoucs(Foucs.MARK);
		showBookmarks();
	}

	private void setApps(List<AppInfo> apps) {
		appListViewController.reset(apps);
		// The footer is set to no-more-data, so search and bookmark lists offer no load-more.
		appListViewController.setNoMoreData();
		resetSearchFilter();
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		final Intent intent = new Intent(this, AppSquareSettingActivity.class);
		startActivityForResult(intent, REQUEST_CODE_MARKED_UPDATED_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a return with result code 1 redraws the existing rows, without reloading data.
		if (requestCode == REQUEST_CODE_MARKED_UPDATED_CODE
				&& RESULT_CODE_MARKED_UPDATED_CODE == resultCode) {
			// 刷新数据
			appListViewController.notifyDataSetChanged();
		}
	}

	long tmpTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {

			// Example: a first press at 10000 ms with tmpTime 0 gives a gap over 2000, so the exit
			// notice shows and tmpTime becomes 10000; a second press at 11500 gives 1500, which
			// exits through app.finish, while a press at 12500 would show the notice again.
			if (System.currentTimeMillis() - tmpTime > 2000) {
				Notice.notifyReadyToExit(this);
				tmpTime = System.currentTimeMillis();
			} else {
				ZhiyueApplication app = (ZhiyueApplication) getApplication();
				app.finish(getActivity());
			}

			// A back key-down is always consumed, so default back handling never closes this
			// activity directly.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	enum Foucs {
		SEARCH, TITLE, MARK
	}
}
