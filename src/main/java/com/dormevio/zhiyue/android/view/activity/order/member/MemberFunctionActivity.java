/*
 * Lets a merchant create or edit the member-function introduction for an order item, then returns
 * the outcome to the caller. The caller passes the item id, the enabled flag and the current text
 * through startForResult. onCreate chooses the header and button labels from the enabled flag. The
 * action button either finishes at once when the text is unchanged, or submits the text through
 * OrderAsyncTask.openMember. The overridden finish hands enabled and intro back to the caller.
 */
package com.dormevio.zhiyue.android.view.activity.order.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

/**
 * 功能模块入口，在编辑功能模块以后需要返回上一页面也为修改后的信息
 */
public class MemberFunctionActivity extends FrameActivityBase {

	static final String ITEMID = "ITEMID";
	static final String ENABLED = "ENABLED";
	static final String DESC = "DESC";
	/**
	 * Both start from the launch extras and change only on a successful save or an unchanged
	 * confirm; finish returns them exactly as they are.
	 */
	boolean enabled;
	String intro = "";

	public static void startForResult(Activity activity, String id, boolean enabled, String desc, int requestCode) {
		Intent i = new Intent(activity, MemberFunctionActivity.class);
		i.putExtra(ITEMID, id);
		i.putExtra(ENABLED, enabled);
		i.putExtra(DESC, desc);
		activity.startActivityForResult(i, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_function_new);
		initSlidingMenu(true);

		findViewById(R.id.header_progress).setVisibility(View.GONE);

		final String itemId = getIntent().getStringExtra(ITEMID);
		enabled = getIntent().getBooleanExtra(ENABLED, false);
		intro = getIntent().getStringExtra(DESC);
		final ZhiyueApplication application = (ZhiyueApplication) getApplication();

		// A true flag means the function already exists, so edit labels are shown; otherwise the
		// creation labels are used.
		if (enabled) {
			((TextView) findViewById(R.id.text_header_title)).setText(R.string.member_func_edit);
			((TextView) findViewById(R.id.text_action_name)).setText(R.string.member_func_edit_confirm);
		} else {
			((TextView) findViewById(R.id.text_header_title)).setText(R.string.member_func_new);
			((TextView) findViewById(R.id.text_action_name)).setText(R.string.member_func_new_confirm);
		}
		if (StringUtils.isNotBlank(intro)) {
			((TextView) findViewById(R.id.text_intro)).setText(intro);
		}

		findViewById(R.id.text_action_name).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String text = ((TextView) findViewById(R.id.text_intro)).getText().toString();
				if (StringUtils.isBlank(text)) {
					notice(R.string.msg_say_something_member);
				} else if (StringUtils.equals(text, intro)) {// 没有编辑内容，直接返回

					// Confirming text that was left unchanged counts as success and marks the
					// function enabled, even if it was launched with enabled false.
					enabled = true;
					finish();
				} else {
					// Only non-blank text that differs from the original reaches the server; the
					// header spinner is shown in onBegin and hidden again in handle.
					new OrderAsyncTask(application.getZhiyueModel()).openMember(itemId, text,
							new OrderAsyncTask.OrderItemCallback() {

								@Override
								public void onBegin() {
									findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
								}

								@Override
								public void handle(Exception error, OrderItemMeta orderItem) {
									findViewById(R.id.header_progress).setVisibility(View.GONE);
									// Success needs both no error and a non-null item; intro is
									// set to the submitted text before finish so the caller
									// receives the saved wording.
									if (error == null && orderItem != null) {
										enabled = true;
										intro = text;
										finish();
									} else {
										notice(R.string.action_fail);
									}
								}
							});
				}
			}
		});

	}

	@Override
	public void finish() {
		// RESULT_OK is sent even when nothing was saved, so the caller has to read ENABLED and
		// DESC to learn what happened.
		Intent data = new Intent();
		data.putExtra(ENABLED, enabled);
		data.putExtra(DESC, intro);
		setResult(Activity.RESULT_OK, data);
		super.finish();
	}
}
