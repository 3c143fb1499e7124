/*
 * Owns the forum list view and its adapter for one main-frame feed. It inflates a
 * LoadMoreListView, binds CardLink data to a ForumListViewAdapter, and sets the footer to no data,
 * no more, or load-more from that data. User actions flow back to the IMainFrameEvent: item and
 * headline clicks open articles, pull-to-refresh calls refresh(false), the load-more footer calls
 * loadMore, and admin long-clicks open a delete dialog. The frame event drives it the other way,
 * calling setRefreshingView, setData or notifyDataSetChanged, onRefreshComplete and
 * onLoadMoreComplete around each fetch. Item click listeners are attached only in resetListData,
 * so clicks do nothing until data has been set.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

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
import com.dormevio.zhiyue.android.view.activity.forum.ForumListViewAdapter;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkDeleter;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.MainListHeadLine;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.IOException;

public class ForumListViewController {
    final static String TAG = "ForumListViewController";
    final MainFrameContext context;
    final MainMeta metaData;
    final IMainFrameEvent frameEvent;
    final IMainFrameStatus frameStatus;
    final ViewGroup viewParent;
     /**
      * Inflated without a parent; it appears on screen only after setData adds it to viewParent.
      */
     final LoadMoreListView listView;
    final ForumListViewAdapter listAdapter;

    
    public ForumListViewController(MainFrameContext context,
            MainMeta metaData, IMainFrameEvent frameEvent,
            IMainFrameStatus frameStatus, ViewGroup viewParent) {
        this.context = context;
        this.metaData = metaData;
        this.frameEvent = frameEvent;
        this.frameStatus = frameStatus;
        this.viewParent = viewParent;

        listView = (LoadMoreListView) context.getInflater().inflate(
                R.layout.main_list, null);
        // The no-data text shown when the footer is set to the no-data state.
        listView.setNoDataText("暂无内容");
        listAdapter = new ForumListViewAdapter(context, frameEvent,
        		new MainListHeadLineListerner());
        // Only onScroll is used: the headline pauses once the first visible item index exceeds 1.
        // For example, index 2 pauses it, and index 0 or 1 resumes it on every scroll callback.
        listView.setOnScrollListener(new LoadMoreListView.ScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            	if (firstVisibleItem > 1) {
            		listAdapter.pauseHeadLine();
            	} else {
            		listAdapter.resumeHeadLine();
            	}
            }
        });
    }
    
    public void setRefreshing() {
    	Log.d(TAG, "setRefreshing");
    	listView.setRefreshing();
    }
    
    public void setLoadingData() {
        listView.setLoadingData();
    }

    /**
     * Passing a null listener first keeps refreshListener from reacting while a frame-driven load
     * shows the header; onRefreshComplete attaches it again.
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

    public void onRefreshComplete() {
    	Log.d(TAG, "onRefreshComplete");
        // Clears the frame-level refreshing flag as well as the list's own header indicator, then
        // re-attaches the listener removed by setRefreshingView.
        frameStatus.setRefreshing(false);
        listView.onRefreshComplete();
        listView.setOnRefreshListener(refreshListener);
    }
    
    public void pauseHeadLine() {
        if (listAdapter != null) {
            listAdapter.pauseHeadLine();
        }
    }

    public void resumeHeadLine() {
        if (listAdapter != null) {
            listAdapter.resumeHeadLine();
        }
    }
    
    public void onLoadMoreComplete() {
        // Only the footer is recomputed from the adapter's current data; the rows are not redrawn.
        resetFooter(listAdapter.getCardData());
    }

    public void notifyDataSetChanged() {
        resetFooter(listAdapter.getCardData());
        listAdapter.notifyDataSetChanged();
    }

    public void notifyDataSetChanged(CardLink cardLink, CardLink.ShowType showType, boolean goTop) {
    	Log.d(TAG, "notifyDataSetChanged(, , )");
        // Swaps the adapter's data, re-attaches the listeners and resets the footer, then redraws.
        resetListData(cardLink);
        listAdapter.notifyDataSetChanged();
        // Scrolls to the first row only when asked and when the new data has at least one atom, so
        // an empty result leaves the position alone.
        if (goTop && cardLink.atomSize() > 0) {
        	listView.getRefreshableView().setSelection(0);
        }
    }
    
    public void clear(boolean sameShowType) {
        // Pending image fetches are cancelled and the images of the list's child views recycled
        // before the adapter is emptied, so late image results do not land in reused rows.
        context.getImageFetcher().cancelAll();
        ImageWorker.recycleImageViewChilds(listView);
        listAdapter.clear();

        // Keeping the list (same show type) leaves it attached and sets the footer to no data;
        // otherwise all views in the parent are removed and the list must be re-added by setData.
        if (sameShowType) {
            resetFooter(null);
        } else {
            viewParent.destroyDrawingCache();
            viewParent.removeAllViews();
        }
    }
    
    /**
     * Used when the show type changed: the adapter is set on the list, and the list becomes the
     * parent's only child at full size.
     */
    public void setData(CardLink cardLink, CardLink.ShowType showType) {
    	Log.d(TAG, "setData()");
        resetListData(cardLink);
        listView.setAdapter(listAdapter);

        viewParent.destroyDrawingCache();
        viewParent.removeAllViews();
        viewParent.addView(listView, LayoutParams.MATCH_PARENT_LAYOUT_PARAMS);
    }
    
    public void updateLastUpdateTime(String lastUpdateName) {
        // A blank name skips both storing the timestamp and updating the header label.
        if (StringUtils.isNotBlank(lastUpdateName)) {
            LastUpdateTime item = new LastUpdateTime(lastUpdateName,
                    System.currentTimeMillis());
            context.getApplication().restoreLastUpdateTimes(item);
            listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                    item.toString());
        }
    }

    /**
     * Shows a delete confirmation. On confirm, CardLinkDeleter removes the item and one notice
     * reports the outcome. The message starts as the failure text and becomes the success text
     * only when the server replies with code 0.
     */
    private void createDialog(String title, final String itemId, final String clipId) {
        CuttDialog.createDeleteDialog(context.getContext(),
                context.getInflater(), context.getContext().getString(R.string.ask_article_delete), title,
                new CuttDialog.ConfirmCallback() {
                    @Override
                    public void onClick(View v) {
                        new CardLinkDeleter(context.getZhiyueModel(), itemId)
                        .delete(new CardLinkDeleter.Callback() {
                            @Override
                            public void handle(Exception e, ActionMessage message) {
                                String errMsg = context.getContext().getString(R.string.card_link_delete_fail);
                                if (message != null) {
                                    if (message.getCode() == 0) {
                                        errMsg = context.getContext().getString(R.string.card_link_delete_success);
                                        if (listAdapter.getCardData() != null) {
                                            // On success, the atom is removed from the adapter's
                                            // current data and the stored clip is dropped, then
                                            // the list is redrawn.
                                            listAdapter.getCardData().removeAtom(itemId);
                                        }
                                        try {
                                            context.getZhiyueModel().getClipManager().removeStoredClip(null, clipId, null);
                                        } catch (IOException e1) {
                                            // An IOException from removing the stored clip is
                                            // appended to the success text rather than turning the
                                            // result into a failure.
                                            errMsg += ":" + e1.getMessage();
                                        }
                                        listAdapter.notifyDataSetChanged();
                                    } else {
                                        if (message.getMessage() != null) {
                                            errMsg += ":" + message.getMessage();
                                        }
                                    }
                                } else if (e != null) {
                                    errMsg += ":" + e.getMessage();
                                }
                                Notice.notice(context.getContext(), errMsg);
                            }
                        });
                    }
                });
    }
    
    private void resetListData(final CardLink cardLink) {
        listAdapter.setData(cardLink);
        // Re-attaches refreshListener here too, so pull-to-refresh works after any data bind, even
        // one that did not pass through onRefreshComplete.
        listView.setOnRefreshListener(refreshListener);
        listView.getRefreshableView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {

                        // Converts a list position to an atom index by removing list header views
                        // and the headline row. For example, with 1 header and a headline, tapped
                        // position 5 becomes index 3.
                        position -= listView.getRefreshableView()
                                .getHeaderViewsCount();

						if (listAdapter.hasHeadLine()) {
							position--;
						}

                        CardMetaAtom cardMetaAtom = listAdapter
                                .getCardMetaAtomByPosition(position);

                        // A null atom, for a position that maps to no article, is only logged;
                        // nothing opens.
                        if (cardMetaAtom != null)
                            frameEvent.gotoArticle(cardMetaAtom);
                        else {
                        	Log.d(TAG, "unclickable");
                        	Log.d(TAG, "listView.getRefreshableView().getHeaderViewsCount() = " + listView.getRefreshableView().getHeaderViewsCount());
                        	Log.d(TAG, "position = " + position);
                        	Log.d(TAG, "cardLink.size() = " + cardLink.size());
                        }
                    }
                });
        
        // The long-click delete handler is set only when the feed has a non-blank clip id.
        if(StringUtils.isNotBlank(metaData.getClipId())) {
            listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only an admin user gets the delete dialog; for everyone else the long press
                    // returns false and is not consumed.
                    if (context.getZhiyueModel().getUser() != null && context.getZhiyueModel().getUser().isAdmin()){
                        position -= listView.getRefreshableView().getHeaderViewsCount();

                        if (listAdapter.hasHeadLine()) {
                            position--;
                        }

                        CardMetaAtom cardMetaAtom = listAdapter.getCardMetaAtomByPosition(position);

                        // The dialog needs the atom's clip and its meta for the clip id; if either
                        // is missing, the press is logged and not consumed.
                        if (cardMetaAtom != null && cardMetaAtom.getClip() != null && cardMetaAtom.getClip().getMeta() != null) {
                            createDialog(cardMetaAtom.getArticleTitle(), cardMetaAtom.getArticle().getItemId(), cardMetaAtom.getClip().getMeta().getId());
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
    }

    /**
     * A null or empty CardLink gives the no-data footer, a CardLink reporting noMore gives the
     * no-more footer, and any other gives a load-more footer whose listener calls
     * frameEvent.loadMore.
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
                        boolean isLoading = false;
                        // Load-more starts only when no frame header refresh, list refresh or
                        // load-more is running, so at most one of these fetches runs at a time.
                        // The return value tells the list whether a load began.
                        if (!frameStatus.headRefreshing()
                                && !listView.isRefreshing()
                                && !listView.isLoadingMore()) {
                            frameEvent.loadMore();
                            isLoading = true;
                        }
                        return isLoading;
                    }
                });
            }
        } else {
        	Log.d(TAG, "resetFooter setNoData() 1");
            listView.setNoData();
        }
    }


    PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull that starts while load-more is running is ended at once instead of starting a
            // second fetch.
            if (!listView.isLoadingMore()) {
                frameEvent.refresh(false);
            } else {
                onRefreshComplete();
            }
        }
    };

	/**
	 * Headline page clicks open the article through the frame event, the same way list item clicks
	 * do; page scroll changes are ignored.
	 */
	private class MainListHeadLineListerner implements MainListHeadLine.Listerner {
		@Override
		public void onPageScrollStateChanged(int state, int position) {
		}

		@Override
		public void onPageClick(CardMetaAtom atom) {
			frameEvent.gotoArticle(atom);
		}
	}

}
