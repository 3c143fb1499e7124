/*
 * Builds one page of the navigation grid: a two-column GridView whose cell size comes from the
 * screen width and the user frame height. When the width exceeds the height, the size comes from
 * width alone. Otherwise getItemSizeV3 shrinks it until three rows, plus spacing, padding and the
 * banner, fit. reconfigGridView then spreads the leftover width and height evenly into padding and
 * spacing.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.navigation.adapter.GridMenuAdapter;
import com.dormevio.zhiyue.android.view.navigation.adapter.PageMenuAdapter;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.MenuAdapterContext;

public class GridMenuPaperView {
	/**
	 * Six items per page, matching ROW_NUM times COLUMN_NUM.
	 */
	final static public int MAX_GRID_ITEM_PER_PAGE = 6;
	final static public int ROW_NUM = 3;
	final static public int COLUMN_NUM = 2;
	private static final String TAG = "GridMenuPaperView";

	final LayoutInflater inflater;
	ClipMetaPage appClips;
	final int paperIndex;

	final IMenuAction menuAction;
	final Resources res;

	final PageMenuAdapter pageMenuAdapter;
	final Context context;
	final ZhiyueScopedImageFetcher imageFetcher;

	final View rootView;

	final GridView clipGridView;

	final int screenWidth, screenHeight, itemSize;

	public GridMenuPaperView(Context context, DisplayMetrics dm, ZhiyueScopedImageFetcher imageFetcher,
			LayoutInflater inflater, ClipMetaPage appClips, int paperIndex, IMenuAction menuAction) {

		super();

		this.context = context;
		this.inflater = inflater;
		this.imageFetcher = imageFetcher;
		rootView = inflater.inflate(R.layout.nav_grid_page, null);

		this.appClips = appClips;
		this.paperIndex = paperIndex;
		this.menuAction = menuAction;

		res = context.getResources();
		screenWidth = dm.widthPixels;
		screenHeight = ((ZhiyueApplication) context.getApplicationContext()).getSystemManager()
				.getUserFrameHeight();
		clipGridView = (GridView) rootView.findViewById(R.id.nav_grid_page_grid);

		clipGridView.setNumColumns(COLUMN_NUM);

		if (screenWidth > screenHeight) {
			itemSize = getItemSizeByWidth(screenWidth);
		} else {
			itemSize = getItemSizeV3(screenWidth, screenHeight);
		}

		Log.d(TAG, "itemSize:" + itemSize);

		clipGridView.setNumColumns(COLUMN_NUM);
		clipGridView.setColumnWidth(itemSize);
		clipGridView.setStretchMode(GridView.NO_STRETCH);

		final MenuAdapterContext menuAdapterContext = new MenuAdapterContext();

		pageMenuAdapter = new GridMenuAdapter(menuAdapterContext, appClips, paperIndex);

		clipGridView.setAdapter(pageMenuAdapter);

		reconfigGridView(clipGridView, itemSize, dm);

		Log.d(TAG,
				"res padding: Y:" + res.getDimensionPixelSize(R.dimen.nav_grid_padding_y) + " X:"
						+ res.getDimensionPixelSize(R.dimen.nav_grid_padding_x));
		Log.d(TAG, "padding: Top:" + clipGridView.getPaddingTop() + " Bottom:" + clipGridView.getPaddingBottom()
				+ " Left:" + clipGridView.getPaddingLeft() + " Right:" + clipGridView.getPaddingRight());

	}

	private int getItemSizeV3(int screenWidth, int screenHeight) {
		// Width left after side padding and inner column gaps, split per column: with a 720 px
		// width, 10 px padding and 20 px spacing, (720 - 20 - 20) / 2 = 340.
		float itemSizeFromWidth = (screenWidth - res.getDimensionPixelSize(R.dimen.nav_grid_padding_x) * 2 - res
				.getDimensionPixelSize(R.dimen.nav_grid_spacing_x) * (COLUMN_NUM - 1)) / (1.0f * COLUMN_NUM);
		// Height left after row gaps, top padding, the banner and three rows of that size; a
		// negative value means the rows overflow.
		float delta = screenHeight - res.getDimensionPixelSize(R.dimen.nav_grid_spacing_y) * (ROW_NUM - 1)
				- res.getDimensionPixelSize(R.dimen.nav_grid_padding_y) * 1
				- res.getDimensionPixelSize(R.dimen.banner_height) - itemSizeFromWidth * ROW_NUM;

		Log.d(TAG, "getItemSizeV3: itemSizeFromWidth:" + itemSizeFromWidth + " delta:" + delta);

		if (delta >= 0) {
			return (int) itemSizeFromWidth;
		} else
			return ((int) (itemSizeFromWidth - Math.ceil((-delta) / (ROW_NUM * 1f))));

	}

	private int getItemSizeByWidth(int screenWidth) {
		float itemSizeFromWidth = (screenWidth - res.getDimensionPixelSize(R.dimen.nav_grid_padding_x) * 2 - res
				.getDimensionPixelSize(R.dimen.nav_grid_spacing_x) * (COLUMN_NUM - 1)) / (1.0f * COLUMN_NUM);
		return (int) itemSizeFromWidth;
	}

	private void reconfigGridView(final GridView v, final int itemSize, final DisplayMetrics dm) {
		// Leftover width is split into three equal gaps: left padding, between the columns, and
		// right padding. For example, 720 - 2 * 323 = 74 gives floor(74 / 3) = 24.
		int spacingX = (int) Math.floor(getSpacingOnX() / (COLUMN_NUM + 1f));

		// Leftover height minus the banner is split into four gaps above and between the rows; the
		// bottom padding stays at zero.
		int spacingY = (int) Math.floor((getSpacingOnY() - res.getDimensionPixelSize(R.dimen.banner_height))
				/ (ROW_NUM + 1f));

		v.setHorizontalSpacing(spacingX);
		v.setVerticalSpacing(spacingY);

		v.setPadding(spacingX, spacingY, spacingX, 0);

	}

	/**
	 * Pixels left in the container after itemCount items; negative when the items do not fit.
	 */
	private int getSpacing(final int container, final int item, final int itemCount) {
		return container - item * itemCount;
	}

	private int getSpacingOnX() {
		return getSpacing(screenWidth, itemSize, COLUMN_NUM);
	}

	private int getSpacingOnY() {
		return getSpacing(screenHeight, itemSize, ROW_NUM);
	}
}
