/*
 * Shows a pull-to-refresh, load-more list of cards inside a host ViewGroup and keeps the sliding
 * menu's touch mode in step with whether the headline area is in view. setData binds a CardLink to
 * the shared adapter, picks a picture style from the show type, and wires listeners through
 * resetListData. It then swaps the list into viewParent. notifyDataSetChanged and
 * onLoadMoreComplete re-derive the footer state from the adapter's current data. Refresh and
 * load-more guard each other: a pull during load-more ends at once, and load-more is refused while
 * any refresh runs.
 */
package com.dormevio.zhiyue.android.view.activity.main.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.LastUpdateTime;
import com.dormevio.zhiyue.android.utils.LayoutParams;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkDeleter;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.MainListHeadLine;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.slidingmenu.lib.SlidingMenu;

import java.io.IOException;

public class MainListViewController {

	final static String TAG = "MainListViewController";

	final MainMeta metaData;

	final IMainFrameEvent frameEvent;
	final IMainFrameStatus frameStatus;
	final SlidingMenu slidingMenu;

	final LoadMoreListView listView;
	final ViewGroup viewParent;

	final MainListAdapter listAdapter;

	final MainFrameContext context;

	final MainListHeadLineListerner headLineListerner;

	/**
	 * Not final because setDefaultTouchModel can change it; setSlidingMenuTouchMode compares each
	 * requested mode against it.
	 */
	int defaultTouchModel;
	final int headLineTouchModel;

