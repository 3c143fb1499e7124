package com.dormevio.zhiyue.android.view.activity.order;

import static com.dormevio.zhiyue.android.Screens.*;
import static com.dormevio.zhiyue.android.view.activity.order.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppScreenTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.server.ZhiyueServer;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class ShopScreenTest extends AppScreenTestBase {

	@Override
	protected Activity launch() throws Exception {
		return launchSignedIn();
	}

	static String menuContent(Activity screen, int row) {
		return ((TextView) screen.findViewById(row).findViewById(R.id.menu_content)).getText().toString();
	}

	@Test
	public void aShopOpensFromTheListAndAProductFromTheShopWithItsReviewsAndQuestions() throws Exception {
		ZhiyueServer.state().list("reviews").addObject().put("id", "r9").put("productId", "p1").put("orderId", "o9")
				.put("userId", "u1").put("review", "面很筋道").put("rate", 5).put("createTime", 1717588800L);
		ZhiyueServer.state().list("comments").addObject().put("id", "c9").put("articleId", "p1").put("userId", "u1")
				.put("text", "辣吗？").put("createTime", 1717588800L);
		Activity shop = shop(main);
		tap(shop, "招牌牛肉面");
		Activity product = next(shop);
		waitUntil(shows(product, "大块牛肉，手工面"));
		assertEquals("招牌牛肉面", ((TextView) product.findViewById(R.id.text_product_name)).getText().toString());
		see(product, "面很筋道");
		see(open(product, "查看全部评价(1)"), "面很筋道");
		tap(product, "留言");
		see(product, "辣吗？");
	}

	@Test
	public void aFavouriteShopIsListedAndOpens() throws Exception {
		Activity shop = shop(main);
		tap(shop, "收藏");
		waitUntil(shows(shop, "已收藏"));

		Activity mine = mine(main);
		mine.findViewById(R.id.likedShops).performClick();
		Activity liked = next(mine);
		tap(liked, "悦来小馆");
		assertTrue(next(liked) instanceof OrderPlacePreviewActivity);
	}

	@Test
	public void aBuyerJoinsTheShopAsMember() throws Exception {
		ObjectNode shopData = ZhiyueServer.state().find("shops", "id", "s1");
		shopData.put("member", 1).put("member_enabled", 1).put("memberIntro", "会员九折");
		Activity shop = shop(main);
		tap(shop, "加入会员享受优惠");
		Activity member = next(shop);
		assertTrue(StartApp.texts(member).contains("会员九折"));
		tap(member, "加入会员");
		tap(ShadowDialog.getLatestDialog(), "加入");
		waitUntil(shows(member, "退出会员"));
		assertTrue(ZhiyueServer.state().find("shops", "id", "s1").toString().contains("u1"));
	}

	@Test
	public void aShopCommentIsPosted() throws Exception {
		Activity shop = shop(main);
		tap(shop, "评价");
		final Activity comments = next(shop);
		type(comments, R.id.text, "面很筋道");
		comments.findViewById(R.id.post_comment).performClick();
		waitUntil(shows(comments, "面很筋道"));
		assertTrue(StartApp.texts(comments).contains("面很筋道"));
	}

	@Test
	public void aProductQuestionIsPosted() throws Exception {
		Activity shop = shop(main);
		tap(shop, "招牌牛肉面");
		Activity product = next(shop);
		tap(product, "留言");
		tap(product, "我要留言");
		Activity questions = next(product);
		type(questions, R.id.text, "辣吗？");
		tap(questions, "发送");
		see(questions, "全部留言(1)");
		see(questions, "辣吗？");
	}

	@Test
	public void anOrderIsListedInMyOrdersAndOpens() throws Exception {
		OrderPlacedDetailActivity placed = order(main);
		String orderId = menuContent(placed, R.id.order_id);
		// picked up at the shop (its delivery default)
		assertEquals("城南老街18号", menuContent(placed, R.id.order_fetch_address));

		Activity mine = mine(main);
		mine.findViewById(R.id.placedOrders).performClick();
		Activity orders = next(mine);
		tap(orders, "招牌牛肉面");
		Activity detail = next(orders);
		waitUntil(shows(detail, orderId));
		assertEquals("城南路1号", menuContent(detail, R.id.order_customer_address));
	}

	@Test
	public void aBuyerComplainsOfARefusedRefund() throws Exception {
		OrderPlacedDetailActivity placed = order(main);
		String orderId = menuContent(placed, R.id.order_id);
		ZhiyueServer.state().find("orders", "id", orderId).put("status", 22);

		Activity mine = mine(main);
		mine.findViewById(R.id.placedOrders).performClick();
		Activity orders = next(mine);
		tap(orders, "招牌牛肉面");
		Activity detail = next(orders);
		tap(detail, "申诉");
		Activity appeal = next(detail);
		waitUntil(shows(appeal, orderId));
		type(appeal, R.id.text_appeal_reason, "商家不退款");
		tap(appeal, "发送");
		waitUntil(new Condition() {
			public boolean holds() {
				return ZhiyueServer.state().find("orders", "id", orderId).has("complaint");
			}
		});
		assertEquals("商家不退款", ZhiyueServer.state().find("orders", "id", orderId).path("complaint").asText());
	}
}
