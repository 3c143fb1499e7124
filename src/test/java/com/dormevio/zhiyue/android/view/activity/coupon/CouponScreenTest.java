/*
 * Screen tests for coupons served by the local server. seed adds a coupon column 1017 named 优惠券
 * and files shop s1 under it. The first test follows one coupon from end to end. The customer
 * signs in, takes it and reads its code. The owner then signs in and lists the shop's coupons, and
 * the customer's QR is previewed through CouponAsyncTask and confirmed on the verify screen. The
 * second test removes the shop's phone and checks that the column's coupon detail shows 暂无 and
 * opens a chat. openLast waits for the list to load and taps its last non-footer row.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import static com.dormevio.zhiyue.android.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;

import com.dormevio.zhiyue.android.AppScreenTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivity;
import com.dormevio.zhiyue.android.view.ayncio.CouponAsyncTask;
import com.dormevio.zhiyue.server.ZhiyueServer;

public class CouponScreenTest extends AppScreenTestBase {

	/** A coupon column, 优惠券, listing the coupons of the shops filed under it: 悦来小馆's. */
	@Override
	protected void seed() {
		ZhiyueServer.state().list("columns").addObject().put("id", "1017").put("name", "优惠券").put("type", 0).put("template", 0)
				.put("sub", 3);
		ZhiyueServer.state().find("shops", "id", "s1").put("clipId", "1017");
	}

	/** Taps the last coupon of a list whose first row is a header and that lists the seed's one coupon. */
	static <T extends Activity> T openLast(Activity list, int listId) throws Exception {
		final ListView items = (ListView) list.findViewById(listId);
		// At least two non-footer items, the header plus the one coupon, mean the coupon row has
		// loaded.
		waitUntil(() -> items.getAdapter() != null && items.getAdapter().getCount() - items.getFooterViewsCount() >= 2);
		// count minus footers minus one is the last non-footer position; with 2 items and no
		// footer it taps child 1. This holds while the list is unscrolled, since child indexes
		// follow what is shown.
		tap(items.getChildAt(items.getAdapter().getCount() - items.getFooterViewsCount() - 1));
		return next(list);
	}

	@Test
	public void aCustomerTakesACouponAndSeesItsCodeThenTheOwnerChecksAndVerifiesIt() throws Exception {
		model().login("13800000001", "123456", null, false, false);
		ShopCouponListForCustomerActivity.start(main, "s1");
		final CouponCustomerDetailCheckActivity detail = openLast(next(main), R.id.list);
		assertEquals("满50减10", text(detail, R.id.text_coupon_preview_name));
		assertEquals("100", text(detail, R.id.text_coupon_leave_count));

		detail.findViewById(R.id.btn_take_coupon).performClick();
		final CouponCustomerInfoQrcodeActivity qr = next(detail);
		// The QR image appears once the take request has finished, and by then couponItemMeta
		// holds the coupon number.
		waitUntil(() -> ((ImageView) qr.findViewById(R.id.qrcode)).getDrawable() != null);
		String num = qr.couponItemMeta.getNum();
		assertNotNull(num);
		assertEquals(num, text(qr, R.id.text_coupon_code));

		// Signs in as another user on the same running app, so the owner's screens are opened from
		// the same main.
		model().login("13800000002", "654321", null, false, false);
		ShopCouponListActivity.start(main, "s1", 0, true);
		CouponManageDetailCheckActivity check = openLast(next(main), R.id.list_coupon);
		assertEquals("满50减10", text(check, R.id.text_coupon_preview_name));
		assertEquals("100", text(check, R.id.text_coupon_all_count));

		// at the counter the scan screen previews the customer's code and hands the coupon to the verify screen
		new CouponAsyncTask(model()).previewCoupon(qr.couponItemMeta.getQr(), new CouponAsyncTask.CouponItemCallback() {
			public void onBegin() {
			}

			public void handle(Exception e, CouponItemMeta coupon) {
				// The verify screen is started from main, so next(main) on the following line
				// finds it.
				CouponManageDetailVerifyPreviewActivity.start(main, coupon, 3);
			}
		});
		CouponManageDetailVerifyPreviewActivity verify = next(main);
		assertEquals(num, text(verify, R.id.text_coupon_num));
		verify.findViewById(R.id.lay_verify_coupon_confirm).performClick();
		// Confirming the coupon leads to the verified result screen.
		assertEquals(CouponManageDetailVerifiedResultActivity.class, next(verify).getClass());
	}

	@Test
	public void theCouponColumnOffersAChatWithTheOwnerOfAShopWithoutPhone() throws Exception {
		// Without a phone number the detail shows 暂无 and offers a chat with the owner instead.
		ZhiyueServer.state().find("shops", "id", "s1").remove("tel");
		model().login("13800000001", "123456", null, false, false);
		menu(main);
		tapMenu(main, "优惠券");
		tap(main, "满50减10");
		CouponCustomerDetailCheckActivity detail = next(main);
		see(detail, "暂无");
		tap(detail.findViewById(R.id.btn_chatting));
		assertEquals(ChattingActivity.class, next(detail).getClass());
	}
}
