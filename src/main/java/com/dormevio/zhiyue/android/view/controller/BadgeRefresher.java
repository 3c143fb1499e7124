/*
 * Shows a count on a badge view, with text from ViewUtils.badgeNumberBuilder, hiding the badge
 * when the count is zero or negative.
 */
package com.dormevio.zhiyue.android.view.controller;

import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.widget.BadgeView;

/**
 * 用数字角标显示数量，为 0 时隐藏
 */
public class BadgeRefresher implements BadgeRefreshable {

	final BadgeView badgeView;

	public BadgeRefresher(BadgeView badgeView) {
		this.badgeView = badgeView;
	}

	@Override
	public void refresh(int count) {
		// The text is updated before showing or hiding, so a hidden badge also holds the latest
		// text.
		badgeView.setText(ViewUtils.badgeNumberBuilder(count));
		if (count > 0) {
			badgeView.show();
		} else {
			badgeView.hide();
		}
	}
}
