/*
 * Groups the coupon and member-card managers built on one API and clears both together.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;

public class MyExtensionDataManager {

	MyCouponManager myCouponManager;
	MyMemberCardManager myMemberCardManager;

	public MyExtensionDataManager(ZhiyueApi api) {
		myCouponManager = new MyCouponManager(api);
		myMemberCardManager = new MyMemberCardManager(api);
	}

	public void clear() {
		// Both sub-managers are cleared in turn.
		myCouponManager.clear();
		myMemberCardManager.clear();
	}

	public MyCouponManager getMyCouponManager() {
		return myCouponManager;
	}
	
	public MyMemberCardManager getMyMemberCardManager() {
		return myMemberCardManager;
	}
	
}
