package com.dormevio.zhiyue.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Shops, products, orders, refunds, reviews, members, payout accounts and the street page.
 * Shops are "shops", products "products", orders "orders", reviews "reviews", withdrawals "withdraws" in the state.
 */
public class OrderRoutes {

	/**
	 * Order states, as OrderOrderMeta.OrderOrderMetaStatus names them and the order screens' buttons read them:
	 * a cash order is placed at 0, an online one at 2 until paid, then 3; the shop confirms 0 and 3 into 1;
	 * the buyer finishes 1 into 14, to be reviewed (so does the shop taking in the code of a paid order at 3 or 1),
	 * and a review makes it 15.
	 */
	static final int USER_OFFLINE = 0, SHOP_CONFIRMED = 1, USER_ONLINE = 2, SHOP_UNCONFIRM = 3, USER_CANCEL = 12,
			SHOP_CANCEL = 13, USER_UNREVIEW = 14, USER_REVIEWED = 15, REFUNDING = 20, SHOP_UNREFUND = 22, REFUNDED = 23,
			USER_COMPLAIN = 24;
	/** The states each tab of the order lists asks for (OrderOrderMetaStatus.QUERY_*): 10x the shop's, 20x the buyer's. */
	static final Map<Integer, List<Integer>> QUERIES = Map.of(101, List.of(0, 3), 102, List.of(1), 103, List.of(10, 11, 14, 15),
			104, List.of(12, 13, 25), 105, List.of(20, 21, 22, 23, 24, 26), 201, List.of(0, 1, 2, 3), 202, List.of(20, 21, 22, 23, 24, 26),
			203, List.of(10, 11, 12, 13, 15, 25), 204, List.of(14));
	/** Message types of orders, as Message.MessageType numbers them; their order status is 0 un_confirm, 1 confirmed. */
	static final int PLACED_ORDER = 4, CONFIRMED_ORDER = 5;
	/** A withdrawal's answer to a password that is not the owner's (ShopAccountWithdrawApplyActivity.WRONG_PASSWORD). */
	static final int WRONG_PASSWORD = 5;
	/** How many of the latest reviews and questions the product page shows. */
	static final int LATEST = 3;

	final State state;

	public OrderRoutes(State state) {
		this.state = state;
	}

	public void addTo(Router router) {
		router.on("api/order/defaults", req -> Json.obj("fields", Json.MAPPER.createArrayNode()))
				.on("api/order/items", req -> page(req, shopsOf(req.param("userId", req.userId())), this::shop))
				.on("api/order/shops", req -> page(req, shopsIn(req.param("clipId"), req.param("tagId")), this::shop))
				.on("api/order/item", req -> shop(shop(req.require("itemId"))))
				.on("api/order/simple", req -> shop(saveShop(req, state.list("shops").addObject()
						.put("id", state.newId("s")).put("ownerUserId", req.requireUser().path("userId").asText())
						.put("createTime", state.now()))))
				.on("api/order/updateSimple", req -> shop(saveShop(req, ownShop(req))))
				.on("api/order/removeItem", this::removeShop)
				.on("api/order/like", req -> mark(shop(req.require("itemId")), "likedBy", req, true))
				.on("api/order/unlike", req -> mark(shop(req.require("itemId")), "likedBy", req, false))
				.on("api/order/liked", req -> page(req, marked("likedBy", req.requireUser()), this::shop))
				.on("api/order/status", req -> status(req, "likedBy"))
				.on("api/order/memberStatus", req -> status(req, "members"))
				.on("api/order/openMember", req -> shop(ownShop(req).put("member", 1).put("memberIntro", req.param("intro", ""))))
				.on("api/order/joinMember", req -> mark(shop(req.require("itemId")), "members", req, true))
				.on("api/order/removeMember", req -> mark(shop(req.require("itemId")), "members", req, false))
				.on("api/order/members", this::members)
				.on("api/my/members", req -> page(req, marked("members", req.requireUser()), this::shop))
				.on("api/order/message", req -> ok(ownShop(req).path("name").asText() + "的会员短信已发送"))
				.on("api/order/setOnlinePay", req -> set(ownShop(req), "onlinePay", "1".equals(req.param("enable")) ? 1 : 0))
				.on("api/order/setCashPay", req -> set(ownShop(req), "cashPay", "1".equals(req.param("enable")) ? 1 : 0))
				.on("api/order/getDelivery", req -> delivery(shop(req.require("itemId"))))
				.on("api/order/setDelivery", req -> {
					ownShop(req).setAll(Json.obj("self", req.param("self"), "toHome", req.param("toHome"),
							"minAmount", req.param("minAmount", "0"), "address", req.param("address")));
					return ok("");
				})
				.on("api/order/createProduct", this::saveProduct)
				.on("api/product/list", this::productList)
				.on("api/product/info", this::productInfo)
				.on("api/product/remove", req -> each(req, p -> p.put("deleted", 1)))
				.on("api/product/pin", req -> each(req, p -> p.put("pin", req.param("pin", "0"))))
				.on("api/product/offline", req -> each(req, p -> p.put("status", "1".equals(req.param("off")) ? 1 : 0)))
				.on("api/product/clip", this::productClip)
				.on("api/product/addReview", this::addReview)
				.on("api/product/reviews", this::reviews)
				.on("api/product/removeReview", req -> {
					state.list("reviews").remove(indexOf("reviews", own(state.find("reviews", "id", req.require("reviewId")), "userId", req)));
					return ok("已删除");
				})
				.on("api/app/street", this::street)
				.on("api/order/place", this::place)
				.on("api/order/orders", this::orders)
				.on("api/order/order", req -> order(order(req.require("orderId"))))
				.on("api/order/use", this::use)
				.on("api/order/confirm", req -> order(move(req, true, SHOP_CONFIRMED, USER_OFFLINE, SHOP_UNCONFIRM)).put("code", 0))
				.on("api/order/finish", req -> done(move(req, null, USER_UNREVIEW, SHOP_CONFIRMED, SHOP_UNREFUND)))
				.on("api/order/post", req -> done(move(req, true, SHOP_CONFIRMED, USER_OFFLINE, SHOP_UNCONFIRM, SHOP_CONFIRMED)))
				.on("api/order/cancel", this::cancel)
				.on("api/order/reasons", req -> Json.arr(List.of("不想买了", "信息填写错误", "商家缺货", "其他原因")))
				.on("api/refund/apply", req -> done(move(req, false, REFUNDING, SHOP_CONFIRMED, SHOP_UNCONFIRM, USER_UNREVIEW)))
				.on("api/refund/confirm", req -> done(refund(move(req, true, REFUNDED, REFUNDING, USER_COMPLAIN))))
				.on("api/refund/deny", req -> done(move(req, true, SHOP_UNREFUND, REFUNDING)))
				.on("api/refund/complain", req -> done(move(req, false, USER_COMPLAIN, SHOP_UNREFUND).put("complaint", req.param("reason"))))
				.on("api/order/getPayParams", this::payParams)
				.on("api/order/payResult", this::payResult)
				.on("api/account/info", req -> account(ownShop(req)))
				.on("api/account/set", this::accountSet)
				.on("api/account/sms", req -> sms(req.requireUser().path("phone").asText()))
				.on("api/sms/check", req -> sms(req.require("phone")))
				.on("api/withdraw/apply", this::withdraw)
				.on("api/withdraw/list", req -> page(req, state.where("withdraws", "shopId", ownShop(req).path("id").asText()), w -> w))
				.on("api/withdraw/banks", req -> Json.arr(List.of(Json.obj("id", "1", "name", "工商银行"),
						Json.obj("id", "2", "name", "建设银行"), Json.obj("id", "3", "name", "农业银行"))));
	}

