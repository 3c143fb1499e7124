package com.dormevio.zhiyue.android;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.server.ZhiyueServer;

/** Screen tests: start the server and the app as the start does, then drive the screens a user opens (see Screens). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppScreenTestBase {

	protected Activity main;

	@Before
	public void startApp() throws Exception {
		main = launch();
	}

	/** Starts the server, changes its seed and starts the app as the start does: the main screen. */
	protected Activity launch() throws Exception {
		// Serve, seed, launch, in this order: the seed changes the server's state before the app's
		// first request reads it.
		StartApp.serve();
		seed();
		return StartApp.launch(30000);
	}

	/** Changes the server's seed, or the app's state, before the app starts; nothing by default. */
	protected void seed() throws Exception {
	}

	@After
	public void stopServer() {
		// Stopped after every test, so the next test's launch serves a fresh server.
		ZhiyueServer.stop();
	}

	/**
	 * Valid only after launch; it reads the application of the main screen started in startApp.
	 */
	protected ZhiyueModel model() {
		return ((ZhiyueApplication) main.getApplication()).getZhiyueModel();
	}
}
