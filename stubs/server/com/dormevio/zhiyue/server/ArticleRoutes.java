package com.dormevio.zhiyue.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Articles: likes, views, trade state, comments and their likes, reports, search, collections ("issues"),
 * shares and voice comments. Likes and comments reach articles, community posts, shops, service
 * providers and products (their questions) alike, by their id. Comments are "comments" in the state;
 * what is liked lists who liked it in "likedBy", a comment in "likedBy" too; a collection is an
 * article with "issueItems".
 */
public class ArticleRoutes {

	static final int COMMENT_PAGE = 20;
	static final int SEARCH_PAGE = 20;
	static final String[] COMMENTABLE = { "articles", "contribs", "shops", "sps", "products" };

	final State state;
	final StartupRoutes startup;
	/** Uploaded voice comments by comment id. */
	final Map<String, byte[]> audios = new HashMap<String, byte[]>();

	public ArticleRoutes(State state) {
		this.state = state;
		this.startup = new StartupRoutes(state);
	}

	public void addTo(Router router) {
		router.on("api/article/like", this::like)
				.on("api/article/reset", req -> mark(req, null))
				.on("api/article/liked", req -> Json.obj("liked", "" + contains(article(req).path("likedBy"), req.userId())))
				.on("api/article/view", this::view)
				.on("api/article/trade", this::trade)
				.on("api/article/cmt", this::comments)
				.on("api/article/comments", this::comments)
				.on("api/article/comment", this::comment)
				.on("api/article/likeComment", this::likeComment)
				.on("api/audio/upload", this::uploadAudio)
				.on("api/audio", this::audio)
				.on("api/user/inform", this::inform)
				.on("api/user/removeComment", this::removeComment)
				.on("api/search/article", this::search)
				.on("api/issue", this::issue)
				.on("api/clip/images", req -> startup.clipItems(req, true))
				.on("api/share/article", this::share)
				.on("api/share/app", req -> {
					UserRoutes.bonus(state, req.requireUser(), "shareApp");
					return share(req.requireUser(), "app", null, req.param("targets", ""));
				})
				.on("api/share/appText", this::appText);
	}

	/** What likes and comments reach by articleId: an article, a community post, a shop, a service provider or a product. */
	ObjectNode article(Request req) {
		return commentable(req.require("articleId"));
	}

	ObjectNode commentable(String id) {
		for (String list : COMMENTABLE) {
			ObjectNode found = state.find(list, "id", id);
			if (found != null)
				return found;
		}
		throw new Router.Failure(404, "文章不存在");
	}

	/** The user who wrote an article or a post, or who keeps a shop. */
	static String owner(ObjectNode commentable) {
		return commentable.path("creator").asText(commentable.path("userId").asText(commentable.path("ownerUserId").asText()));
	}

	static boolean contains(JsonNode list, String value) {
		for (JsonNode item : list) {
			if (item.asText().equals(value))
				return true;
		}
		return false;
	}

