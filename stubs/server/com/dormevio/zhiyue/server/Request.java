package com.dormevio.zhiyue.server;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One request as the app sends it: the parameters HttpParamFactory builds, from the query, a url-encoded
 * form or a multipart form (whose file parts land in {@link #file}), and the headers SnsAuthHandler adds
 * (app, device, ver, portal, token; Sign is not checked).
 */
public class Request {

	static final Pattern DISPOSITION = Pattern.compile("name=\"([^\"]*)\"(; *filename=\"([^\"]*)\")?");

	public final String method;
	/** The path without its leading '/', e.g. "api/clip/items". */
	public final String path;
	public final byte[] body;
	final HttpExchange ex;
	final State state;
	final Map<String, String> params = new HashMap<String, String>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();

	Request(HttpExchange ex, State state) throws IOException {
		this.ex = ex;
		this.state = state;
		this.method = ex.getRequestMethod();
		this.path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
		this.body = ex.getRequestBody().readAllBytes();
		parseForm(ex.getRequestURI().getRawQuery());
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("application/x-www-form-urlencoded"))
			parseForm(new String(body, StandardCharsets.ISO_8859_1));
		else if (type.startsWith("multipart/form-data"))
			parseMultipart(type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
	}

	public String param(String name) {
		return params.get(name);
	}

	public String param(String name, String otherwise) {
		String value = params.get(name);
		return value == null || value.isEmpty() ? otherwise : value;
	}

	public int intParam(String name, int otherwise) {
		try {
			return Integer.parseInt(param(name, "" + otherwise).trim());
		} catch (NumberFormatException e) {
			throw new Router.Failure(400, name + " is not a number");
		}
	}

	public String require(String name) {
		String value = param(name, null);
		if (value == null)
			throw new Router.Failure(400, "missing " + name);
		return value;
	}

	/** The bytes of an uploaded file part. */
	public byte[] file(String name) {
		return files.get(name);
	}

	public String header(String name) {
		return ex.getRequestHeaders().getFirst(name);
	}

	/** The host the app used to reach this server, e.g. "127.0.0.1:8080". */
	public String host() {
		String host = header("Host");
		return host != null ? host : ZhiyueServer.host();
	}

	/** The user of the request's token, or else the device's own anonymous user; null when neither is sent. */
	public ObjectNode user() {
		ObjectNode user = state.userByToken(header("token"));
		if (user == null && header("device") != null && !header("device").isEmpty())
			user = state.deviceUser(header("device"));
		return user;
	}

	/** The user of the request; fails with 401 when there is none. */
	public ObjectNode requireUser() {
		ObjectNode user = user();
		if (user == null)
			throw new Router.Failure(401, "请先登录");
		return user;
	}

	public String userId() {
		ObjectNode user = user();
		return user == null ? null : user.path("userId").asText();
	}

	void parseForm(String form) {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	void parseMultipart(String boundary) {
		byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, mark, 0);
		while (at >= 0) {
			int start = at + mark.length + 2;
			int next = indexOf(body, mark, start);
			if (next < 0)
				break;
			int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, split - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, split + 4, next - 2);
			Matcher m = DISPOSITION.matcher(head);
			if (m.find()) {
				if (m.group(2) != null)
					files.put(m.group(1), content);
				else
					params.put(m.group(1), new String(content, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j])
					continue outer;
			}
			return i;
		}
		return -1;
	}
}
