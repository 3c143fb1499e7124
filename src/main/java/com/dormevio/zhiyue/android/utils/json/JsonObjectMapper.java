/*
 * Creates the single shared Jackson mapper once, when the class loads, and configures it before
 * any caller can reach it.
 */
package com.dormevio.zhiyue.android.utils.json;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * 全局共用的 ObjectMapper。缓存到本地的对象会被再读回来，派生出的只读属性不能让解析失败
 */
public class JsonObjectMapper {

	private static final ObjectMapper objectMapper = create();

	private static ObjectMapper create() {
		ObjectMapper om = new ObjectMapper();
		// Unknown JSON fields are skipped instead of raising an error.
		om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// Objects with no serializable properties are written as {} instead of throwing.
		om.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
		return om;
	}

	public static ObjectMapper getObjectMapper() {
		return objectMapper;
	}
}
