/*
 * Menu click listener that always forwards the tap to the publish action of the `IMenuAction`
 * passed to its constructor.
 */
package com.dormevio.zhiyue.android.view.utils.listener.menu;

import android.view.View;

import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;

public class PublishListener extends MenuListener implements View.OnClickListener {
    public PublishListener(IMenuAction menuAction) {
        super(menuAction);
    }

    @Override
    public void onClick(View view) {
        menuAction.gotoPublish();
    }
}
