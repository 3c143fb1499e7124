/*
 * Shows an SP item list in a CuttListView placed inside a given parent, backed by
 * SpItemListAdapter. The constructor inflates the list view, adds it to the parent and builds the
 * adapter, but the adapter is set on the list view only in setData. notifyDataSetChanged replaces
 * the adapter's list through resetListData and redraws. The controller reports no refresh or
 * load-more in progress and turns a manual refresh into frameEvent.load(true, true). resetFooter
 * only logs which footer state applies, and lifecycle calls are forwarded to the adapter.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.sp.SpItem;
import com.dormevio.zhiyue.android.model.meta.sp.SpItemList;
import com.dormevio.zhiyue.android.utils.LayoutParams;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.CuttListView;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.sp.SpItemListAdapter;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class SpListViewController implements SubListViewController {
	
	static final String TAG = "SpListViewController";
	
	final SlidingMenu menu;
	final MainFrameContext context;
	final MainMeta metaData;
	final IMainFrameEvent frameEvent;
	final IMainFrameStatus frameStatus;	
	final CuttListView listView;
	final SpItemListAdapter listAdapter;
	final ViewGroup viewParent;
	final int ARTICLE_STATUS_CHANGE;

	/**
	 * Last hasMore given to resetListData, reused by the no-argument notifyDataSetChanged to
	 * recompute the footer state.
	 */
	boolean isHasMore;

	public SpListViewController(SlidingMenu menu, 
			MainFrameContext context,
			MainMeta metaData, 
			IMainFrameEvent frameEvent,
			IMainFrameStatus frameStatus,  
			ViewGroup viewParent,
			Bundle savedInstanceState, 
			int ARTICLE_STATUS_CHANGE) {
		
		this.menu = menu;
		this.context = context;
		this.metaData = metaData;
		this.frameEvent = frameEvent;
		this.frameStatus =frameStatus;	
		this.viewParent = viewParent;	
		this.ARTICLE_STATUS_CHANGE = ARTICLE_STATUS_CHANGE;
		
		// Margin touch mode is set here and set again in onResume, so the menu mode is restored
		// whenever this page resumes.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);		
		listView = (CuttListView) context.getInflater().inflate(
				R.layout.simple_list, null);
		// Added at once without layout params; setData later removes all views and re-adds the
		// list with MATCH_PARENT params.
		viewParent.addView(listView);
		
		listAdapter = new SpItemListAdapter(
				(Activity)context.getContext(), metaData.getClipId(),
				null, metaData.isLbs(), context.getInflater(), menu,
				savedInstanceState, new SpItemListAdapter.GetViewCallBack(){
					@Override
					public void onGetView(int flag, int position,
							View convertView, ViewGroup parent) {
						// flag 1: the view is the footer
						if (flag == 1) {
							// On each getView call where the adapter reports the footer, that view
							// is handed to setIgnoreView.
							listView.setIgnoreView(convertView);
						}
					}
				}, ARTICLE_STATUS_CHANGE);

	}

	@Override
	public boolean isLoadingMore() {
		// Always false, so SpEvent.destroy never calls onLoadMoreComplete on this controller.
		return false;
	}

	@Override
	public boolean isRefreshing() {
		return false;
	}

	@Override
	public void setRefreshingView() {
	}

	@Override
	public void setRefreshing() {
		Log.d(TAG, "setRefreshing");
		// Both flags true: the page is reloaded remotely and the result comes back through
		// notifyDataSetChanged(items, hasMore, true).
		frameEvent.load(true, true);
	}

	@Override
	public void onRefreshComplete() {
		Log.d(TAG, "onRefreshComplete");

		// Only clears the frame's refreshing state; this controller shows no refresh indicator of
		// its own.
		frameStatus.setRefreshing(false);
	}

	@Override
	public void onLoadMoreComplete(boolean noMore) {
		List<SpItem> list = listAdapter.getList();
		// noMore is inverted into hasMore; for example noMore true gives the no-more-data footer
		// state when the adapter's list is non-empty.
		this.resetFooter(list, !noMore);
	}

	@Override
	public void notifyDataSetChanged() {	
		this.resetFooter(listAdapter.getList(), this.isHasMore);
		listAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetChanged(SpItemList items, boolean hasMore,
			boolean resetFooter) {

		Log.d(TAG, "notifyDataSetChanged(, , )");

		// set list data
		this.resetListData(items, hasMore);
		
		// notity data set changed
		listAdapter.notifyDataSetChanged();

		// scroll back to the top
		if (resetFooter && items.size() > 0) {
			// Scrolls to the top only when resetFooter is true and items arrived; SpEvent passes
			// false for load-more, so appended pages keep their position.
			listView.setSelection(0);
		}
	}
	
	@Override
	public void clear(boolean sameShowType) {
		// if same show type, keep the list view
		context.getImageFetcher().cancelAll();
		// Pending image fetches are cancelled and child image views recycled before the adapter is
		// emptied.
		ImageWorker.recycleImageViewChilds(listView);
		listAdapter.clear();
		if (sameShowType) {			
			this.resetFooter(new ArrayList<SpItem>(), false);
		} else {
			viewParent.destroyDrawingCache();						
			viewParent.removeAllViews();
		}

	}	
	
	@Override
	public void setData(SpItemList items, boolean hasMore) {
		Log.d(TAG, "setData()");
				
		// set list data
		this.resetListData(items, hasMore);
		// The adapter is attached here, and the parent is emptied and rebuilt with only this list
		// view.
		listView.setAdapter(listAdapter);
		viewParent.destroyDrawingCache();
		viewParent.removeAllViews();
		viewParent.addView(listView, LayoutParams.MATCH_PARENT_LAYOUT_PARAMS);
	}


	// set list data
	private void resetListData(SpItemList items, boolean hasMore) {
		this.isHasMore = hasMore;
		// The item list from SpItemList is handed to the adapter as returned by getItems.
		listAdapter.setList(items.getItems());
		this.resetFooter(items.getItems(), hasMore);
	}
	
	// reset foot
	private void resetFooter(List<SpItem> items, boolean hasMore) {
		Log.d(TAG, "resetFooter");
		
		// A null list and an empty list both map to the no-data state; a non-empty list maps to
		// more or no-more according to hasMore.
		if (items != null) {
			if (items.size() == 0) {
				Log.d(TAG, "resetFooter setNoData() 0");				
			} else {
				if (!hasMore) {
					Log.d(TAG, "resetFooter setNoMoreData()");					
				} else {
					Log.d(TAG, "resetFooter setMore()");
				}
			}
		} else {
			Log.d(TAG, "resetFooter setNoData() 1");
		}
	}
	
    @Override
    public void onResume() {
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        if (listAdapter!=null){
        	listAdapter.onResume();
        }
    }
    
    @Override
    public void onDestroy() {
        if (listAdapter!=null){
        	listAdapter.onDestroy();
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (listAdapter!=null){
        	listAdapter.onSaveInstanceState(outState);
        }
    }
    
    @Override
    public void onPause() {
        if (listAdapter!=null){
        	listAdapter.onPause();
        }
    }

	
}
