/*
 * Adds swipe-to-reveal delete behaviour to a row view. The caller forwards the row's touch events
 * to onTouch, which measures horizontal drag from the press point. A left drag past 25 pixels
 * grows the delete button in and slides the row left by move_space, then holds that offset with
 * margins once the animation ends. A right drag reverses both. A press released without a swipe
 * goes to ClickCallback.onClick, and taps on the button go to onDelete.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class LeftSlipDeleteAnimation {

	/**
	 * Pixel distance the row slides left when the button is revealed, also used as the negative
	 * left margin that holds it there.
	 */
	int move_space;
	View layout;
	/**
	 * X position of the last ACTION_DOWN, the origin each move is measured against.
	 */
	float space;
	/**
	 * Set true by either swipe branch and reset to false whenever the drag returns within 25
	 * pixels, so a drag that comes back near its start still counts as a click on release.
	 */
	boolean isMove;
	View btn_delete;
	ClickCallback callback;

	public LeftSlipDeleteAnimation(int move_space, View btn_delete, View layout,
			final ClickCallback callback) {
		this.move_space = move_space;
		this.layout = layout;
		this.btn_delete = btn_delete;
		this.callback = callback;
		btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.onDelete(v);
			}
		});
		btn_delete.setVisibility(View.GONE);
		// Starts the row at zero margins; the layout's parent must accept
		// RelativeLayout.LayoutParams.
		layoutMoveBack();
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			space = event.getX();
			isMove = false;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (!isMove) {
				callback.onClick(v);
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Example: a press at x=100 dragged to x=70 gives -30, below -25, so the button is
			// revealed; the visibility check keeps further moves from restarting the animation.
			if ((event.getX() - space) < -25) {
				try {
					if (btn_delete.getVisibility() != View.VISIBLE) {
						btn_delete.setVisibility(View.VISIBLE);
						// Scales X from 0 to 1 pivoting on the button's right edge, so it grows
						// leftward.
						ScaleAnimation scale = new ScaleAnimation(0, 1, 1, 1,
								Animation.RELATIVE_TO_SELF, 1,
								Animation.RELATIVE_TO_SELF, 1);
						scale.setDuration(300);
						btn_delete.startAnimation(scale);
						TranslateAnimation move = new TranslateAnimation(0,
								-move_space, 0, 0);
						move.setDuration(300);
						move.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// A TranslateAnimation moves only the drawing, so the offset is
								// made real with margins once it ends.
								layoutMoveLeft();
							}
						});
						layout.startAnimation(move);
						callback.onAnimation(v);
					}
				} catch (Exception e) {

				}
				isMove = true;
			} else if ((event.getX() - space) > 25) {
				try {
					if (btn_delete.getVisibility() == View.VISIBLE) {
						ScaleAnimation scale = new ScaleAnimation(1, 0, 1, 1,
								Animation.RELATIVE_TO_SELF, 1,
								Animation.RELATIVE_TO_SELF, 1);
						scale.setDuration(300);
						btn_delete.startAnimation(scale);
						btn_delete.setVisibility(View.GONE);
						TranslateAnimation moveback = new TranslateAnimation(
								-move_space, 0, 0, 0);
						moveback.setDuration(300);
						layout.startAnimation(moveback);
						// Margins go back to zero at once while the reverse translation from
						// -move_space plays, so the row ends where the animation finishes.
						layoutMoveBack();
						callback.onAnimation(v);
					}
				} catch (Exception e) {

				}
				isMove = true;
			} else {
				if (event.getX() == 0)
					;
				isMove = false;
			}
		}
		// Consuming every event keeps the following MOVE and UP events coming to this handler.
		return true;
	}

	private void layoutMoveBack() {
		ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		mp.setMargins(0, 0, 0, 0);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(mp));

	}

	private void layoutMoveLeft() {
		ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// Equal negative left and positive right margins shift the full-width row left without
		// changing its width; the finished animation is cleared before the row is moved by layout.
		mp.setMargins(-move_space, 0, move_space, 0);
		layout.clearAnimation();
		layout.setLayoutParams(new RelativeLayout.LayoutParams(mp));
	}

	public interface ClickCallback {
		public void onDelete(View v);

		public void onAnimation(View v);

		public void onClick(View v);
	}

}
