package com.dormevio.zhiyue.android.model;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;

import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.server.ZhiyueServer;

/**
 * Tests through ZhiyueModel against the replacement server: starts the server, points the app's hosts at
 * it, and builds the model the way AppContext builds it for the app of the seed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class ServerTestBase {

	protected static final String APP_ID = "100001";

	protected Application application;
	protected ZhiyueModel model;

	/**
	 * Each test gets its own server and model. The server starts before the model is built so that
	 * the model talks to it.
	 */
	@Before
	public void startServer() throws Exception {
		// Must come before newModel, since serve() is what points the app's hosts at the server.
		StartApp.serve();
		application = RuntimeEnvironment.getApplication();
		model = newModel(APP_ID);
	}

	@After
	public void stopServer() {
		// Some tests have already stopped the server, so a second stop here must be harmless.
		ZhiyueServer.stop();
	}

	/** A model as AppContext.onCreate makes it; each app id keeps its own settings and device. */
	protected ZhiyueModel newModel(String appId) {
		UserSettings userSettings = new UserSettings(application, appId);
		SystemManagers systemManagers = new SystemManagers(application, userSettings, appId);
		// The device id is calcDeviceId() with the app id appended, so each app id gets its own id
		// on the same device.
		return new ZhiyueModel(appId, systemManagers.calcDeviceId() + appId, systemManagers.getVerName(),
				"" + systemManagers.getVerCode(), null, false, false, systemManagers, userSettings,
				new HtmlParserImpl(100), true, null);
	}
}
