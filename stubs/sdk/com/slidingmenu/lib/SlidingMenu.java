// Stand-in for jfeinstein10's SlidingMenu library (com.slidingmenu.lib), in the form this app uses
// (its split touch mode below a height boundary, setSlidingEnabled).
// A small replacement on FrameLayout: attached to an activity it holds the activity's content above the
// menu view. toggle() or a horizontal swipe shows the menu (the content moves aside to the right) and
// hides it again; showing calls the OnOpenListener, then the OnOpenedListener. No animation, shadow or
// fade: the menu simply shows.
// Where a swipe may open the menu is the touch mode: TOUCHMODE_MARGIN the left edge, TOUCHMODE_FULLSCREEN
// anywhere, TOUCHMODE_NONE nowhere, 3 (split) anywhere below the split height boundary; never on an
// ignored view, nor while sliding is disabled. A swipe left or a tap on the moved content closes the menu.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int SLIDING_CONTENT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	private static final int TOUCHMODE_SPLIT = 3;
	private static final int MARGIN_DP = 48;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnOpenedListener {
		void onOpened();
	}

	private final FrameLayout behind;
	private final FrameLayout above;
	private final List<View> ignoredViews = new ArrayList<View>();
	private final int touchSlop;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int splitBoundary;
	private int behindOffset = -1;
	private int behindWidth = -1;
	private boolean slidingEnabled = true;
	private boolean menuShowing;
	private OnOpenListener onOpenListener;
	private OnOpenedListener onOpenedListener;
	private float downX;
	private float downY;
	private boolean swipeMayStart;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		behind = new FrameLayout(context);
		behind.setVisibility(GONE);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Only LEFT: the menu lies on the left. */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setSplitTouchModeHeightBoundry(int boundary) {
		splitBoundary = boundary;
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setFadeDegree(float degree) {
	}

	/** How much of the content stays in view while the menu shows. */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	public void setBehindWidthRes(int resId) {
		behindWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	/** SLIDING_CONTENT: the activity's content view moves into this menu's content and this takes its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = contentParent.getChildCount() > 0 ? contentParent.getChildAt(0) : null;
		if (content != null) {
			contentParent.removeView(content);
			above.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		contentParent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, behind, false));
	}

	public void setMenu(View menu) {
		behind.removeAllViews();
		behind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnOpenListener(OnOpenListener listener) {
		onOpenListener = listener;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		onOpenedListener = listener;
	}

	public void addIgnoredView(View view) {
		if (view != null && !ignoredViews.contains(view)) {
			ignoredViews.add(view);
		}
	}

	public void removeIgnoredView(View view) {
		ignoredViews.remove(view);
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		if (menuShowing) {
			menuShowing = false;
			above.setTranslationX(0);
			behind.setVisibility(GONE);
		} else {
			if (onOpenListener != null) {
				onOpenListener.onOpen();
			}
			menuShowing = true;
			behind.setVisibility(VISIBLE);
			above.setTranslationX(menuWidth());
			if (onOpenedListener != null) {
				onOpenedListener.onOpened();
			}
		}
	}

	private int menuWidth() {
		if (behindWidth >= 0) {
			return behindWidth;
		}
		return Math.max(0, getWidth() - Math.max(0, behindOffset));
	}

	private boolean swipeMayOpen(MotionEvent event) {
		if (!slidingEnabled || onIgnoredView(event)) {
			return false;
		}
		switch (touchModeAbove) {
		case TOUCHMODE_FULLSCREEN:
			return true;
		case TOUCHMODE_MARGIN:
			return event.getX() <= MARGIN_DP * getResources().getDisplayMetrics().density;
		case TOUCHMODE_SPLIT:
			return event.getY() >= splitBoundary;
		default:
			return false;
		}
	}

	private boolean onIgnoredView(MotionEvent event) {
		int[] location = new int[2];
		for (View view : ignoredViews) {
			view.getLocationOnScreen(location);
			if (view.isShown() && event.getRawX() >= location[0] && event.getRawX() < location[0] + view.getWidth()
					&& event.getRawY() >= location[1] && event.getRawY() < location[1] + view.getHeight()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			if (menuShowing) {
				return downX >= above.getTranslationX();
			}
			swipeMayStart = swipeMayOpen(event);
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - downX;
			return swipeMayStart && dx > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return menuShowing || swipeMayStart;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			if (menuShowing ? dx < touchSlop : (swipeMayStart && dx > touchSlop)) {
				toggle();
			}
			swipeMayStart = false;
			return true;
		default:
			return true;
		}
	}
}
