package com.dormevio.zhiyue.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Function;

/**
 * Accounts: password login and logout, SMS codes, sign-up, phone binding, passwords, SNS binding and the vendors'
 * web sign-in page; the profile, daily sign-in, the score rules' bonuses, settings, contact, and the user's messages,
 * comments, likes and posts.
 * An SMS code is made up here and kept in "smsCodes" ({phone, code}), where a test reads it as a phone would.
 * A code sent up from a phone lands in "smsUp" ({code, phone}), by {@link #smsUp}.
 */
public class UserRoutes {

	/** AppStartup.auth: no such user, wrong password. */
	static final int AUTH_NO_USER = 99, AUTH_BAD_PASSWORD = 100;
	/** VoSendSmsResult.result when the phone belongs to another account. */
	static final int PHONE_CONFLICTED = 79;

	final State state;
	final StartupRoutes startup;
	final Random random = new Random();

	public UserRoutes(State state) {
		this.state = state;
		this.startup = new StartupRoutes(state);
	}

	public void addTo(Router router) {
		router.on("login/check", this::login)
				.on("login/logout", this::logout)
				.on("api/token", req -> ok(req.requireUser().put("pushToken", req.param("token", ""))))
				.on("api/member/sendSms", this::sendSms)
				.on("api/member/verify", req -> codeOk(req) ? ok(null) : fail("验证码错误"))
				.on("api/member/setPwd", this::setPassword)
				.on("api/member/chgPwd", this::changePassword)
				.on("api/member/create", this::create)
				.on("api/member/bind", this::bindPhone)
				.on("api/member/confirm", this::confirm)
				.on("api/member/check", this::check)
				.on("api/member/info", req -> Json.obj("result", 0, "message", req.requireUser().path("phone").asText("")))
				.on("api/trace/sms", req -> ok(state.list("smsTraces").addObject().put("process", req.param("process"))
						.put("step", req.param("step")).put("num", req.param("num")).put("act", req.param("act"))))
				.on("api/user/info", req -> other(found(state.user(req.require("userId")), "用户不存在")))
				.on("api/user/update", this::update)
				.on("api/user/updateDesc", req -> Json.obj("code", 0, "message", "",
						"extra", profileBonus(req.requireUser().put("desc", req.param("desc", ""))).path("desc").asText()))
				.on("api/user/setAddr", req -> ok(profileBonus(req.requireUser().put("addr", req.require("addr")))))
				.on("api/user/sign", this::sign)
				.on("api/user/bind", this::snsBind)
				.under("auth/connect/", this::connect)
				.on("api/unbind", this::unbind)
				.on("api/user/contact", req -> contact(req.requireUser()))
				.on("api/user/saveContact", this::saveContact)
				.on("api/user/saveSetting", this::saveSetting)
				.on("api/user/messages", this::messages)
				.on("api/user/messagesToMe", this::messagesToMe)
				.on("api/user/commentsToMe", this::commentsToMe)
				.on("api/user/comments", this::comments)
				.on("api/user/likes", req -> articlePage(req, a -> has(a.path("likedBy"), req.require("userId"))))
				.on("api/my/liked", req -> articlePage(req, a -> has(a.path("likedBy"), req.requireUser().path("userId").asText())))
				.on("api/user/commentArticles", req -> articlePage(req, a -> commented(a, req.require("userId"))))
				.on("api/user/posts", this::posts)
				.on("api/user/feeds", this::feeds);
	}

	/** Sends a code to the phone as from the phone: what member/check and member/confirm look for. */
	public void smsUp(String phone, String code) {
		state.list("smsUp").addObject().put("phone", phone).put("code", code);
	}

	/** The last code sent to a phone, as the phone received it; null when none was sent. */
	public static String lastCode(State state, String phone) {
		List<ObjectNode> codes = state.where("smsCodes", "phone", phone);
		return codes.isEmpty() ? null : codes.get(codes.size() - 1).path("code").asText();
	}

	// login

