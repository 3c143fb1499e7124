/*
 * Runs the settings screen for one chat task, with a push-notification switch, a clear-history
 * action and, for groups only, a link to the member list. startForResult passes the task id, title
 * and type as extras, and onCreate reads them back. The switch starts from the cached ChattingTask
 * push value, and doSetPush sends each toggle through MpAsyncTask. On success it updates the
 * cached task, and on failure it puts the switch back. A confirmed clear sets the cleaned flag,
 * which survives recreation through the saved state, and finish turns it into RESULT_OK for the
 * caller.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManagers;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.MpAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

public class ChattingSettingActivity extends FrameActivityBase {

	/**
	 * Intent extra keys shared by startForResult and onCreate; both sides must use the same names.
	 */
	static final String TASKID = "TASKID";
	static final String TITLE = "TITLE";
	static final String TYPE = "TYPE";

	/**
	 * Bundle key that carries the cleaned flag across activity recreation.
	 */
	static final String CLEANED = "CLEANED";
	
	/**
	 * The caller gets RESULT_OK in onActivityResult only if history was cleared here; type is the
	 * int form that ChattingTask.taskType maps back in onCreate.
	 */
	public static void startForResult(Activity activity, int requestCode, String taskId, String title, int type) {
		Intent intent = new Intent(activity, ChattingSettingActivity.class);
		intent.putExtra(TASKID, taskId);
		intent.putExtra(TITLE, title);
		intent.putExtra(TYPE, type);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Becomes true only after a clear request returns code 0; finish reads it to choose the result
	 * code.
	 */
	private boolean cleaned = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_setting);
		initSlidingMenu(false);

		((TextView) findViewById(R.id.text_header_title)).setText(R.string.chatting_setting);
		findViewById(R.id.header_progress).setVisibility(View.GONE);

		((TextView) findViewById(R.id.msg_clean).findViewById(R.id.text_action_name)).setText(R.string.message_clean);
		((TextView) findViewById(R.id.member_view).findViewById(R.id.text_action_name)).setText(R.string.group_members_list);
		
		// Restoring the flag means a clear done before a rotation still yields RESULT_OK.
		if (savedInstanceState != null) {
			cleaned = savedInstanceState.getBoolean(CLEANED, false);
		}
		
		final String taskId = getIntent().getStringExtra(TASKID);
		final String taskTitle = getIntent().getStringExtra(TITLE);
		// A missing type extra falls back to 0 before it is mapped to a TaskType.
		final int type = getIntent().getIntExtra(TYPE, 0);
		ChattingTask.TaskType taskType = ChattingTask.taskType(type);

		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		// There may be no manager for the current user; the push default below then stays in
		// effect.
		ChattingMessageManagers cmm = application.getZhiyueModel().getChattingMessageManagers().getManagers(application.getZhiyueModel().getUserId());

		// Defaults to 1, so the switch shows as on when no cached task is found.
		int push = 1;
		if (cmm != null) {
			ChattingTask task = cmm.findChattingTask(taskId);
			if (task != null)
				push = task.getPush();
		}

		// push value above 0 means notifications are on
		((CheckBox) findViewById(R.id.push_switch)).setChecked(push > 0);

		((CheckBox) findViewById(R.id.push_switch)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				// CheckBox toggles itself before calling the click listener, so this is the state
				// the user just chose.
				boolean checked = cb.isChecked();

				doSetPush(taskId, checked);
			}
		});

		findViewById(R.id.msg_clean).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showClearDialog(taskId);
			}
		});
		
		// Only group tasks get a member-list link; for every other type the row is hidden.
		if (taskType.equals(ChattingTask.TaskType.GROUP)) {
			findViewById(R.id.member_view).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GroupPeopleInfoActivityFactory.start(getActivity(), taskId, taskTitle);
				}
			});
		} else {
			findViewById(R.id.member_view).setVisibility(View.GONE);
		}
	}

	private void showClearDialog(final String taskId) {
		// Confirming the dialog starts an asynchronous clear, and the callback below decides the
		// outcome.
		CuttDialog.createDeleteDialog(getActivity(), getLayoutInflater(), getString(R.string.msg_clear), "", getString(R.string.msg_clear_confirm), getString(R.string.msg_clear_cancel), new CuttDialog.ConfirmCallback() {

			@Override
			public void onClick(View v) {
				ZhiyueApplication application = (ZhiyueApplication) getApplication();
				new MpAsyncTask(application.getZhiyueModel()).clear(taskId, new MpAsyncTask.Callback() {

					@Override
					public void onBegin() {
					}

					@Override
					public void handle(Exception e, ActionMessage message) {
						// An exception, a null message and a nonzero code each show a notice; only
						// code 0 marks the task as cleaned.
						if (e != null) {
							Notice.noticeException(getActivity(), e);
						} else if (message == null) {
							Notice.notice(getActivity(), getActivity().getString(R.string.action_fail));
						} else if (message.getCode() != 0) {
							Notice.notice(getActivity(), getActivity().getString(R.string.action_fail) + ":" + message.getMessage());
						} else {
							cleaned = true;
						}
					}
				});
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putBoolean(CLEANED, cleaned);
	}

	@Override
	public void finish() {
		// The result is set here rather than at clear time, so every finish path, including back,
		// reports whether a clear happened.
		if (cleaned) {
			setResult(Activity.RESULT_OK);
		} else {
			setResult(Activity.RESULT_CANCELED);
		}

		super.finish();
	}

	/**
	 * b is the state the user chose, sent to the server as "1" or "0".
	 */
	private void doSetPush(final String taskId, final boolean b) {

		final ZhiyueApplication application = (ZhiyueApplication) getApplication();

		new MpAsyncTask(application.getZhiyueModel()).mpSetPush(taskId, b ? "1" : "0", new MpAsyncTask.Callback() {

			@Override
			public void onBegin() {
			}

			@Override
			public void handle(Exception e, ActionMessage message) {
				// Starts from the generic error text; server or exception detail is appended after
				// a colon when present.
				String errmsg = getActivity().getString(R.string.error_unknown);
				if (message != null) {
					// Code 0 means success: the cached task is updated so the switch matches next
					// time, and return skips the error notice.
					if (message.getCode() == 0) {

						ChattingMessageManagers cmm = application.getZhiyueModel().getChattingMessageManagers().getManagers(application.getZhiyueModel().getUserId());
						if (cmm != null) {
							ChattingTask task = cmm.findChattingTask(taskId);
							if (task != null)
								task.setPush(b ? 1 : 0);
						}
						return;
					} else {
						((CheckBox) findViewById(R.id.push_switch)).setChecked(b ? false : true);						
						if (message.getMessage() != null) {
							errmsg += (":" + message.getMessage());
						}
					}
				} else {
					((CheckBox) findViewById(R.id.push_switch)).setChecked(b ? false : true);
					if (e != null) {
						errmsg += (":" + e.getMessage());
					}
				}

				Notice.notice(getActivity(), errmsg);
			}
		});
	}
}
