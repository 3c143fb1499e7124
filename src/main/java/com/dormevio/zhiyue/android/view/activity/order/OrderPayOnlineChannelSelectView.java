/*
 * Builds one checkable row per pay channel inside a given container and tracks a single selected
 * channel id. Each row stores its channel id in a text view; a tap sets currentChannelId and
 * checks only the rows whose stored id matches. getSelectPayItem maps that id back to the item.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.app.AppPayItem;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderPayOnlineChannelSelectView {
	LayoutInflater inflater;

	String currentChannelId;
	List<ViewGroup> itemViews;
	List<AppPayItem> items;

	public OrderPayOnlineChannelSelectView(LayoutInflater inflater) {
		super();
		this.inflater = inflater;
	}

	public void init(List<AppPayItem> items, ViewGroup layChannelSelect, boolean aplipay, boolean wxpay) {
		// On empty input nothing is built and items stays null; getSelectPayItem still returns
		// null, because no row can set currentChannelId.
		if (items == null || items.size() <= 0 || layChannelSelect == null)
			return;

		this.items = items;
		itemViews = new ArrayList<>();
		for (final AppPayItem item : items) {
			// Channel "101" is skipped when aplipay is false and "102" when wxpay is false; every
			// other id is always shown.
			if (!((StringUtils.equals(item.getId(), "101") && !aplipay) || (StringUtils.equals(item.getId(), "102") && !wxpay))) {
				ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.pay_order_online_channel_select_list_item, null);
				((TextView) itemView.findViewById(R.id.text_pay_channel_name)).setText(item.getName());
				((TextView) itemView.findViewById(R.id.text_pay_channel_id)).setText(item.getId());
				itemView.findViewById(R.id.lay_pay_channel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						currentChannelId = item.getId();
						for (ViewGroup view : itemViews) {
							String id = ((TextView) view.findViewById(R.id.text_pay_channel_id)).getText().toString();
							// Rows are matched by id, so if two items share an id both are
							// checked, and getSelectPayItem returns the first of them.
							if (!StringUtils.equals(id, currentChannelId)) {
								((CheckBox) view.findViewById(R.id.check_pay_channel)).setChecked(false);
							} else {
								((CheckBox) view.findViewById(R.id.check_pay_channel)).setChecked(true);
							}
						}
					}
				});
				layChannelSelect.addView(itemView);
				itemViews.add(itemView);
			}
		}
	}

	public AppPayItem getSelectPayItem() {
		if (StringUtils.isBlank(currentChannelId))
			return null;
		for (AppPayItem item : items) {
			if (StringUtils.equals(item.getId(), currentChannelId))
				return item;
		}
		return null;
	}

}
