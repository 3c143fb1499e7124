/*
 * Checks the execute modes of ContentProviderTemplateMethod with an anonymous subclass whose
 * server and store are the two fields. The test changes those fields between runs.
 */
package com.dormevio.zhiyue.android.api.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;

import org.apache.http.HttpException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentProviderTemplateMethodTest {

	String server;
	String stored;

	String run(ExcuteType type) throws Exception {
		return new ContentProviderTemplateMethod<String>(null) {
			protected String getContentFromInternet() throws HttpException {
				// A null server value makes the fetch throw HttpException.
				if (server == null)
					throw new HttpException("server gone");
				return server;
			}

			protected String parseContent(String content) {
				return content;
			}

			protected void storeContent(String content) {
				stored = content;
			}

			protected String readContentFromStore() {
				return stored;
			}

			protected String getFileType() {
				return "test";
			}
		}.execute(type);
	}

	@Test
	public void localReadsOnlyTheStoreAndRemoteOnlyLeavesItAlone() throws Exception {
		server = "v2";
		assertNull(run(ExcuteType.LOCAL));
		assertEquals("v2", run(ExcuteType.REMOTE_ONLY));
		assertNull(stored);
		assertEquals("v2", run(ExcuteType.LOCAL_FIRST));
		server = "v3";
		assertEquals("v2", run(ExcuteType.LOCAL_FIRST));
	}
}
