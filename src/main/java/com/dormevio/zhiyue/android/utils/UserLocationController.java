/*
 * Turns a device location fix into an address line for a receiver. loadGps starts the detector,
 * and its callback sends the raw "latitude,longitude" text to onGpsInfo and then to
 * loadLocationDetail. That method reverse-geocodes the text in a background task and reports
 * either the first usable address line or a failure text through onNewLocation. gpsLoading blocks
 * a second detector request until the callback or unloadGps clears it.
 */
package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import java.util.List;
import java.util.Locale;

/**
 * 用于获取地理位置，
 * 如果外面要获取 gps数据，可以通过 NewLocationReceiver.onGpsInfo() 获取
 *
 */
public class UserLocationController {
	
	Activity activity;
	SystemManagers systemManagers;
	UserLocationDetector myLocation;
	NewLocationReceiver newMessageReceiver;
	Geocoder geocoder;
	/**
	 * Set by loadGps and cleared by gotLocation or unloadGps; while it is set, loadGps does
	 * nothing.
	 */
	boolean gpsLoading=false;
	
	private static final String SUCCESS="success";
	private static final String INFO="info";
	public UserLocationController(Activity _activity,SystemManagers _systemManagers,NewLocationReceiver _newLocationReceiver) {
		activity=_activity;
		systemManagers=_systemManagers;
		myLocation=new UserLocationDetector();
		geocoder = new Geocoder(activity,Locale.CHINA);
		newMessageReceiver=_newLocationReceiver;
	}
	
	public void destory(){
		myLocation.destory();
	}
	
	/**
	 * Stops detection, resets the receiver to the hidden default map label, clears its
	 * coordinates, and frees gpsLoading so loadGps can run again.
	 */
	public void unloadGps(){
		myLocation.destory();
		newMessageReceiver.onNewLocation(activity.getResources().getString(R.string.admin_post_field_map), false);
		newMessageReceiver.onGpsInfo(null);
		gpsLoading = false;
	}
	
	public void loadGps(){
		if(!gpsLoading){
		    myLocation.getLocation(activity, locationResult);
			newMessageReceiver.onNewLocation("获取地址中...", true);
			gpsLoading = true;
		}
	}
	
	/**
	 * Geocodes a ready-made "latitude,longitude" string without using the detector.
	 */
	public void loadLocation(String gpsLoc) {
		newMessageReceiver.onNewLocation("获取地址中...", true);
		loadLocationDetail(gpsLoc);
	}
	
	
	public void loadLocationDetail(final String gpsInfo){
		final String errorMsg="获取地址失败,经纬度："+gpsInfo;
		if(StringUtils.isBlank(gpsInfo) || !systemManagers.netWorkable()){//没有经纬度或没有网络时，直接返回失败信息。
			newMessageReceiver.onNewLocation(errorMsg, false);
			return;
		}

		int index=gpsInfo.indexOf(",");
		if(index!=-1){
			try {
				// A part that fails to parse is caught below and reported with the failure
				// message.
				final double latitude = Double.parseDouble(gpsInfo.substring(0, index));
				final double longitude =Double.parseDouble(gpsInfo.substring(index + 1));
				AsyncTask<Void, Void, List<Address>> loadLocationTask = new AsyncTask<Void, Void, List<Address>>() {
					@Override
					protected List<Address> doInBackground(Void... params) {
						List<Address> list = null;
						try {
							// Asks for at most one result; any geocoder exception becomes null and
							// is reported as a failure in onPostExecute.
							list = geocoder.getFromLocation(latitude, longitude, 1);
							return list;
						} catch (Exception e1) {
							return null;
						}
					}

					@Override
					protected void onPostExecute(List<Address> listAddress) {
						super.onPostExecute(listAddress);

						if (listAddress == null || listAddress.isEmpty()) {
							newMessageReceiver.onNewLocation(errorMsg,false);
						} else {
							Address address = listAddress.get(0);
							// Prefers the second address line and falls back to the first; if both
							// are missing, the failure text is shown.
							String addressLine = address.getAddressLine(1);
							if (addressLine == null) {
								addressLine = address.getAddressLine(0);
							}
							if (addressLine == null) {
								newMessageReceiver.onNewLocation(errorMsg, false);
							} else {
								newMessageReceiver.onNewLocation(addressLine, true);
							}
						}
					}

				};
				loadLocationTask.execute();
			} catch (Exception e) {
				newMessageReceiver.onNewLocation(errorMsg, false);
			}

		}
	}


	
	UserLocationDetector.LocationResult locationResult=new UserLocationDetector.LocationResult() {
		
		@Override
		public void gotLocation(Location location) {
			if(location==null){
				myLocation.destory();
				newMessageReceiver.onNewLocation("获取地址失败", false);
				gpsLoading=false;
			}else{
				// Double's text form never contains a comma, so the comma written here is the only
				// one loadLocationDetail splits on.
				String gpsInfo=location.getLatitude()+","+location.getLongitude();
				newMessageReceiver.onGpsInfo(gpsInfo);
				loadLocationDetail(gpsInfo);
				// The flag clears once geocoding has started, not when it finishes, so a new
				// loadGps can overlap a pending lookup.
				gpsLoading=false;
			}
		}
	};
	
	public interface NewLocationReceiver{
		public void onNewLocation(String desc,boolean show);
		public void onGpsInfo(String gpsInfo);
	}
	
}
