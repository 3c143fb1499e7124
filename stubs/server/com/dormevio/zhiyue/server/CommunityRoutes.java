package com.dormevio.zhiyue.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The community: lists of the posts PostRoutes keeps in "contribs" ({id, userId, text, imageIds, loc, targets,
 * createTime, updateTime}, and as likes and comments reach them: likedBy, and "comments" with the post's id as
 * articleId; type 1 notice / 2 essence and pin when set), the activity on my posts, and the block list
 * ("blocks": {userId, blocked, time}).
 */
public class CommunityRoutes {

	static final int COMMENT = 2, LIKE = 1;

	final State state;

	public CommunityRoutes(State state) {
		this.state = state;
	}

	public void addTo(Router router) {
		router.on("api/contrib/list", this::list)
				.on("api/contrib/byme", req -> posts(req, c -> c.path("userId").asText().equals(req.userId()), false))
				.on("api/contrib/changed", req -> posts(req, c -> c.path("updateTime").asLong() > c.path("createTime").asLong(), true))
				.on("api/contrib/liked", req -> posts(req, c -> liked(c, req.userId()), false))
				.on("api/contrib/byUser", req -> posts(req, c -> c.path("userId").asText().equals(req.require("userId")), false))
				.on("api/contrib/activity", this::activity)
				.on("api/contrib/markRead", req -> read(req.requireUser()))
				.on("api/contrib/block", req -> block(req.requireUser(), req.require("uid")))
				.on("api/contrib/removeBlock", req -> removeBlock(req.requireUser(), req.require("uid")))
				.on("api/contrib/listBlock", this::listBlock);
	}

	/** type 0 all, 1 notices, 2 essence; filter 1 active (with comments or likes), 2 those I commented or liked. */
	Object list(Request req) {
		String me = req.userId();
		int type = req.intParam("type", 0);
		int filter = req.intParam("filter", 0);
		return posts(req, c -> (type == 0 || (c.path("type").asInt() & type) != 0)
				&& (filter != 1 || comments(c).size() + c.path("likedBy").size() > 0)
				&& (filter != 2 || liked(c, me) || commented(c, me)), "1".equals(req.param("sort")));
	}

	/** ContribWithUserBvo: a page of the posts that pass, pinned first, less those of authors I blocked. */
	Object posts(Request req, Predicate<ObjectNode> pass, boolean byUpdate) {
		String me = req.userId();
		List<ObjectNode> posts = new ArrayList<ObjectNode>();
		for (JsonNode c : state.list("contribs")) {
			if (pass.test((ObjectNode) c) && blocked(me, c.path("userId").asText()) == null)
				posts.add((ObjectNode) c);
		}
		String time = byUpdate ? "updateTime" : "createTime";
		posts.sort((a, b) -> a.path("pin").asInt() != b.path("pin").asInt() ? b.path("pin").asInt() - a.path("pin").asInt()
				: Long.compare(b.path(time).asLong(), a.path(time).asLong()));
		int offset = Math.max(0, req.intParam("offset", 0));
		int end = Math.min(posts.size(), offset + req.intParam("size", 20));
		ArrayNode contribs = Json.MAPPER.createArrayNode();
		ObjectNode creators = Json.obj();
		for (ObjectNode c : posts.subList(Math.min(offset, end), end)) {
			contribs.add(contrib(state, c, me));
			ObjectNode creator = Views.userInfo(state.user(c.path("userId").asText()));
			if (creator != null)
				creators.set(creator.path("userId").asText(), creator.put("blocked", creator.path("blockComment").asInt()));
		}
		return Json.obj("contribs", contribs, "next", end < posts.size() ? "" + end : "-1",
				"counts", me == null ? null : feedback(state, me), "createrMap", creators);
	}

	/** ContribBvo of a post as one reader sees it, with its last three comments. */
	public static ObjectNode contrib(State state, ObjectNode c, String readerId) {
		ObjectNode view = Json.pick(c, "id", "text", "title", "type", "loc");
		view.put("createTime", c.path("createTime").asLong() * 1000).put("updateTime", c.path("updateTime").asLong() * 1000);
		ObjectNode creator = state.user(c.path("userId").asText());
		view.put("creator", c.path("userId").asText()).put("createrName", creator == null ? null : creator.path("name").asText());
		view.put("target", c.path("targets").asText(null)).put("pin", c.path("pin").asInt() != 0);
		ArrayNode images = view.putArray("images");
		for (JsonNode imageId : c.path("imageIds"))
			images.add(Views.image(state, imageId.asText()));
		if (images.size() > 0)
			view.put("image", images.get(0).path("imageId").asText()).put("imageId", images.get(0).path("imageId").asText());
		List<ObjectNode> comments = new CommunityRoutes(state).comments(c);
		view.set("stat", Json.obj("views", c.path("views").asInt(), "likes", c.path("likedBy").size(),
				"shares", c.path("shares").asInt(), "comments", comments.size()));
		view.put("like", liked(c, readerId) ? 1 : 0).put("commented", commented(state, c, readerId) ? 1 : 0);
		ArrayNode last = view.putArray("comments");
		for (ObjectNode comment : comments.subList(Math.max(0, comments.size() - 3), comments.size()))
			last.add(comment(state, comment));
		view.put("shareText", c.path("text").asText());
		return view;
	}

