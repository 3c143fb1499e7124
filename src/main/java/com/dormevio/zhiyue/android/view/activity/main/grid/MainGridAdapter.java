/*
 * Binds the articles of one card to the cells of a staggered grid, sizing each cell from the
 * article's main image and a column width worked out once from the screen width. getView reuses or
 * inflates a cell, clears a reused cell's image and texts, then fills in title, hit count, image
 * and image count and attaches click handlers. A click opens the article through the frame event;
 * a long click by an admin opens a delete dialog whose confirm runs a deleter, updates the card
 * and the stored clip on success, refreshes the grid and shows a notice with the outcome.
 */
package com.dormevio.zhiyue.android.view.activity.main.grid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkDeleter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.huewu.pla.lib.internal.PLA_AbsListView;

import java.io.IOException;

public class MainGridAdapter extends BaseAdapter {
	private static final String TAG = "MainGridAdapter";
	final MainFrameContext context;
	/**
	 * Column width in pixels; e.g. a 1080 px screen with a 6 px spacing dimension gives spacing 12
	 * and (1080 - 36) / 2 = 522 for two columns, rounded down by integer division.
	 */
	final int gridItemWidth;
	final boolean needTitle;
	final IMainFrameEvent frameEvent;
	private CardLink cardData;

	public MainGridAdapter(MainFrameContext context, int collumCount,
			boolean needTitle, IMainFrameEvent frameEvent) {
		this.context = context;
		int spacing = 2 * context.getResources().getDimensionPixelSize(
				R.dimen.grid_item_spacing);
		gridItemWidth = (context.getDisplayMetrics().widthPixels - spacing * 3)
				/ collumCount;
		this.needTitle = needTitle;
		this.frameEvent = frameEvent;
	}

	public void clear() {
		cardData = null;
		this.notifyDataSetChanged();
	}

	/**
	 * Unlike clear, this does not call notifyDataSetChanged, so the caller must refresh the grid;
	 * it returns the adapter so calls can be chained.
	 */
	public MainGridAdapter setData(CardLink cardLink) {
		this.cardData = cardLink;
		return this;
	}

	@Override
	public int getCount() {
		// A null card yields an empty grid, so clear leaves zero cells.
		return cardData == null ? 0 : cardData.atomSize();
	}

