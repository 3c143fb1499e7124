package com.dormevio.zhiyue.android.view.activity.setting;

import static com.dormevio.zhiyue.android.Screens.next;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.app.Activity;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Window;

import com.dormevio.zhiyue.android.AppScreenTestBase;
import com.dormevio.zhiyue.android.R;

public class SettingScreenTest extends AppScreenTestBase {

	/** Like the other screens, the settings and the push settings show the app's own header and no title bar. */
	static void showsNoTitleBar(Activity screen) {
		assertTrue(screen.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertNull(screen.getActionBar());
	}

	@Test
	public void settingsAndPushSettingsShowNoTitleBar() throws Exception {
		main.findViewById(R.id.menu_btn_setting).performClick();
		PreferenceActivity settings = next(main);
		showsNoTitleBar(settings);

		PreferenceScreen notification = (PreferenceScreen) settings.findPreference("notification");
		notification.getOnPreferenceClickListener().onPreferenceClick(notification);
		showsNoTitleBar(next(settings));
	}
}
