/*
 * Drives a page-flipping card feed. The controller owns a FlipViewController whose inner adapter
 * serves cards from a CardLinkWrapper around the current CardLink. setData puts a new CardLink
 * into that single adapter and rebuilds and re-attaches the flip view. It also installs a flip
 * listener that calls refresh at the top or loadMore near the end, then prefetches images. clear
 * cancels image fetches and recycles bitmaps held by every page list the flip view keeps. A long
 * press by an admin offers deletion, and a successful delete removes the atom locally and
 * re-notifies the adapter.
 */
package com.dormevio.zhiyue.android.view.activity.main.card;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.aphidmobile.flip.FlipViewController;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.LayoutParams;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.video.VideoPlayer;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkDeleter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

public class MainCardViewController {

	/**
	 * Remaining-pages threshold for loadMore: with 30 cards, a flip reported at position 25 leaves
	 * 5 and triggers a fetch, while position 24 leaves 6 and does not.
	 */
	static final int PRE_FETCH_MIN_REST_COUNT = 5;

	private static final String TAG = "MainCardViewController";

	final MainFrameContext context;

	final IMainFrameEvent frameEvent;

	final IMainFrameStatus frameStatus;

	final ViewGroup viewParent;

	/**
	 * Not final, because resetFlipView replaces it on every setData, so a reference held elsewhere
	 * goes stale after that call.
	 */
	FlipViewController flipView;

	final CardViewFactory cardViewFactory;

	final CardViewBuilder.CardTypeDecider cardTypeDecider;

	/**
	 * One adapter instance is kept across flip-view rebuilds; only the CardLink inside its wrapper
	 * changes.
	 */
	FlipAdapter flipAdapter;

	public MainCardViewController(final MainFrameContext context,
			IMainFrameEvent frameEvent, IMainFrameStatus frameStatus,
			ViewGroup viewParent) {
		this.context = context;
		this.frameEvent = frameEvent;
		this.frameStatus = frameStatus;
		this.viewParent = viewParent;
		// The context's getContext must return an Activity, or these casts throw
		// ClassCastException.
		this.cardViewFactory = new CardViewFactory((Activity) context
				.getContext());
		cardTypeDecider = new CardViewBuilder.CardTypeDecider((Activity) context.getContext(),
				CardViewBuilder.CardTypeDecider.CardMode.STANDARD, cardViewFactory.getCardHeight());
		flipAdapter = new FlipAdapter(null);
		// Calling this here makes flipView non-null before clear or notifyDataSetChanged can run.
		resetFlipView();
	}

	/**
	 * Builds a fresh flip view and reattaches the shared listener and adapter; it does not add the
	 * view to viewParent, which setData does.
	 */
	private void resetFlipView() {
		flipView = new FlipViewController(context.context);
		// RGB_565 uses two bytes per pixel instead of four for ARGB_8888, halving the memory of
		// the flip animation snapshots.
		flipView.setAnimationBitmapFormat(Bitmap.Config.RGB_565);
		flipView.setReleaseViewListener(releaseViewListener);
		flipView.setAdapter(flipAdapter);
	}

	final FlipViewController.ReleaseViewListener releaseViewListener = new FlipViewController.ReleaseViewListener() {

		@Override
		public void releaseView(View v) {
			// Frees the image bitmaps of a page the flip view has let go of.
			ImageWorker.recycleImageViewChilds(v);
		}

	};

