/*
 * Wires a header view to a comment filter dialog: tapping the header shows the dialog, and picking
 * one of its three buttons writes the chosen filter's text into the header title and reports the
 * choice to the listener. One click listener serves all three buttons, so every choice takes the
 * same path. Opening and dismissal both go through setCommentFilterStyle, which swaps the filter
 * background and plays the arrow's open or close animation.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

public class CommentFilterDialogController {

	public interface OnFilterClickListener {
		void onSelect(int filter);
	}

	final CommentFilterDialog commentFilterDialog;
	final View root;
	final TextView title;
	final View filter;
	final View filterArraw;

	public CommentFilterDialogController(Context context, final View _root, final OnFilterClickListener listener) {
		root = _root;

		title = (TextView) root.findViewById(R.id.header_title);
		filter = root.findViewById(R.id.comment_filter);
		filterArraw = root.findViewById(R.id.comment_filter_arrow);

		// Shared by the positive, neutral and negative buttons. The button code is converted by
		// CommentFilterDialog.getApiRev before it reaches the listener, and the listener may be
		// null.
		DialogInterface.OnClickListener ocListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int btn) {
				title.setText(commentFilterDialog.getCurrentSelectedFilterText());
				if (listener != null)
					listener.onSelect(CommentFilterDialog.getApiRev(btn));
			}
		};
		DialogInterface.OnDismissListener odListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Passes the dialog's showing state at dismissal, so the header style follows the
				// dialog instead of being forced closed.
				setCommentFilterStyle(commentFilterDialog.isShowing());

			}
		};
		commentFilterDialog = new CommentFilterDialog.Builder(context).setPositiveButton(ocListener)
				.setNeutralButton(ocListener).setNegativeButton(ocListener)
				.setMarginTop(context.getResources().getDimensionPixelSize(R.dimen.banner_height))
				.setSelectedBtn(-1).create();
		commentFilterDialog.updateCommentFilterText();
		commentFilterDialog.setOnDismissListener(odListener);

		TextView headerTitle = (TextView) root.findViewById(R.id.header_title);
		headerTitle.setText(commentFilterDialog.getCurrentSelectedFilterText());
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commentFilterDialog.show();
				// The style follows isShowing() rather than a fixed true, so the header turns
				// active only if the dialog actually appeared.
				setCommentFilterStyle(commentFilterDialog.isShowing());
			}
		});

	}

	/**
	 * true selects the active background and the open animation; false restores the selector
	 * background and plays the close animation.
	 */
	private void setCommentFilterStyle(boolean isCommentFilterOpened) {

		if (isCommentFilterOpened) {
			filter.setBackgroundResource(R.drawable.bg_header_comment_filter_active);

			filterArraw.startAnimation(AnimationUtils.loadAnimation(root.getContext(), R.anim.comment_filter_open));

		} else {
			filter.setBackgroundResource(R.drawable.selector_header_comment_filter);
			filterArraw.startAnimation(AnimationUtils.loadAnimation(root.getContext(), R.anim.comment_filter_close));
		}

	}
}
