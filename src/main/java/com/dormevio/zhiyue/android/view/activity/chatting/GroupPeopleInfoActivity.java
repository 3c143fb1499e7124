/*
 * Shows the members of a chat group in a paged list. onCreate reads the group id and name from the
 * launching intent, gives the adapter no data, starts the first load and sets the list footer.
 * Each load passes the adapter's current DiscoverUsers to MpAsyncTask.loadMoreGroupMembers. A
 * non-null result replaces the adapter's data, and resetFooter then reads the adapter again to
 * choose the footer state or to install a load-more listener that calls load once more. Each row
 * opens the user's info when tapped, and its send button starts a one-to-one chat for every member
 * except the signed-in user.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Context;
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
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.model.meta.chatting.DiscoverUsers;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.ZhiyueSlideActivity;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.MpAsyncTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

/**
 * 群组人员信息
 * 
 * 
 */
public class GroupPeopleInfoActivity extends ZhiyueSlideActivity {

	/**
	 * Created from the application in onCreate; onDestroy tells it to exit pending tasks early so
	 * avatar loads stop with the screen.
	 */
	ZhiyueScopedImageFetcher scopedImageFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_peoples);
		initSlidingMenu();
		final ZhiyueApplication application = (ZhiyueApplication) getApplication();
		scopedImageFetcher = application.createScopedImageFetcher();
		LayoutInflater inflater = getLayoutInflater();
		final int imgSize = application.getSystemManager()
				.getDimensionPixelSize(R.dimen.chatting_task_item_img_size);
		final String groupId = GroupPeopleInfoActivityFactory
				.getGroupId(getIntent());// 群组id
		final String name = GroupPeopleInfoActivityFactory
				.getGroupName(getIntent());// 群组name
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(name);
		final LoadMoreListView listView = (LoadMoreListView) findViewById(R.id.dt);
		// Only manual refresh is allowed, so further pages come only from the footer's load-more
		// listener installed in resetFooter.
		listView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
		listView.cleareScrollListener();
		String title = getFooterText();
		listView.setLoadMoreText(title);
		listView.setNoDataText("暂无数据");
		// The adapter starts with null data, so getCount is 0 until the first load's callback
		// calls setDiscoverUsers.
		final GroupPeopleInfoAdapter adapter = new GroupPeopleInfoAdapter(
				getActivity(), inflater, scopedImageFetcher, null, imgSize,
				application);
		listView.setAdapter(adapter);
		final ZhiyueModel zhiyueModel = application.getZhiyueModel();
		load(zhiyueModel, listView, adapter, groupId);
		// Runs before the async load returns, while the adapter data is still null, so the footer
		// first shows the no-data state; the load callback calls resetFooter again once results
		// arrive.
		resetFooter(zhiyueModel, listView, adapter, groupId);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		scopedImageFetcher.setExitTasksEarly(true);
	}

	private void load(final ZhiyueModel zhiyueModel,
			final LoadMoreListView listView,
			final GroupPeopleInfoAdapter adapter, final String groupId) {
		// The adapter's current DiscoverUsers is handed to the task as the starting point of the
		// next page, so this one method serves both the first load and every later page.
		new MpAsyncTask(zhiyueModel).loadMoreGroupMembers(groupId,
				adapter.getDiscoverUsers(), new MpAsyncTask.MpMembersCallback() {

					@Override
					public void handle(Exception e, DiscoverUsers discoverUsers) {
						// The header progress is hidden on success, on error and on an empty
						// result alike.
						findViewById(R.id.header_progress).setVisibility(
								View.GONE);
						if (e == null) {
							if (null != discoverUsers) {
								adapter.setDiscoverUsers(discoverUsers);
							} else {
								notice("没了");
							}
						} else {
							notice("加载失败");
						}
						// Must run after setDiscoverUsers so the footer reflects the data that
						// just arrived, and it also runs after a failure.
						resetFooter(zhiyueModel, listView, adapter, groupId);
					}

					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(
								View.VISIBLE);
					}

				});
	}

	/**
	 * Footer states by adapter data: null data, or null or empty items, gives setNoData; items
	 * present and noMore() true gives setNoMoreData; otherwise a load-more listener is set that
	 * calls load again.
	 */
	private void resetFooter(final ZhiyueModel zhiyueModel,
			final LoadMoreListView listView,
			final GroupPeopleInfoAdapter adapter, final String groupId) {

		DiscoverUsers discoverUsers = adapter.getDiscoverUsers();
		if (discoverUsers == null) {
			listView.setNoData();
		} else {
			List<VoUserMe> items = discoverUsers.getItems();
			if (items != null && items.size() > 0) {
				if (discoverUsers.noMore()) {
					listView.setNoMoreData();
				} else {
					listView.setMore(new LoadMoreListView.OnLoadMoreListener() {

						@Override
						public boolean onLoadMore() {
							// While a page is already loading, the listener returns false and
							// starts no second request for the same page.
							if (!listView.isLoadingMore()) {
								load(zhiyueModel, listView, adapter, groupId);
								return true;
							} else {
								return false;
							}
						}

					});
				}
			} else {
				listView.setNoData();
			}
		}
	}

	private String getFooterText() {
		return "下一批";
	}

	/**
	 * Static, so it holds no reference to the activity beyond the Context passed in; all state it
	 * needs comes through the constructor.
	 */
	static class GroupPeopleInfoAdapter extends BaseAdapter {

		final Context context;
		final LayoutInflater layoutInflater;
		final ZhiyueScopedImageFetcher scopedImageFetcher;
		final int avatarSize;
		DiscoverUsers discoverUsers;
		/**
		 * Id of the signed-in user, read once at construction and compared with each row's user in
		 * setView to pick the own-row layout.
		 */
		final String userId;

		GroupPeopleInfoAdapter(Context context, LayoutInflater layoutInflater,
				ZhiyueScopedImageFetcher scopedImageFetcher,
				DiscoverUsers discoverUsers, int avatarSize,
				ZhiyueApplication application) {
			this.context = context;
			this.layoutInflater = layoutInflater;
			this.scopedImageFetcher = scopedImageFetcher;
			this.avatarSize = avatarSize;
			this.discoverUsers = discoverUsers;
			userId = application.getZhiyueModel().getUserId();
		}

		public DiscoverUsers getDiscoverUsers() {
			return discoverUsers;
		}

		public void setDiscoverUsers(DiscoverUsers discoverUsers) {
			this.discoverUsers = discoverUsers;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Zero when either the data or its item list is null, so the list shows no rows before
			// the first successful load.
			return (discoverUsers != null && discoverUsers.getItems() != null ? discoverUsers
					.getItems().size() : 0);
		}

		@Override
		public Object getItem(int position) {
			return (discoverUsers != null && discoverUsers.getItems() != null ? discoverUsers
					.getItems().get(position) : null);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (discoverUsers != null && discoverUsers.getItems() != null) {
				final VoUserMe user = discoverUsers.getItems().get(position);
				// Reused rows go through ImageWorker.recycleImageViewChilds before rebinding; new
				// rows are inflated by createView with their ViewHolder already set as the tag
				// read on the next line.
				if (convertView != null) {
					ImageWorker.recycleImageViewChilds(convertView);
				} else {
					convertView = createView();
				}
				final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
				setView(viewHolder, user);
			}
			return convertView;
		}

		private void setView(final ViewHolder viewHolder, final VoUserMe user) {

			viewHolder.name.setText(user.getName());
			viewHolder.desc.setText(user.getDesc());
			// A blank avatar URL gets the texture_dark placeholder; otherwise the avatar is loaded
			// cropped to a square of avatarSize by avatarSize pixels.
			if (StringUtils.isNotBlank(user.getAvatar())) {
				scopedImageFetcher.loadCroppedAvatar(user.getAvatar(),
						avatarSize, avatarSize, viewHolder.avatar);
			} else {
				viewHolder.avatar.setImageResource(R.drawable.texture_dark);
			}
			// The same listener goes on both the description area and the avatar, so either opens
			// the user's info page.
			View.OnClickListener userInfoClick = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UserInfoActivityFactory.start(context, user.getUserId(),
							user.getAvatar(), user.getName(), false);
				}
			};
			viewHolder.userDescRoot.setOnClickListener(userInfoClick);
			viewHolder.avatar.setOnClickListener(userInfoClick);
			if (StringUtils.equals(userId, user.getUserId())) {
				// 本人信息
				viewHolder.sendMsg.setTextColor(context.getResources()
						.getColor(R.color.font_gray));
				viewHolder.userItem.setFocusable(true);
				// An empty listener is still set because the row may be reused from another
				// member, and without it that member's chat listener would stay on this button.
				viewHolder.sendMsg.setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
			} else {
				viewHolder.userItem.setFocusable(false);
				viewHolder.sendMsg.setTextColor(context.getResources().getColor(
						R.color.user_info_btn_send_background));
				viewHolder.sendMsg
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The chat is started with the ordinal of TaskType.USER as its
								// type, marking a one-to-one chat rather than a group one.
								ChattingActivityFactory.startChatting(context,
										user.getName(), user.getUserId(),
										ChattingTask.TaskType.USER.ordinal());
							}
						});
			}
		}

		private View createView() {
			// Inflated with a null parent; the ViewHolder stored as tag caches the row's child
			// views so getView does not look them up again.
			final View root = this.layoutInflater.inflate(
					R.layout.group_people_item, null);
			root.setTag(new ViewHolder(root));
			return root;
		}

		private class ViewHolder {

			final View root;
			final ImageView avatar;
			final TextView name;
			final TextView desc;
			final View userDescRoot;
			final TextView sendMsg;
			final View userItem;

			private ViewHolder(View root) {
				this.root = root;
				this.avatar = (ImageView) root.findViewById(R.id.img);
				this.name = (TextView) root.findViewById(R.id.name);
				this.desc = (TextView) root.findViewById(R.id.text);
				this.userDescRoot = root.findViewById(R.id.user_desc);
				this.sendMsg = (TextView) root.findViewById(R.id.send);
				userItem = root.findViewById(R.id.user_item);
			}
		}
	}
}
