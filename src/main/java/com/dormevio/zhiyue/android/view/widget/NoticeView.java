/*
 * Shows a per-user product notice panel from an inflated layout. If the user's settings show it as
 * dismissed, the panel stays hidden; otherwise it is shown with a close button that hides it and
 * records the dismissal under that user id.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.UserSettings;

public class NoticeView {
	
	Activity activity;
	ViewGroup noticeView;
	public NoticeView(Activity activity) {
		this.activity = activity;
		noticeView = (ViewGroup) View.inflate(activity, R.layout.layout_notice_view, null);
	}

	public void showNotice(ZhiyueApplication application) {
		final UserSettings userSettings = application.getUserSettings();
		final ZhiyueModel zhiyueModel = application.getZhiyueModel();
		if (userSettings.getProductNotice(zhiyueModel.getUserId())) {
			noticeView.findViewById(R.id.lay_show_notice).setVisibility(View.GONE);
		} else {
			noticeView.findViewById(R.id.lay_show_notice).setVisibility(View.VISIBLE);
			noticeView.findViewById(R.id.close_show_notice).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					noticeView.findViewById(R.id.lay_show_notice).setVisibility(View.GONE);
					userSettings.setProductNotice(zhiyueModel.getUserId(), true);
				}
			});

			Handler mHandler = new Handler();
			// Hides the panel after 10 seconds without recording anything, so it shows again on
			// the next showNotice call.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					noticeView.findViewById(R.id.lay_show_notice).setVisibility(View.GONE);
				}
			}, 10000);
		}
	}
	
	public ViewGroup getView() {
		return noticeView;
	}

	public View getIdView() {
		return noticeView.findViewById(R.id.lay_headline);
	}
}
