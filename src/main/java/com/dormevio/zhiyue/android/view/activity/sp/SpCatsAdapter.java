/*
 * Shows a list of categories whose first row is a fixed "liked" entry and whose other rows each
 * render one category group, with the group's children laid out three to a line as tappable
 * labels. Rows are created with a tagged ViewHolder, and setData binds data and click handlers.
 * Tapping a child records the row position in clickedId and starts a clip feed screen built from
 * that child. Tapping the first row opens the private liked feed.
 */
package com.dormevio.zhiyue.android.view.activity.sp;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.sp.SpCatItem;
import com.dormevio.zhiyue.android.model.meta.sp.SpCatItemExt;
import com.dormevio.zhiyue.android.model.meta.sp.SpCatList;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;

import java.util.Iterator;
import java.util.List;

public class SpCatsAdapter extends BaseAdapter {

	private enum ViewHolderType {
		MY_LIKED, SP_CAT;
	}

	/**
	 * One entry per row after the first; adapter row n shows spCatList.get(n - 1).
	 */
	private List<SpCatList> spCatList;
	private boolean hasMore;
	private LayoutInflater layoutInflater;
	private Activity activity;
	
	/**
	 * Adapter position of the row whose child label was last tapped, or -1 before any tap; read by
	 * the controller to restore the scroll position.
	 */
	private int clickedId = -1;

	public SpCatsAdapter(List<SpCatList> spCatList, boolean hasMore,
			LayoutInflater layoutInflater, Activity activity) {
		super();
		this.spCatList = spCatList;
		this.hasMore = hasMore;
		this.layoutInflater = layoutInflater;
		this.activity = activity;
	}

	public int getClickedId() {
		return clickedId;
	}

	@Override
	public int getCount() {
		// The extra row is the liked entry, so an empty list still gives a count of 1.
		return spCatList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Row 0 has no backing group; every later row is shifted down by one, e.g. position 3
		// returns spCatList.get(2).
		if (position == 0)
			return null;
		return spCatList.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		SpCatList scl = (SpCatList) getItem(position);
		// The liked row is inflated fresh on every call and never reuses convertView; a category
		// row reuses convertView only when its tag is a SP_CAT holder, so a recycled liked view is
		// never bound as a category.
		if (position == 0) {
			view = createMyLikedView();
		} else if (convertView == null || convertView.getTag() == null
				|| ((ViewHolder) convertView.getTag()).viewHolderType != ViewHolderType.SP_CAT) {
			view = createSpCatView();
		}

		// Both create methods set the holder as the tag, so the tag is non-null on every path
		// here.
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		viewHolder.setData(position, scl);
		return view;
	}

	private View createMyLikedView() {
		View view = layoutInflater.inflate(R.layout.spcat_liked_item, null);
		ViewHolder holder = new ViewHolder(ViewHolderType.MY_LIKED, view);
		view.setTag(holder);
		return view;
	}

	private View createSpCatView() {
		View view = layoutInflater.inflate(R.layout.spcat_list_item, null);
		ViewHolder holder = new ViewHolder(ViewHolderType.SP_CAT, view);
		view.setTag(holder);
		return view;
	}

	class ViewHolder {

		public ViewHolder(ViewHolderType viewHolderType, View view) {
			super();
			this.viewHolderType = viewHolderType;
			this.view = view;
		}

		ViewHolderType viewHolderType;
		View view;

