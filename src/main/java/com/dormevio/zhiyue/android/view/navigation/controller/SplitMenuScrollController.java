/*
 * Shows the channel clips of supported types in one embedded grid instead of paged views.
 * initContext runs once from the constructor. It sizes items with RegionSplitItemCalculater and
 * fills a MenuAdapterContext with the round item layout and resource ids. It then drops clips
 * whose column type NavDataDistrict does not support, wraps the rest in an 81-slot ClipMetaPage
 * and binds a SplitMenuAdapter for page 0. When there are exactly two rows, it also pushes the
 * grid down with a computed top margin.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.fixnav.NavDataDistrict;
import com.dormevio.zhiyue.android.view.navigation.adapter.SplitMenuAdapter;
import com.dormevio.zhiyue.android.view.navigation.model.calculater.RegionSplitItemCalculater;
import com.dormevio.zhiyue.android.view.navigation.model.getter.FixNavSplitImgGetter;
import com.dormevio.zhiyue.android.view.navigation.model.getter.SplitBgGetter;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ImageSize;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemResIds;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.MenuAdapterContext;
import com.dormevio.zhiyue.android.view.widget.GridViewForEmbed;

import java.util.Iterator;

public class SplitMenuScrollController {
	private static final String TAG = "SplitMenuScrollController";

	private final GridViewForEmbed gridView;

	private final MenuAdapterContext menuAdapterContext = new MenuAdapterContext();
	/**
	 * Assigned once in initContext, after filtering, and passed to the grid's adapter.
	 */
	private ClipMetaPage clipMetaPage;

	private final Context context;
	private final LayoutInflater inflater;
	private final ZhiyueScopedImageFetcher imageFetcher;
	private final IMenuAction menuAction;
	private final AppCountsManager appCountsManager;

	public SplitMenuScrollController(Activity context, ZhiyueScopedImageFetcher imageFetcher,
			GridViewForEmbed gridView, IMenuAction menuAction, AppCountsManager appCountsManager, float screenRatio,
			final int rowCount, boolean roundRes) {
		this.context = context;
		this.inflater = context.getLayoutInflater();
		this.imageFetcher = imageFetcher;
		this.gridView = gridView;
		this.menuAction = menuAction;
		this.appCountsManager = appCountsManager;

		initContext(screenRatio, rowCount);
	}

	private void initContext(float screenRatio, final int rowCount) {
		// Unlike the paged controller, the item size here also depends on screenRatio.
		ItemSize itemSize = RegionSplitItemCalculater.calculate(context, rowCount, screenRatio);
		ZhiyueApplication zhiyueApplication = (ZhiyueApplication) context.getApplicationContext();
		SystemManagers systemManager = zhiyueApplication.getSystemManager();
		// Image width is the item width minus nav_split_pic_padding on both sides; for example,
		// 200 − 2 × 16 = 168.
		ItemSize imgSize = new ItemSize(itemSize.getWidth()
				- systemManager.getDimensionPixelSize(R.dimen.nav_split_pic_padding) * 2);

		menuAdapterContext.setContext(context);
		menuAdapterContext.setMenuAction(menuAction);
		menuAdapterContext.setImageFetcher(imageFetcher);
		menuAdapterContext.setInflater(inflater);

		menuAdapterContext.setResIds(new ItemResIds(R.layout.nav_split_grid_item_round));
		menuAdapterContext.setImgResIds(FixNavSplitImgGetter.get());
		menuAdapterContext.setBgResIds(SplitBgGetter.get());

		menuAdapterContext.setItemSize(itemSize);
		menuAdapterContext.setImgSize(new ImageSize(imgSize, false));
		menuAdapterContext.setForceDefaultIm(true);

		menuAdapterContext.setAppCountsManager(appCountsManager);

		ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
		menuAdapterContext.setZhiyueModel(application.getZhiyueModel());

		ClipMetaList appClips = application.getZhiyueModel().getAppClips();
		// Unsupported clips are removed from the list returned by getAppClips before it is paged,
		// so only accepted column types reach the grid.
		filter(appClips);

		// Page size is 3 × 27 = 81, and only page index 0 is bound to the grid below.
		clipMetaPage = new ClipMetaPage(appClips, 3 * 27); // 一页显示

		// The extra top margin is applied only when there are exactly two rows; any other row
		// count keeps the grid's layout params as they are.
		if (rowCount == 2) {
			setViewPagerMargin(screenRatio, rowCount, itemSize);
		}

		gridView.setAdapter(new SplitMenuAdapter(menuAdapterContext, clipMetaPage, 0));
	}

	private void filter(ClipMetaList appClips) {
		// Removing through the iterator lets entries be dropped while the loop is still walking
		// the list.
		for (Iterator<ClipMeta> itor = appClips.iterator(); itor.hasNext();) {
			ClipMeta clipMeta = itor.next();
			if (!NavDataDistrict.supportedType(clipMeta.getColumnType())) {
				itor.remove();
			}
		}
	}

	/**
	 * Applies the same arithmetic as the paged controller to the grid. Example: content 800 × 0.5
	 * = 400, minus 2 × 150 + 20 + 10 = 330, leaves 70. That gives a top margin of 70 / 2 = 35; a
	 * non-positive remainder sets nothing.
	 */
	private void setViewPagerMargin(float screenRatio, final int rowCount, ItemSize itemSize) {
		ZhiyueApplication zhiyueApplication = (ZhiyueApplication) context.getApplicationContext();
		SystemManagers systemManager = zhiyueApplication.getSystemManager();

		int screenHeight = systemManager.getUserFrameHeight();
		int screenWidth = systemManager.getDisplayMetrics().widthPixels;

		int contentHeight = screenHeight - systemManager.getDimensionPixelSize(R.dimen.banner_height);
		int writeTextHeight = (int) (contentHeight * screenRatio);

		int availableHeight = (int) (contentHeight * screenRatio);
		availableHeight -= itemSize.getHeight()
				* rowCount
				+ systemManager
						.getDimensionPixelSize(R.dimen.nav_split_padding_y)
				+ systemManager
						.getDimensionPixelSize(R.dimen.nav_split_spacing_y)
				* (rowCount - 1);

		int itemMarginTop = 0;
		if (availableHeight > 0) {
			itemMarginTop = availableHeight / rowCount;
		}

		if (itemMarginTop > 0) {
			// The grid's existing params must be LinearLayout.LayoutParams for this cast to
			// succeed.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gridView
					.getLayoutParams();
			if (lp == null) {
				lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			// Only the top margin is set; the other three margins become 0.
			lp.setMargins(0, itemMarginTop, 0, 0);
			gridView.setLayoutParams(lp);
		}
	}
}
