/*
 * Reports `ViewPager` page selections to a `SetCurrentPage` target and ignores all scroll
 * callbacks.
 */
package com.dormevio.zhiyue.android.view.utils.listener.page;

import android.support.v4.view.ViewPager;

import com.dormevio.zhiyue.android.view.navigation.controller.SetCurrentPage;

public class PageChangeListener implements ViewPager.OnPageChangeListener{

    private final SetCurrentPage setCurrentPage;

    public PageChangeListener(SetCurrentPage setCurrentPage) {
        this.setCurrentPage = setCurrentPage;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Converts the pager's zero-based index to a one-based page number, so selecting index 0
        // sets page 1.
        setCurrentPage.setCurrentPage(i+1);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
