/*
 * Adapter for the app square list, fed a list of AppInfo that reset swaps out before redrawing.
 * getView reuses row views through a ViewHolder kept in the row's tag. It loads the icon through
 * the scoped image fetcher and picks the star drawable from the app's marked flag. Row and star
 * click listeners are supplied from outside. The star button's tag and the holder's appInfo both
 * carry the bound app, so a listener can tell which app was tapped.
 */
package com.dormevio.zhiyue.android.view.activity.square;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.manager.PortalAppsManager;
import com.dormevio.zhiyue.android.model.meta.app.AppInfo;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用广场的应用列表：图标、名字、简介和收藏星标
 */
public class AppListAdapter extends BaseAdapter {

	/**
	 * Child views are looked up once for each inflated row; appInfo is rebound every time the row
	 * is reused.
	 */
	public static class ViewHolder {
		public AppInfo appInfo;
		public final ImageView appAvatar;
		public final TextView appName;
		public final TextView appDesc;
		public final ImageButton appStar;

		public ViewHolder(View view) {
			appAvatar = (ImageView) view.findViewById(R.id.app_avatar);
			appName = (TextView) view.findViewById(R.id.app_name);
			appDesc = (TextView) view.findViewById(R.id.app_desc);
			appStar = (ImageButton) view.findViewById(R.id.app_star);
		}

		public AppInfo getAppInfo() {
			return appInfo;
		}
	}

	final Activity context;
	final LayoutInflater inflater;
	final ZhiyueScopedImageFetcher imageFetcher;
	final PortalAppsManager portalAppsManager;
	List<AppInfo> appInfos;
	View.OnClickListener itemOnClickListener;
	View.OnClickListener starOnClickListener;

	public AppListAdapter(Activity context, LayoutInflater inflater, ZhiyueScopedImageFetcher imageFetcher,
			List<AppInfo> appInfos, PortalAppsManager portalAppsManager) {
		this.context = context;
		this.inflater = inflater;
		this.imageFetcher = imageFetcher;
		this.portalAppsManager = portalAppsManager;
		// A null list becomes an empty one, so getCount, getItem and getView need no null checks.
		this.appInfos = appInfos != null ? appInfos : new ArrayList<AppInfo>(0);
	}

	public void reset(List<AppInfo> appInfos) {
		this.appInfos = appInfos != null ? appInfos : new ArrayList<AppInfo>(0);
		notifyDataSetChanged();
	}

	/**
	 * Listeners are applied in getView, so one set here reaches rows only when they are next
	 * bound.
	 */
	public void setItemOnClickListener(View.OnClickListener itemOnClickListener) {
		this.itemOnClickListener = itemOnClickListener;
	}

	public void setStarOnClickListener(View.OnClickListener starOnClickListener) {
		this.starOnClickListener = starOnClickListener;
	}

	@Override
	public int getCount() {
		return appInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return appInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.app_square_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A reused row has the images from its previous app recycled before the new icon is
			// loaded into it.
			ImageWorker.recycleImageViewChilds(convertView);
		}

		AppInfo appInfo = appInfos.get(position);
		holder.appInfo = appInfo;
		imageFetcher.loadImage(appInfo.getIcon(), 0, 0, holder.appAvatar);
		holder.appName.setText(appInfo.getName());
		holder.appDesc.setText(appInfo.getDesc());
		holder.appStar.setImageDrawable(appInfo.isMarked() ? StarDrawable.getActiveStarDrawble(context)
				: StarDrawable.getStarDrawble(context));
		// The star's tag is the AppInfo itself, while the row's tag stays the ViewHolder;
		// listeners must read each tag as its own type.
		holder.appStar.setTag(appInfo);
		holder.appStar.setOnClickListener(starOnClickListener);
		// Both listeners are set again on every bind; a null listener clears the click handling
		// for that row.
		convertView.setOnClickListener(itemOnClickListener);
		return convertView;
	}
}
