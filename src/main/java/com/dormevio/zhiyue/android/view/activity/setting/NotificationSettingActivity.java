/*
 * Shows a notification settings screen with a master switch and six sub-option check boxes, each
 * loaded from per-user notice settings in UserSettings and saved back there when toggled. onCreate
 * loads the preference XML and fills each box. It disables the sub-options while the switch is
 * off, then attaches one ChangeListener per box. A listener stores the new value locally and sends
 * it to the server through UserSettingCommiter when it has a commit key. It also keeps the switch
 * and sub-options consistent: enabling a sub-option while the switch is stored off turns the
 * switch on, and turning the switch off disables the sub-options.
 */
package com.dormevio.zhiyue.android.view.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.view.activity.ZhiyuePreferenceActivity;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.ayncio.UserSettingCommiter;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

public class NotificationSettingActivity extends ZhiyuePreferenceActivity {
	public static final String KEY_SWITCH = "switch";
	public static final String KEY_SOUND = "sound";
	public static final String KEY_SHOCK = "shock";
	public static final String KEY_SYS = "sys";
	public static final String KEY_MSG = "msg";
	public static final String KEY_REPLY = "reply";
	public static final String KEY_NIGHT = "night";

	protected SlidingMenu menu;

	/**
	 * Holds only the six sub-option boxes, not the master switch, so setSubPreferenceEnable never
	 * disables the switch itself; it must be filled before that method is first called.
	 */
	private ArrayList<CheckBoxPreference> preferences = new ArrayList<CheckBoxPreference>();

	public static void start(final Context context) {
		context.startActivity(new Intent(context, NotificationSettingActivity.class));
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must supply the back view, or findViewById returns null and setting its
		// listener throws.
		setContentView(R.layout.notification_setting);

		menu = new MenuSetter(this).initSlidingMenu();

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Must run before any findPreference call below; otherwise those return null and the
		// setChecked calls throw.
		addPreferencesFromResource(R.xml.notification_preferences);
		getListView().setItemsCanFocus(true);

		ZhiyueApplication app = ((ZhiyueApplication) getApplication());
		UserSettings userSettings = app.getUserSettings();
		ZhiyueModel zhiyueModel = app.getZhiyueModel();
		String userId = zhiyueModel.getUserId();

		CheckBoxPreference switchPreference = (CheckBoxPreference) findPreference(KEY_SWITCH);
		CheckBoxPreference soundPreference = (CheckBoxPreference) findPreference(KEY_SOUND);
		CheckBoxPreference shockPreference = (CheckBoxPreference) findPreference(KEY_SHOCK);
		CheckBoxPreference sysPreference = (CheckBoxPreference) findPreference(KEY_SYS);
		CheckBoxPreference msgPreference = (CheckBoxPreference) findPreference(KEY_MSG);
		CheckBoxPreference replyPreference = (CheckBoxPreference) findPreference(KEY_REPLY);
		CheckBoxPreference nightPreference = (CheckBoxPreference) findPreference(KEY_NIGHT);

		// These adds must come before the setSubPreferenceEnable call below, because that method
		// only touches boxes already in the list.
		preferences.add(soundPreference);
		preferences.add(shockPreference);
		preferences.add(sysPreference);
		preferences.add(msgPreference);
		preferences.add(replyPreference);
		preferences.add(nightPreference);

		boolean switchOn = userSettings.getBoolNoticeSetting(userId, KEY_SWITCH);
		switchPreference.setChecked(switchOn);

		// When the switch is on nothing is changed here, so the sub-options keep whatever enabled
		// state the XML gave them.
		if (!switchOn) {
			setSubPreferenceEnable(false);
		}

		soundPreference.setChecked(userSettings.getBoolNoticeSetting(userId, KEY_SOUND));
		shockPreference.setChecked(userSettings.getBoolNoticeSetting(userId, KEY_SHOCK));
		sysPreference.setChecked(userSettings.getBoolNoticeSetting(userId, KEY_SYS));
		msgPreference.setChecked(userSettings.getBoolNoticeSetting(userId, KEY_MSG));
		replyPreference.setChecked(userSettings.getBoolNoticeSetting(userId, KEY_REPLY));
		// Night mode passes an explicit false fallback, unlike the other keys, which use the
		// two-argument form.
		nightPreference.setChecked(userSettings.getBoolNoticeSetting(userId, KEY_NIGHT, false));

		Preference.OnPreferenceChangeListener switchListener = new ChangeListener(userSettings, zhiyueModel, userId, KEY_SWITCH,
				"push");
		switchPreference.setOnPreferenceChangeListener(switchListener);

		// A null commit key means sound and shock are only stored locally; the listener skips the
		// server commit for blank keys.
		Preference.OnPreferenceChangeListener soundListener = new ChangeListener(userSettings, zhiyueModel, userId, KEY_SOUND, null);
		soundPreference.setOnPreferenceChangeListener(soundListener);

		Preference.OnPreferenceChangeListener shockListener = new ChangeListener(userSettings, zhiyueModel, userId, KEY_SHOCK, null);
		shockPreference.setOnPreferenceChangeListener(shockListener);

		// Each remote-backed box has its own commit key, while the switch uses "push", the same
		// key the listener sends when it turns the switch on automatically.
		Preference.OnPreferenceChangeListener sysListener = new ChangeListener(userSettings, zhiyueModel, userId, KEY_SYS,
				"pushT2");
		sysPreference.setOnPreferenceChangeListener(sysListener);

		Preference.OnPreferenceChangeListener msgListener = new ChangeListener(userSettings, zhiyueModel, userId, KEY_MSG,
				"pushT1");
		msgPreference.setOnPreferenceChangeListener(msgListener);

		Preference.OnPreferenceChangeListener replyListener = new ChangeListener(userSettings, zhiyueModel, userId, KEY_REPLY,
				"pushT3");
		replyPreference.setOnPreferenceChangeListener(replyListener);

		Preference.OnPreferenceChangeListener nightListener = new ChangeListener(userSettings, zhiyueModel, userId, KEY_NIGHT,
				"pushND");
		nightPreference.setOnPreferenceChangeListener(nightListener);
	}

