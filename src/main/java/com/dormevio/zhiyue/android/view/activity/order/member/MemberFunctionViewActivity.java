/*
 * Shows the member introduction for an order item and lets the user join or leave. All state lives
 * in the launching Intent's extras. initView reads them, and after a successful join or unjoin the
 * code rewrites JOINED in getIntent() and calls initView again to rebuild the screen. A user who
 * is missing or anonymous is sent to VipLoginActivity first, and onActivityResult resumes the join
 * when login reports back. finish returns the current joined flag and item id to the caller.
 */
package com.dormevio.zhiyue.android.view.activity.order.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

/**
 * 功能模块非编辑页面入口，处理加入、退出会员以及商户名称、电话的显示
 */
public class MemberFunctionViewActivity extends FrameActivityBase {

	public static final String ITEMID = "ITEMID";
	public static final String JOINED = "JOINED";
	static final String UCENTER = "UCENTER";
	static final String DESC = "DESC";
	static final String PHONE = "PHONE";
	static final String SHOP = "SHOP";
	/**
	 * joined mirrors the JOINED extra as of the last initView pass; finish reports this value.
	 */
	boolean joined;
	boolean isUserCenter;
	String intro = "";

	/**
	 * Plain entry outside the user center, with empty shop name and phone. It still goes through
	 * startForResult, so the caller's request code gets the joined result.
	 */
	public static void start(Activity activity, String id, boolean joined, String desc, int REQUEST_CODE_MEMBER) {
		startForResult(activity, id, joined, false, desc, "", "", REQUEST_CODE_MEMBER);
	}

	public static void startForResult(Activity activity, String id, boolean joined, boolean isUserCenter,
			String desc, String shopName, String shopPhone, int requestCode) {
		Intent i = new Intent(activity, MemberFunctionViewActivity.class);
		i.putExtra(ITEMID, id);
		i.putExtra(JOINED, joined);
		i.putExtra(UCENTER, isUserCenter);
		i.putExtra(DESC, desc);
		i.putExtra(SHOP, shopName);
		i.putExtra(PHONE, shopPhone);
		activity.startActivityForResult(i, requestCode);
	}

	/**
	 * Request code for the login screen started from the join button; onActivityResult matches on
	 * it to resume joining.
	 */
	protected static final int REQUEST_CODE_LOGIN_FOR_MEMBER = 9;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_LOGIN_FOR_MEMBER:
			// Only a result code of 1 from the login screen continues to join; RESULT_OK (-1), a
			// cancel or any other code leaves the screen unchanged.
			if (resultCode == 1) {
				join();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_function_view);
		initSlidingMenu(true);

		findViewById(R.id.header_progress).setVisibility(View.GONE);

		((TextView) findViewById(R.id.text_header_title)).setText(R.string.member_intro);

