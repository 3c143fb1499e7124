/*
 * Looks up the community header's filter, title, post and close views once, sets the title and
 * shows the post button only when needPost is true. Callers attach their own listeners through the
 * getters.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

/**
 * 讨论区的标题栏：关闭、可点开筛选的标题、发帖
 */
public class HeaderView {

	final View filter;
	final TextView titleView;
	final View postView;
	final View closeView;

	public HeaderView(Activity activity, ViewGroup header, String title, boolean needPost) {
		filter = header.findViewById(R.id.header_filter);
		titleView = (TextView) header.findViewById(R.id.header_title);
		postView = header.findViewById(R.id.btn_header_post);
		closeView = header.findViewById(R.id.btn_header_left);
		titleView.setText(title);
		// GONE rather than hidden, so the title area keeps the button's space when posting is off.
		postView.setVisibility(needPost ? View.VISIBLE : View.GONE);
	}

	public View getFilter() {
		return filter;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public View getPostView() {
		return postView;
	}

	public View getCloseView() {
		return closeView;
	}
}
