/*
 * Sets up the screen that lists blocked users. It builds the header title, wraps the header
 * refresh button and progress view in a RefreshView, and sets the empty-list text. It then hands
 * all loading and list handling to BlockListController.
 */
package com.dormevio.zhiyue.android.view.activity.community.blocklist;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.RefreshView;

public class BlockListActivity extends FrameActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blocklist);
		initSlidingMenu();

		// set header
		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText(R.string.vip_message_black_list);

		View btnRefresh = findViewById(R.id.header_refresh);
		View progRefresh = findViewById(R.id.header_progress);
		RefreshView refreshview = new RefreshView(btnRefresh, progRefresh);

		LoadMoreListView list = (LoadMoreListView) findViewById(R.id.list);
		list.setNoDataText(getActivity().getString(
				R.string.vip_message_black_list_empty));

		// The controller is not stored in a field. It stays reachable through the listeners it
		// registers on the list and the refresh view.
		new BlockListController(getActivity(), refreshview, list);
	}

	public void onClose(View v) {
		finish();
	}
}
