/*
 * Binds one coupon to a list row: the constructor looks up the row's views once, and setData fills
 * the texts, loads the first coupon image and shows the badge for the rush state. The holder is
 * reused across items, so setData sets the visibility of each image view and badge on every call
 * instead of relying on layout defaults. The image fetcher is created lazily from the application
 * on the first item with an image and kept for later items bound to this holder.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

/**
 * 店主的优惠券列表里的一项：名称、有效期、剩余、领取和使用数、图片和抢券状态
 */
public class ShopCouponListViewHolder {

	View view;
	TextView text_coupon_name, text_coupon_valid_time, text_coupon_left, text_coupon_taked, text_coupon_used;
	View coupon_progress_bar, image_none, image_coupon_rush, image_coupon_begin, image_coupon_end;
	ImageView image_coupon;
	ZhiyueScopedImageFetcher imageFetcher;

	public ShopCouponListViewHolder(View view) {
		this.view = view;
		text_coupon_name = (TextView) view.findViewById(R.id.text_coupon_name);
		text_coupon_valid_time = (TextView) view.findViewById(R.id.text_coupon_valid_time);
		text_coupon_left = (TextView) view.findViewById(R.id.text_coupon_left);
		text_coupon_taked = (TextView) view.findViewById(R.id.text_coupon_taked);
		text_coupon_used = (TextView) view.findViewById(R.id.text_coupon_used);
		coupon_progress_bar = view.findViewById(R.id.coupon_progress_bar);
		image_coupon = (ImageView) view.findViewById(R.id.images_coupon);
		image_none = view.findViewById(R.id.image_coupon_null);
		image_coupon_rush = view.findViewById(R.id.image_coupon_rush);
		image_coupon_begin = view.findViewById(R.id.image_coupon_ing);
		image_coupon_end = view.findViewById(R.id.image_coupon_over);
	}

	public void setData(CouponItemMeta couponItemMeta, Activity activity) {
		text_coupon_name.setText(couponItemMeta.getTitle());
		// A blank start date shows the forever text; the end date is not checked.
		if (StringUtils.isBlank(couponItemMeta.getFrom())) {
			text_coupon_valid_time.setText(R.string.coupon_valid_forever);
		} else {
			text_coupon_valid_time.setText(String.format(activity.getString(R.string.coupon_valid_time_format),
					couponItemMeta.getFrom(), couponItemMeta.getTo()));
		}
		// Total -1 means no limit; otherwise the text shows left and total, e.g. 3 left of 10.
		if (couponItemMeta.getTotal() == -1) {
			text_coupon_left.setText(R.string.coupon_limitless);
		} else {
			text_coupon_left.setText(String.format(activity.getString(R.string.coupon_left_num),
					couponItemMeta.getLeft(), couponItemMeta.getTotal()));
		}
		text_coupon_taked.setText(String.format(activity.getString(R.string.coupon_taked_num), couponItemMeta.getPicked()));
		text_coupon_used.setText(String.format(activity.getString(R.string.coupon_used_num), couponItemMeta.getUsed()));

		if (couponItemMeta.getImages() != null && couponItemMeta.getImages().size() > 0) {
			if (imageFetcher == null) {
				imageFetcher = ((ZhiyueApplication) activity.getApplication()).createScopedImageFetcher();
			}
			// The progress bar shows until the request ends; handle hides it on success and
			// failure alike, since it also runs with a null bitmap.
			coupon_progress_bar.setVisibility(View.VISIBLE);
			image_coupon.setVisibility(View.VISIBLE);
			image_none.setVisibility(View.GONE);
			// Only the first image is shown, requested at 150 by 150.
			imageFetcher.loadImage(couponItemMeta.getImages().get(0).getImageId(), 150, 150, image_coupon,
					new ImageWorker.ImageQuery.Callback() {
						@Override
						public void handle(ImageWorker.ImageQuery iq, Bitmap image) {
							coupon_progress_bar.setVisibility(View.GONE);
						}
					});
		} else {
			image_none.setVisibility(View.VISIBLE);
			coupon_progress_bar.setVisibility(View.GONE);
			image_coupon.setVisibility(View.GONE);
		}

		// Each badge shows only for its own state; any other state hides all three.
		CouponItemMeta.CouponRushStateType state = couponItemMeta.getCouponRushState();
		image_coupon_rush.setVisibility(state == CouponItemMeta.CouponRushStateType.WAIT ? View.VISIBLE : View.GONE);
		image_coupon_begin.setVisibility(state == CouponItemMeta.CouponRushStateType.BEGIN ? View.VISIBLE : View.GONE);
		image_coupon_end.setVisibility(state == CouponItemMeta.CouponRushStateType.END ? View.VISIBLE : View.GONE);
	}
}