	interface View {
		ObjectNode of(ObjectNode item);
	}

	interface Change {
		ObjectNode apply(ObjectNode item);
	}

	// ---- lists

	/** A page of the list from offset: {items, next}, next "-1" at the end. */
	ObjectNode page(Request req, List<ObjectNode> list, View view) {
		int offset = Math.max(0, req.intParam("offset", 0));
		int end = Math.min(list.size(), offset + req.intParam("size", 20));
		ArrayNode items = Json.MAPPER.createArrayNode();
		for (ObjectNode item : list.subList(Math.min(offset, end), end))
			items.add(view.of(item));
		return Json.obj("items", items, "next", end < list.size() ? "" + end : "-1");
	}

	List<ObjectNode> live(String list) {
		List<ObjectNode> found = new ArrayList<ObjectNode>();
		for (JsonNode item : state.list(list)) {
			if (item.path("deleted").asInt() == 0)
				found.add((ObjectNode) item);
		}
		return found;
	}

	List<ObjectNode> shopsOf(String userId) {
		List<ObjectNode> shops = new ArrayList<ObjectNode>();
		for (ObjectNode shop : live("shops")) {
			if (shop.path("ownerUserId").asText().equals(userId))
				shops.add(shop);
		}
		return shops;
	}

	List<ObjectNode> shopsIn(String clipId, String tagId) {
		List<ObjectNode> shops = new ArrayList<ObjectNode>();
		for (ObjectNode shop : live("shops")) {
			if ((clipId == null || clipId.equals(shop.path("clipId").asText()))
					&& (tagId == null || tagId.isEmpty() || tagId.equals(shop.path("tagId").asText())))
				shops.add(shop);
		}
		return shops;
	}

	List<ObjectNode> marked(String field, ObjectNode user) {
		List<ObjectNode> shops = new ArrayList<ObjectNode>();
		for (ObjectNode shop : live("shops")) {
			if (has(shop, field, user.path("userId").asText()))
				shops.add(shop);
		}
		return shops;
	}

	// ---- shops

	ObjectNode shop(String id) {
		return found(state.find("shops", "id", id), "商家不存在");
	}

	/** The request's shop (itemId), which the request's user must own. */
	ObjectNode ownShop(Request req) {
		return own(shop(req.require("itemId")), "ownerUserId", req);
	}

	ObjectNode own(ObjectNode item, String field, Request req) {
		if (!found(item, "不存在").path(field).asText().equals(req.requireUser().path("userId").asText()))
			throw new Router.Failure(403, "没有权限");
		return item;
	}

	ObjectNode saveShop(Request req, ObjectNode shop) {
		String[][] fields = { { "title", "name" }, { "desc", "desc" }, { "name", "linkman" }, { "tel", "tel" },
				{ "address", "address" }, { "memo", "ownerMemo" }, { "clipId", "clipId" }, { "tagId", "tagId" },
				{ "openTime", "openTime" }, { "closeTime", "closeTime" }, { "msg", "msg" }, { "lat", "lat" }, { "lng", "lng" } };
		for (String[] f : fields) {
			if (req.param(f[0]) != null)
				shop.put(f[1], req.param(f[0]));
		}
		ArrayNode images = shop.putArray("imageIds");
		for (String id : (req.param("imageId", "") + ";" + req.param("pics", "")).split("[;,]")) {
			if (!id.isEmpty())
				images.add(id);
		}
		return shop.put("updateTime", state.now());
	}