	/**
	 * The flip listener below captures this cardLink, so its noMore check keeps reading this
	 * object even if the adapter is later given another CardLink.
	 */
	public void setData(final CardLink cardLink) {
		Log.d(TAG, "setData(final CardLink cardLink) " + cardLink);
		viewParent.removeAllViews();
		viewParent.destroyDrawingCache();
		flipAdapter.resetData(cardLink);
		flipAdapter.notifyDataSetChanged();
		resetFlipView();
		flipView.setOnViewFlipListener(new FlipViewController.ViewFlipListener() {

			// Each setData installs a new listener, so this tracking restarts at -1.
			int oldPostion = -1;

			@Override
			public void onViewFlipped(View view, int position, boolean next) {
				// Refresh fires only on a flip reported at position 0 with next true when the
				// previous position was 0 or none (-1). For example, after arriving from page 1,
				// oldPostion is 1, so no refresh occurs. The status check keeps a refresh from
				// starting while one is running; onEndLoading clears the flag.
				if (next && position == 0 && oldPostion <= 0) {
					if (frameStatus.ifNotRefreshingThenSetRefreshing()) {
						frameEvent.refresh(false);
					}
				} else {
					if (!next && !cardLink.noMore()) {
						// Counts pages left after the current one against
						// PRE_FETCH_MIN_REST_COUNT.
						if (flipView.getAdapter().getCount() - position <= PRE_FETCH_MIN_REST_COUNT) {
							frameEvent.loadMore();
						}
					}
				}
				// Recorded after the checks so the next callback compares against this page.
				oldPostion = position;
			}

		});

		Log.d(TAG, "in set begin removeAllViews() " + viewParent.getChildCount());
		viewParent.addView(flipView, LayoutParams.MATCH_PARENT_LAYOUT_PARAMS);
		Log.d(TAG, "in set after removeAllViews() " + viewParent.getChildCount());

		// Runs after the adapter holds the new data, because it reads counts and items from
		// flipAdapter.
		preFetchImages();
	}

	/**
	 * With sameShowType true the flip view stays attached to viewParent; only false empties the
	 * parent.
	 */
	public void clear(boolean sameShowType) {
		Log.d(TAG, "clear(boolean sameShowType) " + sameShowType);
		// Pending fetches are cancelled before the pages are recycled.
		context.getImageFetcher().cancelAll();
		ImageWorker.recycleImageViewChilds(flipView);
		flipAdapter.resetData(null);
		flipAdapter.notifyDataSetChanged();
		// Beyond the visible children, the flip view keeps leaked, buffered and released page
		// lists; each page in them is recycled so their bitmaps are not held past clear.
		LinkedList<View> leakedViews = flipView.getLeakedViews();
		Log.d(TAG, "leakedViews.size() = " + leakedViews.size());
		Iterator<View> iterator = leakedViews.iterator();
		while (iterator.hasNext()) {
			View v = iterator.next();
			ImageWorker.recycleImageViewChilds(v);
		}
		LinkedList<View> bufferedViews = flipView.getBufferedViews();
		Log.d(TAG, "bufferedViews.size() = " + bufferedViews.size());
		iterator = bufferedViews.iterator();
		while (iterator.hasNext()) {
			View v = iterator.next();
			ImageWorker.recycleImageViewChilds(v);
		}
		LinkedList<View> releasedViews = flipView.getReleasedViews();
		Log.d(TAG, "releasedViews.size() = " + releasedViews.size());
		iterator = releasedViews.iterator();
		while (iterator.hasNext()) {
			View v = iterator.next();
			ImageWorker.recycleImageViewChilds(v);
		}
		if (!sameShowType) {
			Log.d(TAG, "viewParent.removeAllViews()");
			viewParent.destroyDrawingCache();
			viewParent.removeAllViews();
		}
		ZhiyueApplication.gc();
	}

	public void notifyDataSetChanged() {
		innerNotifyDataSetChanged(flipAdapter.getCardLink());
	}

	public void onBeginLoading() {
		context.onBeginLoading();
	}

	public void onEndLoading() {
		frameStatus.setRefreshing(false);
		context.onEndLoading();
	}

