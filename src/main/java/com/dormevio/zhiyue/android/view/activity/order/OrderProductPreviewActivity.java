/*
 * Shows a read-only preview of an order assembled from intent extras and then either publishes it
 * as a new order or saves changes to an existing one. onCreate reads the extras, picks the mode
 * from whether orderItemId is blank, settles the timestamps and works out which image to use. It
 * then asks the server for default order fields. DefaultsCallback fills the field list, builds an
 * OrderShopInfo for the controller to render, and only then wires the confirm button, so submit
 * cannot run before the fields are loaded. UpdateOrderCallback finishes the page on success, or
 * re-enables the button and offers a retry dialog that calls submit again.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderDefaultsMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderShopInfo;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单发布的预览页面
 */
public class OrderProductPreviewActivity extends FrameActivity {

	/**
	 * Request code handed to the coupon/member view once the preview has been rendered.
	 */
	protected static final int REQUEST_CODE_MEMBER = 8;
	/**
	 * A blank value means a new order and a non-blank value means an edit; this choice sets the
	 * button label, the timestamps and the branch taken in submit.
	 */
	String orderItemId;
	String orderTitle;
	String orderMemo;
	String ownerName;
	// 和User的name区别开
	String ownerNickName;
	String ownerPhone;
	String ownerAddress;

	Button btnConfirm;
	/**
	 * Starts empty, gets every default field from the server response appended to it, and is sent
	 * with each submit.
	 */
	ArrayList<OrderFieldMeta> selectedOrderFieldMetas;

	OrderAsyncTask orderAsyncTask;
	// 提交时要用的id和orderimage
	ImageDraftImpl imageDraft;
	/**
	 * After onCreate this is never null: a non-empty id means the image is already on the server,
	 * and an empty string means imageDraft has to be uploaded instead.
	 */
	String imageId;

	OrderPreviewViewController controller;
	OrderPreviewCouponMemberView couponMemberView;
	String ownerMemo;
	String openTime;
	String closeTime;
	boolean ownerCanMessage;
	String clipId;
	long createTime;
	long updateTime;
	String lat;
	String lng;

