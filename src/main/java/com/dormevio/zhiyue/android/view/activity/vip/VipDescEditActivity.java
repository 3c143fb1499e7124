/*
 * Edits the user's profile description and keeps an unsent draft per user in UserSettings. The
 * caller's text arrives as the desc extra and is shown in the field, and a stored draft is offered
 * back through a delayed dialog. OK sends the text through an ActionTask; on a zero result code it
 * clears the draft and closes with EDIT_SUCCESS. Closing with unsent changes asks whether to keep
 * them as a draft or drop them.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.dormevio.zhiyue.android.view.widget.CuttListDialog;

public class VipDescEditActivity extends FrameActivityBase {

	/**
	 * Result codes set in finish(); EDIT_SUCCESS is returned only after an update succeeded in
	 * this session.
	 */
	public static final int EDIT_SUCCESS = 1;
	public static final int EDIT_FAILED = 2;

	private static final String DESC = "desc";

	private boolean editSuccess = false;

	/**
	 * True from onBegin until handle runs. It blocks a second submit and makes finish() show the
	 * exit dialog while a request is in flight.
	 */
	private boolean commiting = false;

	/**
	 * Baseline the field is compared against. It starts as the caller's text and becomes the sent
	 * text after success, so the exit check then sees no change.
	 */
	private String inputDesc;

	public static void startForResult(Activity activity, String desc,
			int requestCode) {
		Intent intent = new Intent(activity, VipDescEditActivity.class);
		if (StringUtils.isNotBlank(desc)) {
			intent.putExtra(DESC, desc);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	public static String getDesc(Intent intent) {
		return intent.getStringExtra(DESC);
	}

	/**
	 * Option 0 stores the field's current text as the draft and option 1 stores an empty draft.
	 * Both then close through finish(boolean) without asking again.
	 */
	private void noticeOnExist() {
		CharSequence[] items = { "保存", "放弃" };
		CuttListDialog
				.createDialog(getActivity(),
						(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE),
						"是否保存本次修改", items, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0: {
									finish(true);
									dialog.dismiss();
									break;
								}
								case 1: {
									finish(false);
									dialog.dismiss();
									break;
								}
								}
							}
						}).show();
	}

	/**
	 * Drafts are keyed by the current user's id, so the model must already hold a user.
	 */
	private void storeUserDesc(String desc) {
		ZhiyueApplication application = ((ZhiyueApplication) getApplication());
		User user = application.getZhiyueModel().getUser();
		String userId = user.getId();
		UserSettings userSettings = application.getUserSettings();
		userSettings.setUserDesc(userId, desc);
	}

	private String getStoredUserDesc() {
		ZhiyueApplication application = ((ZhiyueApplication) getApplication());
		User user = application.getZhiyueModel().getUser();
		String userId = user.getId();
		UserSettings userSettings = application.getUserSettings();
		return userSettings.getUserDesc(userId);
	}

	/**
	 * The result code is set first, so every closing path returns it, including the dialog path.
	 * The activity closes at once only when nothing is in flight and the text equals inputDesc;
	 * otherwise noticeOnExist asks first.
	 */
	@Override
	public void finish() {
		setResult(editSuccess ? EDIT_SUCCESS : EDIT_FAILED);
		AutoHideSoftInputEditView descView = (AutoHideSoftInputEditView) findViewById(R.id.desc);
		String desc = descView.getText().toString();
		if (!commiting && StringUtils.equals(desc, inputDesc)) {
			super.finish();
		} else {
			noticeOnExist();
		}
	}

	/**
	 * Calls super.finish directly, which skips the change check in finish() so the dialog is not
	 * shown again.
	 */
	private void finish(boolean save) {
		if (save) {
			AutoHideSoftInputEditView descView = (AutoHideSoftInputEditView) findViewById(R.id.desc);
			String desc = descView.getText().toString();
			storeUserDesc(desc);
		} else {
			storeUserDesc("");
		}
		super.finish();
	}

	/**
	 * Option 0 puts the stored draft into the field, and option 1 clears the stored draft. Either
	 * choice then dismisses the dialog.
	 */
	private void noticeLoadStoredDesc() {
		CharSequence[] items = { "是", "否" };
		CuttListDialog
				.createDialog(getActivity(),
						(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE),
						"继续上次修改？", items, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0: {
									AutoHideSoftInputEditView descView = (AutoHideSoftInputEditView) findViewById(R.id.desc);
									descView.setText(getStoredUserDesc());
									break;
								}
								case 1: {
									storeUserDesc("");
									break;
								}
								}
								dialog.dismiss();
							}
						}).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_desc);
		initSlidingMenu();
		inputDesc = getDesc(getIntent());
		if (StringUtils.isNotBlank(inputDesc)) {
			AutoHideSoftInputEditView descView = (AutoHideSoftInputEditView) findViewById(R.id.desc);
			descView.setText(inputDesc);
		}
		String storedUserDesc = getStoredUserDesc();
		// Prompts only when both the draft and the caller's text are non-blank. Posting it 100 ms
		// later through a Handler shows the dialog after onCreate has returned.
		if (StringUtils.isNotBlank(storedUserDesc)
				&& StringUtils.isNotBlank(inputDesc)) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					noticeLoadStoredDesc();
				}
			}, 100);
		}

		// Routes through finish() so the unsaved-change check applies.
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ViewUtils.addTextCountUpdater(
				(AutoHideSoftInputEditView) findViewById(R.id.desc),
				(TextView) findViewById(R.id.text_count_hint), 50,
				getActivity());

		final ZhiyueApplication application = (ZhiyueApplication) getApplication();
		final ZhiyueModel zhiyueModel = application.getZhiyueModel();
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (commiting) {
					Notice.notice(getActivity(), "正在提交，请稍候");
				} else {
					AutoHideSoftInputEditView descView = (AutoHideSoftInputEditView) findViewById(R.id.desc);
					final String desc = descView.getText().toString();
					// Text equal to the baseline is not sent.
					if (StringUtils.equals(desc, inputDesc)) {
						Notice.notice(getActivity(), "未发生修改");
					} else {
						new ActionTask() {
							@Override
							protected ActionMessage query() throws Exception {
								return zhiyueModel.updateUserDesc(desc);
							}
						}.setCallback(new ActionTask.ActionCallback() {
							@Override
							public void onBegin() {
								commiting = true;
							}

							@Override
							public void handle(Exception e, ActionMessage result) {
								commiting = false;
								if (e == null) {
									// Code 0 is success: the draft is cleared, editSuccess is set
									// and inputDesc is updated before finish(), so finish() sees
									// no change and closes with EDIT_SUCCESS. Any other code shows
									// the server's message and keeps the screen open.
									if (result.getCode() == 0) {
										storeUserDesc("");
										editSuccess = true;
										inputDesc = desc;
										Notice.notice(getActivity(), "修改成功");
										VipDescEditActivity.this.finish();
									} else {
										Notice.notice(getActivity(),
												"修改失败：" + result.getMessage());
									}
								} else {
									Notice.noticeException(getActivity(), e);
								}
							}
						}).execute();
					}
				}
			}
		});
		findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard on a touch down and returns false so the touch still reaches
				// the views inside.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ViewUtils.hideSoftInputMode(v,
							getApplicationContext(), true);
				}
				return false;
			}
		});
	}
}
