package com.dormevio.zhiyue.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * The start-up chain: the host query and its verify, app start-up, columns, column pages, the article
 * body, the user, vendors, payments, css, cover, app resources and score rules.
 */
public class StartupRoutes {

	/** ClipMeta.ColumnType.usercenter: a fixed tab's page; the side menu has its own user item and no place for it. */
	static final int USERCENTER_COLUMN = 11;

	final State state;

	public StartupRoutes(State state) {
		this.state = state;
	}

	public void addTo(Router router) {
		router.on("hosts", this::hosts)
				.on("verify", req -> verifyCode(req.require("host")))
				.on("api/app/startup", this::startup)
				.on("api/app/navi", req -> navi(req, req.user()))
				.on("api/app/clips", req -> clips(req))
				.on("api/clip/items", this::clipItems)
				.on("api/article/body", this::articleBody)
				.on("api/user/me", req -> Views.userMe(state, req.requireUser()))
				.on("api/vendors", req -> Views.vendors(state, req.user()))
				.on("api/app/pay", req -> state.app().path("pay"))
				.on("api/css", req -> css())
				.on("api/cover", req -> cover())
				.on("api/app/res", req -> resources(req.userId()))
				.on("api/score/rules", req -> state.app().path("scoreRules"));
	}

	/** HostQueryResult: this server, reached as the app reached it, as the main and the image host. */
	Object hosts(Request req) {
		String host = req.host();
		ObjectNode item = Json.obj("host", host, "verify", "http://" + host + "/verify?host=" + host,
				"result", verifyCode(host));
		return Json.obj("main", item, "image", item);
	}

