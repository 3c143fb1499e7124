/*
 * Checks that JsonParser reads a cached BuildParam whose JSON holds properties the class has no
 * setter for. It also checks that JsonWriter's output parses back to the same name.
 */
package com.dormevio.zhiyue.android.utils.json;

import static org.junit.Assert.assertEquals;

import com.dormevio.zhiyue.android.api.model.meta.BuildParam;

import org.junit.Test;

public class JsonObjectMapperTest {

	@Test
	public void cachedBeanWithPropertiesItHasNoSetterForReadsBack() throws Exception {
		// a cached bean carries derived getters (no setter) and newer server fields
		String json = "{\"id\":7,\"name\":\"知悦\",\"tradeClosed\":true,\"newField\":{\"a\":1}}";
		BuildParam param = JsonParser.getValueEx(json, BuildParam.class);
		assertEquals(7, param.getId());
		// Writing the bean out and parsing it again must keep its name.
		assertEquals("知悦", JsonParser.getValueEx(JsonWriter.writeValue(param), BuildParam.class).getName());
	}
}
