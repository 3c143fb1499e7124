/*
 * Shows the app's channel clips as swipeable pages of grids inside a ViewPager. The constructor
 * reads the clip list from the application model, wraps it in a PapersAdapter and installs that
 * adapter on the pager. Each page inflates its own grid, whose SplitMenuAdapter receives the
 * shared MenuAdapterContext, the shared ClipMetaPage and that page's index. onDataSetChanged swaps
 * the list inside the same ClipMetaPage and forces every page to be rebuilt. onSaveInstanceState
 * and resetCurrentItem store and restore the selected page under one Bundle key.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.navigation.adapter.SplitMenuAdapter;
import com.dormevio.zhiyue.android.view.navigation.model.calculater.SplitItemCalculater;
import com.dormevio.zhiyue.android.view.navigation.model.calculater.SplitItemImgCalculater;
import com.dormevio.zhiyue.android.view.navigation.model.getter.SplitBgGetter;
import com.dormevio.zhiyue.android.view.navigation.model.getter.SplitImgGetter;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ImageSize;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemResIds;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.MenuAdapterContext;
import com.dormevio.zhiyue.android.view.navigation.utils.IDataSetChanger;

/**
 * viewpager分页
 */
public class SplitMenuPapersController implements IDataSetChanger {
	private static final String TAG = "GridMenuPapersController";
	private final ViewPager viewPager;

	private final PapersAdapter papersAdapter;

	/**
	 * Bundle key written by onSaveInstanceState and read by resetCurrentItem; both must use it for
	 * the page index to survive recreation.
	 */
	static final String CURRENT_ITEM = "CURRENT_ITEM";

	private final Context context;
	private final LayoutInflater layoutInflater;
	private final ZhiyueScopedImageFetcher imageFetcher;
	private final IMenuAction menuAction;
	private final AppCountsManager appCountsManager;

	public SplitMenuPapersController(Activity context,
			ZhiyueScopedImageFetcher imageFetcher, ViewPager viewPager,
			IMenuAction menuAction, AppCountsManager appCountsManager,
			float screenRatio, int rowCount, boolean inOnePage,
			boolean roundRes) {
		this.context = context;
		this.layoutInflater = context.getLayoutInflater();
		this.imageFetcher = imageFetcher;
		this.viewPager = viewPager;
		this.menuAction = menuAction;
		this.appCountsManager = appCountsManager;

		ZhiyueApplication application = (ZhiyueApplication) context
				.getApplicationContext();
		ClipMetaList appClips = application.getZhiyueModel().getAppClips();

		// The adapter is built before setAdapter, so its constructor can already measure items and
		// adjust the pager's top margin before the pager lays out any page.
		papersAdapter = new PapersAdapter(appClips, layoutInflater,
				((ZhiyueApplication) context.getApplicationContext())
						.getZhiyueModel(), screenRatio, rowCount, inOnePage,
				roundRes);
		this.viewPager.setAdapter(papersAdapter);
	}

	/**
	 * 设置监听器
	 * 
	 * @param listener
	 *            监听
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.viewPager.setOnPageChangeListener(listener);
	}

	/**
	 * 数据变动
	 * 
	 * @param appClips
	 *            频道
	 */
	@Override
	public void onDataSetChanged(ClipMetaList appClips) {
		// The new list goes into the existing ClipMetaPage, so the page size chosen at
		// construction (81, or 3 × rowCount) also applies to the new data.
		papersAdapter.setAppClips(appClips);
		// Because getItemPosition always returns POSITION_NONE, this notification makes the pager
		// destroy and re-instantiate every live page instead of keeping grids built from the old
		// list.
		papersAdapter.notifyDataSetChanged();
		// Returns to the first page with a smooth scroll, since the previous index may not exist
		// under the new page count.
		viewPager.setCurrentItem(0, true);
	}

	/**
	 * 保存状态
	 */
	public void onSaveInstanceState(Bundle outState) {
		// A null Bundle is ignored and nothing is saved.
		if (outState != null) {
			outState.putInt(CURRENT_ITEM, viewPager.getCurrentItem());
		}
	}