	/** OrderItemMeta. */
	ObjectNode shop(ObjectNode shop) {
		String id = shop.path("id").asText();
		ObjectNode owner = state.user(shop.path("ownerUserId").asText());
		ArrayNode pics = Json.MAPPER.createArrayNode();
		for (JsonNode imageId : shop.path("imageIds"))
			pics.add(Views.image(state, imageId.asText()));
		int sells = 0;
		for (ObjectNode order : state.where("orders", "shopId", id))
			sells += order.path("status").asInt() == USER_UNREVIEW || order.path("status").asInt() == USER_REVIEWED ? 1 : 0;
		ObjectNode column = state.find("columns", "id", shop.path("clipId").asText());
		boolean member = shop.path("member").asInt() == 1;
		return Json.obj("itemId", id, "title", shop.path("name").asText(), "memo", shop.path("desc").asText(), "type", "2",
				"owner", Json.obj("name", shop.path("linkman").asText(owner == null ? "" : owner.path("name").asText()),
						"tel", shop.get("tel"), "address", shop.get("address"), "memo", shop.get("ownerMemo"),
						"user", Views.userInfo(owner)),
				"createTime", shop.path("createTime").asLong(), "updateTime", shop.path("updateTime").asLong(),
				"status", shop.path("deleted").asInt() == 1 ? -1 : 0, "times", shop.path("calls").asInt(),
				"imageId", pics.size() > 0 ? pics.get(0).path("imageId").asText() : null, "pics", pics,
				"clip", column == null ? null : Json.obj("id", column.path("id").asText(), "name", column.path("name").asText()),
				"rev", "" + shop.path("updateTime").asLong(), "lat", shop.path("lat").asText(), "lng", shop.path("lng").asText(),
				"openTime", shop.path("openTime").asText("09:00"), "closeTime", shop.path("closeTime").asText("21:00"),
				"sellStat", Json.obj("sells", sells, "rate", "5"),
				"stat", Json.obj("comments", state.where("comments", "articleId", id).size(), "likes", shop.path("likedBy").size()),
				"params", Json.obj("pay", flag(shop, "onlinePay", 0), "cash", flag(shop, "cashPay", 1), "msg", flag(shop, "msg", 1),
						"member_enabled", shop.path("memberEnabled").asText("1"), "member", member ? "1" : "0",
						"memberIntro", member ? shop.path("memberIntro").asText("") : null,
						"coupon", "" + state.where("coupons", "shopId", id).size(), "coupon_disabled", "0").setAll(delivery(shop)));
	}

	/** OrderDeliveryMeta: the owner's delivery settings; until he sets them, self-pickup at the shop's address only. */
	static ObjectNode delivery(ObjectNode shop) {
		return Json.obj("self", shop.path("self").asText("1"), "toHome", shop.path("toHome").asText("0"),
				"minAmount", shop.path("minAmount").asText("0"), "address", shop.path("address").asText());
	}

	static String flag(ObjectNode item, String field, int otherwise) {
		return "" + item.path(field).asInt(otherwise);
	}

	Object removeShop(Request req) {
		ObjectNode shop = ownShop(req);
		double balance = shop.path("balance").asDouble();
		if (balance > 0 && !"1".equals(req.param("withdraw"))) {
			return Json.obj("result", "1", "message", "账户还有余额", "accountNo", shop.path("account").asText(),
					"name", shop.path("accountName").asText(), "amount", String.format("%.2f", balance),
					"bankName", shop.path("bankName").asText());
		}
		if (balance > 0)
			addWithdraw(shop, balance);
		shop.put("deleted", 1);
		return Json.obj("result", "0", "message", "已删除");
	}

	static boolean has(ObjectNode item, String field, String userId) {
		for (JsonNode id : item.path(field)) {
			if (id.asText().equals(userId))
				return true;
		}
		return false;
	}

	/** Adds the user to (or takes him off) a list of user ids of the shop. */
	ObjectNode mark(ObjectNode shop, String field, Request req, boolean on) {
		String userId = req.requireUser().path("userId").asText();
		ArrayNode ids = shop.has(field) ? (ArrayNode) shop.get(field) : shop.putArray(field);
		for (int i = ids.size() - 1; i >= 0; i--) {
			if (ids.get(i).asText().equals(userId))
				ids.remove(i);
		}
		if (on)
			ids.add(userId);
		return ok(on ? "已加入" : "已取消");
	}

	/** {itemId: "1"|"0"} for the ids asked, whether the user is in the shop's list. */
	Object status(Request req, String field) {
		ObjectNode answer = Json.obj();
		String userId = req.userId();
		for (String id : all(req, "id")) {
			ObjectNode shop = state.find("shops", "id", id);
			answer.put(id, shop != null && has(shop, field, userId) ? "1" : "0");
		}
		return answer;
	}

	Object members(Request req) {
		ObjectNode shop = shop(req.require("itemId"));
		List<ObjectNode> members = new ArrayList<ObjectNode>();
		for (JsonNode userId : shop.path("members")) {
			ObjectNode user = state.user(userId.asText());
			if (user != null)
				members.add(user);
		}
		return page(req, members, u -> Json.obj("userId", u.path("userId").asText(), "name", u.path("name").asText(),
				"avatar", u.path("avatar").asText(), "time", state.now() * 1000));
	}

	// ---- products

	ObjectNode product(String id) {
		return found(state.find("products", "id", id), "商品不存在");
	}

