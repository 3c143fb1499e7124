/*
 * Handles a tap on the menu avatar: a signed-in, non-anonymous user goes to VIP info, and everyone
 * else goes to login.
 */
package com.dormevio.zhiyue.android.view.utils.listener.menu;

import android.view.View;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;

public class AvatarListener extends MenuListener implements View.OnClickListener {
    private ZhiyueApplication application ;
    public AvatarListener(IMenuAction menuAction,ZhiyueApplication application) {
        super(menuAction);
        this.application = application;
    }

    @Override
    public void onClick(View view) {
        User user = application.getZhiyueModel().getUser();
        // A missing user is handled the same way as an anonymous one, and both are sent to login.
        if (user != null && !user.isAnonymous()) {
            menuAction.gotoShowVipInfo(null);
        } else {
            menuAction.gotoLogin();
        }
    }
}
