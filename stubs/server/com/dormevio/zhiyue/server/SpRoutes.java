package com.dormevio.zhiyue.server;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Service providers: the categories ("spCats", parent "0" unless set) and the providers in them ("sps"), who liked
 * which (likedBy) and how often each was called (calls). Answers are SpCats {cate, showStreet}, SpItemList
 * {items, next} and the action results.
 */
public class SpRoutes {

	final State state;
	final OrderRoutes orders;

	public SpRoutes(State state) {
		this.state = state;
		this.orders = new OrderRoutes(state);
	}

	public void addTo(Router router) {
		router.on("api/sp/cats", req -> {
			List<ObjectNode> cate = new ArrayList<ObjectNode>();
			for (ObjectNode cat : orders.live("spCats")) {
				cate.add(Json.obj("id", cat.path("id").asText(), "name", cat.path("name").asText(),
						"parent", cat.path("parent").asText("0"), "lbs", cat.path("lbs").asText("0"),
						"update", "" + cat.path("update").asLong(0)));
			}
			// shops show among the categories when the app has shops
			return Json.obj("cate", Json.arr(cate), "showStreet",
					"1".equals(state.app().path("buildParam").path("runtime").path("order").asText()) ? 1 : 0);
		})
				.on("api/sp/list", req -> orders.page(req, spsIn(req.require("id")), this::sp))
				.on("api/sp/like", req -> orders.mark(sp(req.require("id")), "likedBy", req, true))
				.on("api/sp/unlike", req -> orders.mark(sp(req.require("id")), "likedBy", req, false))
				.on("api/sp/liked", req -> {
					String userId = req.requireUser().path("userId").asText();
					List<ObjectNode> liked = new ArrayList<ObjectNode>();
					for (ObjectNode sp : orders.live("sps")) {
						if (OrderRoutes.has(sp, "likedBy", userId))
							liked.add(sp);
					}
					return orders.page(req, liked, this::sp);
				})
				.on("api/sp/status", req -> {
					ObjectNode answer = Json.obj();
					for (String id : OrderRoutes.all(req, "id")) {
						ObjectNode sp = state.find("sps", "id", id);
						answer.put(id, sp != null && OrderRoutes.has(sp, "likedBy", req.userId()) ? "1" : "0");
					}
					return answer;
				})
				.on("api/sp/times", req -> {
					ObjectNode sp = sp(req.require("id"));
					sp.put("calls", sp.path("calls").asInt() + 1);
					return OrderRoutes.ok("" + sp.path("calls").asInt());
				});
	}

	/** The providers of a category and of the categories under it; the app's SP column holds them all. */
	List<ObjectNode> spsIn(String id) {
		ObjectNode column = state.find("columns", "id", id);
		List<ObjectNode> found = new ArrayList<ObjectNode>();
		for (ObjectNode sp : orders.live("sps")) {
			if ((column != null && column.path("type").asInt() == Views.SP_COLUMN) || under(sp.path("catId").asText(null), id))
				found.add(sp);
		}
		return found;
	}

	/** Whether the category is the given one or lies under it. */
	boolean under(String catId, String id) {
		while (catId != null && !catId.equals(id)) {
			ObjectNode cat = state.find("spCats", "id", catId);
			catId = cat == null ? null : cat.path("parent").asText(null);
		}
		return catId != null;
	}

	ObjectNode sp(String id) {
		return OrderRoutes.found(state.find("sps", "id", id), "服务不存在");
	}

	/** SpItem. */
	ObjectNode sp(ObjectNode sp) {
		String imageId = sp.path("imageId").asText(null);
		return Json.obj("id", sp.path("id").asText(), "name", sp.path("name").asText(), "address", sp.path("address").asText(""),
				"tel", sp.path("tel").asText(""), "lat", sp.path("lat").asText(), "lng", sp.path("lng").asText(),
				"memo", sp.path("memo").asText(""), "image", imageId == null ? null : Views.image(state, imageId),
				"times", sp.path("calls").asInt(),
				"stat", Json.obj("comments", state.where("comments", "articleId", sp.path("id").asText()).size(),
						"likes", sp.path("likedBy").size()));
	}
}