	static void remove(ArrayNode list, String value) {
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).asText().equals(value))
				list.remove(i);
		}
	}

	/** LikeResult: type 1 is a dislike, otherwise a like. */
	Object like(Request req) {
		return mark(req, "1".equals(req.param("type")) ? "dislikedBy" : "likedBy");
	}

	/** Takes the user out of the article's likes and dislikes and puts him in the given list (none: a reset). */
	ObjectNode mark(Request req, String list) {
		String userId = req.requireUser().path("userId").asText();
		ObjectNode article = article(req);
		remove(article.withArray("likedBy"), userId);
		remove(article.withArray("dislikedBy"), userId);
		if (list != null)
			article.withArray(list).add(userId);
		return Json.obj("code", 0);
	}

	/** The view of an article: its id is "type_source_articleId". */
	Object view(Request req) {
		String id = req.require("id");
		ObjectNode article = commentable(id.substring(id.lastIndexOf('_') + 1));
		article.put("views", article.path("views").asInt() + 1);
		return Json.obj("result", 0);
	}

	/** Opens or closes the sale of a post: its author or an admin; answers the post. */
	Object trade(Request req) {
		ObjectNode user = req.requireUser();
		ObjectNode article = state.find("articles", "itemId", req.require("itemId"));
		if (article == null)
			throw new Router.Failure(404, "文章不存在");
		if (!user.path("userId").asText().equals(article.path("creator").asText()) && user.path("role").asInt() != 1)
			throw new Router.Failure(403, "只有作者能修改出售状态");
		article.put("closed", "close".equals(req.param("action")) ? 1 : 0);
		return Views.article(state, article, user.path("userId").asText(), true);
	}

	/**
	 * CommentBvos of an article after the comment maxId ("0": from the start); type 1 only the app's own
	 * comments, 2 only those from weibo; author only his; sort 1 oldest first, 0 newest first.
	 */
	Object comments(Request req) {
		String articleId = article(req).path("id").asText();
		String type = req.param("type", "0");
		String author = req.param("author", null);
		List<ObjectNode> all = state.where("comments", "articleId", articleId);
		List<ObjectNode> found = new ArrayList<ObjectNode>();
		for (ObjectNode comment : all) {
			int source = comment.path("source").asInt();
			if (("1".equals(type) && source != 0) || ("2".equals(type) && source == 0)
					|| (author != null && !author.equals(comment.path("userId").asText())))
				continue;
			found.add(comment);
		}
		if ("0".equals(req.param("sort", "1")))
			java.util.Collections.reverse(found);
		int from = 0;
		String maxId = req.param("maxId", "0");
		for (int i = 0; i < found.size(); i++) {
			if (found.get(i).path("id").asText().equals(maxId))
				from = i + 1;
		}
		int end = Math.min(found.size(), from + COMMENT_PAGE);
		ArrayNode items = Json.MAPPER.createArrayNode();
		ArrayNode users = Json.MAPPER.createArrayNode();
		for (ObjectNode comment : found.subList(from, end)) {
			items.add(Views.comment(state, comment, all.indexOf(comment) + 1, req.userId()));
			users.add(Views.userInfo(state.user(comment.path("userId").asText())));
		}
		return Json.obj("next", end < found.size() ? found.get(end - 1).path("id").asText() : "-1",
				"total", "" + found.size(), "items", items, "users", users);
	}

	ObjectNode newComment(Request req, ObjectNode user, ObjectNode article) {
		ObjectNode comment = state.list("comments").addObject().put("id", state.newId("c"))
				.put("articleId", article.path("id").asText()).put("userId", user.path("userId").asText())
				.put("text", req.param("text", "")).put("createTime", state.now()).put("source", 0).put("type", 0);
		String replyTo = req.param("commentId", null);
		if (replyTo != null && state.find("comments", "id", replyTo) != null)
			comment.put("replyTo", replyTo);
		if (req.param("images", null) != null)
			comment.put("images", req.param("images"));
		return comment;
	}

	ObjectNode commentView(ObjectNode comment, String readerId) {
		List<ObjectNode> all = state.where("comments", "articleId", comment.path("articleId").asText());
		return Views.comment(state, comment, all.indexOf(comment) + 1, readerId);
	}

	/** ArticleCommentResult with the new comment (a reply when commentId is given). */
	Object comment(Request req) {
		ObjectNode user = req.requireUser();
		if (user.path("blockComment").asInt() == 1)
			throw new Router.Failure(403, "你已被禁言");
		if (req.param("text", null) == null && req.param("images", null) == null)
			throw new Router.Failure(400, "评论内容不能为空");
		ObjectNode comment = newComment(req, user, article(req));
		return Json.obj("code", 0, "message", "评论成功", "comment", commentView(comment, user.path("userId").asText()));
	}

	/** A voice comment: the audio is the file part "data", its length in seconds "len"; answers the CommentBvo. */
	Object uploadAudio(Request req) {
		ObjectNode user = req.requireUser();
		byte[] audio = req.file("data");
		if (audio == null)
			throw new Router.Failure(400, "missing data");
		ObjectNode comment = newComment(req, user, article(req)).put("type", 1).put("seconds", req.intParam("len", 0));
		audios.put(comment.path("id").asText(), audio);
		return commentView(comment, user.path("userId").asText());
	}

	Object audio(Request req) {
		byte[] audio = audios.get(req.require("audioId"));
		if (audio == null)
			throw new Router.Failure(404, "语音不存在");
		return new Router.Answer("audio/mpeg", audio);
	}

	/** LikeCommentMeta: action 1 likes the comment, otherwise takes the like back. */
	Object likeComment(Request req) {
		String userId = req.requireUser().path("userId").asText();
		ObjectNode comment = state.find("comments", "id", req.require("commentId"));
		if (comment == null)
			throw new Router.Failure(404, "评论不存在");
		remove(comment.withArray("likedBy"), userId);
		if (req.intParam("action", 1) == 1)
			comment.withArray("likedBy").add(userId);
		return Json.obj("code", 0, "message", "");
	}

	/** A report of a comment or (type 3) of a post. */
	Object inform(Request req) {
		ObjectNode user = req.requireUser();
		state.list("informs").addObject().put("id", req.require("id")).put("type", req.intParam("type", 0))
				.put("userId", user.path("userId").asText()).put("time", state.now());
		return Json.obj("result", 0, "message", "举报成功");
	}

	/** Removes a comment: its author, the article's author or an admin may. */
	Object removeComment(Request req) {
		ObjectNode user = req.requireUser();
		String userId = user.path("userId").asText();
		ArrayNode comments = state.list("comments");
		for (int i = 0; i < comments.size(); i++) {
			JsonNode comment = comments.get(i);
			if (comment.path("id").asText().equals(req.require("commentId"))) {
				if (!userId.equals(comment.path("userId").asText()) && user.path("role").asInt() != 1
						&& !userId.equals(owner(commentable(comment.path("articleId").asText()))))
					throw new Router.Failure(403, "不能删除别人的评论");
				comments.remove(i);
				return Json.obj("result", 0, "message", "已删除");
			}
		}
		throw new Router.Failure(404, "评论不存在");
	}

	/** VoSearchResult: the asking app's articles whose title or text has the keyword, newest first, optionally of one column. */
	Object search(Request req) {
		String keyword = req.require("keyword");
		String clipId = req.param("clipId", null);
		Map<String, ObjectNode> columns = new HashMap<String, ObjectNode>();
		for (ObjectNode column : startup.appColumns(req))
			columns.put(column.path("id").asText(), column);
		List<ObjectNode> found = new ArrayList<ObjectNode>();
		for (JsonNode item : state.list("articles")) {
			ObjectNode article = (ObjectNode) item;
			if (columns.containsKey(article.path("clipId").asText())
					&& (clipId == null || clipId.equals(article.path("clipId").asText()))
					&& (article.path("title").asText().contains(keyword) || article.path("content").asText().contains(keyword)))
				found.add(article);
		}
		found.sort((a, b) -> Long.compare(b.path("articleTime").asLong(), a.path("articleTime").asLong()));
		int offset = Math.min(req.intParam("offset", 0), found.size());
		ArrayNode items = Json.MAPPER.createArrayNode();
		for (ObjectNode article : found.subList(offset, Math.min(found.size(), offset + SEARCH_PAGE))) {
			items.add(Json.obj("article", Views.article(state, article, req.userId(), true),
					"clip", Views.clipInfo(state, columns.get(article.path("clipId").asText())),
					"hot", article.path("likedBy").size(), "feedId", article.path("itemId").asText()));
		}
		return Json.obj("article", Json.obj("count", found.size(), "items", items, "ads", Json.MAPPER.createArrayNode()));
	}

	/** ArticleIssue: a collection, its articles and the other collections. */
	Object issue(Request req) {
		ObjectNode issue = state.find("articles", "itemId", req.require("itemId"));
		if (issue == null || !issue.has("issueItems"))
			throw new Router.Failure(404, "合集不存在");
		ArrayNode items = Json.MAPPER.createArrayNode();
		for (JsonNode id : issue.path("issueItems")) {
			ObjectNode article = state.find("articles", "id", id.asText());
			if (article != null)
				items.add(Views.article(state, article, req.userId(), false));
		}
		ArrayNode related = Json.MAPPER.createArrayNode();
		for (JsonNode other : state.list("articles")) {
			if (other.has("issueItems") && other != issue)
				related.add(Json.obj("issueId", other.path("itemId").asText(), "title", other.path("title").asText(),
						"image", Views.image(state, other.path("imageIds").path(0).asText())));
		}
		return Json.obj("issue", Views.article(state, issue, req.userId(), true), "items", items, "related", related);
	}

	/** Shares an article (articleId) or a coupon (couponId) to the target. */
	Object share(Request req) {
		ObjectNode user = req.requireUser();
		String articleId = req.param("articleId", null);
		if (articleId != null) {
			ObjectNode article = article(req);
			article.put("shares", article.path("shares").asInt() + 1);
			UserRoutes.bonus(state, user, "shareArticle");
			return share(user, "article", articleId, req.param("target", ""));
		}
		UserRoutes.bonus(state, user, "shareCoupon");
		return share(user, "coupon", req.require("couponId"), req.param("target", ""));
	}

	ObjectNode share(ObjectNode user, String what, String id, String target) {
		state.list("shared").addObject().put("userId", user.path("userId").asText()).put("what", what).put("id", id)
				.put("target", target).put("time", state.now());
		return Json.obj("result", 0, "message", "分享成功");
	}

	/** AppShareText: the texts that recommend the app, with its address. */
	Object appText(Request req) {
		JsonNode param = state.app().path("buildParam");
		String url = "http://" + req.host() + "/app/" + state.app().path("id").asText();
		String text = "推荐「" + param.path("name").asText() + "」：" + param.path("intro").asText();
		return Json.obj("weibo", text + " " + url, "sms", text + " " + url, "url", url,
				"email", Json.obj("title", "推荐「" + param.path("name").asText() + "」", "body", text + "\n" + url));
	}
}
