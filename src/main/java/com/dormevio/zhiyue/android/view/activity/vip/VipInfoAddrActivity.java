/*
 * Edits the user's address, limited to 10 characters. start opens it with the current address,
 * which prefills the field, and the header's right button saves. Save treats the help placeholder
 * as empty, rejects input that is too long and otherwise sends updateUserAddr through SetAddrTask
 * in the background. On success it returns OK_RESULT with the saved address under ADDR and
 * finishes; on failure it shows a notice and stays open.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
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

public class VipInfoAddrActivity extends FrameActivity implements FrameActivity.FrameHeader2btn{

	/**
	 * Extra key used both for the incoming current address and for the saved address in the
	 * result.
	 */
	public static final String ADDR = "address";
	public static final int OK_RESULT = 1;
	AutoHideSoftInputEditView addr;

	public static void start(Activity context, String addr, int request_code) {
		Intent intent = new Intent(context, VipInfoAddrActivity.class);
		intent.putExtra(ADDR, addr);
		context.startActivityForResult(intent, request_code);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_info_addr);
		super.initSlidingMenu();
		
		final String addrText = ((ZhiyueApplication)getApplication()).getAddrText();
		if(!StringUtils.isBlank(addrText)) {
			((TextView)findViewById(R.id.header_title)).setText(addrText);
			((TextView)findViewById(R.id.edit_title)).setText(addrText);
		}
		
		addr = (AutoHideSoftInputEditView) this.findViewById(R.id.text);
		
		String inputtext = getIntent().getStringExtra(ADDR);
		if (StringUtils.isNotBlank(inputtext)) {
			addr.setText(inputtext);
			addr.setSelection(inputtext.length());
		} else {
			// When no address is passed, a custom label leaves the field empty. Otherwise the help
			// text becomes the field's content with the cursor at its start, and save later treats
			// that text as empty.
			if(!StringUtils.isBlank(addrText)) {
				addr.setText("");
			} else {
				addr.setText(R.string.edit_addr_help);
				addr.setSelection(0);
			}
		}
		// The counter uses the same 10-character limit as the save check.
		ViewUtils.addTextCountUpdater(addr,
				(TextView) findViewById(R.id.text_count_hint), 10, getActivity());
		
		// Hides the keyboard when a touch goes down on the body and returns false, so the touch
		// still reaches the views beneath.
		findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ViewUtils.hideSoftInputMode(v, getApplicationContext(),
							true);
				}
				return false;
			}
		});
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		String nameStr = addr.getText().toString();
		// Example: saving the untouched help text sends an empty address.
		if (StringUtils.equals(nameStr, getString(R.string.edit_addr_help)))
			nameStr = "";

		// Example: an 11-character address is rejected with a notice and no request is sent.
		if (nameStr.length() > 10) {
			notice("不能超过10字符");
			return;
		}
		final ZhiyueApplication zhiyueApplication = (ZhiyueApplication) getApplication();
		new SetAddrTask(zhiyueApplication.getZhiyueModel(), nameStr).setCallback(new SetAddrCallback() {
			@Override
			public void handle(String addr, String message, Exception e) {
				if (e != null) {
					Notice.noticeException(getActivity(), e);
					return;
				}

				if (StringUtils.isNotBlank(message)) {
					notice("修改失败：" + message);
					return;
				}

				notice("修改成功");
				zhiyueApplication.onUserChanged();
				Intent intent = new Intent();
				intent.putExtra(ADDR, addr);
				setResult(OK_RESULT, intent);
				finish();
			}
		}).execute();
	}

	public interface SetAddrCallback {
		public void handle(String addr, String message, Exception e);
	}

	private class SetAddrTask extends AsyncTask<Void, Void, Result> {

		private ZhiyueModel zhiyueModel;
		private String addr;
		SetAddrCallback callback;
		public SetAddrTask(ZhiyueModel zhiyueModel, String addr) {
			this.zhiyueModel = zhiyueModel;
			this.addr = addr;
		}
		
		public SetAddrTask setCallback(SetAddrCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected Result doInBackground(Void... params) {
			Result r = new Result();
			try {
				ResultMessage rm = zhiyueModel.updateUserAddr(addr);
				// A result of 0 means success and keeps the address. Any other value keeps the
				// server message instead and leaves addr null.
				if (rm.getResult() == 0)
					r.addr = addr;
				else
					r.message = rm.getMessage();
			} catch (Exception e) {
				r.e = e;
			}

			return r;
		}
		
		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			// The callback is skipped when the task has been cancelled.
			if(callback != null && !isCancelled()) {
				callback.handle(result.addr, result.message, result.e);
			}
		}
	}

	/**
	 * Holds one outcome: addr on success, message when the server rejects the change, or e when
	 * the call threw.
	 */
	class Result {
		String addr;
		String message;
		Exception e;
	}
}
