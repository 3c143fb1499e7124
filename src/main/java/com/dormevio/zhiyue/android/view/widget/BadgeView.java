/*
 * Number badge that places itself over a target view by wrapping the target in a new FrameLayout
 * at the target's old position. The constructor hides the badge and attaches it. The position and
 * margin setters store their values and reapply FrameLayout gravity and margins, and show and hide
 * toggle visibility.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 附着在另一个控件角上的数字角标：把目标控件包进一个 FrameLayout，角标叠在它上面
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;

	private int badgePosition = POSITION_TOP_RIGHT;
	private int badgeMarginH;
	private int badgeMarginV;

	public BadgeView(Context context, View target) {
		super(context);
		setVisibility(View.GONE);
		if (target != null) {
			attach(context, target);
		}
	}

	/**
	 * The target must already sit in a ViewGroup; otherwise nothing is wrapped, the badge never
	 * gets FrameLayout params, and later position or margin changes have no effect.
	 */
	private void attach(Context context, View target) {
		ViewParent parent = target.getParent();
		if (!(parent instanceof ViewGroup)) {
			return;
		}
		ViewGroup group = (ViewGroup) parent;
		FrameLayout container = new FrameLayout(context);
		// Index and layout params are read before removal, so the container takes the target's
		// exact slot and size in the parent.
		int index = group.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		group.removeView(target);
		group.addView(container, index, lp);
		// The target fills the container, and the badge, added after it, draws on top of it.
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		applyLayoutParams();
	}

	public void setBadgePosition(int position) {
		this.badgePosition = position;
		applyLayoutParams();
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		this.badgeMarginH = horizontal;
		this.badgeMarginV = vertical;
		applyLayoutParams();
	}

	private void applyLayoutParams() {
		if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
			return;
		}
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		// The horizontal margin goes on the side the gravity hugs, and the vertical margin
		// likewise; any unknown position value falls to the top-right default.
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.setMargins(badgeMarginH, badgeMarginV, 0, 0);
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			lp.setMargins(badgeMarginH, 0, 0, badgeMarginV);
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			lp.setMargins(0, 0, badgeMarginH, badgeMarginV);
			break;
		default:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			lp.setMargins(0, badgeMarginV, badgeMarginH, 0);
			break;
		}
		// Setting the params again triggers a new layout, so the change shows up.
		setLayoutParams(lp);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
