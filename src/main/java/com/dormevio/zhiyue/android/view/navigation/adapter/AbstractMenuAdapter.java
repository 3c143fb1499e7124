/*
 * Builds grid menu item views from ClipMeta entries and caches each one by clip id, so getView
 * returns the same instance and never rebinds convertView. createView inflates the layout and
 * stores a MenuAdapterViewHolder as its tag. getView then runs the text, picture and background
 * setters on that holder, sizes the view and attaches a click listener. notifyDataSetChanged
 * recycles and drops all cached views, so the next pass rebuilds them.
 */
package com.dormevio.zhiyue.android.view.navigation.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.badge.BadgeRegister;
import com.dormevio.zhiyue.android.view.navigation.model.getter.ResIdGetter;
import com.dormevio.zhiyue.android.view.navigation.model.holder.MenuAdapterViewHolder;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.MenuAdapterContext;
import com.dormevio.zhiyue.android.view.navigation.model.setter.BackgroundSetter;
import com.dormevio.zhiyue.android.view.navigation.model.setter.PictureSetter;
import com.dormevio.zhiyue.android.view.navigation.model.setter.TextSetter;
import com.dormevio.zhiyue.android.view.utils.listener.item.ViewItemListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class AbstractMenuAdapter extends BaseAdapter {

	/**
	 * Cache of built item views keyed by clip id; two clips with the same id would share one view.
	 */
	protected final HashMap<String, View> childs = new HashMap<String, View>(7);
	protected final MenuAdapterContext menuAdapterContext;

	protected AbstractMenuAdapter(MenuAdapterContext menuAdapterContext) {
		this.menuAdapterContext = menuAdapterContext;
	}

	@Override
	public void notifyDataSetChanged() {
		// Clearing the entry set empties the map itself, so after the base notification every
		// position is rebuilt from fresh data.
		Set<Map.Entry<String, View>> entries = childs.entrySet();
		for (Map.Entry<String, View> entry : entries) {
			ImageWorker.recycleImageViewChilds(entry.getValue());
		}
		entries.clear();
		super.notifyDataSetChanged();
	}

	public abstract ClipMeta getClipMeta(int position);

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The result must be non-null, since its id is read at once.
		final ClipMeta clipMeta = getClipMeta(position);

		View v = childs.get(clipMeta.getId());

		if (v == null) {

			v = createView(clipMeta);

			// The holder is the tag set by createView, so the setters below rely on createView
			// having run first.
			MenuAdapterViewHolder vh = (MenuAdapterViewHolder) v.getTag();

			TextSetter.set(vh, clipMeta, menuAdapterContext.getItemSize(), menuAdapterContext.getContext()
					.getResources());

			PictureSetter.set(vh, clipMeta, menuAdapterContext.getImgResIds(),
					menuAdapterContext.getImageFetcher(), menuAdapterContext.getImgSize(),
					menuAdapterContext.isForceDefaultIm());

			BackgroundSetter.set(vh, clipMeta, menuAdapterContext.getBgResIds(),
					menuAdapterContext.isForceDefaultIm());

			setHeight(v);

			// The listener keeps the position from build time. Cached views are not rebound, so
			// that position stays until notifyDataSetChanged drops the cache.
			v.setOnClickListener(new ViewItemListener(menuAdapterContext.getMenuAction(), this, position,
					menuAdapterContext.getContext(), menuAdapterContext.getAppCountsManager(),
					menuAdapterContext.getZhiyueModel()));
			ImageWorker.hasRecycledImageViewChilds(v);
			childs.put(clipMeta.getId(), v);
		}

		return v;
	}

	protected void setHeight(final View v) {
		// Inflating with a null parent leaves no layout params, so fresh views get both item width
		// and height; otherwise only the height changes.
		if (v.getLayoutParams() == null) {
			v.setLayoutParams(new AbsListView.LayoutParams(menuAdapterContext.getItemSize().getWidth(),
					menuAdapterContext.getItemSize().getHeight()));
		} else {
			v.getLayoutParams().height = menuAdapterContext.getItemSize().getHeight();
		}
	}

	private View createView(final ClipMeta clipMeta) {
		MenuAdapterViewHolder holder = new MenuAdapterViewHolder();
		holder.dataType = clipMeta.getColumnType();
		// A clip with no column type is laid out as an article.
		if (holder.dataType == null) {
			holder.dataType = ClipMeta.ColumnType.article;
		}
		int resId = ResIdGetter.get(holder.dataType, clipMeta.getShowType(), menuAdapterContext.getResIds());

		View v = menuAdapterContext.getInflater().inflate(resId, null);

		holder.img = (ImageView) v.findViewById(R.id.nav_grid_item_img);
		setImgRe(holder.img, menuAdapterContext.getImgSize());
		holder.clipNameView = (TextView) v.findViewById(R.id.nav_grid_clip_name);
		holder.clipDescView = (TextView) v.findViewById(R.id.nav_grid_clip_desc);

		holder.root = v.findViewById(R.id.nav_grid_item);
		// Layouts without a nav_grid_item view use the inflated root itself.
		if (holder.root == null) {
			holder.root = v;
		}

		holder.textRoot = v.findViewById(R.id.nav_text_root);
		// Without a separate text root, the clip name view stands in for it.
		if (holder.textRoot == null) {
			holder.textRoot = holder.clipNameView;
		}

		holder.clipMeta = clipMeta;
		BadgeRegister.registerMenuItemBadge(menuAdapterContext.getContext(), (ViewGroup) v, clipMeta);

		v.setTag(holder);

		return v;

	}

	/**
	 * Hook for subclasses to size the item image from the context's image size; it runs before the
	 * text views are looked up.
	 */
	protected abstract void setImgRe(ImageView imv, ItemSize imgSize);

}
