/*
 * Hosts the community screen and forwards its lifecycle callbacks to a
 * CommunityActivityController. onCreate reads a Meta from the launch data or saved state through
 * CommunityActivityFactory, creates the controller, and finishes at once if controller setup
 * fails. Otherwise it runs the controller's resume step once, so a requested jump to system
 * messages can happen.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;

public class CommunityActivity extends FrameActivity {

	CommunityActivityController controller;

	/**
	 * Fixed launch options for the screen; the factory reads them, and the controller hands the
	 * same object back to the factory when the instance state is saved.
	 */
	public static class Meta {
		public final String title;
		public final boolean needPost;
		public final boolean isRemote;
		public final boolean forbidFilter;
		public final String userId;
		public final ContribProvider.ContribType contribType;
		public final boolean gotoSystemMsg;

		public Meta(String title, boolean needPost, boolean isRemote, boolean forbidFilter, String userId,
				ContribProvider.ContribType contribType, boolean gotoSystemMsg) {
			this.title = title;
			this.needPost = needPost;
			this.isRemote = isRemote;
			this.forbidFilter = forbidFilter;
			this.userId = userId;
			this.contribType = contribType;
			this.gotoSystemMsg = gotoSystemMsg;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		controller.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community);
		Meta meta = CommunityActivityFactory.readMeta(getActivity(), savedInstanceState);
		controller = new CommunityActivityController(getActivity());
		// When setup returns false the activity closes and the resume step is skipped; finish then
		// reaches the controller's finish, which is already assigned by this point.
		if (!controller.onCreate(savedInstanceState, meta)) {
			finish();
			return;
		}
		controller.onResume(meta, false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		controller.onSaveInstanceState(outState);
	}

	@Override
	public void finish() {
		super.finish();
		controller.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		controller.onActivityResult(requestCode, resultCode, data);
	}

}
