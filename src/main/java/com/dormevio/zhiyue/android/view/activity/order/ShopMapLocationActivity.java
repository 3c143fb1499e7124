/*
 * Shows a 2D AMap map on which a user either picks a shop position or views an existing one.
 * Callers launch it with startForResult, which is editable and returns coordinates, or with start,
 * which can be read-only; coordinates travel as strings. onCreate sets up the map, and initMapView
 * then either centres on the passed coordinates or offers to use the device location, which
 * onLocationChanged applies once before stopping updates. A camera listener keeps one marker and
 * currentCameraPosition in step with the map centre, and the confirm button returns that centre.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

public class ShopMapLocationActivity extends ZhiyueActivity implements AMap.InfoWindowAdapter ,
        AMapLocationListener {

    /**
     * Non-null only while a device-location request is running: set when the user accepts the
     * dialog, and cleared after the first fix or in onPause.
     */
    private LocationManagerProxy mLocationManagerProxy;

    private static final String SHOP_NAME = "SHOP_NAME";

    private static final String SHOP_LNG = "SHOP_LNG";
    private static final String SHOP_LAT = "SHOP_LAT";
    private static final String READ_ONLY = "READ_ONLY";

    private AMap aMap;
    private MapView mapView;

    /**
     * Last map centre seen. It stays null until a camera change or a successful initMapView, and
     * while null the confirm button shows a failure notice instead of returning.
     */
    private CameraPosition currentCameraPosition;
    /**
     * The single marker. initMapView or the first camera change creates it, and later calls only
     * move it.
     */
    private Marker currentMarker;

    /**
     * Passes an empty name and READ_ONLY false so the confirm button is shown; read the result
     * intent with getShopLng and getShopLat.
     */
    public static void startForResult(Activity activity, String lng, String lat, int requestCode) {
        Intent intent = new Intent(activity, ShopMapLocationActivity.class);
        intent.putExtra(SHOP_NAME, "");
        intent.putExtra(SHOP_LNG, lng);
        intent.putExtra(SHOP_LAT, lat);
        intent.putExtra(READ_ONLY, false);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Activity activity, String shopName, String lng, String lat, boolean readonly) {
        Intent intent = new Intent(activity, ShopMapLocationActivity.class);
        intent.putExtra(SHOP_NAME, shopName);
        intent.putExtra(SHOP_LNG, lng);
        intent.putExtra(SHOP_LAT, lat);
        intent.putExtra(READ_ONLY, readonly);
        activity.startActivity(intent);
    }

    public static String getShopName(Intent intent) {
        return intent.getStringExtra(SHOP_NAME);
    }

    public static String getShopLng(Intent intent) {
        return intent.getStringExtra(SHOP_LNG);
    }

    public static String getShopLat(Intent intent) {
        return intent.getStringExtra(SHOP_LAT);
    }

    /**
     * Defaults to true, so an intent without this extra opens the screen in view-only mode.
     */
    public static boolean isReadOnly(Intent intent) {
        return intent.getBooleanExtra(READ_ONLY, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_map_location);
        MenuSetter menuSetter = new MenuSetter(getActivity());
        menuSetter.initSlidingMenu(0);

        mapView = (MapView) findViewById(R.id.map);
        // The MapView must receive onCreate before setUpMap calls getMap, and initMapView needs
        // aMap, so these three calls must keep this order.
        mapView.onCreate(savedInstanceState);
        setUpMap();
        initMapView();

        if (isReadOnly(getIntent())) {
            ((TextView) findViewById(R.id.text_header_title)).setText(R.string.shop_map_detail);
            View confirmView = findViewById(R.id.text_confirm);
            confirmView.setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.text_header_title)).setText(R.string.shop_map_location);
            View confirmView = findViewById(R.id.text_confirm);
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentCameraPosition != null) {
                        Intent intent = new Intent();
                        // The result uses the same string form the launch methods accept; for
                        // example, a centre longitude of 116.397 becomes "116.397".
                        intent.putExtra(SHOP_LNG, Double.toString(currentCameraPosition.target.longitude));
                        intent.putExtra(SHOP_LAT, Double.toString(currentCameraPosition.target.latitude));
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        notice(R.string.shop_get_location_fail);
                    }
                }
            });
        }
    }

    private void setUpMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.getUiSettings().setScaleControlsEnabled(true); //显示缩放比例尺

        aMap.setInfoWindowAdapter(this);
        // Both callbacks go through getShopLocation, so the marker follows the centre while
        // dragging and when the move ends.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                getShopLocation(cameraPosition);
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                getShopLocation(cameraPosition);
                // getShopLocation has just created the marker if it was missing, so it is non-null
                // here; hiding removes the help bubble once a move settles.
                currentMarker.hideInfoWindow();
            }
        });
    }

    /**
     * The first call creates a marker at the centre with the help title and opens its bubble.
     * Later calls move it only when editable, so in read-only mode the marker stays on the shop
     * while the map pans. The centre is recorded in every mode.
     */
    private void getShopLocation(CameraPosition cameraPosition) {
        if (currentMarker == null) {
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude));
            markerOption.title(getString(R.string.shop_location_help));
            currentMarker = aMap.addMarker(markerOption);
            currentMarker.showInfoWindow();
        } else {
            if (!isReadOnly(getIntent()))
                currentMarker.setPosition(new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude));
        }
        currentCameraPosition = cameraPosition;
    }

    private void initMapView() {
        String shopLng = getShopLng(getIntent());
        String shopLag = getShopLat(getIntent());
        // Both strings must be non-blank. Otherwise a dialog offers the device location, and
        // declining closes the screen.
        if (StringUtils.isNotBlank(shopLng) && StringUtils.isNotBlank(shopLag)) {
            try {
                // If parsing throws, the catch below swallows it before any marker is added, and
                // the map keeps its default view.
                double dShopLng = Double.valueOf(shopLng);
                double dShopLat = Double.valueOf(shopLag);
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position(new LatLng(dShopLat, dShopLng));
                // A named read-only shop zooms closer (18) and shows its name. Otherwise the zoom
                // is 16 with the help title.
                if (isReadOnly(getIntent()) && getShopName(getIntent()) != null) {
                    markerOption.title(getShopName(getIntent()));
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markerOption.getPosition(), 18));
                } else {
                    markerOption.title(getString(R.string.shop_location_help));
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markerOption.getPosition(), 16));
                }
                currentMarker = aMap.addMarker(markerOption);
                currentMarker.showInfoWindow();
                // Records the centre so confirm can return a result even if the user never moves
                // the map.
                currentCameraPosition = aMap.getCameraPosition();
            } catch (Exception e) {
            }
        } else {
            CuttDialog.createConfirmDialog(this, getLayoutInflater(), getString(R.string.dialog_use_location), "", getString(R.string.dialog_continue), new CuttDialog.ConfirmCallback() {
                @Override
                public void onClick(View view) {
                    mLocationManagerProxy = LocationManagerProxy.getInstance(getActivity());
                    // Asks the "lbs" provider for updates, with 2000 and 10 as the time and
                    // distance limits. This activity is the listener, so fixes arrive at
                    // onLocationChanged(AMapLocation).
                    mLocationManagerProxy.requestLocationUpdates(
                            "lbs", 2000, 10, (ShopMapLocationActivity) getActivity());
                }
            }, new CuttDialog.ConfirmCallback() {
                @Override
                public void onClick(View view) {
                    ShopMapLocationActivity.this.finish();
                }
            });
        }

    }

    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        if (aLocation != null) {
            double dShopLng = aLocation.getLongitude();
            double dShopLat = aLocation.getLatitude();
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(new LatLng(dShopLat, dShopLng));
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markerOption.getPosition(), 16));
            if (mLocationManagerProxy != null) {
                mLocationManagerProxy.removeUpdates(this);
                mLocationManagerProxy.destory();
            }
            mLocationManagerProxy = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {

        // Stops location requests while the screen is not visible. onResume does not restart them,
        // so a pause before the first fix leaves the map unlocated.
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(this);
            mLocationManagerProxy.destory();
        }
        mLocationManagerProxy = null;
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView needs each lifecycle and state call forwarded to keep its own state.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null from both adapter methods lets the map draw its default bubble showing
        // the marker title.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
