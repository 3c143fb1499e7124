/*
 * Checks what the model still returns after the test server stops, for each ExcuteType. Each test
 * first loads data while the server runs, then stops it and expects every read that needs the
 * server to throw HttpException.
 */
package com.dormevio.zhiyue.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.apache.http.HttpException;
import org.junit.Test;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteTrace;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.manager.ClipManager;
import com.dormevio.zhiyue.android.model.meta.card.CardLink.ShowType;
import com.dormevio.zhiyue.server.ZhiyueServer;

/** What the app reads once the server is gone: the copies it stored on disk, by ExcuteType. */
public class DiskCacheTest extends ServerTestBase {

	@Test
	public void aColumnFallsBackToItsStoredPageButCannotLoadMore() throws Exception {
		model.appStartup(null, false, false, false);
		String userId = model.getUserId();
		ClipManager clips = model.getClipManager();
		clips.getNewRemote(userId, "1001", ShowType.CARD, new ExcuteTrace(), null);
		ZhiyueServer.stop();
		// Called on column 1001 before the reads below, which the test expects to come only from
		// what was stored while the server ran.
		clips.invalidData("1001", null);

		// REMOTE_FIRST: the stored first page
		assertEquals(Arrays.asList("a1", "a2", "a3"),
				clips.getNewRemote(userId, "1001", ShowType.CARD, new ExcuteTrace(), null).articleIds());
		// REMOTE_ONLY: the next page is never stored
		try {
			clips.getMore("1001", ShowType.CARD, new ExcuteTrace(), null);
			fail("the next page needs the server");
		} catch (HttpException expected) {
		}
		// LOCAL_FIRST: a column never loaded has nothing stored to read
		try {
			// Column 1002 was never loaded, so with the server stopped getNew must throw.
			clips.getNew(userId, "1002", ShowType.CARD, new ExcuteTrace(), null);
			fail("nothing stored for 1002");
		} catch (HttpException expected) {
		}
	}

	@Test
	public void localReadsOnlyWhatStartUpStored() throws Exception {
		// Before any startup nothing is stored, so LOCAL gives null.
		assertNull(model.loadBuildParam(ExcuteType.LOCAL));
		model.appStartup(null, false, false, false);
		ZhiyueServer.stop();

		// A second model with the same app id, built as in ServerTestBase.newModel, reads what the
		// first model's startup stored.
		ZhiyueModel restarted = newModel(APP_ID);
		assertEquals(APP_ID, "" + restarted.loadBuildParam(ExcuteType.LOCAL).getId());
		assertEquals("首页", restarted.getAppClips(ExcuteType.LOCAL, false, false).get(0).getName());
		try {
			restarted.getAppClips(ExcuteType.REMOTE, false, false);
			fail("REMOTE does not fall back");
		} catch (HttpException expected) {
		}
	}
}
