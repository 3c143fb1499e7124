/*
 * Sizes the mask views around a centred square scan window. The constructor posts layout() so that
 * it runs after the body view has a measured size. layout() then rewrites the LayoutParams of the
 * top, left and right curtains and of the window.
 */
package com.dormevio.zhiyue.android.view.activity.qrscan;

import android.view.View;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.R;

/**
 * 取景框四周的遮罩：取景框居中，边长为屏幕短边的 7/10，四周的遮罩填满其余部分
 */
public class CameraCurtain {

	static final float WINDOW_RATIO = 0.7f;

	final View body;

	public CameraCurtain(View body) {
		this.body = body;
		body.post(new Runnable() {
			@Override
			public void run() {
				layout();
			}
		});
	}

	void layout() {
		int width = body.getWidth();
		int height = body.getHeight();
		// Before the body has been laid out its size is zero, and nothing is changed.
		if (width <= 0 || height <= 0) {
			return;
		}
		// Example: on a 720×1280 body, side = 504, the top curtain is (1280-504)/2 = 388 high, and
		// the left and right curtains are (720-504)/2 = 108 wide and 504 high.
		int side = (int) (Math.min(width, height) * WINDOW_RATIO);
		setSize(body.findViewById(R.id.curtain_top), ViewGroup.LayoutParams.MATCH_PARENT, (height - side) / 2);
		setSize(body.findViewById(R.id.curtain_left), (width - side) / 2, side);
		setSize(body.findViewById(R.id.scan_window), side, side);
		setSize(body.findViewById(R.id.curtain_right), (width - side) / 2, side);
	}

	/**
	 * Edits the view's existing params and assigns them back, so the view requests a new layout
	 * with the new size.
	 */
	private static void setSize(View view, int width, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = width;
		lp.height = height;
		view.setLayoutParams(lp);
	}
}
