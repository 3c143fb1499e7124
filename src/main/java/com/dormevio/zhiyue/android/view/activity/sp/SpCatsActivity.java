/*
 * A thin activity that hands its work to SpCatsController. onCreate sets the layout, then builds
 * the controller with a Meta carrying the title from the launching intent. Saved state and
 * activity results are forwarded to the controller. If the controller's onCreate returns false,
 * the page finishes at once.
 */
package com.dormevio.zhiyue.android.view.activity.sp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

/**
 * 服务类目页：菜单里的服务入口打开它，内容由 SpCatsController 管
 */
public class SpCatsActivity extends FrameActivity {

	/**
	 * Intent extra key shared by start and onCreate.
	 */
	static final String TITLE = "title";

	SpCatsController controller;

	/**
	 * Launch data for the controller; title is null when the intent carries no such extra.
	 */
	public static class Meta {
		public final String title;

		public Meta(String title) {
			this.title = title;
		}
	}

	public static void start(Context context, String title) {
		Intent intent = new Intent(context, SpCatsActivity.class);
		intent.putExtra(TITLE, title);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_manager);
		controller = new SpCatsController(getActivity());
		// The layout is set before the controller is created; a false return from the controller
		// closes the page right away.
		if (!controller.onCreate(savedInstanceState, new Meta(getIntent().getStringExtra(TITLE))))
			finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		controller.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		controller.onActivityResult(requestCode, resultCode, data);
	}
}