	@Override
	public Object getItem(int i) {
		return cardData.getAtom(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		Log.d(TAG, "getView(final int position, View convertView, ViewGroup parent)");
		GridViewHolder holder = null;
		if (view == null) {
			view = context.getInflater().inflate(R.layout.in_grid_item, null);
			holder = new GridViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (GridViewHolder) view.getTag();
			// A reused cell still holds the previous article's image and texts, so they are
			// released before the new article is bound.
			releaseView(holder);
		}

		final CardMetaAtom article = cardData.getAtom(position);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				frameEvent.gotoArticle(article);
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View clickedView) {
				// Only an admin user, and only for an article with a clip that has meta, gets the
				// dialog; otherwise returning false leaves the long click unhandled.
				if (context.getZhiyueModel().getUser() == null || !context.getZhiyueModel().getUser().isAdmin() || article.getClip() == null
						|| article.getClip().getMeta() == null)
					return false;

				createDialog(article.getArticleTitle(), article.getArticle().getItemId(), article.getClip().getMeta().getId());
				return true;
			}
		});

		if (needTitle) {
			holder.content.setText(article.getArticleTitle());
			holder.content.setVisibility(View.VISIBLE);
		} else {
			holder.content.setVisibility(View.GONE);
		}

		holder.setHitCount(article.getHotCount());

		// With no main image the cell keeps its layout params from the last bind or inflate, and
		// the image count is not updated.
		ImageInfo mainImageInfo = article.getArticle().getMainImageInfo();
		if (mainImageInfo != null) {
			// The draw info scales the image to the column width; the fetch size and the cell's
			// layout params both come from it, so the cell height follows the image's aspect
			// ratio.
			ImageUtils.ImageDrawInfo drawInfo = ImageUtils.fixWidthOptimizeDrawInfoForStart(
					mainImageInfo.getWidth(), mainImageInfo.getHeight(), gridItemWidth);
			context.getImageFetcher().loadImage(
					mainImageInfo.getImageId(),
					drawInfo.imageFetcherWidth,
					drawInfo.imageFetcherHeight,
					holder.image);
			holder.setImageCount(article.getArticle().getContent().getImageInfos().size());
			PLA_AbsListView.LayoutParams plaParams = new PLA_AbsListView.LayoutParams(drawInfo.imageWidth, drawInfo.imageHeight);
			view.setLayoutParams(plaParams);
		} else {
			Log.d(TAG, "mainImageInfo == NULL, articleId = " + article.getArticleId());
		}

		ImageWorker.hasRecycledImageViewChilds(view);
		return view;
	}

	private void createDialog(String articleTitle, final String itemId,
			final String clipId) {
		CuttDialog.createDeleteDialog(context.getContext(),
				context.getInflater(), context.getContext().getString(
						R.string.ask_article_delete), articleTitle,
				new CuttDialog.ConfirmCallback() {
					@Override
					public void onClick(View view) {
						new CardLinkDeleter(context.getZhiyueModel(), itemId)
								.delete(new CardLinkDeleter.Callback() {
									@Override
									public void handle(Exception e,
											ActionMessage msg) {
										// The notice starts as the failure text; a code of 0
										// replaces it with the success text, and any error detail
										// is appended after a colon.
										String msgStr = context.getContext()
												.getString(
														R.string.card_link_delete_fail);
										if (msg != null) {
											if (msg.getCode() == 0) {
												msgStr = context
														.getContext()
														.getString(
																R.string.card_link_delete_success);
												// On success the atom is removed from the card by
												// its item id, the clip is removed from the store by
												// its clip id, and the grid is refreshed even if
												// removing the clip threw.
												if (cardData != null)
													cardData.removeAtom(itemId);
												try {
													context.getZhiyueModel().getClipManager().removeStoredClip(null, clipId, null);
												} catch (IOException e1) {
													// A store error is appended to the success text
													// rather than turning the result into a failure.
													msgStr += ":" + e1.getMessage();
												}
												notifyDataSetChanged();
											} else if (msg.getMessage() != null) {
												msgStr += ":" + msg.getMessage();
											}
										} else if (e != null) {
											msgStr += ":" + e.getMessage();
										}
										Notice.notice(
												context.getContext(),
												msgStr);
									}
								});
					}
				});
	}

	/**
	 * Clears the image view and the three texts of a reused cell before it is bound again.
	 */
	private void releaseView(GridViewHolder viewHolder) {
		ImageWorker.recycleImageViewChilds(viewHolder.image);
		ViewUtils.recycleTextView(viewHolder.content);
		ViewUtils.recycleTextView(viewHolder.imageCount);
		ViewUtils.recycleTextView(viewHolder.hitCount);
	}

	/**
	 * Caches the child views of one cell, made once at inflate time and kept as the cell's tag.
	 */
	private class GridViewHolder {
		ImageView image;
		ViewGroup infobox;
		TextView content;
		TextView imageCount;
		ImageView hitCountIco;
		TextView hitCount;

		GridViewHolder(View convertView) {
			image = (ImageView) convertView.findViewById(R.id.grid_img);
			infobox = (ViewGroup) convertView
					.findViewById(R.id.grid_infobox);
			content = (TextView) convertView.findViewById(R.id.grid_text);
			imageCount = (TextView) convertView
					.findViewById(R.id.grid_count);
			hitCount = (TextView) convertView.findViewById(R.id.hit_count_num);
			hitCountIco = (ImageView) convertView
					.findViewById(R.id.hit_count_ico);
		}

		void setHitCount(int totalCount) {
			// Zero or negative counts hide both the number and its icon.
			if (totalCount > 0) {
				hitCount.setText(totalCount + "");
				hitCount.setVisibility(View.VISIBLE);
				hitCountIco.setVisibility(View.VISIBLE);
			} else {
				hitCount.setVisibility(View.GONE);
				hitCountIco.setVisibility(View.GONE);
			}
		}

		void setImageCount(int count) {
			if (count > 0) {
				// The count is shown through the main_grid_count format string; counts of zero or
				// less hide the label.
				imageCount.setText(String
						.format(context.getResources().getString(R.string.main_grid_count), count));
				imageCount.setVisibility(View.VISIBLE);
			} else {
				imageCount.setVisibility(View.GONE);
			}
		}

	}

}
