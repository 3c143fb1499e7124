/*
 * Shows a list of portal regions and lets the user pick one, either opened plainly or for a
 * result. Callers pass a serialized MainMeta and the current region id as intent extras through
 * the static helpers, and read the chosen region back with getPortalRegionForResult. onCreate
 * picks the model and app id, optionally asks once whether location may be used, then calls load.
 * load either gets a location fix first or goes straight to loading, which builds a
 * PortalRegionListLoader whose results replace the adapter's list. The "longitude,latitude" string
 * in lbs is kept across recreation through the saved instance state.
 */
package com.dormevio.zhiyue.android.view.activity.region;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.dormevio.zhiyue.android.AppContext;
import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegions;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.ArrayList;

public class PortalRegionListActivity extends ZhiyueActivity {

	public static final String MAIN_META = "MAIN_META";
	public static final String PORTAL_REGION = "PORTAL_REGION";
	public static final String CURR_REGION_ID = "CURR_REGION_ID";
	/**
	 * Key for the saved instance state, not an intent extra; it holds the lbs coordinate string.
	 */
	public static final String VIP_REGION_LBS = "VIP_REGION_LBS";
	/**
	 * Result code that the adapter sets when picking a region switches to another app; with
	 * RESULT_OK the chosen region is in the PORTAL_REGION extra instead.
	 */
	public static final int RESULT_APP_CHANGED = 10;

	String appId;
	ZhiyueModel zhiyueModel;
	PortalRegionListAdapter adapter;
	PortalRegionListLoader loader;
	String lbs;
	RegionLocationController regionLocationController;

	/**
	 * Reads the JSON written by buildIntent; any exception while parsing is swallowed and yields
	 * null.
	 */
	public static MainMeta getMainMeta(Intent intent) {
		String mainMetaStr = intent.getStringExtra(MAIN_META);
		MainMeta mainMeta = null;
		try {
			mainMeta = JsonParser.getValueEx(mainMetaStr, MainMeta.class);
		} catch (Exception e) {
		}
		return mainMeta;
	}

	public static String getCurrRegionId(Intent intent) {
		String currRegionId = intent.getStringExtra(CURR_REGION_ID);
		return currRegionId;
	}

	/**
	 * Decodes the JSON region that the adapter puts in the result intent; a parse exception gives
	 * null rather than propagating.
	 */
	public static PortalRegion getPortalRegionForResult(Intent result) {
		String portalRegionStr = result.getStringExtra(PORTAL_REGION);
		PortalRegion portalRegion = null;
		try {
			portalRegion = JsonParser.getValueEx(portalRegionStr,
					PortalRegion.class);
		} catch (Exception e) {
		}
		return portalRegion;
	}

	/**
	 * Passes an empty string, not null, as the current region id.
	 */
	public static void start(Context context, MainMeta mainMeta) {
		Intent intent = buildIntent(context, mainMeta, "");
		context.startActivity(intent);
	}

	/**
	 * MAIN_META is added only for a non-null mainMeta, and it is an empty string if serialization
	 * throws; CURR_REGION_ID is always added.
	 */
	private static Intent buildIntent(Context context, MainMeta mainMeta,
			String currRegionId) {
		Intent intent = new Intent(context, PortalRegionListActivity.class);
		if (mainMeta != null) {
			String json = "";
			try {
				json = JsonWriter.writeValue(mainMeta);
			} catch (JsonFormaterException e) {
				e.printStackTrace();
			}
			intent.putExtra(MAIN_META, json);
		}
		intent.putExtra(CURR_REGION_ID, currRegionId);
		return intent;
	}

	public static void startForResult(Activity context, int requestCode,
			MainMeta mainMeta, String currRegionId) {
		Intent intent = buildIntent(context, mainMeta, currRegionId);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.region_item_list);

		((TextView) findViewById(R.id.header_title)).setText(
				getString(R.string.region_list_title));

		// listView
		adapter = new PortalRegionListAdapter(new ArrayList<PortalRegion>(),
				getLayoutInflater(), (ZhiyueApplication) getApplication(),
				getActivity(), getMainMeta(getIntent()), true,
				getCurrRegionId(getIntent()));
		// The adapter starts with an empty list, so until data arrives it shows only the empty
		// row; the search row requested by the true flag appears only once the list has items.
		LoadMoreListView listview = (LoadMoreListView) findViewById(R.id.region_item_list);
		listview.setAdapter(adapter);

		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		final UserSettings userSettings = ((ZhiyueApplication) getApplication())
				.getUserSettings();

		zhiyueModel = application.getZhiyueModel();
		appId = application.getAppId();
		// For a region-type sub app, queries go through the parent context's model, or this app's
		// own model when there is no parent, and use the default app id.
		if (application.getBaseAppParams().appType()
				.equals(AppParams.AppType.REGION) && application.isSubApp()) {
			AppContext parent = application.getAppContext().getParentContext();
			zhiyueModel = parent == null ? application.getZhiyueModel() : parent.getZhiyueModel();
			appId = application.getDefaultAppId();
		}

