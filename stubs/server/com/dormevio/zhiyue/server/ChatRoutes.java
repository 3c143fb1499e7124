package com.dormevio.zhiyue.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Chatting: one-to-one conversations (the task of a conversation is the other user's id) and groups
 * ("groups": {id, name, desc, imageId, notice, type 0 open / 1 by approval, max, discover, members, applies}).
 * Messages are kept in "mpMessages" {id, from, task, type 0 text or sticker / 1 image / 2 audio, message,
 * second, sticker, time in ms}; what a user read, cleared, removed or turned off is kept in his "mp"
 * object by task. A message sent by one user is what the other's next poll (mp/list, app counts) returns.
 */
public class ChatRoutes {

	final State state;

	public ChatRoutes(State state) {
		this.state = state;
	}

	public void addTo(Router router) {
		router.on("api/mp/list", this::list)
				.on("api/mp/last", req -> last(req.requireUser()))
				.on("api/mp/text", req -> send(req, 0, req.require("text"), 0, null))
				.on("api/mp/sticker", req -> send(req, 0, "", 0, Json.obj("id", req.require("id"), "icon", req.param("icon"))))
				.on("api/mp/imgId", req -> send(req, 1, req.require("imageId"), 0, null))
				.on("api/mp/audio", this::audio)
				.on("api/mp/clear", req -> mark(req, "cleared", lastId(req.userId(), req.require("taskId"))))
				.on("api/mp/setPush", req -> mark(req, "push", "1".equals(req.require("on")) ? 1 : 0))
				.on("api/mp/remove", this::remove)
				.on("api/mp/delete", this::delete)
				.on("api/mp/apply", this::apply)
				.on("api/mp/group", req -> group(state.find("groups", "id", req.require("groupId")), req.requireUser()))
				.on("api/mp/members", this::members)
				.on("api/discover/users", this::discoverUsers)
				.on("api/discover/groups", this::discoverGroups);
	}

	ObjectNode groupOf(String task) {
		return state.find("groups", "id", task);
	}

	/** The task a message belongs to, as the user sees it: the group, or the other one of the two. */
	String taskOf(JsonNode message, String me) {
		String from = message.path("from").asText(), task = message.path("task").asText();
		return groupOf(task) != null || !task.equals(me) ? task : from;
	}

	boolean sees(JsonNode message, String me) {
		String task = message.path("task").asText();
		ObjectNode group = groupOf(task);
		return group != null ? has(group.path("members"), me) : message.path("from").asText().equals(me) || task.equals(me);
	}

	/** The messages of a task the user still has, oldest first. */
	List<ObjectNode> messages(String me, String task) {
		ObjectNode mine = mp(state.user(me), task);
		List<ObjectNode> found = new ArrayList<ObjectNode>();
		for (JsonNode m : state.list("mpMessages")) {
			if (sees(m, me) && taskOf(m, me).equals(task) && m.path("id").asLong() > mine.path("cleared").asLong()
					&& !has(m.path("removedBy"), me))
				found.add((ObjectNode) m);
		}
		return found;
	}

	long lastId(String me, String task) {
		List<ObjectNode> messages = messages(me, task);
		return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).path("id").asLong();
	}

	/** The user's settings of a task: read, cleared, deleted (message ids), push. */
	static ObjectNode mp(ObjectNode user, String task) {
		ObjectNode all = user.has("mp") ? (ObjectNode) user.get("mp") : user.putObject("mp");
		return all.has(task) ? (ObjectNode) all.get(task) : all.putObject(task).put("push", 1);
	}

	static boolean has(JsonNode ids, String id) {
		for (JsonNode each : ids)
			if (each.asText().equals(id))
				return true;
		return false;
	}

	/** MpMessageBvo as the user sees it: dir 0 for his own, 1 for the others'. */
	ObjectNode message(JsonNode m, String me) {
		ObjectNode from = state.user(m.path("from").asText());
		ObjectNode view = Json.pick(m, "id", "type", "message", "second", "sticker");
		return view.put("dir", m.path("from").asText().equals(me) ? 0 : 1).put("postTime", m.path("time").asLong())
				.put("userId", from.path("userId").asText()).put("name", from.path("name").asText())
				.put("avatar", from.path("avatar").asText(null));
	}

	/**
	 * MpMessageListBvo: the latest size messages, those before "before" or those after "after"; reading marks them
	 * read. A group's notice comes first as a system message (dir 2).
	 */
	Object list(Request req) {
		String me = req.requireUser().path("userId").asText(), task = req.require("task");
		List<ObjectNode> messages = messages(me, task);
		long before = Long.parseLong(req.param("before", "" + Long.MAX_VALUE)), after = Long.parseLong(req.param("after", "0"));
		int size = req.intParam("size", 20);
		List<ObjectNode> page = new ArrayList<ObjectNode>();
		for (ObjectNode m : messages) {
			if (m.path("id").asLong() < before && m.path("id").asLong() > after)
				page.add(m);
		}
		page = after > 0 ? page.subList(0, Math.min(size, page.size())) : page.subList(Math.max(0, page.size() - size), page.size());
		ArrayNode items = Json.MAPPER.createArrayNode();
		for (ObjectNode m : page)
			items.add(message(m, me));
		ObjectNode mine = mp(state.user(me), task);
		if (!page.isEmpty())
			mine.put("read", Math.max(mine.path("read").asLong(), page.get(page.size() - 1).path("id").asLong()));
		ObjectNode group = groupOf(task);
		if (group != null && group.has("notice"))
			items.insert(0, Json.obj("id", 0, "type", 0, "dir", 2, "message", group.path("notice").asText()));
		return Json.obj("items", items);
	}

	/** Sends a message to the task: a user, or a group the sender is in; answers it as MpMessageBvo. */
	ObjectNode send(Request req, int type, String message, int second, ObjectNode sticker) {
		String me = req.requireUser().path("userId").asText(), task = req.require("task");
		ObjectNode group = groupOf(task);
		if (group == null ? state.user(task) == null : !has(group.path("members"), me))
			throw new Router.Failure(404, group == null ? "用户不存在" : "你不在这个群里");
		ObjectNode m = state.list("mpMessages").addObject().put("id", Long.parseLong(state.newId("")))
				.put("from", me).put("task", task).put("type", type).put("message", message).put("second", second)
				.put("time", System.currentTimeMillis());
		if (sticker != null)
			m.set("sticker", sticker);
		mp(state.user(me), task).put("read", m.path("id").asLong());
		return message(m, me);
	}

	/** An audio message: the uploaded file is kept beside the images, under the id the message carries. */
	Object audio(Request req) {
		byte[] bytes = req.file("file");
		if (bytes == null)
			throw new Router.Failure(400, "missing file");
		String id = state.newId("audio");
		state.images.put(id, bytes);
		return send(req, 2, id, req.intParam("len", 0), null);
	}

	Object mark(Request req, String field, long value) {
		mp(req.requireUser(), req.require("taskId")).put(field, value);
		return CommunityRoutes.ok("");
	}

	Object remove(Request req) {
		String me = req.requireUser().path("userId").asText();
		ObjectNode m = state.find("mpMessages", "id", req.require("id"));
		if (m == null || !sees(m, me))
			throw new Router.Failure(404, "消息不存在");
		(m.has("removedBy") ? (ArrayNode) m.get("removedBy") : m.putArray("removedBy")).add(me);
		return CommunityRoutes.ok("");
	}

	/** type 2 leaves a group; otherwise the conversation leaves my list until a new message comes. */
	Object delete(Request req) {
		ObjectNode me = req.requireUser();
		String task = req.require("taskId");
		ObjectNode group = groupOf(task);
		if ("2".equals(req.param("type")) && group != null)
			leave(group, me.path("userId").asText());
		long last = lastId(me.path("userId").asText(), task);
		mp(me, task).put("deleted", last).put("cleared", last);
		return CommunityRoutes.ok("");
	}

	static void leave(ObjectNode group, String userId) {
		ArrayNode members = (ArrayNode) group.path("members");
		for (int i = members.size() - 1; i >= 0; i--)
			if (members.get(i).asText().equals(userId))
				members.remove(i);
	}

	/** An open group takes the user at once, another keeps his application. */
	Object apply(Request req) {
		String me = req.requireUser().path("userId").asText();
		ObjectNode group = state.find("groups", "id", req.require("groupId"));
		if (group == null)
			throw new Router.Failure(404, "群组不存在");
		if (group.path("members").size() >= group.path("max").asInt(Integer.MAX_VALUE))
			return Json.obj("result", 1, "message", "群组已满");
		ArrayNode to = group.path("type").asInt() == 0 ? group.withArray("members") : group.withArray("applies");
		if (!has(to, me))
			to.add(me);
		return CommunityRoutes.ok("");
	}

	/** GroupMeta for a user: visible 1 when he is in it, apply 1 while he waits, push his setting. */
	ObjectNode group(ObjectNode group, ObjectNode user) {
		if (group == null)
			throw new Router.Failure(404, "群组不存在");
		String me = user.path("userId").asText(), id = group.path("id").asText();
		boolean in = has(group.path("members"), me);
		return Json.pick(group, "id", "name", "desc", "imageId", "type", "max").put("members", group.path("members").size())
				.put("visible", in ? 1 : 0).put("apply", has(group.path("applies"), me) ? 1 : 0)
				.put("push", in ? mp(user, id).path("push").asInt() : 0);
	}

	/** DiscoverUsers {items: VoUserMe, next} of the group's members. */
	Object members(Request req) {
		ObjectNode group = state.find("groups", "id", req.require("groupId"));
		if (group == null)
			throw new Router.Failure(404, "群组不存在");
		List<ObjectNode> users = new ArrayList<ObjectNode>();
		for (JsonNode id : group.path("members"))
			users.add(state.user(id.asText()));
		return users(users, Math.max(0, req.intParam("offset", 0)), req.intParam("size", 20));
	}

	ObjectNode users(List<ObjectNode> users, int offset, int size) {
		int end = Math.min(users.size(), offset + size);
		ArrayNode items = Json.MAPPER.createArrayNode();
		for (ObjectNode user : users.subList(Math.min(offset, end), end))
			items.add(Json.pick(user, "userId", "name", "avatar", "desc", "level"));
		return Json.obj("items", items, "next", end < users.size() ? "" + end : "-1");
	}

	/** People to meet (any discover type): the signed-up users other than me, ten at a time; "-1", past the end, starts over. */
	Object discoverUsers(Request req) {
		String me = req.userId();
		List<ObjectNode> users = new ArrayList<ObjectNode>();
		for (JsonNode user : state.list("users"))
			if (user.path("anonymous").asInt() == 0 && !user.path("userId").asText().equals(me))
				users.add((ObjectNode) user);
		return users(users, Math.max(0, req.intParam("offset", 0)), 10);
	}

	/** GroupMetas {items, next}: the groups of a discover type. */
	Object discoverGroups(Request req) {
		ObjectNode me = req.requireUser();
		List<ObjectNode> groups = state.where("groups", "discover", req.require("type"));
		int offset = Math.max(0, req.intParam("offset", 0));
		int end = Math.min(groups.size(), offset + req.intParam("size", 10));
		ArrayNode items = Json.MAPPER.createArrayNode();
		for (ObjectNode group : groups.subList(Math.min(offset, end), end))
			items.add(group(group, me));
		return Json.obj("items", items, "next", end < groups.size() ? "" + end : "-1");
	}

	/** The user's conversations, latest first, as ChattingTask {id, name, avatar, type 0 user / 1 group, count, message, time, push}. */
	List<ObjectNode> tasks(ObjectNode user) {
		String me = user.path("userId").asText();
		Map<String, ObjectNode> last = new LinkedHashMap<String, ObjectNode>();
		for (JsonNode group : state.list("groups"))
			if (has(group.path("members"), me))
				last.put(group.path("id").asText(), null);
		for (JsonNode m : state.list("mpMessages"))
			if (sees(m, me))
				last.put(taskOf(m, me), (ObjectNode) m);
		List<ObjectNode> tasks = new ArrayList<ObjectNode>();
		for (Map.Entry<String, ObjectNode> each : last.entrySet()) {
			String id = each.getKey();
			ObjectNode m = each.getValue(), mine = mp(user, id), group = groupOf(id), other = state.user(id);
			if (m != null && m.path("id").asLong() <= mine.path("deleted").asLong() || group == null && other == null)
				continue;
			int count = 0;
			for (ObjectNode message : messages(me, id))
				count += message.path("id").asLong() > mine.path("read").asLong() && !message.path("from").asText().equals(me) ? 1 : 0;
			ObjectNode named = group != null ? group : other;
			tasks.add(Json.obj("id", id, "name", named.path("name").asText(), "avatar", named.path(group != null ? "imageId" : "avatar").asText(null),
					"type", group != null ? 1 : 0, "count", count, "push", mine.path("push").asInt(),
					"message", m == null ? "" : m.path("type").asInt() == 1 ? "[图片]" : m.path("type").asInt() == 2 ? "[语音]"
							: m.has("sticker") ? "[表情]" : m.path("message").asText(),
					"time", m == null ? 0 : m.path("time").asLong()));
		}
		tasks.sort((a, b) -> Long.compare(b.path("time").asLong(), a.path("time").asLong()));
		return tasks;
	}

	/** ChattingTasksWithDiscover: my conversations and the app's discover types, people and groups. */
	Object last(ObjectNode user) {
		JsonNode discover = state.data.path("discover");
		return Json.obj("tasks", Json.arr(tasks(user)), "pepoleDiscoverTypes", discover.path("people"),
				"groupDiscoverTypes", discover.path("groups"));
	}

	/** Adds to AppCounts the chatting part: unread counts by task, their sum, and the tasks changed since "since" (ms). */
	public static void counts(State state, ObjectNode counts, ObjectNode user, long since) {
		ObjectNode tasks = Json.obj();
		ArrayNode changes = Json.MAPPER.createArrayNode();
		int unread = 0;
		for (ObjectNode task : new ChatRoutes(state).tasks(user)) {
			tasks.put(task.path("id").asText(), task.path("count").asInt());
			unread += task.path("count").asInt();
			if (task.path("time").asLong() > since)
				changes.add(task);
		}
		counts.set("tasks", tasks);
		counts.set("count", Json.obj("mpNew", "" + unread));
		counts.set("mp", Json.obj("time", System.currentTimeMillis(), "changes", changes));
		counts.set("contrib", CommunityRoutes.feedback(state, user.path("userId").asText()));
	}
}
