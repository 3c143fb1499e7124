/*
 * Builds a pull-to-refresh multi-column list from a layout and manages it, with a footer whose two
 * children show either a progress indicator or a "no more" message. MainGridFrameEvent pushes data
 * and loading state into it, and the refresh and load-more listeners here call back into that
 * frame event. The refreshing state is mirrored to IMainFrameStatus. Refresh and load-more are
 * kept apart: each listener declines to start while the other is running and ends its own state at
 * once instead. Data always goes through resetListData, which also re-installs both listeners and
 * the item click handler.
 */
package com.dormevio.zhiyue.android.view.activity.main.grid;

import android.view.View;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.utils.LayoutParams;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.MultiColumnPullToRefreshListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

public class MainGridViewController {
	private static final String TAG = "MainGridViewController";
	private static final int LAYOUT_RES = R.layout.main_grid;

	final MainFrameContext context;
	final IMainFrameEvent frameEvent;
	final IMainFrameStatus frameStatus;
	final ViewGroup viewParent;
	final View view;

	MultiColumnPullToRefreshListView gridView;
	MainGridAdapter gridAdapter;
	View footerView;
	
	public MainGridViewController(MainFrameContext context,
			IMainFrameEvent frameEvent, IMainFrameStatus frameStatus,
			ViewGroup viewParent, boolean needTitle) {
		this.context = context;
		this.frameEvent = frameEvent;
		this.frameStatus = frameStatus;
		this.viewParent = viewParent;

		// The view is inflated without a parent, and setData is the only method here that adds it
		// to viewParent.
		view = context.getInflater().inflate(LAYOUT_RES, null);
		gridView = (MultiColumnPullToRefreshListView) view.findViewById(R.id.main_grid);
		footerView = context.getInflater().inflate(R.layout.in_grid_footer_item, null);

		gridView.setSelector(R.drawable.selector_main_griditem);
		gridView.setShowLastUpdatedText(true);
		// The footer is added as a non-selectable item. Only its child visibilities change
		// afterwards, through resetFooter, hideFooter and onNoMoreToLoad.
		gridView.addFooterView(footerView, null, false);
		gridAdapter = new MainGridAdapter(context, gridView.getColumnCount(), needTitle, frameEvent);
	}

	public void setRefreshing() {
		Log.d(TAG, "setRefreshing");
		gridView.setRefreshing();
		frameStatus.setRefreshing(true);
	}

	public void setRefreshingView() {
		// The refresh listener is removed so that a pull during this refresh cannot fire
		// onRefresh. onRefreshComplete puts mRefreshListener back.
		gridView.setOnRefreshListener(null);
		setRefreshing();
	}

	public boolean isRefreshing() {
		return gridView.isRefreshing();
	}

	public void onRefreshComplete() {
		Log.d(TAG, "onRefreshComplete");
		frameStatus.setRefreshing(false);
		gridView.onRefreshComplete();
		gridView.setOnRefreshListener(mRefreshListener);
		hideFooter();
	}
	
	public void notifyDataSetChanged(CardLink cardLink, CardLink.ShowType showType, boolean goTop) {
		Log.d(TAG, "notifyDataSetChanged(CardLink cardLink, CardLink.ShowType showType, boolean goTop)");
		resetListData(cardLink, showType);
		gridAdapter.notifyDataSetChanged();
		// The list scrolls to the top only when goTop is requested and there is at least one atom.
		// An empty result leaves the position as it is.
		if (goTop && cardLink.atomSize() > 0) {
			gridView.scrollTo(0, 0);
		}
	}

	
	public void clear(boolean sameShowType) {
		context.getImageFetcher().cancelAll();
		ImageWorker.recycleImageViewChilds(gridView);
		// When true, the views stay attached and the adapter is emptied for refilling. When false,
		// everything is detached from viewParent.
		if (sameShowType) {
			gridAdapter.clear();			
		} else {
			viewParent.destroyDrawingCache();
			viewParent.removeAllViews();			
		}
	}
	
	public void setData(final CardLink cardLink, CardLink.ShowType showType) {
		resetListData(cardLink, showType);
		// setData is the only method that sets the adapter and adds the view to viewParent.
		// notifyDataSetChanged relies on both having happened already.
		gridView.setAdapter(gridAdapter);
		Log.d(TAG, "setData(final CardLink cardLink, CardLink.ShowType showType) notifyDataSetChanged()");
		gridAdapter.notifyDataSetChanged();
		viewParent.destroyDrawingCache();
		viewParent.removeAllViews();
		viewParent.addView(view, LayoutParams.MATCH_PARENT_LAYOUT_PARAMS);
	}
	
	private void resetListData(final CardLink cardLink, CardLink.ShowType showType) {
		gridAdapter.setData(cardLink);
		hideFooter();
		gridView.setOnRefreshListener(mRefreshListener);
		gridView.setOnLoadMoreListener(mLoadMoreListener);
		
		// A new click listener is installed on every reset so that it refers to the current
		// cardLink.
		gridView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// The position is shifted down by one before indexing the atoms, so position 1
				// opens atom 0.
				frameEvent.gotoArticle(cardLink.getAtom(position - 1));
			}
		});
	}
	
	
	
	MultiColumnPullToRefreshListView.OnRefreshListener mRefreshListener = new MultiColumnPullToRefreshListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			Log.d(TAG, "isLoadingMoreComplete:"+gridView.isLoadingMoreComplete());
			// A refresh only starts when no load-more is in progress. Otherwise the pull is ended
			// at once with no fetch.
			if (gridView.isLoadingMoreComplete()){
				frameEvent.refresh(false);
			} else {
				onRefreshComplete();
			}
			
		}
	};
	

	MultiColumnListView.OnLoadMoreListener mLoadMoreListener = new MultiColumnListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			// 如果当前不是正在刷新
			if (!isRefreshing()) {
				// The progress indicator is shown before the request starts. The else branch ends
				// the load-more state so the list does not stay waiting.
				resetFooter();
				frameEvent.loadMore();
			}else{
				onLoadMoreComplete();
			}
		}
	};

	public void onLoadMoreComplete() {
		gridView.onLoadMoreComplete();
		hideFooter();
	}
		
	public void resetFooter() {
		footerView.findViewById(R.id.load_more_progress).setVisibility(View.VISIBLE);
		footerView.findViewById(R.id.no_more_msg).setVisibility(View.INVISIBLE);
	}
	
	public void hideFooter() {
		footerView.findViewById(R.id.load_more_progress).setVisibility(View.INVISIBLE);
		footerView.findViewById(R.id.no_more_msg).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * This is shown after load-more returns no new items. Any later onLoadMoreComplete or
	 * onRefreshComplete hides it again through hideFooter.
	 */
	public void onNoMoreToLoad() {
		footerView.findViewById(R.id.load_more_progress).setVisibility(View.INVISIBLE);
		footerView.findViewById(R.id.no_more_msg).setVisibility(View.VISIBLE);
	}
}
