/*
 * Shows the items of one category in a list screen, with the category passed in the launching
 * intent as JSON. start writes the category to JSON, and onCreate reads it back. onCreate then
 * builds an empty adapter and a loader that hands it items, and wires the back and refresh
 * buttons. If the category can't be read back, the screen shows an error and closes before any
 * views are bound.
 */
package com.dormevio.zhiyue.android.view.activity.sp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.sp.SpCatItem;
import com.dormevio.zhiyue.android.model.meta.sp.SpItemList;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

public class SpItemsActivity extends ZhiyueActivity {

	private static final String META = "META";
	SpItemListLoader loader;
	SlidingMenu menu;

	/**
	 * Writes the category to JSON under the META extra. If writing throws, the exception is
	 * swallowed and the activity is still started with the initial value of data.
	 */
	public static void start(Context context, SpCatItem catItem) {
		Intent intent = new Intent(context, SpItemsActivity.class);
		String data = "";
		try {
			data = JsonWriter.writeValue(catItem);
		} catch (Exception e) {
		}
		intent.putExtra(META, data);
		context.startActivity(intent);
	}

	/**
	 * Returns null if reading the extra or parsing it throws; onCreate treats null as fatal.
	 */
	private static SpCatItem getMeta(Intent intent) {
		SpCatItem value = null;
		try {
			String data = intent.getStringExtra(META);
			value = JsonParser.getValueEx(data, SpCatItem.class);
		} catch (Exception e) {
		}
		return value;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_item_list);

		MenuSetter ms = new MenuSetter(getActivity());
		SlidingMenu menu = ms.initSlidingMenu(0);

		// The early return keeps the code below from dereferencing a missing category once finish
		// has been requested.
		SpCatItem catItem = getMeta(getIntent());
		if (catItem == null) {
			notice(R.string.error_unknown);
			finish();
			return;
		}

		((TextView) findViewById(R.id.header_title)).setText(catItem.getName());
		// The adapter starts with an empty list and is final so the loader callback can hand it
		// each new page of items from the server response.
		final SpItemListAdapter adapter = new SpItemListAdapter(getActivity(),
				catItem.getId(), new ArrayList<>(), catItem.isLbs(),
				getLayoutInflater(), menu, savedInstanceState, null, 0);
		((LoadMoreListView) findViewById(R.id.sp_item_list))
				.setAdapter(adapter);

		ZhiyueApplication app = (ZhiyueApplication) getApplication();
		// The loader gets the list view, refresh button and progress view along with the category;
		// on success its items go to the adapter, and on failure the message is shown after the
		// generic failure text.
		loader = new SpItemListLoader(app.getZhiyueModel(),
				(LoadMoreListView) findViewById(R.id.sp_item_list),
				findViewById(R.id.btn_header_refresh),
				findViewById(R.id.header_progress), catItem,
				new SpItemListLoader.Callback() {

					@Override
					public void onNewData(SpItemList list, boolean hasMore) {
						adapter.setList(list.getItems());
					}

					@Override
					public void onFail(String message) {
						notice(getString(R.string.action_fail) + ":" + message);
					}

				});
		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.btn_header_refresh).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Manual refresh goes through the same loader, so results arrive through
						// the callback registered above.
						loader.reload(true);
					}
				});

	}
}