	Object login(Request req) {
		String name = req.require("username");
		ObjectNode user = registered("phone", name);
		if (user == null)
			user = registered("name", name);
		if (user == null)
			return Json.obj("result", 1, "auth", AUTH_NO_USER, "message", "用户不存在");
		if (!user.path("password").asText().equals(req.param("password", "")))
			return Json.obj("result", 1, "auth", AUTH_BAD_PASSWORD, "message", "密码错误");
		return signIn(req, user);
	}

	Object logout(Request req) {
		if (req.header("token") != null)
			state.signOut(req.header("token"));
		String device = req.header("device");
		return startup.startup(req, device == null || device.isEmpty() ? null : state.deviceUser(device), null);
	}

	ObjectNode signIn(Request req, ObjectNode user) {
		return startup.startup(req, user, state.signIn(user));
	}

	/** A signed-up user with this field value (device users have no password). */
	ObjectNode registered(String field, String value) {
		for (ObjectNode user : state.where("users", field, value)) {
			if (user.has("password"))
				return user;
		}
		return null;
	}

	// SMS codes and phone accounts

	Object sendSms(Request req) {
		String phone = req.require("phone");
		if (!phone.matches("1[34578]\\d{9}"))
			return fail("手机号格式不正确");
		int type = req.intParam("type", 0);
		ObjectNode owner = registered("phone", phone);
		ObjectNode me = req.user();
		if (type == 2 && owner == null)
			return fail("该手机号尚未注册");
		boolean conflicted = type != 2 && owner != null && owner != me;
		if (conflicted && !"1".equals(req.param("send")))
			return Json.obj("result", PHONE_CONFLICTED, "message", "该手机号已被其他账号使用", "othUser", other(owner));
		String code = String.format("%06d", random.nextInt(1000000));
		String salt = Long.toHexString(random.nextLong());
		state.list("smsCodes").addObject().put("phone", phone).put("code", code);
		// asked to send anyway (send=1), a conflict comes with the code and the user of this app who holds the phone
		return Json.obj("result", conflicted ? PHONE_CONFLICTED : 0, "message", salt, "verify", md5(code + salt),
				"othUser", conflicted ? other(owner).put("appId", startup.app(req).path("id").asText()) : null);
	}

	boolean codeOk(Request req) {
		String code = lastCode(state, req.require("phone"));
		return code != null && code.equals(req.param("code"));
	}

	Object setPassword(Request req) {
		if (!codeOk(req))
			return fail("验证码错误");
		ObjectNode user = registered("phone", req.require("phone"));
		if (user == null)
			return fail("该手机号尚未注册");
		return ok(user.put("password", req.require("password")));
	}

	Object changePassword(Request req) {
		ObjectNode user = req.requireUser();
		if (!user.path("password").asText().equals(req.param("old", "")))
			return fail("原密码错误");
		return ok(user.put("password", req.require("password")));
	}

	/** Sign-up with a phone, its code and a password: AppStartup of the new user with his token. */
	Object create(Request req) {
		if (!codeOk(req))
			return Json.obj("result", 1, "message", "验证码错误");
		String phone = req.require("phone");
		if (registered("phone", phone) != null)
			return Json.obj("result", PHONE_CONFLICTED, "message", "该手机号已注册");
		return signIn(req, newUser(phone, req.param("nick", null), req.require("password"), req.param("avatar", null)));
	}

	ObjectNode newUser(String phone, String nick, String password, String avatar) {
		String id = state.newId("u");
		ObjectNode user = state.list("users").addObject().put("userId", id).put("phone", phone).put("password", password)
				.put("name", nick != null ? nick : "用户" + phone.substring(phone.length() - 4)).put("anonymous", 0)
				.put("level", 1).put("score", 0).put("expr", 0).put("createTime", state.now());
		if (avatar != null)
			user.put("avatar", avatar);
		return user;
	}

	/** Binds a phone (checked by its code) and a password to the SNS account targetId, or else to the user. */
	Object bindPhone(Request req) {
		if (!codeOk(req))
			return fail("验证码错误");
		String targetId = req.param("targetId", null);
		ObjectNode user = targetId != null ? found(state.user(targetId), "用户不存在") : req.requireUser();
		ObjectNode owner = registered("phone", req.require("phone"));
		if (owner != null && owner != user)
			return Json.obj("result", PHONE_CONFLICTED, "message", "该手机号已被其他账号使用");
		user.put("phone", req.require("phone")).put("password", req.param("password", user.path("password").asText("")))
				.put("anonymous", 0);
		if (req.param("nick", null) != null)
			user.put("name", req.param("nick"));
		bonus(state, user, "phone");
		return Json.obj("result", 0, "message", "", "token", state.signIn(user));
	}

