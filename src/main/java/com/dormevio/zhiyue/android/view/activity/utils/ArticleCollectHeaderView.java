/*
 * Binds the header of an article collection screen. The constructor looks up the child views once
 * from the given root and sizes the header image area to the full screen width at a 640:360 ratio.
 * setData then loads the cover image at that same size and fills the title, abstract, item count
 * and comment badge. setLike swaps the like icon and shows a notice, while the listener methods
 * attach or clear the like button's click handler.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

public class ArticleCollectHeaderView {

	final View root;
	final ZhiyueApplication application;
	final ZhiyueScopedImageFetcher imageFetcher;
	final int widthOfHeadLine;
	final int heightOfHeadLine;
	final TextView headline_title;
	final ImageView headline_image;
	final TextView text_article_comment;
	public final ImageButton header_like;
	final TextView article_collect_recommend;
	final TextView article_item_count;

	final View img_collect_header;

	public ArticleCollectHeaderView(View root, ZhiyueApplication application, ZhiyueScopedImageFetcher imageFetcher) {
		this.root = root;
		this.application = application;
		this.imageFetcher = imageFetcher;

		img_collect_header = root.findViewById(R.id.img_collect_header);
		this.headline_image = (ImageView) root.findViewById(R.id.headline_image);
		this.headline_title = (TextView) root.findViewById(R.id.headline_title);
		this.text_article_comment = (TextView) root.findViewById(R.id.text_article_comment);
		this.header_like = (ImageButton) root.findViewById(R.id.header_like);
		this.article_collect_recommend = (TextView) root.findViewById(R.id.article_collect_recommend);
		this.article_item_count = (TextView) root.findViewById(R.id.article_item_count);

		final DisplayMetrics dm = application.getDisplayMetrics();
		this.widthOfHeadLine = dm.widthPixels;
		// Multiplying before dividing keeps integer precision, e.g. a 1080 px wide screen gives
		// 1080 * 360 / 640 = 607 px.
		this.heightOfHeadLine = dm.widthPixels * 360 / 640;

		// The header container takes the computed size up front, so it reserves space before any
		// image loads.
		ViewGroup.LayoutParams layoutParams = img_collect_header.getLayoutParams();
		layoutParams.height = heightOfHeadLine;
		layoutParams.width = widthOfHeadLine;
		img_collect_header.setLayoutParams(layoutParams);
	}

	public int getWidthOfHeadLine() {
		return widthOfHeadLine;
	}

	public int getHeightOfHeadLine() {
		return heightOfHeadLine;
	}

	public void setData(ArticleBvo articleBvo, int number, int commentCount) {
		// With a blank image id no load is started, and the image view keeps whatever it already
		// shows.
		if (StringUtils.isNotBlank(articleBvo.getImageId())) {
			imageFetcher.loadImage(articleBvo.getImageId(), widthOfHeadLine, heightOfHeadLine, headline_image);
		}
		this.headline_title.setText(articleBvo.getTitle());
		this.article_collect_recommend.setText(articleBvo.getAbs());
		// The count is passed to the format as a string, so the resource's placeholder must accept
		// text.
		this.article_item_count.setText(String.format(application.getString(R.string.issue_item_count), Integer.toString(number)));
		setCommentCount(commentCount);
	}

	/**
	 * A count of zero or less hides the badge, counts above 99 show "99+" (150 gives "99+"), and
	 * anything else shows the number itself (42 gives "42").
	 */
	public void setCommentCount(int number) {
		if (number <= 0) {
			text_article_comment.setVisibility(View.GONE);
		} else if (number > 99) {
			text_article_comment.setVisibility(View.VISIBLE);
			text_article_comment.setText("99+");
		} else {
			text_article_comment.setVisibility(View.VISIBLE);
			text_article_comment.setText(Integer.toString(number));
		}
	}

	public View getRoot() {
		return root;
	}

	/**
	 * Every call posts a notice as well as swapping the icon, in both the liked and the unliked
	 * branch.
	 */
	public void setLike(boolean isLiked) {
		if (isLiked) {
			header_like.setImageResource(R.drawable.article_collect_liked);
			Notice.notice(application.getApplicationContext(), R.string.shop_favorited);
		} else {
			header_like.setImageResource(R.drawable.article_collect_like);
			Notice.notice(application.getApplicationContext(), R.string.article_collect_unlike);
		}
	}

	public void setLikeBtnListener(View.OnClickListener clickListener) {
		header_like.setOnClickListener(clickListener);
	}

	/**
	 * Clearing the listener with null leaves the button with no click handler, so taps do nothing.
	 */
	public void resetLikeButtonListener() {
		header_like.setOnClickListener(null);
	}

}