	/** What the verify path answers for a host: a digest of the host and the app id. */
	String verifyCode(String host) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5")
					.digest((host + "/" + state.app().path("id").asText()).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** AppStartup for the request's user; login and sign-up answer the same with their token. */
	public Object startup(Request req) {
		return startup(req, req.user(), req.header("token"));
	}

	public ObjectNode startup(Request req, ObjectNode user, String token) {
		ObjectNode app = app(req);
		ObjectNode startup = Json.obj("result", 0, "auth", 0, "token", state.userByToken(token) == null ? null : token,
				"buildParam", ((ObjectNode) app.get("buildParam").deepCopy()).put("id", app.path("id").asLong()),
				"columns", columns(req), "scoreRules", app.get("scoreRules"), "resources", resources(req.userId()),
				"version", app.get("version"), "cover", cover(), "css", css(),
				"setting", Json.obj("dmURL", "http://" + req.host() + "/hosts"));
		if (user != null) {
			startup.set("user", Views.userMe(state, user));
			startup.put("vipExpTime", user.path("vipExpTime").asLong());
			startup.set("counts", counts(req, user));
		}
		return startup;
	}

	/** The app a request is for (its "app" header): a portal app that has its own build parameters, or else this server's app. */
	ObjectNode app(Request req) {
		ObjectNode portalApp = state.find("portalApps", "id", req.header("app"));
		return portalApp != null && portalApp.has("buildParam") ? portalApp : state.app();
	}

	/** The app's columns; the article, street and user centre columns are fixed tabs' pages, sent only to a fixed-tab app (runtime hnav). */
	List<ObjectNode> appColumns(Request req) {
		ObjectNode app = app(req);
		boolean fixedTabs = !"0".equals(app.path("buildParam").path("runtime").path("hnav").asText("0"));
		List<ObjectNode> columns = new ArrayList<ObjectNode>();
		for (JsonNode column : app == state.app() ? state.list("columns") : app.path("columns")) {
			int type = column.path("type").asInt();
			if (fixedTabs || type != Views.ARTICLE_COLUMN && type != Views.STREET_COLUMN && type != USERCENTER_COLUMN)
				columns.add((ObjectNode) column);
		}
		return columns;
	}

	ArrayNode columns(Request req) {
		ArrayNode columns = Json.MAPPER.createArrayNode();
		for (ObjectNode column : appColumns(req))
			columns.add(Views.column(column));
		return columns;
	}

	/** The columns of the app/navi answer: the user's own navigation if he has one. */
	ArrayNode navi(Request req, ObjectNode user) {
		return user != null && user.has("navi") ? (ArrayNode) Views.userMe(state, user).get("navi") : columns(req);
	}

	ArrayNode clips(Request req) {
		ArrayNode clips = Json.MAPPER.createArrayNode();
		for (ObjectNode column : appColumns(req))
			clips.add(Views.clipInfo(state, column));
		return clips;
	}

	/** A column of this server's app or of a portal app. */
	ObjectNode column(String clipId) {
		ObjectNode column = state.find("columns", "id", clipId);
		for (JsonNode app : state.list("portalApps")) {
			for (JsonNode other : app.path("columns"))
				column = column == null && other.path("id").asText().equals(clipId) ? (ObjectNode) other : column;
		}
		return column;
	}

	/** AppCounts: per column the time of its latest article, and the user's level and unread counts. */
	ObjectNode counts(Request req, ObjectNode user) {
		ObjectNode time = Json.obj();
		for (JsonNode clip : clips(req))
			time.put(clip.path("clipId").asText(), clip.path("updateTime").asText());
		String userId = user.path("userId").asText();
		ObjectNode counts = Json.obj("time", time, "user", Json.obj("level", user.path("level").asInt(),
				"levelGap", Views.gap(state, user.path("expr").asInt()),
				"messages", state.where("messages", "toUserId", userId).size(),
				"orders", state.where("orders", "userId", userId).size()));
		ChatRoutes.counts(state, counts, user, 0);
		return counts;
	}

	/** The articles of a column, newest first, optionally of one tag or only those with images. */
	List<ObjectNode> columnArticles(String clipId, String tagId, boolean onlyImage) {
		List<ObjectNode> articles = new ArrayList<ObjectNode>();
		for (ObjectNode article : state.where("articles", "clipId", clipId)) {
			if ((tagId == null || tagId.equals(article.path("tagId").asText()))
					&& (!onlyImage || article.path("imageIds").size() > 0))
				articles.add(article);
		}
		articles.sort((a, b) -> Long.compare(b.path("articleTime").asLong(), a.path("articleTime").asLong()));
		return articles;
	}

	/** ClipItemPage: a page of pageSize articles from offset; next is the following offset, or "-1" at the end. */
	Object clipItems(Request req) {
		return clipItems(req, "1".equals(req.param("image")));
	}

	Object clipItems(Request req, boolean onlyImage) {
		String clipId = req.require("clipId");
		ObjectNode column = column(clipId);
		if (column == null)
			throw new Router.Failure(404, "栏目不存在");
		List<ObjectNode> articles = columnArticles(clipId, req.param("tagId", null), onlyImage);
		int offset = req.intParam("offset", 0);
		int end = Math.min(articles.size(), offset + state.app().path("pageSize").asInt(10));
		ArrayNode page = Json.MAPPER.createArrayNode();
		for (ObjectNode article : articles.subList(Math.min(offset, end), end))
			page.add(Views.article(state, article, req.userId(), "1".equals(req.param("full"))));
		ObjectNode answer = Json.obj("clip", Views.clipInfo(state, column), "next", end < articles.size() ? "" + end : "-1",
				"articles", page);
		if (offset == 0)
			answer.set("headlines", headlines(column.path("headlines"), req.userId()));
		return answer;
	}

	Object articleBody(Request req) {
		ObjectNode article = state.find("articles", "id", req.require("articleId"));
		if (article == null)
			article = state.find("articles", "itemId", req.require("articleId"));
		if (article == null)
			throw new Router.Failure(404, "文章不存在");
		return Views.article(state, article, req.userId(), true);
	}

	/** HeadLineBvo list of the given article ids: the article and its first image. */
	ArrayNode headlines(JsonNode articleIds, String userId) {
		ArrayNode headlines = Json.MAPPER.createArrayNode();
		for (JsonNode id : articleIds) {
			ObjectNode article = state.find("articles", "id", id.asText());
			if (article != null) {
				ObjectNode view = Views.article(state, article, userId, true);
				headlines.add(Json.obj("itemId", view.get("itemId"), "title", view.get("title"),
						"imageId", view.get("imageId"), "imageInfo", view.path("images").get(0), "article", view));
			}
		}
		return headlines;
	}

	/** AppResourceBvo: the splash image with its size, the navigation title image and the app's headlines. */
	ObjectNode resources(String userId) {
		JsonNode res = state.app().path("resources");
		ObjectNode splash = Views.image(state, res.path("splash").asText());
		return Json.obj("naviTitleImg", res.get("naviTitleImg"), "splash", res.get("splash"),
				"splashTime", res.get("splashTime"), "splashWidth", splash.get("width"), "splashHeight", splash.get("height"),
				"hl", headlines(res.path("headlines"), userId));
	}

	/** VoCss {article}. */
	ObjectNode css() {
		return Json.obj("article", state.app().path("css").asText());
	}

	/** CoverBvo: the latest article with an image in the app's cover column. */
	ObjectNode cover() {
		String clipId = state.app().path("coverClip").asText();
		List<ObjectNode> articles = columnArticles(clipId, null, true);
		if (articles.isEmpty())
			return Json.obj("clipId", clipId);
		ObjectNode latest = articles.get(0);
		return Json.obj("clipId", clipId, "title", latest.path("title").asText(), "pic", latest.path("imageIds").get(0));
	}
}
