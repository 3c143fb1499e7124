package com.dormevio.zhiyue.server;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Posting: articles published to a column (admin) or contributed to one (clipId "0", the column in target),
 * their edit text and update; community posts (contribs) and an admin's confirming one into a column; the
 * image upload (upload/qiniu hands out a key prefix and token, the upload host path "" takes the file under
 * its key, upload/rotate turns a stored image); feedback.
 */
public class PostRoutes {

	/** "[image=id]" lines the app appends to a post's text, one per uploaded image. */
	static final Pattern IMAGE = Pattern.compile("\\[image=([^\\]]+)\\]");
	static final int TOKEN_SECONDS = 3600;

	final State state;

	public PostRoutes(State state) {
		this.state = state;
	}

	public void addTo(Router router) {
		router.on("api/clip/post", this::postArticle)
				.on("api/clip/editText", this::editText)
				.on("api/clip/update", this::updateArticle)
				.on("api/contrib/post", req -> postContrib(req, null))
				.on("api/contrib/update", req -> postContrib(req, ownContrib(req, req.require("id"))))
				.on("api/contrib/confirm", this::confirmContrib)
				.on("api/contrib/destroy", this::destroyContrib)
				.on("api/upload/qiniu", this::uploadToken)
				.on("", this::upload)
				.on("api/upload/rotate", this::rotate)
				.on("api/feedback", this::feedback);
	}

	/** VoActionResult. */
	static ObjectNode done(String message, String code) {
		return Json.obj("result", 0, "message", message, "code", code);
	}

	ObjectNode poster(Request req) {
		ObjectNode user = req.requireUser();
		if (user.path("anonymous").asInt() == 1)
			throw new Router.Failure(401, "请先登录");
		return user;
	}

	static boolean isAdmin(ObjectNode user) {
		return user.path("role").asInt() == 1;
	}

	ObjectNode column(String clipId) {
		ObjectNode column = state.find("columns", "id", clipId);
		if (column == null)
			throw new Router.Failure(404, "栏目不存在");
		return column;
	}

	/** The ids of the "[image=id]" lines of a text, after the given first image. */
	static ArrayNode imageIds(String first, String text) {
		ArrayNode ids = Json.MAPPER.createArrayNode();
		if (first != null && !first.isEmpty())
			ids.add(first);
		Matcher m = IMAGE.matcher(text);
		while (m.find()) {
			if (!m.group(1).equals(first))
				ids.add(m.group(1));
		}
		return ids;
	}

	/** The article HTML of a posted text: a paragraph per line, an image per "[image=id]", wherever it stands in a line. */
	static String html(String text) {
		StringBuilder html = new StringBuilder("<div>");
		for (String line : IMAGE.matcher(text).replaceAll("\n$0\n").split("\n")) {
			Matcher m = IMAGE.matcher(line.trim());
			if (m.matches())
				html.append("<p><img src=\"").append(m.group(1)).append("\"/></p>");
			else if (!line.trim().isEmpty())
				html.append("<p>").append(line.trim().replace("&", "&amp;").replace("<", "&lt;")).append("</p>");
		}
		return html.append("</div>").toString();
	}

	/** Sets an article's title, text, content and images. */
	static void write(ObjectNode article, String title, String text, String imageId) {
		article.put("title", title == null ? "" : title).put("text", text).put("content", html(text));
		article.set("imageIds", imageIds(imageId, text));
	}