		initView();
	}

	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra(JOINED, joined);
		// The item id is copied from the incoming intent so the caller can tell which item the
		// joined flag belongs to.
		data.putExtra(ITEMID, getIntent().getStringExtra(ITEMID));
		setResult(Activity.RESULT_OK, data);
		super.finish();
	}

	/**
	 * Can run many times, so it re-reads every extra and sets the visibility of both button
	 * layouts on each pass. New click listeners replace the ones from the previous pass.
	 */
	void initView() {

		final String itemId = getIntent().getStringExtra(ITEMID);
		joined = getIntent().getBooleanExtra(JOINED, false);
		isUserCenter = getIntent().getBooleanExtra(UCENTER, false);
		intro = getIntent().getStringExtra(DESC);
		final ZhiyueApplication application = (ZhiyueApplication) getApplication();

		if (StringUtils.isNotBlank(intro)) {
			((TextView) findViewById(R.id.text_intro)).setText(intro);
		}

		// Joined users see the unjoin button. The user-center variant also shows shop details, and
		// the other variant shows the first-time member layout.
		if (joined) {// 已经是会员，显示会员提示和退出按钮
			if (isUserCenter) {// 获取商户名、手机信息
				findViewById(R.id.lay_first).setVisibility(View.GONE);
				View notFirstView = findViewById(R.id.lay_not_first);
				notFirstView.setVisibility(View.VISIBLE);
				// Shop name and phone come only from startForResult; start passes empty strings
				// for both.
				final String shopName = getIntent().getStringExtra(SHOP);
				final String phone = getIntent().getStringExtra(PHONE);
				((TextView) notFirstView.findViewById(R.id.text_shop_name)).setText(shopName);
				((TextView) notFirstView.findViewById(R.id.text_shop_phone)).setText(phone);

				notFirstView.findViewById(R.id.btn_call).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A confirmation dialog with the phone number formatted into its message
						// appears before anything is dialed.
						CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), getString(R.string.called_action_title),
								String.format(getString(R.string.called_action_content), phone), getString(R.string.called_action), true,
								new CuttDialog.ConfirmCallback() {
									@Override
									public void onClick(View v) {
										// The number is prefixed with the tel: scheme to form the
										// dial URI.
										ViewUtils.callTelephone(getActivity(), "tel:" + phone);
									}
								});
					}
				});
			} else {
				findViewById(R.id.lay_first).setVisibility(View.VISIBLE);
				findViewById(R.id.lay_not_first).setVisibility(View.GONE);
			}
			findViewById(R.id.lay_join_button).setVisibility(View.GONE);
			findViewById(R.id.lay_unjoin_button).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.lay_unjoin_button).findViewById(R.id.text_action_name)).setText(R.string.member_unjoin);
			findViewById(R.id.lay_unjoin_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Unjoining goes through a delete-style confirmation, and the request is only
					// sent from its confirm callback.
					CuttDialog.createDeleteDialog(getActivity(), getLayoutInflater(), getString(R.string.member_unjoin_confirm), null,
							getString(R.string.member_unjoin_btn), new CuttDialog.ConfirmCallback() {
								@Override
								public void onClick(View v) {
									new OrderAsyncTask(application.getZhiyueModel()).unjoinMember(itemId,
											new ActionTask.ActionCallback() {
												@Override
												public void onBegin() {
													findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
												}

												@Override
												public void handle(Exception error, ActionMessage result) {
													findViewById(R.id.header_progress).setVisibility(View.GONE);
													// Success needs no error, a non-null result and code
													// 0; any other outcome only shows a failure notice
													// and keeps the joined state.
													if (error == null && result != null && result.getCode() == 0) {
														// The intent extra is changed rather than the field,
														// because initView re-reads joined from the intent
														// and would overwrite a field-only change.
														getIntent().putExtra(JOINED, false);
														initView();
													} else {
														notice(R.string.action_fail);
													}
												}
											});
								}
							});

				}
			});

		} else {
			findViewById(R.id.lay_first).setVisibility(View.GONE);
			findViewById(R.id.lay_unjoin_button).setVisibility(View.GONE);
			findViewById(R.id.lay_join_button).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.lay_join_button).findViewById(R.id.text_action_name)).setText(R.string.member_join);
			findViewById(R.id.lay_join_button).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					User user = application.getZhiyueModel().getUser();
					// A missing or anonymous user is asked to log in first; the join continues
					// later through onActivityResult.
					if (user == null || user.isAnonymous()) {

						CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), getString(R.string.ask_login),
								getString(R.string.action_ask_login), getString(R.string.btn_login), true, new CuttDialog.ConfirmCallback() {
									@Override
									public void onClick(View v) {
										VipLoginActivity.startForResult(getActivity(), REQUEST_CODE_LOGIN_FOR_MEMBER);
									}
								});
					} else {
						MemberFunctionViewActivity.this.join();
					}
				}
			});

		}
	}

	/**
	 * Shared by the join button and the post-login path. It reads the item id from the intent
	 * again and asks for confirmation before calling joinMember.
	 */
	private void join() {
		final String itemId = getIntent().getStringExtra(ITEMID);
		final ZhiyueApplication application = (ZhiyueApplication) getApplication();

		CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), getString(R.string.member_join_confirm), null,
				getString(R.string.member_join_btn), true, new CuttDialog.ConfirmCallback() {
					@Override
					public void onClick(View v) {
						new OrderAsyncTask(application.getZhiyueModel()).joinMember(itemId, new ActionTask.ActionCallback() {
							@Override
							public void onBegin() {
								findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
							}

							@Override
							public void handle(Exception error, ActionMessage result) {
								findViewById(R.id.header_progress).setVisibility(View.GONE);
								if (error == null && result != null && result.getCode() == 0) {
									// As with unjoin, the intent extra is flipped so the rebuilt
									// view shows the unjoin state.
									getIntent().putExtra(JOINED, true);
									initView();
								} else {
									notice(R.string.action_fail);
								}
							}
						});
					}
				});
	}
}