	/**
	 * 重置状态
	 */
	public void resetCurrentItem(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Falls back to page 0 when no index was saved under the key.
			int currentItem = savedInstanceState.getInt(CURRENT_ITEM, 0);
			viewPager.setCurrentItem(currentItem);
		}
	}

	/**
	 * 适配
	 * 
	 */
	private class PapersAdapter extends PagerAdapter {
		/**
		 * One context object is shared by every page's SplitMenuAdapter, so sizes, resource ids
		 * and callbacks are set up once per adapter rather than once per page.
		 */
		private final MenuAdapterContext menuAdapterContext = new MenuAdapterContext();
		private final ClipMetaPage appClips;
		private final LayoutInflater inflater;
		private float screenRatio;
		private int rowCount;

		public PapersAdapter(ClipMetaList appClips, LayoutInflater inflater,
				ZhiyueModel zhiyueModel, float screenRatio, int rowCount,
				boolean inOnePage, boolean roundRes) {

			this.inflater = inflater;

			// One-page mode gives a page capacity of 3 × 27 = 81 clips. Otherwise capacity is 3 ×
			// rowCount; for example, rowCount 2 gives 6 clips per page.
			if (inOnePage) {
				this.appClips = new ClipMetaPage(appClips, 3 * 27); // 一页显示
			} else {
				this.appClips = new ClipMetaPage(appClips, 3 * rowCount);
			}
			this.screenRatio = screenRatio;
			this.rowCount = rowCount;

			// Item size depends only on the context and rowCount, and the image size is then
			// derived from that item size.
			ItemSize itemSize = SplitItemCalculater.calculate(context, rowCount);
			ItemSize imgSize = SplitItemImgCalculater.calculate(itemSize);

			menuAdapterContext.setContext(context);
			menuAdapterContext.setMenuAction(menuAction);
			menuAdapterContext.setImageFetcher(imageFetcher);
			menuAdapterContext.setInflater(inflater);

			menuAdapterContext
					.setResIds(new ItemResIds(R.layout.nav_split_grid_item));
			menuAdapterContext.setImgResIds(SplitImgGetter.get());
			menuAdapterContext.setBgResIds(SplitBgGetter.get());

			menuAdapterContext.setItemSize(itemSize);
			menuAdapterContext.setImgSize(new ImageSize(imgSize, false));
			menuAdapterContext.setForceDefaultIm(true);

			menuAdapterContext.setAppCountsManager(appCountsManager);

			menuAdapterContext.setZhiyueModel(zhiyueModel);

			// Must run after itemSize is known, because the margin depends on the item height.
			setViewPagerMargin(itemSize);
		}

		/**
		 * Computes the top margin. The content height (user frame height minus banner height) is
		 * scaled by screenRatio, then reduced by all item heights, the vertical padding and the
		 * spacing between rows; what remains is divided by rowCount. Example: frame 1000 and
		 * banner 200 give 800. A ratio of 0.5 gives 400. Two rows of 150 with padding 20 and
		 * spacing 10 use 330, leaving 70. The margin is then 70 / 2 = 35.
		 */
		private void setViewPagerMargin(ItemSize itemSize) {
			ZhiyueApplication zhiyueApplication = (ZhiyueApplication) context
					.getApplicationContext();
			SystemManagers systemManager = zhiyueApplication
					.getSystemManager();

			int screenHeight = systemManager.getUserFrameHeight();
			int screenWidth = systemManager.getDisplayMetrics().widthPixels;

			int contentHeight = screenHeight - systemManager.getDimensionPixelSize(R.dimen.banner_height);
			int writeTextHeight = (int) (contentHeight * screenRatio);

			int availableHeight = (int) (contentHeight * screenRatio);
			// Multiplication binds first, so this subtracts item height × rowCount, plus one
			// padding, plus spacing × (rowCount − 1) for the gaps between rows.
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

			// A zero or negative result leaves the pager's layout params untouched.
			if (itemMarginTop > 0) {
				// The cast requires any existing params to be LinearLayout.LayoutParams; other
				// params would throw ClassCastException.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewPager
						.getLayoutParams();
				if (lp == null) {
					lp = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
				}
				// Only the top margin is set, and left, right and bottom are forced to 0.
				lp.setMargins(0, itemMarginTop, 0, 0);
				viewPager.setLayoutParams(lp);
			}
		}

		public void setAppClips(ClipMetaList appClips) {
			this.appClips.setAppClips(appClips);
		}

		@Override
		public int getCount() {
			// The page count comes entirely from ClipMetaPage, based on the list size and the page
			// capacity.
			return appClips.getPageCount();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view is inflated with no parent and attached to the container explicitly below.
			View v = inflater.inflate(R.layout.nav_split_grid_page, null);

			GridView gridView = (GridView) v
					.findViewById(R.id.nav_grid_page_grid);
			// The page index tells the adapter which slice of the shared ClipMetaPage this grid
			// shows.
			SplitMenuAdapter adapter = new SplitMenuAdapter(menuAdapterContext,
					appClips, position);
			gridView.setAdapter(adapter);

			container.addView(v);
			ImageWorker.hasRecycledImageViewChilds(v);

			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// ImageWorker processes the page's image view children before the page leaves the
			// container.
			ImageWorker.recycleImageViewChilds((View) object);
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its root view, so identity comparison is sufficient.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE marks every page as stale, which is what makes notifyDataSetChanged
			// rebuild all pages.
			return POSITION_NONE;
		}
	}
}
