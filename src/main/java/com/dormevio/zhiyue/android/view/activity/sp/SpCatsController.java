/*
 * Drives the category screen: onCreate sets up the header and list, then starts an async query
 * whose result arrives in the shared callback. The callback swaps the header between progress and
 * refresh button, installs a new SpCatsAdapter on success, and scrolls back to the row the user
 * last tapped. That row comes from the adapter's clickedId, saved in onSaveInstanceState and read
 * back in onCreate.
 */
package com.dormevio.zhiyue.android.view.activity.sp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.sp.SpCatList;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.ayncio.SpTask;

public class SpCatsController extends ActivityController {

	ZhiyueModel zhiyueModel;

	boolean created = false;
	/**
	 * Bundle key under which the tapped row position is kept across recreation.
	 */
	private static String OLD_POSITION = "SP_OLD_POSITION";
	/**
	 * Row to scroll to after loading; stays 0 unless restored from saved state.
	 */
	private int oldPosition;

	public SpCatsController(Activity activity) {
		super(activity, null);
	}

	public SpCatsController(Activity activity, ViewGroup parentLayout,
			int requestCodeBase) {
		super(activity, parentLayout);
	}

	@Override
	public boolean onCreate(Bundle savedInstanceState, Object inputArgs) {

		if (isNeedSlideMenu()) {
			new MenuSetter(getActivity()).initSlidingMenu(0);
		}

		if (inputArgs instanceof SpCatsActivity.Meta) {
			SpCatsActivity.Meta meta = (SpCatsActivity.Meta) inputArgs;
			((TextView) findViewById(R.id.header_title)).setText(meta.title);
		}

		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		zhiyueModel = application.getZhiyueModel();

		ListView list = (ListView) activity.findViewById(R.id.sp_cat_list);
		View moreView = activity.getLayoutInflater().inflate(
				R.layout.list_footer_item_for_refresh, null);
		// The footer is added before any adapter is set, so ListView wraps the later adapter in a
		// HeaderViewListAdapter.
		list.addFooterView(moreView);

		loadData();

		findViewById(R.id.btn_header_refresh).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// The refresh button forces an update and reports back through the same
						// callback as the first load.
						new SpTask(zhiyueModel).updateSpCats(true, callback);
					}
				});

		if (savedInstanceState != null) {
			this.oldPosition = savedInstanceState.getInt(OLD_POSITION);
		}
		
		if (isNeedFinish()) {
			findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_back).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							getActivity().finish();
						}
					});
		} else {
			findViewById(R.id.btn_back).setVisibility(View.GONE);
		}

		created = true;
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		ListView list = (ListView) activity.findViewById(R.id.sp_cat_list);
		// no adapter is set until the categories have been loaded
		if (list.getAdapter() == null) {
			return;
		}
		// The list holds a HeaderViewListAdapter because of the footer, so the real adapter is
		// unwrapped before reading clickedId.
		SpCatsAdapter adapter = (SpCatsAdapter) (((HeaderViewListAdapter) list
				.getAdapter()).getWrappedAdapter());
		if (adapter != null) {
			// Saves -1 when no child was tapped.
			int position = adapter.getClickedId(); 
			outState.putInt(OLD_POSITION, position);
		}
	}

	/**
	 * Shared by the initial query and manual refresh; each success replaces the whole adapter.
	 */
	SpTask.SpCatsCallback callback = new SpTask.SpCatsCallback() {

		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_header_refresh).setVisibility(View.GONE);
		}

		@Override
		public void handle(Exception ex, SpCatList catList) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			findViewById(R.id.btn_header_refresh).setVisibility(View.VISIBLE);

			// A null list is treated like a failure and only shows a notice; the current adapter
			// stays in place.
			if (ex != null || catList == null) {
				notice(R.string.error_query_data_failed);
			} else {
				ListView list = (ListView) activity
						.findViewById(R.id.sp_cat_list);
				// hasMore is passed as false; the adapter's rows are the top-level list's sons.
				SpCatsAdapter adapter = new SpCatsAdapter(catList.getSons(),
						false, activity.getLayoutInflater(), getActivity());
				list.setAdapter(adapter);
				// A value of 0 (the liked row) or -1 (nothing tapped) leaves the list at its top.
				if (oldPosition > 0) { //保证界面切换后，点击还是之前的位置，而不是跳到头部
					list.setSelection(oldPosition);
				}

				// After showing data, another non-forced update is started with no callback, so
				// its result does not reach this list.
				new SpTask(zhiyueModel).updateSpCats(false, null);
			}
		}
	};

	private void loadData() {
		new SpTask(zhiyueModel).querySpCats(callback);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onResume(Object inputArgs, boolean isActive) {
	}

	@Override
	public void finish() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public boolean isCreated() {
		// True only after onCreate has run to its end.
		return created;
	}
}