	/** Sign-up, or a new password, by a code the phone sent up: AppStartup with the token. */
	Object confirm(Request req) {
		ObjectNode up = state.find("smsUp", "code", req.require("code"));
		if (up == null)
			return Json.obj("result", 1, "message", "尚未收到短信");
		String phone = up.path("phone").asText();
		ObjectNode user = registered("phone", phone);
		if (user == null)
			user = newUser(phone, req.param("nick", null), req.require("password"), req.param("avatar", null));
		else
			user.put("password", req.require("password"));
		return signIn(req, user);
	}

	Object check(Request req) {
		ObjectNode up = state.find("smsUp", "code", req.require("code"));
		return up == null ? fail("尚未收到短信") : Json.obj("result", 0, "message", up.path("phone").asText());
	}

	// SNS accounts

	/**
	 * BindUser: the user of the SNS account (provider, openId) is signed in; a new one is made for an unknown
	 * account, and must bind a phone (member/bind with targetId) before he gets a token.
	 */
	Object snsBind(Request req) {
		String provider = req.require("provider");
		String openId = req.require("openId");
		ObjectNode user = snsUser(provider, openId);
		if (user == null) {
			user = newSnsUser(provider, openId, req.param("name", provider + openId), req.param("avatar", null));
			return Json.obj("needBindPhone", true, "targetId", user.path("userId").asText(), "me", Views.userMe(state, user));
		}
		return Json.obj("needBindPhone", false, "token", state.signIn(user), "me", Views.userMe(state, user));
	}

	/** The user who has bound the SNS account, or null. */
	ObjectNode snsUser(String provider, String openId) {
		for (JsonNode u : state.list("users")) {
			if (openId.equals(u.path("openIds").path(provider).asText(null)))
				return (ObjectNode) u;
		}
		return null;
	}

	/** A user made for a new SNS account; he has no token until he binds a phone (member/bind with targetId). */
	ObjectNode newSnsUser(String provider, String openId, String name, String avatar) {
		ObjectNode user = state.list("users").addObject().put("userId", state.newId("u")).put("anonymous", 0)
				.put("name", name).put("level", 1).put("createTime", state.now());
		if (avatar != null)
			user.put("avatar", avatar);
		snsBound(user, provider, openId);
		return user;
	}

	static void snsBound(ObjectNode user, String provider, String openId) {
		child(user, "openIds").put(provider, openId);
		if (!has(user.path("bindings"), provider))
			user.withArray("bindings").add(provider);
	}

	/**
	 * The vendor's sign-in, as a plain page standing in for it: the page asks for the vendor account and keeps the
	 * browser's token in its form. Sent, the account is bound to the signed-in user (auth/1 when another
	 * user holds it), or its user is signed in (a new one must bind a phone: phone=1 and targetId), and the answer
	 * redirects to auth/0/userId/token on the app's web host, where the app's browser ends.
	 */
	Object connect(Request req) {
		JsonNode vendor = null;
		for (JsonNode v : state.app().path("vendors"))
			vendor = v.path("id").asText().equals(req.path.substring("auth/connect/".length())) ? v : vendor;
		if (vendor == null)
			throw new Router.Failure(404, "不支持的账号");
		String provider = vendor.path("id").asText(), openId = req.param("openId", null);
		String token = req.param("token", req.header("token"));
		if (openId == null)
			return new Router.Answer("text/html; charset=utf-8", ("<html><body><h3>" + vendor.path("name").asText()
					+ " 授权登录</h3><form method=\"post\"><input name=\"openId\" placeholder=\"账号\"/>"
					+ "<input type=\"hidden\" name=\"token\" value=\"" + (token == null ? "" : token) + "\"/>"
					+ "<button type=\"submit\">授权</button></form></body></html>").getBytes(StandardCharsets.UTF_8));
		String web = "http://" + state.app().path("webHost").asText() + "/auth/";
		ObjectNode user = state.userByToken(token), owner = snsUser(provider, openId);
		if (user != null && user.path("anonymous").asInt() != 1) {
			if (owner != null && owner != user)
				return new Router.Redirect(web + "1");
			snsBound(user, provider, openId);
		} else if (owner != null) {
			user = owner;
		} else {
			user = newSnsUser(provider, openId, vendor.path("name").asText() + openId, null);
			return new Router.Redirect(web + "0/" + user.path("userId").asText() + "?phone=1&targetId=" + user.path("userId").asText());
		}
		return new Router.Redirect(web + "0/" + user.path("userId").asText() + "/" + state.signIn(user));
	}