		/**
		 * For the liked row only a click handler is bound; for a category row the title and the
		 * child labels are rebuilt from spCatListItem.
		 */
		public void setData(final int position, final SpCatList spCatListItem) {
			if (viewHolderType == ViewHolderType.MY_LIKED) {

				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						gotoItemLikedList();
					}
				});

			} else {
				// Only reached for the liked row's null item if the holder type were wrong; a null
				// group leaves the view as it was.
				if (spCatListItem == null)
					return;

				final boolean isType;
				SpCatItem item = spCatListItem.getCatItem();
				// isType records whether this group's own item is an extended item, and decides
				// which kind of children inflateSons keeps.
				if (item != null && item instanceof SpCatItemExt) {
					isType = true;
					
					SpCatItemExt spie = (SpCatItemExt) item;
					// Type 1 shows the shop title string; any other type shows an empty title.
					if (spie.getType() == 1) {
						((TextView) view.findViewById(R.id.text_spcat_title)).setText(R.string.shop);
					} else {
						((TextView) view.findViewById(R.id.text_spcat_title)).setText("");
					}
					
				} else {
					isType = false;
					((TextView) view.findViewById(R.id.text_spcat_title))
							.setText(spCatListItem.getName());
				}

				((ViewGroup) view.findViewById(R.id.lay_spcat_sons))
						.removeAllViews();
				// The container is cleared first because a reused view still holds the previous
				// group's child lines.
				inflateSons(position, (ViewGroup) view.findViewById(R.id.lay_spcat_sons),
						spCatListItem.getSons(), isType);
			}

		}

		/**
		 * Removes entries in place from the group's own sons list: children with no item always,
		 * extended items when isType is false, and plain items when isType is true, so one row
		 * shows only one kind.
		 */
		private void checkSons(List<SpCatList> sons, boolean isType) {
			for (Iterator<SpCatList> it = sons.iterator(); it.hasNext();) {
				SpCatList scl = it.next();
				SpCatItem item = scl.getCatItem();
				if (item == null) {
					it.remove();
				} else if (item instanceof SpCatItemExt) { //店铺Type
					if (!isType) {
						it.remove();
					}
				} else { //频道
					if (isType) {
						it.remove();
					}
				}
			}
		}

		private void inflateSons(final int position, ViewGroup lay, List<SpCatList> sons,
				boolean isType) {
			checkSons(sons, isType);

			View currLineView = null;
			TextView currTextView;
			View currLayout;
			// Children are placed three per line: i % 3 picks the left, middle or right slot, and
			// a new line is inflated only at slot 0. For example 5 children give two lines, the
			// second with only left and middle filled.
			for (int i = 0; i < sons.size(); i++) {
				final SpCatList item = sons.get(i);
				final SpCatItem spItem = item.getCatItem();

				int vPos = i % 3;
				if (vPos == 0) {
					currLineView = layoutInflater.inflate(
							R.layout.spcat_list_linear_layout_item, null);
					lay.addView(currLineView);
					currTextView = (TextView) currLineView
							.findViewById(R.id.text_left);
					currLayout = currLineView.findViewById(R.id.lay_left);
				} else if (vPos == 1) {
					currTextView = (TextView) currLineView
							.findViewById(R.id.text_middle);
					currLayout = currLineView.findViewById(R.id.lay_middle);
				} else {
					currTextView = (TextView) currLineView
							.findViewById(R.id.text_right);
					currLayout = currLineView.findViewById(R.id.lay_right);
				}

				// Only slots that receive a child are made visible.
				currLayout.setVisibility(View.VISIBLE);
				if (spItem != null && (spItem instanceof SpCatItemExt)) { //店铺
					currTextView.setVisibility(View.VISIBLE);
					currTextView.setText(item.getName());
					currTextView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Stores the row position, not the child index, so any child in the
							// same row yields the same value.
							clickedId = position;
							SpCatItemExt spExt = (SpCatItemExt) spItem;
							gotoClipItemList(spExt);
						}
					});
				} else { //频道
					currTextView.setVisibility(View.VISIBLE);
					currTextView.setText(item.getName());
					
					currTextView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							clickedId = position;
							gotoItemList(spItem);
						}
					});
				}
			}
		}
	}

	/**
	 * Opens a clip feed for an extended item: type 1 uses the ORDER sub type, any other type
	 * NO_SUB. An enter event is logged for the item id before the screen starts.
	 */
	private void gotoClipItemList(SpCatItemExt item) {
		MainMeta meta = new MainMeta();
		meta.setTitle(item.getName());
		meta.setDataType(IReLoadableMainActivity.DataType.CLIP_FEED);
		meta.setShowType(((ZhiyueApplication) activity.getApplication())
				.getDefaultShowType());
		meta.setClipId(item.getId());
		if (item.getType() == 1) {
			meta.setSub(ClipMeta.SubType.ORDER.ordinal());
		} else {
			meta.setSub(ClipMeta.SubType.NO_SUB.ordinal());
		}
		meta.setMain(false);
		meta.setPrivated(false);
		meta.setLbs(item.isLbs());
		//记录分类列表的item 点击次数
		((ZhiyueApplication) activity.getApplication()).getZhiyueModel()
		.log(LoggerProvider.Type.column, LoggerProvider.Action.enter, item.getId(), null, null);

		MainActivityFactory.startMainFrameNotOnlyPush(activity, meta);
	}
	
	/**
	 * Same as gotoClipItemList for a plain item, always with the SP sub type.
	 */
	private void gotoItemList(SpCatItem item) {
		MainMeta meta = new MainMeta();
		meta.setTitle(item.getName());
		meta.setDataType(IReLoadableMainActivity.DataType.CLIP_FEED);
		meta.setShowType(((ZhiyueApplication) activity.getApplication())
				.getDefaultShowType());
		meta.setClipId(item.getId());
		meta.setSub(ClipMeta.SubType.SP.ordinal());
		meta.setMain(false);
		meta.setPrivated(false);
		meta.setLbs(item.isLbs());
		//记录分类列表的item 点击次数
		((ZhiyueApplication) activity.getApplication()).getZhiyueModel()
		.log(LoggerProvider.Type.column, LoggerProvider.Action.enter, item.getId(), null, null);

		MainActivityFactory.startMainFrameNotOnlyPush(activity, meta);
	}

	/**
	 * Opens the liked feed, which has no clip id and is marked private and non-location-based.
	 */
	private void gotoItemLikedList() {
		MainMeta meta = new MainMeta();
		meta.setTitle(activity.getString(R.string.spcat_liked_title));
		meta.setDataType(IReLoadableMainActivity.DataType.MYLIKE_FEED);
		meta.setShowType(((ZhiyueApplication) activity.getApplication())
				.getDefaultShowType());
		meta.setClipId(null);
		meta.setSub(ClipMeta.SubType.SP.ordinal());
		meta.setMain(false);
		meta.setPrivated(true);
		meta.setLbs(false);

		MainActivityFactory.startMainFrameNotOnlyPush(activity, meta);
	}
}
