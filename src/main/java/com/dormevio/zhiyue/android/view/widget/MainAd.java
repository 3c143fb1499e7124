/*
 * Shows one headline ad, as text or as an image, and hides it after a per-ad time budget. initAd
 * works out how much of the budget is left from three values kept per user id in UserSettings: the
 * last shown article, its first display time and the last article the user closed. It then fills
 * the text or image view and schedules a Handler runnable that slides the headlines out. The init
 * methods store the first display time of a new article, the close buttons record the cancellation
 * and stop the timer, and taps open the article and report the click. stopDelayHandler keeps at
 * most one hide pending.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AdBvo;
import com.dormevio.zhiyue.android.api.model.meta.AppResource;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;

public class MainAd {

	final static String TAG = "MainAd";
	Context context;
	Handler handler;
	Runnable runnable;
	TextView adtext;
	ImageView adImage;
	ZhiyueModel zhiyueModel;
	ArticleJumper articleJumper;
	UserSettings userSettings;
	LinearLayout adimageHeadline;
	RelativeLayout adtextHeadline;
	Activity activity;
	ZhiyueScopedImageFetcher scopedImageFetcher;
	View view;
	/**
	 * Time the ad was last filled in; stored as the first display time only when the article
	 * changes.
	 */
	long startTime;
	long endTime;
	ZhiyueApplication application;
	ImageView btnAdText;
	ImageView btnAdImage;
	UserClickCommiter userClickCommiter;
	AppResource appResource;
	Animation animation;
	private final int MSG_REMOVEAD = 0;
	private final int MSG_MOVEAD = 1;

	public MainAd(Activity activity,
			ZhiyueScopedImageFetcher scopedImageFetcher,
			ZhiyueApplication app, View view, UserSettings userSet) {
		this.activity = activity;
		this.application = app;
		this.scopedImageFetcher = scopedImageFetcher;
		this.view = view;
		this.userSettings = userSet;
		appResource = application.getZhiyueModel().getAppResource();
		zhiyueModel = application.getZhiyueModel();
		adimageHeadline = (LinearLayout) view
				.findViewById(R.id.adimage_headline);
		adtextHeadline = (RelativeLayout) view
				.findViewById(R.id.adtext_headline);
		articleJumper = new ArticleJumper(activity);
		userClickCommiter = new UserClickCommiter(application);

	}

	public void initAd(final AdBvo adBvo) {
		String lastUser = userSettings.getLastUserCancel(zhiyueModel.getUserId());
		String lastShowAd = userSettings.getLastShowAd(zhiyueModel.getUserId());
		long lastTime = userSettings.getLastShowAdTime(zhiyueModel.getUserId());
		long nowTime = System.currentTimeMillis();
		// Elapsed milliseconds since the stored first display, left at 0 when nothing is stored or
		// the clock reads earlier than the stored time.
		long space = 0;
		if (lastTime != 0) {
			if ((nowTime - lastTime) > 0)
				space = (nowTime - lastTime);
		}
		long showTime = 0;
		if (adBvo != null) {
			// A new article gets the full budget. The same article, if not closed, gets what
			// remains: 10 seconds shown 4000 ms ago leaves 10000 - 4000 = 6000 ms. A closed
			// article leaves 0 and stays hidden.
			if (!StringUtils.equals(adBvo.getArticleId(), lastShowAd)) {
				showTime = adBvo.getSeconds() * 1000;
			} else if (!StringUtils.equals(adBvo.getArticleId(), lastUser)) {
				showTime = (adBvo.getSeconds() * 1000) - space;
			}
		}

		// A null adBvo also ends here with showTime 0, so the else branch can dereference it.
		if (showTime <= 0) {
			adimageHeadline.setVisibility(View.GONE);
			adtextHeadline.setVisibility(View.GONE);
		} else {
			// Type 0 is text and type 1 is an image; other types fill neither view, yet the hide
			// timer is still scheduled.
			if (adBvo.getType() == 0)
				initAdText(adBvo.getArticleId(), zhiyueModel.getUserId(), adBvo);
			else if (adBvo.getType() == 1)
				initAdImage(adBvo.getArticleId(), zhiyueModel.getUserId(),
						adBvo);
			// Cancels any hide left from an earlier call so only the newest one runs.
			stopDelayHandler();
			handler = new Handler();
			runnable = new Runnable() {

				@Override
				public void run() {
					// The same out animation is started on both headlines and hides both when it
					// ends, whichever one was shown.
					animation = AnimationUtils.loadAnimation(
							activity.getApplication(), R.anim.push_out_ad);
					if (animation != null) {
						animation
								.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {

									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {

									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										adtextHeadline
												.setVisibility(View.GONE);
										adimageHeadline
												.setVisibility(View.GONE);
									}
								});
						adtextHeadline.startAnimation(animation);
						adimageHeadline.startAnimation(animation);
					}
				}
			};
			handler.postDelayed(runnable, showTime);
		}

	}

	/**
	 * Clearing both fields after removal makes a repeated call do nothing.
	 */
	private void stopDelayHandler() {
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
			handler = null;
			runnable = null;
		}
	}

	public void initAdText(final String mLastShowAd, String userId,
			final AdBvo adBvo) {
		adtext = (TextView) view.findViewById(R.id.adtext);
		btnAdText = (ImageView) view.findViewById(R.id.btn_remove_adtext);
		if (adBvo.getTitle() != null) {
			adtext.setText(adBvo.getTitle());
			startTime = System.currentTimeMillis();
			// The first display time is written only when the article differs from the stored one.
			// Showing the same ad again therefore keeps counting from its first display, which
			// initAd needs for the remaining time.
			if (!StringUtils.equals(mLastShowAd, userSettings.getLastShowAd(userId))) {
				userSettings.setLastShowAdTime(userId, startTime);
				userSettings.setLastShowAd(userId, mLastShowAd);
			}
		} else {
			adtextHeadline.setVisibility(View.GONE);
		}
		animation = AnimationUtils.loadAnimation(activity.getApplication(),
				R.anim.push_in_ad);
		if (animation != null) {
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}
			});
			// Plays the in animation on the text headline and hides the image headline, so only
			// one form is visible.
			adtextHeadline.startAnimation(animation);
			adtextHeadline.setVisibility(View.VISIBLE);
			adimageHeadline.setVisibility(View.GONE);
		}
		btnAdText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adtextHeadline.setVisibility(View.GONE);
				stopDelayHandler();
				// Recording the closed article makes initAd give it showTime 0 for as long as it
				// stays the last shown ad.
				userSettings.setLastUserCancel(zhiyueModel.getUserId(), adBvo.getArticleId());
			}
		});
		adtext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				articleJumper.gotoArticleAction(adBvo.getArticleId());
				userClickCommiter.commitAd(adBvo.getArticleId(), adBvo.getTitle());
			}
		});
	}

	public void initAdImage(final String mLastShowAd, String userId,
			final AdBvo adBvo) {
		adImage = (ImageView) view.findViewById(R.id.adimage);
		btnAdImage = (ImageView) view.findViewById(R.id.btn_remove_adimage);
		if (adBvo.getImageId() != null) {
			DisplayMetrics displayMetrics = application.getDisplayMetrics();
			// Image height keeps a 630:140 ratio to the screen width; 1080 pixels wide gives 1080
			// * 140 / 630 = 240.
			int height = displayMetrics.widthPixels * 140 / 630;
			scopedImageFetcher.loadImage(adBvo.getImageId(),
					displayMetrics.widthPixels, height, adImage);
			RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(
					displayMetrics.widthPixels, height);
			adImage.setLayoutParams(ps);
			startTime = System.currentTimeMillis();
			if (!StringUtils.equals(mLastShowAd, userSettings.getLastShowAd(userId))) {
				userSettings.setLastShowAdTime(userId, startTime);
				userSettings.setLastShowAd(userId, mLastShowAd);
			}
		} else {
			adimageHeadline.setVisibility(View.GONE);
		}
		animation = AnimationUtils.loadAnimation(activity.getApplication(),
				R.anim.push_in_imgad);
		if (animation != null) {
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}
			});
			adimageHeadline.startAnimation(animation);
			adimageHeadline.setVisibility(View.VISIBLE);
			adtextHeadline.setVisibility(View.GONE);
		}
		btnAdImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adimageHeadline.setVisibility(View.GONE);
				stopDelayHandler();
				userSettings.setLastUserCancel(zhiyueModel.getUserId(), adBvo.getArticleId());
			}
		});
		adImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click is reported with the image id, where the text form reports the title.
				userClickCommiter.commitAd(adBvo.getArticleId(), adBvo.getImageId());
				articleJumper.gotoArticleAction(adBvo.getArticleId());
			}
		});
	}
}
