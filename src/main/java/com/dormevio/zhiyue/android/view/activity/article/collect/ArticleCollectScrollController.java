/*
 * Links a ListView's scroll distance to a title bar, fading the bar's background, divider line,
 * title text and action icons in as the list scrolls down and out as it scrolls back. The
 * constructor installs a scroll listener that measures the offset with getComputedScrollY, picks
 * the highest threshold the offset has reached, and passes that state and the offset to
 * runToMileStone. That method steps through each state between the current one and the target,
 * changing visibility on entry, and then setAlphaOnScrollMileStone sets alpha from the offset. Row
 * heights are measured once and cached, so the offset assumes rows keep those heights.
 */
package com.dormevio.zhiyue.android.view.activity.article.collect;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.utils.ArticleCollectHeaderView;
import com.dormevio.zhiyue.android.view.activity.utils.ArticleCollectTitleView;

import java.util.ArrayList;

/**
 * 标题和列表联动
 */
public class ArticleCollectScrollController {

	
	/**
	 * Measured height of each adapter row by position, filled by computeScrollY;
	 * getComputedScrollY adds up the entries above the first visible row.
	 */
	private ArrayList<Integer> mItemsHeight = null;

	final ListView listView;
	final ArticleCollectTitleView titleView;
	final ArticleCollectHeaderView headerView;

