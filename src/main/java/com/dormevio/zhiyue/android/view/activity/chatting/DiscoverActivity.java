/*
 * Shows a paged list of users to discover for one DiscoverType, which it rebuilds from the
 * launching intent. It gets a DiscoverUserManager for the type's id and show type and shows that
 * manager's users at once if it has any. Otherwise it starts a first load. Each load runs a
 * DiscoverUserLoader, whose callback fills the adapter from the manager's full list. The callback
 * then calls resetFooter, which marks the end of the data, installs a load-more listener that
 * calls load again, or shows the empty state. For the SWAP show type the footer uses the swap
 * label, and the list jumps back to the top after each batch. Each row opens either the user's
 * profile or a one-to-one chat.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.model.manager.DiscoverUserManager;
import com.dormevio.zhiyue.android.model.manager.DiscoverUserManagers;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.model.meta.chatting.DiscoverType;
import com.dormevio.zhiyue.android.model.meta.chatting.DiscoverUsers;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.ZhiyueSlideActivity;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.DiscoverUserLoader;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

public class DiscoverActivity extends ZhiyueSlideActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.find_people);
		initSlidingMenu();

		Intent intent = getIntent();
		// Rebuilt from extras written by DiscoverActivityFactory; a missing id arrives as -1.
		final DiscoverType discoverType = DiscoverActivityFactory.getDiscoverType(intent);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(discoverType.getName());

		final LoadMoreListView listView = (LoadMoreListView) findViewById(R.id.dt);
		// Pulling does not start a refresh; further pages come only through the footer listener
		// installed by resetFooter.
		listView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
		listView.cleareScrollListener();

		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		LayoutInflater layoutInflater = getLayoutInflater();
		ZhiyueScopedImageFetcher scopedImageFetcher = application.createScopedImageFetcher();

		// One pixel size used for both the width and the height of each cropped avatar.
		int size = application.getSystemManager().getDimensionPixelSize(R.dimen.chatting_task_item_img_size);

		DiscoverUserManagers dms = application.getZhiyueModel().getDiscoverUserManagers();
		// Manager key is the numeric id as a string (id 3 becomes "3") together with the show
		// type.
		DiscoverUserManager dm = dms.grab(discoverType.getId() + "", discoverType.showType());

		final DiscoverUsers users = dm.getUsers();
		final String footerMsg = getFooterText(discoverType.showType());
		listView.setLoadMoreText(footerMsg);
		listView.setNoDataText("暂无数据");

		// Users already held by the manager are shown without a request; otherwise the adapter
		// starts empty and the first load runs with isQueryFirst true.
		if (users != null && users.getItems() != null && users.getItems().size() > 0) {
			DiscoverUserAdapter adapter = new DiscoverUserAdapter(getActivity(), layoutInflater, scopedImageFetcher, users.getItems(), size);
			listView.setAdapter(adapter);
			resetFooter(listView, adapter, dm, discoverType);
		} else {
			DiscoverUserAdapter adapter = new DiscoverUserAdapter(getActivity(), layoutInflater, scopedImageFetcher, null, size);
			listView.setAdapter(adapter);
			load(listView, adapter, dm, discoverType, true);
		}
	}

	private void load(final LoadMoreListView listView, final DiscoverUserAdapter adapter, final DiscoverUserManager discoverUserManager, final DiscoverType discoverType, final boolean isQueryFirst) {
		// isQueryFirst is true only for the initial load from onCreate; footer-triggered loads
		// pass false.
		DiscoverUserLoader loader = new DiscoverUserLoader(discoverUserManager, discoverType, isQueryFirst);
		loader.setCallback(new DiscoverUserLoader.Callback() {

			@Override
			public void handle(Exception e, int count) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);

				if (e == null) {
					// The adapter gets the manager's whole item list, not just the new batch, and
					// redraws through notifyDataSetChanged.
					if (count > 0) {
						adapter.setUsers(discoverUserManager.getUsers().getItems());
						// A SWAP batch scrolls the list to the top so the new batch is seen from
						// its start.
						if (discoverType.showType() == DiscoverType.ShowType.SWAP) {
							listView.setSelection(0);
						}
					} else {
						notice("没了");
					}
				} else {
					notice("加载失败");
				}
				// The footer is reset after success, an empty batch and failure alike, so the list
				// never stays in its loading state.
				resetFooter(listView, adapter, discoverUserManager, discoverType);
			}

			@Override
			public void onBeginLoad() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
				listView.setLoadingData();
			}
		});
		loader.execute();
	}

	/**
	 * Picks one of three footer states: no more data, more to load, or no data when the manager
	 * holds no users.
	 */
	private void resetFooter(final LoadMoreListView listView, final DiscoverUserAdapter adapter, final DiscoverUserManager discoverUserManager, final DiscoverType discoverType) {

		DiscoverUsers users = discoverUserManager.getUsers();
		if (users != null) {
			List<VoUserMe> items = users.getItems();
			if (items != null && items.size() > 0) {
				if (discoverUserManager.noMore()) {
					listView.setNoMoreData();
				} else {
					listView.setMore(new LoadMoreListView.OnLoadMoreListener() {

						@Override
						public boolean onLoadMore() {
							// Ignores footer requests while a load is still running and returns
							// false, so one scroll cannot start two loads.
							if (!listView.isLoadingMore()) {
								load(listView, adapter, discoverUserManager, discoverType, false);
								return true;
							}
							return false;
						}
					});
				}
				return;
			}
		}
		// Reached when the manager's users or their item list is null or empty.
		listView.setNoData();
	}

	/**
	 * SWAP gets the swap label; every other show type gets the next-batch label.
	 */
	private String getFooterText(DiscoverType.ShowType showType) {
		String footerMsg = null;
		switch (showType) {
		case SWAP:
			footerMsg = "换一批";
			break;
		default:
			footerMsg = "下一批";
			break;
		}
		return footerMsg;
	}

	static class DiscoverUserAdapter extends BaseAdapter {

		final Context context;
		final LayoutInflater layoutInflater;
		final ZhiyueScopedImageFetcher scopedImageFetcher;
		final int avatarSize;

		/**
		 * Null until the first successful load; getCount then reports 0, so getItem and getView
		 * are not called.
		 */
		List<VoUserMe> users;

		DiscoverUserAdapter(Context context, LayoutInflater layoutInflater, ZhiyueScopedImageFetcher scopedImageFetcher, List<VoUserMe> users, int avatarSize) {
			this.context = context;
			this.layoutInflater = layoutInflater;
			this.scopedImageFetcher = scopedImageFetcher;
			this.avatarSize = avatarSize;
			this.users = users;
		}

		public void setUsers(List<VoUserMe> users) {
			this.users = users;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return users != null ? users.size() : 0;
		}

		@Override
		public Object getItem(int i) {
			return users.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup parent) {
			final VoUserMe user = users.get(i);
			if (view != null) {
				// A reused row passes through ImageWorker.recycleImageViewChilds before it is
				// bound to another user; a new row is inflated with its ViewHolder.
				ImageWorker.recycleImageViewChilds(view);
			} else {
				view = createView();
			}
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			setView(viewHolder, user);
			return view;
		}

		private void setView(ViewHolder viewHolder, final VoUserMe user) {
			viewHolder.name.setText(user.getName());
			viewHolder.desc.setText(user.getDesc());

			// A blank avatar URL shows the placeholder drawable, so a reused row never keeps the
			// previous user's picture.
			if (StringUtils.isNotBlank(user.getAvatar())) {
				scopedImageFetcher.loadCroppedAvatar(user.getAvatar(), avatarSize, avatarSize, viewHolder.avatar);
			} else {
				viewHolder.avatar.setImageResource(R.drawable.texture_dark);
			}

			// The same listener on the text area and the avatar opens the user's profile.
			View.OnClickListener oc = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserInfoActivityFactory.start(context, user.getUserId(), user.getAvatar(), user.getName(), false);
				}
			};
			viewHolder.userDescRoot.setOnClickListener(oc);
			viewHolder.avatar.setOnClickListener(oc);

			viewHolder.sendMsg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens a one-to-one chat, passing the USER task type as its ordinal.
					ChattingActivityFactory.startChatting(context, user.getName(), user.getUserId(), ChattingTask.TaskType.USER.ordinal());
				}
			});

		}

		private View createView() {
			View root = layoutInflater.inflate(R.layout.find_people_item, null);
			// The holder is kept in the view's tag so that getView can rebind a reused row without
			// looking its children up again.
			root.setTag(new ViewHolder(root));
			return root;
		}

		private class ViewHolder {
			final View root;
			final ImageView avatar;
			final TextView name;
			final TextView desc;
			final View userDescRoot;
			final View sendMsg;

			private ViewHolder(View root) {
				this.root = root;
				this.avatar = (ImageView) root.findViewById(R.id.img);
				this.name = (TextView) root.findViewById(R.id.name);
				this.desc = (TextView) root.findViewById(R.id.text);
				this.userDescRoot = root.findViewById(R.id.user_desc);
				this.sendMsg = root.findViewById(R.id.send);
			}
		}
	}
}
