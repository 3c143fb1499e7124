/*
 * Holds the views of an article collection's title bar, looked up once from the given root and
 * exposed as public final fields so callers can wire clicks and visibility directly. setData shows
 * the article title and the comment count. The count follows the same badge rule as the collection
 * header: hidden at zero or below, "99+" above 99.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;

public class ArticleCollectTitleView {

	public final ImageButton header_finish;
	public final TextView header_title;
	public final View article_comment;
	public final ImageView image_article_comment;
	public final TextView text_article_comment;
	public final View lay_article_like;
	public final ImageButton header_like;
	public final TextView header_count;
	public final View header_line;
	public final View root;

	public ArticleCollectTitleView(View root) {
		this.root = root;

		this.header_finish = (ImageButton) root.findViewById(R.id.header_finish);
		this.header_title = (TextView) root.findViewById(R.id.header_title);
		this.article_comment = root.findViewById(R.id.article_comment);
		this.image_article_comment = (ImageView) root.findViewById(R.id.image_article_comment);
		this.text_article_comment = (TextView) root.findViewById(R.id.text_article_comment);
		this.lay_article_like = root.findViewById(R.id.lay_article_like);
		this.header_like = (ImageButton) root.findViewById(R.id.header_like);
		this.header_count = (TextView) root.findViewById(R.id.header_count);
		this.header_line = root.findViewById(R.id.header_line);
	}

	/**
	 * Only the title and comment badge are set here; the like button, count and divider are left
	 * for callers to drive through the public fields.
	 */
	public void setData(ArticleBvo bvo, int number) {
		this.header_title.setText(bvo.getTitle());
		setCommentCount(number);
	}

	/**
	 * For example, 0 or -1 hides the badge, 100 shows "99+" and 7 shows "7".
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

}