	Object saveProduct(Request req) {
		ObjectNode shop = ownShop(req);
		String id = req.param("productId", null);
		ObjectNode p = id == null ? state.list("products").addObject().put("id", state.newId("p"))
				.put("shopId", shop.path("id").asText()).put("createTime", state.now()) : product(id);
		p.put("name", req.param("name", p.path("name").asText())).put("desc", req.param("desc", p.path("desc").asText()))
				.put("price", Double.parseDouble(req.param("price", p.path("price").asText("0"))))
				.put("regularPrice", req.param("regularPrice", "")).put("stock", req.intParam("stock", 0))
				.put("type", req.intParam("type", 0)).put("groupPrice", req.param("groupPrice", ""))
				.put("groupLimit", req.intParam("groupLimit", 0)).put("groupMinAmount", req.intParam("groupMinAmount", 0))
				.put("groupMaxAmount", req.intParam("groupMaxAmount", 0)).put("groupStartTime", req.param("groupStartTime", ""))
				.put("groupCloseTime", req.param("groupCloseTime", "")).put("groupNotice", req.param("groupNotice", ""));
		// a group buy is stocked with its groupMaxAmount (1 to 9999 on the form; none: the form's most), less what it sold
		if (p.path("type").asInt() == 2)
			p.put("stock", (p.path("groupMaxAmount").asInt() > 0 ? p.path("groupMaxAmount").asInt() : 9999) - p.path("sold").asInt());
		ArrayNode images = p.putArray("imageIds");
		for (String imageId : req.param("imageId", "").split("[;,]")) {
			if (!imageId.isEmpty())
				images.add(imageId);
		}
		return product(p, false);
	}

	/** OrderProductMeta; with its shop when asked. */
	ObjectNode product(ObjectNode p, boolean withShop) {
		String id = p.path("id").asText();
		ArrayNode images = Json.MAPPER.createArrayNode();
		for (JsonNode imageId : p.path("imageIds"))
			images.add(Views.image(state, imageId.asText()));
		List<ObjectNode> reviews = state.where("reviews", "productId", id);
		double rates = 0;
		for (ObjectNode r : reviews)
			rates += r.path("rate").asInt();
		ObjectNode shop = state.find("shops", "id", p.path("shopId").asText());
		long now = System.currentTimeMillis(), start = time(p, "groupStartTime", 0), close = time(p, "groupCloseTime", DAY);
		return Json.obj("id", id, "itemId", p.path("shopId").asText(), "name", p.path("name").asText(),
				"desc", p.path("desc").asText(), "price", String.format("%.2f", p.path("price").asDouble()),
				"regularPrice", p.path("regularPrice").asText(), "stock", p.path("stock").asInt(), "type", p.path("type").asInt(),
				"status", p.path("status").asInt(), "pin", p.path("pin").asText("0"), "images", images,
				"imageId", images.size() > 0 ? images.get(0).path("imageId").asText() : null,
				"groupPrice", p.path("groupPrice").asText(), "groupLimit", p.path("groupLimit").asInt(),
				"groupMinAmount", p.path("groupMinAmount").asInt(), "groupMaxAmount", p.path("groupMaxAmount").asInt(),
				"groupSellAmount", p.path("sold").asInt(), "code", 0, "groupStartTime", p.path("groupStartTime").asText(""),
				"groupCloseTime", p.path("groupCloseTime").asText(""), "groupNotice", p.path("groupNotice").asText(""),
				"remainSeconds", start < 0 ? -1 : Math.max(0, (start - now) / 1000),
				"endSeconds", close < 0 ? -1 : Math.max(0, (close - now) / 1000),
				"groupStatus", close < 0 ? 0 : now >= close ? 3 : now >= start ? 2 : 1,
				"stat", Json.obj("total", p.path("sold").asInt(), "finishTotal", p.path("sold").asInt(),
						"comments", state.where("comments", "articleId", id).size(), "reviews", reviews.size(), "rate", reviews.isEmpty() ? "0" : String.format("%.1f", rates / reviews.size())),
				"shop", withShop && shop != null ? shop(shop) : null);
	}

	static final long DAY = 24 * 3600 * 1000L;

	/**
	 * A group buy's or rush's time in milliseconds, -1 when it has none: "yyyy-MM-dd HH:mm:ss" (a rush), or a day
	 * "yyyy-MM-dd" (a group buy), whose close is at the day's end (the day's start plus dayEnd).
	 */
	static long time(ObjectNode p, String field, long dayEnd) {
		String time = p.path(field).asText("");
		try {
			if (time.length() > 10)
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
			return time.isEmpty() ? -1 : new SimpleDateFormat("yyyy-MM-dd").parse(time).getTime() + dayEnd;
		} catch (ParseException e) {
			throw new Router.Failure(400, field + " is not a time: " + time);
		}
	}

	/** What a unit of the product costs: a rush (type 1) or group buy (2) its group price, as the confirm page totals. */
	static double unitPrice(ObjectNode p) {
		int type = p.path("type").asInt();
		return type == 1 || type == 2 ? p.path("groupPrice").asDouble() : p.path("price").asDouble();
	}

	/** OrderProductMeta of the product page: with its shop, its latest reviews and questions, newest first. */
	Object productInfo(Request req) {
		ObjectNode p = product(req.require("productId"));
		List<ObjectNode> reviews = state.where("reviews", "productId", p.path("id").asText());
		List<ObjectNode> comments = state.where("comments", "articleId", p.path("id").asText());
		ArrayNode latestReviews = Json.MAPPER.createArrayNode(), latestComments = Json.MAPPER.createArrayNode();
		for (int i = reviews.size() - 1; i >= Math.max(0, reviews.size() - LATEST); i--)
			latestReviews.add(review(reviews.get(i)));
		for (int i = comments.size() - 1; i >= Math.max(0, comments.size() - LATEST); i--)
			latestComments.add(Views.comment(state, comments.get(i), i + 1, req.userId()));
		return product(p, true).setAll(Json.obj("reviews", latestReviews, "comments", latestComments));
	}

