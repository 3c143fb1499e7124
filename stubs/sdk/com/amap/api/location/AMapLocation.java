// Stand-in for the AMap location SDK's AMapLocation (com.amap.api.location): a located position.
// Built from the android.location.Location that Android's LocationManager reports.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}
}
