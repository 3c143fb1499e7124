/*
 * Checks that app startup against the test server returns the seed app's build parameters and a
 * non-empty column list headed by 首页.
 */
package com.dormevio.zhiyue.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

public class StartupTest extends ServerTestBase {

	@Test
	public void appStartupGivesTheColumns() throws Exception {
		AppStartup startup = model.appStartup(null, false, false, false);
		// The id is compared as a string by concatenating it with an empty string.
		assertEquals(APP_ID, "" + startup.getBuildParam().getId());
		ClipMetaList clips = model.getAppClips();
		assertTrue(clips.size() > 0);
		assertEquals("首页", clips.get(0).getName());
	}
}
