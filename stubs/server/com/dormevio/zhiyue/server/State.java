package com.dormevio.zhiyue.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The server's data, in memory: it starts as the seed (seed.json beside this class) and every change
 * the app makes is made to it. Lists are arrays of objects in {@link #data}; uploaded images are bytes.
 */
public class State {

	/** The seed as changed since: "app", "columns", "articles", "users", ... */
	public final ObjectNode data;
	/** Image bytes by image id. */
	public final Map<String, byte[]> images = new HashMap<String, byte[]>();
	final Map<String, String> tokens = new HashMap<String, String>();
	long lastId = 10000;

	State(ObjectNode data) {
		this.data = data;
	}

	static State fromSeed() throws IOException {
		try (InputStream in = State.class.getResourceAsStream("seed.json")) {
			if (in == null)
				throw new IOException("seed.json is not beside " + State.class.getName());
			return new State((ObjectNode) Json.MAPPER.readTree(in));
		}
	}

	public ObjectNode app() {
		return (ObjectNode) data.get("app");
	}

	/** The named list, made empty when the seed has none. */
	public ArrayNode list(String name) {
		JsonNode list = data.get(name);
		return list instanceof ArrayNode ? (ArrayNode) list : data.putArray(name);
	}

	public List<ObjectNode> where(String list, String field, String value) {
		List<ObjectNode> found = new ArrayList<ObjectNode>();
		for (JsonNode item : list(list)) {
			if (value != null && value.equals(item.path(field).asText(null)))
				found.add((ObjectNode) item);
		}
		return found;
	}

	public ObjectNode find(String list, String field, String value) {
		List<ObjectNode> found = where(list, field, value);
		return found.isEmpty() ? null : found.get(0);
	}

	public ObjectNode user(String userId) {
		return find("users", "userId", userId);
	}

	public ObjectNode userByToken(String token) {
		return token == null ? null : user(tokens.get(token));
	}

	/** A new token for the user, as handed out on sign-in. */
	public String signIn(ObjectNode user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user.path("userId").asText());
		return token;
	}

	public void signOut(String token) {
		tokens.remove(token);
	}

	/** The anonymous user of a device, made on its first request. */
	public ObjectNode deviceUser(String device) {
		ObjectNode user = find("users", "device", device);
		if (user == null) {
			String id = newId("u");
			user = list("users").addObject().put("userId", id).put("device", device).put("anonymous", 1)
					.put("name", "游客" + id.substring(1)).put("createTime", now());
		}
		return user;
	}

	public String newId(String prefix) {
		return prefix + (++lastId);
	}

	/** Seconds since the epoch, the unit of the times the state keeps (answers give milliseconds where the app reads them so). */
	public long now() {
		return System.currentTimeMillis() / 1000;
	}
}
