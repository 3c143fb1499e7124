/*
 * Shows one item on a map with its details, and in location mode also shows the other items of its
 * list as selectable markers. The item, its list and some flags travel in the launching intent;
 * the list is sent only when the location flag is set. The shown item gets a blue marker, which is
 * held in currentMarker; the other items get red markers, each carrying its SpItem. Tapping a red
 * marker swaps the two marker colours and redraws the detail views. Every marker position and the
 * first location fix go into one bounds builder, which sets the camera framing. The compass sensor
 * rotates the user's location marker.
 */
package com.dormevio.zhiyue.android.view.activity.sp;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.sp.SpItem;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;
import com.dormevio.zhiyue.android.view.activity.factory.MapNavigationFactory;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.ArrayList;
import java.util.List;

public class SpMapDetailActivity extends ZhiyueActivity implements
		LocationSource, AMapLocationListener, AMap.OnMarkerClickListener,
		SensorEventListener {
	/**
	 * Keys for intent extras; CURRENTITEMID is used only in the saved-instance bundle.
	 */
	private static final String SPCAT = "SPCAT";
	private static final String SPITEM = "SPITEM";
	private static final String SPLIKED = "SPLIKED";
	private static final String SPLBS = "SPLBS";
	private static final String FROMLIST = "FROMLIST";
	private static final String SPITEMLIST = "SPITEMLIST";
	private static final String CURRENTITEMID = "CURRENTITEMID";
	// Status
	private boolean isFirstLocat = true; // 第一次定位
	// Status

	// Map
	private MapView mapView;
	/**
	 * Blue marker of the item whose details are shown; its attached object is that SpItem, which
	 * onSaveInstanceState and onMarkerClick read back.
	 */
	private Marker currentMarker;
	private AMap aMap;
	private LocationManagerProxy mAMapLocationManager;
	private Marker mGPSMarker; // 定位标识
	/**
	 * Set by activate and cleared by deactivate; location fixes are handled only while it is
	 * non-null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Holds only the first fix, which the navigation button uses as the route start.
	 */
	private AMapLocation myLocation;
	// Map

	// 罗盘
	private float mAngle;
	private SensorManager mSensorManager;
	private Sensor mSensor;

	// Bounds
	private LatLngBounds.Builder boundsBuilder;

	/**
	 * The list is written into the intent only when lbs is true, so readers find SPITEMLIST only
	 * in location mode.
	 */
	public static void start(Context context, String catId, SpItem item,
			boolean liked, boolean lbs, List<SpItem> list, boolean fromlist) {
		Intent intent = new Intent(context, SpMapDetailActivity.class);
		String data = "";
		try {
			data = JsonWriter.writeValue(item);
		} catch (Exception e) {
		}
		intent.putExtra(SPCAT, catId);
		intent.putExtra(SPITEM, data);
		intent.putExtra(SPLIKED, liked);
		intent.putExtra(FROMLIST, fromlist);
		intent.putExtra(SPLBS, lbs);
		if (lbs) {
			try {
				data = JsonWriter.writeValue(list);
			} catch (Exception e) {
			}
			intent.putExtra(SPITEMLIST, data);
		}
		context.startActivity(intent);
	}

	private static String getCatId(Intent intent) {
		return intent.getStringExtra(SPCAT);
	}

	private static boolean getItemLiked(Intent intent) {
		return intent.getBooleanExtra(SPLIKED, false);
	}

	private static boolean getItemLbs(Intent intent) {
		return intent.getBooleanExtra(SPLBS, false);
	}

	/**
	 * Any exception while reading or parsing yields an empty list rather than null.
	 */
	private static List<SpItem> getLbsItemList(Intent intent) {
		List<SpItem> value = null;
		try {
			String data = intent.getStringExtra(SPITEMLIST);
			value = JsonParser.getArrayEx(data, SpItem.class);
		} catch (Exception e) {
			value = new ArrayList<SpItem>();
		}
		return value;
	}

	/**
	 * A failure to read or parse gives a blank SpItem instead of null, so onCreate can still
	 * render the screen.
	 */
	private static SpItem getSpItem(Intent intent) {
		SpItem value = null;
		try {
			String data = intent.getStringExtra(SPITEM);
			value = JsonParser.getValueEx(data, SpItem.class);
		} catch (Exception e) {
			value = new SpItem();
		}
		return value;
	}

	private static boolean getFromList(Intent intent) {
		return intent.getBooleanExtra(FROMLIST, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_map_detail);

		MenuSetter ms = new MenuSetter(getActivity());
		ms.initSlidingMenu(0);

		final SpItem paramItem = getSpItem(getIntent());

		mapView = (MapView) findViewById(R.id.map);
		// The MapView must receive onCreate before setUpMap asks it for the map.
		mapView.onCreate(savedInstanceState);
		setUpMap();

		// 罗盘
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		// Accumulates every marker position plus the first location fix, and is never reset, so
		// each camera fit covers everything added so far.
		boundsBuilder = new LatLngBounds.Builder();

		String currentItemId = "";
		if (paramItem != null)
			currentItemId = paramItem.getId();
		// A saved id takes precedence over the intent's item, so after recreation the item the
		// user last tapped is shown again.
		if (savedInstanceState != null) {
			String sid = savedInstanceState.getString(CURRENTITEMID);
			if (StringUtils.isNotBlank(sid)) {
				currentItemId = sid;
			}
		}

		SpItem currentItem = paramItem;
		// In location mode, the list item with a matching id becomes the shown item and every
		// other item gets a red marker. If no id matches, the intent's item is kept.
		if (getItemLbs(getIntent())) {
			SpItem item = initLbsItems(getLbsItemList(getIntent()),
					currentItemId);
			if (item != null) {
				currentItem = item;
			}
		}
		// The camera is fitted only if initView placed a marker, with 16 pixels of padding; any
		// exception is swallowed so a failed camera move does not stop the screen from opening.
		if (initView(currentItem)) {
			try {
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
						boundsBuilder.build(), 16));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * For example, with items A, B and C and currentItemId B, A and C get red markers (count 2 if
	 * both have usable coordinates) and B is returned. With duplicate ids, the last match wins.
	 */
	private SpItem initLbsItems(List<SpItem> list, String currentItemId) {
		SpItem currentItem = null;
		if (list != null) {
			int count = 0;
			for (SpItem item : list) {
				if (StringUtils.equals(item.getId(), currentItemId))
					currentItem = item;
				else
					count += initLbsItem(item);
			}
			if (count > 0) {
				try {
					aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
							boundsBuilder.build(), 16));
				} catch (Exception e) {
				}
			}
		}
		return currentItem;
	}

	/**
	 * Returns 1 when a red marker was added and 0 when coordinates are blank or don't parse as
	 * numbers. The marker carries its item so a tap can recover it.
	 */
	private int initLbsItem(SpItem item) {
		int count = 0;
		if (!StringUtils.isBlankLoc(item.getLat(), item.getLng())) {
			MarkerOptions markerOption = new MarkerOptions();
			double lat = 0, lng = 0;
			try {
				lat = Double.valueOf(item.getLat());
				lng = Double.valueOf(item.getLng());
			} catch (Exception e) {
				return count;
			}

			markerOption.position(new LatLng(lat, lng));
			markerOption.title(item.getName());
			markerOption
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.marker_ico_red));
			Marker marker = aMap.addMarker(markerOption);
			marker.setObject(item);

			boundsBuilder.include(markerOption.getPosition());
			count++;
		}
		return count;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Object obj = marker.getObject();
		// Only markers carrying an SpItem qualify, so the location marker is ignored; tapping the
		// current blue marker does nothing.
		if (obj != null && obj instanceof SpItem && currentMarker != marker) {
			// The old blue marker is replaced by a red one for the same item, so it becomes
			// selectable again.
			if (currentMarker != null) {
				SpItem spLbsItem = (SpItem) currentMarker.getObject();
				currentMarker.remove();
				initLbsItem(spLbsItem);
			}
			final SpItem spItem = (SpItem) marker.getObject();
			// The tapped red marker is removed because initView draws that item again with a blue
			// marker and makes it current.
			marker.remove();

			initView(spItem);
		}
		// Returning false lets the map's default marker-click handling still run.
		return false;
	}

	/**
	 * Returns true only when the item's coordinates parse and its blue marker is added. On a null
	 * item nothing is changed; on blank or bad coordinates the text views are still filled.
	 */
	private boolean initView(final SpItem spItem) {
		if (spItem == null)
			return false;
		boolean result = false;
		((TextView) findViewById(R.id.text_name)).setText(spItem.getName());
		if (StringUtils.isNotBlank(spItem.getTel())) {
			((TextView) findViewById(R.id.text_phone)).setText(spItem.getTel());
			findViewById(R.id.btn_call).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_call).setClickable(true);
			findViewById(R.id.btn_call).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The call goes through a confirmation dialog. On confirm, it dials
							// the first number and reports the call, and only a report with no
							// error and a non-null message reveals the call-count text.
							CuttDialog.createConfirmDialog(
									getActivity(),
									getLayoutInflater(),
									getString(R.string.called_action_title),
									String.format(
											getString(R.string.called_action_content),
											spItem.getFirstTel()),
									getString(R.string.called_action),
									true,
									new CuttDialog.ConfirmCallback() {

										@Override
										public void onClick(View v) {
											ViewUtils
													.callTelephone(
															getActivity(),
															"tel:"
																	+ spItem.getFirstTel());
											UserClickCommiter commiter = new UserClickCommiter(
													(ZhiyueApplication) getApplication());
											commiter.commitSpTel(spItem
													.getTel(), spItem.getId(),
													getCatId(getIntent()),
													spItem,
													new UserClickCommiter.UserClickCommiterCallback() {

														@Override
														public void handle(
																Exception error,
																ActionMessage am) {
															if (error == null
																	&& am != null) {
																((TextView) findViewById(R.id.text_callcount))
																		.setText(String
																				.format(getString(R.string.called_count),
																						spItem.getTimes()));
																findViewById(
																		R.id.text_callcount)
																		.setVisibility(
																				View.VISIBLE);
															}
														}
													});
										}
									});
						}
					});
		} else {
			((TextView) findViewById(R.id.text_phone))
					.setText(getString(R.string.no_comments));
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			findViewById(R.id.btn_call).setVisibility(View.INVISIBLE);
		}
		((TextView) findViewById(R.id.text_callcount)).setText(String.format(
				getString(R.string.called_count), spItem.getTimes()));
		// The icon is shown only when the item has an image with a non-blank id.
		if (spItem.getImage() != null
				&& StringUtils.isNotBlank(spItem.getImage().getImageId()))
			((ImageView) findViewById(R.id.ico_image))
					.setVisibility(View.VISIBLE);
		else
			((ImageView) findViewById(R.id.ico_image)).setVisibility(View.GONE);

		if (!StringUtils.isBlankLoc(spItem.getLat(), spItem.getLng())) {
			// The trailing " l" gives one placeholder character that the ImageSpan below replaces
			// with the location icon. For example, "Main St" becomes "Main St l", and the span
			// covers index 8 to 9, the final "l".
			String mspText = spItem.getAddress() + " l";
			SpannableString msp = new SpannableString(mspText);
			Drawable d = getResources().getDrawable(R.drawable.location_ico);
			SystemManagers systemManager = ((ZhiyueApplication) getApplication())
					.getSystemManager();
			// The icon is scaled to a square of the dimension resource's pixel size.
			int dim = systemManager.getDimensionPixelSize(R.dimen.sp_location_size);
			d.setBounds(0, 0, dim, dim);// 设置边界
			msp.setSpan(new ImageSpan(d), mspText.length() - 1,
					mspText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((TextView) findViewById(R.id.text_address)).setText(msp);
		} else {
			((TextView) findViewById(R.id.text_address))
					.setText(spItem.getAddress());
		}

		findViewById(R.id.move_area).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// When the screen was not opened from a list, finishing returns to the
						// screen that opened it. Otherwise a detail screen is opened for this item
						// with fromlist false.
						if (!getFromList(getIntent())) {
							finish();
						} else {
							SpDetailActivity.start(getActivity(),
									getCatId(getIntent()), spItem,
									getItemLiked(getIntent()),
									getItemLbs(getIntent()),
									getLbsItemList(getIntent()), false);
						}
					}
				});
		// Coordinates are parsed again here; if parsing fails, the method returns false and the
		// navigation button gets no new listener.
		if (!StringUtils.isBlankLoc(spItem.getLat(), spItem.getLng())) {
			MarkerOptions markerOption = new MarkerOptions();
			double lat = 0, lng = 0;
			try {
				lat = Double.valueOf(spItem.getLat());
				lng = Double.valueOf(spItem.getLng());
			} catch (Exception e) {
				return result;
			}
			markerOption.position(new LatLng(lat, lng));
			markerOption
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.marker_ico_blue));
			// This becomes the current marker, so a later tap on another item turns this one back
			// to red.
			currentMarker = aMap.addMarker(markerOption);
			currentMarker.setObject(spItem);

			boundsBuilder.include(markerOption.getPosition());
			result = true;

			((TextView) findViewById(R.id.text_map_navigation))
					.setClickable(true);
			final double finalLat = lat;
			final double finalLng = lng;
			((TextView) findViewById(R.id.text_map_navigation))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (myLocation != null) {
								MapNavigationFactory.start(getActivity(),
										myLocation.getLatitude(),
										myLocation.getLongitude(),
										spItem.getName(), finalLat, finalLng);
							} else {
								// Without a fix, 0,0 is passed as the start coordinates.
								MapNavigationFactory.start(getActivity(), 0,
										0, spItem.getName(), finalLat, finalLng);
							}
						}
					});
		}
		return result;
	}

	/**
	 * 初始化AMap对象
	 */
	private void setUpMap() {
		// The map is looked up once; the settings below are applied on every call.
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		// Registering this activity as location source makes the map call activate and deactivate,
		// which start and stop location updates.
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);
		aMap.setOnMarkerClickListener(this);

		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle
				.myLocationIcon(BitmapDescriptorFactory
						.fromResource(R.drawable.my_location_ico));
		aMap.setMyLocationStyle(myLocationStyle);// 设置定位蓝点的Style
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// The sensor listener is registered on every resume; deactivate, called from onPause,
		// unregisters it.
		registerSensorListener();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
		String currentItemId = "";
		// Saves the id of the item under the blue marker, falling back to the intent's item. A
		// blank id is not saved, so onCreate keeps the intent item's id.
		if (currentMarker != null && currentMarker.getObject() != null
				&& currentMarker.getObject() instanceof SpItem) {
			currentItemId = ((SpItem) currentMarker.getObject()).getId();
		} else {
			SpItem item = getSpItem(getIntent());
			if (item != null) {
				currentItemId = item.getId();
			}
		}
		if (StringUtils.isNotBlank(currentItemId)) {
			outState.putString(CURRENTITEMID, currentItemId);
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		// The image view is recycled before the superclass teardown runs.
		ImageWorker.recycleImageView((ImageView) findViewById(R.id.image_sp));
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * Plain location callbacks inherited through AMapLocationListener; they do nothing, and fixes
	 * are handled by the AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Fixes are ignored unless the map has activated this source and the fix is non-null.
		if (mListener != null && aLocation != null) {
			if (mGPSMarker != null) {
				mGPSMarker.setPosition(new LatLng(aLocation.getLatitude(),
						aLocation.getLongitude()));
			} else {
				MarkerOptions markerOption = new MarkerOptions();
				markerOption.position(new LatLng(aLocation.getLatitude(),
						aLocation.getLongitude()));
				markerOption
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.my_location_ico));
				// Anchoring at the centre keeps the icon centred on the position while it rotates
				// with the compass.
				markerOption.anchor(0.5f, 0.5f);
				mGPSMarker = aMap.addMarker(markerOption);
			}
			// Only the first fix is stored and added to the bounds, so the camera is refitted once
			// to show the user together with the item markers.
			if (isFirstLocat) {
				isFirstLocat = false;
				myLocation = aLocation;
				boundsBuilder.include(new LatLng(aLocation.getLatitude(),
						aLocation.getLongitude()));
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
						boundsBuilder.build(), 16));
			}
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// The manager is created only when absent; deactivate destroys it and sets it to null, so
		// the next activation starts a fresh one.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// Requests updates from the provider named "lbs", at most every 2000 ms and after at
			// least 10 m of movement, with this activity as listener.
			mAMapLocationManager.requestLocationUpdates(
					"lbs", 2000, 10, this);
		}

		// When a location marker already exists, the camera recentres on it without changing zoom.
		if (mGPSMarker != null && aMap != null) {
			CameraUpdate cameraUpdate = CameraUpdateFactory
					.changeLatLng(mGPSMarker.getPosition());
			aMap.moveCamera(cameraUpdate);
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
		// Stopping the compass here ties it to location updates, so both stop on pause.
		unRegisterSensorListener();
	}

	/**
	 * 启动传感器监听
	 */
	public void registerSensorListener() {
		mSensorManager.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * 停止传感器监听
	 */
	public void unRegisterSensorListener() {
		mSensorManager.unregisterListener(this, mSensor);
	}

	private long lastTime = 0;
	private final int TIME_SENSOR = 100;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// Events are throttled to one per 100 ms. lastTime advances only when an angle is applied,
		// so skipped events don't reset the wait.
		if (System.currentTimeMillis() - lastTime < TIME_SENSOR) {
			return;
		}
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ORIENTATION:
			float x = event.values[0];
			// Adds the display rotation and wraps the heading into the range -180 to 180. For
			// example, 350 with rotation 90 gives 440, then 80; 200 with rotation 0 gives -160.
			x += getScreenRotationOnPhone(this);
			x %= 360.0F;
			if (x > 180.0F)
				x -= 360.0F;
			else if (x < -180.0F)
				x += 360.0F;
			// Skips the update when mAngle - 90 + x is within 3 of zero; for example, mAngle 80
			// and x 12 give 2, so nothing changes.
			if (Math.abs(mAngle - 90 + x) < 3f) {
				break;
			}
			mAngle = x;
			if (mGPSMarker != null) {
				// The marker is rotated by the negated angle, and the map is redrawn to show it.
				mGPSMarker.setRotateAngle(-mAngle);
				aMap.invalidate();
			}
			lastTime = System.currentTimeMillis();
			break;
		default:
			break;
		}
	}

	/**
	 * Turns the display rotation into degrees. 270 maps to -90, the same direction within the
	 * wrapped range; any other value gives 0.
	 */
	public static int getScreenRotationOnPhone(Context context) {
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = 0;
		switch (display.getRotation()) {
		case Surface.ROTATION_0:
			rotation = 0;
			break;
		case Surface.ROTATION_90:
			rotation = 90;
			break;
		case Surface.ROTATION_180:
			rotation = 180;
			break;
		case Surface.ROTATION_270:
			rotation = -90;
			break;
		}
		return rotation;
	}

}
