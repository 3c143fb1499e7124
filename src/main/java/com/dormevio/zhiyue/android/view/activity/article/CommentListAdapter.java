/*
 * Backs a comment list with a List of ArticleComment and hands each row's view creation and
 * recycling to ArticleCommentItemViewFactory. That factory shares the adapter's model, image
 * fetcher, audio players and inflater. Data arrives either by replacing the whole list or by
 * appending a page to it, and each change notifies observers. Every row forwards clicks to one
 * settable ItemClickListener and hides the soft keyboard when touched.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.commen.ArticleCommentItemViewFactory;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {

	public interface ItemClickListener {
		void onClick(View v, ArticleComment articleComment, int position);
	}

	final Context context;
	final LayoutInflater inflater;

	final ZhiyueModel zhiyueModel;
	final ZhiyueScopedImageFetcher imageFetcher;
	final ArticleCommentItemViewFactory itemViewFactory;
	final AudioPlayMap players;

	/**
	 * appendComment adds to this list in place, and outside callers edit it through getComments,
	 * so it must be a mutable list.
	 */
	List<ArticleComment> comments;
	ItemClickListener onItemClickListener;

	public CommentListAdapter(Context context, LayoutInflater inflater, ZhiyueModel zhiyueModel,
			List<ArticleComment> comments, ZhiyueScopedImageFetcher imageFetcher, AudioPlayMap players) {
		super();
		this.context = context;

		this.zhiyueModel = zhiyueModel;
		this.comments = comments;
		this.imageFetcher = imageFetcher;
		this.inflater = inflater;
		this.players = players;

		this.onItemClickListener = null;
		this.itemViewFactory = new ArticleCommentItemViewFactory(context, zhiyueModel, imageFetcher, players, inflater);
	}

	public void setOnItemClickListener(ItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setComments(List<ArticleComment> comments) {
		this.comments = comments;
		this.notifyDataSetChanged();
	}

	public List<ArticleComment> getComments() {
		return comments;
	}

	/**
	 * A null or empty page is ignored and nothing is notified. Otherwise the items are added to
	 * the current list itself, not to a copy.
	 */
	public void appendComment(List<ArticleComment> comment) {
		if (comment != null && comment.size() > 0) {
			comments.addAll(comment);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when items are removed or the list is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ArticleComment articleComment = comments.get(position);

		View view = itemViewFactory.create(convertView, articleComment);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is null after construction, so setOnItemClickListener must be
				// called before any row is clicked.
				onItemClickListener.onClick(v, articleComment, position);
			}

		});
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {

				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					ViewUtils.hideSoftInputMode(view, context.getApplicationContext(),true);
				}
				// Returning false leaves the touch unconsumed, so the click listener above still
				// fires after the keyboard is hidden.
				return false;
			}
		});
		return view;
	}
}
