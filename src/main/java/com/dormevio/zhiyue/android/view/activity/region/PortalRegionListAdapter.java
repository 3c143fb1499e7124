/*
 * Backs the region list with up to three row kinds: an empty placeholder, a search row at the top,
 * and one row per PortalRegion. The activity replaces the data through setList, and getCount,
 * getItemViewType and getView agree on a layout where an empty list shows only the placeholder.
 * Otherwise the search row, when enabled, shifts every region down by one position. Each region
 * row's ViewHolder marks the current region and, on tap of any other, confirms and then calls
 * RegionAsyncTask.portalSetRegion. A shared callback then either switches to the region's app or
 * returns the region to the caller as the activity result, and in both cases finishes the
 * activity.
 */
package com.dormevio.zhiyue.android.view.activity.region;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppContext;
import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.factory.SquareSplashActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.AppClipsLoader;
import com.dormevio.zhiyue.android.view.ayncio.RegionAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.ArrayList;
import java.util.List;

public class PortalRegionListAdapter extends BaseAdapter {

	/**
	 * View type ids; getViewTypeCount returns 3 to match these three values.
	 */
	public static final int TYPE_ITEM = 0;
	public static final int TYPE_HEAD_EMPTY = TYPE_ITEM + 1;
	public static final int TYPE_HEAD_SEARCH = TYPE_ITEM + 2;

    private List<PortalRegion> portalRegionList;
    private LayoutInflater layoutInflater;
    private ZhiyueApplication application;
    private Activity activity;
	private MainMeta mainMeta;
    /**
     * When true, position 0 is the search row as long as the list is non-empty.
     */
    private final boolean needSearchItem;
    private String currRegionId;
    /**
     * Set by setList; it decides whether the empty row shows the no-region text, so it is false
     * until the first data arrives.
     */
    private boolean fromSearch;

    /**
     * A null list is replaced by an empty one, so the other methods never see null.
     */
    public PortalRegionListAdapter(List<PortalRegion> portalRegionList,
                                   LayoutInflater layoutInflater, ZhiyueApplication application,
                                   Activity activity, MainMeta mainMeta, boolean needSearchItem, String currRegionId) {
        this.portalRegionList = portalRegionList;
        if (portalRegionList == null) {
            this.portalRegionList = new ArrayList<PortalRegion>();
        }
        this.layoutInflater = layoutInflater;
        this.application = application;
        this.activity = activity;
        this.mainMeta = mainMeta;
        this.needSearchItem = needSearchItem;
        this.currRegionId = currRegionId;
        fromSearch = false;
    }

    /**
     * Replaces the list reference rather than copying it; null becomes an empty list, and the
     * adapter is always notified.
     */
    public void setList(List<PortalRegion> list, boolean search) {
        portalRegionList = list;
        if (portalRegionList == null) {
            portalRegionList = new ArrayList<PortalRegion>();
        }
        fromSearch = search;
        notifyDataSetChanged();
    }

    /**
     * Swaps in a new empty list and notifies only when there was something to clear.
     */
    public void clear() {
        if (portalRegionList != null&&portalRegionList.size()>0) {
            portalRegionList = new ArrayList<PortalRegion>();
            notifyDataSetChanged();
        }
    }

    public List<PortalRegion> getList() {
        return portalRegionList;
    }

    /**
     * An empty list still gives one row, the placeholder. Otherwise the search row adds one, e.g.
     * 3 regions with needSearchItem give 4 rows.
     */
    @Override
    public int getCount() {
        int count = 0;
    	if(portalRegionList.size()!=0){
			count = needSearchItem ? portalRegionList.size() + 1 : portalRegionList
					.size();
        }else{
            count =1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
		// Checks emptiness first, so with an empty list position 0 is the placeholder even when
		// needSearchItem is true.
		return (position == 0 && (portalRegionList == null || portalRegionList
				.size() == 0)) ? TYPE_HEAD_EMPTY : (position == 0 && needSearchItem) ? TYPE_HEAD_SEARCH
				: TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Rows carry no item object; click handling works from the PortalRegion bound in each
     * ViewHolder.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		int itemViewType = getItemViewType(position);
		switch (itemViewType) {
		case TYPE_HEAD_EMPTY:
			// Header rows are inflated fresh every time and never reuse convertView; they carry no
			// ViewHolder tag, so item rows never reuse them either.
			convertView = layoutInflater.inflate(R.layout.region_empty_item,
					null);
			// The no-region text shows only after setList has run; before the first load the
			// placeholder stays blank.
			if (fromSearch) {
				convertView.findViewById(R.id.no_region_text).setVisibility(
						View.VISIBLE);
			} else {
				convertView.findViewById(R.id.no_region_text).setVisibility(
						View.INVISIBLE);
			}
			break;
		case TYPE_HEAD_SEARCH:
			convertView = layoutInflater.inflate(R.layout.region_search_item,
					null);
			if (convertView != null) {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The search dialog gets the same MainMeta and current region id that the
						// activity received.
						new PortalRegionSearchDialog(layoutInflater,
								application, activity).createSearchDialog(
								mainMeta, currRegionId);
					}
				});
			}
			break;
		default:

