/*
 * Builds a header block that lists only the comments marked hot, each rendered through
 * ProductMessageListItemViewHolder. The block is inflated once in the constructor.
 * setUsefulMessage rebuilds its rows from the comment list given there, and getView returns the
 * block for the caller to place. Taps on a row go to the listener set with setClickListener.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.util.List;

public class ProductMessageListUsefulView {

	Context context;
	ZhiyueModel zhiyueModel;
	ZhiyueScopedImageFetcher imageFetcher;
	List<ArticleComment> comments;

	LinearLayout root_product_useful_message;
	TextView tv_product_useful_message;
	ViewGroup productMessageListUsefulView;

	LayoutInflater inflater;
	OnClickListener clickListener;

	public ProductMessageListUsefulView(Context context, List<ArticleComment> comments, ZhiyueModel zhiyueModel, ZhiyueScopedImageFetcher imageFetcher) {
		this.context = context;
		this.comments = comments;
		this.zhiyueModel = zhiyueModel;
		this.imageFetcher = imageFetcher;
		inflater = LayoutInflater.from(context);
		productMessageListUsefulView = (ViewGroup) inflater.inflate(R.layout.product_message_headerview, null);
		tv_product_useful_message = (TextView) productMessageListUsefulView.findViewById(R.id.tv_product_useful_message);
		root_product_useful_message = (LinearLayout)productMessageListUsefulView.findViewById(R.id.root_product_useful_message);
	}

	public void setNoUsefulMessage() {
		tv_product_useful_message.setVisibility(View.GONE);
		root_product_useful_message.setVisibility(View.GONE);
	}

	public void showUsefulMessage() {
		tv_product_useful_message.setVisibility(View.VISIBLE);
		root_product_useful_message.setVisibility(View.VISIBLE);
	}

	/**
	 * A null or empty list returns without touching the views, so the block keeps whatever
	 * visibility it had before.
	 */
	public void setUsefulMessage() {
		if (comments != null && comments.size() > 0) {
			showUsefulMessage();
			// The old rows' images are released and the rows removed first, so repeated calls
			// rebuild the block instead of appending to it.
			ImageWorker.recycleImageViewChilds(root_product_useful_message);
			root_product_useful_message.removeAllViews();

			for (final ArticleComment comment : comments) {
				// Only comments with hot equal to 1 get a row; each row gets its own holder and a
				// visible divider.
				if (comment.getHot() == 1) {
					View usefulMessageItem = inflater.inflate(R.layout.product_message_list_item, null);
					ProductMessageListItemViewHolder viewHolder = new ProductMessageListItemViewHolder(context, usefulMessageItem, zhiyueModel);
					viewHolder.setItem(comment, imageFetcher);
					viewHolder.showItemLine(true);
					usefulMessageItem.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// setClickListener must be called before any row is tapped, since the
							// listener is used here without a null check.
							clickListener.clickListener(v, comment);
						}
					});
					root_product_useful_message.addView(usefulMessageItem);
				}
			}
			// If no comment was hot, the title and the container are hidden again.
			if(root_product_useful_message.getChildCount() == 0){
				setNoUsefulMessage();
			}
		}
	}

	public void setClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public ViewGroup getView() {
		return productMessageListUsefulView;
	}

	public static interface OnClickListener {
		void clickListener(View view, ArticleComment comment);
	}
}
