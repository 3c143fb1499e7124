/*
 * Lets a merchant enter a message and send it as a group notice for an order item's members.
 * onCreate stores the item id and builds one OrderAsyncTask, which every send reuses. The post
 * button calls doPost, which rejects blank text and otherwise submits through memberGroupNotice.
 * Success finishes the screen. Failure shows a notice and then a retry dialog that calls doPost
 * again.
 */
package com.dormevio.zhiyue.android.view.activity.order.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

/**
 * 群发会员短信
 */
public class MemberGroupNoticeActivity extends FrameActivityBase {

	public static final String ORDER_ITEM_ID = "orderItemId";

	public static void start(Activity activity, String order_item_id) {
		Intent i = new Intent(activity, MemberGroupNoticeActivity.class);
		i.putExtra(ORDER_ITEM_ID, order_item_id);
		activity.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_group_notice);
		initSlidingMenu();

		orderItemId = getIntent().getStringExtra(ORDER_ITEM_ID);

		ZhiyueApplication app = (ZhiyueApplication) getApplication();
		app.getZhiyueModel();

		orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel());

		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.btn_post).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doPost();
			}

		});

		// Touching the body hides the soft keyboard on ACTION_DOWN. Returning false leaves the
		// touch unconsumed, so other handlers still receive it.
		findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ViewUtils.hideSoftInputMode(v, getApplicationContext(), true);
				}

				return false;
			}
		});

		AutoHideSoftInputEditView comment_edittext = (AutoHideSoftInputEditView) findViewById(R.id.text_notice);
		// Attaches a live count hint to the message field, with 42 passed as the count argument.
		ViewUtils.addTextCountUpdater(comment_edittext, (TextView) findViewById(R.id.text_count_hint), 42, getActivity());
	}

	void doPost() {
		AutoHideSoftInputEditView text_notice = (AutoHideSoftInputEditView) findViewById(R.id.text_notice);
		String message = text_notice.getText().toString();
		// Blank text is rejected locally, and no request is sent.
		if (StringUtils.isBlank(message)) {
			Notice.notice(getActivity(), R.string.content_empty_error);

		} else {

			orderAsyncTask.memberGroupNotice(message, orderItemId, new ActionTask.ActionCallback() {

				@Override
				public void onBegin() {
					// The post button is made unclickable during the request so a second tap
					// cannot send a duplicate; handle makes it clickable again before checking the
					// result.
					findViewById(R.id.btn_post).setClickable(false);
					findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
				}

				@Override
				public void handle(Exception error, ActionMessage result) {

					findViewById(R.id.btn_post).setClickable(true);
					findViewById(R.id.header_progress).setVisibility(View.GONE);

					if (error == null && result != null && result.getCode() == 0) {

						Notice.notice(getActivity(), R.string.member_group_notice_post_success);
						finish();
					} else {

						// An exception is shown as is. A null result or a non-zero code gets the
						// generic send-failure message instead.
						if (error != null) {// 发送短信失败，弹出失败对话框，有重试，取消
							Notice.noticeException(getActivity(), error);
						} else {
							Notice.notice(getActivity(), R.string.error_send_sms);
						}

						// Both kinds of failure lead to the retry dialog.
						onPostFail();
					}

				}
			});
		}
	}

	/**
	 * Retry calls doPost, which reads the message field again, so any edits made after the failure
	 * are what gets sent.
	 */
	void onPostFail() {
		CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), getString(R.string.action_fail),
				getString(R.string.action_fail_retry), getString(R.string.action_retry), false, new CuttDialog.ConfirmCallback() {

					@Override
					public void onClick(View v) {
						doPost();
					}
				});

	}

	/**
	 * Set once in onCreate from the launch extra and used by every doPost call.
	 */
	String orderItemId;

	OrderAsyncTask orderAsyncTask;
}