	Object unbind(Request req) {
		ObjectNode user = req.requireUser();
		String target = req.require("target");
		ArrayNode bindings = user.withArray("bindings");
		for (int i = bindings.size() - 1; i >= 0; i--) {
			if (bindings.get(i).asText().equals(target))
				bindings.remove(i);
		}
		child(user, "openIds").remove(target);
		return ok(null);
	}

	// profile

	/** VoUserMe of another user, without his phone. */
	ObjectNode other(ObjectNode user) {
		ObjectNode me = Views.userMe(state, user);
		me.remove("phone");
		return me;
	}

	Object update(Request req) {
		ObjectNode user = req.requireUser();
		if (req.param("name", null) != null) {
			ObjectNode same = registered("name", req.param("name"));
			if (same != null && same != user)
				return fail("昵称已被使用");
			user.put("name", req.param("name"));
		}
		if (req.param("avatar", null) != null)
			user.put("avatar", req.param("avatar"));
		profileBonus(user);
		return ok(null);
	}

	/** A profile with a name, an avatar and a description earns the profile rule's bonus. */
	ObjectNode profileBonus(ObjectNode user) {
		if (!user.path("name").asText("").isEmpty() && !user.path("avatar").asText("").isEmpty()
				&& !user.path("desc").asText("").isEmpty())
			bonus(state, user, "profile");
		return user;
	}

	/** VoUserSign: once a day, the sign-in rule's points and experience; the days signed in a row. */
	Object sign(Request req) {
		ObjectNode user = req.requireUser();
		String today = LocalDate.now().toString();
		if (today.equals(user.path("lastSignedDate").asText()))
			return Json.obj("code", 1, "message", "今天已经签到过了", "userScore", Views.userMe(state, user).get("score"));
		boolean inRow = LocalDate.now().minusDays(1).toString().equals(user.path("lastSignedDate").asText());
		user.put("signedDays", inRow ? user.path("signedDays").asInt() + 1 : 1).put("lastSignedDate", today);
		int score = credit(state, user, rule(state, "sign"));
		return Json.obj("code", 0, "message", "签到成功", "signScore", score, "userScore", Views.userMe(state, user).get("score"));
	}

	/** The app's score rule of a type; an empty one when it has none. */
	static JsonNode rule(State state, String type) {
		for (JsonNode r : state.app().path("scoreRules")) {
			if (type.equals(r.path("type").asText()))
				return r;
		}
		return Json.MAPPER.createObjectNode();
	}

	/** The bonus the app announces for a user's first act of a kind (phone, profile, post, shareArticle ...), credited once. */
	static void bonus(State state, ObjectNode user, String type) {
		if (user != null && !has(user.path("bonuses"), type) && rule(state, type).path("score").asInt() > 0) {
			user.withArray("bonuses").add(type);
			credit(state, user, rule(state, type));
		}
	}

	/**
	 * Adds a rule's points and experience to the user, today's within the day's maximum (rule dayMax); his level
	 * follows his experience. Answers the points added.
	 */
	static int credit(State state, ObjectNode user, JsonNode rule) {
		String today = LocalDate.now().toString();
		if (!today.equals(user.path("scoreDate").asText()))
			user.put("scoreDate", today).put("scoreToday", 0).put("exprToday", 0);
		JsonNode max = rule(state, "dayMax");
		int score = cap(rule.path("score").asInt(), max.path("score"), user.path("scoreToday").asInt());
		int expr = cap(rule.path("expr").asInt(), max.path("expr"), user.path("exprToday").asInt());
		user.put("score", user.path("score").asInt() + score).put("scoreToday", user.path("scoreToday").asInt() + score)
				.put("expr", user.path("expr").asInt() + expr).put("exprToday", user.path("exprToday").asInt() + expr)
				.put("level", Views.level(state, user.path("expr").asInt()));
		return score;
	}