	/** CommentBvo. */
	static ObjectNode comment(State state, ObjectNode comment) {
		ObjectNode view = Json.pick(comment, "id", "userId", "text", "createTime", "type", "seconds", "images");
		ObjectNode user = state.user(comment.path("userId").asText());
		if (user != null)
			view.put("name", user.path("name").asText()).put("image", user.path("avatar").asText(null))
					.put("userLevel", user.path("level").asInt());
		return view;
	}

	List<ObjectNode> comments(ObjectNode c) {
		return state.where("comments", "articleId", c.path("id").asText());
	}

	static boolean liked(ObjectNode c, String userId) {
		for (JsonNode id : c.path("likedBy"))
			if (id.asText().equals(userId))
				return true;
		return false;
	}

	boolean commented(ObjectNode c, String userId) {
		return commented(state, c, userId);
	}

	static boolean commented(State state, ObjectNode c, String userId) {
		return !state.where("comments", "articleId", c.path("id").asText()).stream()
				.filter(comment -> comment.path("userId").asText().equals(userId)).findAny().isEmpty();
	}

	/** What others did on my posts, newest first: comments (type 2) and likes (type 1), with their time. */
	static List<ObjectNode> activity(State state, String me) {
		List<ObjectNode> items = new ArrayList<ObjectNode>();
		for (ObjectNode c : state.where("contribs", "userId", me)) {
			for (ObjectNode comment : state.where("comments", "articleId", c.path("id").asText())) {
				if (!comment.path("userId").asText().equals(me))
					items.add(Json.obj("type", COMMENT, "comment", comment(state, comment), "post", contrib(state, c, me),
							"actionUser", Views.userInfo(state.user(comment.path("userId").asText())),
							"time", comment.path("createTime").asLong()));
			}
			for (JsonNode userId : c.path("likedBy")) {
				if (!userId.asText().equals(me))
					items.add(Json.obj("type", LIKE, "post", contrib(state, c, me),
							"actionUser", Views.userInfo(state.user(userId.asText())), "time", c.path("updateTime").asLong()));
			}
		}
		items.sort((a, b) -> Long.compare(b.path("time").asLong(), a.path("time").asLong()));
		return items;
	}

	/** ContribMessageListBvo: a page of the activity on my posts; reading it marks it read. */
	Object activity(Request req) {
		ObjectNode me = req.requireUser();
		List<ObjectNode> items = activity(state, me.path("userId").asText());
		int offset = Math.max(0, req.intParam("offset", 0));
		int end = Math.min(items.size(), offset + req.intParam("size", 20));
		read(me);
		return Json.obj("items", Json.arr(items.subList(Math.min(offset, end), end)), "next", end < items.size() ? "" + end : "-1");
	}

	Object read(ObjectNode me) {
		me.put("contribReadTime", state.now());
		return ok("");
	}

	/** MyFeedback: the activity on my posts since I last read it. */
	public static ObjectNode feedback(State state, String me) {
		ObjectNode user = state.user(me);
		long since = user == null ? 0 : user.path("contribReadTime").asLong();
		int comments = 0, likes = 0;
		for (ObjectNode item : activity(state, me)) {
			if (item.path("time").asLong() > since) {
				if (item.path("type").asInt() == COMMENT)
					comments++;
				else
					likes++;
			}
		}
		return Json.obj("contribCount", comments + likes, "comment", comments, "star", likes);
	}

	ObjectNode blocked(String me, String userId) {
		for (ObjectNode block : state.where("blocks", "userId", me))
			if (block.path("blocked").asText().equals(userId))
				return block;
		return null;
	}

	Object block(ObjectNode me, String uid) {
		if (state.user(uid) == null)
			throw new Router.Failure(404, "用户不存在");
		if (blocked(me.path("userId").asText(), uid) == null)
			state.list("blocks").addObject().put("userId", me.path("userId").asText()).put("blocked", uid).put("time", state.now());
		return ok("已屏蔽");
	}

	Object removeBlock(ObjectNode me, String uid) {
		ObjectNode block = blocked(me.path("userId").asText(), uid);
		ArrayNode blocks = state.list("blocks");
		for (int i = 0; i < blocks.size(); i++)
			if (blocks.get(i) == block)
				blocks.remove(i);
		return ok("已取消屏蔽");
	}

	/** BlockedUserList: the users I blocked, latest first. */
	Object listBlock(Request req) {
		List<ObjectNode> blocks = state.where("blocks", "userId", req.requireUser().path("userId").asText());
		blocks.sort((a, b) -> Long.compare(b.path("time").asLong(), a.path("time").asLong()));
		int offset = Math.max(0, req.intParam("offset", 0));
		int end = Math.min(blocks.size(), offset + req.intParam("size", 20));
		ArrayNode items = Json.MAPPER.createArrayNode();
		for (ObjectNode block : blocks.subList(Math.min(offset, end), end)) {
			ObjectNode user = state.user(block.path("blocked").asText());
			items.add(Json.obj("userId", user.path("userId").asText(), "name", user.path("name").asText(),
					"avatar", user.path("avatar").asText(null), "level", user.path("level").asInt(), "time", block.path("time").asLong()));
		}
		return Json.obj("items", items, "next", end < blocks.size() ? "" + end : "-1");
	}

	/** The answer of an action, read both as VoActionResult {result, message} and as ActionMessage {code, message}. */
	static ObjectNode ok(String message) {
		return Json.obj("result", 0, "code", 0, "message", message);
	}
}