			// Removes the search-row offset, e.g. with the search row present position 2 maps to
			// list index 1.
			int index = needSearchItem ? position - 1 : position;
			PortalRegion portalRegionItem = portalRegionList.get(index);
			// A recycled view is reused only if it carries a ViewHolder tag; otherwise a fresh
			// region row is inflated.
			if (convertView == null || (!(convertView.getTag() instanceof ViewHolder))) {
				convertView = createView();
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.setData(portalRegionItem);
		}
        return convertView;
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

	public void onPause() {
    }

    /**
     * Inflates a region row and stores its ViewHolder as the tag, which the reuse check in getView
     * depends on.
     */
    private View createView() {
        View convertView = layoutInflater.inflate(R.layout.region_list_item,
                null);
        ViewHolder holder = new ViewHolder(convertView);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Caches a region row's child views; setData rebinds everything on each reuse, including the
     * click listener.
     */
    class ViewHolder {
        View view;
        // 名称
        TextView name;
        View layItem;
        /** 选中标识 */
        ImageView image_checked;
        TextView distance;

        public ViewHolder(View view) {
            this.view = view;
            name = (TextView) view.findViewById(R.id.text_name);
            layItem = view.findViewById(R.id.move_area);
            image_checked = (ImageView) view
                    .findViewById(R.id.image_checked);
            distance = (TextView) view.findViewById(R.id.text_distance);
        }

        public void setData(final PortalRegion item) {
            name.setText(item.getName());
            // A distance of 0 or less hides the field; otherwise it is shown in metres, e.g. 350
            // gives "350米".
            if (item.getDistance() > 0) {
                distance.setText(item.getDistance() + "米");
                distance.setVisibility(View.VISIBLE);
            } else {
                distance.setVisibility(View.GONE);
            }
            // Shared by every confirm path below and run with the result of portalSetRegion; null
            // means the server call failed.
            final RegionAsyncTask.PortalRegionCallback actionCallBack = new RegionAsyncTask.PortalRegionCallback() {
                @Override
                public void handle(PortalRegion result) {
                    if (result == null) {
                        Notice.notice(activity, R.string.set_region_failed);
                    } else {
                        boolean needSwitchApp = false;
                        if (application
                                .getBaseAppParams()
                                .appType()
                                .equals(AppParams.AppType.REGION)) {
                            needSwitchApp = true;
                        }
                        // Only a region-type app whose app id differs from the chosen region's app
                        // id switches apps. Every other case returns the region to the caller.
                        if (needSwitchApp
                                && !StringUtils.equals(
                                application.getAppId(),
                                result.getAppId())) {
                            application.getUserSettings().setSubAppid(result.getAppId());
                            // The context and sub-app flag are read before the splash starts; the
                            // current sub-app context is shut down only when this is a sub app.
                            AppContext context = application.getAppContext();
                            boolean isSub = application.isSubApp();
                            SquareSplashActivityFactory.start(activity, result.getAppId());
                            activity.setResult(PortalRegionListActivity.RESULT_APP_CHANGED);
                            if(isSub){
                                context.onTerminate();
                                context.finish();
                            }
                        } else {
                            // Returns the region as JSON under PORTAL_REGION with RESULT_OK; the
                            // extra is an empty string if serialization throws.
                            Intent intent = new Intent();
                            String json = "";
                            try {
                                json = JsonWriter.writeValue(result);
                            } catch (JsonFormaterException e) {
                                e.printStackTrace();
                            }
                            intent.putExtra(PortalRegionListActivity.PORTAL_REGION, json);
                            activity.setResult(Activity.RESULT_OK, intent);
                            application.setRegionChanged(true);
                            try {
                                // Refreshes the app's clips remote-first as a side effect; its
                                // result and any exception are ignored.
                                new AppClipsLoader(application
                                        .getZhiyueModel(),
                                        ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST,
                                        application.isNav(),
                                        application.isFixNav(), true).setCallback(
                                        new AppClipsLoader.Callback() {
                                            @Override
                                            public void handle(Exception e, ClipMetaList result) {
                                            }
                                        }).execute();
                            } catch (Exception e) {
                            }
                        }
                        // Finishes the list activity after either a switch or a returned region,
                        // but not on failure, so the user can retry.
                        activity.finish();
                    }
                }
            };
            // The current region is highlighted with a check mark and has no click action.
            if (StringUtils.equals(currRegionId, item.getId())) {
                // The listener is cleared because the row may be recycled from a region that had
                // one.
                layItem.setOnClickListener(null);
                name.setTextColor(activity.getResources()
                        .getColor(R.color.iOS7_c0));
                image_checked.setVisibility(View.VISIBLE);
            } else {
                name.setTextColor(activity.getResources().getColor(R.color.font_black));
                image_checked.setVisibility(View.GONE);
                layItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A region without an app id gets no action on tap.
                        if (StringUtils.isBlank((item.getAppId()))) {

                        } else {
                            // A sub app that is not a portal type, or that has regions turned off,
                            // asks through the parent context's model, or its own model when there
                            // is no parent.
                            if (application.isSubApp()
                                    && (!application.getBaseAppParams().appType()
                                    .equals(AppParams.AppType.PORTAL) || !application
                                    .getAppParams().isRegionEnabled())) {
                                // Same app: the confirm text names the region. Another app: a
                                // generic app-change message is shown instead.
                                if (StringUtils.equals(
                                        application.getAppId(), item.getAppId())) {
                                    AppContext parent = application.getAppContext().getParentContext();
                                    ZhiyueModel zhiyueModel = parent == null ? application.getZhiyueModel() : parent.getZhiyueModel();
                                    final RegionAsyncTask asyncTask = new RegionAsyncTask(
                                            zhiyueModel, application);
                                    CuttDialog
                                            .createConfirmDialog(
                                                    activity,
                                                    layoutInflater,
                                                    activity.getString(R.string.region_confirm_title),
                                                    String.format(
                                                            activity.getString(R.string.region_confirm),
                                                            item.getName()),
                                                    activity.getString(R.string.region_confirm_btn),
                                                    true, new CuttDialog.ConfirmCallback() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            asyncTask.portalSetRegion(
                                                                    item.getId(), actionCallBack);
                                                        }
                                                    });
                                } else {
                                    AppContext parent = application.getAppContext().getParentContext();
                                    ZhiyueModel model = parent == null ? application.getZhiyueModel() : parent.getZhiyueModel();
                                    final RegionAsyncTask asyncTask = new RegionAsyncTask(
                                            model, application);
                                    CuttDialog
                                            .createConfirmDialog(
                                                    activity,
                                                    layoutInflater,
                                                    activity.getString(R.string.region_confirm_title),
                                                    activity.getString(R.string.region_app_change_confirm),
                                                    activity.getString(R.string.region_confirm_btn),
                                                    true, new CuttDialog.ConfirmCallback() {

                                                        @Override
                                                        public void onClick(View view) {
                                                            asyncTask.portalSetRegion(item.getId(),
                                                                    actionCallBack);
                                                        }
                                                    });
                                }
                            } else {
                                // Other apps use their own model; the confirm dialog names the
                                // region.
                                final RegionAsyncTask asyncTask = new RegionAsyncTask(
                                        application.getZhiyueModel(), application);
                                CuttDialog
                                        .createConfirmDialog(
                                                activity,
                                                layoutInflater,
                                                activity.getString(R.string.region_confirm_title),
                                                String.format(
                                                        activity.getString(R.string.region_confirm),
                                                        item.getName()),
                                                activity.getString(R.string.region_confirm_btn),
                                                true,
                                                new CuttDialog.ConfirmCallback() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        asyncTask.portalSetRegion(
                                                                item.getId(), actionCallBack);
                                                    }
                                                });
                            }

                        }
                    }
                });
            }
        }

    }
}
