/*
 * Fills the coupon preview on the host activity's layout, looking views up by id on each call, and
 * drives a one-second countdown with a Handler. initView writes the text and images, stores the
 * start and end times in milliseconds and calls doTimeChange. doTimeChange sorts the moment into
 * waiting, running or over, and while time remains a runnable reposts itself each second. Each
 * tick fires onStart when the start passes and onEnd when the end passes, then redraws the banner.
 * onResume restarts the ticking, and onDestroy removes the pending callback.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.widget.PagerImages;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券卡片：名称、说明、有效期、图片，以及抢券的开始、结束倒计时
 */
public class CouponPreviewItemView {

	public static interface OnStartListener {
		public void onStart();
	}

	public static interface OnEndListener {
		public void onEnd();
	}

	/**
	 * Seconds per day, hour and minute, used by formatTime to split a duration.
	 */
	final static long DayToSecond = 60 * 60 * 24;
	final static long HourToSecond = 60 * 60;
	final static long MiniteToSecond = 60;

	final Activity activity;
	/**
	 * -1 is earlier than the current time, so with these defaults there is no countdown: neither
	 * waiting nor running.
	 */
	long clientStartTime = -1;
	long clientEndTime = -1;
	boolean delayDisplayRushEndTime = false;
	OnStartListener onStartListener;
	OnEndListener onEndListener;

	boolean waiting = false;
	boolean running = false;
	Handler handler;
	Runnable runnable;

	public CouponPreviewItemView(Activity activity) {
		this.activity = activity;
	}

	public void initView(String title, String desc, String from, String to, List<ImageInfo> images,
			List<ImageDraftImpl> imageDrafts) {
		initView(title, desc, from, to, images, imageDrafts, -1, -1);
	}

	public void initView(String title, String desc, String from, String to, List<ImageInfo> images,
			List<ImageDraftImpl> imageDrafts, long clientStartTime, long clientEndTime) {
		initView(title, desc, from, to, images, imageDrafts, clientStartTime, clientEndTime, false);
	}

	public void initView(String title, String desc, String from, String to, List<ImageInfo> images,
			List<ImageDraftImpl> imageDrafts, long clientStartTime, long clientEndTime, boolean isReload) {
		((TextView) activity.findViewById(R.id.text_coupon_preview_name)).setText(title);
		((TextView) activity.findViewById(R.id.text_coupon_preview_desc)).setText(desc);
		TextView validTime = (TextView) activity.findViewById(R.id.text_coupon_preview_valid_time);
		if (StringUtils.isBlank(from)) {
			validTime.setText(R.string.coupon_valid_forever);
		} else {
			validTime.setText(String.format(activity.getString(R.string.coupon_valid_time_format), from, to));
		}
		// A reload keeps the existing image pager and only refreshes the text and times.
		if (!isReload) {
			// Server images win over drafts: a non-empty images list replaces imageDrafts with its
			// converted entries.
			if (images != null && images.size() > 0) {
				imageDrafts = toImageDraft(images);
			}
			initImages(imageDrafts);
		}
		// Both times are compared with System.currentTimeMillis, so they must be epoch
		// milliseconds.
		this.clientStartTime = clientStartTime;
		this.clientEndTime = clientEndTime;
		doTimeChange();
	}

	public void setOnStartListener(OnStartListener onStartListener) {
		this.onStartListener = onStartListener;
	}

	public void setOnEndListener(OnEndListener onEndListener) {
		this.onEndListener = onEndListener;
	}

	/**
	 * 抢券刚开始时先显示开始的横幅，这段时间不显示结束倒计时
	 */
	public void setDelayDisplayRushEndTime(boolean delayDisplayRushEndTime) {
		this.delayDisplayRushEndTime = delayDisplayRushEndTime;
		// Redraws at once, so the end countdown shows or hides without waiting for the next tick.
		showTime();
	}

	public void onResume() {
		doTimeChange();
	}

	public void onDestroy() {
		stopTimeChange();
	}

	/**
	 * 起止时间变了以后重新显示，还有要倒数的就每秒走一次
	 */
	public void doTimeChange() {
		// Removing the old chain first keeps repeated calls from stacking two tickers.
		stopTimeChange();
		long current = System.currentTimeMillis();
		// E.g. start in 10 s and end in 70 s: waiting is true and running false; running turns
		// true in onEachSecond once the start passes.
		waiting = clientStartTime > current;
		running = !waiting && clientEndTime > current;
		showTime();
		if (waiting || running) {
			handler = new Handler();
			runnable = new Runnable() {
				@Override
				public void run() {
					if (onEachSecond()) {
						// Reposts only while onEachSecond returns true, so the chain stops by
						// itself after the end passes.
						handler.postDelayed(this, 1000);
					}
				}
			};
			// showTime has already drawn the current state, so the first tick comes one second
			// later.
			handler.postDelayed(runnable, 1000);
		}
	}

