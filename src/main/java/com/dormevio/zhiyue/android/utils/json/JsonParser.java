/*
 * Converts JSON text into typed lists, TreeMaps, HashSets and single objects through Jackson, and
 * into org.json objects. Each Jackson conversion has a static form taking an ObjectMapper. Some
 * also have a static Ex variant that uses the mapper from JsonObjectMapper, and an instance form
 * that uses the mapper captured at construction. The Jackson paths report every failure, including
 * null or empty input, as DataParserException, while the org.json helpers return null instead.
 */
package com.dormevio.zhiyue.android.utils.json;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	public static final String EMPTY_CONTENT_MSG = "";
	final ObjectMapper objectMapper;

	public JsonParser() {

		objectMapper = JsonObjectMapper.getObjectMapper();
	}

	public static <T> List<T> getArrayEx(String content, Class<T> clz) throws DataParserException {

		return getArray(JsonObjectMapper.getObjectMapper(), content, clz);
	}

	/**
	 * Builds an ArrayList type of clz and reads the whole content into it. Null or empty content
	 * skips the read and reaches the final throw. Jackson IO errors report the offending content,
	 * and any other throwable reports only its message.
	 */
	public static <T> List<T> getArray(ObjectMapper om, String content, Class<T> clz) throws DataParserException {

		try {
			if (content != null && content.length() > 0) {
				JavaType type = TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, clz);

				List<T> list = om.readValue(content, type);

				return list;
			}
		} catch (IOException e) {
			throw new DataParserException("get array from " + content);
		} catch (Throwable t) {
			throw new DataParserException("parser json failed : " + t.getMessage());
		}
		throw new DataParserException("get array from " + content);
	}

	public <T> List<T> getArray(String content, Class<T> clz) throws DataParserException {

		return getArray(objectMapper, content, clz);
	}

	public <T, V> Map<T, V> getMap(String content, Class<T> keyClz, Class<V> valueClz) throws DataParserException {

		return getMap(objectMapper, content, keyClz, valueClz);
	}

	public static <T, V> Map<T, V> getMapEx(String content, Class<T> keyClz, Class<V> valueClz)
			throws DataParserException {

		return getMap(JsonObjectMapper.getObjectMapper(), content, keyClz, valueClz);
	}

	/**
	 * Mirrors getArray, but reads into a TreeMap keyed by keyClz. The result therefore iterates in
	 * key order.
	 */
	public static <T, V> Map<T, V> getMap(ObjectMapper om, String content, Class<T> keyClz, Class<V> valueClz)
			throws DataParserException {

		try {
			if (content != null && content.length() > 0) {
				// A TreeMap needs comparable keys; a failure while inserting is caught by the
				// Throwable branch and reported as a parse failure.
				JavaType type = TypeFactory.defaultInstance().constructMapType(TreeMap.class, keyClz, valueClz);

				Map<T, V> list = om.readValue(content, type);

				return list;
			}
		} catch (IOException e) {
			throw new DataParserException("get map from " + content);
		} catch (Throwable t) {
			throw new DataParserException("parser json failed : " + t.getMessage());
		}
		throw new DataParserException("get map from " + content);
	}

	/**
	 * Reads into a HashSet, so duplicates collapse and order is lost: [1,1,2] yields a set of two
	 * elements.
	 */
	public static <T> HashSet<T> getHashSet(ObjectMapper om, String content, Class<T> clz) throws DataParserException {

		try {
			if (content != null && content.length() > 0) {
				JavaType type = TypeFactory.defaultInstance().constructCollectionType(HashSet.class, clz);

				HashSet<T> list = om.readValue(content, type);

				return list;
			}
		} catch (IOException e) {
			throw new DataParserException("get hashSet from " + content);
		} catch (Throwable t) {
			throw new DataParserException("parser json failed : " + t.getMessage());
		}
		throw new DataParserException("get hashSet from " + content);
	}

	public <T> HashSet<T> getHashSet(String content, Class<T> clz) throws DataParserException {

		return getHashSet(objectMapper, content, clz);
	}

	public static <T> T getValueEx(String content, Class<T> clz) throws DataParserException {

		return getValue(JsonObjectMapper.getObjectMapper(), content, clz);
	}

	/**
	 * Only content starting with '{' is read, so a JSON array or leading whitespace is rejected
	 * with a fixed message before Jackson is called. A DataParserException thrown inside the try
	 * is caught by one of the two handlers and rethrown with the same message.
	 */
	public static <T> T getValue(ObjectMapper om, String content, Class<T> clz) throws DataParserException {

		try {
			if (content != null && content.length() > 0) {
				if (content.startsWith("{")) {
					return om.readValue(content, clz);
				} else {
					throw new DataParserException("系统忙，请稍候再试");
				}
			} else {
				throw new DataParserException(EMPTY_CONTENT_MSG);
			}
		} catch (IOException e) {
			throw new DataParserException(e.getMessage());
		} catch (Throwable t) {
			throw new DataParserException(t.getMessage());
		}
	}

	public <T> T getValue(String content, Class<T> clz) throws DataParserException {

		return getValue(objectMapper, content, clz);
	}

	/**
	 * Returns null for null, empty or malformed data; parse errors are only printed, so callers
	 * must null-check.
	 */
	public JSONObject toJsonObject(String data) {

		JSONObject jsonObject = null;
		try {
			if (data != null && data.length() > 0) {
				jsonObject = new JSONObject(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Same contract as toJsonObject, for array text.
	 */
	public JSONArray toJsonArray(String data) {

		JSONArray jsonArray = null;
		try {
			if (data != null && data.length() > 0) {
				jsonArray = new JSONArray(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}
}
