package com.dormevio.zhiyue.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * The shapes the app reads (its beans, parsed by MetaParser) made from the state, for the answers of
 * several areas: articles, users, images and columns.
 */
public final class Views {

	private Views() {
	}

	/** ImageInfo {imageId, width, height}. */
	public static ObjectNode image(State state, String imageId) {
		ObjectNode image = state.find("images", "id", imageId);
		return Json.obj("imageId", imageId, "width", image == null ? null : image.get("width"),
				"height", image == null ? null : image.get("height"));
	}

	/** UserInfo {userId, name, avatar, level, region, addr}. */
	public static ObjectNode userInfo(ObjectNode user) {
		return user == null ? null : Json.pick(user, "userId", "name", "avatar", "level", "region", "addr");
	}

	/** VoUserMe, as the user sees himself; expireSeconds -1 when his account never expires. */
	public static ObjectNode userMe(State state, ObjectNode user) {
		ObjectNode me = Json.pick(user, "userId", "name", "avatar", "createTime", "anonymous", "role", "vip",
				"desc", "phone", "addr", "region", "level", "weiboId", "provider", "blockComment");
		me.put("expireSeconds", user.path("expireSeconds").asLong(-1));
		boolean today = java.time.LocalDate.now().toString().equals(user.path("scoreDate").asText());
		me.set("score", Json.obj("score", user.path("score").asInt(), "expr", user.path("expr").asInt(),
				"level", user.path("level").asInt(), "gap", gap(state, user.path("expr").asInt()), "signedDays", user.path("signedDays").asInt(),
				"lastSignedDate", user.path("lastSignedDate").asText(null), "scoreToday", today ? user.path("scoreToday").asInt() : 0,
				"exprToday", today ? user.path("exprToday").asInt() : 0));
		String userId = user.path("userId").asText();
		me.put("shop", state.where("shops", "ownerUserId", userId).size());
		me.put("coupon", state.where("couponInsts", "userId", userId).size());
		me.set("vendors", vendors(state, user));
		if (user.has("navi")) {
			ArrayNode navi = me.putArray("navi");
			for (JsonNode id : user.get("navi"))
				navi.add(column(state.find("columns", "id", id.asText())));
		}
		return me;
	}

	/** The level reached with an experience: how many of the app's level thresholds ("levels") it has passed. */
	public static int level(State state, int expr) {
		int level = 0;
		for (JsonNode from : state.app().path("levels"))
			level += expr >= from.asInt() ? 1 : 0;
		return level;
	}

	/** The experience still needed for the next level; 0 at the top level. */
	public static int gap(State state, int expr) {
		for (JsonNode from : state.app().path("levels")) {
			if (from.asInt() > expr)
				return from.asInt() - expr;
		}
		return 0;
	}

	/** VoVendor list: the app's sign-in vendors, their web sign-in page (auth/connect) and whether the user has bound each. */
	public static ArrayNode vendors(State state, ObjectNode user) {
		ArrayNode vendors = Json.MAPPER.createArrayNode();
		for (JsonNode vendor : state.app().path("vendors")) {
			boolean bound = false;
			for (JsonNode id : user == null ? Json.MAPPER.createArrayNode() : user.path("bindings"))
				bound |= id.asText().equals(vendor.path("id").asText());
			vendors.add(Json.pick(vendor, "id", "name", "key").put("binded", bound)
					.put("url", "http://" + ZhiyueServer.host() + "/auth/connect/" + vendor.path("id").asText()));
		}
		return vendors;
	}

	/** The type of a shop column: ClipMeta.ColumnType.order, which columns carry as its ordinal. */
	public static final int ORDER_COLUMN = 17;
	/** ClipMeta.ColumnType.sp: the service providers' column. */
	public static final int SP_COLUMN = 13;
	/** ClipMeta.ColumnType.article: the articles' place among fixed tabs. */
	public static final int ARTICLE_COLUMN = 1;
	/** ClipMeta.ColumnType.street: a fixed tab's page too; the side menu has no place for it. */
	public static final int STREET_COLUMN = 18;

