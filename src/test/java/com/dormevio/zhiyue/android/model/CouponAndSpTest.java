/*
 * Runs two customer flows against the test server, switching accounts on one model by logging in
 * again. In the coupon test the owner creates a coupon for shop s1 and the customer takes it. The
 * owner then verifies it by scanning a QR code drawn from the customer's coupon and decoded with
 * ZBar, and a second verify must be refused. The second test finds a service category by name,
 * lists its one provider and likes it.
 */
package com.dormevio.zhiyue.android.model;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.manager.SpLikedManager;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMetas;
import com.dormevio.zhiyue.android.model.meta.sp.SpCatList;
import com.dormevio.zhiyue.android.model.meta.sp.SpItemList;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.view.activity.factory.QrScanActivityFactory;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;

public class CouponAndSpTest extends ServerTestBase {

	static final String OWNER = "13800000002", OWNER_PWD = "654321", CUSTOMER = "13800000001", CUSTOMER_PWD = "123456";

	@Test
	public void ownerAddsCouponCustomerTakesItAndOwnerVerifiesItOnce() throws Exception {
		model.login(OWNER, OWNER_PWD, null, false, false);
		CouponItemMeta coupon = model.getOrderManagers().getCouponListManager()
				.createCoupon("s1", "满30减5", "", "午市可用", "", "", 20, "");
		assertEquals(0, coupon.getResult());
		List<CouponItemMeta> shopCoupons = model.getOrderManagers().getCouponListManager().getItems("s1", 0).getItems();
		// The new coupon must be the last entry of the shop's coupon list.
		assertEquals(coupon.getId(), shopCoupons.get(shopCoupons.size() - 1).getId());

		model.login(CUSTOMER, CUSTOMER_PWD, null, false, false);
		CouponItemMeta taken = model.getMyExtensionDataManager().getMyCouponManager().takeCoupon(coupon.getId(), null, null);
		assertEquals(0, taken.getResult());
		CouponItemMetas mine = model.getMyExtensionDataManager().getMyCouponManager().loadNew(ExcuteType.REMOTE_ONLY, 0);
		assertEquals(taken.getNum(), mine.getItems().get(0).getNum());

		// the owner scans the code the customer's coupon screen draws
		QrScanActivityFactory.QrMeta qr = QrScanActivityFactory.parseQrMeta(scan(ImageUtils.create2DCode("coupon://"
				+ mine.getItems().get(0).getQr(), 240, 240)), false);
		assertEquals(QrScanActivityFactory.QRType.COUPON, qr.getType());
		// The owner must be signed in again before verifying, since the customer's login replaced
		// the owner's on this model.
		model.login(OWNER, OWNER_PWD, null, false, false);
		CouponItemMeta used = model.verifyCoupon(qr.getMeta());
		assertEquals(0, used.getResult());
		assertEquals(1, used.getStatus());
		// Verifying the same code a second time must fail with result 1 and the used-coupon
		// message.
		CouponItemMeta again = model.verifyCoupon(qr.getMeta());
		assertEquals(1, again.getResult());
		assertEquals("优惠券已使用", again.getMessage());
	}

	@Test
	public void spOfACategoryListedAndLiked() throws Exception {
		model.login(CUSTOMER, CUSTOMER_PWD, null, false, false);
		String catId = null;
		for (SpCatList cat : model.getSpManagers().getSpCatsManager().querySpCatList(ExcuteType.REMOTE_ONLY).getSons()) {
			// Keeps the id of the last category named 家政; catId stays null if none matches.
			catId = "家政".equals(cat.getName()) ? cat.getId() : catId;
		}
		SpItemList items = model.getSpManagers().getSpItemsManagers().grab(catId).getNew(true, null);
		assertEquals(1, items.getItems().size());
		assertEquals("好帮手家政", items.getItems().get(0).getName());

		SpLikedManager liked = model.getSpManagers().getSpLikedManager();
		assertEquals(0, liked.like(items.getItems().get(0).getId()).getCode());
		assertEquals("好帮手家政", liked.getNew(true).getItems().get(0).getName());
	}

	/** What the scan screen's camera frame gives the scanner: the page's grey levels, as ZBar's Y800. */
	static String scan(Bitmap code) {
		int w = code.getWidth(), h = code.getHeight();
		byte[] grey = new byte[w * h];
		for (int i = 0; i < grey.length; i++)
			grey[i] = (byte) (Color.alpha(code.getPixel(i % w, i / w)) == 0 ? 255 : Color.red(code.getPixel(i % w, i / w)));
		Image frame = new Image(w, h, "Y800");
		frame.setData(grey);
		ImageScanner scanner = new ImageScanner();
		// Exactly one symbol must be found before the first result's data is returned.
		assertEquals(1, scanner.scanImage(frame));
		return scanner.getResults().iterator().next().getData();
	}
}
