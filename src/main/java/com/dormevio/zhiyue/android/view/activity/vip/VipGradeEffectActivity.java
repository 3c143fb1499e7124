/*
 * Shows a fixed screen about what membership grades give. onCreate loads the layout, sets the
 * header title and makes the left header button finish the activity. start opens it from another
 * activity.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

public class VipGradeEffectActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {
	/**
	 * Header views found in onCreate: the left button closes the screen and the text view shows
	 * the title.
	 */
	ImageButton imageButton;
	TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gradeeffect);
		initSlidingMenu(true);
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		textView = (TextView) findViewById(R.id.header_title);
		imageButton = (ImageButton) findViewById(R.id.btn_header_left);
		textView.setText(R.string.vip_expr_behoof_des);
		// The left header button closes this screen through back(), which only calls finish().
		imageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View vi) {
				back();

			}
		});
	}

	public static void start(Activity activity) {
		Intent intent = new Intent(activity, VipGradeEffectActivity.class);
		activity.startActivity(intent);
	}

	private void back() {
		finish();
	}
}