	public ArticleCollectScrollController(final ArticleCollectTitleView titleView, final ArticleCollectHeaderView headerView, final ListView listView) {
		super();
		this.listView = listView;
		this.titleView = titleView;
		this.headerView = headerView;
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Thresholds are tested from highest to lowest, so an offset of 330 passes 320 but
				// not 340 and gives MILE_STONE_3, and anything under 100 stays MILE_STONE_0.
				int currrentY = getComputedScrollY();
				MILE_STONE_STATE newState = MILE_STONE_STATE.MILE_STONE_0;
				if(currrentY >= MILE_STONE_5) {
					newState = MILE_STONE_STATE.MILE_STONE_5;
				}else if(currrentY >= MILE_STONE_4) {
					newState = MILE_STONE_STATE.MILE_STONE_4;
				}else if(currrentY >= MILE_STONE_3) {
					newState = MILE_STONE_STATE.MILE_STONE_3;
				}else if(currrentY >= MILE_STONE_2) {
					newState = MILE_STONE_STATE.MILE_STONE_2;
				}else if(currrentY >= MILE_STONE_1) {
					newState = MILE_STONE_STATE.MILE_STONE_1;
				}
				runToMileStone(newState, currrentY);
			}
		});
	}
	
	// 目前里程碑
	MILE_STONE_STATE currentMileStoneState = MILE_STONE_STATE.MILE_STONE_0;
	
	// 里程碑1
	int MILE_STONE_1 = 100;

	// 里程碑2
	int MILE_STONE_2 = 180;

	// 里程碑3
	int MILE_STONE_3 = 320;

	// 里程碑4
	int MILE_STONE_4 = 340;
	
	// 结束点
	int MILE_STONE_5 = 520;

	/**
	 * runToMileStone compares and steps between states by ordinal, so the declaration order here
	 * is the scroll order.
	 */
	public enum MILE_STONE_STATE{
		// 初始状态，用户未看见标题
		MILE_STONE_0,
		// 渐变展示白色背景
		MILE_STONE_1,
		// 渐变展示灰度图片与箭头
		MILE_STONE_2,
		// 展示标题文案
		MILE_STONE_3,
		// 空白状态
		MILE_STONE_4,
		// 结束状态
		MILE_STONE_5,
	}
	
	/**
	 * When the target is more than one step away, the method first recurses to the state one step
	 * nearer the current state, so every state in between runs its entry work in order. From 0 to
	 * 3, the call for 3 recurses to 2, which recurses to 1, and they run as 1, 2, 3. A call for
	 * the state already current takes the forward branch and repeats its forward work on each
	 * scroll event.
	 */
	public void runToMileStone(MILE_STONE_STATE newState, int currentY) {
		boolean isReverse = false;
		if(currentMileStoneState.ordinal() > newState.ordinal()) {
			// 逆向回退
			isReverse = true;
			if(currentMileStoneState.ordinal() - newState.ordinal() > 1) {
				// 递归调用
				runToMileStone(MILE_STONE_STATE.values()[newState.ordinal()+1], currentY);
			}
		}else {
			// 正向前进
			if(newState.ordinal() - currentMileStoneState.ordinal() > 1) {
				// 递归调用
				runToMileStone(MILE_STONE_STATE.values()[newState.ordinal()-1], currentY);
			}
		}
		// Only states 0 to 3 change visibility; 4 and 5 change alpha alone.
		switch (newState) {
		// 初始状态，用户未看见标题
		case MILE_STONE_0:
			if(isReverse) {
				// Going back into 0 only hides the line, because going back through 2 has already
				// hidden the title and icons.
				titleView.header_line.setVisibility(View.INVISIBLE);
			}else {
				titleView.header_title.setVisibility(View.INVISIBLE);
				titleView.article_comment.setVisibility(View.INVISIBLE);
				titleView.lay_article_like.setVisibility(View.INVISIBLE);
				titleView.header_line.setVisibility(View.INVISIBLE);
			}
			break;
		// 渐变展示白色背景
		case MILE_STONE_1:
			if(isReverse) {
				// Going back into 1 puts back the pink back icon that forward entry into 2
				// replaced.
				titleView.header_finish.setImageResource(R.drawable.article_back_ios7__pink);
			}else {
				titleView.header_line.setVisibility(View.VISIBLE);
			}
			break;
		// 渐变展示灰度图片与箭头
		case MILE_STONE_2:
			if(isReverse) {
				titleView.header_title.setVisibility(View.INVISIBLE);
				titleView.article_comment.setVisibility(View.INVISIBLE);
				titleView.lay_article_like.setVisibility(View.INVISIBLE);
			}else {
				titleView.header_finish.setImageResource(R.drawable.article_back);
			}
			break;
		// 展示标题文案
		case MILE_STONE_3:
			if(!isReverse) {
				titleView.header_title.setVisibility(View.VISIBLE);
				titleView.article_comment.setVisibility(View.VISIBLE);
				titleView.lay_article_like.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
		// The state must be stored before the alpha step, because that step switches on
		// currentMileStoneState.
		currentMileStoneState = newState;
		setAlphaOnScrollMileStone(currentY);
	}
	
	private void setAlphaOnScrollMileStone(int currrentY) {
		// Any exception here, such as a view with no background, is swallowed, and the remaining
		// alpha updates for this event are skipped.
		try {
			switch (currentMileStoneState) {
			// 初始状态，用户未看见标题
			case MILE_STONE_0:
				((ViewGroup) titleView.root).getBackground().setAlpha(0);
				break;
			// 渐变展示白色背景
			case MILE_STONE_1:
				// The background and line fade in over offsets 100 to 320; at 210 the alpha is
				// 255*110/220 = 127.
				int newAlpha = calcAlpha(currrentY, MILE_STONE_1, MILE_STONE_3);
				((ViewGroup) titleView.root).getBackground().setAlpha(newAlpha);
				titleView.header_line.getBackground().setAlpha(newAlpha);
				break;
			// 渐变展示灰度图片与箭头
			case MILE_STONE_2:
				newAlpha = calcAlpha(currrentY, MILE_STONE_1, MILE_STONE_3);
				((ViewGroup) titleView.root).getBackground().setAlpha(newAlpha);
				titleView.header_line.getBackground().setAlpha(newAlpha);
				break;
			// 展示标题文案
			case MILE_STONE_3:
				newAlpha = calcAlpha(currrentY, MILE_STONE_1, MILE_STONE_3);
				((ViewGroup) titleView.root).getBackground().setAlpha(newAlpha);
				titleView.header_line.getBackground().setAlpha(newAlpha);
				// The title and icons fade in over 320 to 520, so they are fully transparent when
				// they become visible at 320; at 420 the alpha is 127. The text keeps grey
				// 67,67,67 and only its alpha changes.
				newAlpha = calcAlpha(currrentY, MILE_STONE_3, MILE_STONE_5);
				titleView.header_title.setTextColor(Color.argb(newAlpha, 67, 67, 67));
				titleView.image_article_comment.setAlpha(newAlpha);
				titleView.text_article_comment.setTextColor(Color.argb(newAlpha, 67, 67, 67));
				titleView.header_like.setAlpha(newAlpha);
				break;
			// 空白状态
			case MILE_STONE_4:
				newAlpha = calcAlpha(currrentY, MILE_STONE_3, MILE_STONE_5);
				titleView.header_title.setTextColor(Color.argb(newAlpha, 67, 67, 67));
				titleView.image_article_comment.setAlpha(newAlpha);
				titleView.text_article_comment.setTextColor(Color.argb(newAlpha, 67, 67, 67));
				titleView.header_like.setAlpha(newAlpha);
				break;
			// 结束状态
			case MILE_STONE_5:
				newAlpha = calcAlpha(currrentY, MILE_STONE_3, MILE_STONE_5);
				titleView.header_title.setTextColor(Color.argb(newAlpha, 67, 67, 67));
				titleView.image_article_comment.setAlpha(newAlpha);
				titleView.text_article_comment.setTextColor(Color.argb(newAlpha, 67, 67, 67));
				titleView.header_like.setAlpha(newAlpha);
				break;
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Maps currentY linearly onto 0 to 255 between begin and end, clamped at both ends, with
	 * integer division truncating. If end is below begin, the range is swapped and the result
	 * inverted, which gives a fade-out.
	 */
	private int calcAlpha(int currentY, int begin, int end) {
		int calcBegin = begin;
		int calcEnd = end;
		if(end < begin) {
			calcBegin = end;
			calcEnd = begin;
		}
		int alpha = 0;
		if(currentY <= calcBegin) {
			alpha = 0;
		}else if(currentY >= calcEnd) {
			alpha = 255;
		}else {
			alpha = 255*(currentY - calcBegin)/(calcEnd - calcBegin);
		}
		if(end < begin) {
			alpha = 255 - alpha;
		}
		return alpha;
	}
	
    private boolean scrollIsComputed = false;
	/*
	 * 计算滚动距离
	 */
    public void computeScrollY() {
        // Returns without setting scrollIsComputed while there is no adapter, so the next call
        // tries again.
        if (listView.getAdapter() == null || listView.getAdapter().getCount() < 0) return;
        int mItemCount = listView.getAdapter().getCount();
        mItemsHeight = new ArrayList<Integer>(mItemCount);
        for (int i = 0; i < mItemCount; ++i) {
            // Each row is built fresh with no recycled view and measured with no size limit, so
            // the stored height is its natural height and can differ from its laid-out height if
            // the row depends on width.
            View view = listView.getAdapter().getView(i, null, listView);
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
            mItemsHeight.add(i, view.getMeasuredHeight());
        }
        scrollIsComputed = true;
    }
    
	/*
	 * 获取当前ListView 滚动的距离 
	 */
    public int getComputedScrollY() {
    	// Heights are measured on the first call, and the method returns 0 while they cannot be
    	// measured.
    	if(!scrollIsComputed) {
    		computeScrollY();
    		// 仍未能计算时返回0
    		if(!scrollIsComputed) {
    			return 0;
    		}
    	}
        int pos, nScrollY, nItemY;
        View view = null;
        // The offset is the sum of the heights above the first visible row minus the top of the
        // first child, which is zero or negative when that row is partly scrolled off. Heights of
        // 200 and 150 above it and a top of -30 give 380.
        pos = listView.getFirstVisiblePosition();
        view = listView.getChildAt(0);
        if (view == null) return 0;
        nItemY = view.getTop();
        nScrollY = 0;
        for (int i = 0; i < pos; ++i)
            nScrollY += mItemsHeight.get(i);
        nScrollY -= nItemY;
        return nScrollY;
    }
}
