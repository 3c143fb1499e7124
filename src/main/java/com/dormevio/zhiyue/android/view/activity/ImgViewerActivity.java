/*
 * Shows a full-screen, swipeable gallery of article images, loaded from URLs or local files, with
 * a footer for stepping, saving and sharing the current image. init reads the intent, pads the
 * image list with an empty edge page at each end, and connects the custom pager to the inner
 * adapter, whose pages load bitmaps through a scoped image fetcher. currentIndex is the shared
 * state: setCurrentPage updates it along with the counter and button icons, the page-change
 * listener snaps back off the edge pages, and the adapter's finishUpdate moves the pager to it. A
 * lock mode turns paging off so the image can be zoomed, and a tap hides or shows the header and
 * footer.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.FrameActivity.FrameFooter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity.FrameHeader2btn;
import com.dormevio.zhiyue.android.view.activity.community.ArticleShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.widget.TouchImageViewPager;
import com.dormevio.zhiyue.android.view.widget.imagezoom.ImageViewTouch;
import com.dormevio.zhiyue.android.view.widget.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;
import java.util.List;

public class ImgViewerActivity extends FrameActivity implements
		FrameHeader2btn, FrameFooter {

	private static final String TAG = ImgViewerActivity.class.getName();

	private Animation fadeOut;

	/**
	 * Delay in milliseconds before the fade-out animation starts.
	 */
	private final int ANIM_START_OFFSET = 2500;

	/**
	 * Padded list: index 0 and the last index are empty edge entries, and the real images sit at 1
	 * through size - 2.
	 */
	private List<ImgViewerActivityFactory.Image> imageUrls;

	private DisplayMetrics displayMetrics;
	private int currentOrintation;

	private View header, footer;

	private ImageButton imgModeBtn;

	private ImageButton previousBtn, nextBtn;

	private TextView tvCurrentNum;

	/**
	 * Pager position of the shown page, which is also the 1-based number displayed, because the
	 * leading edge page takes position 0.
	 */
	private int currentIndex;

	private TouchImageViewPager viewPager;

	private ImgViewerPagerAdapter imgViewerPagerAdapter;

	private boolean isLockMode = false;
	private boolean isBannerVisible = true;

	/** 默认状态可以翻页 */
	private static final int MODE_NORMAL = 0;

	/** 锁定状态禁止翻页 */
	private static final int MODE_ZOOM_LOCK = 1;

	private static final String BUNDLE_PAGER_INDEX = "bundle_pager_index";

	private ZhiyueScopedImageFetcher imageFetcher;

	private String articleId;
	private String title;
	private String shareText;

	private boolean needShare;

	/**
	 * These three values are used as request codes for SNS binding, so onActivityResult recognises
	 * any code from 1 to 3.
	 */
	static final int BIND_SINA_FOR_SHARE_FLAG = 1;
	static final int BIND_QQ_WEIBO_FOR_SHARE_FLAG = 2;
	static final int BIND_RENREN_FOR_SHARE_FLAG = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.img_viewer);
		init();
		// Runs after init so that a saved position replaces the offset taken from the intent.
		if (savedInstanceState != null) {
			setCurrentPage(savedInstanceState.getInt(BUNDLE_PAGER_INDEX));
		}

		ZhiyueEventTrace.viewArticleImage(this);
	}

	private void init() {
		Intent i = getIntent();
		int offset = ImgViewerActivityFactory.getInputImageOffset(i);
		articleId = ImgViewerActivityFactory.getInputArticleId(i);
		title = ImgViewerActivityFactory.getInputImgTitle(i);
		shareText = ImgViewerActivityFactory.getInputShareText(i);
		needShare = ImgViewerActivityFactory.getNeedShare(i);

		List<ImgViewerActivityFactory.Image> entry = ImgViewerActivityFactory
				.getInputImageUrls(i);
		// The list is padded so that a swipe past the first or last image lands on an edge page,
		// which the page-change listener then bounces back from.
		if (entry != null) {
			// an empty edge page is placed before and after the real images
			imageUrls = new ArrayList<ImgViewerActivityFactory.Image>(
					entry.size() + 2);
			imageUrls.add(new ImgViewerActivityFactory.Image(null, null));
			imageUrls.addAll(entry);
			imageUrls.add(new ImgViewerActivityFactory.Image(null, null));
		}

		// A null list, or a padded list holding only the two edge entries, means there is nothing
		// to show, so the activity closes before any view is set up.
		if (imageUrls == null || imageUrls.size() <= 2) {
			Log.d(TAG, "imageUrls.empty()");
			finish();
			return;
		}

		{
			View v = findViewById(R.id.btn_footer_3);
			v.setVisibility(needShare ? View.VISIBLE : View.GONE);
		}

		{
			// Shifts the caller's zero-based offset past the leading edge page, so offset 0
			// becomes pager position 1.
			++offset;
		}
		super.initSlidingMenu();
		menu.setTouchModeAbove(0);

		header = findViewById(R.id.header);
		footer = findViewById(R.id.footer);
		viewPager = (TouchImageViewPager) findViewById(R.id.pager_body);
		previousBtn = (ImageButton) findViewById(R.id.btn_footer_1);
		nextBtn = (ImageButton) findViewById(R.id.btn_footer_2);
		imgModeBtn = (ImageButton) findViewById(R.id.btn_header_right_0);

		fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		fadeOut.setStartOffset(ANIM_START_OFFSET);

		currentOrintation = getResources().getConfiguration().orientation;

		((TextView) findViewById(R.id.num_total)).setText(""
				+ (imageUrls.size() - 2));
		tvCurrentNum = (TextView) findViewById(R.id.num_current);
		// Only records the index here; the pager has no adapter yet, and the adapter's
		// finishUpdate later moves it to this position.
		setCurrentPage(offset);

		imageFetcher = ((ZhiyueApplication) getApplication())
				.createScopedImageFetcher();

		displayMetrics = ((ZhiyueApplication) getApplication())
				.getDisplayMetrics();

		imgViewerPagerAdapter = new ImgViewerPagerAdapter(this.imageUrls,
				getLayoutInflater());
		viewPager.setAdapter(imgViewerPagerAdapter);
		viewPager.setOnPageChangeListener(new ImgViewerPageChangeListener());
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Recycles the bitmaps held by the image views still attached to the pager.
		ImageWorker.recycleImageViewChilds(viewPager);
		super.onDestroy();
	}

	@Override
	public void btnActionFooter0(View v) {
		onSave();
	}

	@Override
	public void btnActionFooter1(View v) {
		gotoPre();
	}

	@Override
	public void btnActionFooter2(View v) {
		gotoNext();
	}

	@Override
	public void btnActionFooter3(View v) {
		onShare();
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		changeImgViewerMode();
	}

	private void changeImgViewerMode() {
		if (isLockMode)
			setImgViewerModeTo(MODE_NORMAL);
		else
			setImgViewerModeTo(MODE_ZOOM_LOCK);
	}

	/**
	 * Each branch acts only when the mode actually changes, so asking for the current mode does
	 * nothing.
	 */
	private void setImgViewerModeTo(int mode) {
		switch (mode) {
		case MODE_ZOOM_LOCK:
			if (!isLockMode) {
				isLockMode = true;
				// Lock mode stops swiping and hides the step buttons, so a zoomed image can be
				// panned without turning the page.
				viewPager.setPagingEnabled(false);
				imgModeBtn.setImageResource(R.drawable.imgviewer_mode_fit);
				previousBtn.setVisibility(View.INVISIBLE);
				nextBtn.setVisibility(View.INVISIBLE);
				findViewById(R.id.text_mode).setVisibility(View.VISIBLE);
			}
			break;

		case MODE_NORMAL:
			if (isLockMode) {
				isLockMode = false;
				viewPager.setPagingEnabled(true);
				imgModeBtn.setImageResource(R.drawable.imgviewer_mode_full);
				previousBtn.setVisibility(View.VISIBLE);
				nextBtn.setVisibility(View.VISIBLE);
				findViewById(R.id.text_mode).setVisibility(View.INVISIBLE);
			}
			break;
		}
	}

	private void onShare() {
		if (needShare) {
			ZhiyueApplication application = (ZhiyueApplication) getApplication();

			// currentIndex - 1 converts the pager position into a zero-based index among the real
			// images, and the image list holds only URL-type entries.
			final ArticleShareInfo shareInfo = new ArticleShareInfo("", title,
					articleId, shareText, currentIndex - 1,
					this.imageUrls.get(currentIndex).img,
					ShareInfo.buildImageList(transformImageUrl()), null,
					application.getBaseAppParams().appChName());
			shareInfo.setImageUrl(this.imageUrls.get(currentIndex).img);

			new ShareAction(this, shareInfo,
					imageFetcher, application.getZhiyueModel(),
					application.getArticleContentTransform(),
					getLayoutInflater(), new ShareAction.WeiboNotBindOnShareCallback() {
						@Override
						public void onNotBind(ShareInfo shareInfo,
								String actionId) {
							ShareAction
									.gotoBindSns(getActivity(), actionId,
											BIND_SINA_FOR_SHARE_FLAG,
											BIND_QQ_WEIBO_FOR_SHARE_FLAG,
											BIND_RENREN_FOR_SHARE_FLAG);
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (needShare) {
			if (requestCode >= BIND_SINA_FOR_SHARE_FLAG
					&& requestCode <= BIND_RENREN_FOR_SHARE_FLAG) {
				// A bind result rebuilds the share info from the current position, but without the
				// title or the current image.
				ArticleShareInfo shareInfo = new ArticleShareInfo("", "",
						articleId, shareText, currentIndex - 1, null,
						ShareInfo.buildImageList(transformImageUrl()), null,
						((ZhiyueApplication) getApplication())
								.getBaseAppParams().appChName());
				ShareAction.onActivityResult(requestCode, resultCode, data,
						getActivity(), shareInfo, BIND_SINA_FOR_SHARE_FLAG,
						BIND_QQ_WEIBO_FOR_SHARE_FLAG,
						BIND_RENREN_FOR_SHARE_FLAG);
			}
		}
	}

	/** 只收集网络图片的地址 */
	private List<String> transformImageUrl() {
		// Edge entries and local images are dropped; only entries typed URL are kept.
		ArrayList<String> urls = new ArrayList<String>(imageUrls.size());
		for (ImgViewerActivityFactory.Image image : imageUrls) {
			if (image.type == ImgViewerActivityFactory.ImageType.URL) {
				urls.add(image.img);
			}
		}
		return urls;
	}

	private void onSave() {
		ZhiyueApplication application = (ZhiyueApplication) getApplication();

		// 检查存储卡
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {

			String imgUrl = this.imageUrls.get(currentIndex).img;
			ArticleContentTransform articleContentTransform = application
					.getArticleContentTransform();
			// The image is saved from its local cached file for the URL, under a display name made
			// from the current time in milliseconds.
			String filename = articleContentTransform
					.getLocalImageFileName(imgUrl);
			String displayFileName = "" + System.currentTimeMillis();
			application.getAppContext().getImageSaveStorage()
					.save(this, filename, displayFileName);
		} else {
			notice("没检查到存储卡");
		}
	}

	private void gotoPre() {
		// Position 1 is the first real image, so stepping back stops there instead of moving onto
		// the edge page.
		if (currentIndex == 1) {
			callToast();
		} else {
			// The index is updated first, so the pager is then moved to the new value; the
			// resulting onPageSelected sets the same index again.
			setCurrentPage(currentIndex - 1);
			viewPager.setCurrentItem(currentIndex, true);
		}
	}

	private void gotoNext() {
		// size - 2 is the last real image; with 3 images the size is 5, so stepping forward stops
		// at position 3.
		if (currentIndex == imageUrls.size() - 2)
			callToast();
		else {
			setCurrentPage(currentIndex + 1);
			viewPager.setCurrentItem(currentIndex, true);
		}
	}

	private void setCurrentPage(int page) {
		currentIndex = page;
		tvCurrentNum.setText("" + currentIndex);

		// Only the icons next to the boundary change: 1 shows the active previous icon and 2
		// restores the normal one. The next button mirrors this at size - 2 and size - 3.
		if (currentIndex == 1)
			previousBtn
					.setImageResource(R.drawable.imgviewer_previous_active);
		else if (currentIndex == 2)
			previousBtn.setImageResource(R.drawable.ico_imgviewer_previous);

		if (currentIndex == imageUrls.size() - 2)
			nextBtn.setImageResource(R.drawable.imgviewer_next_active);
		else if (currentIndex == imageUrls.size() - 3)
			nextBtn.setImageResource(R.drawable.ico_imgviewer_next);
	}

	public void gotoImgOnClick(View v) {
		startBannerAnimation();
	}

	/**
	 * Each call flips the visibility of the header and footer and records the new state.
	 */
	private void startBannerAnimation() {
		if (isBannerVisible) {
			header.setVisibility(View.INVISIBLE);
			footer.setVisibility(View.INVISIBLE);
		} else {
			header.setVisibility(View.VISIBLE);
			footer.setVisibility(View.VISIBLE);
		}
		isBannerVisible = isBannerVisible ? false : true;
	}

	private void callToast() {

	}

	class ImgViewerPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Landing on the leading edge page moves back to position 1, and landing on the
			// trailing one moves back to size - 2, so an edge page never stays selected.
			if (arg0 == 0) {
				setCurrentPage(arg0 + 1);
				viewPager.setCurrentItem(currentIndex, true);
				callToast();
			} else if (arg0 == imageUrls.size() - 1) {
				setCurrentPage(arg0 - 1);
				viewPager.setCurrentItem(currentIndex, true);
				callToast();
			} else {
				setCurrentPage(arg0);
			}
			// The sliding menu's touch mode is set to 0 when the first image is shown, and to 2 on
			// other images.
			if (currentIndex == 1 || currentIndex == imageUrls.size())
				menu.setTouchModeAbove(0);
			else
				menu.setTouchModeAbove(2);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved before the superclass call; onCreate reads it back after init.
		outState.putInt(BUNDLE_PAGER_INDEX, currentIndex);
		super.onSaveInstanceState(outState);
	}

	class ImgViewerPagerAdapter extends PagerAdapter {

		final List<ImgViewerActivityFactory.Image> list;

		final LayoutInflater layoutInflater;

		/**
		 * Last index the pager was moved to by finishUpdate; it starts at 0 so the first update
		 * applies the initial offset.
		 */
		int previous_offset = 0;

		public ImgViewerPagerAdapter(
				List<ImgViewerActivityFactory.Image> exlist,
				LayoutInflater layoutInflater) {
			this.list = exlist;
			this.layoutInflater = layoutInflater;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = null;
			// Positions 0 and size - 1 get the edge layout; every other position gets an image
			// page that loads asynchronously.
			if (position < list.size()) {
				if (position == 0 || position == list.size() - 1) {
					v = layoutInflater.inflate(R.layout.img_viewer_edge, null);
				} else {
					v = layoutInflater.inflate(R.layout.img_viewer_item, null);
					final ImageView imageView = (ImageView) v
							.findViewById(R.id.img);
					imageView.setDrawingCacheEnabled(true);
					// Fit-to-screen display and the single-tap banner toggle are set only when the
					// orientation is not landscape.
					if (currentOrintation != Configuration.ORIENTATION_LANDSCAPE) {
						((ImageViewTouch) imageView)
								.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
						((ImageViewTouch) imageView)
								.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
									@Override
									public void onSingleTapConfirmed() {
										gotoImgOnClick(imageView);
									}
								});
					}

					final View loadingView = v
							.findViewById(R.id.loading_field);
					loadingView.setVisibility(View.VISIBLE);

					ImageWorker.ImageQuery.Callback loadImageCallback = new ImageWorker.ImageQuery.Callback() {

						@Override
						public void handle(ImageWorker.ImageQuery query,
								Bitmap bitmap) {
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
								loadingView.setVisibility(View.GONE);
								// In landscape the view is sized from the screen's height and the
								// bitmap's aspect ratio; for example, an 800x600 bitmap with
								// heightPixels 1280 gets ratio 0.75, a width of 1280 and a height
								// of 960.
								if (getResources()
										.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
									int newWidth = displayMetrics.heightPixels;
									float ratio = (float) bitmap.getHeight()
											/ bitmap.getWidth();

									imageView.getLayoutParams().width = newWidth;
									imageView.getLayoutParams().height = (int) (ratio * newWidth);
								}
							}
						}

					};
					ImageWorker.ImageQuery.DefaultCallback callback = new ImageWorker.ImageQuery.DefaultCallback(
							displayMetrics, loadImageCallback);
					ImgViewerActivityFactory.Image image = list.get(position);
					Log.d(TAG, "begin load image: " + image);
					// URL images go through the fetcher's URL loader; other images load from local
					// storage, scaled to the screen size and rotated by the image's rotation.
					if (image.type == ImgViewerActivityFactory.ImageType.URL) {
						imageFetcher.loadImageByUrl(image.img, imageView,
								callback);
					} else {
						imageFetcher.loadLocalImage(image.img,
								displayMetrics.widthPixels,
								displayMetrics.heightPixels, image.getRotate(),
								imageView, callback);
					}
					container.addView(v, 0);
					// The tag is the page position as a string.
					v.setTag("" + position);
					ImageWorker.hasRecycledImageViewChilds(v);
				}
			}
			return v;
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			// Moves the pager to currentIndex once per change, which places it at the start offset
			// or the restored position after the adapter has filled the pager.
			if (previous_offset != currentIndex) {
				try {
					viewPager.setCurrentItem(currentIndex);
					previous_offset = currentIndex;
				} catch (Exception e) {
					Log.e("image_view", "page err", e);
				}
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Recycles the page's bitmaps before removing it, so pages that scroll off screen
			// release their images.
			ImageWorker.recycleImageViewChilds((View) object);
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/** 每次刷新都重建所有页面 */
		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, which is how
			// an orientation change reaches the image layouts.
			return POSITION_NONE;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "onConfigurationChanged");
		// The new orientation is stored before the pages are rebuilt, because instantiateItem
		// reads it to choose the display setup.
		currentOrintation = newConfig.orientation;
		viewPager.getAdapter().notifyDataSetChanged();
	}

}
