/*
 * Menu click listener that always forwards the tap to the settings action of the `IMenuAction`
 * passed to its constructor.
 */
package com.dormevio.zhiyue.android.view.utils.listener.menu;

import android.view.View;

import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;

public class SettingListener extends MenuListener implements View.OnClickListener {
    public SettingListener(IMenuAction menuAction) {
        super(menuAction);
    }

    @Override
    public void onClick(View view) {
        menuAction.gotoSetting();
    }
}
