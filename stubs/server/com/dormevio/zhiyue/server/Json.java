package com.dormevio.zhiyue.server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/** JSON with Jackson: answers are built as trees. */
public final class Json {

	public static final ObjectMapper MAPPER = new ObjectMapper();

	private Json() {
	}

	/** An object of name/value pairs; null values are left out. */
	public static ObjectNode obj(Object... pairs) {
		ObjectNode node = MAPPER.createObjectNode();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (pairs[i + 1] != null)
				node.set((String) pairs[i], node(pairs[i + 1]));
		}
		return node;
	}

	public static ArrayNode arr(Iterable<?> values) {
		ArrayNode node = MAPPER.createArrayNode();
		for (Object value : values)
			node.add(node(value));
		return node;
	}

	public static JsonNode node(Object value) {
		return value instanceof JsonNode ? (JsonNode) value : MAPPER.valueToTree(value);
	}

	/** The named fields of an object that it has, copied. */
	public static ObjectNode pick(JsonNode from, String... names) {
		ObjectNode node = MAPPER.createObjectNode();
		for (String name : names) {
			if (from.has(name))
				node.set(name, from.get(name).deepCopy());
		}
		return node;
	}

	public static byte[] bytes(Object value) {
		try {
			return MAPPER.writeValueAsBytes(value);
		} catch (JsonProcessingException e) {
			throw new IllegalStateException(e);
		}
	}
}
