package com.dormevio.zhiyue.android.view.activity.setting;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Window;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.server.ZhiyueServer;

@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {

	@Before
	public void startServer() throws Exception {
		ZhiyueServer.start();
		ZhiyueUrl.internalHost = ZhiyueServer.host();
		ZhiyueUrl.imageHost = ZhiyueServer.host();
	}

	@After
	public void stopServer() {
		ZhiyueServer.stop();
	}

	static Activity show(Intent started) throws Exception {
		return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class),
				started).setup().get();
	}

	/** Like the other screens, the settings and the push settings show the app's own header and no title bar. */
	static void showsNoTitleBar(Activity screen) {
		assertTrue(screen.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertNull(screen.getActionBar());
	}

	@Test
	public void settingsAndPushSettingsShowNoTitleBar() throws Exception {
		Activity main = StartApp.launch(30000);
		main.findViewById(R.id.menu_btn_setting).performClick();
		PreferenceActivity settings = (PreferenceActivity) show(shadowOf(main).getNextStartedActivity());
		showsNoTitleBar(settings);

		PreferenceScreen notification = (PreferenceScreen) settings.findPreference("notification");
		notification.getOnPreferenceClickListener().onPreferenceClick(notification);
		showsNoTitleBar(show(shadowOf(settings).getNextStartedActivity()));
	}
}
