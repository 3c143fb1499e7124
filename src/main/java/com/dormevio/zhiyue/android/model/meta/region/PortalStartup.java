/*
 * Extends the app startup data with the user's region and the region list; both are only read
 * here.
 */
package com.dormevio.zhiyue.android.model.meta.region;

import com.dormevio.zhiyue.android.api.model.meta.AppStartup;

/**
 * 门户应用的启动数据：应用的启动数据，加上用户所在地区和地区列表
 */
public class PortalStartup extends AppStartup {
	PortalRegion region;
	PortalRegions regions;

	public PortalRegion getRegion() {
		return region;
	}

	public PortalRegions getRegions() {
		return regions;
	}
}
