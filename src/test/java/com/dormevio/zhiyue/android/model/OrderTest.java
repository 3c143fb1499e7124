/*
 * Runs the shop and order flow through one model, switching between owner u2 and customer u1 with
 * signIn. ownerOpensShopWithProduct creates a shop and one product with a given stock and checks
 * that both are listed. One test then places an order and has it confirmed, finished and reviewed.
 * The other places an order larger than the stock and expects it to be refused. The order placed
 * as the customer is later read by the owner through the same OrderPlacedListManager reference.
 */
package com.dormevio.zhiyue.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.manager.OrderManagers;
import com.dormevio.zhiyue.android.model.manager.OrderPlacedListManager;
import com.dormevio.zhiyue.android.model.meta.message.Message;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderMessageMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;

/** Shops and orders through ZhiyueModel: the owner (seed user u2) sells, the customer (u1) buys. */
public class OrderTest extends ServerTestBase {

	static final String OWNER = "13800000002", OWNER_PASSWORD = "654321";
	static final String CUSTOMER = "13800000001", CUSTOMER_PASSWORD = "123456";
	/**
	 * The query-all status turned into the string that the list calls take.
	 */
	static final String ALL = "" + OrderOrderMeta.OrderOrderMetaStatus.QUERY_CUSTOMER_ALL;

	OrderManagers orders() {
		return model.getOrderManagers();
	}

	void signIn(String phone, String password) throws Exception {
		model.login(phone, password, null, false, false);
		// Clears the order managers after each login, so lists loaded under the previous account
		// are not read again.
		orders().clear();
	}

	/** The owner opens a shop and puts a product of the given stock in it; both are listed. */
	OrderProductMeta ownerOpensShopWithProduct(int stock) throws Exception {
		signIn(OWNER, OWNER_PASSWORD);
		OrderItemMeta shop = orders().getOrderDefinedListManager().submitNewSimpleItem("王师傅", "010-60000009", "", "",
				"城南老街20号", "", "", "王记包子", "现蒸现卖", "img-s1", "1005", "", "07:00", "20:00", "1", "", "39.90", "116.40");
		assertEquals("王记包子", shop.getTitle());
		// The stock argument sets how many units can be ordered; the tests order 2 of 5 and 3 of
		// 2.
		OrderProductMeta product = orders().getOrderProductManager().createProduct(null, shop.getItemId(), "img-p1",
				"鲜肉包", "一笼六个", "12", "", stock, 0, "", 0, 0, 0, null, null, null);
		assertEquals(0, product.getCode());
		// The new shop's id must be among those the owner's shop list now returns.
		assertTrue(orders().getOrderDefinedListManager().loadNew("20").getIds().contains(shop.getItemId()));
		List<OrderProductMeta> listed = orders().getOrderProductManager()
				.loadNew(shop.getItemId(), false, "20", null, null, "-1", null).getItems();
		assertEquals("鲜肉包", listed.get(0).getName());
		return product;
	}

	@Test
	public void orderGoesFromCustomerToShopAndBackToAReview() throws Exception {
		OrderProductMeta product = ownerOpensShopWithProduct(5);
		signIn(CUSTOMER, CUSTOMER_PASSWORD);
		// The same manager is used again below after the owner signs in.
		OrderPlacedListManager placed = orders().getOrderPlacedListManager();
		OrderOrderMeta order = placed.placeOrder(product.getItemId(), "", "{\"name\":\"小悦\",\"phone\":\"13800000001\"}",
				product.getId(), "2", "0", "0");
		assertEquals(0, order.getCode());
		assertEquals("小悦", order.getData().get("name"));
		assertEquals("img-p1", order.getProducts().get(0).getImages()[0]);
		// The customer's listing passes "1" as the first argument and the owner's listing below
		// passes "0"; both must show the new order first.
		assertEquals(order.getOrderId(), placed.loadNew("1", ALL, "20").getItems().get(0).getOrderId());

		signIn(OWNER, OWNER_PASSWORD);
		assertEquals(order.getOrderId(), placed.loadNew("0", ALL, "20").getItems().get(0).getOrderId());
		assertEquals(OrderOrderMeta.OrderOrderMetaStatus.SHOP_CONFIRMED, placed.confirmOrder(order.getOrderId()).getStatus());
		// Confirming must leave a placed_order message for the owner, read from the server, whose
		// order status is confirmed.
		Message message = model.getMessageManagers().grabManager(model.getUserId())
				.queryNewUserMessages(ExcuteType.REMOTE_ONLY, "-1", "20").getItems().get(0);
		assertEquals(Message.MessageType.placed_order, message.getEnumType());
		assertEquals(OrderMessageMeta.OrderStatus.confirmed, message.getOrder().getEnumStatus());

		signIn(CUSTOMER, CUSTOMER_PASSWORD);
		// The customer finishes the order before reviewing it; afterwards the product counts one
		// review and the order reads USER_REVIEWED.
		assertEquals(0, placed.finishOrder(order.getOrderId()).getCode());
		assertEquals(0, placed.addReview(product.getId(), order.getOrderId(), "皮薄馅大", "", 5).getCode());
		assertEquals("皮薄馅大", placed.getReviews(product.getId(), "0", true).getItems().get(0).getReview());
		assertEquals(1, orders().getOrderProductManager().productInfo(product.getId()).getStat().getReviews());
		assertEquals(OrderOrderMeta.OrderOrderMetaStatus.USER_REVIEWED, model.getOrderOrder(order.getOrderId()).getStatus());
	}

	@Test
	public void orderBeyondTheStockIsRefused() throws Exception {
		OrderProductMeta product = ownerOpensShopWithProduct(2);
		signIn(CUSTOMER, CUSTOMER_PASSWORD);
		OrderPlacedListManager placed = orders().getOrderPlacedListManager();
		OrderOrderMeta refused = placed.placeOrder(product.getItemId(), "", "{}", product.getId(), "3", "0", "0");
		// Three units against a stock of two must be refused with a 库存不足 message, with no order
		// listed for the customer and the stock still 2.
		assertNotEquals(0, refused.getCode());
		assertTrue(refused.getMessage().contains("库存不足"));
		assertEquals(0, placed.loadNew("1", ALL, "20").size());
		assertEquals(2, orders().getOrderProductManager().productInfo(product.getId()).getStock());
	}
}
