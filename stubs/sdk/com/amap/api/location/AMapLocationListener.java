// Stand-in for the AMap location SDK's AMapLocationListener (com.amap.api.location).
// As in the SDK it is also an android.location.LocationListener; positions arrive as AMapLocation.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
