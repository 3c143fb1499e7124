/*
 * Drives the app's order screens under Robolectric against an in-process ZhiyueServer whose state
 * the tests seed and read directly. Each test starts signed in, switches between the buyer and the
 * shop owner through userCentre, and walks screens with static helpers such as open, tap, see and
 * waitUntil. Server records are live ObjectNodes, so a test can keep a reference to an order or
 * shop and wait until the app's requests change its fields. The helpers seedOrder, dialogTitle and
 * plus build fixtures and locate views that several tests share.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import static com.dormevio.zhiyue.android.Screens.*;
import static com.dormevio.zhiyue.android.view.activity.order.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import com.fasterxml.jackson.databind.node.ObjectNode;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppScreenTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.view.activity.order.pay.ShopAccountWithdrawApplyActivity;
import com.dormevio.zhiyue.server.ZhiyueServer;

/** Orders, membership and delivery of the seed shop: the customer is u1, its owner u2. */
public class OrderScreenTest extends AppScreenTestBase {

	@Override
	protected Activity launch() throws Exception {
		// Each test starts from a signed-in session, so the order screens reachable from main need
		// no login step of their own.
		return launchSignedIn();
	}

	/** Signs the user in, clearing what the last one loaded as the login screen does, and opens his user centre. */
	Activity userCentre(String phone, String password) throws Exception {
		ZhiyueModel model = model();
		model.login(phone, password, null, false, false);
		// Must follow login so that getUserId already returns the new account; the clear then
		// drops what was loaded for the previous one.
		model.clearOnUserChanged(model.getUserId());
		return mine(main);
	}

	/** The owner's page of the shop, from his shops. */
	Activity dashboard() throws Exception {
		// Logs in as the owner, opens 我的店铺 and picks the seeded shop; callers open settings pages
		// from the screen this returns.
		return open(open(userCentre("13800000002", "654321"), "我的店铺"), "悦来小馆");
	}

	@Test
	public void aCashOrderIsConfirmedByTheShopFinishedAndReviewed() throws Exception {
		// order(main) returns the detail of an order just placed by the buyer; a new cash order
		// starts out awaiting the shop's confirmation.
		assertEquals("待商家确认", ((TextView) order(main).findViewById(R.id.order_status)).getText().toString());

		// As the owner, the same order shows in 收到的订单 and is accepted in two taps, the second
		// choosing the confirmed state.
		Activity received = open(userCentre("13800000002", "654321"), "收到的订单");
		see(received, "待商家确认");
		see(received, "货到付款");
		tap(received, "确认接单");
		tap(received, "已确认");
		see(received, "商家已确认");

		// Back as the buyer, who completes the order through a confirm dialog and then reviews it
		// with five stars and a text.
		Activity mine = open(userCentre("13800000001", "123456"), "我的订单");
		see(mine, "商家已确认");
		tap(mine, "确认完成");
		assertEquals("确认订单已完成？", dialogTitle());
		tap(ShadowDialog.getLatestDialog(), "确认完成");
		see(mine, "已完成，待评价");
		Activity review = open(mine, "评价");
		((RatingBar) review.findViewById(R.id.product_comment_score)).setRating(5);
		type(review, R.id.comment_text, "面很筋道");
		tap(review, "提交评价");
		// The order list is opened again from the user centre, so the status it shows is loaded
		// afresh after the review.
		see(open(mine(main), "我的订单"), "已评价");
	}

	/** 小悦's order o9 of a bowl of noodles, on 2024-06-04 at noon UTC, in the given state. */
	static ObjectNode seedOrder(int status) {
		// Appends straight to the server's orders list, so the app sees it on its next request;
		// createTime is in seconds. The returned node is live, so later puts by the test or
		// updates by the server show through it.
		ObjectNode order = ZhiyueServer.state().list("orders").addObject().put("id", "o9").put("num", "9").put("shopId", "s1")
				.put("userId", "u1").put("status", status).put("amount", 18.0).put("createTime", 1717502400L);
		order.putObject("data");
		order.putArray("lines").addObject().put("id", "p1").put("num", 1);
		return order;
	}

