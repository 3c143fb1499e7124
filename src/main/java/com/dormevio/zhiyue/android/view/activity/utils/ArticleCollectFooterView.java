/*
 * Fills the footer of an article collection with "related article" tiles, laid out two per row.
 * The constructor finds the title and container views once. setData either builds the rows or
 * hides the whole footer when there is nothing to show. Each tile gets its title, an image sized
 * from the screen width, and a click that opens the related article through ArticleJumper. Slots
 * whose list entry is null stay in place but are made invisible.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.article.ArticleRelated;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.util.List;

public class ArticleCollectFooterView {

	final TextView article_item_recommend;
	final LinearLayout lay_article_related;
	final LayoutInflater layoutInflater;
	final View root;
	final ZhiyueApplication application;
	final ZhiyueScopedImageFetcher imageFetcher;
	final Activity activiy;

	public ArticleCollectFooterView(View root, LayoutInflater layoutInflater, ZhiyueApplication application,
			ZhiyueScopedImageFetcher imageFetcher, Activity activiy) {
		this.root = root;
		this.layoutInflater = layoutInflater;
		this.application = application;
		this.activiy = activiy;
		this.imageFetcher = imageFetcher;

		article_item_recommend = (TextView) root.findViewById(R.id.article_item_recommend);
		lay_article_related = (LinearLayout) root.findViewById(R.id.lay_article_related);
	}

	/**
	 * A null or empty list hides the footer with GONE, so it takes no space. Otherwise rows are
	 * appended to lay_article_related. Calling this again adds more rows rather than replacing the
	 * old ones.
	 */
	public void setData(List<ArticleRelated> related) {
		if (related != null && related.size() > 0) {
			root.setClickable(false);
			inflateSons(lay_article_related, related);
		} else {
			root.setVisibility(View.GONE);
		}
	}

	/**
	 * Tile size comes from the screen width minus 15dp of margin on each side, split into two
	 * columns, with a 4:3 image height less 1dp. For example, widthPixels 1080 and density 3 give
	 * (1080 - 90) / 2 = 495 wide, and 495*3/4 = 371 (integer division) minus 3 gives 368 high.
	 */
	private void inflateSons(ViewGroup parent, List<ArticleRelated> relateds) {
		// Holds the current row across iterations so an odd index can fill the right half of the
		// row inflated for the index before it.
		View child = null;
		DisplayMetrics dm = application.getDisplayMetrics();
		final int needWidth = (int) ((dm.widthPixels - 15 * 2 * dm.density) / 2 + 0.5f);
		final int needHeight = (int) (needWidth * 3 / 4 - 1 * dm.density + 0.5f);
		for (int i = 0; i < relateds.size(); i++) {
			final ArticleRelated articleRelatedItem = relateds.get(i);
			TextView textView = null;
			ImageView imageView = null;
			View relatedView = null;
			// Items are laid out two per row: even index opens a new row on the left, odd fills the right
			if (i % 2 == 0) {
				child = layoutInflater.inflate(R.layout.article_collect_foot_related_item, null);
				parent.addView(child);
				imageView = (ImageView) child.findViewById(R.id.left_img);
				textView = (TextView) child.findViewById(R.id.left_text);
				relatedView = child.findViewById(R.id.left_related);
			} else {
				imageView = (ImageView) child.findViewById(R.id.right_img);
				textView = (TextView) child.findViewById(R.id.right_text);
				relatedView = child.findViewById(R.id.right_related);
			}
			// INVISIBLE rather than GONE keeps a null entry's slot, so its row partner stays in
			// its half of the row.
			if (articleRelatedItem != null) {
				relatedView.setVisibility(View.VISIBLE);
				textView.setText(articleRelatedItem.getTitle());
				String imageId = articleRelatedItem.getImage().getImageId();
				if (StringUtils.isNotBlank(imageId)) {
					final ImageView currImageView = imageView;
					// Sizing the view before loading makes it show at the same size the bitmap is
					// requested at; with a blank image id no load is made and the view keeps its
					// inflated size.
					currImageView.getLayoutParams().width = needWidth;
					currImageView.getLayoutParams().height = needHeight;
					imageFetcher.loadImage(imageId, needWidth, needHeight, currImageView,
							new ImageWorker.ImageQuery.Callback() {
								@Override
								public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
								}
							});
				}

				relatedView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The item is captured as final, so each tile opens its own issue id
						// rather than the last one in the loop.
						new ArticleJumper(activiy).gotoArticleAction(articleRelatedItem.getIssueId());
					}
				});
			} else {
				relatedView.setVisibility(View.INVISIBLE);
			}
		}
	}

	public View getRoot() {
		return root;
	}
}