	/**
	 * If a load-more is in progress, the pull is closed at once through onRefreshComplete instead
	 * of starting a second fetch alongside it.
	 */
	PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (!listView.isLoadingMore()) {
				frameEvent.refresh(false);
			} else {
				onRefreshComplete();
			}
		}
	};

	public MainListViewController(MainFrameContext context, MainMeta metaData,
								  SlidingMenu slidingMenu, IMainFrameEvent frameEvent,
								  IMainFrameStatus frameStatus, ViewGroup viewParent, int defaultTouchModel,
								  int headLineTouchModel) {

		this.context = context;
		this.metaData = metaData;
		this.frameEvent = frameEvent;
		this.frameStatus = frameStatus;
		this.viewParent = viewParent;
		this.slidingMenu = slidingMenu;
		this.defaultTouchModel = defaultTouchModel;
		this.headLineTouchModel = headLineTouchModel;

		this.headLineListerner = new MainListHeadLineListerner();

		listView = (LoadMoreListView) context.getInflater().inflate(
				R.layout.main_list, null);

		// Empty-list text is set only for liked data or a blank clip id; other lists keep whatever
		// the layout supplies.
		if (metaData.getDataType() == IReLoadableMainActivity.DataType.CUTT_USER_DATA_LIKE) {
			listView.setNoDataText("\u8fd8\u6ca1\u6709\u559c\u6b22\u7684\u6587\u7ae0");
		} else if (StringUtils.isBlank(metaData.clipId)) {
			listView.setNoDataText("\u6682\u65e0\u5185\u5bb9");
		}

		listAdapter = new MainListAdapter(context, headLineListerner, frameEvent);

		// The split height is 0.5625 of the screen width, truncated to int; for example, a width
		// of 1080 gives 607.
		slidingMenu.setSplitTouchModeHeightBoundry((int) (context
				.getDisplayMetrics().widthPixels * 0.5625f));

		listView.setOnScrollListener(new LoadMoreListView.ScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// Positions 0 and 1 count as the headline zone, and each scroll callback there
				// reapplies the headline mode. Past that zone, the default mode is restored only
				// when the last applied mode differed from it.
				if (firstVisibleItem <= 1) {
					setSlidingMenuTouchMode(headLineTouchModel);

				} else {
					if (isSlidingMenuTouchModeChanged)
						setSlidingMenuTouchMode(defaultTouchModel);
				}

				// The headline is paused once scrolled past position 1 and resumed on return.
				if (firstVisibleItem > 1) {
					listAdapter.pauseHeadLine();
				} else {
					listAdapter.resumeHeadLine();
				}
			}
		});
	}

	public void setDefaultTouchModel(int mode) {
		defaultTouchModel = mode;
	}

	public void pauseHeadLine() {
		if (listAdapter != null)
			listAdapter.pauseHeadLine();
	}

	public void resumeHeadLine() {
		if (listAdapter != null)
			listAdapter.resumeHeadLine();
	}

	public void setRefreshing() {
		Log.d(TAG, "setRefreshing");
		listView.setRefreshing();
	}

	public void setLoadingData(){
		listView.setLoadingData();
	}

	/**
	 * Removes the refresh listener before showing the refreshing state, so refreshListener is not
	 * reached from this path. onRefreshComplete reinstalls it.
	 */
	public void setRefreshingView() {
		listView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener<ListView>) null);
		setRefreshing();
	}

	public boolean isLoadingMore() {
		return listView.isLoadingMore();
	}

	public boolean isRefreshing() {
		return listView.isRefreshing();
	}

	/**
	 * Clears the frame's refreshing flag, closes the indicator and re-attaches refreshListener,
	 * undoing setRefreshingView.
	 */
	public void onRefreshComplete() {
		Log.d(TAG, "onRefreshComplete");

		frameStatus.setRefreshing(false);
		listView.onRefreshComplete();
		listView.setOnRefreshListener(refreshListener);
	}

	public void onLoadMoreComplete() {
		resetFooter(listAdapter.getCardData());
	}

	/**
	 * The footer is rebuilt before the adapter is notified, and the touch mode is recomputed last
	 * because hasHeadLine may change with the new data.
	 */
	public void notifyDataSetChanged() {
		resetFooter(listAdapter.getCardData());
		listAdapter.notifyDataSetChanged();
		restHeadlineTouchModeFlags();
	}

	/**
	 * userFeed is true only for a card link whose id equals "user_feeds_clip_id", ignoring case. A
	 * null card link leaves it false.
	 */
	private MainListPicStyle picStyle(CardLink.ShowType showType, CardLink cardLink) {
		boolean userFeed = false;
		if (cardLink != null) {
			String clipId = cardLink.getId();
			if (StringUtils.isNotBlank(clipId)
					&& clipId.equalsIgnoreCase("user_feeds_clip_id")) {
				userFeed = true;
			}
		}

		return map(showType, userFeed);
	}

	public void notifyDataSetChanged(CardLink cardLink, CardLink.ShowType showType,
									 boolean goTop) {

		Log.d(TAG, "notifyDataSetChanged(, , )");

		MainListPicStyle picStyle = picStyle(showType, cardLink);
		resetListData(cardLink, picStyle);

		listAdapter.notifyDataSetChanged();
		// cardLink must be non-null here because atomSize is called on it. The jump to the top
		// happens only when there are atoms to show.
		if (goTop && cardLink.atomSize() > 0) {
			listView.getRefreshableView().setSelection(0);
		}
		restHeadlineTouchModeFlags();
	}

	/**
	 * With the same show type, the list view stays attached and only shows the no-data footer.
	 * Otherwise the parent is emptied so that setData can attach the list again.
	 */
	public void clear(boolean isSameShowType) {

		context.getImageFetcher().cancelAll();
		restHeadlineTouchModeFlags();

		ImageWorker.recycleImageViewChilds(listView);
		listAdapter.clear();

		if (isSameShowType) {
			resetFooter(null);
		} else {
			viewParent.destroyDrawingCache();
			viewParent.removeAllViews();
		}
	}

	public void setData(CardLink cardLink, CardLink.ShowType showType) {

		Log.d(TAG, "setData()");
		restHeadlineTouchModeFlags();

		MainListPicStyle picStyle = picStyle(showType, cardLink);
		resetListData(cardLink, picStyle);

		// PIC_TOPIC turns off the extended image list and turns on video support; every other
		// style does the reverse.
		listAdapter.setNeedExtendImgList(picStyle != MainListPicStyle.PIC_TOPIC);
		listAdapter.setNeedHeadline(true);
		listAdapter.setSupportVideo(picStyle == MainListPicStyle.PIC_TOPIC);

		listView.setAdapter(listAdapter);

		// The parent is emptied before adding listView. If the list were still attached here,
		// addView would throw IllegalStateException because a view may have only one parent.
		viewParent.destroyDrawingCache();
		viewParent.removeAllViews();

		viewParent.addView(listView, LayoutParams.MATCH_PARENT_LAYOUT_PARAMS);
	}

	/**
	 * A blank clip id stores nothing and leaves the label unchanged; otherwise the current time is
	 * stored for that clip and shown as the last-updated label.
	 */
	public void updateLastUpdateTime(String clipId) {
		if (StringUtils.isNotBlank(clipId)) {
			LastUpdateTime lastUpdateTime = new LastUpdateTime(clipId,
					System.currentTimeMillis());
			context.getApplication().restoreLastUpdateTimes(lastUpdateTime);
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(
					lastUpdateTime.toString());
		}
	}

	/**
	 * Called from both setData and notifyDataSetChanged, so every data change re-creates the click
	 * listeners over the new cardLink and resets footer and touch mode.
	 */
	private void resetListData(final CardLink cardLink,
							   MainListPicStyle picStyle) {

		listAdapter.setData(cardLink).setListPicStyle(picStyle);
		listView.setOnRefreshListener(refreshListener);
		listView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
											int zeroBasedPos, long id) {
						// Maps a list position to an atom index. For example, with 1 header view
						// and a headline, a tap at 3 gives 3 - 1 - 1 = 1, which is
						// cardLink.getAtom(1). Taps on the header or headline go negative and are
						// only logged.
						int position = zeroBasedPos
								- listView.getRefreshableView()
								.getHeaderViewsCount();
						if (listAdapter.hasHeadLine()) {
							position--;
						}
						if (position >= 0 && position < cardLink.size())
							frameEvent.gotoArticle(cardLink
									.getAtom(position));
						else {
							Log.d(TAG, "unclickable");
							Log.d(TAG, "listView.getRefreshableView().getHeaderViewsCount() = " + listView.getRefreshableView().getHeaderViewsCount());
							Log.d(TAG, "position = " + position);
							Log.d(TAG, "cardLink.size() = " + cardLink.size());
						}
					}
				});

		// Long press lets an admin delete an article from a clip
		if (StringUtils.isNotBlank(metaData.getClipId())) {
			// Returns true only when the delete dialog opened. Non-admins, logged-out users and
			// unmatched rows return false.
			listView.getRefreshableView().setOnItemLongClickListener(
					new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view,
													   int zeroBasedPos, long id) {
							if (context.getZhiyueModel().getUser() != null
									&& context.getZhiyueModel().getUser().isAdmin()) {
								int position = zeroBasedPos
										- listView.getRefreshableView()
										.getHeaderViewsCount();
								if (listAdapter.hasHeadLine()) {
									position--;
								}
								// The atom must carry a clip with meta, because that meta's id is
								// the clip passed to createDialog.
								if (position >= 0 && position < cardLink.size() && cardLink.getAtom(position).getClip() != null && cardLink.getAtom(position).getClip().getMeta() != null) {
									createDialog(cardLink.getAtom(position).getArticleTitle(), cardLink.getAtom(position).getArticle().getItemId(), cardLink.getAtom(position).getClip().getMeta().getId());
									return true;
								} else {
									Log.d(TAG, "unclickable");
									Log.d(TAG, "listView.getRefreshableView().getHeaderViewsCount() = " + listView.getRefreshableView().getHeaderViewsCount());
									Log.d(TAG, "position = " + position);
									Log.d(TAG, "cardLink.size() = " + cardLink.size());
								}
							}
							return false;
						}
					});
		}

		resetFooter(cardLink);

		restHeadlineTouchModeFlags();


	}

	/**
	 * Asks for confirmation, then deletes the article from the clip.
	 */
	private void createDialog(String articleTitle, String itemId, String clipId) {
		// Parameters are copied into final locals so the anonymous callbacks can capture them.
		final String itemId2 = itemId;
		final String clipId2 = clipId;
		CuttDialog.createDeleteDialog(context.getContext(), context.getInflater(), context.getContext().getString(R.string.ask_article_delete), articleTitle, new CuttDialog.ConfirmCallback() {
			@Override
			public void onClick(View v) {
				CardLinkDeleter deleter = new CardLinkDeleter(context.getZhiyueModel(), itemId2);
				deleter.delete(new CardLinkDeleter.Callback() {
					@Override
					public void handle(Exception e, ActionMessage result) {
						String toast = context.getContext().getString(R.string.card_link_delete_fail);
						// On code 0, the atom with this item id is removed from the adapter data,
						// the stored clip is dropped and the list is redrawn. An IOException only
						// appends to the success toast. A non-zero code appends the server
						// message, and a null result appends the exception message if there is
						// one.
						if (result != null) {
							if (result.getCode() == 0) {
								toast = context.getContext().getString(R.string.card_link_delete_success);
								if (listAdapter.getCardData() != null)
									listAdapter.getCardData().removeAtom(itemId2);

								try {
									context.getZhiyueModel().getClipManager().removeStoredClip(null, clipId2, null);
								} catch (IOException e1) {
									toast += ":" + e1.getMessage();
								}

								listAdapter.notifyDataSetChanged();
							} else {
								if (result.getMessage() != null) {
									toast += ":" + result.getMessage();
								}
							}
						} else {
							if (e != null) {
								toast += ":" + e.getMessage();
							}
						}
						Notice.notice(context.getContext(), toast);
					}
				});
			}
		});
	}

	/**
	 * A null or empty card link shows no data, and an exhausted link shows no more data. Otherwise
	 * the footer offers load-more.
	 */
	private void resetFooter(CardLink cardLink) {
		Log.d(TAG, "resetFooter");
		if (cardLink != null) {
			if (cardLink.size() == 0) {
				Log.d(TAG, "resetFooter setNoData() 0");
				listView.setNoData();
			} else if (cardLink.noMore()) {
				Log.d(TAG, "resetFooter setNoMoreData()");
				listView.setNoMoreData();
			} else {
				Log.d(TAG, "resetFooter setMore()");
				listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
					@Override
					public boolean onLoadMore() {
						boolean isReload = false;
						// Loading is refused, returning false, while the head, the list refresh or
						// another load-more is running. True means loadMore was actually started.
						if (!frameStatus.headRefreshing()
								&& !listView.isRefreshing()
								&& !listView.isLoadingMore()) {

							isReload = true;
							frameEvent.loadMore();
						}
						return isReload;
					}
				});
			}
		} else {
			Log.d(TAG, "resetFooter setNoData() 1");
			listView.setNoData();
		}
	}

	/**
	 * Show types other than the three listed fall back to PIC_LEFT, the same as LIEFTPIC_LIST. The
	 * userFeed argument does not affect the result.
	 */
	private MainListPicStyle map(CardLink.ShowType listType, boolean userFeed) {
		MainListPicStyle picStyle;

		switch (listType) {
			case LIEFTPIC_LIST:
				Log.d(TAG, "showType = LIEFTPIC_LIST");
				picStyle = MainListPicStyle.PIC_LEFT;
				break;

			case RIGHTPIC_LIST:
				Log.d(TAG, "showType = RIGHTPIC_LIST");
				picStyle = MainListPicStyle.PIC_RIGHT;
				break;

			case SPTOPIC:
				Log.d(TAG, "showType = SPTOPIC");
				picStyle = MainListPicStyle.PIC_TOPIC;
				break;

			default:
				Log.d(TAG, "showType = unkown");
				picStyle = MainListPicStyle.PIC_LEFT;
		}

		return picStyle;
	}

	/**
	 * Read in the scroll listener to decide whether leaving the headline zone must restore the
	 * default mode.
	 */
	private boolean isSlidingMenuTouchModeChanged = false;

	/**
	 * The flag is recorded even when the default is TOUCHMODE_NONE. In that case the menu stays at
	 * NONE whatever mode is requested.
	 */
	private void setSlidingMenuTouchMode(int mode) {
		isSlidingMenuTouchModeChanged = mode != defaultTouchModel;

		if (defaultTouchModel == SlidingMenu.TOUCHMODE_NONE) {
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		} else {
			slidingMenu.setTouchModeAbove(mode);
		}
	}

	/**
	 * Chooses the headline mode when the adapter currently has a headline, and the default mode
	 * otherwise.
	 */
	private void restHeadlineTouchModeFlags() {
		if (listAdapter.hasHeadLine()) {
			setSlidingMenuTouchMode(headLineTouchModel);
		} else {
			setSlidingMenuTouchMode(defaultTouchModel);
		}
	}

	/**
	 * Any headline page scroll-state change forces the headline touch mode. A page click opens
	 * that atom's article through frameEvent.
	 */
	private class MainListHeadLineListerner implements MainListHeadLine.Listerner {

		@Override
		public void onPageScrollStateChanged(int state, int currentIndex) {
			setSlidingMenuTouchMode(headLineTouchModel);
		}

		@Override
		public void onPageClick(CardMetaAtom atom) {
			frameEvent.gotoArticle(atom);
		}
	}

}
