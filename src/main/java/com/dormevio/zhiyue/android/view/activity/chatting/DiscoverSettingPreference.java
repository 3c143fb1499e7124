/*
 * Shows the discovery settings screen, with checkbox preferences that are each stored per user and
 * saved to the server. It first works out which people categories the user has, by id, and uses
 * that to enable the chatting category and keep or remove its two checkboxes. A third checkbox is
 * always set up. Each checkbox change starts a UserSettingCommiter, and its CommitCallback saves
 * the value locally only on success, then resets the checkbox from local storage.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManagers;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTasksWithDiscover;
import com.dormevio.zhiyue.android.model.meta.chatting.DiscoverType;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.view.activity.ZhiyuePreferenceActivity;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.ayncio.UserSettingCommiter;
import com.slidingmenu.lib.SlidingMenu;

import java.util.List;

public class DiscoverSettingPreference extends ZhiyuePreferenceActivity {
    /**
     * Local storage keys for the three checkboxes, each scoped by user id through UserSettings.
     */
    private static final String KEY_SHOW_INTEREST = "showInterest";
    private static final String KEY_SHOW_NEAREST = "showNereast";
    private static final String KEY_SHOW_MYLIKE = "showMylike";
    protected SlidingMenu menu;

    public static void start(Context context) {
        Intent intent = new Intent(context, DiscoverSettingPreference.class);
        context.startActivity(intent);
    }

    /**
     * Reads the current user's people categories: id 1 turns on showInterest, id 2 turns on
     * showNearest, and other ids are ignored. Null chatting tasks or a null list leave both flags
     * false.
     */
    private static MessageSettingVisible messageSettingVisible(Context context) {
        MessageSettingVisible messageSettingVisible = new MessageSettingVisible();
        ZhiyueApplication app = (ZhiyueApplication) context.getApplicationContext();
        ZhiyueModel model = app.getZhiyueModel();
        String userId = model.getUserId();

        ChattingMessageManagers managers = model.getChattingMessageManagers().getManagers(userId);

        ChattingTasksWithDiscover chattingTasks = managers.getChattingTasks();
        if (null != chattingTasks) {
            List<DiscoverType> detList = chattingTasks.getPepoleDiscoverTypes();
            if (null != detList) {
                for (DiscoverType det : detList) {
                    int id = det.getId();
                    switch (id) {
                        case 1:
                            messageSettingVisible.showInterest = true;
                            break;
                        case 2:
                            messageSettingVisible.showNearest = true;
                            break;
                    }
                }
            }
        }

        return messageSettingVisible;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_setting);
        menu = new MenuSetter(this).initSlidingMenu();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();

            }
        });
        // The XML preferences must be added before any findPreference call below, or those lookups
        // find nothing.
        addPreferencesFromResource(R.xml.find_preferences);
        getListView().setItemsCanFocus(true);
        ZhiyueApplication app = (ZhiyueApplication) getApplication();
        final ZhiyueModel model = app.getZhiyueModel();

        final String userId = model.getUserId();
        final UserSettings userSettings = app.getUserSettings();
        final PreferenceCategory prefMessage = (PreferenceCategory) findPreference("pref_chatting");
        MessageSettingVisible messageSettingVisible = messageSettingVisible(this);
        // If at least one of the two categories exists, each checkbox is either wired up or
        // removed. If neither exists, the whole chatting category is disabled but its checkboxes
        // stay in place.
        if (messageSettingVisible.show()) {
            prefMessage.setEnabled(true);
            final CheckBoxPreference interest = (CheckBoxPreference) findPreference("interest");
            if (messageSettingVisible.showInterest) {

                // The starting state comes from local storage, not from the server.
                interest.setChecked(userSettings.getBoolMessageSetting(userId, KEY_SHOW_INTEREST));
                interest.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference,
                            Object newValue) {
                        // The new value is read from its string form, so only "true", ignoring
                        // case, gives true.
                        boolean boolv = Boolean.parseBoolean(newValue.toString());

                        CommitCallback callback = new CommitCallback(interest, userSettings, userId, KEY_SHOW_INTEREST, boolv);
                        // Each checkbox sends its own server key together with the new value,
                        // while the CommitCallback carries the matching local key.
                        new UserSettingCommiter(model, "disT1", UserSettingCommiter.booleanValue(boolv)).setCallback(callback).execute();

                        // Returning true lets the checkbox flip at once. The callback later sets
                        // it back to the stored value if the save did not succeed.
                        return true;
                    }
                });
            } else {
                // The user lacks this category, so its checkbox is taken off the screen.
                prefMessage.removePreference(interest);
            }

            final CheckBoxPreference near = (CheckBoxPreference) findPreference("near");
            if (messageSettingVisible.showNearest) {
                near.setChecked(userSettings.getBoolMessageSetting(userId, KEY_SHOW_NEAREST));
                near.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference,
                            Object newValue) {
                        boolean boolv = Boolean.parseBoolean(newValue.toString());
                        CommitCallback callback = new CommitCallback(near, userSettings, userId, KEY_SHOW_NEAREST, boolv);
                        new UserSettingCommiter(model, "disT2", UserSettingCommiter.booleanValue(boolv)).setCallback(callback).execute();

                        return true;
                    }
                });
            } else {
                prefMessage.removePreference(near);
            }

        } else {

            // Neither category is available, so the chatting category stays visible but cannot be
            // used.
            prefMessage.setEnabled(false);

        }

        // Unlike the other two, this checkbox is set up whether or not any people category exists.
        final CheckBoxPreference like = (CheckBoxPreference) findPreference("like");
        like.setChecked(userSettings.getBoolMessageSetting(userId, KEY_SHOW_MYLIKE));
        like.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference,
                    Object newValue) {
                boolean boolv = Boolean.parseBoolean(newValue.toString());
                CommitCallback callback = new CommitCallback(like, userSettings, userId, KEY_SHOW_MYLIKE, boolv);
                new UserSettingCommiter(model, "wLikes", UserSettingCommiter.booleanValue(boolv)).setCallback(callback).execute();

                return true;
            }
        });
    }

    /**
     * Finishes one checkbox save. The value is written to local storage only when there is no
     * exception and the result code is 0.
     */
    class CommitCallback implements UserSettingCommiter.Callback {
        final CheckBoxPreference checkBoxPreference;
        final UserSettings userSettings;
        final String userId;
        final String key;
        final boolean value;

        CommitCallback(CheckBoxPreference checkBoxPreference, UserSettings userSettings, String userId, String key, boolean value) {
            this.checkBoxPreference = checkBoxPreference;
            this.userSettings = userSettings;
            this.userId = userId;
            this.key = key;
            this.value = value;
        }

        @Override
        public void handle(Exception e, ActionMessage result) {
            if (e == null) {
                // A non-zero code shows the server's message, while an exception shows a fixed
                // notice; in both cases the stored value is left unchanged.
                if (result.getCode() == 0) {
                    userSettings.setMessageSetting(userId, key, value);
                } else {
                    notice(result.getMessage());
                }
            } else {
                notice("保存失败");
            }

            // Resets the checkbox from storage in every case. For example, if it is ticked from
            // false and the save fails, storage still holds false, so the box is unticked again.
            checkBoxPreference.setChecked(userSettings.getBoolMessageSetting(userId, key));
        }

    }

    /**
     * The two flags filled in by messageSettingVisible; show() is true when at least one of them
     * is set.
     */
    private static class MessageSettingVisible {
        boolean showInterest = false;
        boolean showNearest = false;

        public boolean show() {
            return showInterest || showNearest;
        }
    }
}
