/*
 * Feeds a list of SpItem rows to a ListView and, when lbs is set, puts an AMap map header at row 0
 * that shows one red marker per item with a parsable location, plus the user's own position. The
 * adapter is also the map's location source, its marker click listener and an orientation sensor
 * listener, so header creation, location fixes and sensor readings all write the same shared
 * fields (aMap, boundsBuilder, mGPSMarker, mAngle). The host must forward onResume, onPause,
 * onSaveInstanceState and onDestroy so the MapView and the sensor registration follow the activity
 * lifecycle.
 */
package com.dormevio.zhiyue.android.view.activity.sp;

import android.app.Activity;
import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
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
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class SpItemListAdapter extends BaseAdapter implements LocationSource,
		AMapLocationListener, AMap.OnMarkerClickListener, SensorEventListener {

	private LayoutInflater layoutInflater;
	private List<SpItem> typeList;
	private Activity activity;
	/**
	 * Cleared by the first AMap location fix, so only that fix refits the camera.
	 */
	private boolean isFirstLocat = true;// 是否首次定位
	private MapView mapView = null;
	private AMap aMap = null;
	private LatLngBounds.Builder boundsBuilder;
	private SlidingMenu menu;
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Marker for the user's position: created on the first location fix, moved on later fixes, and
	 * rotated by the orientation sensor.
	 */
	private Marker mGPSMarker;
	private View headView;
	/**
	 * True when the adapter was built with a null catId; passed on to the detail screens.
	 */
	private boolean fromLike;

	private Marker currentMarker = null;
	/**
	 * Markers added for items, kept so setMapData can remove them before it places a fresh set.
	 */
	private List<Marker> itemMarkers = new ArrayList<Marker>();
	private String catId;

	private boolean lbs;

	private GetViewCallBack callBack;

	/**
	 * Index of the last row whose body was tapped; -1 until the first tap.
	 */
	private int clickedId = -1;
	
	// 用于跳到文章内容执行列表状态变更返回码
	private int ARTICLE_STATUS_CHANGE;

	
	/**
	 * A null list becomes an empty one, so getCount and getView never see null. With lbs the
	 * header is built at once and gets savedInstanceState for the MapView; later rebuilds from
	 * getView pass null.
	 */
	public SpItemListAdapter(Activity activity, String catId,
			List<SpItem> typeList, boolean lbs, LayoutInflater layoutInflater,
			SlidingMenu menu, Bundle savedInstanceState, GetViewCallBack callBack, int ARTICLE_STATUS_CHANGE) {
		this.activity = activity;
		this.catId = catId;
		this.fromLike = catId == null;
		this.typeList = typeList;
		if (this.typeList == null) {
			this.typeList = new ArrayList<SpItem>();
		}
		this.lbs = lbs;
		this.layoutInflater = layoutInflater;
		this.menu = menu;
		this.callBack = callBack;
		this.ARTICLE_STATUS_CHANGE = ARTICLE_STATUS_CHANGE;
		if (lbs) {
			createMapView(savedInstanceState);
		}
	}

	/**
	 * Replaces the list reference and refreshes; null is treated as empty.
	 */
	public void setList(List<SpItem> typeList) {
		this.typeList = typeList;
		if (this.typeList == null) {
			this.typeList = new ArrayList<SpItem>();
		}
		notifyDataSetChanged();
	}

	// 清除数据
	public void clear() {
		// Swaps in a new empty list and notifies only when there was something to clear, so
		// clearing an empty adapter triggers no redraw.
		if (typeList != null && typeList.size() > 0) {
			typeList = new ArrayList<SpItem>();
			notifyDataSetChanged();
		}
	}

	public List<SpItem> getList() {
		return typeList;
	}

	@Override
	public int getCount() {
		// With lbs one extra row is counted for the map header, e.g. 5 items give 6 rows.
		return lbs ? typeList.size() + 1 : typeList.size();
	}

	public static final int TYPE_ITEM = 0;
	public static final int TYPE_HEADLINE = 1;

	@Override
	public int getItemViewType(int position) {
		// The header type applies only to row 0, and only when lbs is set.
		return position == 0 && lbs ? TYPE_HEADLINE : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public Object getItem(int i) {
		// Returns null for every position; callers read items through getList.
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// Header row: with items, the header view is reused or rebuilt, then refilled by
		// setMapData; with no items a plain text row is shown instead.
		if (getItemViewType(i) == TYPE_HEADLINE) {
			if (typeList != null && typeList.size() != 0) {
				view = createMapView(null);
				if (setMapData(view)) {
					if (callBack != null)
						callBack.onGetView(TYPE_HEADLINE, i, view, viewGroup);
				}
			} else {
				view = layoutInflater.inflate(R.layout.text_item, null);
			}
		} else {
			// Shifts the row past the header, e.g. row 3 reads typeList index 2.
			if (lbs)
				i--;
			final SpItem spItem = typeList.get(i);
			ImageWorker.recycleImageViewChilds(view);
			// A recycled view tagged with MapInfo is the map header, not an item row, so a fresh
			// item view is inflated instead of casting its tag to ViewHolder.
			if (view == null || view.getTag() instanceof MapInfo) {
				view = createView();
			}
			final ViewHolder viewHolder = (ViewHolder) view.getTag();
			viewHolder.setData(spItem, i);
			if (callBack != null)
				callBack.onGetView(TYPE_ITEM, i, view, viewGroup);
		}
		return view;
	}

	/**
	 * Returns the current header while its tag is still MapInfo; otherwise it recycles the old
	 * header's images, removes it from the sliding menu's ignored views and inflates a new one.
	 */
	private View createMapView(Bundle savedInstanceState) {
		if (headView != null) {
			if (headView.getTag() instanceof MapInfo) {
				return headView;
			} else {
				ImageWorker.recycleImageViewChilds(headView);
				menu.removeIgnoredView(headView);
			}
		}
		headView = layoutInflater.inflate(R.layout.list_item_map, null);
		MapInfo info = new MapInfo(typeList);
		headView.setTag(info);

		mapView = (MapView) headView.findViewById(R.id.map);

		int screenWidth = ((ZhiyueApplication) activity.getApplication())
				.getDisplayMetrics().widthPixels;
		// The map keeps a 16:9 ratio to the screen width, e.g. 1080 px wide gives 1080*9/16 = 607
		// px high.
		int realScreenHeight = screenWidth * 9 / 16;
		mapView.getLayoutParams().height = realScreenHeight;
		// MapView.onCreate gets an empty Bundle when nothing was saved, so it always receives a
		// non-null state.
		if (savedInstanceState == null) {
			mapView.onCreate(new Bundle());
		} else {
			mapView.onCreate(savedInstanceState);
		}

		aMap = mapView.getMap();
		
		// The orientation sensor is set up and registered each time a header is built; onResume
		// and deactivate later toggle that registration.
		mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        registerSensorListener();
		
		aMap.getUiSettings().setZoomGesturesEnabled(true);
		// Registers the header as a view the sliding menu ignores, so touches on the map are not
		// handled as menu swipes.
		menu.addIgnoredView(headView);
			

		return headView;
	}

	/**
	 * Does nothing and returns false unless the view is the map header. It stores the current list
	 * in a new MapInfo, replaces old markers with new ones, collects their positions in a new
	 * bounds builder, wires this adapter as location source and marker listener, then fits the
	 * camera to the markers with 16 px padding.
	 */
	private boolean setMapData(View view) {
		if (view != null && view.getTag() instanceof MapInfo) {
			MapInfo info = new MapInfo(typeList);
			view.setTag(info);
			boundsBuilder = new LatLngBounds.Builder();
			int count = 0;
			for (Marker oldMarker : itemMarkers) {
				oldMarker.remove();
			}
			itemMarkers.clear();
			for (SpItem spItem : info.list) {
				count = count + initLbsItem(spItem);
			}
			aMap.setLocationSource(this);// 设置定位监听
			aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
			aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

			aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
			MyLocationStyle myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory
					.fromResource(R.drawable.my_location_ico));// 设置定位标志图标
			aMap.setMyLocationStyle(myLocationStyle);
			// The camera moves only when at least one item produced a marker, so the bounds hold
			// at least one point.
			if (count > 0) {
				try {
					aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
							boundsBuilder.build(), 16));
				} catch (Exception e) {
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Adds a marker only when the location is not blank and both parts parse as doubles, returning
	 * 1 then and 0 otherwise; setMapData sums these. The SpItem is stored on the marker for
	 * onMarkerClick.
	 */
	private int initLbsItem(SpItem spItem) {
		if (!StringUtils.isBlankLoc(spItem.getLat(), spItem.getLng())) {
			MarkerOptions markerOptions = new MarkerOptions();
			double lat = 0;
			double lng = 0;
			try {
				lat = Double.valueOf(spItem.getLat());
				lng = Double.valueOf(spItem.getLng());
			} catch (Exception e) {
				return 0;
			}
			markerOptions.position(new LatLng(lat, lng));
			markerOptions.title(spItem.getName());
			markerOptions.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.marker_ico_red));
			Marker marker = aMap.addMarker(markerOptions);
			marker.setObject(spItem);
			itemMarkers.add(marker);
			boundsBuilder.include(markerOptions.getPosition());
			return 1;
		}
		return 0;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Only markers that carry an SpItem open the detail screen; the user-location marker has
		// no object attached. Returning false leaves the map's own click handling in place.
		if (marker != null && marker.getObject() instanceof SpItem) {
			SpItem spItem = (SpItem) marker.getObject();
			SpMapDetailActivity.start(activity, catId, spItem, fromLike, lbs,
					typeList, true);
		}
		return false;
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(activity);
			/*
			 * mAMapLocationManager里的各个参数介绍：
			 * 第一个参数provider；
			 * 第二个参数minTime，代表位置更新的间隔时间，即经过多长时间位置会更新；
			 * 第三个参数minDistance，代表位置更新的间隔距离，即移动多远位置会更新；
			 * 第四个参数NetWorkListener，代表位置更新监听；
			 */
			mAMapLocationManager.requestLocationUpdates(
					"lbs", 2000, 10, this);
		}
		
        if ( mGPSMarker != null && aMap != null ) {
            CameraUpdate cu = CameraUpdateFactory.changeLatLng( mGPSMarker.getPosition() );
            aMap.moveCamera( cu );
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
		
		// 解注册传感器监听
        if ( mSensorManager != null && mSensor != null ) {
        	unRegisterSensorListener();
        }
	}

	/**
	 * Plain Location updates are ignored; positions are handled in the AMapLocation overload.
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

	/**
	 * 定位改变时会调用此方法
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Fixes are ignored while deactivated, that is, while mListener is null.
		if (mListener != null && aLocation != null) {
			if (mGPSMarker != null) {
				mGPSMarker.setPosition(new LatLng(aLocation.getLatitude(),
						aLocation.getLongitude()));
			} else {
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.position(new LatLng(aLocation.getLatitude(),
						aLocation.getLongitude()));
				markerOptions
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.my_location_ico));
				markerOptions.anchor(0.5f, 0.5f);
				mGPSMarker = aMap.addMarker(markerOptions);
			}
			// Only the first fix widens the bounds from the last setMapData call to include the
			// user and refits the camera; later fixes only move the marker.
			if (isFirstLocat) {
				isFirstLocat = false;
				boundsBuilder.include(new LatLng(aLocation.getLatitude(),
						aLocation.getLongitude()));
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
						boundsBuilder.build(), 16));
			}
		}
	}

	/**
	 * Re-registers the orientation sensor that deactivate unregisters, once createMapView has set
	 * it up.
	 */
	public void onResume() {
		if (mapView != null)
			mapView.onResume();
		
		if ( mSensorManager != null && mSensor != null ) {
			registerSensorListener();
		}
	}

	public void onDestroy() {
		if (mapView != null)
			mapView.onDestroy();
	}

	public void onSaveInstanceState(Bundle outState) {
		if (mapView != null)
			mapView.onSaveInstanceState(outState);
	}

	/**
	 * Pausing also stops location updates and the sensor through deactivate.
	 */
	public void onPause() {
		if (mapView != null)
			mapView.onPause();
		deactivate();
	}

	/**
	 * The tag holds the ViewHolder that getView reads back when it binds the row.
	 */
	private View createView() {
		View view = layoutInflater.inflate(R.layout.sp_list_item, null);
		ViewHolder holder = new ViewHolder(view);
		view.setTag(holder);
		return view;
	}

	/**
	 * Caches one item row's child views and binds an SpItem into them, including the click
	 * handlers.
	 */
	class ViewHolder {
		TextView name;
		TextView address;
		TextView phone;
		View buttonCall;
		ImageView pic;
		ImageView loc;
		TextView callCount;
		View view;
		View layItem;

		public ViewHolder(View view) {
			this.view = view;
			name = (TextView) view.findViewById(R.id.text_name);
			address = (TextView) view.findViewById(R.id.text_address);
			phone = (TextView) view.findViewById(R.id.text_phone);
			pic = (ImageView) view.findViewById(R.id.ico_image);
			loc = (ImageView) view.findViewById(R.id.ico_loc);
			callCount = (TextView) view.findViewById(R.id.text_callcount);
			buttonCall = view.findViewById(R.id.btn_call);
			layItem = view.findViewById(R.id.move_area);
		}

		public void setData(final SpItem item, final int position) {
			name.setText(item.getName());
			if (!StringUtils.isBlankLoc(item.getLat(), item.getLng())) {
				// For an item with a location, a placeholder character is appended after a space
				// and drawn as a location icon; e.g. "Road" becomes "Road l" and the span covers
				// index 5 to 6.
				String mspText = item.getAddress() + " l";
				SpannableString msp = new SpannableString(mspText);
				Drawable d = activity.getResources().getDrawable(
						R.drawable.location_ico);
				int dp = ((ZhiyueApplication) activity.getApplication())
						.getSystemManager().getDimensionPixelSize(
								R.dimen.sp_location_size);
				d.setBounds(0, 0, dp, dp);
				msp.setSpan(new ImageSpan(d), mspText.length() - 1,
						mspText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				address.setText(msp);
			} else {
				address.setText(item.getAddress());
			}
			// With a phone, the call button asks for confirmation, dials the first number, then
			// reports the call; only a successful report shows the call count.
			if (StringUtils.isNotBlank(item.getTel())) {
				phone.setText(item.getTel());
				buttonCall.setVisibility(View.VISIBLE);
				buttonCall.setClickable(true);
				buttonCall.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CuttDialog.createConfirmDialog(activity,
								activity.getLayoutInflater(),
								activity.getString(R.string.called_action_title),
								String.format(
										activity.getString(R.string.called_action_content),
										item.getFirstTel()),
								activity.getString(R.string.called_action),
								true, new CuttDialog.ConfirmCallback() {
									@Override
									public void onClick(View v) {
										ViewUtils.callTelephone(activity, "tel:" + item.getFirstTel());
										new UserClickCommiter(
												(ZhiyueApplication) activity.getApplication())
												.commitSpTel(
														item.getTel(),
														item.getId(),
														catId,
														item,
														new UserClickCommiter.UserClickCommiterCallback() {
															@Override
															public void handle(
																	Exception e,
																	ActionMessage message) {
																if (e == null
																		&& message != null) {
																	callCount
																			.setText(String
																					.format(activity
																							.getString(R.string.called_count),
																							item.getTimes()));
																	callCount
																			.setVisibility(View.VISIBLE);
																}
															}
														});
									}
								});
					}
				});
			} else {
				// Without a phone the button is hidden but still takes its space (INVISIBLE).
				phone.setText(activity.getString(R.string.no_comments));
				buttonCall.setVisibility(View.INVISIBLE);
			}
			callCount.setText(String.format(activity
					.getString(R.string.called_count), item.getTimes()));
			if (item.getImage() != null
					&& StringUtils.isNotBlank(item.getImage().getImageId())) {
				pic.setVisibility(View.VISIBLE);
			} else {
				pic.setVisibility(View.GONE);
			}
			// A tap records the position, then opens the map detail screen when lbs is set, or
			// otherwise the plain detail screen for a result with ARTICLE_STATUS_CHANGE as request
			// code.
			layItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickedId = position;
					if (lbs) {
						SpMapDetailActivity.start(activity, catId, item,
								fromLike, lbs, typeList, true);
					} else {
						SpDetailActivity.startForResult(activity, catId, item,
								fromLike, lbs, null, true, ARTICLE_STATUS_CHANGE);
					}
				}
			});

		}
	}

	/**
	 * Lets the host adjust each row after binding; type is TYPE_HEADLINE or TYPE_ITEM, and for
	 * items position is the typeList index, not the list row.
	 */
	public static interface GetViewCallBack {
		public void onGetView(int type, int position, View view, ViewGroup parent);
	}

	/**
	 * Tag that marks a view as the map header and holds the list its markers were drawn from.
	 */
	class MapInfo {
		List<SpItem> list;

		MapInfo(List<SpItem> list) {
			this.list = list;
		}

		public boolean isValid() {
			return list.size() != 0;
		}

		public int getCount() {
			return list.size();
		}
	}
	
	/**
	 * 方向传感器，用于旋转定位标志
	 */
	private Sensor mSensor;
	private SensorManager mSensorManager;
	private float mAngle;
	
	/**
	 * Minimum gap in ms between handled orientation readings.
	 */
	private final int TIME_SENSOR = 100;
	private long lastTime = 0;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Readings less than 100 ms after the last accepted one are dropped. The heading is
		// shifted by the screen rotation, then wrapped into -180..180; e.g. 170 with the screen at
		// 90 gives 260, which becomes -100. The marker turns by the negative angle, and lastTime
		// advances only when a reading is accepted.
		if ( System.currentTimeMillis()-lastTime>=TIME_SENSOR ) {
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ORIENTATION:
				float x = event.values[SensorManager.DATA_X];
                
                x += getScreenRotationOnPhone( activity );
                x %= 360.0F;
                if ( x > 180.0F )
                    x -= 360.0F;
                else if ( x < -180.0F )
                    x += 360.0F;
                
                // 过滤一些噪声数据
                if ( Math.abs( mAngle - 90F + x ) < 3.0f ) {
                    break;
                }
                mAngle = x;
                
                if ( mGPSMarker != null ) {
                    mGPSMarker.setRotateAngle( - mAngle );
                    aMap.invalidate();
                }
                lastTime = System.currentTimeMillis();
				break;
	            default:
	            	break;
			}
		}

	}

	/**
	 * 注册传感器监听
	 */
	public void registerSensorListener() {
		mSensorManager.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * 取消传感器监听
	 */
	public void unRegisterSensorListener() {
		mSensorManager.unregisterListener(this, mSensor);
	}
	
	/**
	 * Maps the display rotation to degrees added to the sensor heading; ROTATION_270 gives -90
	 * rather than 270, and any other value gives 0.
	 */
	public static int getScreenRotationOnPhone(Context context) {
		final Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		switch (display.getRotation()) {
		case Surface.ROTATION_0:
			return 0;

		case Surface.ROTATION_90:
			return 90;

		case Surface.ROTATION_180:
			return 180;

		case Surface.ROTATION_270:
			return -90;
		}
		return 0;
	}

}
