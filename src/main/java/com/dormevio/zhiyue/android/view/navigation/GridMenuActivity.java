/*
 * Builds the grid navigation menu on top of AbstractMenuActivity, passing the grid layout to the
 * shared startup sequence. Its hook connects a paged grid to a footer so that page changes reach
 * the footer. It registers both controllers for clip updates, and the footer also for user-info
 * refreshes.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.navigation.controller.GridMenuPapersController;
import com.dormevio.zhiyue.android.view.navigation.controller.PageMenuFooterViewController;
import com.dormevio.zhiyue.android.view.utils.listener.page.PageChangeListener;

public class GridMenuActivity extends AbstractMenuActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        onAbstractCreate(savedInstanceState, R.layout.nav_grid);
    }

    @Override
    protected void initViewController(Bundle savedInstanceState) {
    	ViewGroup navGridFooter = (ViewGroup) findViewById(R.id.footer);
    	PageMenuFooterViewController menuFooterViewController = new PageMenuFooterViewController(navGridFooter, application, menuAction, scopedImageFetcher);
    	ViewPager gridPapers = (ViewPager) findViewById(R.id.nav_grid_pager);
    	GridMenuPapersController menuPapersController = new GridMenuPapersController(this, scopedImageFetcher, gridPapers, menuAction);
    	// Page changes in the grid pager are passed to the footer controller, which can then track
    	// the current page.
    	menuPapersController.setOnPageChangeListener(new PageChangeListener(menuFooterViewController));
    	addChanger(menuPapersController);
    	addChanger(menuFooterViewController);
    	// Only the footer controller is refreshed when the user changes; both controllers receive
    	// clip updates.
    	addUserInfo(menuFooterViewController);
    }

}
