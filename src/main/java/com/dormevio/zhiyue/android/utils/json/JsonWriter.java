/*
 * Serializes any object to a JSON string with the shared mapper. Jackson processing errors become
 * a JsonFormaterException with the same message; the cause is not kept.
 */
package com.dormevio.zhiyue.android.utils.json;

import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.fasterxml.jackson.core.JsonProcessingException;

public class JsonWriter {

	public static String writeValue(Object value) throws JsonFormaterException {
		try {
			return JsonObjectMapper.getObjectMapper().writeValueAsString(value);
		} catch (JsonProcessingException e) {
			throw new JsonFormaterException(e.getMessage());
		}
	}
}
