/*
 * Lets the user edit a nickname, submit it to the server and hand the accepted name back to the
 * caller. start opens the screen for a result with the current name in the NAME extra. onCreate
 * pre-fills the field and attaches a 30-character counter. The right header button checks the text
 * and runs ChangeNameTask off the main thread, and ChangeNameCallback reports the outcome.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ResultMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;

public class VipInfoRenameActivity extends FrameActivity
		implements FrameActivity.FrameHeader2btn {

	public static final String NAME = "name";

	public static void start(Activity context, String name, int requestCode) {
		Intent intent = new Intent(context, VipInfoRenameActivity.class);
		intent.putExtra(NAME, name);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Based on RESULT_FIRST_USER, so it differs from RESULT_OK; callers of start must test for
	 * this value before reading NAME.
	 */
	public static final int OK_RESULT = RESULT_FIRST_USER;

	AutoHideSoftInputEditView name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super .onCreate(savedInstanceState);
		setContentView(R.layout.vip_info_rename);
		super.initSlidingMenu();

		name = (AutoHideSoftInputEditView) findViewById(R.id.text);
		String inputtext = getIntent().getStringExtra(NAME);
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (StringUtils.isNotBlank(inputtext)) {
			name.setText(inputtext);
			name.setSelection(inputtext.length());
		}

		// The 30 here matches the length limit checked when the header button is pressed.
		ViewUtils.addTextCountUpdater(name,
				(TextView) findViewById(R.id.text_count_hint), 30,
				getActivity());
		findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view , MotionEvent paramMotionEvent) {
				// Hides the soft keyboard when a touch starts on the body; returning false leaves
				// the event unconsumed, so other handling of the touch still runs.
				if (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					ViewUtils.hideSoftInputMode( view ,getApplicationContext(),true);
				}
				return false;
			}
		});

	}

	@Override
	public void btnActionHeaderRight0(View button) {
		final String nameStr = name.getText().toString();
		if (StringUtils.isBlank(nameStr)) {
			notice("字符不能为空");
			return;
		}
		int nameLength = nameStr.length();
		// length() counts UTF-16 units, so 30 Chinese characters pass and a 31st is refused.
		if (nameStr.length() > 30) {
			notice("昵称不能超过30字符");
			return;
		}

		final ZhiyueApplication zhiyueApplication = (ZhiyueApplication) getApplication();
		new ChangeNameTask(zhiyueApplication.getZhiyueModel(), nameStr)
				.setCallback(new ChangeNameCallback() {

					@Override
					public void handle(String newname, String message,
							Exception e) {
						// Outcomes are checked in order: an exception wins, then a non-blank
						// server message means the change was refused, and only otherwise is it
						// treated as success.
						if (e != null) {
							Notice.noticeException(getActivity(), e);
						} else if (StringUtils.isNotBlank(message)) {
							notice("修改昵称失败" + "：" + message);
						} else {
							notice("修改昵称成功");
							zhiyueApplication.onUserChanged();
							// On success the task copies the submitted text, which already passed
							// the blank check, so here the result is set and the screen closes.
							if (StringUtils.isNotBlank(newname)) {
								Intent intent = new Intent();
								intent.putExtra(NAME, newname);
								setResult(OK_RESULT, intent);
								finish();
							}
						}
					}

				}).execute();
	}

	/**
	 * Calls updateUserName on a background thread. Result code 0 keeps the submitted name, any
	 * other code keeps the server message, and a thrown exception is caught and stored instead.
	 */
	private class ChangeNameTask extends AsyncTask<Void, Void, Result> {
		private ZhiyueModel zhiyueModel;
		private String name;
		ChangeNameCallback callback;

		public ChangeNameTask(ZhiyueModel zhiyueModel, String name) {
			this.zhiyueModel = zhiyueModel;
			this.name = name;
		}

		public ChangeNameTask setCallback(ChangeNameCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected Result doInBackground(Void... params) {
			Result result = new Result();
			try {
				ResultMessage rm = zhiyueModel.updateUserName(name);
				if (rm.getResult() == 0) {
					result.name = name;
				} else {
					result.message = rm.getMessage();
				}
			} catch (Exception e) {
				result.e = e;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			super .onPostExecute(result);
			// Skipped if no callback was set or the task was cancelled; onPostExecute runs on the
			// main thread, so the callback may update views.
			if (null != callback && !isCancelled()) {
				callback.handle(result.name, result.message, result.e);
			}
		}
	}

	class Result {
		String name;
		String message;
		Exception e;
	}

	public interface ChangeNameCallback {
		public void handle(String name, String message, Exception exception);
	}
}
