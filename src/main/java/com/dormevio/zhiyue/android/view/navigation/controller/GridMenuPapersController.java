/*
 * Drives the home menu ViewPager. Each page is a GridView of up to six clips, and all pages share
 * one ClipMetaPage and one MenuAdapterContext. The constructor reads the clip list from the
 * application's model, configures the context once and attaches the pager adapter.
 * onDataSetChanged swaps in a new list, forces every page to be rebuilt and scrolls back to the
 * first page.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.navigation.adapter.GridMenuAdapter;
import com.dormevio.zhiyue.android.view.navigation.model.calculater.GridCalculater;
import com.dormevio.zhiyue.android.view.navigation.model.getter.GridBgGetter;
import com.dormevio.zhiyue.android.view.navigation.model.getter.GridImgGetter;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ImageSize;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemResIds;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.MenuAdapterContext;
import com.dormevio.zhiyue.android.view.navigation.utils.IDataSetChanger;

/**
 * 主页菜单
 * 
 */
public class GridMenuPapersController implements IDataSetChanger {

	static final String TAG = "GridMenuPapersController";
	final Context context;
	final LayoutInflater layoutInflater;
	final ZhiyueScopedImageFetcher imageFetcher;
	final ViewPager viewPager;
	final IMenuAction menuAction;
	final DisplayMetrics displayMetrics;

	final PapersAdapter papersAdapter;

	public GridMenuPapersController(Activity context, ZhiyueScopedImageFetcher imageFetcher, ViewPager viewPager,
			IMenuAction menuAction) {

		super();

		this.context = context;
		this.layoutInflater = context.getLayoutInflater();
		this.imageFetcher = imageFetcher;
		this.viewPager = viewPager;
		this.menuAction = menuAction;

		ZhiyueApplication app = (ZhiyueApplication) context.getApplicationContext();

		ClipMetaList appClips = app.getZhiyueModel().getAppClips();

		// Built before displayMetrics is assigned; the adapter reads only context, menuAction and
		// imageFetcher from this object, and those are set above.
		papersAdapter = new PapersAdapter(appClips, layoutInflater, app.getZhiyueModel().getAppCountsManager(), app
				.getZhiyueModel());
		displayMetrics = app.getDisplayMetrics();

		// Keeps up to two pages on each side of the current one alive, so they are not destroyed
		// and re-inflated while swiping nearby.
		this.viewPager.setOffscreenPageLimit(2);
		this.viewPager.setAdapter(papersAdapter);
	}


	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		// Replaces any listener set earlier, since the pager holds one listener through this
		// setter.
		viewPager.setOnPageChangeListener(listener);
	}

	@Override
	public void onDataSetChanged(ClipMetaList appClips) {

		// Updating the shared ClipMetaPage changes what every page's GridMenuAdapter reads.
		// POSITION_NONE in getItemPosition then makes the pager destroy and re-create all live
		// pages.
		papersAdapter.setAppClips(appClips);
		papersAdapter.notifyDataSetChanged();
		viewPager.setCurrentItem(0, true);
	}

	private class PapersAdapter extends PagerAdapter {

		private final LayoutInflater inflater;
		private final ClipMetaPage appClips;
		private final MenuAdapterContext menuAdapterContext;

		public PapersAdapter(ClipMetaList appClips, LayoutInflater inflater, AppCountsManager appCountsManager,
				ZhiyueModel zhiyueModel) {

			this.inflater = inflater;
			// One pager over the whole list at six clips per page; each GridMenuAdapter reads its
			// slice through this object and its page index.
			this.appClips = new ClipMetaPage(appClips, GridMenuPaperView.MAX_GRID_ITEM_PER_PAGE);
			// The same computed size serves both the item and its image.
			final ItemSize itemSize = GridCalculater.calculate(context);

			menuAdapterContext = new MenuAdapterContext();

			menuAdapterContext.setContext(context);
			menuAdapterContext.setMenuAction(menuAction);
			menuAdapterContext.setImageFetcher(imageFetcher);
			menuAdapterContext.setInflater(inflater);
			// Two item layouts; ResIdGetter picks between them for each clip.
			menuAdapterContext.setResIds(new ItemResIds(R.layout.nav_grid_item, R.layout.nav_grid_item_sp));
			menuAdapterContext.setImgResIds(GridImgGetter.get());
			menuAdapterContext.setBgResIds(GridBgGetter.get());
			menuAdapterContext.setItemSize(itemSize);
			menuAdapterContext.setImgSize(new ImageSize(itemSize, false));
			menuAdapterContext.setForceDefaultIm(false);
			menuAdapterContext.setAppCountsManager(appCountsManager);
			menuAdapterContext.setZhiyueModel(zhiyueModel);

		}

		public void setAppClips(ClipMetaList appClips) {
			this.appClips.setAppClips(appClips);
		}

		@Override
		public int getCount() {
			// Zero when the list is null, so the pager then shows nothing.
			return appClips.getPageCount();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View v = inflater.inflate(R.layout.nav_grid_page, null);
			GridView gv = (GridView) v.findViewById(R.id.nav_grid_page_grid);

			// Every page gets a fresh adapter that shares the context and the pager, keyed by its
			// page index.
			gv.setAdapter(new GridMenuAdapter(menuAdapterContext, appClips, position));
			(container).addView(v);
			ImageWorker.hasRecycledImageViewChilds(v);
			// The page view is its own key, matching the identity check in isViewFromObject.
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Images are recycled before the view leaves the container.
			ImageWorker.recycleImageViewChilds((View) object);
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