	Object productList(Request req) {
		String shopId = req.require("itemId");
		String type = req.param("type", "-1");
		List<ObjectNode> products = new ArrayList<ObjectNode>();
		for (ObjectNode p : live("products")) {
			if (p.path("shopId").asText().equals(shopId) && ("-1".equals(type) || type.equals(p.path("type").asText())))
				products.add(p);
		}
		String field = "2".equals(req.param("order")) ? "sold" : "3".equals(req.param("order")) ? "stock" : "createTime";
		Comparator<ObjectNode> by = Comparator.comparingDouble(p -> p.path(field).asDouble());
		products.sort("1".equals(req.param("asc")) ? by : by.reversed());
		return page(req, products, p -> product(p, false));
	}

	Object productClip(Request req) {
		String[] lbs = req.param("lbs", "").split(",");
		return page(req, clipProducts(req.param("type", "-1"), req.param("order"), lbs),
				p -> product(p, true).put("distance", lbs.length == 2 ? (int) distance(p, lbs) : 0));
	}

	/** On-sale products of type ("2" group buys, "-1" any): newest, by distance ("1", with lbs "lng,lat") or by sales ("2"). */
	List<ObjectNode> clipProducts(String type, String order, String[] lbs) {
		List<ObjectNode> products = new ArrayList<ObjectNode>();
		for (ObjectNode p : live("products")) {
			boolean group = p.path("type").asInt() == 2;
			if (p.path("status").asInt() == 0 && ("-1".equals(type) || "2".equals(type) == group))
				products.add(p);
		}
		if ("1".equals(order) && lbs.length == 2)
			products.sort(Comparator.comparingDouble(p -> distance(p, lbs)));
		else if ("2".equals(order))
			products.sort(Comparator.comparingInt((ObjectNode p) -> p.path("sold").asInt()).reversed());
		else
			products.sort(Comparator.comparingLong((ObjectNode p) -> p.path("createTime").asLong()).reversed());
		return products;
	}