	/** ClipMeta: a column as the seed holds it (type: the ordinal of ClipMeta.ColumnType), less what only the server keeps. */
	public static ObjectNode column(ObjectNode column) {
		ObjectNode meta = column.deepCopy();
		meta.remove("headlines");
		return meta;
	}

	/** ClipInfo {clipId, name, updateTime}: updateTime is that of the column's latest article. */
	public static ObjectNode clipInfo(State state, ObjectNode column) {
		long updateTime = 0;
		for (ObjectNode article : state.where("articles", "clipId", column.path("id").asText()))
			updateTime = Math.max(updateTime, article.path("updateTime").asLong());
		return Json.obj("clipId", column.path("id").asText(), "name", column.path("name").asText(), "updateTime", updateTime);
	}

	/** CommentBvo for one reader: floor is its place among the article's comments, from 1. */
	public static ObjectNode comment(State state, ObjectNode comment, int floor, String readerId) {
		ObjectNode user = state.user(comment.path("userId").asText());
		ObjectNode view = Json.pick(comment, "id", "userId", "text", "createTime", "source", "type", "seconds", "images");
		view.put("name", user == null ? null : user.path("name").asText()).put("image", user == null ? null : user.path("avatar").asText())
				.put("userLevel", user == null ? 0 : user.path("level").asInt()).put("floor", "" + floor)
				.put("likes", comment.path("likedBy").size()).put("liked", 0);
		for (JsonNode userId : comment.path("likedBy"))
			view.put("liked", userId.asText().equals(readerId) ? 1 : view.path("liked").asInt());
		ObjectNode quoted = state.find("comments", "id", comment.path("replyTo").asText(null));
		if (quoted != null) {
			ObjectNode quotedUser = state.user(quoted.path("userId").asText());
			view.set("quote", Json.obj("name", quotedUser == null ? null : quotedUser.path("name").asText(),
					"message", quoted.path("text").asText()));
		}
		return view;
	}

	/** VoArticleDetail for one reader (null: none); the HTML content only when full. */
	public static ObjectNode article(State state, ObjectNode article, String readerId, boolean full) {
		String id = article.path("id").asText();
		ObjectNode view = Json.pick(article, "id", "itemId", "clipId", "title", "type", "articleTime", "updateTime",
				"imageIds", "pin", "closed", "note", "action");
		ArrayNode images = view.putArray("images");
		for (JsonNode imageId : article.path("imageIds"))
			images.add(image(state, imageId.asText()));
		if (images.size() > 0)
			view.put("imageId", images.get(0).path("imageId").asText());
		if (full)
			view.put("content", article.path("content").asText());
		view.put("shareText", article.path("title").asText());
		view.put("share", 1).put("cmtAble", 1).put("likeAble", 1);
		view.setAll(Json.obj("source", Json.obj("name", article.path("source").asText(null)),
				"creator", userInfo(state.user(article.path("creator").asText(null))),
				"noteUser", userInfo(state.user(article.path("noteUser").asText(null)))));
		int comments = 0;
		boolean commented = false;
		java.util.List<ObjectNode> all = state.where("comments", "articleId", id);
		for (ObjectNode comment : all) {
			comments++;
			commented |= comment.path("userId").asText().equals(readerId);
		}
		if (full) {
			ArrayNode latest = view.putArray("comments");
			for (int i = all.size() - 1; i >= 0 && i >= all.size() - 3; i--)
				latest.add(comment(state, all.get(i), i + 1, readerId));
		}
		boolean liked = false;
		for (JsonNode userId : article.path("likedBy"))
			liked |= userId.asText().equals(readerId);
		view.set("stat", Json.obj("views", article.path("views").asInt(), "likes", article.path("likedBy").size(),
				"shares", article.path("shares").asInt(), "comments", comments));
		view.put("like", liked ? 1 : 0).put("commented", commented ? 1 : 0);
		return view;
	}
}