	private void setSubPreferenceEnable(boolean enable) {
		for (CheckBoxPreference pref : preferences) {
			pref.setEnabled(enable);
		}
	}

	/**
	 * Shared change handler for every box, parameterised by the local setting key and an optional
	 * server commit key; it reaches the activity's findPreference and setSubPreferenceEnable as an
	 * inner class.
	 */
	class ChangeListener implements Preference.OnPreferenceChangeListener {
		final UserSettings userSettings;
		final ZhiyueModel zhiyueModel;
		final String userId;
		final String userSettingKey;
		final String commitKey;

		ChangeListener(UserSettings userSettings, ZhiyueModel zhiyueModel, String userId, String userSettingKey,
				String commitKey) {
			this.userSettings = userSettings;
			this.zhiyueModel = zhiyueModel;
			this.userId = userId;
			this.userSettingKey = userSettingKey;
			this.commitKey = commitKey;
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// For a CheckBoxPreference the new value is a Boolean, so this yields true only when
			// the box is being checked.
			boolean on = Boolean.parseBoolean(newValue.toString());
			CheckBoxPreference p = (CheckBoxPreference) preference;
			// The box is checked by hand because this method returns false, which tells the
			// framework not to apply the new value itself.
			p.setChecked(on);

			userSettings.setNoticeSetting(userId, userSettingKey, on);

			if (StringUtils.isNotBlank(commitKey)) {
				new UserSettingCommiter(zhiyueModel, commitKey, UserSettingCommiter.booleanValue(on)).execute();
			}

			// Example: checking msg while the switch is stored off commits "pushT1" true, then
			// checks the switch, stores it true and commits "push" true; the sub-options are not
			// re-enabled on this path.
			if (on) {
				if (!StringUtils.equals(KEY_SWITCH, userSettingKey)) {
					if (!userSettings.getBoolNoticeSetting(userId, KEY_SWITCH)) {
						CheckBoxPreference switchPreference = (CheckBoxPreference) findPreference(KEY_SWITCH);
						switchPreference.setChecked(true);

						userSettings.setNoticeSetting(userId, KEY_SWITCH, true);

						new UserSettingCommiter(zhiyueModel, "push", UserSettingCommiter.booleanValue(true))
								.execute();
					}

				} else { // 开关
					// Only turning the switch itself on re-enables the sub-options.
					setSubPreferenceEnable(true);
				}
			} else {
				// Turning the switch off disables the sub-options but leaves their checked and
				// stored values unchanged.
				if (StringUtils.equals(KEY_SWITCH, userSettingKey)) {
					setSubPreferenceEnable(false);
				}
			}
			// Returning false stops the framework from applying the change again, since the box
			// state and storage were already updated above.
			return false;
		}
	}
}