		// Restoring lbs lets load(false) and the location timeout reuse coordinates from before
		// the activity was recreated.
		if (savedInstanceState != null) {
			lbs = savedInstanceState.getString(VIP_REGION_LBS);
		}

		// The prompt is shown per device id; both answers clear the flag, so later visits skip the
		// dialog and call load(true).
		if (userSettings.getShowLocationDialog(((ZhiyueApplication) getApplication()).getDeviceId_2())) {
			CuttDialog.createConfirmDialog(this, getLayoutInflater(), "",
					"是否允许应用获取您当前的地理位置？", "是", "否", false,
					new CuttDialog.ConfirmCallback() {
						@Override
						public void onClick(View dialog) {
							load(true);
							userSettings.setShowLocationDialog(((ZhiyueApplication) getApplication()).getDeviceId_2(), false);
						}
					}, new CuttDialog.ConfirmCallback() {
						@Override
						public void onClick(View dialog) {
							load(false);
							userSettings.setShowLocationDialog(((ZhiyueApplication) getApplication()).getDeviceId_2(), false);
						}
					});
		} else {
			load(true);
		}

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.btn_header_refresh).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						LoadMoreListView listView = (LoadMoreListView) findViewById(R.id.region_item_list);
						listView.setRefreshing();
					}
				});

	}

	/**
	 * 加载
	 */
	private void load(boolean haveLocation) {
		// With haveLocation true it starts a location request and loads once a fix arrives or a
		// timeout passes; with false it loads right away using whatever lbs already holds.
		if (haveLocation) {
			final Handler handler = new Handler();
			regionLocationController = new RegionLocationController(this);
			regionLocationController.startLocation();
			final Dialog dialog = CuttDialog.createLoadingDialog(this,
					getLayoutInflater(), R.string.region_loading);
			regionLocationController
					.getLocation(new RegionLocationController.Callback() {
						@Override
						public void onNotEnable() {
							// Location unavailable: a failure message is shown for 2 seconds, then
							// the tappable failure panel, which retries with load(true).
							final Dialog dialog = CuttDialog
									.createLoadingDialog(
											PortalRegionListActivity.this,
											getLayoutInflater(),
											R.string.region_failed);
							dialog.show();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
									showFailLoad();
								}
							}, 2000);
						}

						@Override
						public void onGetLocation(AMapLocation location) {
							findViewById(R.id.lay_region_failed).setVisibility(
									View.GONE);
							if (StringUtils.isNotBlank(Double
									.toString(location.getLatitude()))
									&& StringUtils.isNotBlank(Double
											.toString(location.getLongitude()))) {
								// Stored as "longitude,latitude", e.g. longitude 116.4 and
								// latitude 39.9 give "116.4,39.9".
								PortalRegionListActivity.this.lbs = Double
										.toString((location.getLongitude()))
										+ ","
										+ Double.toString(location
												.getLatitude());
								loading(PortalRegionListActivity.this.lbs);
							} else {
								loading(PortalRegionListActivity.this.lbs);
							}
							dialog.dismiss();
						}

						@Override
						public void beginLocationUpdate() {
							// The 5-second timer loads with whatever lbs holds when it fires,
							// whether that is null, a restored value or a fresh fix, independently
							// of onGetLocation.
							dialog.show();
							findViewById(R.id.lay_region_failed).setVisibility(
									View.GONE);
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
									loading(PortalRegionListActivity.this.lbs);
								}
							}, 5000);
						}
					});
		} else {
			// No location request here, so the loader gets null unless lbs was restored from saved
			// state.
			loading(lbs);
			findViewById(R.id.lay_region_failed).setVisibility(View.GONE);
		}
	}

	/**
	 * Each call builds a new loader bound to the list view, the header refresh button and the
	 * progress view. Its results replace the adapter's whole list with the search flag set, so an
	 * empty result shows the no-region text.
	 */
	public void loading(String location) {
		loader = new PortalRegionListLoader(zhiyueModel,
				(ZhiyueApplication) getApplication(),
				(LoadMoreListView) findViewById(R.id.region_item_list),
				findViewById(R.id.btn_header_refresh),
				findViewById(R.id.header_progress), appId, location,
				new PortalRegionListLoader.Callback() {
					@Override
					public void onNewData(PortalRegions result, boolean hasMore) {
						adapter.setList(result.getItems(), true);
					}

					@Override
					public void onFail(String message) {
						notice(getString(R.string.action_fail) + ":" + message);
					}
				});
	}

	private void showFailLoad() {
		// The panel stays visible until a later location callback hides it; tapping it restarts
		// the whole location flow.
		findViewById(R.id.lay_region_failed).setVisibility(View.VISIBLE);
		findViewById(R.id.lay_region_failed).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						load(true);
					}
				});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the last coordinate string so onCreate can restore it.
		outState.putString(VIP_REGION_LBS, PortalRegionListActivity.this.lbs);
	}
}
