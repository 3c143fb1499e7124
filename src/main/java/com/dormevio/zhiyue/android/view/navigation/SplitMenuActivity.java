/*
 * A menu screen laid out as a paged grid with a footer; onCreate passes the layout to the base
 * class. initViewController builds a pager controller and a footer controller and forwards the
 * pager's page changes to the footer through PageChangeListener. Both controllers are registered
 * with the base class through addChanger, and the footer is also registered through addUserInfo.
 * The background image comes from the cached AppResource, or from an AppResLoader when none is
 * cached yet.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.AppResource;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.view.ayncio.AppResLoader;
import com.dormevio.zhiyue.android.view.navigation.controller.PageMenuFooterViewController;
import com.dormevio.zhiyue.android.view.navigation.controller.SplitMenuPapersController;
import com.dormevio.zhiyue.android.view.utils.listener.page.PageChangeListener;

/**
 * 分割菜单Activity
 */
public class SplitMenuActivity extends AbstractMenuActivity {

    private static final String TAG = "SplitMenuActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        onAbstractCreate(savedInstanceState, R.layout.nav_split_grid);
    }

    @Override
    protected void initViewController(Bundle savedInstanceState) {
        reloadImg();

        ViewGroup footer = (ViewGroup) findViewById(R.id.footer);
        PageMenuFooterViewController menuFooterViewController = new PageMenuFooterViewController(footer, application,
                menuAction, scopedImageFetcher);
        ViewPager pager = (ViewPager) findViewById(R.id.nav_grid_pager);
        SplitMenuPapersController pagerViewController = new SplitMenuPapersController(this, scopedImageFetcher, pager,
                menuAction, application.getZhiyueModel().getAppCountsManager(),
                0.59375f, 2, false, false);
        pagerViewController.setOnPageChangeListener(new PageChangeListener(menuFooterViewController));

        addUserInfo(menuFooterViewController);
        addChanger(pagerViewController);
        addChanger(menuFooterViewController);
    }

    @Override
    protected void setBackGround() {
    }

    private void reloadImg() {
        final ImageView imageView = (ImageView) findViewById(R.id.nav_grid_bg);
        AppResource appResource = application.getZhiyueModel().getAppResource();
        // A cached resource loads the image at once; otherwise a loader fetches it, and on error
        // the error is only logged and the image view is left unchanged.
        if (appResource != null) {
            scopedImageFetcher.loadImage(appResource.getNaviTitleImg(), imageView);
        } else {
            AppResLoader imgLoader = new AppResLoader(application);
            imgLoader.setCallback(new AppResLoader.Callback() {
                @Override
                public void handle(Exception error, AppResource appResource) {
                    if (error != null) {
                        Log.e(TAG, error);
                    } else {
                        scopedImageFetcher.loadImage(appResource.getNaviTitleImg(), imageView);
                    }
                }
            });
            imgLoader.execute();
        }
    }
}
