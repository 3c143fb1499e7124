package com.dormevio.zhiyue.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Coupons. A shop's coupons are "coupons" in the state (total -1: unlimited; from/to "yyyy-MM-dd", empty: always
 * valid; startTime "yyyy-MM-dd HH:mm", empty: no rush). A coupon a customer takes is a "couponInsts" entry with its
 * num, which the shop owner's verify uses up. Answers are CouponItemMeta / CouponItemMetas / CouponClipMetas, each
 * with result 0, or result 1 and a message when refused.
 * Coupon status: 0 valid, 1 invalid (expired or all taken), -1 deleted. Inst status: 0 unused, 1 used, 2 expired.
 */
public class CouponRoutes {

	final State state;
	final OrderRoutes orders;

	public CouponRoutes(State state) {
		this.state = state;
		this.orders = new OrderRoutes(state);
	}

	public void addTo(Router router) {
		router.on("api/coupon/add", req -> coupon(save(req, state.list("coupons").addObject().put("id", state.newId("cp"))
				.put("shopId", orders.ownShop(req).path("id").asText()).put("createTime", state.now())
				.put("startTime", req.param("startTime", ""))), null))
				.on("api/coupon/edit", req -> coupon(save(req, ownCoupon(req)), null))
				.on("api/coupon/remove", req -> {
					ownCoupon(req).put("deleted", 1);
					return OrderRoutes.ok("已删除");
				})
				.on("api/coupon/shop", this::shopCoupons)
				.on("api/coupon/info", req -> coupon(coupon(req.require("id")), null))
				.on("api/coupon/updateParam", req -> {
					ObjectNode coupon = ownCoupon(req);
					ObjectNode params = coupon.has("params") ? (ObjectNode) coupon.get("params") : coupon.putObject("params");
					params.put(req.require("name"), req.param("val", ""));
					return coupon(coupon, null);
				})
				.on("api/coupon/get", this::take)
				.on("api/coupon/my", req -> {
					String userId = req.requireUser().path("userId").asText();
					int status = req.intParam("status", 0);
					List<ObjectNode> mine = new ArrayList<ObjectNode>();
					for (ObjectNode inst : state.where("couponInsts", "userId", userId)) {
						if (inst.path("deleted").asInt() == 0 && instStatus(inst) == status)
							mine.add(inst);
					}
					return orders.page(req, mine, inst -> coupon(coupon(inst.path("couponId").asText()), inst));
				})
				.on("api/coupon/inst", req -> {
					ObjectNode inst = inst(req.require("num"));
					if (inst == null)
						return OrderRoutes.fail("优惠券不存在");
					return coupon(coupon(inst.path("couponId").asText()), inst);
				})
				.on("api/coupon/use", this::use)
				.on("api/coupon/removeInst", req -> {
					ObjectNode inst = inst(req.require("num"));
					if (inst == null || !inst.path("userId").asText().equals(req.requireUser().path("userId").asText()))
						return OrderRoutes.fail("优惠券不存在");
					inst.put("deleted", 1);
					return coupon(coupon(inst.path("couponId").asText()), inst);
				})
				.on("api/coupon/users", req -> {
					ObjectNode coupon = ownCoupon(req);
					return orders.page(req, state.where("couponInsts", "couponId", coupon.path("id").asText()),
							inst -> coupon(coupon, inst).set("user", Views.userInfo(state.user(inst.path("userId").asText()))));
				})
				.on("api/coupon/clip", req -> {
					List<ObjectNode> found = new ArrayList<ObjectNode>();
					for (ObjectNode coupon : live()) {
						ObjectNode shop = state.find("shops", "id", coupon.path("shopId").asText());
						if (status(coupon) == 0 && shop != null && shop.path("clipId").asText().equals(req.param("clipId")))
							found.add(coupon);
					}
					return orders.page(req, found, coupon -> coupon(coupon, null));
				});
	}

	// ---- owner

	ObjectNode save(Request req, ObjectNode coupon) {
		for (String field : new String[] { "title", "desc", "from", "to" }) {
			if (req.param(field) != null)
				coupon.put(field, req.param(field));
		}
		if (req.param("total") != null)
			coupon.put("total", req.intParam("total", -1));
		if (req.param("images") != null) {
			ArrayNode images = coupon.putArray("imageIds");
			for (String id : req.param("images").split("[;,]")) {
				if (!id.isEmpty())
					images.add(id);
			}
		}
		return coupon.put("updateTime", state.now());
	}

	ObjectNode coupon(String id) {
		return OrderRoutes.found(state.find("coupons", "id", id), "优惠券不存在");
	}

	/** The request's coupon (couponId), which must belong to a shop of the request's user. */
	ObjectNode ownCoupon(Request req) {
		ObjectNode coupon = coupon(req.require("couponId"));
		orders.own(orders.shop(coupon.path("shopId").asText()), "ownerUserId", req);
		return coupon;
	}

	List<ObjectNode> live() {
		return orders.live("coupons");
	}

	Object shopCoupons(Request req) {
		String itemId = req.param("itemId", null);
		int status = req.intParam("status", 0);
		List<ObjectNode> found = new ArrayList<ObjectNode>();
		for (ObjectNode coupon : live()) {
			boolean mine = itemId == null ? orders.shop(coupon.path("shopId").asText()).path("ownerUserId").asText()
					.equals(req.requireUser().path("userId").asText()) : itemId.equals(coupon.path("shopId").asText());
			if (mine && (status == -2 || status(coupon) == status))
				found.add(coupon);
		}
		return orders.page(req, found, coupon -> coupon(coupon, null));
	}

