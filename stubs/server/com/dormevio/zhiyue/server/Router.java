package com.dormevio.zhiyue.server;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the route of a path and writes its answer: a String as text, an {@link Answer} as it is, a
 * {@link Redirect} as a 302, anything else as JSON. Paths are given without the leading '/', e.g. "api/app/startup".
 */
public class Router implements HttpHandler {

	public interface Route {
		Object answer(Request req) throws Exception;
	}

	/** Raw bytes with their content type. */
	public static class Answer {
		final String type;
		final byte[] body;

		public Answer(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	/** A redirect (302) to the location. */
	public static class Redirect {
		final String location;

		public Redirect(String location) {
			this.location = location;
		}
	}

	/** Ends a request with an HTTP status and a {"result", "message"} body. */
	public static class Failure extends RuntimeException {
		final int status;

		public Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	final State state;
	final Map<String, Route> paths = new HashMap<String, Route>();
	final Map<String, Route> prefixes = new HashMap<String, Route>();

	Router(State state) {
		this.state = state;
	}

	public Router on(String path, Route route) {
		paths.put(path, route);
		return this;
	}

	/** A route for every path starting with prefix that has no route of its own; longer prefixes first. */
	public Router under(String prefix, Route route) {
		prefixes.put(prefix, route);
		return this;
	}

	Route find(String path) {
		Route route = paths.get(path);
		if (route != null)
			return route;
		String best = null;
		for (String prefix : prefixes.keySet()) {
			if (path.startsWith(prefix) && (best == null || prefix.length() > best.length()))
				best = prefix;
		}
		return best == null ? null : prefixes.get(best);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			Request req;
			synchronized (state) {
				req = new Request(ex, state);
				Route route = find(req.path);
				if (route == null)
					throw new Failure(404, "no such path: " + req.path);
				Object answer = route.answer(req);
				if (answer instanceof Redirect) {
					status = 302;
					ex.getResponseHeaders().set("Location", ((Redirect) answer).location);
					body = new byte[0];
				} else if (answer instanceof Answer) {
					type = ((Answer) answer).type;
					body = ((Answer) answer).body;
				} else if (answer instanceof String) {
					type = "text/plain; charset=utf-8";
					body = ((String) answer).getBytes(StandardCharsets.UTF_8);
				} else {
					body = Json.bytes(answer);
				}
				// ContentFetcher keeps vip on with "vip: 1" and revokes it when the header is missing
				ObjectNode user = req.path.startsWith("api/") ? req.user() : null;
				if (user != null && user.path("vip").asInt() == 1)
					ex.getResponseHeaders().add("vip", "1");
			}
		} catch (Failure f) {
			status = f.status;
			body = Json.bytes(Json.obj("result", 1, "message", f.getMessage()));
		} catch (Exception e) {
			status = 500;
			body = Json.bytes(Json.obj("result", 1, "message", String.valueOf(e)));
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