	private void stopTimeChange() {
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
		}
		handler = null;
		runnable = null;
	}

	// 走一秒；返回是否还要接着走
	private boolean onEachSecond() {
		long current = System.currentTimeMillis();
		// If both start and end pass within one tick, running is set false right here, so onStart
		// fires but onEnd does not.
		if (waiting && current >= clientStartTime) {
			waiting = false;
			running = clientEndTime > current;
			if (onStartListener != null) {
				onStartListener.onStart();
			}
		}
		// Running is cleared before the listener runs, so onEnd fires once per countdown.
		if (running && current >= clientEndTime) {
			running = false;
			if (onEndListener != null) {
				onEndListener.onEnd();
			}
		}
		showTime();
		return waiting || running;
	}

	/**
	 * Reads the clock rather than the waiting and running flags, so it also works when no timer
	 * runs. The start countdown wins over the end countdown, the end countdown is hidden while
	 * delayDisplayRushEndTime is set, and otherwise the banner is gone.
	 */
	private void showTime() {
		View rush = activity.findViewById(R.id.lay_coupon_preview_rush);
		long current = System.currentTimeMillis();
		if (clientStartTime > current) {
			rush.setVisibility(View.VISIBLE);
			((TextView) activity.findViewById(R.id.text_coupon_preview_rush_title)).setText(R.string.coupon_rush_to_start);
			((TextView) activity.findViewById(R.id.text_coupon_preview_rush_time)).setText(formatTime(clientStartTime
					- current));
		} else if (clientEndTime > current && !delayDisplayRushEndTime) {
			rush.setVisibility(View.VISIBLE);
			((TextView) activity.findViewById(R.id.text_coupon_preview_rush_title)).setText(R.string.coupon_rush_to_end);
			((TextView) activity.findViewById(R.id.text_coupon_preview_rush_time)).setText(formatTime(clientEndTime
					- current));
		} else {
			rush.setVisibility(View.GONE);
		}
	}

	private String formatTime(long millis) {
		// Worked example: 90061000 ms is 90061 s, giving 1 day, 01 hour, 01 minute and 01 second;
		// days are not padded.
		long second = millis / 1000;
		long day = second / DayToSecond;
		long hour = second % DayToSecond / HourToSecond;
		long minite = second % HourToSecond / MiniteToSecond;
		long lastSecond = second % MiniteToSecond;
		return String.format(activity.getString(R.string.coupon_rush_time_format), Long.toString(day), twoDigits(hour),
				twoDigits(minite), twoDigits(lastSecond));
	}

	private static String twoDigits(long value) {
		// Pads 0 to 9 to two digits, e.g. 7 gives "07"; larger values stay as they are.
		return value < 10 ? "0" + Long.toString(value) : Long.toString(value);
	}

	private void initImages(final List<ImageDraftImpl> imageDrafts) {
		LinearLayout imagesRoot = (LinearLayout) activity.findViewById(R.id.images_coupon_preview);
		// Releases the old image views' bitmaps before the views are removed.
		ImageWorker.recycleImageViewChilds(imagesRoot);
		imagesRoot.removeAllViews();
		// With no images the pager area is hidden and the empty-image placeholder is shown.
		if (imageDrafts == null || imageDrafts.size() == 0) {
			imagesRoot.setVisibility(View.GONE);
			activity.findViewById(R.id.image_coupon_preview_none).setVisibility(View.VISIBLE);
			return;
		}
		imagesRoot.setVisibility(View.VISIBLE);
		activity.findViewById(R.id.image_coupon_preview_none).setVisibility(View.GONE);
		final ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
		int width = application.getDisplayMetrics().widthPixels;
		// The pager is as wide as the screen and half as tall, e.g. 720 by 360 pixels.
		PagerImages pagerImages = new PagerImages(activity.getApplicationContext(), width, width / 2,
				application.createScopedImageFetcher(), null, new PagerImages.Listerner() {
					@Override
					public void onPageScrollStateChanged(int state, int currentPosition) {
					}

					@Override
					public void onPageClick(int index) {
						// Tapping a page opens the full-screen viewer on the same drafts at the
						// tapped index.
						ImgViewerActivityFactory.start(activity, imageDrafts, index, null, null, null, false,
								application.getSystemManager().getDisplayMetrics().widthPixels);
					}

					@Override
					public void onContactClick() {
					}
				}, false);
		pagerImages.setData(imageDrafts);
		imagesRoot.addView(pagerImages.getView());
	}

	private List<ImageDraftImpl> toImageDraft(List<ImageInfo> images) {
		// Null entries are skipped, so the result can be shorter than images.
		List<ImageDraftImpl> imageDrafts = new ArrayList<ImageDraftImpl>(images.size());
		for (ImageInfo image : images) {
			if (image != null) {
				imageDrafts.add(new ImageDraftImpl(image));
			}
		}
		return imageDrafts;
	}
}