	Object use(Request req) {
		ObjectNode inst = inst(req.require("num"));
		if (inst == null)
			return OrderRoutes.fail("优惠券不存在");
		ObjectNode coupon = coupon(inst.path("couponId").asText());
		orders.own(orders.shop(coupon.path("shopId").asText()), "ownerUserId", req);
		int status = instStatus(inst);
		if (status != 0)
			return OrderRoutes.fail(status == 1 ? "优惠券已使用" : "优惠券已过期");
		inst.put("status", 1).put("useTime", state.now());
		return coupon(coupon, inst);
	}

	// ---- customer

	Object take(Request req) {
		String userId = req.requireUser().path("userId").asText();
		ObjectNode coupon = coupon(req.require("couponId"));
		if (coupon.path("deleted").asInt() == 1 || status(coupon) != 0)
			return OrderRoutes.fail("优惠券已失效");
		if (startTime(coupon) > System.currentTimeMillis())
			return OrderRoutes.fail("抢券还没开始");
		for (ObjectNode inst : state.where("couponInsts", "couponId", coupon.path("id").asText())) {
			if (inst.path("userId").asText().equals(userId))
				return OrderRoutes.fail("已经领过这张优惠券了");
		}
		String num = state.newId("") + String.format("%04d", Math.abs((userId + coupon.path("id").asText()).hashCode()) % 10000);
		ObjectNode inst = state.list("couponInsts").addObject().put("num", num).put("couponId", coupon.path("id").asText())
				.put("userId", userId).put("status", 0).put("createTime", state.now()).put("lbs", req.param("lbs", ""));
		return coupon(coupon, inst);
	}

	ObjectNode inst(String num) {
		return state.find("couponInsts", "num", num);
	}

	// ---- views

	/** CouponItemMeta: the coupon, and when inst is given, the taken coupon (num, qr, its status). */
	ObjectNode coupon(ObjectNode coupon, ObjectNode inst) {
		String id = coupon.path("id").asText();
		ObjectNode shop = state.find("shops", "id", coupon.path("shopId").asText());
		ObjectNode owner = shop == null ? null : state.user(shop.path("ownerUserId").asText());
		ArrayNode images = Json.MAPPER.createArrayNode();
		for (JsonNode imageId : coupon.path("imageIds"))
			images.add(Views.image(state, imageId.asText()));
		long start = startTime(coupon);
		ObjectNode view = Json.obj("result", 0, "message", "", "id", id, "itemId", coupon.path("shopId").asText(),
				"title", coupon.path("title").asText(), "desc", coupon.path("desc").asText(""), "images", images,
				"from", coupon.path("from").asText(""), "to", coupon.path("to").asText(""),
				"total", coupon.path("total").asInt(-1), "left", left(coupon), "picked", picked(id), "used", used(id),
				"status", coupon.path("deleted").asInt() == 1 ? -1 : status(coupon), "startTime", start,
				"remainSeconds", start == 0 ? -1 : Math.max(0, (start - System.currentTimeMillis()) / 1000),
				"endSeconds", -1, "enableLbs", 0, "url", "",
				"params", coupon.has("params") ? coupon.get("params") : Json.obj(),
				"shop", shop == null ? null : Json.obj("id", shop.path("id").asText(), "itemId", shop.path("id").asText(),
						"name", shop.path("name").asText(), "tel", shop.path("tel").asText(""),
						"ownerId", shop.path("ownerUserId").asText(), "ownerName", owner == null ? "" : owner.path("name").asText(),
						"params", Json.obj("msg", OrderRoutes.flag(shop, "msg", 1))));
		if (inst != null) {
			view.put("num", inst.path("num").asText()).put("qr", inst.path("num").asText()).put("status", instStatus(inst))
					.put("createTime", inst.path("createTime").asLong());
		}
		return view;
	}

	int picked(String couponId) {
		return state.where("couponInsts", "couponId", couponId).size();
	}

	int used(String couponId) {
		int used = 0;
		for (ObjectNode inst : state.where("couponInsts", "couponId", couponId))
			used += inst.path("status").asInt() == 1 ? 1 : 0;
		return used;
	}

	int left(ObjectNode coupon) {
		int total = coupon.path("total").asInt(-1);
		return total == -1 ? -1 : Math.max(0, total - picked(coupon.path("id").asText()));
	}

	boolean expired(ObjectNode coupon) {
		String to = coupon.path("to").asText("");
		return !to.isEmpty() && to.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0;
	}

	int status(ObjectNode coupon) {
		return expired(coupon) || left(coupon) == 0 ? 1 : 0;
	}

	int instStatus(ObjectNode inst) {
		if (inst.path("status").asInt() == 1)
			return 1;
		ObjectNode coupon = state.find("coupons", "id", inst.path("couponId").asText());
		return coupon == null || expired(coupon) ? 2 : 0;
	}

	/** The rush start in milliseconds, 0 when the coupon has none. */
	static long startTime(ObjectNode coupon) {
		String start = coupon.path("startTime").asText("");
		try {
			return start.isEmpty() ? 0 : new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(start).getTime();
		} catch (ParseException e) {
			throw new Router.Failure(400, "startTime is not a time: " + start);
		}
	}
}