	/** What may be added today to what was earned today within the day's maximum. */
	static int cap(int add, JsonNode max, int today) {
		return add <= 0 ? add : Math.max(0, Math.min(add, max.asInt(Integer.MAX_VALUE) - today));
	}

	ObjectNode contact(ObjectNode user) {
		return Json.pick(user.path("contact"), "name", "address", "phone").put("userId", user.path("userId").asText());
	}

	Object saveContact(Request req) {
		ObjectNode user = req.requireUser();
		user.putObject("contact").put("name", req.param("name", "")).put("address", req.param("address", ""))
				.put("phone", req.param("phone", ""));
		return contact(user);
	}

	/** One setting, sent as its key and value (push, pushT1, disT1, wLikes ...). */
	Object saveSetting(Request req) {
		ObjectNode settings = child(req.requireUser(), "settings");
		for (String key : req.params.keySet())
			settings.put(key, req.params.get(key));
		return ok(null);
	}

	// messages, comments and articles

	/** Messages {items, next} of the user, newest first; type -1 all, else one type. */
	Object messages(Request req) {
		String userId = req.requireUser().path("userId").asText();
		String type = req.param("type", "-1");
		List<ObjectNode> mine = new ArrayList<ObjectNode>();
		for (ObjectNode m : newest(state.where("messages", "toUserId", userId), "time")) {
			if ("-1".equals(type) || type.equals(m.path("type").asText()))
				mine.add(m);
		}
		return page(req, mine, m -> {
			ObjectNode item = m.deepCopy().put("time", m.path("time").asLong() * 1000);
			item.set("user", Views.userInfo(state.user(m.path("userId").asText(null))));
			return item;
		});
	}

	/** Message2MeListBvo: the system's messages to the user. */
	Object messagesToMe(Request req) {
		String userId = req.requireUser().path("userId").asText();
		List<ObjectNode> mine = new ArrayList<ObjectNode>();
		for (ObjectNode m : newest(state.where("messages", "toUserId", userId), "time")) {
			if (!m.has("userId"))
				mine.add(m);
		}
		return page(req, mine, m -> {
			ObjectNode article = state.find("articles", "id", m.path("articleId").asText(null));
			return Json.obj("text", m.path("msg").asText(), "createTime", m.path("time").asLong() * 1000,
					"jumpingArticleId", article == null ? null : article.path("id").asText(),
					"jumpingArticleTitle", article == null ? null : article.path("title").asText());
		});
	}

	/** CommentMessageListBvo: others' comments on the user's articles. */
	Object commentsToMe(Request req) {
		String userId = req.requireUser().path("userId").asText();
		List<ObjectNode> toMe = new ArrayList<ObjectNode>();
		for (ObjectNode c : newest(state.list("comments"), "createTime")) {
			ObjectNode article = state.find("articles", "id", c.path("articleId").asText());
			if (article != null && userId.equals(article.path("creator").asText()) && !userId.equals(c.path("userId").asText()))
				toMe.add(c);
		}
		return page(req, toMe, c -> {
			ObjectNode article = state.find("articles", "id", c.path("articleId").asText());
			ObjectNode from = state.user(c.path("userId").asText());
			return Json.obj("commentId", c.path("id").asText(), "articleId", article.path("id").asText(),
					"jumpingArticleId", article.path("id").asText(), "title", article.path("title").asText(),
					"text", c.path("text").asText(), "commentType", c.path("type").asInt(), "createTime", c.path("createTime").asLong() * 1000,
					"displayName", from == null ? null : from.path("name").asText(),
					"avatar", from == null ? null : from.path("avatar").asText(null));
		});
	}

