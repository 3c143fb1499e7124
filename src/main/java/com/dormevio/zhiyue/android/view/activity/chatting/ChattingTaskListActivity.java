/*
 * Hosts the chat task list screen and forwards its lifecycle to
 * ChattingTaskListActivityController. The Meta read at creation carries an optional header title
 * and a task id to open at once, and it is written back on save so a recreated screen sees it
 * again.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

/**
 * 对话列表页；从推送进来时带着要直接打开的对话
 */
public class ChattingTaskListActivity extends FrameActivity {

	/**
	 * attachedTaskId, when not blank, is opened as a chat on the first resume; title, when not
	 * blank, replaces the default header text.
	 */
	public static class Meta {
		public String attachedTaskId;
		public String title;

		public Meta() {
		}

		public Meta(String attachedTaskId, String title) {
			this.attachedTaskId = attachedTaskId;
			this.title = title;
		}
	}

	ChattingTaskListActivityController controller;
	Meta meta;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatting_task_list);
		meta = ChattingActivityFactory.readMeta(getActivity(), savedInstanceState);
		controller = new ChattingTaskListActivityController(getActivity());
		// The controller refuses when there is no user id, so the screen closes instead of showing
		// an empty list.
		if (!controller.onCreate(savedInstanceState, meta)) {
			finish();
			return;
		}
		// Meta is passed only here; later resumes pass null, so the attached chat is not reopened
		// each time the user comes back.
		controller.onResume(meta, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped when onCreate finished early, since the controller then holds no managers or
		// adapter.
		if (controller.isCreated())
			controller.onResume(null, true);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ChattingActivityFactory.onSaveInstanceState(meta, outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		controller.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a created controller registered an application listener that needs removing.
		if (controller.isCreated())
			controller.onDestroy();
	}
}