	/** The title of the dialog shown last. */
	static String dialogTitle() {
		// Takes the first text in the latest dialog's view tree, which is the title for the
		// dialogs these tests check; with no dialog shown yet the call fails.
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0);
	}

	@Test
	public void aPaidOrderIsRefundedAtTheBuyersRequest() throws Exception {
		// Marks the seeded order paid online and keeps the node so its status can be watched.
		ObjectNode order = seedOrder(1).put("pay", 1).put("paid", 1);
		Activity detail = open(open(userCentre("13800000001", "123456"), "我的订单"), "招牌牛肉面");
		tap(detail, "申请退款");
		assertEquals("确定申请退款？", dialogTitle());
		tap(ShadowDialog.getLatestDialog(), "确定");
		// The request runs asynchronously, so the test waits for the server to move the order to
		// status 20 before the owner acts.
		waitUntil(() -> order.path("status").asInt() == 20);

		Activity received = open(userCentre("13800000002", "654321"), "收到的订单");
		tap(received, "退款");
		tap(received, "退款给买家");
		assertEquals("确定退款给买家？", dialogTitle());
		tap(ShadowDialog.getLatestDialog(), "退款给买家");
		// The owner's refund to the buyer moves the same order to status 23.
		waitUntil(() -> order.path("status").asInt() == 23);
		assertEquals(23, order.path("status").asInt());
	}

	@Test
	public void aPaidOrderTheBuyerCancelsIsRefunded() throws Exception {
		order(main);
		// Turns the order just placed into a paid one with status 3 directly on the server, so the
		// list shows it paid online.
		ZhiyueServer.state().find("orders", "userId", "u1").put("pay", 1).put("paid", 1).put("status", 3);
		Activity mine = open(mine(main), "我的订单");
		see(mine, "在线支付，已付款");
		// The cancel label comes from resources because the list button and the dialog's confirm
		// button share it.
		tap(mine, mine.getString(R.string.order_cancel_text));
		tap(ShadowDialog.getLatestDialog(), mine.getString(R.string.order_cancel_text));
		see(mine, "已取消");
		see(mine, "在线支付，已退款");
	}

	@Test
	public void theShopClosesAnOrderWithAReasonAndAMessage() throws Exception {
		order(main);
		Activity detail = open(open(userCentre("13800000002", "654321"), "收到的订单"), "招牌牛肉面");
		see(detail, "待商家确认");
		// Closing opens a dialog with a reason and a message field; with the reason left as
		// preset, the detail shows it followed by the message.
		tap(detail.findViewById(R.id.btn_cancel_order));
		Dialog close = ShadowDialog.getLatestDialog();
		((EditText) close.findViewById(R.id.order_to_customer_message)).setText("今天没有牛肉了");
		tap(close.findViewById(R.id.close_reason_commit));
		see(detail, "不想买了 今天没有牛肉了");
	}

	@Test
	public void anOrderAndItsReviewShowTheDaysTheyWereMade() throws Exception {
		// 小悦's order of 2024-06-04 and his review of it on 2024-06-05, both at noon UTC
		seedOrder(15);
		// The review's createTime is 86400 seconds after the order's, so the order detail and the
		// review screen must each show a different day.
		ZhiyueServer.state().list("reviews").addObject().put("id", "r9").put("productId", "p1").put("orderId", "o9")
				.put("userId", "u1").put("review", "面很筋道").put("rate", 5).put("createTime", 1717588800L);
		Activity detail = open(open(userCentre("13800000001", "123456"), "我的订单"), "已完成，已评价");
		see(detail, "评价详情");
		// Joining all texts lets the day match inside a longer string; on failure the message
		// lists every text shown.
		assertTrue(StartApp.texts(detail).toString(), StartApp.texts(detail).toString().contains("2024-06-04"));
		see(open(detail, "评价详情"), "2024-06-05");
	}

	@Test
	public void aPhotoTakenForAReviewStaysWhenTheScreenIsRecreated() throws Exception {
		seedOrder(14);
		Activity review = open(open(userCentre("13800000001", "123456"), "我的订单"), "评价");
		takePhoto(review);
		// Waits until the photo's thumbnail has been added to the holder before saving state.
		waitUntil(() -> ((ViewGroup) review.findViewById(R.id.post_img_holder)).getChildCount() == 1);
		Bundle saved = new Bundle();
		// Saves state as Android does before recreation, then builds a fresh activity from the
		// same intent with that Bundle; the thumbnail must come back from it.
		ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(review, saved);
		Activity again = Robolectric.buildActivity(ProductCommentCustomerActivity.class, review.getIntent()).setup(saved).get();
		assertEquals(1, ((ViewGroup) again.findViewById(R.id.post_img_holder)).getChildCount());
	}

	@Test
	public void aShopOffersMembershipOnceItsOwnerEnablesIt() throws Exception {
		Activity shop = shop(main);
		see(shop, "1张优惠券");
		// holds() checks once without waiting: before the owner enables membership the shop must
		// not offer it.
		assertFalse(shows(shop, "加入会员享受优惠").holds());
		// Favouriting the shop lets the buyer reach it later from 收藏的店铺.
		tap(shop, "收藏");
		see(shop, "已收藏");

		Activity intro = open(open(dashboard(), "会员功能"), "开通会员功能");
		type(intro, R.id.text_intro, "会员全场九折");
		tap(intro, "确认开通");
		// The intro screen finishing marks the enable request as done before switching back to the
		// buyer.
		waitUntil(new Condition() {
			public boolean holds() {
				return intro.isFinishing();
			}
		});
		see(open(open(userCentre("13800000001", "123456"), "收藏的店铺"), "悦来小馆"), "加入会员享受优惠");
	}

	@Test
	public void aShopWithACardWithdrawsOnceItHasEnoughMoneyWithItsOwnersPassword() throws Exception {
		// Binds a bank card to the shop and sets a balance below the threshold the account screen
		// states.
		ObjectNode shopData = ZhiyueServer.state().find("shops", "id", "s1").put("account", "6222020000000001")
				.put("accountName", "悦来小馆老板").put("bankName", "工商银行").put("balance", 58.0);
		Activity shop = dashboard();
		tap(shop.findViewById(R.id.lay_account_manage));
		Activity poor = next(shop);
		see(poor, "58.0元");
		see(poor, "绑定银行卡且余额满100元后可申请提现");
		back(poor);

		// Raising the balance on the live node takes effect when the account screen is opened
		// again.
		shopData.put("balance", 108.0);
		tap(shop.findViewById(R.id.lay_account_manage));
		Activity account = next(shop);
		final View apply = account.findViewById(R.id.btn_ask_for_pay);
		// The apply button is waited for because it shows only after the account data has loaded.
		waitUntil(apply::isShown);
		see(account, "108.0元");
		tap(apply);
		final ShopAccountWithdrawApplyActivity withdraw = next(account);
		// A wrong password must show the error and leave the balance untouched.
		type(withdraw, R.id.password, "000000");
		tap(withdraw.findViewById(R.id.btn_check));
		waitUntil(withdraw.findViewById(R.id.error_msg)::isShown);
		assertTrue(withdraw.findViewById(R.id.error_msg).isShown());
		assertEquals(108.0, shopData.path("balance").asDouble(), 0);

		type(withdraw, R.id.password, "654321");
		tap(withdraw.findViewById(R.id.btn_check));
		// With the owner's login password the whole balance is withdrawn; the wait also covers the
		// progress indicator hiding before the dialog is read.
		waitUntil(() -> shopData.path("balance").asDouble() == 0 && !withdraw.findViewById(R.id.header_progress).isShown());
		assertEquals("提现申请已提交108.0预计三个工作日到账", dialogTitle());
	}

	@Test
	public void theDeliveryScreenShowsSelfPickupAsTheShopPageSays() throws Exception {
		see(shop(main), "支持自取");
		Activity delivery = open(dashboard(), "配送设置");
		// dispatch_selector_2 is checked only once the settings have loaded, hence the wait before
		// the asserts.
		final CheckBox self = (CheckBox) delivery.findViewById(R.id.dispatch_selector_2);
		waitUntil(new Condition() {
			public boolean holds() {
				return self.isChecked();
			}
		});
		assertTrue(self.isChecked());
		assertFalse(((CheckBox) delivery.findViewById(R.id.dispatch_selector_1)).isChecked());
	}

	/** The + of the product's row on the shop page. */
	static View plus(Activity shop, String product) {
		// Climbs from the product's name up its parents until an ancestor contains a shown +,
		// which is that product's row; the name must be shown and some ancestor must hold a +.
		View row = shownText(shop, product);
		while (shownText(row, "+") == null)
			row = (View) row.getParent();
		return shownText(row, "+");
	}

	@Test
	public void twoBowlsAndOneRushItemWithinItsLimitOfTwoAreOrdered() throws Exception {
		// a rush of cold noodles, two a buyer, on sale from an hour ago for two hours
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		// The rush product's sale window is built around the current clock, from an hour before
		// now to an hour after, so it is open whenever the test runs.
		ZhiyueServer.state().list("products").addObject().put("id", "p3").put("shopId", "s1").put("name", "限时凉面")
				.put("price", 10.0).put("type", 1).put("groupPrice", "6.00").put("groupLimit", 2).put("stock", 20)
				.put("groupStartTime", time.format(new Date(now - 3600000))).put("groupCloseTime", time.format(new Date(now + 3600000)));
		Activity shop = shop(main);
		see(shop, "限时凉面");
		// Two taps on the noodles and one on the rush item keep the rush quantity within its limit
		// of two.
		tap(plus(shop, "招牌牛肉面"));
		tap(plus(shop, "招牌牛肉面"));
		tap(plus(shop, "限时凉面"));
		tap(shop, "选好了");
		Activity confirm = next(shop);
		type(confirm, R.id.edit_address, "城南路1号");
		tap(confirm, "选好了");
		waitUntil(confirm::isFinishing);
		// On failure the message carries the latest toast's text.
		assertTrue("refused: " + ShadowToast.getTextOfLatestToast(), confirm.isFinishing());
		assertTrue(next(confirm) instanceof OrderPayActivity);
		// The order holds one line per product, two in all, not one per tap.
		assertEquals(2, ZhiyueServer.state().find("orders", "userId", "u1").path("lines").size());
	}
}
