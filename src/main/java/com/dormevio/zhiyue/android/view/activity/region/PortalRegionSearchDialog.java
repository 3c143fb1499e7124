/*
 * Builds and shows a full-screen dialog for searching regions by keyword. createSearchDialog picks
 * the model, creates the async task and an empty adapter, and binds the list through a
 * GenericLoadMoreListController whose row binder fills in name and distance. The search button
 * calls search, which replaces the adapter's list with the results. The controller's loadMore
 * calls implementLoadMore, which sends the same keyword query and appends results through
 * LoadMoreCallback. resultItemCount grows across load-more responses and feeds the footer
 * decision, and the dialog is sized to the display's width and height.
 */
package com.dormevio.zhiyue.android.view.activity.region;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppContext;
import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegions;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.RegionAsyncTask;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class PortalRegionSearchDialog {

	Activity activity;
	LayoutInflater inflater;
	View root;
	ZhiyueApplication application;
	ZhiyueModel zhiyueModel;
	PortalRegionListAdapter adapter;
	LoadMoreListView listView;
	RegionAsyncTask asyncTask;
	GenericLoadMoreListController genericLoadMoreListController;
	EditText edit_key_word;
	String lbs;
	/**
	 * Running total of every item seen in load-more responses, including items dropped for a null
	 * id; nothing in this class resets it.
	 */
	int resultItemCount = 0;
	RegionLocationController regionLocationController;

	public PortalRegionSearchDialog(LayoutInflater inflater,
			ZhiyueApplication application, Activity activity) {
		this.inflater = inflater;
		// Inflated once here; every view lookup in this class goes through this root.
		root = inflater.inflate(R.layout.dialog_search, null);
		this.application = application;
		this.activity = activity;

	}

	public void createSearchDialog(final MainMeta mainMeta, String currRegionId) {
		final Dialog dialog = new Dialog(activity, R.style.region_search_dialog);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT);

		zhiyueModel = application.getZhiyueModel();
		// A region sub-app with a parent context searches through the parent's model; without a
		// parent context it falls back to its own model.
		if (application.getBaseAppParams().appType()
				.equals(AppParams.AppType.REGION)
				&& application.isSubApp()) {
			AppContext parentContext = application.getAppContext()
					.getParentContext();
			zhiyueModel = parentContext == null ? application.getZhiyueModel()
					: parentContext.getZhiyueModel();
		}

		asyncTask = new RegionAsyncTask(zhiyueModel, application);
		// Starts empty; search and LoadMoreCallback fill it.
		adapter = new PortalRegionListAdapter(new ArrayList<>(),
				inflater, application, activity, mainMeta, false, currRegionId);
		listView = (LoadMoreListView) root.findViewById(R.id.region_item_list);
		// Captured by the search and load-more listeners, which read its text at the moment each
		// request is sent.
		final EditText edit_key_word = (EditText) root.findViewById(R.id.edit_key_word);

		genericLoadMoreListController = new GenericLoadMoreListController<PortalRegion>(
				activity, R.id.region_item_list, listView, root,
				new GenericListController.SetViewCallBack<PortalRegion>() {
					@Override
					public void setData(View view, PortalRegion portalRegion) {

						if (portalRegion != null) {

							((TextView) view.findViewById(R.id.text_name))
									.setText(portalRegion.getName());
							// A negative distance leaves the distance view untouched; a distance
							// of 350 shows as "350米".
							if (portalRegion.getDistance() >= 0) {
								((TextView) view.findViewById(R.id.text_distance))
										.setText(portalRegion.getDistance()
												+ "米");
								((TextView) view.findViewById(R.id.text_distance))
										.setVisibility(View.VISIBLE);
							}
						}
					}
				}, new GenericLoadMoreListController.LoadCallBack() {

					@Override
					public void loadNew(boolean isUserClick) {
						// Only disables pull-to-refresh on the list; no request is sent here.
						listView.setMode(PullToRefreshBase.Mode.DISABLED);
					}

					@Override
					public void loadMore(List<Object> currData) {
						implementLoadMore(edit_key_word, lbs);
					}
				}
				);
		listView.setAdapter(adapter);

		root.findViewById(R.id.text_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		root.findViewById(R.id.text_search).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// fromSearch true is handed to adapter.setList together with the new
						// items.
						search(edit_key_word, lbs, adapter, true);
					}
				});

		Window dialogWindow = dialog.getWindow();
		WindowManager m = activity.getWindowManager();
		// The display size is used both as the minimum size of lay_search and as the window size,
		// so the dialog covers the screen.
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		((RelativeLayout) root.findViewById(R.id.lay_search))
				.setMinimumHeight(d.getHeight());
		((RelativeLayout) root.findViewById(R.id.lay_search)).setMinimumWidth(d
				.getWidth());

		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(true);
		// Read after setContentView and overwritten with the display size, replacing the
		// FILL_PARENT layout set earlier.
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.height = d.getHeight();
		p.width = d.getWidth();
		dialogWindow.setAttributes(p);

		dialog.show();
	}

	private void search(EditText edit_key_word, String lbs,
			final PortalRegionListAdapter adapter, final boolean fromSearch) {

		asyncTask.searchPortalRegions(edit_key_word.getText().toString(),
				application.getAppId(), application.getDeviceId_2(), lbs,
				new RegionAsyncTask.PortalRegionSearchCallback() {

					@Override
					public void onBegin() {
					}

					@Override
					public void handle(Exception e, PortalRegions result,
							int newCount, boolean hasMore) {
						// A null result ends the callback with no change and no notice; the
						// exception argument is not read.
						if (result == null) {
							return;
						}

						// Replaces the adapter's list instead of appending to it.
						adapter.setList(result.getItems(), fromSearch);
						adapter.notifyDataSetChanged();

					}
				});
	}

	public void implementLoadMore(EditText edit_key_word, String lbs) {

		asyncTask.searchPortalRegions(edit_key_word.getText().toString(),
				application.getAppId(), application.getDeviceId_2(), lbs,
				new LoadMoreCallback());

	}

	class LoadMoreCallback implements RegionAsyncTask.PortalRegionSearchCallback {

		@Override
		public void onBegin() {

		}

		@Override
		public void handle(Exception e, PortalRegions result, int newCount,
				boolean hasMore) {
			// On failure a notice is shown and the method returns at once, before the loading
			// cleanup below.
			if (e != null) {
				Notice.notice(activity, R.string.region_search_failed);
				return;
			}
			genericLoadMoreListController.destoryLoading();
			if (result != null && e == null) {

				// When the controller holds no data and the response has no items, no next value
				// or a long next of zero, nothing is appended.
				if (genericLoadMoreListController.getDataCount() == 0
						&& (result.getItems() == null || result.getNext() == null || result
								.getLongNext() == 0)) {
					return;
				}
				ArrayList<PortalRegion> listResults = new ArrayList<PortalRegion>();
				if (result.getItems() != null && result.getItems().size() > 0) {

					// Items with a null id are skipped but still counted in resultItemCount.
					for (PortalRegion it : result.getItems()) {
						String itemBvo = it.getId();
						if (itemBvo != null) {

							listResults.add(it);
						}
						resultItemCount++;
					}
					// Appended items go to both the controller and the adapter's list.
					genericLoadMoreListController.appendData( listResults);
					adapter.getList().addAll(listResults);
					adapter.notifyDataSetChanged();

					// Example: the controller starts empty and the response has 10 items, all with
					// ids; the count becomes 10 and resultItemCount 10, so 10 >= 10 + 10 is false
					// and the footer stays on.
					if (genericLoadMoreListController.getDataCount() >= result
							.getItems().size() + resultItemCount) {
						genericLoadMoreListController.resetFooter(false);
					} else {
						genericLoadMoreListController.resetFooter(true);
					}

				}
			} else {
				// Reached only when the result is null and there is no exception.
				Notice.notice(application.getApplicationContext(),
						R.string.get_fail);
			}

		}

	}

	/**
	 * Shows the failure layout and makes a tap on it re-run implementLoadMore with the field
	 * values.
	 */
	private void showFailLoad() {
		root.findViewById(R.id.lay_region_failed).setVisibility(View.VISIBLE);
		root.findViewById(R.id.lay_region_failed).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						implementLoadMore(edit_key_word, lbs);

					}
				});
	}

}
