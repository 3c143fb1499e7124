/*
 * Drives a plain ListView from a list of items. An inner BaseAdapter holds the data, inflates
 * layoutItemId for each row and hands the row and its item to a SetViewCallBack to fill. An
 * optional top view is shown as row 0, and every data position shifts by one to make room for it.
 * Callers change the data through clear, setData and appendData, each of which notifies the list.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的ListController，非可加载原来的ListController，如果加载可加载的列表，参考GenericLoadMoreListController
 */
public class GenericListController<T> {

	final Activity activity;
	final SetViewCallBack setViewCallBack;
	final int layoutItemId;
	final View topView;
	/**
	 * 1 when a top view exists, else 0. It is added to the row count, and getView subtracts it
	 * from positions.
	 */
	final int addCount;

	ListView listView;
	GenericAdapter adapter;

	public GenericListController(Activity activity, int layoutItemId,
			View topView, View footer, ListView listView,
			SetViewCallBack setViewCallBack) {
		this(activity, layoutItemId, topView, setViewCallBack);
		this.listView = listView;
		// A null listView is allowed; the adapter is then created but attached nowhere. The footer
		// is added before setAdapter because older platform versions reject footers added
		// afterwards.
		if (listView != null) {
			if (footer != null) {
				listView.addFooterView(footer);
			}
			listView.setAdapter(adapter);
		}
	}

	public GenericListController(Activity activity, int layoutItemId,
			View topView, SetViewCallBack setViewCallBack) {
		super();
		this.activity = activity;
		this.layoutItemId = layoutItemId;
		this.setViewCallBack = setViewCallBack;
		this.topView = topView;
		if (topView != null)
			this.addCount = 1;
		else
			this.addCount = 0;

		this.adapter = new GenericAdapter();
	}

	public void clear() {
		adapter.clear();
	}

	public void setData(List<T> datas) {
		adapter.setData(datas);
	}

	public void appendData(List<T> datas) {
		adapter.appendData(datas);
	}

	public int getDataCount() {
		return adapter.getDatas() == null ? 0 : adapter.getDatas().size();
	}

	public List<T> getData() {
		return adapter.getDatas();
	}

	public View getTopView() {
		return topView;
	}

	class GenericAdapter extends BaseAdapter {

		List<T> datas = new ArrayList<T>();

		public List<T> getDatas() {
			return datas;
		}

		public void clear() {
			// A new list is created instead of clearing the old one, so a list earlier passed to
			// setData is left untouched.
			datas = new ArrayList<T>();
			this.notifyDataSetChanged();
		}

		void setData(List<T> datas) {
			if (datas != null) {
				// The caller's list is kept by reference, not copied, so later appendData calls
				// add into it and it must accept addAll. Null is ignored.
				this.datas = datas;
				this.notifyDataSetChanged();
			}
		}

		void appendData(List<T> datas) {
			if (datas != null) {
				this.datas.addAll(datas);
				this.notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			// For example, three items with a top view give a count of four.
			return this.datas.size() + addCount;
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions return null, including a position past the data when the
			// count includes the top view.
			if (position >= 0 && position < this.datas.size()) {
				return this.datas.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			int posReal = pos;
			if (topView != null) {
				if (pos == 0) {
					// A recycled view that is not the top view is recycled before the top view is
					// returned in its place.
					if (view != null && view != topView) {
						ImageWorker.recycleImageViewChilds(view);
					}
					return topView;
				} else {
					// With a top view, list position 1 maps to data index 0.
					posReal = posReal - 1;
				}
			}

			// The top view is never reused as an item row; a fresh row is inflated instead.
			if (view != null && view != topView) {
				ImageWorker.recycleImageViewChilds(view);
			} else {
				view = activity.getLayoutInflater().inflate(layoutItemId, null);
			}
			// The callback is raw-typed, so the item is passed through without a type check.
			setViewCallBack.setData(view, (T) getItem(posReal));
			return view;
		}
	}

	public interface SetViewCallBack<T> {
		public void setData(View view, T t);
	}

}
