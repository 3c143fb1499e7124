/*
 * Shows, hides and fades parts of a header as a VerticalScrollView scrolls. Each scroll event maps
 * the vertical offset to one of six ordered states through the thresholds 100, 180, 320, 340 and
 * 520. runToMileStone then steps through every state in between, so each one's visibility changes
 * apply in order, records the state and updates alpha. The background and divider fade in over
 * offsets 100 to 320, and the title text over 320 to 520. The constructor applies state 0 at
 * offset 0, so the header starts transparent with the title and divider hidden.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.widget.VerticalScrollView;

import java.util.ArrayList;

public class ProductScrollController {

	final ProductHeaderView headerView;
	final VerticalScrollView verticalScrollView;

	/**
	 * Header views looked up by id under the given root.
	 */
	public class ProductHeaderView {
		ImageView header_finish;
		TextView header_title;
		View header_line;
		ViewGroup root;

		public ProductHeaderView(ViewGroup root) {
			header_finish = (ImageView) root.findViewById(R.id.header_finish);
			header_title = (TextView) root.findViewById(R.id.header_title);
			header_line = root.findViewById(R.id.header_line);
			this.root = root;
		}
	}

	public enum MILE_STONE_STATE {
		MILE_STONE_0, MILE_STONE_1, MILE_STONE_2, MILE_STONE_3, MILE_STONE_4, MILE_STONE_5
	};

	private ArrayList<Integer> mItemsHeight;

	MILE_STONE_STATE currentMileStoneState = MILE_STONE_STATE.MILE_STONE_0;

	/**
	 * Lower offset bound of each state; the values must stay ascending for the cascade in onScroll
	 * to match the stepping in runToMileStone.
	 */
	int MILE_STONE_1 = 100;
	int MILE_STONE_2 = 180;
	int MILE_STONE_3 = 320;
	int MILE_STONE_4 = 340;
	int MILE_STONE_5 = 520;

	public ProductScrollController(ViewGroup headerView,
			VerticalScrollView verticalScrollView) {
		this.verticalScrollView = verticalScrollView;
		this.headerView = new ProductHeaderView(headerView);
		this.verticalScrollView
				.setOnScrollListener(new VerticalScrollView.OnScrollListener() {

					@Override
					public void onScroll(VerticalScrollView verticalScrollView,
							int l, int t, int oldl, int oldt) {
						int currrentY = t;
						MILE_STONE_STATE newState = MILE_STONE_STATE.MILE_STONE_0;

						// Tests the deepest threshold first, so offset 330 gives state 3 and
						// anything under 100 gives state 0.
						if (currrentY >= MILE_STONE_5) {
							newState = MILE_STONE_STATE.MILE_STONE_5;
						} else if (currrentY >= MILE_STONE_4) {
							newState = MILE_STONE_STATE.MILE_STONE_4;
						} else if (currrentY >= MILE_STONE_3) {
							newState = MILE_STONE_STATE.MILE_STONE_3;
						} else if (currrentY >= MILE_STONE_2) {
							newState = MILE_STONE_STATE.MILE_STONE_2;
						} else if (currrentY >= MILE_STONE_1) {
							newState = MILE_STONE_STATE.MILE_STONE_1;
						}
						runToMileStone(newState, currrentY);
					}

				});
		runToMileStone(MILE_STONE_STATE.MILE_STONE_0, 0);
	}

	public void runToMileStone(MILE_STONE_STATE newState, int currentY) {

		boolean isReverse = false;
		// 先将中间过程走完
		if (currentMileStoneState.ordinal() > newState.ordinal()) {
			isReverse = true;

			// A jump recurses through the neighbouring state first, so going from 5 to 2 applies
			// 4, then 3, then 2; the forward branch likewise turns 0 to 3 into 1, 2, then 3.
			if (currentMileStoneState.ordinal() - newState.ordinal() > 1) {
				runToMileStone(
						MILE_STONE_STATE.values()[newState.ordinal() + 1],
						currentY);
			}

		} else {
			if (newState.ordinal() - currentMileStoneState.ordinal() > 1) {
				runToMileStone(
						MILE_STONE_STATE.values()[newState.ordinal() - 1],
						currentY);
			}
		}

		// Net effect: the divider shows from 100 up, the title from 320 up, and the close image
		// hides from 520 up, each reverting when scrolling back below its threshold.
		switch (newState) {
		case MILE_STONE_0:
			if (isReverse) {
				headerView.header_line.setVisibility(View.INVISIBLE);
			} else {
				headerView.header_title.setVisibility(View.INVISIBLE);
				headerView.header_line.setVisibility(View.INVISIBLE);
			}

			break;
		case MILE_STONE_1:
			if (isReverse) {

			} else {
				headerView.header_line.setVisibility(View.VISIBLE);
			}
			break;
		case MILE_STONE_2:
			if (isReverse) {
				headerView.header_title.setVisibility(View.INVISIBLE);
			} else {

			}

			break;
		case MILE_STONE_3:
			if (isReverse) {

			} else {
				headerView.header_title.setVisibility(View.VISIBLE);
			}

			break;
		case MILE_STONE_4:
			if (isReverse) {
				headerView.header_finish.setVisibility(View.VISIBLE);
			} else {

			}
			break;
		case MILE_STONE_5:
			if (isReverse) {

			} else {
				headerView.header_finish.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}

		// Set after the switch so that the alpha step and any outer recursive call see the state
		// just applied.
		currentMileStoneState = newState;
		setAlphaOnScrollMileStone(currentY);
	}

	/**
	 * State 0 clears the background; states 1 to 3 fade the background and divider, and states 3
	 * to 5 fade the title colour; any exception thrown here is caught and ignored.
	 */
	private void setAlphaOnScrollMileStone(int currrentY) {
		try {
			int newAlpha = 0;

			switch (currentMileStoneState) {

			case MILE_STONE_0:
				headerView.root.getBackground().setAlpha(0);
				break;
			case MILE_STONE_1:
				newAlpha = calcAlpha(currrentY, MILE_STONE_1, MILE_STONE_3);
				headerView.root.getBackground().setAlpha(newAlpha);
				headerView.header_line.getBackground().setAlpha(newAlpha);
				break;
			case MILE_STONE_2:
				newAlpha = calcAlpha(currrentY, MILE_STONE_1, MILE_STONE_3);
				headerView.root.getBackground().setAlpha(newAlpha);
				headerView.header_line.getBackground().setAlpha(newAlpha);
				break;

			case MILE_STONE_3:
				newAlpha = calcAlpha(currrentY, MILE_STONE_1, MILE_STONE_3);
				headerView.root.getBackground().setAlpha(newAlpha);
				headerView.header_line.getBackground().setAlpha(newAlpha);
				newAlpha = calcAlpha(currrentY, MILE_STONE_3, MILE_STONE_5);
				headerView.header_title.setTextColor(Color.argb(newAlpha, 0x43,
						0x43, 0x43));
				break;

			case MILE_STONE_4:
				newAlpha = calcAlpha(currrentY, MILE_STONE_3, MILE_STONE_5);
				headerView.header_title.setTextColor(Color.argb(newAlpha, 0x43,
						0x43, 0x43));
				break;

			case MILE_STONE_5:
				newAlpha = calcAlpha(currrentY, MILE_STONE_3, MILE_STONE_5);
				headerView.header_title.setTextColor(Color.argb(newAlpha, 0x43,
						0x43, 0x43));
				break;
			default:
				break;

			}
		} catch (Exception e) {
		}

	}


	/**
	 * Linear ramp clamped to 0 at begin and 255 at end; for example, 210 between 100 and 320 gives
	 * 110 * 255 / 220 = 127 by integer division. Swapping the bounds and then inverting keeps 0 at
	 * begin and 255 at end when end is below begin.
	 */
	private int calcAlpha(int currentY, int begin, int end) {
		int oriBegin = 0;
		int oriEnd = 0;
		
		int newAlpha = 0;

		oriBegin = begin;
		oriEnd = end;
		if (end < begin) {
			oriBegin = end;
			oriEnd = begin;
		}

		if (currentY <= oriBegin) {
			newAlpha = 0;
		} else if (currentY >= oriEnd) {
			newAlpha = 255;
		} else {
			newAlpha = (currentY-oriBegin) * 255 / (oriEnd - oriBegin);
		}
		
		if(end < begin){
			newAlpha = 255 - newAlpha;
		}
		
		return newAlpha;
	}

	private boolean scrollIsComputed = false;

	public void computeScrollY() {
	}

}
