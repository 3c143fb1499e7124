/*
 * Feeds hand-written JSON into MetaParser and checks the beans it builds, with no server involved.
 * It covers column lists split into fixed and more, an order's lines, payment and badge totals,
 * and coupon rush states and message types.
 */
package com.dormevio.zhiyue.android.model.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.message.Message;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMetas;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelMetaParseTest {

	final MetaParser parser = new MetaParser(new JsonParser());

	@Test
	public void columnsSplitIntoFixedNavAndMore() throws Exception {
		// Three columns: 1001 is the fixed home column, 1005 is a shop column with one tag, and
		// 1009 has a type the test expects to leave without a column type.
		ClipMetaList clips = new ClipMetaList(parser.toAppColumns("[{\"id\":\"1001\",\"name\":\"首页\",\"type\":1,\"hpos\":1},"
				+ "{\"id\":\"1005\",\"name\":\"好店\",\"type\":0,\"sub\":1,\"noneAll\":true,"
				+ "\"tags\":[{\"id\":\"t1\",\"name\":\"本地\"}]},{\"id\":\"1009\",\"type\":99}]"), false, true);

		assertEquals(ClipMeta.ColumnType.article, clips.getFirstFixClip().getColumnType());
		// 1005 lands in the more list rather than the fixed navigation.
		assertTrue(clips.inMore("1005"));
		ClipMeta shop = clips.getClip("1005");
		assertTrue(shop.isShop());
		assertEquals("t1", shop.getFirstTag());
		assertEquals("本地", clips.getTagName("1005", "t1"));
		assertNull(clips.getClip("1009").getColumnType());
		// the columns are cached as written back
		assertTrue(parser.toAppColumns(JsonWriter.writeValue(clips.dumpList())).get(1).isShop());
	}

	@Test
	public void placedOrderReadsBackItsLinesPayAndBadges() throws Exception {
		OrderOrderMeta order = parser.toOrderOrderMeta("{\"orderId\":\"o1\",\"products\":[{\"id\":\"p1\",\"name\":\"面\","
				+ "\"num\":2,\"price\":\"18.50\",\"image\":\"i1;i2\"}],\"pay\":{\"type\":1,\"payStatusMessage\":\"已付款\"}}");
		assertEquals(2, order.getProducts().get(0).getNum());
		// The price string "18.50" reads back as the double 18.5, and the image string "i1;i2"
		// splits on the semicolon into two ids.
		assertEquals(18.5, order.getProducts().get(0).getDoublePrice(), 0);
		assertEquals("i2", order.getProducts().get(0).getImages()[1]);
		assertEquals("已付款", order.getPay().getPayStatusMessage());

		OrderOrderMetas orders = parser.toOrderOrderMetas("{\"items\":[],\"next\":\"-1\",\"badge\":{\"101\":\"2\",\"102\":\"1\"}}");
		// The badge values are summed, 2 + 1 = 3, and next "-1" reads as the long -1.
		assertEquals(3, orders.getBadgeCount());
		assertEquals(-1, orders.getLongNext());
	}

	@Test
	public void couponRushAndMessageTypesFollowWhatTheServerSends() throws Exception {
		CouponItemMeta waiting = parser.toCouponItemMeta("{\"id\":\"cp1\",\"remainSeconds\":60,\"endSeconds\":-1}");
		// Both client times are refreshed before the state is read; with 60 seconds remaining the
		// coupon is expected to wait.
		waiting.reFreshClientStartTime();
		waiting.reFreshClientEndTime();
		assertSame(CouponItemMeta.CouponRushStateType.WAIT, waiting.getCouponRushState());
		CouponItemMeta plain = parser.toCouponItemMeta("{\"id\":\"cp2\",\"remainSeconds\":-1}");
		plain.reFreshClientStartTime();
		// A remainSeconds of -1 gives INVALID.
		assertSame(CouponItemMeta.CouponRushStateType.INVALID, plain.getCouponRushState());

		Message message = parser.toUserMessage("{\"items\":[{\"id\":\"m1\",\"type\":9}],\"next\":\"-1\"}").getItems().get(0);
		// Message type 9 reads back as max_invalid.
		assertSame(Message.MessageType.max_invalid, message.getEnumType());
	}
}