	/**
	 * Stays null when the intent carries no extra images, and is passed along unchanged to the
	 * preview and to submit.
	 */
	List<ImageDraftImpl> extraImageDrafts = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.order_preview);
		this.initSlidingMenu();
		this.menu.setTouchModeAbove(0);

		Intent intent = this.getIntent();

		orderItemId = OrderPreviewActivityFactory.getOrderItemId(intent);
		orderTitle = OrderPreviewActivityFactory.getOrderTitle(intent);
		orderMemo = OrderPreviewActivityFactory.getOrderMemo(intent);

		ownerName = OrderPreviewActivityFactory.getOwnerName(intent);
		// 读取真正的User的昵称
		ownerNickName = ((ZhiyueApplication) this.getApplication()).getZhiyueModel()
				.getUser().getName();
		ownerPhone = OrderPreviewActivityFactory.getOwnerPhone(intent);
		ownerAddress = OrderPreviewActivityFactory.getOwnerAddress(intent);
		ownerMemo = OrderPreviewActivityFactory.getOwnerMemo(intent);
		openTime = OrderPreviewActivityFactory.getOpenTime(intent);
		closeTime = OrderPreviewActivityFactory.getCloseTime(intent);
		ownerCanMessage = OrderPreviewActivityFactory.getCanMessage(intent);
		lat = OrderPreviewActivityFactory.getLat(intent);
		lng = OrderPreviewActivityFactory.getLng(intent);
		// 添加创建时间和更新时间
		createTime = OrderPreviewActivityFactory.getCreateTime(intent);
		// 如果orderItemId为空,说明是新建,更新时间直接为-1
		if (StringUtils.isBlank(orderItemId)) {
			// For a new order the creation time is now and updateTime is -1, marking an order that
			// has never been updated.
			createTime = System.currentTimeMillis();
			updateTime = -1;
			((Button) findViewById(R.id.btn_confirm))
					.setText(R.string.order_confirm_publish);
		} else {
			// An edit keeps the original creation time from the intent and stamps the update time
			// as now.
			createTime = OrderPreviewActivityFactory.getCreateTime(intent);
			updateTime = System.currentTimeMillis();
			((Button) findViewById(R.id.btn_confirm)).setText(R.string.order_save);
		}

		selectedOrderFieldMetas = new ArrayList<OrderFieldMeta>();

		// 读取传入的图片
		if (OrderPreviewActivityFactory.hasImageDraft(intent)) {
			imageDraft = OrderPreviewActivityFactory.getImageDraft(intent);
		} else {
			imageDraft = null;
		}
		// The image id is resolved in order: an explicit id extra, then the path of a draft that
		// is not local, then an empty string.
		if (OrderPreviewActivityFactory.hasImageId(intent)) {
			imageId = OrderPreviewActivityFactory.getImageId(intent);
		} else if (imageDraft != null && !imageDraft.isLocal()) {
			// Draft本身是url的情况,直接作为imageId使用
			imageId = imageDraft.getPath();
		} else {
			imageId = "";
		}

		if (OrderPreviewActivityFactory.hasExtraImageDraft(intent)) {
			extraImageDrafts = OrderPreviewActivityFactory.getExtraImageDraft(intent);
		}

		clipId = OrderPreviewActivityFactory.getClipId(intent);

		// The controller renders the order detail layout; it stays empty until DefaultsCallback
		// passes it an OrderShopInfo.
		controller = new OrderPreviewViewController(getActivity(),
				((ZhiyueApplication) getApplication()).createScopedImageFetcher(),
				false, false, true, false, false, false, false, 0);

		couponMemberView = new OrderPreviewCouponMemberView(getActivity(),
				findViewById(R.id.lay_order_coupon));

		initActivityView();

	}

	private void initActivityView() {
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) this
				.getApplicationContext()).getZhiyueModel());
		// No click listener is set on the confirm button here; it is attached only after the
		// defaults arrive without error.
		orderAsyncTask.getDefaults(new DefaultsCallback());
	}

	/**
	 * There are three paths: create with the draft, update with an already uploaded image id, or
	 * update with the draft so it can be uploaded.
	 */
	private void submit() {
		// 如果不存在orderItemId,则为创建订单.
		if (StringUtils.isBlank(orderItemId)) {
			// A new order always sends imageDraft, which may be null, together with the tag id
			// read from the launching intent.
			orderAsyncTask.defineSimpleOrder(ownerName, ownerPhone, null, null,
					ownerAddress, ownerMemo, selectedOrderFieldMetas, orderTitle,
					orderMemo, imageDraft, clipId,
					OrderPreviewActivityFactory.getTagId(this.getIntent()), openTime,
					closeTime, ownerCanMessage, extraImageDrafts, lat, lng,
					new UpdateOrderCallback());
		} else {
			// Example: an edit whose image came in as a remote URL has a non-blank imageId, so the
			// id is sent and nothing is re-uploaded.
			if (StringUtils.isNotBlank(imageId)) {
				// 图片已上传,传入imageId
				orderAsyncTask.updateSimpleOrder(ownerName, ownerPhone, null, null,
						ownerAddress, ownerMemo, selectedOrderFieldMetas, orderTitle,
						orderMemo, orderItemId, imageId, clipId, "", openTime,
						closeTime, ownerCanMessage, extraImageDrafts, lat, lng,
						new UpdateOrderCallback());
			} else {
				// Example: an edit with a newly picked local photo has imageId "", so the draft
				// itself is sent for upload.
				orderAsyncTask.updateSimpleOrder(ownerName, ownerPhone, null, null,
						ownerAddress, ownerMemo, selectedOrderFieldMetas, orderTitle,
						orderMemo, orderItemId, imageDraft, clipId, "", openTime,
						closeTime, ownerCanMessage, extraImageDrafts, lat, lng,
						new UpdateOrderCallback());
			}
		}
	}

	private void initActivityBtn() {
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the views and images held by the preview controller when the page goes away.
		controller.recycleView();
	}

	class DefaultsCallback implements OrderAsyncTask.GetDefaultsCallback {

		@Override
		public void handle(Exception e, OrderDefaultsMeta orderDefaultsMeta) {

			// The progress indicator is hidden whether the request succeeded or failed.
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			if (e != null) {
				// On failure the confirm button never receives its listener, so nothing can be
				// submitted from this page.
				Notice.noticeException(getActivity(), e);
			} else {
				// Appends the default fields in the order the server returned them; these fields
				// are sent with the order on submit.
				List<OrderFieldMeta> fileds = orderDefaultsMeta.getFields();
				for (int i = 0; i < fileds.size(); i++) {
					OrderFieldMeta item = fileds.get(i);
					selectedOrderFieldMetas.add(item);
				}

				String publisher = ((ZhiyueApplication) OrderProductPreviewActivity.this
						.getApplication()).getZhiyueModel().getUserId();
				String clipName = ((ZhiyueApplication) OrderProductPreviewActivity.this
						.getApplication()).getZhiyueModel().getAppClips()
						.getClipName(clipId);
				String tagName = ((ZhiyueApplication) OrderProductPreviewActivity.this
						.getApplication())
						.getZhiyueModel()
						.getAppClips()
						.getTagName(
								clipId,
								OrderPreviewActivityFactory
										.getTagId(OrderProductPreviewActivity.this
												.getIntent()));

				// Draft不为空而且图片已经上传和未上传两种情况
				ImageDraftImpl imageDraftImpl = null;
				// Builds the preview image: an uploaded id is wrapped as a non-local draft,
				// otherwise the local draft is used, and with neither the value stays null.
				if (StringUtils.isNotBlank(imageId)) {
					// 已经被上传的场景
					imageDraftImpl = new ImageDraftImpl(imageId, false);
				} else if (imageDraft != null) {
					// 未被上传的场景,直接使用imageDraft
					imageDraftImpl = imageDraft;
				}

				// The preview gets the same title, owner data, times and images that submit will
				// send, along with clip and tag names resolved from clipId.
				OrderShopInfo orderFullDetailMeta = new OrderShopInfo(null,
						orderTitle, orderMemo, createTime, updateTime, clipName,
						tagName, publisher, ownerName, ownerNickName, ownerPhone,
						ownerAddress, ownerMemo, ownerCanMessage, imageDraftImpl,
						lat, lng, openTime, closeTime, extraImageDrafts);

				controller.initView(orderFullDetailMeta);
				couponMemberView.setData(orderItemId, "0", null, false, "", null,
						REQUEST_CODE_MEMBER);
				// Attaching the listener last means a click always sees a filled field list.
				initActivityBtn();
			}
		}

		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
		}

	}

	class UpdateOrderCallback implements OrderAsyncTask.OrderItemCallback {

		@Override
		public void onBegin() {
			// The button is disabled for the length of the request so a second tap cannot send a
			// duplicate submission.
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			btnConfirm.setEnabled(false);
		}

		@Override
		public void handle(Exception e, OrderItemMeta message) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			if (e != null) {
				Notice.noticeException(getActivity(), e);
				// Re-enables the button and shows a retry dialog; a retry resends the same fields
				// through submit.
				btnConfirm.setEnabled(true);
				onPostFail();
			} else {
				// A status of 11 selects the create-success text; any other status, and a null
				// message, show the generic success text.
				if (message != null
						&& message.getStatus() == 11) {
					notice(R.string.order_create_success);
				} else
					notice(R.string.action_success);
				// RESULT_OK tells the calling screen that the order was saved.
				setResult(RESULT_OK);
				ZhiyueApplication zhiyueApplication = (ZhiyueApplication) getApplication();
				User user = zhiyueApplication.getZhiyueModel().getUser();
				// After the first successful publish, a user still flagged as having no shop is
				// switched to having one and the application is told the user changed.
				if (user != null && user.getShop() == User.USER_NOT_CREATED_SHOP) {
					zhiyueApplication.getZhiyueModel().getUserManager()
							.updateUserShop(User.USER_HAVE_CREATED_SHOP);
					zhiyueApplication.onUserChanged();
				}
				finish();
			}
		}
	}

	/**
	 * Clicking the dialog's retry button calls submit again with the current page state.
	 */
	void onPostFail() {
		CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
				getString(R.string.action_fail),
				getString(R.string.action_fail_retry),
				getString(R.string.action_retry), true,
				new CuttDialog.ConfirmCallback() {
					@Override
					public void onClick(View view) {
						submit();
					}
				});
	}

}
