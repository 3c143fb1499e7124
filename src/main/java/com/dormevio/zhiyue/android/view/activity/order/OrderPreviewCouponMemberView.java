/*
 * Shows an order preview's coupon and membership rows inside a given root view and routes taps to
 * the coupon list or to the member activity. The root starts hidden, and setData makes it visible
 * only when at least one row has something to show. Joined status is kept in a field so the member
 * click listener, set once in setData, passes the latest value after changeJoinedStatus updates
 * it.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.coupon.ShopCouponListForCustomerActivity;
import com.dormevio.zhiyue.android.view.activity.order.member.MemberFunctionViewActivity;

/**
 * 优惠券和会员功能的显示按钮的View
 */
public class OrderPreviewCouponMemberView {

	Activity activity;

	View root;

	View couponView;
	TextView couponCountView;

	View memberView;
	TextView memberMsgView;

	/**
	 * Latest joined status, read by the member click listener when tapped rather than captured
	 * when the listener was set.
	 */
	boolean savedJoined;

	public OrderPreviewCouponMemberView(Activity activity, View root) {
		this.activity = activity;
		this.root = root;

		couponView = root.findViewById(R.id.lay_coupon);
		couponCountView = (TextView) couponView.findViewById(R.id.text_coupon_count);

		memberView = root.findViewById(R.id.lay_member);
		memberMsgView = (TextView) memberView.findViewById(R.id.text_member_msg);

		root.setVisibility(View.GONE);
	}

	/**
	 * Updates only the label text; visibility and the click listener stay as setData left them.
	 */
	public void changeJoinedStatus(boolean joined) {
		savedJoined = joined;
		if (!joined) {
			memberMsgView.setText(R.string.member_join_notice);
		} else {
			memberMsgView.setText(R.string.member_joined_status_notice);
		}
	}

	public void setData(final String itemId, String couponCount, final String memberIntro,
						boolean joined, String shopOwnerUserId, String memberEnable, final int REQUEST_CODE_MEMBER) {
		savedJoined = joined;
		// A null or non-numeric count makes Integer.valueOf throw and leaves 0, which hides the
		// coupon row; for example "3" shows it, while "0" or "abc" hide it.
		int couponCountInt=0;
		try {
			couponCountInt=  Integer.valueOf(couponCount);
		} catch (Exception e) {

		}

		if (StringUtils.isNotBlank(couponCount) && couponCountInt!=0) {
			root.setVisibility(View.VISIBLE);
			root.findViewById(R.id.hidden_with_coupon).setVisibility(View.VISIBLE);
			couponCountView.setText(String.format(activity.getString(R.string.coupon_count), couponCount));
			couponView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ZhiyueApplication) activity.getApplication()).getZhiyueModel().getUserId();
					ShopCouponListForCustomerActivity.start(activity, itemId);
				}
			});
		} else {
			couponView.setVisibility(View.GONE);
			root.findViewById(R.id.hidden_with_coupon).setVisibility(View.GONE);
		}

		// The member row needs both an intro and memberEnable exactly "1"; otherwise it and its
		// companion view are hidden.
		if (memberIntro == null || !StringUtils.equals(memberEnable, "1")) {
			memberView.setVisibility(View.GONE);
			root.findViewById(R.id.hidden_with_member).setVisibility(View.GONE);
		} else {
			root.setVisibility(View.VISIBLE);
			root.findViewById(R.id.hidden_with_member).setVisibility(View.VISIBLE);
			if (!joined) {
				memberMsgView.setText(R.string.member_join_notice);
			} else {
				memberMsgView.setText(R.string.member_joined_status_notice);
			}
			memberView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// REQUEST_CODE_MEMBER is passed through to the started activity along with the
					// item id and intro.
					MemberFunctionViewActivity.start(activity, itemId, savedJoined, memberIntro, REQUEST_CODE_MEMBER);
				}
			});
		}
	}
}
