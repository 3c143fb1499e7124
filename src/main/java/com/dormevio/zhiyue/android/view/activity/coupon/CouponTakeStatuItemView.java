/*
 * Drives the take-status area of a coupon screen by looking up views in the given activity by id
 * and switching their visibility to match a quantity and a Status. The constructor caches the
 * three action buttons. initView fills in the counts, chooses which button shows and sets whether
 * the buttons respond. reloadLeft redraws only the count area, and the two listener setters attach
 * real click handlers. The setters should follow initView: when inactive, initView makes the take
 * and check buttons unclickable, and only a non-null listener passed later makes them clickable
 * again.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

public class CouponTakeStatuItemView {

	/**
	 * Each value selects which single action button is shown; RUSH_END shows none of the three and
	 * switches to the sold-out views instead.
	 */
	public static enum Status {
		WAITING_BEGIN, NOT_TAKE, TAKED, RUSH_END
	}

	/**
	 * The button lookups happen once, in the constructor, so the activity's content view must
	 * already be set when this object is built, or the cached buttons are null.
	 */
	Activity activity;
	Button btnTakeCoupon;
	Button btnCheckCoupon;
	Button btnWaitingCoupon;

	public CouponTakeStatuItemView(Activity activity) {
		this.activity = activity;
		this.btnTakeCoupon = (Button) activity.findViewById(R.id.btn_take_coupon);
		this.btnCheckCoupon = (Button) activity.findViewById(R.id.btn_check_coupon);
		this.btnWaitingCoupon = (Button) activity.findViewById(R.id.btn_waiting_coupon);
	}

	/**
	 * all == -1 means unlimited stock and shows the limitless label. Otherwise both numbers are
	 * printed, so all=100 and left=37 show "37" and "100". The status then picks the button, and
	 * active decides clickability.
	 */
	public void initView(int all, int left, Status status, boolean active) {
		// 不限量的优惠券
		if (all == -1) {
			activity.findViewById(R.id.lay_coupon_leave_count).setVisibility(
					View.GONE);
			activity.findViewById(R.id.text_coupon_limitless).setVisibility(
					View.VISIBLE);
		} 
		// 限量的优惠券
		else {
			activity.findViewById(R.id.text_coupon_limitless).setVisibility(
					View.GONE);
			activity.findViewById(R.id.lay_coupon_leave_count).setVisibility(
					View.VISIBLE);
			((TextView) activity.findViewById(R.id.text_coupon_leave_count))
					.setText(Integer.toString(left));
			((TextView) activity.findViewById(R.id.text_coupon_all_count))
					.setText(Integer.toString(all));
		}

		switch (status) {
		case WAITING_BEGIN:
			btnWaitingCoupon.setVisibility(View.VISIBLE);
			btnCheckCoupon.setVisibility(View.GONE);
			btnTakeCoupon.setVisibility(View.GONE);
			break;
		case NOT_TAKE:
			btnTakeCoupon.setVisibility(View.VISIBLE);
			btnCheckCoupon.setVisibility(View.GONE);
			btnWaitingCoupon.setVisibility(View.GONE);
			break;
		case TAKED:
			btnCheckCoupon.setVisibility(View.VISIBLE);
			btnTakeCoupon.setVisibility(View.GONE);
			btnWaitingCoupon.setVisibility(View.GONE);
			break;
		// This runs after the count block above and hides both count views again, so for a
		// sold-out coupon only text_coupon_none remains, whatever all was.
		case RUSH_END:
			btnWaitingCoupon.setVisibility(View.GONE);
			btnCheckCoupon.setVisibility(View.GONE);
			btnTakeCoupon.setVisibility(View.GONE);
			activity.findViewById(R.id.btn_coupon_rush_end).setVisibility(
					View.VISIBLE);
			activity.findViewById(R.id.lay_coupon_leave_count).setVisibility(
					View.GONE);
			activity.findViewById(R.id.text_coupon_limitless).setVisibility(
					View.GONE);
			activity.findViewById(R.id.text_coupon_none).setVisibility(
					View.VISIBLE);
			break;
		// Switching on a null status throws NullPointerException before this is reached, so
		// callers must always pass a value.
		default:
			break;
		}

		// The waiting button never responds to clicks, whatever active is.
		btnWaitingCoupon.setClickable(false);
		// The installed listeners do nothing when clicked; setTakeListener and
		// setCheckCouponListener replace them with working handlers.
		if (active) {
			btnTakeCoupon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					return;
				}
			});
			btnCheckCoupon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					return;
				}
			});
		} else {
			btnTakeCoupon.setClickable(false);
			btnCheckCoupon.setClickable(false);
		}
	}

	/**
	 * Repeats the count branch of initView without touching the buttons, so it can refresh the
	 * remaining number after a take.
	 */
	public void reloadLeft(int all, int left) {
		// 不限量的优惠券
		if (all == -1) {
			activity.findViewById(R.id.lay_coupon_leave_count).setVisibility(
					View.GONE);
			activity.findViewById(R.id.text_coupon_limitless).setVisibility(
					View.VISIBLE);
		} 
		// 限量的优惠券
		else {
			activity.findViewById(R.id.text_coupon_limitless).setVisibility(
					View.GONE);
			activity.findViewById(R.id.lay_coupon_leave_count).setVisibility(
					View.VISIBLE);
			((TextView) activity.findViewById(R.id.text_coupon_leave_count))
					.setText(Integer.toString(left));
			((TextView) activity.findViewById(R.id.text_coupon_all_count))
					.setText(Integer.toString(all));
		}
	}

	/**
	 * A null callback leaves clickability unchanged and clears the listener; a non-null one also
	 * re-enables a button that initView disabled.
	 */
	public void setTakeListener(View.OnClickListener callback) {
		if (callback != null)
			btnTakeCoupon.setClickable(true);
		btnTakeCoupon.setOnClickListener(callback);
	}

	public void setCheckCouponListener(View.OnClickListener callback) {
		if (callback != null)
			btnCheckCoupon.setClickable(true);
		btnCheckCoupon.setOnClickListener(callback);
	}
}
