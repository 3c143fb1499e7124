/*
 * A list adapter for order/shop items that drops null entries and reuses row views through a view
 * holder stored in each row's tag. In liked-list mode each row gets a swipe-to-delete touch
 * controller. A touch on the call button only sets the clickCall flag, so the row's click callback
 * then dials instead of opening the item. Deleting asks for confirmation, sends an unlike request
 * and removes the row once the server answers with code 0. Calling asks for confirmation, dials
 * the owner's number, records the call and, if that succeeds, increments the shown call count.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.LeftSlipDeleteAnimation;

import java.util.ArrayList;
import java.util.List;

public class OrderShopAdapter extends BaseAdapter {

	/**
	 * Never holds null entries, since every insertion goes through addListData.
	 */
	private List<OrderItemMeta> typeList = new ArrayList<OrderItemMeta>(0);
	private boolean hasMore;
	private Activity activity;
	private LayoutInflater layoutInflater;
	private ZhiyueScopedImageFetcher imageFetcher;
	private String orderTypeId;
	private boolean isLikedList;
	private ProgressBar progressBar;
	private int requestCodeForShowShop;

	/**
	 * Swaps in a fresh list instance, so a list obtained earlier from getList no longer tracks the
	 * adapter.
	 */
	public void setList(List<OrderItemMeta> list, boolean hasMore) {
		typeList = new ArrayList<OrderItemMeta>(0);
		addListData(list);
		this.hasMore = hasMore;
		notifyDataSetChanged();
	}

	/**
	 * Skips null items, so [a, null, b] adds two rows; the list argument itself must not be null.
	 */
	private void addListData(List<OrderItemMeta> list) {
		for (OrderItemMeta orderItemMeta : list) {
			if (orderItemMeta != null)
				typeList.add(orderItemMeta);
		}
	}

	public void clear() {
		typeList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Returns the live backing list; changing it without notifyDataSetChanged leaves the view out
	 * of date.
	 */
	public List<OrderItemMeta> getList() {
		return typeList;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	/**
	 * @param requestCodeForShowShop
	 *            : 点击列表进入浏览页面时startActivityForResult使用的请求码
	 */
	public OrderShopAdapter(List<OrderItemMeta> list, boolean isLikedList,
			boolean hasMore, LayoutInflater layoutInflater, Activity activity,
			ZhiyueScopedImageFetcher imageFetcher, ProgressBar progressBar,
			int requestCodeForShowShop) {
		addListData(list);
		this.hasMore = hasMore;
		this.layoutInflater = layoutInflater;
		this.activity = activity;
		this.imageFetcher = imageFetcher;
		this.isLikedList = isLikedList;
		this.progressBar = progressBar;
		this.requestCodeForShowShop = requestCodeForShowShop;
	}

	@Override
	public int getCount() {
		return typeList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is just its position, so ids change when an earlier row is removed.
		return position;
	}

	/**
	 * A single flag shared by every row: the call button's touch sets it, and the row click
	 * callback reads it and then clears it.
	 */
	boolean clickCall = false;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OrderItemMeta orderItemMeta = typeList.get(position);
		View itemView = convertView;
		// A recycled view without a holder tag is replaced so the cast below always finds a
		// holder.
		if (itemView == null || itemView.getTag() == null) {
			itemView = createView();
		}
		OrderShopAdapterViewHolder holder = (OrderShopAdapterViewHolder) itemView
				.getTag();
		final View view = itemView;
		holder.setData(orderItemMeta, activity, isLikedList, imageFetcher);
		// Only liked lists get the swipe-delete and call-button handling; other lists just bind
		// data.
		if (isLikedList) {
			initTouchController(orderItemMeta, view);
			holder.btn_call.setClickable(false);
			// 拨打按钮本身不处理click,只做标记,把click事件交给上一层
			holder.btn_call.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					clickCall = true;
					// Returning false lets the touch keep going to the row, whose slip controller
					// turns it into a click.
					return false;
				}
			});
		}
		return itemView;
	}

	private void initTouchController(final OrderItemMeta orderItemMeta,
			final View view) {
		final ZhiyueApplication app = (ZhiyueApplication) activity
				.getApplication();
		// The delete reveal width is 75dp converted to pixels, e.g. 150px at density 2.
		final LeftSlipDeleteAnimation slipController = new LeftSlipDeleteAnimation(
				(int) (75 * app.getDisplayMetrics().density),
				view.findViewById(R.id.btn_delete),
				view.findViewById(R.id.move_area),
				new LeftSlipDeleteAnimation.ClickCallback() {

					@Override
					public void onClick(View v) {
						// If the click began on the call button, the call dialog is shown instead
						// of opening the item page.
						if (clickCall) {
							OrderShopAdapterViewHolder holder = (OrderShopAdapterViewHolder) view
									.getTag();
							onCall(orderItemMeta, holder.text_call_count);
						} else {
							OrderPreviewActivityFactory.startForLiked(activity,
									orderItemMeta, requestCodeForShowShop);
						}
						// Clearing the flag after every click keeps one call tap from affecting
						// later clicks.
						clickCall = false;
					}

					@Override
					public void onDelete(View v) {
						CuttDialog.createDeleteDialog(
								activity,
								layoutInflater,
								activity.getString(R.string.shop_liked_delete),
								activity.getString(R.string.shop_liked_delete_confirm),
								new CuttDialog.ConfirmCallback() {

									@Override
									public void onClick(View v) {
										OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
												((ZhiyueApplication) activity
														.getApplicationContext())
														.getZhiyueModel());
										orderAsyncTask.unlikeOrder(
												orderItemMeta.getItemId(),
												new ActionTask.ActionCallback() {

													@Override
													public void onBegin() {
														// The row stops taking clicks while the unlike
														// request is running.
														view.setClickable(false);
														if (progressBar != null)
															progressBar
																	.setVisibility(View.VISIBLE);
													}

													@Override
													public void handle(
															Exception e,
															ActionMessage message) {
														if (progressBar != null)
															progressBar
																	.setVisibility(View.GONE);
														// A request counts as failed on an exception, a null
														// message or a nonzero code; the row becomes
														// clickable again and the item stays.
														if (e != null
																|| message == null
																|| message.getCode() != 0) {
															view.setClickable(true);
															if (e != null)
																Notice.noticeException(
																		activity,
																		e);
															else
																Notice.notice(
																		activity,
																		R.string.shop_undo_like_failed);
														} else {
															// Removes the item by object identity or equality
															// and refreshes the list.
															typeList.remove(orderItemMeta);
															notifyDataSetChanged();
														}
													}
												});
									}
								});
					}

					@Override
					public void onAnimation(View animation) {
						// Starting a swipe cancels any pending call flag so the swipe is not read
						// as a call.
						clickCall = false;
					}
				});

		// Every touch on the row goes to the slip controller, which decides between click, swipe
		// and delete.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return slipController.onTouch(v, event);

			}
		});
	}

	private View createView() {
		// The row is inflated without a parent, and its holder is stored as the tag that getView
		// checks for.
		View itemView = layoutInflater.inflate(R.layout.shop_list_item, null);
		OrderShopAdapterViewHolder viewHolder = new OrderShopAdapterViewHolder(
				itemView);
		itemView.setTag(viewHolder);
		return itemView;
	}

	/**
	 * Shows a confirmation that includes the owner's phone number before dialing.
	 */
	private void onCall(final OrderItemMeta orderItemMeta,
			final TextView text_call_count) {
		CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(),
				activity.getString(R.string.called_action_title), String
						.format(activity.getString(R.string.called_action_content),
								orderItemMeta.getOwnerTel()),
				activity.getString(R.string.called_action), true,
				new CuttDialog.ConfirmCallback() {

					@Override
					public void onClick(View v) {
						if (orderItemMeta != null) {
							ViewUtils.callTelephone(activity, "tel:"
									+ orderItemMeta.getOwnerTel());
							// A call is only reported to the server when the item has an id.
							if (!StringUtils.isBlank(orderItemMeta.getItemId())) {
								new UserClickCommiter((ZhiyueApplication) activity
										.getApplication()).commitShopTel(
										orderItemMeta.getOwnerTel(),
										orderItemMeta.getItemId(),
										new UserClickCommiter.UserClickCommiterCallback() {

											@Override
											public void handle(Exception e,
													ActionMessage am) {
												// The count is raised only after the server
												// confirms, e.g. 3 becomes 4, and the count label is
												// then shown.
												if (e == null && am != null) {
													orderItemMeta
															.setTimes(orderItemMeta
																	.getTimes() + 1);
													text_call_count
															.setText(String
																	.format(activity
																			.getString(R.string.called_count),
																			orderItemMeta.getTimes()));
													text_call_count
															.setVisibility(View.VISIBLE);
												}
											}
										});
							}
						}
					}
				});
	}
}
