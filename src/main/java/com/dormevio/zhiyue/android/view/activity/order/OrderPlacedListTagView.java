/*
 * Builds a row of status tabs inside lay_tag and tracks which tab is selected: one list of five
 * statuses for customers and another list of five otherwise. initView inflates one tab per item
 * with a spacer between tabs, then restores the saved selection or selects the first tab. Each tap
 * goes through doTagChange, which moves the highlight and passes the tab's status code to the
 * TagChangeCallback. initView must run before getStatus, setBadgeNum or any tap, because it
 * creates listTag and listViewHolder. setBadgeNum matches badge counts to tabs by each tab's
 * status written as a string.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Map;

public class OrderPlacedListTagView {

	ArrayList<OrderPlacedListTagItem> listTag;
	ArrayList<OrderPlacedListTagViewHolder> listViewHolder;
	Activity activity;
	/**
	 * Index into listTag of the selected tab; -1 means none, so doTagChange has no previous tab to
	 * clear.
	 */
	int position = -1;
	TagChangeCallback callback;
	static final String SAVE_POSITION = "SAVE_POSITION";

	public OrderPlacedListTagView(Activity activity, TagChangeCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void initView(Boolean isCustomer, Bundle savedInstanceState) {
		final LinearLayout root = (LinearLayout) activity
				.findViewById(R.id.lay_tag);
		listTag = new ArrayList<OrderPlacedListTagView.OrderPlacedListTagItem>();
		if (isCustomer) {
			listTag
					.add(new OrderPlacedListTagItem(
							-99, activity
									.getString(R.string.order_all_text)));
			listTag
					.add(new OrderPlacedListTagItem(
							201, activity
									.getString(R.string.order_processing_text)));
			listTag
					.add(new OrderPlacedListTagItem(
							204, activity
									.getString(R.string.order_review_text)));
			listTag
					.add(new OrderPlacedListTagItem(
							202,
							activity
									.getString(R.string.order_refunding_text)));
			listTag
					.add(new OrderPlacedListTagItem(
							203, activity
									.getString(R.string.order_status_close)));
		} else {
			listTag
					.add(new OrderPlacedListTagItem(
							101, activity
									.getString(R.string.order_status_undeal)));
			listTag
					.add(new OrderPlacedListTagItem(
							102, activity
									.getString(R.string.order_state_confirmed)));
			listTag
					.add(new OrderPlacedListTagItem(
							103, activity
									.getString(R.string.order_status_done)));
			listTag
					.add(new OrderPlacedListTagItem(
							104, activity
									.getString(R.string.order_status_close)));
			listTag.add(new OrderPlacedListTagItem(
					105, activity
							.getString(R.string.order_refund_list_text)));
		}
		if (listTag == null || listTag.size() == 0) {
			root.setVisibility(View.GONE);
		} else {
			root.setVisibility(View.VISIBLE);
			root.removeAllViews();
			listViewHolder = new ArrayList<OrderPlacedListTagView.OrderPlacedListTagViewHolder>();
			boolean first = true;
			for (int i = 0; i < listTag.size(); i++) {
				// A final copy of the index is captured by the tab's click listener.
				final int position = i;
				OrderPlacedListTagItem item = listTag.get(position);
				View view = activity.getLayoutInflater().inflate(
						R.layout.order_manager_tab_item, null);

				// A spacer is inflated straight into root before every tab but the first, so five
				// tabs give four spacers.
				if (first) {
					first = false;
				} else {
					activity.getLayoutInflater().inflate(
							R.layout.order_manager_space_item, root);
				}
				OrderPlacedListTagViewHolder viewHolder = new OrderPlacedListTagViewHolder(
						(ViewGroup) view);
				viewHolder.setData(item, new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						doTagChange(position);
					}
				});
				listViewHolder.add(viewHolder);
				root.addView(view);
			}

			// The saved index goes through doTagChange's range check, so a saved -1 leaves no tab
			// selected and fires no callback.
			if (savedInstanceState != null) {
				int position = savedInstanceState.getInt(SAVE_POSITION);
				doTagChange(position);
			} else {
				doTagChange(0);
			}
		}
	}

	/**
	 * Out-of-range indexes and a tap on the tab already selected are ignored, so the callback
	 * fires only when the selection really changes.
	 */
	private void doTagChange(int position) {
		if (position >= 0 && position < listTag.size()
				&& position != this.position) {
			if (this.position != -1)
				listViewHolder.get(this.position).setSelect(false);
			listViewHolder.get(position).setSelect(true);
			this.position = position;

			if (callback != null) {
				callback.handle(listTag.get(position).getStatus());
			}
		}

	}

	public OrderPlacedListTagView setCallback(TagChangeCallback callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * Needs a selected tab. position -1, possible only after restoring a saved -1, would index out
	 * of range.
	 */
	public int getStatus() {
		return listTag.get(position).getStatus();
	}

	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(SAVE_POSITION, this.position);
	}

	public interface TagChangeCallback {
		public void handle(int status);
	}

	private class OrderPlacedListTagViewHolder {
		ViewGroup root;
		TextView name;
		Button cue_number;
		View border;
		String tagId;

		public OrderPlacedListTagViewHolder(ViewGroup root) {
			this.root = root;
			this.name = (TextView) root.findViewById(R.id.name);
			this.cue_number = (Button) root.findViewById(R.id.cue_number);
			this.border = root.findViewById(R.id.border);
		}

		public void setData(OrderPlacedListTagItem item, android.view.View.OnClickListener listener) {
			this.name.setText(item.getName());
			this.cue_number.setVisibility(View.INVISIBLE);
			this.border.setVisibility(View.INVISIBLE);
			this.root.setOnClickListener(listener);
			// The status written as a string, e.g. "201", is the key setBadgeNum looks up for this
			// tab.
			this.tagId = "" + item.getStatus();
		}
		
		/**
		 * A selected tab shows its border and disables its name text; an unselected tab does the
		 * reverse.
		 */
		public void setSelect(boolean select){
			if(select){
				this.border.setVisibility(View.VISIBLE);
				this.name.setEnabled(false);
			}else{
				border.setVisibility(View.INVISIBLE);
				this.name.setEnabled(true);
			}
		}

		public String getTagId() {
			return tagId;
		}

		public void setTagId(String tagId) {
			this.tagId = tagId;
		}

		/**
		 * Zero or below hides the badge, 1 to 99 show the number, and 100 or more is capped as
		 * text, e.g. 150 shows "99+".
		 */
		public void setCueNumber(int cueNumber) {
			if (cueNumber <= 0) {
				this.cue_number.setVisibility(View.INVISIBLE);
			} else if (cueNumber < 100) {
				this.cue_number.setVisibility(View.VISIBLE);
				this.cue_number.setText(cueNumber + "");
			} else {
				this.cue_number.setVisibility(View.VISIBLE);
				this.cue_number.setText("99+");
			}
		}
	}

	public class OrderPlacedListTagItem {
		int status;
		String name;

		public OrderPlacedListTagItem(int status, String name) {
			super();
			this.status = status;
			this.name = name;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * A null map does nothing. A tab with no entry or a blank value keeps its badge, and a value
	 * that does not parse as an int is silently ignored.
	 */
	public void setBadgeNum(Map<String, String> badgeNumMap) {
		if (badgeNumMap != null) {
			for (OrderPlacedListTagViewHolder holder : this.listViewHolder) {
				String tagId = holder.getTagId();
				String badgeNum = badgeNumMap.get(tagId);
				if (StringUtils.isNotBlank(badgeNum)) {
					try{
						holder.setCueNumber(Integer.parseInt(badgeNum));
					}catch (Exception e) {
					}
				}
			}
		}
	}

}
