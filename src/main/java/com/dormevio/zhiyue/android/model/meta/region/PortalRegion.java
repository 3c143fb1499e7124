/*
 * Holds one region of a portal with its centre point. The two-argument constructor sets only appId
 * and name, which leaves id and center null and distance at 0 rather than -1.
 */
package com.dormevio.zhiyue.android.model.meta.region;

import java.io.Serializable;

/**
 * 门户下的一个地区，对应一个应用；distance 为到当前位置的米数，-1 未知
 */
public class PortalRegion implements Serializable {

	/**
	 * Centre coordinates kept as unparsed strings.
	 */
	public static class Center implements Serializable {
		String latitude;
		String longitude;

		public String getLatitude() {
			return latitude;
		}

		public String getLongitude() {
			return longitude;
		}
	}

	String id;
	String name;
	String appId;
	long distance;
	Center center;

	public PortalRegion() {
	}

	public PortalRegion(String appId, String name) {
		this.appId = appId;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAppId() {
		return appId;
	}

	public long getDistance() {
		return distance;
	}

	public Center getCenter() {
		return center;
	}
}