	/** MyCommentBvo list: a page (from 1) of the user's comments, newest first. */
	Object comments(Request req) {
		String userId = req.param("userId", req.requireUser().path("userId").asText());
		List<ObjectNode> own = newest(state.where("comments", "userId", userId), "createTime");
		int size = req.intParam("size", state.app().path("pageSize").asInt(10));
		int from = Math.min(own.size(), (Math.max(req.intParam("page", 1), 1) - 1) * size);
		ArrayNode items = Json.MAPPER.createArrayNode();
		for (ObjectNode c : own.subList(from, Math.min(own.size(), from + size))) {
			ObjectNode article = state.find("articles", "id", c.path("articleId").asText());
			items.add(Json.obj("id", c.path("id").asText(), "text", c.path("text").asText(), "type", c.path("type").asInt(),
					"createTime", c.path("createTime").asLong(), "images", c.get("images"), "seconds", c.get("seconds"),
					"articleTitle", article == null ? null : article.path("title").asText()));
		}
		return items;
	}

	/** ClipItemPage of the articles that pass. */
	Object articlePage(Request req, java.util.function.Predicate<ObjectNode> which) {
		List<ObjectNode> found = new ArrayList<ObjectNode>();
		for (ObjectNode a : newest(state.list("articles"), "articleTime")) {
			if (which.test(a))
				found.add(a);
		}
		ObjectNode page = (ObjectNode) page(req, found, a -> Views.article(state, a, req.userId(), "1".equals(req.param("full"))));
		page.set("articles", page.remove("items"));
		return page;
	}

	/** VoArticles of the articles the user wrote. */
	Object posts(Request req) {
		String userId = req.require("userId");
		return page(req, newest(state.where("articles", "creator", userId), "articleTime"),
				a -> Views.article(state, a, req.userId(), true));
	}

	/** VoUserFeeds: every column's articles, newest first, each with its column. */
	Object feeds(Request req) {
		List<ObjectNode> inColumns = new ArrayList<ObjectNode>();
		for (ObjectNode a : newest(state.list("articles"), "articleTime")) {
			if (state.find("columns", "id", a.path("clipId").asText()) != null)
				inColumns.add(a);
		}
		return page(req, inColumns, a -> Json.obj("feedId", a.path("itemId").asText(),
				"article", Views.article(state, a, req.userId(), "1".equals(req.param("full"))),
				"clip", Views.clipInfo(state, state.find("columns", "id", a.path("clipId").asText()))));
	}

	boolean commented(ObjectNode article, String userId) {
		for (ObjectNode c : state.where("comments", "articleId", article.path("id").asText())) {
			if (userId.equals(c.path("userId").asText()))
				return true;
		}
		return false;
	}

	// helpers

	/** {items, next}: a page from offset; next is the following offset, or "-1" at the end. */
	Object page(Request req, List<ObjectNode> all, Function<ObjectNode, JsonNode> view) {
		int offset = Math.min(all.size(), req.intParam("offset", 0));
		int end = Math.min(all.size(), offset + req.intParam("size", state.app().path("pageSize").asInt(10)));
		ArrayNode items = Json.MAPPER.createArrayNode();
		for (ObjectNode item : all.subList(offset, end))
			items.add(view.apply(item));
		return Json.obj("items", items, "next", end < all.size() ? "" + end : "-1");
	}

	static List<ObjectNode> newest(Iterable<? extends JsonNode> items, String timeField) {
		List<ObjectNode> sorted = new ArrayList<ObjectNode>();
		for (JsonNode item : items)
			sorted.add((ObjectNode) item);
		sorted.sort((a, b) -> Long.compare(b.path(timeField).asLong(), a.path(timeField).asLong()));
		return sorted;
	}

	static ObjectNode child(ObjectNode parent, String name) {
		return parent.get(name) instanceof ObjectNode ? (ObjectNode) parent.get(name) : parent.putObject(name);
	}

	static boolean has(JsonNode values, String value) {
		for (JsonNode v : values) {
			if (v.asText().equals(value))
				return true;
		}
		return false;
	}

	static ObjectNode found(ObjectNode item, String message) {
		if (item == null)
			throw new Router.Failure(404, message);
		return item;
	}

	/** VoActionResult / ResultMessage of a change made. */
	static ObjectNode ok(Object changed) {
		return Json.obj("result", 0, "message", "");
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