	/** An admin publishes to clipId; anyone signed in contributes with clipId "0" to the column in target. */
	Object postArticle(Request req) {
		ObjectNode user = poster(req);
		String clipId = req.param("clipId", "0");
		if (clipId.equals("0"))
			clipId = req.require("target");
		else if (!isAdmin(user))
			throw new Router.Failure(403, "没有管理员权限");
		column(clipId);
		String text = req.param("text", "");
		if (text.trim().isEmpty() && req.param("imageId", null) == null)
			throw new Router.Failure(400, "内容不能为空");
		String id = state.newId("a");
		long now = state.now();
		ObjectNode article = state.list("articles").addObject().put("id", id).put("itemId", "i" + id.substring(1))
				.put("clipId", clipId).put("type", 0).put("articleTime", now).put("updateTime", now)
				.put("source", user.path("name").asText()).put("creator", user.path("userId").asText())
				.put("views", 0).put("shares", 0);
		article.putArray("likedBy");
		write(article, req.param("title"), text, req.param("imageId", null));
		for (String field : new String[] { "note", "tagId", "loc" }) {
			if (req.param(field, null) != null)
				article.put(field, req.param(field));
		}
		if (req.param("note", null) != null)
			article.put("noteUser", user.path("userId").asText());
		article.put("needContact", "1".equals(req.param("card")) ? 1 : 0);
		UserRoutes.bonus(state, user, "post");
		return done("发布成功", "0");
	}

	/** The article of itemId that the user may edit: his own, or any for an admin. */
	ObjectNode ownArticle(Request req) {
		ObjectNode user = poster(req);
		ObjectNode article = state.find("articles", "itemId", req.require("itemId"));
		if (article == null)
			throw new Router.Failure(404, "文章不存在");
		if (!isAdmin(user) && !user.path("userId").asText().equals(article.path("creator").asText()))
			throw new Router.Failure(403, "只能修改自己的文章");
		return article;
	}

	/** ArticleEditText {title, text, imageIds, contact}. */
	Object editText(Request req) {
		ObjectNode article = ownArticle(req);
		return Json.obj("title", article.path("title").asText(), "text", article.path("text").asText(""),
				"imageIds", article.path("imageIds"), "contact", article.get("contact"));
	}

	Object updateArticle(Request req) {
		ObjectNode article = ownArticle(req);
		write(article, req.param("title", article.path("title").asText()), req.param("text", ""), null);
		article.put("updateTime", state.now());
		if (req.param("name", null) != null)
			article.set("contact", Json.obj("name", req.param("name"), "address", req.param("address", ""),
					"phone", req.param("phone", "")));
		return done("修改成功", "0");
	}

	/** A community post, new or (given the one to change) updated; images are ';'-separated ids. */
	Object postContrib(Request req, ObjectNode contrib) {
		ObjectNode user = poster(req);
		String text = req.param("text", "");
		String images = req.param("image", "");
		if (text.trim().isEmpty() && images.isEmpty())
			throw new Router.Failure(400, "内容不能为空");
		long now = state.now();
		if (contrib == null) {
			contrib = state.list("contribs").addObject().put("id", state.newId("ct"))
					.put("userId", user.path("userId").asText()).put("createTime", now);
			UserRoutes.bonus(state, user, "post");
		}
		contrib.put("text", text).put("updateTime", now);
		ArrayNode imageIds = contrib.putArray("imageIds");
		for (String id : images.split(";")) {
			if (!id.isEmpty())
				imageIds.add(id);
		}
		for (String field : new String[] { "loc", "targets" }) {
			if (req.param(field, null) != null)
				contrib.put(field, req.param(field));
		}
		return done("发布成功", "0");
	}

	ObjectNode ownContrib(Request req, String id) {
		ObjectNode user = poster(req);
		ObjectNode contrib = state.find("contribs", "id", id);
		if (contrib == null)
			throw new Router.Failure(404, "帖子不存在");
		if (!isAdmin(user) && !user.path("userId").asText().equals(contrib.path("userId").asText()))
			throw new Router.Failure(403, "只能修改自己的帖子");
		return contrib;
	}

	/** An admin publishes a community post as an article of a column, by its author. */
	Object confirmContrib(Request req) {
		ObjectNode admin = poster(req);
		if (!isAdmin(admin))
			throw new Router.Failure(403, "没有管理员权限");
		ObjectNode contrib = state.find("contribs", "id", req.require("contribId"));
		if (contrib == null)
			throw new Router.Failure(404, "帖子不存在");
		String clipId = req.require("clipId");
		column(clipId);
		String id = state.newId("a");
		long now = state.now();
		ObjectNode author = state.user(contrib.path("userId").asText());
		ObjectNode article = state.list("articles").addObject().put("id", id).put("itemId", "i" + id.substring(1))
				.put("clipId", clipId).put("type", 0).put("articleTime", now).put("updateTime", now)
				.put("source", author == null ? "" : author.path("name").asText())
				.put("creator", contrib.path("userId").asText()).put("contribId", contrib.path("id").asText())
				.put("views", 0).put("shares", 0);
		article.putArray("likedBy");
		write(article, req.param("title"), req.param("text", contrib.path("text").asText()), null);
		if (req.param("note", null) != null)
			article.put("note", req.param("note")).put("noteUser", admin.path("userId").asText());
		if (req.param("tagId", null) != null)
			article.put("tagId", req.param("tagId"));
		return done("发布成功", "0");
	}

