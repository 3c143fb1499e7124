/*
 * Feeds the product message list with a header row plus one row per ordinary message. Row 0 is a
 * single ProductMessageListUsefulView built from the full message list. Every later row shows a
 * message whose hot flag is not 1, taken from a filtered copy that getCount rebuilds on each call.
 * Clicks from both kinds of row go to one ItemClickListener, and setData and appendData replace or
 * extend the backing list before redrawing.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.util.ArrayList;
import java.util.List;

public class ProductMessageListAdapter extends BaseAdapter {

	public interface ItemClickListener {
		public void onClick(View v, ArticleComment articleComment, int position);
	}

	ZhiyueModel zhiyueModel;
	Context context;
	LayoutInflater inflater;
	List<ArticleComment> messageList;
	ZhiyueScopedImageFetcher imageFetcher;
	ProductMessageListUsefulView productMessageListUsefulView;
	/**
	 * Filtered copy rebuilt by getCount; getView indexes it with position minus 1, so it must
	 * match the count the list last asked for.
	 */
	List<ArticleComment> newMessages;
	ItemClickListener itemClickListener;

	ProductMessageListAdapter(Context context,
			List<ArticleComment> messageList,
			ZhiyueScopedImageFetcher imageFetcher, ZhiyueModel zhiyueModel) {
		super();
		this.zhiyueModel = zhiyueModel;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.messageList = messageList;
		this.imageFetcher = imageFetcher;
	}

	@Override
	public int getCount() {
		newMessages = removeUsefulMessages();
		// With 5 messages, 2 of which have hot equal to 1, this returns 3 + 1 = 4; an empty list
		// shows no rows at all, not even the header.
		return messageList.size() > 0 ? newMessages.size() + 1 : 0;
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageWorker.recycleImageViewChilds(convertView);
		View view = null;
		// The header view is kept across calls and recreated only after setData clears it, while
		// its content and click listener are refreshed on every bind.
		if (position == 0) {
			if (productMessageListUsefulView == null)
				productMessageListUsefulView = new ProductMessageListUsefulView(
						context, messageList, zhiyueModel, imageFetcher);
			productMessageListUsefulView.setUsefulMessage();
			productMessageListUsefulView
					.setClickListener(new ProductMessageListUsefulView.OnClickListener() {

						@Override
						public void clickListener(View v,
								ArticleComment articleComment) {
							
							// itemClickListener has to be set through setItemClickListener before
							// any row is clicked.
							itemClickListener.onClick(v, articleComment,
									position);
						}
					});
			view = productMessageListUsefulView.getView();
		} else {
			ProductMessageListItemViewHolder viewHolder = null;
			// Reuses convertView only when its tag is a ProductMessageListItemViewHolder; anything
			// else gets a freshly inflated row.
			if (convertView == null || convertView.getTag() == null
					|| !(convertView.getTag() instanceof ProductMessageListItemViewHolder)) {

				view = createView();
			} else {
				view = convertView;
			}
			viewHolder = (ProductMessageListItemViewHolder) view.getTag();
			ArticleComment articleComment = newMessages.get(position - 1);
			viewHolder.setItem(articleComment, imageFetcher);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The message is looked up at click time, from whatever filtered list getCount
					// last built.
					itemClickListener.onClick(v,
							ProductMessageListAdapter.this.newMessages.get(position -1), position);
				}
			});
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						ViewUtils.hideSoftInputMode(v,
								context.getApplicationContext(), true);
					return false;
				}
			});
		}
		return view;
	}

	private View createView() {
		View view = inflater.inflate(R.layout.product_message_list_item, null);
		ProductMessageListItemViewHolder viewHolder = new ProductMessageListItemViewHolder(
				context, view, zhiyueModel);
		view.setTag(viewHolder);
		return view;
	}

	public void setData(List<ArticleComment> messageList) {
		this.messageList = messageList;
		// Dropping the header view makes getView rebuild it around the new list on the next bind
		// of row 0.
		productMessageListUsefulView = null;
		notifyDataSetChanged();
	}

	public void appendData(List<ArticleComment> messageList) {
		// Items are added only to a list that already has entries; with a null or empty list the
		// new items are ignored, so the first page has to go through setData.
		if (this.messageList != null && this.messageList.size() > 0) {
			this.messageList.addAll(messageList);
			notifyDataSetChanged();
		}
	}

	private List<ArticleComment> removeUsefulMessages() {
		List<ArticleComment> newMessages = new ArrayList<ArticleComment>();
		for (ArticleComment articleComment : messageList) {
			if (articleComment.getHot() != 1)
				newMessages.add(articleComment);
		}
		return newMessages;
	}

	public List<ArticleComment> getMessages() {
		return messageList;
	}

	public void setItemClickListener(ItemClickListener listener) {
		this.itemClickListener = listener;
	}
}
