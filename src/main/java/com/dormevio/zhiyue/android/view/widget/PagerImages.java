/*
 * Builds a self-contained image slideshow view: a ViewPager of images with a row of dot indicators
 * beneath it, inflated from one layout and returned by getView for the caller to attach. setData
 * hands the list to the inner adapter. Only when the paths differ from the previous list are the
 * old bitmaps recycled, the dots rebuilt and the pages recreated. The adapter loads each page's
 * image through the shared fetcher at the constructor's width and height, choosing local or remote
 * loading per item. Page changes repaint the dots, and taps, scroll-state changes and bottom-text
 * clicks are passed to the Listerner.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.widget.imagezoom.ImageViewTouch;
import com.dormevio.zhiyue.android.view.widget.imagezoom.ImageViewTouchBase;

import java.util.List;

public class PagerImages {
	/**
	 * Target size in pixels, used both for the pager's layout params and as the decode size passed
	 * to the image fetcher.
	 */
	int width;
	int height;
	final ViewPager pager;

	LinearLayout nav;
	RelativeLayout holder;
	/**
	 * One dot per image, rebuilt by resetIndicator; index i matches pager position i, and the
	 * array stays null until a non-empty list has been set.
	 */
	ImageView[] navImageViews;
	final LayoutInflater inflater;

	PagerImageAdapter adapter;
	ZhiyueScopedImageFetcher imageFetcher;

	ViewGroup rootView;

	Context context;

	/**
	 * Receives every callback without a null check, so callers pass a non-null listener.
	 */
	Listerner listerner;

	/** 控制不显示图片放大功能的开关, default = true */
	boolean imageZoomEnable = true;

	/**
	 * 图片浏览底部有什么文字的话就要调用
	 * 
	 * @param context
	 * @param width
	 * @param height
	 * @param imageFetcher
	 * @param btmText
	 * @param listerner
	 */
	public PagerImages(Context context, int width, int height,
			ZhiyueScopedImageFetcher imageFetcher, String btmText,
			Listerner listerner) {
		this.listerner = listerner;
		this.context = context;
		this.imageFetcher = imageFetcher;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.width = width;
		this.height = height;
		rootView = (ViewGroup) inflater.inflate(R.layout.pager_images, null);
		holder = (RelativeLayout) rootView.findViewById(R.id.headline);
		pager = (ViewPager) rootView.findViewById(R.id.headline_pager);
		nav = (LinearLayout) rootView.findViewById(R.id.headline_nav);

		// Sizes the pager to the requested box so the visible page matches the size images are
		// decoded at.
		pager.getLayoutParams().height = height;
		pager.getLayoutParams().width = width;

		pager.setOnPageChangeListener(new HeadLineChangeListener());
		// The bottom text view stays in its layout default unless non-blank text is supplied; once
		// shown, tapping it calls onContactClick.
		if (StringUtils.isNotBlank(btmText)) {
			TextView tv = (TextView) rootView
					.findViewById(R.id.pic_contact_msg);// 底部文字
			tv.setVisibility(View.VISIBLE);
			tv.setText(btmText);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listerner.onContactClick();
				}
			});
		}
		// The adapter starts with no images, so no pages exist until setData is called.
		adapter = new PagerImageAdapter();
		pager.setAdapter(adapter);
	}

	/**
	 * 底部没有文字，或不显示图片放大功能调用
	 * 
	 * @param context
	 * @param width
	 * @param height
	 * @param imageFetcher
	 * @param btmText
	 * @param listerner
	 * @param imageZoomEnable
	 *            控制不显示图片放大功能的开关
	 */
	public PagerImages(Context context, int width, int height,
			ZhiyueScopedImageFetcher imageFetcher, String btmText,
			Listerner listerner, boolean imageZoomEnable) {
		this(context, width, height, imageFetcher, btmText, listerner);
		// Set after the delegating constructor has attached the adapter, yet it still applies
		// because pages read the flag only when instantiated, and none exist before setData.
		this.imageZoomEnable = imageZoomEnable;
	}

	public void setNavHeight(int pixes) {
		nav.getLayoutParams().height = pixes;
	}

	/**
	 * Negative indexes are clamped to 0; ViewPager itself bounds indexes past the last page.
	 */
	public void setCurrentItem(int i) {
		if (i < 0)
			i = 0;
		pager.setCurrentItem(i);
	}

	/**
	 * A null list is ignored and the current pages stay. Example: old paths [a,b], new [a,c] gives
	 * diff true, so the old bitmaps are recycled, two fresh dots are built, the pager returns to
	 * page 0 and every page is recreated.
	 */
	public void setData(List<ImageDraftImpl> images) {
		if (images != null) {
			List<ImageDraftImpl> oldData = adapter.getImages();
			adapter.setImages(images);
			List<ImageDraftImpl> newData = adapter.getImages();
			boolean needRefresh = diff(oldData, newData);
			Log.d(TAG, "needRefresh = "+needRefresh);
			if (needRefresh) {
				// Recycling is skipped on the first load, when there are no earlier bitmaps to
				// free.
				if (oldData != null && oldData.size() > 0) {
					destoryAllImage(); // destory
				}
				resetIndicator();// set indicator
				adapter.notifyDataSetChanged();
			}
		}
	}

	public ViewGroup getView() {
		return rootView;
	}

	/**
	 * Reports a change when exactly one list is null, when the sizes differ, or when any path at
	 * the same index differs; order matters, so [a,b] against [b,a] counts as changed.
	 */
	private boolean diff(List<ImageDraftImpl> data, List<ImageDraftImpl> newData) {
		if (data != null && newData != null) {
			if (data.size() != newData.size()) {
				return true;
			} else {
				for (int i = 0; i < data.size(); i++) {
					ImageDraftImpl old = data.get(i);
					ImageDraftImpl newer = newData.get(i);
					if (!old.getPath().equals(newer.getPath())) {
						return true;
					}
				}
				return false;
			}
		} else if (data == null && newData == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Each dot is size by size pixels with a left margin of edge. The first dot is drawn focused
	 * because the pager is also moved back to page 0.
	 */
	private void resetIndicator() {
		int size = context.getResources().getDimensionPixelSize(
				R.dimen.headline_pager_indicator_size);
		int edge = context.getResources().getDimensionPixelSize(
				R.dimen.headline_pager_indicator_edge);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.setMargins(edge, 0, 0, 0);

		nav.removeAllViews();
		if (adapter.getCount() > 0) {
			navImageViews = new ImageView[adapter.getCount()];
			for (int i = 0; i < adapter.getCount(); i++) {
				ImageView imageView = new ImageView(context);
				imageView.setLayoutParams(lp);
				navImageViews[i] = imageView;
				if (i == 0)
					navImageViews[i]
							.setBackgroundResource(R.drawable.indicator_headline_pager_focus);
				else
					navImageViews[i]
							.setBackgroundResource(R.drawable.indicator_headline_pager_normal);
				nav.addView(navImageViews[i]);
			}
			pager.setCurrentItem(0);
		}

		// A single image hides its lone dot but keeps the row's space (INVISIBLE, not GONE); with
		// zero images the empty row stays visible.
		if (adapter.getCount() == 1) {
			nav.setVisibility(View.INVISIBLE);
		} else {
			nav.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Frees the bitmaps held by the pager's page views and by the dot views before the new list's
	 * pages are built.
	 */
	private void destoryAllImage() {
		Log.d(TAG, "ViewUtils.recycleImageViewChilds(pager)");
		ImageWorker.recycleImageViewChilds(pager);
		if (navImageViews != null) {
			for (int i = 0; i < navImageViews.length; i++) {
				final ImageView iv = navImageViews[i];
				if (iv != null) {
					ImageWorker.recycleImageViewChilds(iv);
				}
			}
		}
	}

	private class HeadLineChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
			// Passes the pager's current item along with the state, so the listener knows which
			// page the scroll is on.
			listerner.onPageScrollStateChanged(state, pager.getCurrentItem());
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Paints the selected dot focused and every other dot normal; this relies on
			// navImageViews having been built for the current page count.
			for (int i = 0; i < navImageViews.length; i++) {
				navImageViews[position]
						.setBackgroundResource(R.drawable.indicator_headline_pager_focus);
				if (position != i) {
					navImageViews[i]
							.setBackgroundResource(R.drawable.indicator_headline_pager_normal);
				}
			}
		}
	}

	private class PagerImageAdapter extends PagerAdapter {

		List<ImageDraftImpl> images;

		public List<ImageDraftImpl> getImages() {
			return images;
		}

		public void setImages(List<ImageDraftImpl> images) {
			this.images = images;
		}

		@Override
		public int getCount() {
			return images == null ? 0 : images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Inflates the zoomable or the plain page layout according to imageZoomEnable; with zoom
		 * on, the img view is cast to ImageViewTouch and its single-tap listener reports the page,
		 * while the page view's own click listener reports the same position.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View theView;
			if (imageZoomEnable) {
				// 图片缩放功能打开
				theView = inflater.inflate(R.layout.pager_pic_zoom_item, null);
			} else {
				theView = inflater.inflate(R.layout.pager_pic_item, null);
			}
			ImageView img = (ImageView) theView.findViewById(R.id.img);
			if (imageZoomEnable) {
				((ImageViewTouch) img).setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
				((ImageViewTouch) img).setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
							@Override
							public void onSingleTapConfirmed() {
								listerner.onPageClick(position);
							}
						});
			}
			ImageDraftImpl imageDraft = images.get(position);
			// Local drafts go through loadLocalImage and all others through loadImage, both
			// decoded to width by height.
			if (imageDraft.isLocal()) {
				imageFetcher.loadLocalImage(images.get(position).getPath(),
						width, height, img, null);
			} else {
				imageFetcher.loadImage(images.get(position).getPath(), width,
						height, img);
			}
			container.addView(theView);
			theView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listerner.onPageClick(position);
				}
			});
			return theView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Bitmaps are recycled before the page is detached, so pages scrolled out of range
			// release their image memory.
			ImageWorker.recycleImageViewChilds((View) object);
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, which
			// setData relies on to show new images at positions that already had pages.
			return POSITION_NONE;
		}
	}

	public static interface Listerner {

		/**
		 * 是当页面滚动的改变事件value说明如下：
		 * 
		 * <pre>
		 * SCROLL_STATE_IDLE： 未开始滚动
		 *   		当前的ViewPager就是滚动的的状态
		 * SCROLL_STATE_DRAGGING： 拖动过程中
		 *   		当前的ViewPager处于拖动的状态
		 * SCROLL_STATE_SETTLING：滚动过程中（释放随后）
		 *   		ViewPager处于自动滚动定位的状态
		 * </pre>
		 * 
		 * @param state
		 *            改变代表的值 取值：0 ,1,2
		 * @param currentPosition
		 *            当前页面的位置
		 */
		public void onPageScrollStateChanged(int state, int currentPosition);

		/**
		 * offset is the pager position of the tapped page.
		 */
		public void onPageClick(int offset);

		public void onContactClick();
	}
	
	static final String TAG = "PagerImages";
}
