package com.dormevio.zhiyue.server;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * What the frame calls beyond start-up: the app's counts, its version, clicks and shows the app reports
 * ("clicks", "shows"; a click on a provider's phone counts among its calls), and a column item removed by an
 * admin or its author.
 */
public class FrameRoutes {

	final State state;
	final StartupRoutes startup;

	public FrameRoutes(State state) {
		this.state = state;
		this.startup = new StartupRoutes(state);
	}

	public void addTo(Router router) {
		router.on("api/app/counts", req -> startup.counts(req, req.user()))
				.on("api/version", req -> Json.pick(state.app().path("version"), "version", "minVer", "url", "changes"))
				.on("api/user/click", req -> {
					ObjectNode sp = "sp".equals(req.param("type")) ? state.find("sps", "id", req.param("articleId")) : null;
					if (sp != null)
						sp.put("calls", sp.path("calls").asInt() + 1);
					return record("clicks", req, "type", "num", "articleId", "imageId");
				})
				.on("api/user/show", req -> record("shows", req, "type", "id"))
				.on("api/user/removeItem", this::removeItem);
	}

	ObjectNode record(String list, Request req, String... fields) {
		ObjectNode entry = Json.obj("userId", req.userId(), "time", state.now());
		for (String field : fields)
			entry.put(field, req.param(field));
		state.list(list).add(entry);
		return Json.obj("result", 0);
	}

	ObjectNode removeItem(Request req) {
		ObjectNode article = state.find("articles", "itemId", req.require("itemId"));
		if (article == null)
			throw new Router.Failure(404, "没有这篇文章");
		if (!PostRoutes.isAdmin(req.user()) && !req.userId().equals(article.path("creator").asText()))
			throw new Router.Failure(403, "没有权限");
		for (int i = 0; i < state.list("articles").size(); i++) {
			if (state.list("articles").get(i) == article)
				state.list("articles").remove(i);
		}
		return Json.obj("result", 0, "message", "已删除");
	}
}