	/** Metres from lbs "lng,lat" to the product's shop, flat-earth. */
	double distance(ObjectNode p, String[] lbs) {
		ObjectNode shop = state.find("shops", "id", p.path("shopId").asText());
		try {
			double dLng = (shop.path("lng").asDouble() - Double.parseDouble(lbs[0])) * 85000;
			double dLat = (shop.path("lat").asDouble() - Double.parseDouble(lbs[1])) * 111000;
			return Math.sqrt(dLng * dLng + dLat * dLat);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** StreetMeta: "1" chosen products (normal ones), "2" group buys; the product columns first. */
	Object street(Request req) {
		String[] lbs = req.param("lbs", "").split(",");
		ObjectNode page = page(req, clipProducts("2".equals(req.param("type")) ? "2" : "-1", "1", lbs),
				p -> product(p, true).put("distance", lbs.length == 2 ? (int) distance(p, lbs) : 0));
		ArrayNode columns = Json.MAPPER.createArrayNode();
		for (JsonNode column : state.list("columns")) {
			if (column.path("type").asInt() == Views.ORDER_COLUMN)
				columns.add(Views.column((ObjectNode) column));
		}
		return Json.obj("columns", columns, "products", page.get("items"), "hl", Json.MAPPER.createArrayNode(),
				"next", page.get("next"));
	}

	Object addReview(Request req) {
		ObjectNode order = own(order(req.require("orderId")), "userId", req);
		if (order.path("status").asInt() != USER_UNREVIEW && order.path("status").asInt() != USER_REVIEWED)
			return fail("订单完成后才能评价");
		state.list("reviews").addObject().put("id", state.newId("r")).put("productId", req.require("productId"))
				.put("orderId", order.path("id").asText()).put("userId", order.path("userId").asText())
				.put("review", req.param("review", "")).put("images", req.param("images", ""))
				.put("rate", req.intParam("rate", 5)).put("createTime", state.now());
		order.put("status", USER_REVIEWED);
		return ok("评价成功");
	}

	/** ProductReviewMetas of a product, or of the products of an order. */
	Object reviews(Request req) {
		String productId = req.param("productId", null);
		List<ObjectNode> reviews = productId != null ? state.where("reviews", "productId", productId)
				: state.where("reviews", "orderId", req.require("orderId"));
		return page(req, reviews, this::review).put("code", 0);
	}

	/** ProductReviewMeta. */
	ObjectNode review(ObjectNode r) {
		return Json.obj("reviewId", r.path("id").asText(), "productId", r.path("productId").asText(),
				"review", r.path("review").asText(), "rating", r.path("rate").asInt(), "createTime", r.path("createTime").asLong() * 1000,
				"creator", Views.userInfo(state.user(r.path("userId").asText())), "status", 0, "images", images(r.path("images").asText()));
	}

	/** ImageInfos of image ids joined by ";" or ",". */
	ArrayNode images(String ids) {
		ArrayNode images = Json.MAPPER.createArrayNode();
		for (String id : ids.split("[;,]")) {
			if (!id.isEmpty())
				images.add(Views.image(state, id));
		}
		return images;
	}

	// ---- orders

	ObjectNode order(String id) {
		return found(state.find("orders", "id", id), "订单不存在");
	}

	/** Places an order of the products pids (";") in amounts; refused when one is short of stock. */
	Object place(Request req) {
		ObjectNode buyer = req.requireUser();
		ObjectNode shop = shop(req.require("itemId"));
		String[] pids = req.require("pids").split(";");
		String[] amounts = req.require("amounts").split(";");
		List<ObjectNode> products = new ArrayList<ObjectNode>();
		for (int i = 0; i < pids.length; i++) {
			ObjectNode p = product(pids[i]);
			int amount = Integer.parseInt(amounts[i]);
			if (amount <= 0 || amount > p.path("stock").asInt())
				return Json.obj("code", 1, "message", p.path("name").asText() + "库存不足");
			products.add(p);
		}
		ObjectNode order = state.list("orders").addObject().put("id", state.newId("o")).put("num", "" + System.nanoTime())
				.put("shopId", shop.path("id").asText()).put("userId", buyer.path("userId").asText())
				.put("pay", "1".equals(req.param("pay")) ? 1 : 0).put("status", "1".equals(req.param("pay")) ? USER_ONLINE : USER_OFFLINE)
				.put("createTime", state.now())
				.set("data", data(req.param("data", "{}")));
		if ("1".equals(order.path("data").path("self").asText()))
			((ObjectNode) order.get("data")).put("fetchAddress", delivery(shop).path("address").asText());
		ArrayNode lines = order.putArray("lines");
		double total = 0;
		for (int i = 0; i < products.size(); i++) {
			ObjectNode p = products.get(i);
			int amount = Integer.parseInt(amounts[i]);
			p.put("stock", p.path("stock").asInt() - amount).put("sold", p.path("sold").asInt() + amount);
			lines.addObject().put("id", p.path("id").asText()).put("num", amount);
			total += amount * unitPrice(p);
		}
		order.put("amount", total);
		message(order, PLACED_ORDER, buyer, shop.path("ownerUserId").asText(), buyer.path("name").asText() + "下了新订单", 0);
		return order(order).put("code", 0);
	}

	/** OrderOrderMeta. */
	ObjectNode order(ObjectNode order) {
		ObjectNode shop = state.find("shops", "id", order.path("shopId").asText());
		ArrayNode products = Json.MAPPER.createArrayNode();
		for (JsonNode line : order.path("lines")) {
			ObjectNode p = state.find("products", "id", line.path("id").asText());
			products.add(Json.obj("id", line.path("id").asText(), "name", p == null ? "" : p.path("name").asText(),
					"num", line.path("num").asInt(), "price", p == null ? "0" : String.format("%.2f", unitPrice(p)),
					"image", p == null ? null : join(p.path("imageIds"))));
		}
		String paid = order.path("paid").asInt() == 1 ? "已付款" : order.path("refunded").asInt() == 1 ? "已退款" : "未付款";
		return Json.obj("orderId", order.path("id").asText(), "num", order.path("num").asText(), "itemId", order.path("shopId").asText(),
				"title", shop == null ? "" : shop.path("name").asText(), "item", shop == null ? null : shop(shop),
				"buyer", Views.userInfo(state.user(order.path("userId").asText())), "products", products,
				"amount", String.format("%.2f", order.path("amount").asDouble()), "status", order.path("status").asInt(),
				"statusMessage", statusMessage(order.path("status").asInt()),
				"notice", order.path("pay").asInt() == 0 ? "货到付款" : order.path("status").asInt() == USER_ONLINE ? "在线支付，请尽快付款" : "在线支付，" + paid,
				"createTime", order.path("createTime").asLong() * 1000, "confirmTime", order.path("confirmTime").asLong() * 1000,
				"type", order.path("pay").asInt(), "data", order.get("data"), "reason", order.path("reason").asText(""),
				"sellerMemo", order.path("sellerMemo").asText(""),
				"pay", Json.obj("type", order.path("pay").asInt(), "payStatusMessage", paid));
	}

	/** The status text of the order lists and page. */
	static String statusMessage(int status) {
		switch (status) {
		case USER_OFFLINE:
		case SHOP_UNCONFIRM:
			return "待商家确认";
		case SHOP_CONFIRMED:
			return "商家已确认";
		case USER_ONLINE:
			return "待付款";
		case USER_CANCEL:
			return "已取消";
		case SHOP_CANCEL:
			return "商家已关闭";
		case USER_UNREVIEW:
			return "已完成，待评价";
		case USER_REVIEWED:
			return "已完成，已评价";
		case REFUNDING:
			return "退款中";
		case SHOP_UNREFUND:
			return "商家拒绝退款";
		case REFUNDED:
			return "已退款";
		case USER_COMPLAIN:
			return "投诉处理中";
		default:
			return "";
		}
	}

	/** The user's orders: "1" those he placed, "0" those his shops received; -99 (or none) for all, a state, or a tab's QUERIES. */
	Object orders(Request req) {
		String userId = req.requireUser().path("userId").asText();
		boolean placed = !"0".equals(req.param("type"));
		int status = req.intParam("status", -99);
		List<ObjectNode> orders = new ArrayList<ObjectNode>();
		for (JsonNode o : state.list("orders")) {
			ObjectNode shop = state.find("shops", "id", o.path("shopId").asText());
			boolean mine = placed ? o.path("userId").asText().equals(userId)
					: shop != null && shop.path("ownerUserId").asText().equals(userId);
			if (mine && (status == -99 || QUERIES.getOrDefault(status, List.of(status)).contains(o.path("status").asInt())))
				orders.add((ObjectNode) o);
		}
		orders.sort(Comparator.comparingLong((ObjectNode o) -> o.path("createTime").asLong()).reversed());
		return page(req, orders, this::order);
	}

	/** Moves the request's order from one of the states to another; byShop: only its shop's owner, false: only the buyer, null: either. */
	ObjectNode move(Request req, Boolean byShop, int to, int... from) {
		return move(order(req.require("orderId")), req, byShop, to, from);
	}

	ObjectNode move(ObjectNode order, Request req, Boolean byShop, int to, int... from) {
		String userId = req.requireUser().path("userId").asText();
		boolean owner = shop(order.path("shopId").asText()).path("ownerUserId").asText().equals(userId);
		boolean buyer = order.path("userId").asText().equals(userId);
		if (byShop == null ? !(owner || buyer) : byShop ? !owner : !buyer)
			throw new Router.Failure(403, "没有权限");
		for (int state : from) {
			if (order.path("status").asInt() == state) {
				order.put("status", to).put("confirmTime", to == SHOP_CONFIRMED ? this.state.now() : order.path("confirmTime").asLong());
				if (to == SHOP_CONFIRMED && state != SHOP_CONFIRMED)
					confirmed(order, userId);
				if (to == USER_UNREVIEW && order.path("paid").asInt() == 1) {
					ObjectNode shop = shop(order.path("shopId").asText());
					shop.put("balance", shop.path("balance").asDouble() + order.path("amount").asDouble());
				}
				return order;
			}
		}
		throw new Router.Failure(409, "订单状态已改变");
	}

	/** A message to a user about an order: {type, userId (from), toUserId, msg, order: {id, name, status}}. */
	void message(ObjectNode order, int type, ObjectNode from, String to, String text, int status) {
		ObjectNode shop = state.find("shops", "id", order.path("shopId").asText());
		state.list("messages").addObject().put("id", state.newId("m")).put("type", type).put("time", state.now())
				.put("userId", from.path("userId").asText()).put("toUserId", to).put("msg", text).putObject("order")
				.put("id", order.path("id").asText()).put("name", shop == null ? "" : shop.path("name").asText()).put("status", status);
	}

	/** The shop's message of the order turns confirmed, and the buyer hears of it. */
	void confirmed(ObjectNode order, String ownerId) {
		for (JsonNode m : state.list("messages")) {
			if (m.path("type").asInt() == PLACED_ORDER && m.path("order").path("id").asText().equals(order.path("id").asText()))
				((ObjectNode) m.get("order")).put("status", 1);
		}
		message(order, CONFIRMED_ORDER, state.user(ownerId), order.path("userId").asText(), "商家已确认订单", 1);
	}

	ObjectNode refund(ObjectNode order) {
		restock(order);
		return order.put("refunded", order.path("paid").asInt()).put("paid", 0);
	}

	void restock(ObjectNode order) {
		for (JsonNode line : order.path("lines")) {
			ObjectNode p = state.find("products", "id", line.path("id").asText());
			if (p != null)
				p.put("stock", p.path("stock").asInt() + line.path("num").asInt()).put("sold", p.path("sold").asInt() - line.path("num").asInt());
		}
	}

	Object cancel(Request req) {
		ObjectNode order = order(req.require("orderId"));
		boolean buyer = order.path("userId").asText().equals(req.requireUser().path("userId").asText());
		move(req, buyer ? Boolean.FALSE : Boolean.TRUE, buyer ? USER_CANCEL : SHOP_CANCEL, USER_OFFLINE, USER_ONLINE, SHOP_UNCONFIRM,
				SHOP_CONFIRMED);
		refund(order);
		order.put("reason", req.param("reason", "")).put("sellerMemo", req.param("remark", ""));
		return ok("订单已取消");
	}

	/** The shop takes in the order's code (num): a paid order still open is finished as order/finish does it. */
	Object use(Request req) {
		ObjectNode order = found(state.find("orders", "num", req.require("num")), "订单不存在");
		int status = order.path("status").asInt();
		if (order.path("paid").asInt() == 1 && (status == SHOP_UNCONFIRM || status == SHOP_CONFIRMED))
			move(order, req, true, USER_UNREVIEW, status);
		return order(order);
	}

	/** OrderPayParams: the query of the chosen channel, "101" Alipay, "102" WeChat. */
	Object payParams(Request req) {
		ObjectNode order = own(order(req.require("orderId")), "userId", req);
		String amount = String.format("%.2f", order.path("amount").asDouble());
		String nonce = md5(order.path("id").asText() + order.path("num").asText()).substring(0, 16);
		List<ObjectNode> params = new ArrayList<ObjectNode>();
		// No payment service is reached here: with WeChat Pay a real prepayid is issued by
		// WeChat's servers for a merchant order, and the appid and partnerid are assigned by
		// WeChat, but this stub builds all three from the app id and the order number.
		String[][] pairs = "102".equals(req.param("payMethodId"))
				? new String[][] { { "appid", "wx" + state.app().path("id").asText() }, { "partnerid", "1" + state.app().path("id").asText() },
						{ "prepayid", "wx" + order.path("num").asText() }, { "noncestr", nonce }, { "package", "Sign=WXPay" },
						{ "timestamp", "" + state.now() } }
				: new String[][] { { "partner", "2088" + state.app().path("id").asText() }, { "out_trade_no", order.path("num").asText() },
						{ "subject", "订单" + order.path("num").asText() }, { "total_fee", amount }, { "_input_charset", "utf-8" } };
		StringBuilder signed = new StringBuilder();
		for (String[] pair : pairs) {
			params.add(Json.obj("k", pair[0], "v", pair[1]));
			signed.append(pair[0]).append('=').append(pair[1]).append('&');
		}
		// Real Alipay and WeChat Pay signatures are computed with the merchant's secret key. This
		// sign is only the MD5 of the pairs in the order listed, each followed by '&', with no key
		// added.
		params.add(Json.obj("k", "sign", "v", md5(signed.toString())));
		return Json.obj("code", 0, "message", "", "queryParams", Json.arr(params));
	}

	/** The client reports a finished payment: the order counts as paid online. */
	Object payResult(Request req) {
		ObjectNode order = own(order(req.require("orderId")), "userId", req);
		// No payment provider is asked whether the money arrived. With Alipay or WeChat Pay, a
		// merchant server learns of a payment from the provider's notification or a query to it,
		// but here the client's call alone sets paid.
		order.put("paid", 1).put("payMethod", req.param("payMethodId", ""));
		if (order.path("status").asInt() == USER_ONLINE)
			order.put("status", SHOP_UNCONFIRM);
		return ok("支付成功");
	}

	// ---- payout account

	/** AccountInfoMeta of a shop: status 1 while a withdrawal (status 0) is pending. */
	ObjectNode account(ObjectNode shop) {
		double withdrawn = 0;
		int pending = 0;
		for (ObjectNode w : state.where("withdraws", "shopId", shop.path("id").asText())) {
			withdrawn += w.path("amount").asDouble();
			pending |= w.path("status").asInt() == 0 ? 1 : 0;
		}
		return Json.obj("code", 0, "result", 0, "message", "", "account", shop.path("account").asText(""),
				"name", shop.path("accountName").asText(""), "bankName", shop.path("bankName").asText(""),
				"amount", String.format("%.2f", shop.path("balance").asDouble()), "status", pending,
				"verify", 1, "withdrawTotal", String.format("%.2f", withdrawn));
	}

	Object accountSet(Request req) {
		ObjectNode shop = ownShop(req);
		ObjectNode user = req.requireUser();
		if (!req.param("code", "").equals(user.path("smsCode").asText("-")))
			return Json.obj("code", 1, "result", 1, "message", "验证码错误");
		shop.put("account", req.require("account")).put("accountName", req.param("name", "")).put("bankName", req.param("bankName", ""));
		return account(shop);
	}

	/** VoSendSmsResult: a code "sent" to the phone, kept on the user; verify is md5(code + code) for the client's check. */
	Object sms(String phone) {
		if (phone == null || !phone.matches("1\\d{10}"))
			return Json.obj("result", 1, "message", "手机号不正确");
		// No SMS leaves the server. The six-digit code is only stored in smsCodes and on each user
		// with that phone, and the client gets it back hashed in verify.
		String code = String.format("%06d", Math.abs(md5(phone + System.nanoTime()).hashCode()) % 1000000);
		state.list("smsCodes").addObject().put("phone", phone).put("code", code);
		for (ObjectNode user : state.where("users", "phone", phone))
			user.put("smsCode", code);
		return Json.obj("result", 0, "message", "", "verify", md5(code + code));
	}

	Object withdraw(Request req) {
		ObjectNode shop = ownShop(req);
		double amount = Double.parseDouble(req.require("amount"));
		if (!req.requireUser().path("password").asText().equals(req.param("password", "")))
			return Json.obj("result", WRONG_PASSWORD, "message", "密码错误");
		if (!shop.has("account"))
			return fail("请先绑定银行卡");
		if (amount <= 0 || amount > shop.path("balance").asDouble())
			return fail("余额不足");
		addWithdraw(shop, amount);
		return ok("提现申请已提交");
	}

	void addWithdraw(ObjectNode shop, double amount) {
		shop.put("balance", shop.path("balance").asDouble() - amount);
		state.list("withdraws").addObject().put("id", state.newId("w")).put("shopId", shop.path("id").asText())
				.put("accountNo", shop.path("account").asText()).put("amount", String.format("%.2f", amount)).put("status", 0)
				.put("time", state.now());
	}

	// ---- helpers

	ObjectNode each(Request req, Change change) {
		for (String id : req.require("productId").split("[;,]")) {
			ObjectNode p = product(id);
			if (!shop(p.path("shopId").asText()).path("ownerUserId").asText().equals(req.requireUser().path("userId").asText()))
				throw new Router.Failure(403, "没有权限");
			change.apply(p);
		}
		return ok("");
	}

	int indexOf(String list, ObjectNode item) {
		ArrayNode items = state.list(list);
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i) == item)
				return i;
		}
		return -1;
	}

	/** Every value of a repeated parameter, from the query and a form body. */
	static List<String> all(Request req, String name) {
		List<String> values = new ArrayList<String>();
		String query = req.ex.getRequestURI().getRawQuery();
		String form = new String(req.body, StandardCharsets.ISO_8859_1);
		for (String part : ((query == null ? "" : query) + "&" + form).split("&")) {
			if (part.startsWith(name + "="))
				values.add(URLDecoder.decode(part.substring(name.length() + 1), StandardCharsets.UTF_8));
		}
		return values;
	}

	/** The order's data, a JSON object of the buyer's fields. */
	static JsonNode data(String json) {
		try {
			JsonNode data = Json.MAPPER.readTree(json);
			return data.isObject() ? data : Json.obj();
		} catch (Exception e) {
			return Json.obj();
		}
	}

	static String join(JsonNode ids) {
		StringBuilder joined = new StringBuilder();
		for (JsonNode id : ids)
			joined.append(joined.length() > 0 ? ";" : "").append(id.asText());
		return joined.toString();
	}

	static ObjectNode found(ObjectNode item, String message) {
		if (item == null)
			throw new Router.Failure(404, message);
		return item;
	}

	static ObjectNode ok(String message) {
		return Json.obj("result", 0, "message", message);
	}

	/** VoActionResult of a moved order: its new state's number in code. */
	static ObjectNode done(ObjectNode order) {
		return Json.obj("result", 0, "message", "", "code", order.path("status").asText());
	}

	static ObjectNode set(ObjectNode item, String field, int value) {
		item.put(field, value);
		return ok("");
	}

	static ObjectNode fail(String message) {
		return Json.obj("result", 1, "message", message);
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