	/**
	 * A null or empty CardLink goes through clear(true), which also resets the adapter data to
	 * null, leaving an attached but empty flip view.
	 */
	private void innerNotifyDataSetChanged(CardLink cardLink) {
		if (cardLink == null || cardLink.atomSize() == 0) {
			clear(true);
		} else {
			flipAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * When goTop is true, cardLink must be non-null, because atomSize is called on it after the
	 * reset.
	 */
	public void notifyDataSetChanged(CardLink cardLink, boolean goTop) {
		Log.d(TAG, "notifyDataSetChanged(CardLink cardLink, boolean goTop)");
		flipAdapter.resetData(cardLink);
		innerNotifyDataSetChanged(cardLink);
		if (goTop && cardLink.atomSize() > 0) {
			flipView.setSelection(0);
		}
	}

	// Prefetches images for every card after the first two.
	private void preFetchImages() {
		// With 7 cards, this fetches indices 2 through 6, five loads.
		for (int i = 2; i < flipAdapter.getCount(); i++) {
			CardMetaAtom article = (CardMetaAtom) flipAdapter.getItem(i);
			preFetchImage(article);
		}
	}

	/**
	 * Only HALF_PIC and FULL_PIC produce a URL; any other card type leaves url null, and nothing
	 * is fetched.
	 */
	protected void preFetchImage(CardMetaAtom article) {
		ImageInfo imageInfo = article.getArticle().getImageInfo(
				article.getArticle().getImageId());
		CardViewBuilder.CardType cardType = cardTypeDecider.decideType(imageInfo, article
				.getArticle().getContent().containsVideo());
		ImageUtils.ImageDrawInfo picDrowInfo;
		String url = null;
		switch (cardType) {
		case HALF_PIC:
			picDrowInfo = cardViewFactory.getHalfPicDrawInfo(imageInfo);
			// The fetcher width is passed for both size arguments of the URL.
			url = ZhiyueUrl.genImageUrl0(imageInfo.getImageId(),
					picDrowInfo.imageFetcherWidth,
					picDrowInfo.imageFetcherWidth);
			break;
		case FULL_PIC:
			picDrowInfo = cardViewFactory.getFullPicDrawInfo(imageInfo);
			url = ZhiyueUrl.genImageUrl0(imageInfo.getImageId(),
					picDrowInfo.imageFetcherWidth,
					picDrowInfo.imageFetcherWidth);
			break;
		}
		if (StringUtils.isNotBlank(url)) {
			context.getImageFetcher().loadImageToLocal(url);
		}
	}

	private class FlipAdapter extends BaseAdapter {

		private CardLinkWrapper cardLinkWrapper;

		FlipAdapter(CardLink cardLink) {
			this.cardLinkWrapper = new CardLinkWrapper(cardLink);
		}

		public void resetData(CardLink cardLink) {
			this.cardLinkWrapper.setCardLink(cardLink);
		}

		public CardLink getCardLink() {
			return cardLinkWrapper.getCardLink();
		}

		@Override
		public int getCount() {
			return cardLinkWrapper.getCardCount();
		}

		@Override
		public boolean isEmpty() {
			return getCount() == 0;
		}

		@Override
		public Object getItem(int position) {
			// Passes the atom to callers such as preFetchImages, which cast it back to
			// CardMetaAtom.
			return cardLinkWrapper.getCardAtom(position).cardMetaAtom;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Must exceed every ordinal getItemViewType can return, so CardType may hold at most
			// three constants unless this count is raised.
			return 3;
		}

		/**
		 * Uses the same type decision as preFetchImage and the view factory, so a recycled
		 * convertView always matches the layout for its position.
		 */
		@Override
		public int getItemViewType(int position) {
			CardMetaAtom article = cardLinkWrapper.getCardAtom(position).cardMetaAtom;
			ImageInfo imageInfo = article.getArticle().getImageInfo(
					article.getArticle().getImageId());
			CardViewBuilder.CardType cardType = cardTypeDecider.decideType(imageInfo, article
					.getArticle().getContent().containsVideo());
			return cardType.ordinal();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			CardLinkWrapper.AtomWrapper cardAtom = cardLinkWrapper.getCardAtom(position);
			View view = createView(convertView, cardAtom.cardMetaAtom,
					cardAtom.isHeadLine, cardTypeDecider,
					new ImageWorker.ImageQuery.Callback() {

						@Override
						public void handle(ImageWorker.ImageQuery imageQuery,
								Bitmap bitmap) {
							// When an image for this card finishes loading, the page at this
							// position is refreshed so the flip view shows the bitmap.
							flipView.refreshPage(position);
						}
					}
					);
			return view;

		}

		/**
		 * The factory may reuse reusedView, so listeners are rebound on every call to capture the
		 * current article.
		 */
		protected View createView(View reusedView, final CardMetaAtom article,
				boolean isHeadLine, CardViewBuilder.CardTypeDecider cardTypeDecider,
				ImageWorker.ImageQuery.Callback callback) {
			View view = cardViewFactory.createView(reusedView, article,
					isHeadLine, cardTypeDecider, callback);

			// Layouts without feed_img skip this. Tapping the image plays video content; otherwise
			// it opens the article, as a tap on the card does.
			View articleImageView = view.findViewById(R.id.feed_img);
			if (articleImageView != null) {
				articleImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (article.getArticle().getContent().containsVideo()) {
							VideoPlayer.startPlay(article, context.getContext());
						} else {
							frameEvent.gotoArticle(article);
						}
					}
				});
			}

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					frameEvent.gotoArticle(article);
				}
			});

			view.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// The long press is consumed only for an admin on an article whose clip has
					// meta. Otherwise it returns false, leaving the event unhandled.
					if (context.getZhiyueModel().getUser() != null) {
						if (context.getZhiyueModel().getUser().isAdmin()) {
							if (article.getClip() != null
									&& article.getClip().getMeta() != null) {
								createDialog(
										article.getArticleTitle(),
										article.getArticle().getItemId(),
										article.getClip().getMeta()
												.getId());
								return true;
							}
						}
					}
					return false;
				}
			});
			ImageWorker.hasRecycledImageViewChilds(view);
			return view;
		}

	}

	/**
	 * On confirm, CardLinkDeleter asks the server to delete the item, and the callback turns the
	 * outcome into a notice.
	 */
	private void createDialog(String articleTitle, final String itemId,
			final String clipId) {
		CuttDialog.createDeleteDialog(context.getContext(), context.getInflater(),
				context.getContext().getString(R.string.ask_article_delete),
				articleTitle, new CuttDialog.ConfirmCallback() {

					@Override
					public void onClick(View set) {
						new CardLinkDeleter(context.getZhiyueModel(), itemId)
								.delete(new CardLinkDeleter.Callback() {

									@Override
									public void handle(Exception exception,
											ActionMessage actionMessage) {
										// Starts as the failure text and is replaced only when the
										// server returns code 0.
										String errMsg = context
												.getContext()
												.getString(
														R.string.card_link_delete_fail);
										if (actionMessage != null) {
											// Code 0 means success: the atom is removed locally,
											// the stored clip is removed, and the adapter is
											// re-notified without jumping to the top.
											if (actionMessage.getCode() == 0) {
												errMsg = context
														.getContext()
														.getString(
																R.string.card_link_delete_success);
												CardLink cardLink = flipAdapter
														.getCardLink();
												if (cardLink != null) {
													cardLink.removeAtom(itemId);
												}
												try {
													context.getZhiyueModel()
															.getClipManager()
															.removeStoredClip(
																	null,
																	clipId,
																	null);
												} catch (IOException e) {
													// A failed clip removal only appends its text to the
													// success message; the atom stays removed and the
													// refresh below still runs.
													errMsg += ":"
															+ e.getMessage();
												}
												// If that removal left no atoms, this path clears
												// the pages through innerNotifyDataSetChanged.
												notifyDataSetChanged(
														flipAdapter
																.getCardLink(),
														false);
											} else if (actionMessage
													.getMessage() != null) {
												errMsg += ":"
														+ actionMessage
																.getMessage();
											}
										} else if (exception != null) {
											// The exception is read only when no ActionMessage
											// arrived.
											errMsg += ":" + exception.getMessage();
										}
										Notice.notice(
												context.getContext(),
												errMsg);
									}
								});
					}
				});
	}

}
