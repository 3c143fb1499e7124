/*
 * Checks that a coupon instance added to the server for the signed-in user appears under the
 * user's coupons in the user centre. launch is overridden so the app starts already signed in. The
 * record is added before the user centre is opened, so the first load of the list includes it.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import static com.dormevio.zhiyue.android.Screens.*;
import static com.dormevio.zhiyue.android.view.activity.order.UserSteps.*;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.app.Activity;

import com.dormevio.zhiyue.android.AppScreenTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.server.ZhiyueServer;

public class MyCouponScreenTest extends AppScreenTestBase {

	@Override
	protected Activity launch() throws Exception {
		return launchSignedIn();
	}

	@Test
	public void aTakenCouponIsListedInMyCoupons() throws Exception {
		// The instance links user u1 to coupon cp1; the list shows that coupon's name, which the
		// test waits for.
		ZhiyueServer.state().list("couponInsts").addObject().put("num", "10001").put("couponId", "cp1").put("userId", "u1")
				.put("status", 0).put("createTime", ZhiyueServer.state().now());
		Activity mine = mine(main);
		mine.findViewById(R.id.my_coupon).performClick();
		Activity coupons = next(mine);
		waitUntil(shows(coupons, "满50减10"));
		assertTrue(StartApp.texts(coupons).contains("满50减10"));
	}
}
