/*
 * Tests for 我的优惠券, with the app launched already signed in. Each test seeds a taken instance of
 * coupon cp1 for user u1 with status 0, then goes from 我的 to the coupon list. takenCoupon
 * continues to the code screen of that coupon. The tests check that the coupon is listed and that
 * a call to the shop is offered. With the shop's tel removed, they also check that the code screen
 * and the coupon detail each offer a chat instead.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import static com.dormevio.zhiyue.android.Screens.*;
import static com.dormevio.zhiyue.android.view.activity.order.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;

import com.dormevio.zhiyue.android.AppScreenTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivity;
import com.dormevio.zhiyue.server.ZhiyueServer;

public class MyCouponScreenTest extends AppScreenTestBase {

	@Override
	protected Activity launch() throws Exception {
		// Replaces the base launch so every test starts with a signed-in user.
		return launchSignedIn();
	}

	@Test
	public void aTakenCouponIsListedInMyCoupons() throws Exception {
		ZhiyueServer.state().list("couponInsts").addObject().put("num", "10001").put("couponId", "cp1").put("userId", "u1")
				.put("status", 0).put("createTime", ZhiyueServer.state().now());
		Activity mine = mine(main);
		mine.findViewById(R.id.my_coupon).performClick();
		Activity coupons = next(mine);
		// Waits for the coupon title to appear, since the list loads after the screen opens.
		waitUntil(shows(coupons, "满50减10"));
		assertTrue(StartApp.texts(coupons).contains("满50减10"));
	}

	/** The buyer's taken coupon of 悦来小馆, opened from 我的优惠券: its code. */
	CouponCustomerInfoQrcodeActivity takenCoupon() throws Exception {
		ZhiyueServer.state().list("couponInsts").addObject().put("num", "10001").put("couponId", "cp1").put("userId", "u1")
				.put("status", 0).put("createTime", ZhiyueServer.state().now());
		Activity mine = mine(main);
		mine.findViewById(R.id.my_coupon).performClick();
		Activity coupons = next(mine);
		// Opens the coupon by tapping its title in the list.
		tap(coupons, "满50减10");
		return next(coupons);
	}

	@Test
	public void theCodeOfACouponOffersToCallItsShop() throws Exception {
		CouponCustomerInfoQrcodeActivity code = takenCoupon();
		see(code, "010-60000001");
		tap(code.findViewById(R.id.btn_call));
		// Tapping call asks first, in a dialog, instead of dialling at once.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertNotNull(ask);
		// The question names the shop's number, found in the dialog's window.
		assertNotNull(shownText(ask.getWindow().getDecorView(), "拨打电话 010-60000001 ？"));
	}

	@Test
	public void theCodeOfACouponOffersAChatWithTheOwnerOfAShopWithoutPhone() throws Exception {
		// tel is removed before the coupon loads, so its screens see a shop without a phone.
		ZhiyueServer.state().find("shops", "id", "s1").remove("tel");
		CouponCustomerInfoQrcodeActivity code = takenCoupon();
		see(code, "暂无");
		tap(code.findViewById(R.id.btn_chatting));
		assertEquals(ChattingActivity.class, next(code).getClass());
	}

	@Test
	public void theDetailOfATakenCouponOffersAChatWithTheOwnerOfAShopWithoutPhone() throws Exception {
		ZhiyueServer.state().find("shops", "id", "s1").remove("tel");
		CouponCustomerInfoQrcodeActivity code = takenCoupon();
		// The coupon's name row leads to its detail screen.
		tap(code.findViewById(R.id.lay_coupon_name));
		CouponCustomerDetailInfoActivity detail = next(code);
		see(detail, "暂无");
		tap(detail.findViewById(R.id.btn_chatting));
		assertEquals(ChattingActivity.class, next(detail).getClass());
	}
}
