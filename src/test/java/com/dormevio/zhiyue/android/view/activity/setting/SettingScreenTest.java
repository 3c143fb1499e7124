/*
 * Tests the settings screen opened from the side menu's setting button. One test checks that
 * settings and push settings have no title bar or action bar. checkForUpdates brings the 检查更新 row
 * into view, taps it and waits for the checking message to go, then returns the dialog's texts.
 * The update test raises the server's version and signs in again so the app learns the newer one.
 * The auto-share test checks that with no account bound it leads to the SNS binding screen.
 */
package com.dormevio.zhiyue.android.view.activity.setting;

import static com.dormevio.zhiyue.android.Screens.next;
import static com.dormevio.zhiyue.android.Screens.tap;
import static com.dormevio.zhiyue.android.Screens.texts;
import static com.dormevio.zhiyue.android.Screens.waitUntil;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Window;
import android.widget.ListAdapter;

import com.dormevio.zhiyue.android.AppScreenTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.server.ZhiyueServer;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class SettingScreenTest extends AppScreenTestBase {

	/** Like the other screens, the settings and the push settings show the app's own header and no title bar. */
	static void showsNoTitleBar(Activity screen) {
		// Both the no-title window feature and the absence of an action bar are required.
		assertTrue(screen.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertNull(screen.getActionBar());
	}

	@Test
	public void settingsAndPushSettingsShowNoTitleBar() throws Exception {
		main.findViewById(R.id.menu_btn_setting).performClick();
		PreferenceActivity settings = next(main);
		showsNoTitleBar(settings);

		PreferenceScreen notification = (PreferenceScreen) settings.findPreference("notification");
		// The push settings are opened by calling the preference's click listener directly rather
		// than by tapping its row.
		notification.getOnPreferenceClickListener().onPreferenceClick(notification);
		showsNoTitleBar(next(settings));
	}

	/** Taps 检查更新 in the settings and returns the texts of the dialog that answers. */
	static String checkForUpdates(Activity main) throws Exception {
		main.findViewById(R.id.menu_btn_setting).performClick();
		PreferenceActivity settings = next(main);
		// Selecting the row that holds the check_update preference scrolls the list so the row's
		// view exists for the tap, since a list builds views only for visible rows.
		ListAdapter items = settings.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItem(i) == settings.findPreference("check_update"))
				settings.getListView().setSelection(i);
		}
		tap(settings, "检查更新");
		// The answer counts as ready once the latest dialog no longer shows 正在检查新版本….
		waitUntil(() -> !texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("正在检查新版本…"));
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
	}

	@Test
	public void checkingForUpdatesFindsTheAppCurrentUntilANewerVersionIsOut() throws Exception {
		String answer = checkForUpdates(main);
		assertTrue(answer, answer.contains("当前已是最新版本"));

		((ObjectNode) ZhiyueServer.state().app().get("version")).put("version", "1.1");
		// the app learns the version from a start-up answer, which signing in brings
		model().login("13800000001", "123456", null, false, false);
		// The second check runs after the sign-in, so it reflects the raised version 1.1.
		answer = checkForUpdates(main);
		assertTrue(answer, answer.contains("检测到新版本 （版本号 1.1）"));
	}

	@Test
	public void autoShareWithNoAccountBoundOffersToBindOne() throws Exception {
		main.findViewById(R.id.menu_btn_setting).performClick();
		PreferenceActivity settings = next(main);
		tap(settings, "喜欢时自动分享");
		// With no account bound, the auto-share switch answers with a dialog, and its 立即绑定 leads
		// to SettingSNSConnectionActivity.
		tap(ShadowDialog.getLatestDialog(), "立即绑定");
		assertTrue(next(settings) instanceof SettingSNSConnectionActivity);
	}
}
