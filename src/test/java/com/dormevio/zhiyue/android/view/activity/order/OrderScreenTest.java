package com.dormevio.zhiyue.android.view.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.server.ZhiyueServer;
import com.fasterxml.jackson.databind.node.ObjectNode;

/** Orders, membership and delivery of the seed shop, driven from the user centre: the customer (u1) likes it, its owner is u2. */
@RunWith(RobolectricTestRunner.class)
public class OrderScreenTest {

	Activity main;

	@Before
	public void start() throws Exception {
		ZhiyueServer.start();
		ZhiyueUrl.internalHost = ZhiyueServer.host();
		ZhiyueUrl.imageHost = ZhiyueServer.host();
		((ObjectNode) ZhiyueServer.state().find("shops", "id", "s1")).putArray("likedBy").add("u1");
		main = StartApp.launch(30000);
	}

	@After
	public void stop() {
		ZhiyueServer.stop();
	}

	interface Condition {
		boolean holds();
	}

	static void waitUntil(Condition condition) throws InterruptedException {
		waitUntil(condition, 200);
	}

	static void waitUntil(Condition condition, int times) throws InterruptedException {
		for (int i = 0; i < times && !condition.holds(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the app starts, shown once its loads have landed. */
	static <T extends Activity> T next() throws Exception {
		final Intent[] started = new Intent[1];
		waitUntil(new Condition() {
			public boolean holds() {
				return (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
			}
		});
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) Class.forName(started[0].getComponent().getClassName());
		T screen = Robolectric.buildActivity(cls, started[0]).setup().get();
		waitUntil(new Condition() {
			public boolean holds() {
				return false;
			}
		}, 40);
		return screen;
	}

	/** The shown view with this text on the screen, once it is there. */
	static View view(final Activity screen, final String text) throws Exception {
		final View[] found = new View[1];
		waitUntil(new Condition() {
			public boolean holds() {
				return (found[0] = find(screen.getWindow().getDecorView(), text)) != null;
			}
		});
		assertNotNull(text + " not in " + StartApp.texts(screen), found[0]);
		return found[0];
	}

	static View find(View view, String text) {
		if (!view.isShown())
			return null;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	static void tap(Activity screen, String text) throws Exception {
		view(screen, text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void confirmDialog() throws Exception {
		ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs the user in, clearing what the last one loaded as the login screen does, and opens his user centre from the side menu. */
	Activity userCentre(String phone, String password) throws Exception {
		ZhiyueModel model = ((ZhiyueApplication) main.getApplication()).getZhiyueModel();
		model.login(phone, password, null, false, false);
		model.clearOnUserChanged(model.getUserId());
		main.findViewById(R.id.menu_header).performClick();
		return next();
	}

	static <T extends Activity> T open(Activity screen, int id) throws Exception {
		return open(screen.getWindow().getDecorView(), id);
	}

	static <T extends Activity> T open(View screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		return next();
	}

	/** The customer's page of the shop, from the shops he liked: a row opens on a touch. */
	Activity shopPage() throws Exception {
		Activity liked = open(userCentre("13800000001", "123456"), R.id.likedShops);
		View row = (View) view(liked, "悦来小馆").getParent();
		int y = row.findViewById(R.id.text_shop_name).getTop() + 1;
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, y, 0));
		return next();
	}

	/** The owner's page of the shop, from his shops. */
	Activity dashboard() throws Exception {
		Activity shops = open(userCentre("13800000002", "654321"), R.id.createdOrders);
		((View) view(shops, "悦来小馆").getParent()).performClick();
		return next();
	}

	@Test
	public void aCashOrderIsConfirmedByTheShopFinishedAndReviewed() throws Exception {
		Activity shop = shopPage();
		tap(shop, "+");
		tap(shop, "选好了");
		Activity confirm = next();
		((EditText) confirm.findViewById(R.id.edit_address)).setText("城南新村3号");
		confirm.findViewById(R.id.btn_buy).performClick();
		assertEquals(R.id.order_status, view(next(), "待商家确认").getId());

		Activity received = open(userCentre("13800000002", "654321"), R.id.receivedOrders);
		view(received, "待商家确认");
		view(received, "货到付款");
		tap(received, "确认接单");
		((View) view(received, "已确认").getParent()).performClick();
		view(received, "商家已确认");

		Activity centre = userCentre("13800000001", "123456");
		Activity mine = open(centre, R.id.placedOrders);
		view(mine, "商家已确认");
		tap(mine, "确认完成");
		confirmDialog();
		view(mine, "已完成，待评价");
		tap(mine, "评价");
		Activity review = next();
		((RatingBar) review.findViewById(R.id.product_comment_score)).setRating(5);
		((EditText) review.findViewById(R.id.comment_text)).setText("面很筋道");
		review.findViewById(R.id.btn_header_right_0).performClick();
		view(open(centre, R.id.placedOrders), "已评价");
	}

	@Test
	public void anOrderAndItsReviewShowTheDaysTheyWereMade() throws Exception {
		// 小悦's order of 2024-06-04 and his review of it on 2024-06-05, both at noon UTC
		ObjectNode order = ZhiyueServer.state().list("orders").addObject().put("id", "o9").put("num", "9").put("shopId", "s1")
				.put("userId", "u1").put("status", 15).put("amount", 18.0).put("createTime", 1717502400L);
		order.putObject("data");
		order.putArray("lines").addObject().put("id", "p1").put("num", 1);
		ZhiyueServer.state().list("reviews").addObject().put("id", "r9").put("productId", "p1").put("orderId", "o9")
				.put("userId", "u1").put("review", "面很筋道").put("rate", 5).put("createTime", 1717588800L);
		Activity mine = open(userCentre("13800000001", "123456"), R.id.placedOrders);
		View row = view(mine, "已完成，已评价");
		while (!row.hasOnClickListeners())
			row = (View) row.getParent();
		row.performClick();
		Activity detail = next();
		assertTrue(StartApp.texts(detail).toString(), StartApp.texts(detail).toString().contains("2024-06-04"));
		tap(detail, "评价详情");
		view(next(), "2024-06-05");
	}

	@Test
	public void aShopOffersMembershipOnceItsOwnerEnablesIt() throws Exception {
		Activity shop = shopPage();
		view(shop, "1张优惠券");
		assertNull(find(shop.getWindow().getDecorView(), "加入会员享受优惠"));

		Activity portal = open(dashboard(), R.id.lay_member_manage);
		Activity intro = open(portal.findViewById(R.id.lay_open), R.id.text_action_name);
		((EditText) intro.findViewById(R.id.text_intro)).setText("会员全场九折");
		intro.findViewById(R.id.text_action_name).performClick();
		waitUntil(new Condition() {
			public boolean holds() {
				return intro.isFinishing();
			}
		});
		view(shopPage(), "加入会员享受优惠");
	}

	@Test
	public void theDeliveryScreenShowsSelfPickupAsTheShopPageSays() throws Exception {
		view(shopPage(), "支持自取");
		Activity delivery = open(dashboard(), R.id.lay_dispatch_manage);
		final CheckBox self = (CheckBox) delivery.findViewById(R.id.dispatch_selector_2);
		waitUntil(new Condition() {
			public boolean holds() {
				return self.isChecked();
			}
		});
		assertTrue(self.isChecked());
		assertFalse(((CheckBox) delivery.findViewById(R.id.dispatch_selector_1)).isChecked());
	}
}
