/*
 * Drives header effects from a view's vertical scroll. start sizes the image to half the screen
 * width, applies the state for offset 0, and then updates on every scroll change.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 顶部大图随页面滚动：图片以一半速度上移，简介渐隐，标题背景渐显
 */
public class ScrollShowBackgroundController {

	final View scrollView;
	final View scrollImage;
	final View background;
	final View intro;
	int imageHeight;

	public ScrollShowBackgroundController(View scrollView, View scrollImage, View background, View intro) {
		this.scrollView = scrollView;
		this.scrollImage = scrollImage;
		this.background = background;
		this.intro = intro;
	}

	public void start(int screenWidth) {
		// The image height is half the screen width, for example 360 for a 720 pixel screen.
		imageHeight = screenWidth / 2;
		if (scrollImage != null) {
			ViewGroup.LayoutParams lp = scrollImage.getLayoutParams();
			if (lp != null) {
				lp.height = imageHeight;
				scrollImage.setLayoutParams(lp);
			}
		}
		update(0);
		// Each call to start registers another listener.
		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				update(scrollView.getScrollY());
			}
		});
	}

	private void update(int scrollY) {
		// ratio is the scroll offset over the image height, clamped to 0..1: at scroll 180 with
		// height 360 it is 0.5, so the background and intro are both half visible; a zero height
		// gives 1.
		float ratio = imageHeight <= 0 ? 1f : Math.min(1f, Math.max(0f, scrollY / (float) imageHeight));
		if (scrollImage != null) {
			// Shifting the image down by half the scroll makes it move up at half the scroll
			// speed.
			scrollImage.setTranslationY(scrollY / 2f);
		}
		if (background != null) {
			background.setAlpha(ratio);
		}
		if (intro != null) {
			intro.setAlpha(1f - ratio);
		}
	}
}
