/*
 * Draws one indicator dot per pager page in a LinearLayout and marks the current page's dot as
 * selected as the pager moves. The pager managers create it after setting up their pager and call
 * onPageSelected from their page listeners.
 */
package com.dormevio.zhiyue.android.utils.emoticon.input;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;

public class PagerNavs {

    final int emoticonsPageCount;
    final ImageView[] mEmoticonPagerNavs;
    /**
     * Starts at 0 to match the first dot, which the constructor marks as selected.
     */
    private int mEmotiTabLastSelectedIndex = 0;

    public PagerNavs(LinearLayout navParent, int emoticonsPageCount) {
        this.emoticonsPageCount = emoticonsPageCount;

        mEmoticonPagerNavs = new ImageView[emoticonsPageCount];

        int indicatorSize = navParent.getContext().getResources().getDimensionPixelSize(R.dimen.emoticon_pager_indicator_size);
        int indicatorEdge = navParent.getContext().getResources().getDimensionPixelSize(R.dimen.emoticon_pager_indicator_edge);

        // One LayoutParams instance is shared by all dots, giving each a square of indicatorSize
        // pixels with a left margin of indicatorEdge pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
        lp.setMargins(indicatorEdge, 0, 0, 0);
        navParent.removeAllViews();
        for (int i = 0; i < emoticonsPageCount; ++i) {
            ImageView navImageView = new ImageView(navParent.getContext());
            navImageView.setLayoutParams(lp);
            mEmoticonPagerNavs[i] = navImageView;
            mEmoticonPagerNavs[i].setBackgroundResource(R.drawable.indicator_emoticon_page_selector);
            mEmoticonPagerNavs[i].setSelected(i == 0);
            navParent.addView(mEmoticonPagerNavs[i]);
        }
    }

    public void onPageSelected(int position) {
        if (mEmotiTabLastSelectedIndex != position) {
            // Positions beyond the last dot are ignored, which leaves the previous selection in
            // place.
            if (position < emoticonsPageCount) {
                if (mEmotiTabLastSelectedIndex >= 0
                        && mEmotiTabLastSelectedIndex < emoticonsPageCount) {
                    mEmoticonPagerNavs[mEmotiTabLastSelectedIndex].setSelected(false);
                }
                mEmoticonPagerNavs[position].setSelected(true);
                mEmotiTabLastSelectedIndex = position;
            }
        }
    }

}
