/*
 * Exercises the shop and product screens: browsing, favourites, membership, comments and
 * questions, the owner's product management, and finding orders. Tests start signed in as the
 * buyer, seed or edit the in-process server's state directly, drive screens with tap, see, open
 * and next, and check either what a screen shows or the record the app wrote on the server.
 * questionsOfTheNoodles and productManagement hold the paths several tests share.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import static com.dormevio.zhiyue.android.Screens.*;
import static com.dormevio.zhiyue.android.view.activity.order.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.view.View;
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
		// Finds the row view with the given id and reads the menu_content text inside it, the
		// layout the order detail fields use.
		return ((TextView) screen.findViewById(row).findViewById(R.id.menu_content)).getText().toString();
	}

	@Test
	public void aShopOpensFromTheListAndAProductFromTheShopWithItsReviewsAndQuestions() throws Exception {
		// Seeds one review and one question for p1 so the product page has something to list in
		// each tab.
		ZhiyueServer.state().list("reviews").addObject().put("id", "r9").put("productId", "p1").put("orderId", "o9")
				.put("userId", "u1").put("review", "面很筋道").put("rate", 5).put("createTime", 1717588800L);
		// Product questions are stored as comments whose articleId is the product id.
		ZhiyueServer.state().list("comments").addObject().put("id", "c9").put("articleId", "p1").put("userId", "u1")
				.put("text", "辣吗？").put("createTime", 1717588800L);
		Activity shop = shop(main);
		tap(shop, "招牌牛肉面");
		Activity product = next(shop);
		// Waits for the description, which arrives with the product's data, before reading the
		// name.
		waitUntil(shows(product, "大块牛肉，手工面"));
		assertEquals("招牌牛肉面", ((TextView) product.findViewById(R.id.text_product_name)).getText().toString());
		see(product, "面很筋道");
		// The link's count reflects the single seeded review.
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
		// A favourite shop opens the ordering preview screen.
		assertTrue(next(liked) instanceof OrderPlacePreviewActivity);
	}

	@Test
	public void aBuyerJoinsTheShopAsMember() throws Exception {
		ObjectNode shopData = ZhiyueServer.state().find("shops", "id", "s1");
		// Membership is enabled on the shop before it is opened, so the join offer shows on its
		// page.
		shopData.put("member", 1).put("member_enabled", 1).put("memberIntro", "会员九折");
		Activity shop = shop(main);
		tap(shop, "加入会员享受优惠");
		Activity member = next(shop);
		assertTrue(StartApp.texts(member).contains("会员九折"));
		tap(member, "加入会员");
		tap(ShadowDialog.getLatestDialog(), "加入");
		waitUntil(shows(member, "退出会员"));
		// Only checks that the buyer's id now appears somewhere in the shop record, not in which
		// field.
		assertTrue(ZhiyueServer.state().find("shops", "id", "s1").toString().contains("u1"));
	}

	@Test
	public void aShopCommentIsPosted() throws Exception {
		Activity shop = shop(main);
		tap(shop, "评价");
		final Activity comments = next(shop);
		type(comments, R.id.text, "面很筋道");
		// The post button is clicked directly, then the test waits for the comment to be listed.
		comments.findViewById(R.id.post_comment).performClick();
		waitUntil(shows(comments, "面很筋道"));
		assertTrue(StartApp.texts(comments).contains("面很筋道"));
	}

	/** The questions page of 招牌牛肉面, opened from its 留言 tab. */
	Activity questionsOfTheNoodles() throws Exception {
		Activity shop = shop(main);
		tap(shop, "招牌牛肉面");
		Activity product = next(shop);
		tap(product, "留言");
		// 我要留言 opens a separate questions page, which is what this returns.
		tap(product, "我要留言");
		return next(product);
	}

	@Test
	public void aProductQuestionIsPosted() throws Exception {
		Activity questions = questionsOfTheNoodles();
		type(questions, R.id.text, "辣吗？");
		tap(questions, "发送");
		// The header counts the one question just sent.
		see(questions, "全部留言(1)");
		see(questions, "辣吗？");
	}

	@Test
	public void aReplyToAProductQuestionIsListed() throws Exception {
		ZhiyueServer.state().list("comments").addObject().put("id", "c9").put("articleId", "p1").put("userId", "u1")
				.put("text", "辣吗？").put("createTime", 1717588800L);
		Activity questions = questionsOfTheNoodles();
		tap(questions, "辣吗？");
		// Tapping a question offers a reply in a dialog; choosing it prefills the input with a
		// reply prefix naming the question's author.
		tap(ShadowDialog.getLatestDialog(), "回复评论");
		assertEquals("回复 小悦: ", text(questions, R.id.text));
		type(questions, R.id.text, "不辣");
		tap(questions, "发送");
		see(questions, "不辣");
	}

	/** 商品管理 of 悦来小馆, opened by its owner from his shops. */
	Activity productManagement() throws Exception {
		// Switches to the owner as userCentre does in the order tests, login then clearing cached
		// data for the new user, before walking to 商品管理.
		model().login("13800000002", "654321", null, false, false);
		model().clearOnUserChanged(model().getUserId());
		return open(open(open(mine(main), "我的店铺"), "悦来小馆"), "商品管理");
	}

	@Test
	public void anOwnerWithoutProductsSeesNoneAndTapsEdit() throws Exception {
		// Marking both seeded products deleted leaves the shop with none to list.
		ZhiyueServer.state().find("products", "id", "p1").put("deleted", 1);
		ZhiyueServer.state().find("products", "id", "p2").put("deleted", 1);
		Activity products = productManagement();
		see(products, "暂无");
		tap(products, "编辑");
		see(products, "暂无");
		// In edit mode with no products, no select-all control appears.
		assertFalse(shows(products, "全选").holds());
	}

	@Test
	public void theProductTickedAfterSortingByStockIsDeleted() throws Exception {
		Activity products = productManagement();
		View edit = products.findViewById(R.id.text_item_edit);
		see(products, "凉拌黄瓜");
		// Enters edit mode, then taps 库存 twice, each time waiting for the edit control to be
		// enabled again after the list reloads; the second tap gives ascending stock.
		tap(edit);
		tap(products, "库存");
		waitUntil(edit::isEnabled);
		tap(products, "库存");
		waitUntil(edit::isEnabled);
		// fewest in stock first: 凉拌黄瓜 (50) above 招牌牛肉面 (100)
		List<String> rows = texts(products.findViewById(R.id.list_product));
		assertTrue(rows.toString(), rows.indexOf("凉拌黄瓜") < rows.indexOf("招牌牛肉面"));
		// Climbs from the name to the row that holds the edit checkbox, the same way plus finds a
		// row's +.
		View row = shownText(products, "凉拌黄瓜");
		while (row.findViewById(R.id.check_item_edit) == null)
			row = (View) row.getParent();
		tap(row.findViewById(R.id.check_item_edit));
		tap(products.findViewById(R.id.text_item_del));
		tap(ShadowDialog.getLatestDialog(), "删除");
		ObjectNode noodles = ZhiyueServer.state().find("products", "id", "p1");
		ObjectNode cucumber = ZhiyueServer.state().find("products", "id", "p2");
		// Waits for either product to be marked deleted, then checks that only the ticked one was.
		waitUntil(() -> noodles.has("deleted") || cucumber.has("deleted"));
		assertFalse("招牌牛肉面 deleted", noodles.has("deleted"));
		assertEquals(1, cucumber.path("deleted").asInt());
	}

	@Test
	public void aProductAddedByItsOwnerKeepsItsPriceAsItsRegularPrice() throws Exception {
		Activity products = productManagement();
		tap(products, "添加商品");
		// 添加商品 shows a popup window; its create option is pressed from the application's latest
		// popup.
		press(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.create_product_shop));
		Activity edit = next(products);
		// The form gets a photo, name, price and stock before it is published.
		takePhoto(edit);
		type(edit, R.id.text_order_product_name, "牛肉饺子");
		type(edit, R.id.text_order_product_original_price, "20");
		type(edit, R.id.text_order_product_stock, "30");
		tap(edit, "确认发布");
		waitUntil(edit::isFinishing);
		// The price typed as 20 is stored as regularPrice with two decimals.
		assertEquals("20.00", ZhiyueServer.state().find("products", "name", "牛肉饺子").path("regularPrice").asText());
	}

	@Test
	public void anOrderIsListedInMyOrdersAndOpens() throws Exception {
		OrderPlacedDetailActivity placed = order(main);
		// The order id read here is matched later on the detail opened from my orders.
		String orderId = menuContent(placed, R.id.order_id);
		// picked up at the shop (its delivery default)
		assertEquals("城南老街18号", menuContent(placed, R.id.order_fetch_address));

		Activity mine = mine(main);
		mine.findViewById(R.id.placedOrders).performClick();
		Activity orders = next(mine);
		tap(orders, "招牌牛肉面");
		Activity detail = next(orders);
		waitUntil(shows(detail, orderId));
		// The detail opened from the list shows the customer address entered when the order was
		// placed.
		assertEquals("城南路1号", menuContent(detail, R.id.order_customer_address));
	}

	@Test
	public void aBuyerComplainsOfARefusedRefund() throws Exception {
		OrderPlacedDetailActivity placed = order(main);
		String orderId = menuContent(placed, R.id.order_id);
		// Sets the placed order's status to 22 on the server so its detail offers 申诉.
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
		// Waits until the server record has a complaint field before comparing its text.
		waitUntil(new Condition() {
			public boolean holds() {
				return ZhiyueServer.state().find("orders", "id", orderId).has("complaint");
			}
		});
		assertEquals("商家不退款", ZhiyueServer.state().find("orders", "id", orderId).path("complaint").asText());
	}
}
