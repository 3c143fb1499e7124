/*
 * Owns the message center's two lists, keyed by the type strings "-1" and "3", each with its own
 * adapter that starts empty. setType hides the old list, then shows and binds the new one. It also
 * installs a pull-to-refresh listener and starts a remote load when that adapter has no items. One
 * UserMessageLoader serves both loadNew and loadMore. LoaderCallback writes the filtered results
 * into the adapter of whichever type is current when they arrive, then sets the footer to
 * load-more or no-more-data. Every helper reads the shared type field, so setType must run before
 * any load.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.message.Message;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.view.ayncio.UserMessageLoader;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class VipMessageCenterController {

	static final String TAG = "VipMessageCenterController";

	UserMessageLoader userMessageLoader;

	/**
	 * Current tab key; null until the first setType, and the list and adapter getters return null
	 * for keys not in the maps.
	 */
	String type;
	HashMap<String, LoadMoreListView> listViews = new HashMap<String, LoadMoreListView>();
	HashMap<String, VipMessageCenterAdapter> adapters = new HashMap<String, VipMessageCenterAdapter>();

	final ZhiyueApplication application;
	final ZhiyueModel zhiyueModel;
	final Activity context;
	final String userId;
	final CommentReservedView commentReservedView;
	final ProgressBar headerProgressBar;

	public VipMessageCenterController(ZhiyueApplication application,
			Activity context, String userId,
			LoadMoreListView listViewAll,
			LoadMoreListView listViewComment,
			CommentReservedView commentReservedView,
			ProgressBar headerProgressBar, AudioPlayMap audioPlayMap) {

		this.application = application;
		this.zhiyueModel = application.getZhiyueModel();
		this.context = context;
		this.userId = userId;
		this.commentReservedView = commentReservedView;
		this.headerProgressBar = headerProgressBar;

		// A single loader instance is reused; its status drives isDataLoading and cancelTask.
		this.userMessageLoader = new UserMessageLoader(zhiyueModel);

		listViews.put("-1", listViewAll);
		listViews.put("3", listViewComment);

		// Both adapters share the reserved view and audio map but each gets its own image fetcher.
		VipMessageCenterAdapter allAdapter = new VipMessageCenterAdapter(
				listViewAll, new ArrayList<Message>(0), context,
				application.createScopedImageFetcher(), application,
				commentReservedView,
				audioPlayMap);

		VipMessageCenterAdapter commentAdapter = new VipMessageCenterAdapter(
				listViewComment, new ArrayList<Message>(0), context,
				application.createScopedImageFetcher(), application,
				commentReservedView,
				audioPlayMap);
		adapters.put("-1", allAdapter);
		adapters.put("3", commentAdapter);

	}

	/**
	 * When the key differs, a running load is cancelled and any pending refresh is ended on the
	 * old list before that list is hidden.
	 */
	public Boolean setType(String type) {

		if (this.type != type) {
			cancelTask();
			destoryLoading();

			if (getCurrListView() != null) {
				getCurrListView().setVisibility(View.GONE);
			}
			this.type = type;

			// For a key with no list or adapter, the old list is already hidden and type keeps the
			// missing key, so no list shows and false is returned.
			if (getCurrListView() == null || getCurrAdapter() == null) {
				return false;
			}

			getCurrListView().setVisibility(View.VISIBLE);
			getCurrListView().setAdapter(getCurrAdapter());

			getCurrListView().setOnRefreshListener(
					new PullToRefreshBase.OnRefreshListener<ListView>() {

						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// A pull while a load is running cancels that load and ends the
							// refresh instead of starting another.
							if (!isDataLoading()) {
								getCurrListView().setNoMoreData();
								reloadMessages(ExcuteType.REMOTE_FIRST);
							} else {
								destroy();
							}
						}
					});

			// Only an empty adapter triggers a load, so switching back to a filled tab shows its
			// items without refetching.
			if (getCurrAdapter().getList().size() <= 0) {
				getCurrListView().setNoMoreData();
				reloadMessages(ExcuteType.REMOTE_FIRST);
			}
		}
		return true;
	}

	private LoadMoreListView getCurrListView() {
		return listViews.get(type);
	}

	private VipMessageCenterAdapter getCurrAdapter() {
		return adapters.get(type);
	}

	/**
	 * Loads the first page for the current type and tags the callback with that type.
	 */
	private void reloadMessages(ExcuteType excuteType) {
		userMessageLoader.loadNew(userId, ExcuteType.REMOTE, type,
				new LoaderCallback(type));
	}

	/**
	 * true installs a load-more listener that returns false while a load or refresh is running;
	 * false shows the no-more-data footer.
	 */
	private void resetFooter(Boolean next) {
		if (next) {
			getCurrListView().setMore(new LoadMoreListView.OnLoadMoreListener() {
						public boolean onLoadMore() {
							if (!VipMessageCenterController.this.isDataLoading()
									&& !isRefreshing()) {
								userMessageLoader.loadMore(userId, type,
										new LoaderCallback(type));
								return true;
							}
							return false;
						}
					});
		} else {
			getCurrListView().setNoMoreData();
		}
	}

	/**
	 * Busy while the list is loading more or while the loader has not reached FINISHED.
	 */
	private boolean isDataLoading() {
		return getCurrListView().isLoadingMore()
				|| (userMessageLoader != null && userMessageLoader.getStatus() != AsyncTask.Status.FINISHED);
	}

	private boolean isRefreshing() {
		return getCurrListView() != null ? getCurrListView().isRefreshing()
				: false;
	}

	/**
	 * Cancels with interruption, and only when the loader has not finished.
	 */
	private void cancelTask() {
		if (userMessageLoader != null
				&& userMessageLoader.getStatus() != AsyncTask.Status.FINISHED) {
			userMessageLoader.cancel(true);
		}
	}

	private void destoryLoading() {

		if (isRefreshing())
			getCurrListView().onRefreshComplete();
	}

	private void destroy() {
		cancelTask();
		destoryLoading();
	}

	class LoaderCallback implements UserMessageLoader.Callback {

		final String type;

		public LoaderCallback(String type) {
			this.type = type;
		}

		@Override
		public void handle(ExcuteType types, UserMessageLoader.Result result) {
			headerProgressBar.setVisibility(View.GONE);
			// On success the user-center badge is cleared, and items of type max_invalid are
			// removed from the list before it is shown.
			if (result != null && result.e == null) {

				BadgeBroadcast.clearUserCenterMsg(context);
				List<Message> items = result.UserMessages.getItems();
				Iterator<Message> iterator = items.iterator();
				while (iterator.hasNext()) {
					if (iterator.next().getEnumType() == Message.MessageType.max_invalid) {
						iterator.remove();
					}
				}
				// Replaces the current adapter's whole list and scrolls to the top when it has
				// items.
				getCurrAdapter().setList(items);
				if (getCurrAdapter().getList().size() > 0)
					getCurrListView().getRefreshableView()
							.setSelection(0);

				Boolean next = true;
				// A next cursor of "-1" marks the last page, so the footer switches to no more
				// data.
				if (result.UserMessages.getNext().equals("-1")) {
					next = false;
				}
				resetFooter(next);
			} else if (result != null) {
				// An error result shows a notice; a null result only hides the progress bar and
				// ends the refresh.
				Notice.noticeException(context, result.e);
			}
			destoryLoading();
		}

		@Override
		public void onBeginLoad() {

			// Shows the header progress bar and the list's loading state until handle runs.
			headerProgressBar.setVisibility(View.VISIBLE);
			getCurrListView().setLoadingData();
		}
	}
}
