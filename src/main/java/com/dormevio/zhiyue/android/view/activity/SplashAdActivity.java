/*
 * Shows the stored splash ad full screen for its set number of seconds, then closes. Closing
 * returns control to SplashActivityBase, whose request code sets the ad bit of the finish mask.
 * The image is read only from a local file that SplashActivityBase.downloadSplash saved earlier.
 * The image URL, and from it the file name, is rebuilt from the id, width and height passed in.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.ayncio.UserShowCommiter;

import java.io.File;

public class SplashAdActivity extends ZhiyueActivity {

	private static final String IMAGEID = "imageid";
	private static final String IMAGEHEIGHT = "imageHeight";
	private static final String IMAGEWIDTH = "imageWidth";
	private static final String SHOWTIME = "showTime";

	/**
	 * Packs the ad id, stored size and duration into extras and starts this screen for a result
	 * with a fade transition.
	 */
	public static void startForResult(Activity act, String imageid, int imageWidth, int imageHeight, int showTime, int resultId) {

		Intent intent = new Intent(act, SplashAdActivity.class);
		intent.putExtra(IMAGEID, imageid);
		intent.putExtra(IMAGEHEIGHT, imageHeight);
		intent.putExtra(IMAGEWIDTH, imageWidth);
		intent.putExtra(SHOWTIME, showTime);
		act.startActivityForResult(intent, resultId);
		act.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	public static String getImageId(Intent intent) {
		return intent.getStringExtra(IMAGEID);
	}

	public static int getImageHeight(Intent intent) {
		// The defaults 640x1136 and 4 seconds match the values downloadSplash stores when the ad
		// is cleared.
		return intent.getIntExtra(IMAGEHEIGHT, 1136);
	}

	public static int getImageWidth(Intent intent) {
		return intent.getIntExtra(IMAGEWIDTH, 640);
	}

	public static int getShowSecond(Intent intent) {
		return intent.getIntExtra(SHOWTIME, 4);
	}

	@Override
	protected void onDestroy() {
		// Recycles the ad image view's bitmap before the activity is torn down.
		ImageWorker.recycleImageView((ImageView) findViewById(R.id.splash_ad_img));
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_ad);
		final Button btnJumpAd = (Button) findViewById(R.id.btn_jump_ad);

		final ZhiyueApplication application = (ZhiyueApplication) getApplication();
		final ZhiyueScopedImageFetcher imageFetcher = application.createScopedImageFetcher();
		final String imageid = getImageId(getIntent());
		final int showSecond = getShowSecond(getIntent());
		// Uses the same size fitting and URL building as downloadSplash, so getLocalFileName
		// points at the file that download wrote.
		ImageUtils.ImageDrawInfo info = ImageUtils.fixWidthOptimizeDrawInfoForStart(getImageWidth(getIntent()),
				getImageHeight(getIntent()), application.getSystemManager().getDisplayMetrics().widthPixels);
		String imageUrl = ZhiyueUrl.genImageUrl0(imageid, info.imageWidth, info.imageHeight);
		final String file = imageFetcher.getLocalFileName(imageUrl);
		// With no local file the screen closes at once, so the splash still gets its ad result.
		if (new File(file).exists()) {
			ImageWorker.ImageQuery.Callback cb = new ImageWorker.ImageQuery.Callback() {
				@Override
				public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
					// A decoded bitmap records one splash view and then closes after showSecond
					// seconds, for example 4 gives 4000 ms. A null bitmap closes right away.
					if (bitmap != null) {
						new UserShowCommiter(application.getZhiyueModel()).commitSplash(imageid, null);
						// 图片开始显示
						onTimeout(showSecond * 1000);
					} else {
						finish();
					}
				}

				@Override
				public void onGetBitmap(Bitmap bitmap, ImageWorker.ImageQuery query, ImageView imageView) {

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);

					// Fits the bitmap to the requested area, then reveals the skip button.
					ImageUtils.setLayoutParamsForCropHead(layoutParams, query.getReqWidth(), query.getReqHeight(), bitmap);
					imageView.setLayoutParams(layoutParams);

					btnJumpAd.setVisibility(View.VISIBLE);
				};

				public void onTimeout(long timeout) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							finish();
						}
					}, timeout);
				}
			};

			imageFetcher.loadLocalImage(file, application.getSystemManager().getDisplayMetrics().widthPixels,
					application.getSystemManager().getUserFrameHeight(), (ImageView) findViewById(R.id.splash_ad_img), cb);
		} else {
			finish();
		}

	}

	/**
	 * Closes the ad before its timer runs out.
	 */
	public void jumpAd(View v) {
		finish();
	}

}