	Object destroyContrib(Request req) {
		ObjectNode contrib = ownContrib(req, req.require("contribId"));
		ArrayNode contribs = state.list("contribs");
		for (int i = 0; i < contribs.size(); i++) {
			if (contribs.get(i) == contrib)
				contribs.remove(i);
		}
		return done("删除成功", "0");
	}

	/** QiniuMeta {targetName, token, expireSeconds}: a key prefix of the user and a token good for an hour. */
	Object uploadToken(Request req) {
		ObjectNode user = req.requireUser();
		// The token is only an id kept in "uploadTokens" and checked by lookup and expiry. A Qiniu
		// upload token is instead a signed string that carries its upload policy.
		String token = state.newId("qt");
		state.list("uploadTokens").addObject().put("token", token).put("userId", user.path("userId").asText())
				.put("expire", state.now() + TOKEN_SECONDS);
		return Json.obj("targetName", "up" + user.path("userId").asText() + "-" + token.substring(2),
				"token", token, "expireSeconds", TOKEN_SECONDS);
	}

	/** The upload host: POST file, key and token; the image is then served under its key. QiniuUploadResult {key}. */
	Object upload(Request req) {
		if (!req.method.equals("POST"))
			throw new Router.Failure(404, "no such path: ");
		ObjectNode token = state.find("uploadTokens", "token", req.require("token"));
		if (token == null || token.path("expire").asLong() < state.now())
			throw new Router.Failure(401, "token 无效");
		byte[] file = req.file("file");
		if (file == null || file.length == 0)
			throw new Router.Failure(400, "missing file");
		String key = req.require("key");
		ImageRoutes.store(state, key, file);
		// The hash here is the hex of Java's array hash code. Qiniu's upload answer instead
		// carries an etag computed from a SHA-1 digest of the file content.
		return Json.obj("key", key, "hash", Integer.toHexString(java.util.Arrays.hashCode(file)));
	}

	/** Stores image id turned by degree (90, 180, 270) as newId. */
	Object rotate(Request req) throws IOException {
		req.requireUser();
		byte[] bytes = state.images.get(req.require("id"));
		if (bytes == null)
			throw new Router.Failure(404, "图片不存在");
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
		if (image == null)
			throw new Router.Failure(400, "无法读取图片");
		int degree = req.intParam("degree", 0);
		boolean swap = degree % 180 != 0;
		int w = image.getWidth(), h = image.getHeight();
		AffineTransform turn = new AffineTransform();
		turn.translate(swap ? h / 2.0 : w / 2.0, swap ? w / 2.0 : h / 2.0);
		turn.rotate(Math.toRadians(degree));
		turn.translate(-w / 2.0, -h / 2.0);
		BufferedImage turned = new BufferedImage(swap ? h : w, swap ? w : h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = turned.createGraphics();
		g.drawImage(image, turn, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(turned, bytes[0] == (byte) 0x89 ? "png" : "jpg", out);
		ImageRoutes.store(state, req.require("newId"), out.toByteArray());
		return done("", "0");
	}

	/** Kept with its sender; the answer's result is 0 when there was something to keep. */
	Object feedback(Request req) {
		String content = req.param("content", "");
		if (content.trim().isEmpty())
			return Json.obj("result", 1, "message", "内容不能为空");
		state.list("feedbacks").addObject().put("userId", req.userId()).put("content", content).put("time", state.now());
		return done("谢谢您的反馈", "0");
	}
}
