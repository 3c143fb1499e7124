/*
 * Shows a full-screen cover popup over the main page once its image has been downloaded, with a
 * dimming layer under it that fades out when the popup is dismissed. setData stores the cover data
 * and starts the download, and the download callback posts showCoverWindow, which adds the dim
 * layer, inflates the cover layout and shows the popup at the bottom-left of the parent view. Both
 * steps run only when canShowCoverWindow returns true. Touches on the popup go to a gesture
 * detector: a fling dismisses it, an upward drag moves it, and lifting the finger after a drag
 * snaps it back, with coverWindow, delta and needRecoverCoverWindow shared between the touch
 * listener and the gesture callbacks.
 */
package com.dormevio.zhiyue.android.view.activity.main.cover;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.cover.CoverMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;

import java.io.File;

public class CoverViewController {

	private final MainFrameContext context;

	private final View parentView;

	private PopupWindow coverWindow;

	private View shadowCover;

	private CoverMeta coverData;

	private final GestureDetector coverStoryGestureDetector;

	/**
	 * Screen Y below which a single tap on the popup is reported as handled by onSingleTapUp.
	 */
	private final float coverWindowClickFromY;

	/**
	 * Set by an upward drag and cleared by a fling; on ACTION_UP it tells the touch listener to
	 * move the popup back to its shown position.
	 */
	private boolean needRecoverCoverWindow = false;

	/**
	 * Drag offset in pixels, passed as the popup's y offset while dragging and reset to 0 when it
	 * snaps back.
	 */
	private int delta;

	public CoverViewController(MainFrameContext context, View parentView) {
		this.context = context;
		this.parentView = parentView;
		this.coverStoryGestureDetector = new GestureDetector(
				new CoverWindowGestureDetectorListener());
		// The value is fixed when the controller is built, e.g. a 1920 px screen, a parent 1800 px
		// high and a 150 px banner give 1920 - 1800 + 150 = 270.
		coverWindowClickFromY = context.getDisplayMetrics().heightPixels
				- parentView.getHeight()
				+ context.getResources().getDimensionPixelSize(
						R.dimen.banner_height);
	}

	public boolean isShowing() {
		// False before the first popup has been created as well as after it is dismissed.
		return coverWindow != null && coverWindow.isShowing();
	}

	public void dismiss() {
		if (coverWindow != null)
			coverWindow.dismiss();
	}

	public void setData(CoverMeta coverData) {
		this.coverData = coverData;
		if (canShowCoverWindow()) {
			int statBarHeight = context.getSystemManagers().getStatBarHeight();
			// The image is fetched at the screen size minus the status bar, e.g. a 1080x1920
			// screen with a 75 px bar asks for 1080x1845.
			int needHeight = context.getDisplayMetrics().heightPixels
					- statBarHeight;
			int needWidth = context.getDisplayMetrics().widthPixels;
			String url = ZhiyueUrl.genImageUrl0(coverData.getImage(), needWidth,
					needHeight);
			context.getImageFetcher().loadImageToLocal(url,
					new ImageWorker.Download2LocalCallback() {
						@Override
						public void handle(boolean result, String url,
								File localFile) {
							if (result) {
								// A failed download shows nothing; on success the show is posted
								// through a Handler made in the callback, so it runs later on that
								// thread's looper rather than inside the download callback.
								new Handler().post(new Runnable() {
									@Override
									public void run() {
										showCoverWindow();
									}
								});
							}
						}
					});
		}
	}

	// The cover window is currently disabled.
	private boolean canShowCoverWindow() {
		return false;
	}

	private void showCoverWindow() {
		// Checked again because this runs later, after the download has finished.
		if (canShowCoverWindow()) {
			RelativeLayout shadowLayer = new RelativeLayout(context
					.getContext());
			shadowLayer.setBackgroundResource(R.color.shadow_cover);
			android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(
					android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
					android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);

			RelativeLayout mainPage = (RelativeLayout) parentView
					.findViewById(R.id.main_page);
			// The dim layer fills main_page under the popup; on dismiss it is only faded and
			// hidden, not removed from the layout.
			mainPage.addView(shadowLayer, layoutParams);

			shadowCover = shadowLayer;
			shadowCover.setVisibility(View.VISIBLE);

			View coverView = context.getInflater().inflate(R.layout.cover, null);
			coverView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean result = coverStoryGestureDetector
							.onTouchEvent(event);
					// On finger up, if no fling or tap consumed the gesture and the popup had been
					// dragged, delta is reset and the popup is put back at offset 0; ACTION_UP is
					// always reported as handled.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (!result) {
							if (needRecoverCoverWindow) {
								if (coverWindow != null
										&& coverWindow.isShowing()) {
									delta = 0;
									// -1 keeps the current width and height
									coverWindow.update(0, 0, -1, -1);
								}
							}
						}
						result = true;
					}
					return result;
				}
			});
			((TextView) coverView.findViewById(R.id.cover_title))
					.setText(coverData.getName());
			ImageView coverImageView = (ImageView) coverView
					.findViewById(R.id.cover_pic);
			// A blank image id skips the load and leaves the image view as inflated.
			if (StringUtils.isNotBlank(coverData.getImage())) {
				context.getImageFetcher().loadImage(coverData.getImage(),
						context.getDisplayMetrics().widthPixels,
						context.getDisplayMetrics().heightPixels,
						coverImageView);
			}
			// The popup matches the parent view's size, and disabling clipping lets it be moved
			// past the screen edge while dragged.
			coverWindow = new PopupWindow(coverView, parentView.getWidth(),
					parentView.getHeight());
			coverWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					shadowCover
							.startAnimation(getShadowCoverOutAnimation());
				}
			});
			coverWindow.setClippingEnabled(false);
			coverWindow.setAnimationStyle(R.style.AnimationFade);
			coverWindow.showAtLocation(parentView, Gravity.BOTTOM
					| Gravity.LEFT, 0, 0);
		}
	}

	private Animation getShadowCoverOutAnimation() {
		Animation out = new AlphaAnimation(1.0F, 0.0F);
		out.setDuration(1200L);
		// Fill-after keeps the layer transparent once the fade ends, and the end listener then
		// hides it.
		out.setFillAfter(true);
		out.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				shadowCover.setVisibility(View.GONE);
			}
		});
		return out;
	}

	private class CoverWindowGestureDetectorListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// The down event is not consumed here, so the touch listener returns false for
			// ACTION_DOWN.
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A fling clears the snap-back flag so the following ACTION_UP does not try to restore
			// a window that is being dismissed.
			needRecoverCoverWindow = false;
			closeCoverWindow();
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			boolean result = true;
			if (e1 != null && e2 != null) {
				// Adds the distance from the down point up to the current point, truncated to int
				// by the compound assignment, e.g. down at y=900 and now at y=700 adds 200; the
				// popup is moved only while the total stays non-negative.
				delta += e1.getY() - e2.getY();
				if (delta >= 0) {
					needRecoverCoverWindow = true;
					coverWindow.update(0, delta, -1, -1);
				}
			} else {
				result = false;
			}
			return result;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			boolean result = false;
			// Only taps below the threshold are consumed; taps above it fall through as unhandled.
			if (e.getY() > coverWindowClickFromY) {
				result = true;
			}
			return result;
		}

		private void closeCoverWindow() {
			if (coverWindow != null)
				coverWindow.dismiss();
		}

	}

}
