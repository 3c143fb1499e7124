/*
 * Shows a badge number on a text view using its counter, and hides the view when the count is
 * zero; subclasses can override setVisible to change how it shows and hides.
 */
package com.dormevio.zhiyue.android.view.badge;

import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.utils.ViewUtils;

/**
 * 显示在文字控件上的数字角标；子类可改写显示方式
 */
public class TextBadgeView {

	protected final TextView view;
	/**
	 * Set by BadgeRegister before the first refresh; while it is null the badge counts as zero.
	 */
	BadgeCounter counter;

	public TextBadgeView(TextView view) {
		this.view = view;
	}

	void refresh(BadgeTypeTree tree) {
		int count = counter == null ? 0 : counter.count(tree);
		// Text is written only for positive counts; at zero the old number stays but the view is
		// hidden.
		if (count > 0) {
			view.setText(ViewUtils.badgeNumberBuilder(count));
		}
		setVisible(count > 0);
	}

	protected void setVisible(boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 从角标树里取这个角标要显示的数
	 */
	interface BadgeCounter {
		int count(BadgeTypeTree tree);
	}
}
