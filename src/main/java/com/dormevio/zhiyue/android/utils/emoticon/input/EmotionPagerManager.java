/*
 * Builds the emoticon pager inside a panel view by splitting the full emoticon list into pages of
 * 21 and creating one EmoticonGridFragment per page. The fragments are shown through a
 * FragmentStatePagerAdapter, and page selections are forwarded so a row of PagerNavs indicators
 * stays in step with the pager.
 */
package com.dormevio.zhiyue.android.utils.emoticon.input;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonEncode;

import java.util.ArrayList;
import java.util.List;

public class EmotionPagerManager implements ViewPager.OnPageChangeListener {

    final View root;
    final ViewPager mEmoticonPager;
    final PagerNavs pagerNavs;

    public EmotionPagerManager(Activity context, FragmentManager fm, View emotisInputPanel) {
        root = emotisInputPanel;

        // This is ceiling division by the page size: for example, 100 emoticons give 100 / 21 = 4
        // full pages plus 1 for the remaining 16, so 5 pages.
        final int emoticonsPageCount = EmoticonEncode.getEmoticons().length / 21 + ((EmoticonEncode.getEmoticons().length % 21 > 0) ? 1 : 0);

        mEmoticonPager = (ViewPager) emotisInputPanel.findViewById(R.id.emotis_pager);
        mEmoticonPager.setOnPageChangeListener(this);
        ArrayList<EmoticonGridFragment> emoticonGridFragments = new ArrayList<EmoticonGridFragment>(emoticonsPageCount);
        for (int i = 0; i < emoticonsPageCount; ++i) {
            // Each fragment receives the page size and its own page index.
            emoticonGridFragments.add(EmoticonGridFragment.newInstance(21, i));
        }

        EmotisPagerAdapter emotisAdapter = new EmotisPagerAdapter(fm,
                emoticonGridFragments);
        mEmoticonPager.setAdapter(emotisAdapter);
        mEmoticonPager.setCurrentItem(0);
        LinearLayout emotisNav = (LinearLayout) emotisInputPanel.findViewById(R.id.emotis_nav);
        pagerNavs = new PagerNavs(emotisNav, emoticonsPageCount);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only selection changes matter here; the scroll callbacks are left empty.
        pagerNavs.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Serves fragments from the list built in the constructor, so the page count is fixed once the
     * pager is created.
     */
    private static class EmotisPagerAdapter extends FragmentStatePagerAdapter {
        private List<EmoticonGridFragment> fragments;

        public EmotisPagerAdapter(FragmentManager fm, List<EmoticonGridFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

}
