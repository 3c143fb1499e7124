/*
 * Shows the users who have picked up one coupon item, one page at a time, under a header with
 * picked and used counts and a push-notify checkbox. The coupon item id comes in through the
 * intent extra set by start. Each load runs a MemberListTask that reads the paging cursor in
 * offset: a blank cursor replaces the list, a set one appends to it. The task then stores the next
 * cursor. The cursor survives recreation through the saved instance state. initMessageCheckBox
 * first reads the coupon's notify flag, and only then lets the user toggle it, sending each change
 * back as the "notify" parameter.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMetas;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.CouponAsyncTask;
import com.dormevio.zhiyue.android.view.commen.GenericListController.SetViewCallBack;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController.LoadCallBack;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import java.util.List;

public class CouponCustomerListActivity extends FrameActivityBase {

	/**
	 * Intent extra key for the coupon item id; OFFSET is the key for the paging cursor in the
	 * saved instance state.
	 */
	static final String ITEMID = "ITEMID";
	static final String OFFSET = "OFFSET";

	/**
	 * The id given here becomes couponId, which every member-page and notify request uses.
	 */
	public static void start(Activity activity, String couponItemId) {
		Intent intent = new Intent(activity, CouponCustomerListActivity.class);
		intent.putExtra(ITEMID, couponItemId);
		activity.startActivity(intent);
	}

	/**
	 * Cursor returned as "next" by the last page; null or blank means the next fetch is the first
	 * page and replaces the list.
	 */
	String offset;
	
	GenericLoadMoreListController<CouponItemMeta> listController;//领取用户列表
	View topView ; //领取总人数和已使用人数view
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (StringUtils.isNotBlank(offset))
			outState.putString(OFFSET, offset);
	}
	String couponId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_list);
		initSlidingMenu(true);
		// Kept hidden until a MemberListTask runs; its onPreExecute shows it and onPostExecute
		// hides it again.
		findViewById(R.id.header_progress).setVisibility(View.GONE);
		((TextView) findViewById(R.id.text_header_title))
				.setText(R.string.coupon_member_list);

		couponId = getIntent().getStringExtra(ITEMID);

		final ZhiyueApplication app = (ZhiyueApplication) getApplication();

		final ZhiyueScopedImageFetcher imageFetcher = app
				.createScopedImageFetcher();
		//领取用户列表顶部 概况 view
		topView = getLayoutInflater().inflate(R.layout.coupon_user_info_item,
				null);
		// The header stays hidden until a page arrives with counts; onPostExecute makes it visible
		// only on success.
		topView.setVisibility(View.INVISIBLE);
		
		if (savedInstanceState != null) {
			// Restoring the cursor lets a later loadMore continue after the pages loaded before
			// recreation.
			offset = savedInstanceState.getString(OFFSET);
		}
		//list领取用户列表
		listController = new GenericLoadMoreListController<CouponItemMeta>(
				getActivity(), R.layout.member_item,
				(LoadMoreListView) findViewById(R.id.list), topView,
				new SetViewCallBack<CouponItemMeta>() {
					@Override
					public void setData(View v, final CouponItemMeta data) {
						// Rows whose data or user is null are skipped, so none of their views or
						// click handlers are set.
						if (data != null && data.getUser() != null) {
							final CouponItemMeta user = data;
							imageFetcher.loadCroppedAvatar(user.getUser()
									.getAvatar(), 0, 0, (ImageView) v
									.findViewById(R.id.image_member));
							((TextView) v.findViewById(R.id.member_name))
									.setText(user.getUser().getName());
							((TextView) v.findViewById(R.id.member_status))
									.setText(R.string.status_field);
							// Status 0, 1 and 2 map to unused, used and expired; any other value
							// leaves the notice text unchanged.
							switch (user.getStatus()) {
							case 0:
								((TextView) v
										.findViewById(R.id.member_status_notice_info))
										.setText(R.string.status_unused);
								break;
							case 1:
								((TextView) v
										.findViewById(R.id.member_status_notice_info))
										.setText(R.string.status_used);
								break;
							case 2:
								((TextView) v
										.findViewById(R.id.member_status_notice_info))
										.setText(R.string.status_expired);
								break;
							}

							v.findViewById(R.id.btn_member_msg)
									.setOnClickListener(
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													// The signed-in user's id is compared with the row's
													// user id, so messaging yourself gives a notice
													// instead of opening a chat.
													String userId = ((ZhiyueApplication) getApplication())
															.getZhiyueModel()
															.getUserId();
													if (StringUtils.equals(
															userId, user
																	.getUser()
																	.getUserId()))
														notice(R.string.error_dont_send_to_self);
													else
														ChattingActivityFactory
																.startChatting(
																		getActivity(),
																		user.getUser()
																				.getName(),
																		user.getUser()
																				.getUserId());
												}
											});
							// The avatar and the info area both open the same user profile.
							v.findViewById(R.id.image_member)
									.setOnClickListener(
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													UserInfoActivityFactory
															.start(getActivity(),
																	user.getUser()
																			.getUserId(),
																	false);
												}
											});
							v.findViewById(R.id.info_member).setOnClickListener(
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											UserInfoActivityFactory
													.start(getActivity(),
															user.getUser()
																	.getUserId(),
															false);
										}
									});
						}
					}
				}, new LoadCallBack() {
					@Override
					public void loadNew(boolean clearData) {
						// Clearing the cursor before the task runs makes it fetch the first page
						// and call setData instead of appendData.
						CouponCustomerListActivity.this.offset = null;
						new MemberListTask().execute();
					}

					@Override
					public void loadMore(List<Object> currentData) {
						// Continues from the cursor that the last successful page stored.
						new MemberListTask().execute();
					}
				});
		// The footer stays off until a page reports hasMore.
		listController.resetFooter(false);
		//初始化"推送消息" chekkbox
		initMessageCheckBox(couponId);
	}
	//初始化"推送消息" chekkbox
	private void initMessageCheckBox(final String couponId){
		final CheckBox checkBox_coupon_notify = (CheckBox)topView.findViewById(R.id.checkBox_coupon_notify);
		final ProgressBar check_progress = (ProgressBar)topView.findViewById(R.id.check_progress);
		// The checkbox state comes from the coupon info on the server, not from the member pages.
		CouponAsyncTask couponAsyncTask = new CouponAsyncTask(((ZhiyueApplication) getApplicationContext()).getZhiyueModel());
		couponAsyncTask.getCouponInfo(couponId, new CouponAsyncTask.CouponItemCallback() {
			
			@Override
			public void onBegin() {
				// The checkbox is disabled while loading, so it can't be toggled before its real
				// state is known.
				checkBox_coupon_notify.setEnabled(false);
				check_progress.setVisibility(View.VISIBLE);
			}
			@Override
			public void handle(Exception ex, CouponItemMeta message) {
				check_progress.setVisibility(View.GONE);
				// Without the coupon info the screen can't show a valid notify state, so it shows
				// a notice and closes.
				if(ex != null || message == null){
					notice(getString(R.string.load_data_failed));
					finish();
				}else{
					// setChecked runs before the listener is attached at the next steps, so
					// setting the initial state sends no update.
					if(message.canNotify()){
						checkBox_coupon_notify.setChecked(true);
					}else{
						checkBox_coupon_notify.setChecked(false);
					}
					
				}
				checkBox_coupon_notify.setEnabled(true);
				checkBox_coupon_notify.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Checked sends "1" and unchecked sends "0" as the coupon's "notify"
						// parameter.
						String val="0";
						if(checkBox_coupon_notify.isChecked()){
							val="1";
						}
						CouponAsyncTask couponAsyncTask = new CouponAsyncTask(((ZhiyueApplication) getApplicationContext()).getZhiyueModel());
						couponAsyncTask.updateCouponParam(couponId, "notify", val, new CouponAsyncTask.CouponItemCallback() {

							@Override
							public void onBegin() {
								checkBox_coupon_notify.setEnabled(false);
								check_progress.setVisibility(View.VISIBLE);
							}
							@Override
							public void handle(Exception ex, CouponItemMeta message) {
								check_progress.setVisibility(View.GONE);
								checkBox_coupon_notify.setEnabled(true);
								// On failure only a notice is shown; the checkbox keeps the state
								// the user toggled to.
								if(ex != null) {
									CouponCustomerListActivity.this.notice(R.string.action_fail);
								}
							}
						});
					}
				});
			}
		});
	}
	/**
	 * Loads one page of members for couponId from the current offset, off the UI thread.
	 */
	class MemberListTask extends
			AsyncTask<Void, Void, CouponItemMetas> {

		@Override
		protected CouponItemMetas doInBackground(Void... params) {
			CouponItemMetas list = null;
			ZhiyueApplication app = (ZhiyueApplication) getApplication();
			try {
				// Any exception leaves list null, which onPostExecute reports with a get_fail
				// notice.
				list = app.getZhiyueModel().getCouponUsers(
						couponId, offset, null);
			} catch (Exception e) {
			}
			return list;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(CouponItemMetas result) {
			super.onPostExecute(result);
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			listController.destoryLoading();

			if (result == null) {
				notice(R.string.get_fail);
			} else {
				// A set cursor here means an earlier page was loaded, so items are appended; for
				// example, after loadNew offset is null and setData replaces the list, then the
				// stored "next" makes the following loadMore append.
				if (StringUtils.isNotBlank(offset))
					listController.appendData(result.getItems());
				else
					listController.setData(result.getItems());
				// The new cursor is stored only after the append-or-replace choice, because that
				// choice depends on the old value.
				offset = result.getNext();

				if (result.hasMore())
					listController.resetFooter(true);
				else
					listController.resetFooter(false);
				// The counts come from the first item's picked and used fields; an empty page
				// shows 0 taken and 0 used.
				int take = 0;
				int use = 0;
				if(result.size() > 0){
					take = result.get(0).getPicked();
					use = result.get(0).getUsed();
				}
				((TextView)topView.findViewById(R.id.text_take_count)).setText(String.format(getString(R.string.coupon_take_count), take + ""));
				((TextView)topView.findViewById(R.id.text_use_count)).setText(use + "");
				topView.setVisibility(View.VISIBLE);
			}
		}
	}
}
