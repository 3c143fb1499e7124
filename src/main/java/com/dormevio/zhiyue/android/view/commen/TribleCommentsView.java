/*
 * Shows up to three comment rows, plus a view-all link when the total comment count is larger than
 * the number shown. The row views are found once, at construction. Each setComments call rebinds
 * them through the shared item factory and hides the rows it does not use.
 * ressetCommentsAudioState later walks the same rows to reset their audio state.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;

import java.util.List;

/**
 * 最多显示三条评论，评论更多时显示“查看全部”
 */
public class TribleCommentsView {

	static final int MAX_SHOWN = 3;
	/**
	 * Row ids in display order; the array needs MAX_SHOWN entries, because the loops index it up
	 * to that count.
	 */
	static final int[] ITEM_IDS = { R.id.comment_item_0, R.id.comment_item_1, R.id.comment_item_2 };

	final CommentItemViewFactoryBase factory;
	final View root;
	final View[] items = new View[MAX_SHOWN];
	final TextView viewMore;

	public TribleCommentsView(CommentItemViewFactoryBase factory, View root) {
		this(factory, root, null);
	}

	/**
	 * The optional listener goes on each row found. Rows missing from the layout stay null and are
	 * skipped by every method.
	 */
	public TribleCommentsView(CommentItemViewFactoryBase factory, View root, View.OnClickListener toClickListener) {
		this.factory = factory;
		this.root = root;
		for (int i = 0; i < MAX_SHOWN; i++) {
			items[i] = root.findViewById(ITEM_IDS[i]);
			if (toClickListener != null && items[i] != null) {
				items[i].setOnClickListener(toClickListener);
			}
		}
		viewMore = (TextView) root.findViewById(R.id.comment_view_more);
	}

	public void setViewMoreOnClickListener(View.OnClickListener listener) {
		if (viewMore != null) {
			viewMore.setOnClickListener(listener);
		}
	}

	public void setCommentItemClickListener(View.OnClickListener listener) {
		for (View item : items) {
			if (item != null) {
				item.setOnClickListener(listener);
			}
		}
	}

	public void setComments(int count, List<ArticleComment> comments) {
		setComments(count, comments, -1);
	}

	public void setComments(int count, List<ArticleComment> comments, int limitTextLines) {
		// shown is the list size capped at three: five comments give 3, and an empty or null list
		// gives 0, which hides the whole block.
		int shown = comments == null ? 0 : Math.min(MAX_SHOWN, comments.size());
		if (shown == 0) {
			hide();
			return;
		}
		// Made visible again here, because an earlier call with no comments may have hidden it.
		root.setVisibility(View.VISIBLE);
		for (int i = 0; i < MAX_SHOWN; i++) {
			if (items[i] == null) {
				continue;
			}
			if (i < shown) {
				items[i].setVisibility(View.VISIBLE);
				factory.rebuild(items[i], comments.get(i), limitTextLines);
			} else {
				// Rows past shown are hidden, so a row left from a longer list does not keep stale
				// content on screen.
				items[i].setVisibility(View.GONE);
			}
		}
		if (viewMore != null) {
			// count is the full comment total and can exceed the list size. Count 12 with 3 shown
			// shows the link with 12, while count 2 with 2 shown hides it.
			if (count > shown) {
				viewMore.setText(root.getContext().getString(R.string.comment_view_all, count));
				viewMore.setVisibility(View.VISIBLE);
			} else {
				viewMore.setVisibility(View.GONE);
			}
		}
	}

	public void hide() {
		root.setVisibility(View.GONE);
	}

	public void ressetCommentsAudioState(List<ArticleComment> comments) {
		if (comments == null) {
			return;
		}
		// Pairs row i with comment i, as setComments does, so the list should be the one last
		// shown.
		for (int i = 0; i < MAX_SHOWN && i < comments.size(); i++) {
			if (items[i] != null) {
				factory.resetAudioState(items[i], comments.get(i));
			}
		}
	}
}
