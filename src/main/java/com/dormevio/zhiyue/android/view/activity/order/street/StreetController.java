/*
 * Drives a screen with two product lists, a selected list fetched as street type "1" and a
 * location-based group list fetched as type "2", switched by a pair of bottom tabs. onCreate
 * builds both GenericLoadMoreListControllers, whose load callbacks call loadData; loadData asks
 * OrderAsyncTask.loadAppStreet for a page, then fills that list and its header of headlines and
 * columns. Location runs alongside: beginLocate stores a fix in lbs as "longitude,latitude", every
 * later loadData sends it, and setVisibleType uses it to choose between the group list and a
 * locate status panel. Rush products in the selected list get a live countdown from a one-second
 * Handler loop over rushProductMaps, which drops each product once its status leaves 1 or 2.
 * onResume and onPause restart and halt location and that loop, and onDestroy releases them.
 */
package com.dormevio.zhiyue.android.view.activity.order.street;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.StreetMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker.ImageQuery;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.sub.ListViewOrderLocationController;
import com.dormevio.zhiyue.android.view.activity.order.OrderDetailEditActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderListActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductDetailEditActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductDetailInfoActivity;
import com.dormevio.zhiyue.android.view.activity.order.ShopMapLocationActivity;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.MainListColumnSelector;
import com.dormevio.zhiyue.android.view.widget.MainListHeadLine;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public class StreetController extends ActivityController {

	/**
	 * Seconds per day, hour and minute, used by initRushStatus to split a remaining time in
	 * seconds into the four countdown fields.
	 */
	static final long DayToSecond = 24 * 60 * 60;
	static final long HourToSecond = 60 * 60;
	static final long MiniteToSecond = 60;

	/**
	 * Countdown panel background, color_waiting for status 1 and color_doing for status 2 in
	 * initRushStatus.
	 */
	static final int color_waiting = Color.parseColor("#2ecc71");// 未开始
	static final int color_doing = Color.parseColor("#ff6b50");// 进行中

	ZhiyueApplication application;
	ZhiyueModel zhiyueModel;
	ZhiyueScopedImageFetcher imageFetcher;
	/**
	 * Rush products whose countdown is still live, keyed by product id so rebinding a row replaces
	 * its entry rather than adding a second one; null until the first rush row registers, and set
	 * back to null by stopTimeChange.
	 */
	private TreeMap<String, RushProductHolder> rushProductMaps;

	/**
	 * Controller for the selected list (street type "1"), and below it the group list (type "2");
	 * both are built in onCreate before anything reloads them.
	 */
	GenericLoadMoreListController selectedListController;
	GenericLoadMoreListController groupListController;
	
	/**
	 * Created on first headline use and then shared by every headline pager built in
	 * initHeaderView.
	 */
	MainListHeadLineListerner mainListHeadLineListerner;

	/**
	 * Set at the end of onCreate and reported by isCreated.
	 */
	boolean created = false;
	/**
	 * True while the group tab is shown; the refresh button reads it to pick the list to reload,
	 * and the location callbacks pass it back to setVisibleType to keep the current tab.
	 */
	boolean isGroupVisible = false;
	/**
	 * Default request codes 1, 2 and 3, shifted by the three-argument constructor.
	 */
	int REQUEST_ADD_PRODUCT_GROUP = 1;
	int REQUEST_ADD_SHOP = 2;
	int REQUEST_LOGIN_FOR_ADD = 3;

	/**
	 * Used as a set: ids of products whose recommendation text was expanded, so a rebound row for
	 * the same product stays expanded.
	 */
	Map<String, String> productRecommendMap = new TreeMap<String, String>();
	/**
	 * Location sent with each street request, as "longitude,latitude"; null until a location
	 * callback sets it, and "" when location is unavailable.
	 */
	String lbs;
	/**
	 * Shared by the 3-second fallback in beginLocate and the location callbacks; once a callback
	 * sets it, the fallback does nothing.
	 */
	boolean locateEnd = false;

	// 定位
	ListViewOrderLocationController listViewOrderLocationController;

	/**
	 * Uses no container and keeps the default request codes 1, 2 and 3.
	 */
	public StreetController(Activity activity) {
		super(activity, null);
	}

	/**
	 * Each request code is requestCodeBase plus 1, 2 or 3; with a base of 100 the codes become
	 * 101, 102 and 103, and onActivityResult compares against these shifted values.
	 */
	public StreetController(Activity activity, ViewGroup container,
			int requestCodeBase) {
		super(activity, container);
		this.REQUEST_ADD_PRODUCT_GROUP = requestCodeBase + 1;
		this.REQUEST_ADD_SHOP = requestCodeBase + 2;
		this.REQUEST_LOGIN_FOR_ADD = requestCodeBase + 3;
	}

	@Override
	public boolean isCreated() {
		return created;
	}

	/**
	 * Order matters: both list controllers exist before beginLocate, because a location fix
	 * reloads groupListController, and before the refresh listener that reloads them. The selected
	 * tab is shown first. Anonymous users tapping text_add_product_group are sent to login under
	 * REQUEST_LOGIN_FOR_ADD, and onActivityResult re-enters doAddGroup when that login returns.
	 */
	@Override
	public boolean onCreate(Bundle savedInstanceState, Object input) {
		// The sliding menu is set up only when the base class asks for it.
		if (isNeedSlideMenu())
			new MenuSetter(getActivity()).initSlidingMenu(0);
		// Application and model are read first because the list binders, loadData and the
		// add-group click all use them.
		application = (ZhiyueApplication) getApplication();
		zhiyueModel = application.getZhiyueModel();

		// One scoped image fetcher serves product images, shop icons and the header widgets of
		// this controller.
		imageFetcher = application.createScopedImageFetcher();

		// Built before beginLocate, which starts location through it.
		listViewOrderLocationController = new ListViewOrderLocationController(
				activity);
		loadStreetSelected();
		loadStreetGroup();

		beginLocate();
		// 设置默认的tab
		setVisibleType(false);

		// 发起拼单
		findViewById(R.id.text_add_product_group).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Adding a group needs a logged-in user; an anonymous user only gets the
						// confirm dialog, whose button starts login, and the add is not run now.
						if (zhiyueModel.isUserAnonymous()) {
							CuttDialog
									.createConfirmDialog(
											getActivity(),
											getActivity().getLayoutInflater(),
											getString(R.string.ask_login),
											getString(R.string.action_ask_login),
											getString(R.string.btn_login),
											true,
											new CuttDialog.ConfirmCallback() {
												@Override
												public void onClick(View view) {
													VipLoginActivity
															.startForResult(
																	getActivity(),
																	REQUEST_LOGIN_FOR_ADD);
												}
											});
							return;
						}
						doAddGroup();
					}
				});
		// 刷新列表
		findViewById(R.id.btn_header_refresh).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reloads only the list on the visible tab, with force set.
						if (isGroupVisible)
							groupListController.reload(true);
						else
							selectedListController.reload(true);
					}
				});

		// When the base class says the screen should finish, the back button is shown and closes
		// the host activity; otherwise it is hidden.
		if (isNeedFinish()) {
			findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
			// 返回主页
			findViewById(R.id.btn_back).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							getActivity().finish();
						}
					});
		} else {
			findViewById(R.id.btn_back).setVisibility(View.GONE);
		}

		// Marked created only after every listener is in place.
		created = true;
		return true;
	}
	
	

	/**
	 * Starts a location request with a 3-second fallback. If neither onNotEnable nor onGetLocation
	 * has set locateEnd by then, the fallback shows location as unusable and refreshes tab
	 * visibility, leaving lbs as it was. The callbacks do not check locateEnd, so a fix that
	 * arrives after the fallback still sets lbs and reloads the group list. Called from onCreate
	 * and again from each onResume.
	 */
	private void beginLocate() {
		// Reset so the new fallback can act for this attempt.
		locateEnd = false;
		((TextView) findViewById(R.id.text_locate_status))
				.setText(R.string.product_clip_locating);
		// A no-argument Handler is bound to the calling thread's looper, so the fallback runs on
		// that thread.
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// A callback has already answered, so the fallback leaves the status alone.
				if (locateEnd)
					return;
				locateEnd = true;
				((TextView) findViewById(R.id.text_locate_status))
						.setText(R.string.product_clip_location_unusable);
				// 设置是否可见
				setVisibleType(isGroupVisible);
			}
		};
		// Fires 3000 ms after the request starts.
		handler.postDelayed(r, 3000);
		listViewOrderLocationController
				.startLocation(new ListViewOrderLocationController.Callback() {

					@Override
					public void onNotEnable() {
						// An empty lbs keeps the group tab on its locate status panel instead of
						// its list.
						lbs = "";
						locateEnd = true;
						((TextView) findViewById(R.id.text_locate_status))
								.setText(R.string.product_clip_location_unusable);
						// 设置是否可见
						setVisibleType(isGroupVisible);
					}

					@Override
					public void onGetLocation(final AMapLocation location) {
						// Longitude first, then latitude, joined by a comma; a fix at longitude
						// 116.4 and latitude 39.9 gives "116.4,39.9".
						lbs = Double.toString(location.getLongitude()) + ","
								+ Double.toString(location.getLatitude());
						// Marks the attempt answered, then reloads the group list with force so
						// loadData sends the new lbs; the selected list is not reloaded.
						locateEnd = true;
						((TextView) findViewById(R.id.text_locate_status))
								.setText(R.string.product_clip_located);
						// 重新请求
						groupListController.reload(true);
						// 设置是否可见
						setVisibleType(isGroupVisible);
					}

					// Shows the locating text again whenever the location controller restarts
					// updates.
					@Override
					public void beginLocationUpdate() {
						((TextView) findViewById(R.id.text_locate_status))
								.setText(R.string.product_clip_locating);
					}

				});
	}

	/**
	 * Stops location updates; called from onPause.
	 */
	private void stopLocate() {
		listViewOrderLocationController.stopLocationUpdate();
	}

	/**
	 * Asks for the user's defined orders and routes by how many come back. Exactly one opens the
	 * order list and then, on top of it, the edit screen for that item; more than one opens the
	 * order list with its flag set; none opens OrderDetailEditActivity under REQUEST_ADD_SHOP. An
	 * error or a null list shows the load-failed notice, with the error message appended when
	 * there is one.
	 */
	private void doAddGroup() {
		new OrderAsyncTask(zhiyueModel).loadNewDefinedOrders(
				new OrderAsyncTask.DefinedOrderListCallback() {

					@Override
					public void onBegin() {
						notice(R.string.loading_location);
					}

					@Override
					public void handle(Exception error,
							OrderItemMetas definedOrderList, int page,
							boolean finish) {
						if (error == null && definedOrderList != null) {
							if (definedOrderList.size() == 1) {
								// 跳转到该商家
								OrderListActivity.start(getActivity());
								// 进入拼单详情
								OrderItemMeta definedItem = definedOrderList
										.get(0);
								// The sells count is passed as a string built from getSells; rate,
								// pay and cash flags come from the same item, and the result
								// returns under REQUEST_ADD_PRODUCT_GROUP.
								OrderProductDetailEditActivity
										.start(getActivity(),
												null,
												definedItem.getItemId(),
												definedItem.getOwnerAvatar(),
												definedItem.getOwnerUserName(),
												"" + definedItem.getSellStat()
														.getSells(),
												definedItem.getSellStat()
														.getRate(),
												definedItem.canPay(),
												definedItem.canCash(),
												true, REQUEST_ADD_PRODUCT_GROUP);
							} else if (definedOrderList.size() > 1) {
								OrderListActivity.start(getActivity(), true);
							} else
								OrderDetailEditActivity.start(getActivity(),
										null, true, true, REQUEST_ADD_SHOP);
						} else {
							notice(getString(R.string.load_data_failed)
									+ (error != null ? error.getMessage() : ""));
						}
					}
				}, false);
	}

	/**
	 * Starts the one-second countdown loop when at least one rush product is tracked; with a null
	 * or empty map it calls stopTimeChange instead. It acts only while cancel is true, so a call
	 * while the loop is already running adds no second chain of ticks. The Handler and Runnable
	 * are built lazily and survive onPause, which sets only cancel, so onResume can restart the
	 * same loop.
	 */
	private void startTimeChange() {
		if (rushProductMaps != null && rushProductMaps.size() > 0) {
			if (cancel) {
				// Cleared before the first post so the Runnable's own cancel check lets the ticks
				// through.
				cancel = false;
				if (handler == null) {
					handler = new Handler();
				}
				if (runnable == null) {
					// Each tick redraws every tracked countdown, reschedules itself while any
					// remain, and calls stopTimeChange once all have ended. A tick that finds
					// cancel set does nothing and does not reschedule, which is how onPause halts
					// the loop.
					runnable = new Runnable() {
						@Override
						public void run() {
							if (!cancel) {
								boolean hasNeedMore = initAll();
								if (hasNeedMore) {
									onEachSecond();
								} else {
									stopTimeChange();
								}
							}
						}
					};
				}
				// The first tick lands one second later; setData has already drawn the starting
				// values.
				onEachSecond();
			}
		} else {
			stopTimeChange();
		}

	}

	/**
	 * Schedules the next tick in 1000 ms; after stopTimeChange has nulled the loop objects this
	 * does nothing.
	 */
	private void onEachSecond() {
		if (handler != null && runnable != null) {
			handler.postDelayed(runnable, 1000);
		}
	}

	/**
	 * Full stop: besides setting cancel, it drops the tracked map and the Handler and Runnable, so
	 * countdowns run again only after rows are rebound and register anew.
	 */
	private void stopTimeChange() {
		cancel = true;
		rushProductMaps = null;
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
			handler = null;
			runnable = null;
		}
	}

	/**
	 * Redraws each tracked countdown and removes, through the iterator so the map is not changed
	 * under the loop, every product whose initRushStatus returned false. Returns true when at
	 * least one product is left to tick; a null or empty map returns false.
	 */
	private boolean initAll() {
		boolean hasNeedMore = false;
		if (rushProductMaps != null && rushProductMaps.size() > 0) {
			Iterator<Entry<String, RushProductHolder>> it = rushProductMaps
					.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, RushProductHolder> entry = it.next();
				RushProductHolder holder = entry.getValue();
				boolean needMore = initRushStatus(holder);
				if (!needMore)
					it.remove();
			}
			// Checked after pruning, so true only while some countdown is still running.
			if (rushProductMaps != null && rushProductMaps.size() > 0)
				hasNeedMore = true;
		}
		return hasNeedMore;
	}

	/**
	 * Loop state shared by startTimeChange, onEachSecond, stopTimeChange and onPause; cancel
	 * starts true so the first startTimeChange can begin the loop.
	 */
	Handler handler;
	Runnable runnable;
	boolean cancel = true;

	/**
	 * Draws one rush product's countdown into its status panel from the client start or end time
	 * and the current clock. Status 1 counts down to getClientStartTime on the waiting colour,
	 * status 2 to getClientEndTime on the doing colour. Any other status hides the panel and
	 * returns false, so the caller stops tracking the product. Example: 90061 seconds left gives
	 * day 1, hour 1, minute 1, second 1, shown as 01 01 01 01.
	 */
	private boolean initRushStatus(RushProductHolder holder) {
		OrderProductMeta item = holder.productMeta;
		LinearLayout statesLayout = holder.statesLayout;
		int currentStatus = item.getCurrentGroupStatus();

		long time = 0;
		long day = 0;
		long hour = 0;
		long minite = 0;
		long second = 0;
		long current = System.currentTimeMillis();

		if (currentStatus == 1) {
			// Milliseconds to whole seconds with truncation; 5999 ms left shows as 5 seconds.
			time = (item.getClientStartTime() - current) / 1000;

			// Whole days first, then the remainder within the day split into hours, minutes and
			// seconds; padding only adds a zero below 10, so 100 days print as 100.
			day = time / DayToSecond;
			hour = (time % DayToSecond) / HourToSecond;
			minite = (time % HourToSecond) / MiniteToSecond;
			second = time % MiniteToSecond;

			statesLayout.setVisibility(View.VISIBLE);
			statesLayout.setBackgroundColor(color_waiting);
			((TextView) statesLayout.findViewById(R.id.text_product_status))
					.setText(R.string.street_rush_waiting_status);
			((TextView) statesLayout.findViewById(R.id.text_status_day))
					.setText(day < 10 ? "0" + Long.toString(day) : Long
							.toString(day));
			((TextView) statesLayout.findViewById(R.id.text_status_hour))
					.setText(hour < 10 ? "0" + Long.toString(hour) : Long
							.toString(hour));
			((TextView) statesLayout.findViewById(R.id.text_status_minite))
					.setText(minite < 10 ? "0" + Long.toString(minite) : Long
							.toString(minite));
			((TextView) statesLayout.findViewById(R.id.text_status_second))
					.setText(second < 10 ? "0" + Long.toString(second) : Long
							.toString(second));
		} else if (currentStatus == 2) {
			// 进行中
			time = (item.getClientEndTime() - current) / 1000;
			// Same split as the waiting branch, measured to the end time instead.
			day = time / DayToSecond;
			hour = (time % DayToSecond) / HourToSecond;
			minite = (time % HourToSecond) / MiniteToSecond;
			second = time % MiniteToSecond;
			statesLayout.setVisibility(View.VISIBLE);
			statesLayout.setBackgroundColor(color_doing);
			((TextView) statesLayout.findViewById(R.id.text_product_status))
					.setText(R.string.street_rush_doing_status);
			((TextView) statesLayout.findViewById(R.id.text_status_day))
					.setText(day < 10 ? "0" + Long.toString(day) : Long
							.toString(day));
			((TextView) statesLayout.findViewById(R.id.text_status_hour))
					.setText(hour < 10 ? "0" + Long.toString(hour) : Long
							.toString(hour));
			((TextView) statesLayout.findViewById(R.id.text_status_minite))
					.setText(minite < 10 ? "0" + Long.toString(minite) : Long
							.toString(minite));
			((TextView) statesLayout.findViewById(R.id.text_status_second))
					.setText(second < 10 ? "0" + Long.toString(second) : Long
							.toString(second));
		} else {
			// Any status other than 1 or 2 has no countdown to show.
			statesLayout.setVisibility(View.GONE);
			return false;
		}
		return true;
	}

	/**
	 * Builds the selected-list controller on list_selected with its own street header view; its
	 * row binder also registers rush products with the countdown loop. Both load callbacks request
	 * street type "1": loadNew passes the caller's force flag, loadMore always passes update false
	 * and force true.
	 */
	private void loadStreetSelected() {
		View headerView = getActivity().getLayoutInflater().inflate(
				R.layout.street_header_item, null);
		selectedListController = new GenericLoadMoreListController<OrderProductMeta>(
				getActivity(),
				R.layout.street_selected_item,
				(LoadMoreListView) findViewById(R.id.list_selected),
				headerView,
				new GenericListController.SetViewCallBack<OrderProductMeta>() {

					@Override
					public void setData(final View view,
							final OrderProductMeta data) {
						if (data != null) {
							// A recycled row may still carry the holder of the product it showed
							// before; that id is dropped from the countdown map so the loop stops
							// writing the old product's time into this row.
							Object tag = view.getTag();
							if (tag != null
									&& tag instanceof RushProductHolder) {
								tag = (RushProductHolder) tag;
								String productId = ((RushProductHolder) tag).productMeta
										.getId();
								if (rushProductMaps != null)
									rushProductMaps.remove(productId);
							}
							// 设置状态
							view.findViewById(R.id.lay_product_status)
									.setVisibility(View.GONE);
							// Rush products get a fresh holder bound to this row's status panel;
							// it is tracked only if its first draw shows status 1 or 2, and
							// tracking starts the loop when it is not running. The holder becomes
							// the row's tag either way, so the next rebind finds the id to drop.
							if (data.getProductTypeRush()) {
								String productId = data.getId();
								if (rushProductMaps != null)
									rushProductMaps.remove(productId);
								RushProductHolder holder = new RushProductHolder(
										(LinearLayout) view
												.findViewById(R.id.lay_product_status),
										data);
								boolean needMore = initRushStatus(holder);
								if (needMore) {
									if (rushProductMaps == null) {
										rushProductMaps = new TreeMap<String, RushProductHolder>();
									}
									rushProductMaps.put(productId, holder);
									startTimeChange();
								} else {
									if (rushProductMaps != null) {
										rushProductMaps.remove(productId);
									}
								}
								view.setTag(holder);
							}

							// 名字
							((TextView) view.findViewById(R.id.text_product_name))
									.setText(data.getName());
							// 面值
							if (data.getProductTypeGroupOrRush()) {
								((TextView) view
										.findViewById(R.id.text_product_price))
										.setText(data.getGroupPrice());
							} else {
								((TextView) view
										.findViewById(R.id.text_product_price))
										.setText(data.getPrice());
							}
							// 原价
							if (StringUtils.isNotBlank(data.getRegularPrice())
									&& !StringUtils.equals(data.getPrice(),
											data.getRegularPrice())) {
								((TextView) view
										.findViewById(R.id.text_product_original_price))
										.setText(String
												.format(activity
														.getString(R.string.order_shop_amount),
														data.getRegularPrice()));
								((TextView) view
										.findViewById(R.id.text_product_original_price))
										.getPaint().setFlags(
												Paint.STRIKE_THRU_TEXT_FLAG);
								((TextView) view
										.findViewById(R.id.text_product_original_price))
										.setVisibility(View.VISIBLE);
							} else {
								((TextView) view
										.findViewById(R.id.text_product_original_price))
										.setVisibility(View.GONE);
							}

							// 商家地址
							((TextView) view
									.findViewById(R.id.text_shop_address))
									.setText(data.getSimpleShop() != null ? data
											.getSimpleShop().getOwnerAddress()
											: "");

							// 评论数
							String comments = "";
							// A missing stat or a count of zero leaves the comment count blank.
							if (data.getStat() != null)
								comments = "" + data.getStat().getComments();
							if (StringUtils.equals(comments, "0"))
								comments = "";
							((TextView) view
									.findViewById(R.id.text_product_comment))
									.setText(comments);

							// 推荐语
							if (data.getRecommend() != null
									&& StringUtils.isNotBlank(data
											.getRecommend().getWords())) {
								// The bold recommendation title is prefixed to the words through
								// Html.fromHtml, and the same text goes into both the ellipsis
								// view and the full view; which one shows is decided below.
								Spanned recommend = Html.fromHtml("<B>"
										+ getString(R.string.product_recommend_title)
										+ "</B> "
										+ data.getRecommend().getWords());
								((TextView) view
										.findViewById(R.id.text_product_recommend_ellipsis))
										.setText(recommend);
								((TextView) view
										.findViewById(R.id.text_product_recommend))
										.setText(recommend);
								((TextView) view
										.findViewById(R.id.text_product_recommend_ellipsis))
										.setVisibility(View.VISIBLE);
								((TextView) view
										.findViewById(R.id.text_product_recommend))
										.setVisibility(View.VISIBLE);
								// 展开过
								if (productRecommendMap.containsKey(data
										.getId())) {
									((TextView) view
											.findViewById(R.id.text_product_recommend_ellipsis))
											.setVisibility(View.GONE);
									((TextView) view
											.findViewById(R.id.text_product_recommend))
											.setVisibility(View.VISIBLE);
									// Expanded earlier: full text only, with no more button.
									view.findViewById(R.id.lay_more_recommend)
											.setVisibility(View.GONE);
								} else {
									// Neither view has been laid out yet, so both are measured
									// here at up to the screen width with unbounded height; a full
									// view taller than the ellipsis view means the text overflows
									// and the more button is offered.
									int width = MeasureSpec
											.makeMeasureSpec(
													application
															.getDisplayMetrics().widthPixels,
													MeasureSpec.AT_MOST);
									int height = MeasureSpec.makeMeasureSpec(
											0, MeasureSpec.UNSPECIFIED);
									((TextView) view
											.findViewById(R.id.text_product_recommend_ellipsis))
											.measure(width, height);
									int ellipsisHeight = ((TextView) view
											.findViewById(R.id.text_product_recommend_ellipsis))
											.getMeasuredHeight();
									((TextView) view
											.findViewById(R.id.text_product_recommend))
											.measure(width, height);
									int shortHeight = ((TextView) view
											.findViewById(R.id.text_product_recommend))
											.getMeasuredHeight();
									if (shortHeight > ellipsisHeight) {
										((TextView) view
												.findViewById(R.id.text_product_recommend_ellipsis))
												.setVisibility(View.VISIBLE);
										((TextView) view
												.findViewById(R.id.text_product_recommend))
												.setVisibility(View.GONE);
										view.findViewById(R.id.lay_more_recommend)
												.setVisibility(View.VISIBLE);
										// Tapping swaps to the full view, hides the button and
										// records the id in productRecommendMap so later binds of
										// this product start expanded.
										view.findViewById(R.id.img_more_recommend)
												.setOnClickListener(
														new OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																((TextView) view
																		.findViewById(R.id.text_product_recommend_ellipsis))
																		.setVisibility(View.GONE);
																((TextView) view
																		.findViewById(R.id.text_product_recommend))
																		.setVisibility(View.VISIBLE);
																view.findViewById(
																		R.id.lay_more_recommend)
																		.setVisibility(
																				View.GONE);
																productRecommendMap
																		.put(data.getId(),
																				data.getId());
															}
														});
									} else {
										((TextView) view
												.findViewById(R.id.text_product_recommend_ellipsis))
												.setVisibility(View.GONE);
										((TextView) view
												.findViewById(R.id.text_product_recommend))
												.setVisibility(View.VISIBLE);
										// The text fits, so it shows in full without a button.
										view.findViewById(R.id.lay_more_recommend)
												.setVisibility(View.GONE);
									}
								}
							} else {
								((TextView) view
										.findViewById(R.id.text_product_recommend_ellipsis))
										.setVisibility(View.GONE);
								((TextView) view
										.findViewById(R.id.text_product_recommend))
										.setVisibility(View.GONE);
								// No recommendation words: both text views and the more button are
								// hidden.
								view.findViewById(R.id.lay_more_recommend)
										.setVisibility(View.GONE);
							}

							// Product image height is 9/16 of the screen width; a 1080-pixel
							// screen gives 607 after truncating 607.5. The image and its loading
							// placeholder both get that height, so the row keeps its size while
							// the image loads.
							int imageHeight = (int) (application
									.getDisplayMetrics().widthPixels * 0.5625f);
							view.findViewById(R.id.image_product)
									.getLayoutParams().height = imageHeight;
							view.findViewById(R.id.image_loading)
									.getLayoutParams().height = imageHeight;
							// Only the first image is loaded, requested at screen width on both
							// sides; the placeholder shows until the callback swaps it for the
							// image view, whatever bitmap the callback receives.
							if (data.getImages() != null
									&& data.getImages().size() > 0) {
								view.findViewById(R.id.image_product)
										.setVisibility(View.GONE);
								view.findViewById(R.id.image_loading)
										.setVisibility(View.VISIBLE);
								// 产品图
								imageFetcher
										.loadImage(
												data.getImages().get(0)
														.getImageId(),
												application
														.getDisplayMetrics().widthPixels,
												application
														.getDisplayMetrics().widthPixels,
												(ImageView) view
														.findViewById(R.id.image_product),
												new ImageQuery.Callback() {
													@Override
													public void handle(
															ImageQuery imageQuery,
															Bitmap bitmap) {
														view.findViewById(
																R.id.image_loading)
																.setVisibility(
																		View.GONE);
														view.findViewById(
																R.id.image_product)
																.setVisibility(
																		View.VISIBLE);
													}
												});
							} else {
								view.findViewById(R.id.image_product)
										.setVisibility(View.GONE);
								view.findViewById(R.id.image_loading)
										.setVisibility(View.GONE);
							}

							// The shop avatar loads at 60 by 60 and is drawn cropped by
							// ImageResizer.getCroppedBitmap; when cropping returns a bitmap the
							// source is recycled after the crop is set, otherwise the source is
							// shown as it is. A null bitmap leaves the progress bar showing.
							final ImageView image_shop_icon = (ImageView) view
									.findViewById(R.id.image_shop_icon);
							final View shop_icon_progress_bar = view
									.findViewById(R.id.shop_icon_progress_bar);
							String url = data.getSimpleShop() != null ? data
									.getSimpleShop().getOwnerAvatar() : "";
							if (StringUtils.isNotBlank(url)) {
								image_shop_icon.setVisibility(View.VISIBLE);
								shop_icon_progress_bar
										.setVisibility(View.VISIBLE);
								imageFetcher.loadImage(url, 60, 60,
										image_shop_icon,
										new ImageQuery.Callback() {
											@Override
											public void handle(
													ImageQuery imageQuery,
													Bitmap bitmap) {
												if (bitmap != null) {
													Bitmap framedPhoto = ImageResizer
															.getCroppedBitmap(bitmap);
													if (framedPhoto != null) {
														image_shop_icon
																.setImageBitmap(framedPhoto);
														bitmap.recycle();
													} else {
														image_shop_icon
																.setImageBitmap(bitmap);
													}
													shop_icon_progress_bar
															.setVisibility(View.GONE);
												}
											}
										});
							} else {
								// No avatar URL: default avatar and no spinner.
								shop_icon_progress_bar
										.setVisibility(View.GONE);
								image_shop_icon
										.setImageResource(R.drawable.default_avatar_ios7);
							}

							// The icon opens the owner's user page only when an owner id exists;
							// with no id this bind sets no listener.
							if (data.getSimpleShop() != null
									&& StringUtils.isNotBlank(data
											.getSimpleShop().getOwnerId())) {
								view.findViewById(R.id.lay_shop_icon)
										.setOnClickListener(
												new OnClickListener() {
													@Override
													public void onClick(View v) {
														UserInfoActivityFactory
																.start(getActivity(),
																		data.getSimpleShop()
																				.getOwnerId(),
																		false);
													}
												});
							}

							// 地址
							if (data.getSimpleShop() != null
									&& !StringUtils.isBlankLoc(data
											.getSimpleShop().getLat(), data
											.getSimpleShop().getLng())) {
								// The map entry shows only when StringUtils.isBlankLoc says the
								// shop has a location; a tap opens ShopMapLocationActivity with
								// the address, longitude and latitude.
								view.findViewById(R.id.lay_location_info)
										.setVisibility(View.VISIBLE);
								view.findViewById(R.id.lay_location_info)
										.setOnClickListener(
												new OnClickListener() {
													@Override
													public void onClick(View v) {
														ShopMapLocationActivity
																.start(activity,
																		data.getSimpleShop()
																				.getOwnerAddress(),
																		data.getSimpleShop()
																				.getLng(),
																		data.getSimpleShop()
																				.getLat(),
																		true);
													}
												});
							} else {
								view.findViewById(R.id.lay_location_info)
										.setVisibility(View.GONE);
							}

							// Type 2 shows the group badge image; any other type hides it.
							if (data.getType() == 2) {
								view.findViewById(R.id.img_product_group)
										.setVisibility(View.VISIBLE);
							} else {
								view.findViewById(R.id.img_product_group)
										.setVisibility(View.GONE);
							}

							// A row tap opens the product detail; the comment area opens the same
							// screen with its last flag true.
							view.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									OrderProductDetailInfoActivity.start(
											activity, data.getId(), false,
											false);
								}
							});
							view.findViewById(R.id.lay_comment)
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											OrderProductDetailInfoActivity
													.start(activity,
															data.getId(),
															false, true);
										}
									});

						}
					}
				}, new GenericLoadMoreListController.LoadCallBack() {

					@Override
					public void loadNew(boolean force) {
						loadData("1", true, force);
					}

					@Override
					public void loadMore(List<Object> oldData) {
						loadData("1", false, true);
					}
				});
		// Footer hidden until the first page says whether a next one exists.
		selectedListController.resetFooter(false);
	}

	/**
	 * Builds the group-list controller on list_group with the product_list_item row and a separate
	 * street header. Its loads request street type "2" with the current lbs, so onGetLocation
	 * reloads this list once a fix arrives. Rows here show sales count, rating, distance and a
	 * status tag, with no countdown; load callbacks pass the same update and force flags as the
	 * selected list.
	 */
	private void loadStreetGroup() {
		View headerView = getActivity().getLayoutInflater().inflate(
				R.layout.street_header_item, null);
		groupListController = new GenericLoadMoreListController<OrderProductMeta>(
				getActivity(), R.layout.product_list_item,
				(LoadMoreListView) findViewById(R.id.list_group), headerView,
				new GenericListController.SetViewCallBack<OrderProductMeta>() {

					@Override
					public void setData(final View view,
							final OrderProductMeta orderProductMeta) {
						if (orderProductMeta != null) {
							// 名字
							((TextView) view
									.findViewById(R.id.text_product_name))
									.setText(orderProductMeta.getName());

							// 拼单价
							((TextView) view
									.findViewById(R.id.text_product_price))
									.setText(String
											.format(activity
													.getString(R.string.order_shop_amount),
													orderProductMeta
															.getGroupPrice()));

							// 原价 +划线
							if (StringUtils.isNotBlank(orderProductMeta
									.getRegularPrice())
									&& !StringUtils.equals(orderProductMeta
											.getPrice(), orderProductMeta
											.getRegularPrice())) {
								((TextView) view
										.findViewById(R.id.text_product_original_price))
										.setText(String
												.format(activity
														.getString(R.string.order_shop_amount),
														orderProductMeta
																.getRegularPrice()));
								((TextView) view
										.findViewById(R.id.text_product_original_price))
										.getPaint().setFlags(
												Paint.STRIKE_THRU_TEXT_FLAG);
								((TextView) view
										.findViewById(R.id.text_product_original_price))
										.setVisibility(View.VISIBLE);
							} else {
								((TextView) view
										.findViewById(R.id.text_product_original_price))
										.setVisibility(View.GONE);
							}
							// 卖出的份数
							((TextView) view
									.findViewById(R.id.text_product_sell_count))
									.setText(""
											+ orderProductMeta.getStat()
													.getFinishTotal());

							// 评分
							if (StringUtils.isBlank(orderProductMeta.getStat()
									.getRate())) {
								((TextView) view
										.findViewById(R.id.text_product_rate))
										.setText("");
								((TextView) view
										.findViewById(R.id.text_product_title))
										.setText(R.string.product_none_score);
							} else {
								((TextView) view
										.findViewById(R.id.text_product_rate))
										.setText(orderProductMeta.getStat()
												.getRate());
								((TextView) view
										.findViewById(R.id.text_product_title))
										.setText(R.string.product_score_title);
							}
							// 距离
							int distance = orderProductMeta.getDistance();

							// Above 100 the value is divided by 1000 to one decimal, rounded by
							// adding 50 first: 1234 becomes 1284, giving 1 and 2, shown as "1.2";
							// 150 gives "0.2". At 100 or below the raw value goes through the
							// other format.
							String distanceStr = "";
							if (distance > 100)
								distanceStr = String
										.format(activity
												.getString(R.string.product_distance_kmile),
												""
														+ ((distance + 50) / 1000)
														+ "."
														+ ((distance + 50) / 100 % 10));
							else
								distanceStr = String.format(
										activity.getString(R.string.product_distance_mile),
										"" + distance);
							((TextView) view
									.findViewById(R.id.text_product_distance))
									.setText(distanceStr);
							view.findViewById(R.id.text_product_distance)
									.setVisibility(View.VISIBLE);

							// With images the spinner and image view show and the placeholders
							// hide, the first image loads at 150 by 150 and the callback only
							// hides the spinner; without images only the null placeholder shows.
							if (orderProductMeta.getImages() != null
									&& orderProductMeta.getImages().size() > 0) {
								view.findViewById(R.id.progress_bar)
										.setVisibility(View.VISIBLE);
								view.findViewById(R.id.image_product)
										.setVisibility(View.VISIBLE);
								view.findViewById(R.id.image_loading)
										.setVisibility(View.GONE);
								view.findViewById(R.id.image_null)
										.setVisibility(View.GONE);

								imageFetcher
										.loadImage(
												orderProductMeta.getImages()
														.get(0).getImageId(),
												150,
												150,
												(ImageView) view
														.findViewById(R.id.image_product),
												new ImageQuery.Callback() {
													@Override
													public void handle(
															ImageQuery imageQuery,
															Bitmap bitmap) {
														view.findViewById(
																R.id.progress_bar)
																.setVisibility(
																		View.GONE);
													}
												});
							} else {
								view.findViewById(R.id.image_null)
										.setVisibility(View.VISIBLE);
								view.findViewById(R.id.progress_bar)
										.setVisibility(View.GONE);
								view.findViewById(R.id.image_product)
										.setVisibility(View.GONE);
							}

							view.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									OrderProductDetailInfoActivity.start(
											activity, orderProductMeta.getId(),
											false, false);
								}
							});

							// 判断当前其状态
							// 1 2 3
							int groupStatus = orderProductMeta
									.getCurrentGroupStatus();
							// Status 1, 2 and 3 pick the wait, selling and over tag for group
							// products and the rush wait and selling tags for rush products, which
							// share the group over image. Another status sets no image, so the row
							// keeps the one it had. Products of neither kind hide the tag.
							if (orderProductMeta.getProductTypeGroup()) {
								view.findViewById(R.id.image_tag)
										.setVisibility(View.VISIBLE);
								if (groupStatus == 1) {
									((ImageView) view
											.findViewById(R.id.image_tag))
											.setImageResource(R.drawable.img_group_wait);
								}
								if (groupStatus == 3) {
									((ImageView) view
											.findViewById(R.id.image_tag))
											.setImageResource(R.drawable.img_group_over);
								}
								if (groupStatus == 2) {
									((ImageView) view
											.findViewById(R.id.image_tag))
											.setImageResource(R.drawable.img_group_selling);
								}
							} else if (orderProductMeta.getProductTypeRush()) {
								view.findViewById(R.id.image_tag)
										.setVisibility(View.VISIBLE);
								if (groupStatus == 1) {
									((ImageView) view
											.findViewById(R.id.image_tag))
											.setImageResource(R.drawable.img_rush_wait);
								}
								if (groupStatus == 2) {
									((ImageView) view
											.findViewById(R.id.image_tag))
											.setImageResource(R.drawable.img_rush_selling);
								}
								if (groupStatus == 3) {
									((ImageView) view
											.findViewById(R.id.image_tag))
											.setImageResource(R.drawable.img_group_over);
								}
							} else {
								view.findViewById(R.id.image_tag)
										.setVisibility(View.GONE);
							}

						}
					}
				}, new GenericLoadMoreListController.LoadCallBack() {

					@Override
					public void loadNew(boolean force) {
						loadData("2", true, force);
					}

					@Override
					public void loadMore(List<Object> oldData) {
						loadData("2", false, true);
					}
				});
		// Group footer also starts hidden.
		groupListController.resetFooter(false);
	}

	/**
	 * Fetches one page of street type "1" or "2" with the current lbs and routes the result to the
	 * matching list; any other type updates no list. The header progress replaces the refresh
	 * button while loading and is swapped back on every result. On error or null the failure
	 * notice shows, and when the network is down or the error is NetworkUnusableException a retry
	 * panel appears whose button reloads the same list.
	 */
	private void loadData(final String type, boolean update, boolean force) {
		// Trace passed through to the provider call; nothing here reads it afterwards.
		ContentProviderTemplateMethod.ExcuteTrace status = new ContentProviderTemplateMethod.ExcuteTrace();
		new OrderAsyncTask(zhiyueModel)
				.loadAppStreet(
						type,
						lbs,
						update,
						force,
						status,
						new GenericAsyncTask.Callback<StreetMeta>() {

							@Override
							public void onBegin() {
								findViewById(R.id.header_progress)
										.setVisibility(View.VISIBLE);
								findViewById(R.id.btn_header_refresh)
										.setVisibility(View.GONE);
							}

							@Override
							public void handle(Exception error, StreetMeta v,
									int mark) {

								findViewById(R.id.header_progress).setVisibility(
										View.GONE);
								findViewById(R.id.btn_header_refresh).setVisibility(
										View.VISIBLE);

								if (error != null || v == null) {
									notice(R.string.error_query_data_failed);
									// 判断网络情况
									if (!application.getSystemManager()
											.netWorkable()
											|| error instanceof NetworkUnusableException) {
										findViewById(R.id.lay_network_unusable)
												.setVisibility(View.VISIBLE);
										findViewById(R.id.text_refresh)
												.setOnClickListener(
														new OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																if (StringUtils
																		.equals(type,
																				"1")) {
																	selectedListController
																			.reload(true);
																} else {
																	groupListController
																			.reload(true);
																}
																findViewById(
																		R.id.lay_network_unusable)
																		.setVisibility(
																				View.GONE);
															}
														});
									}
								} else {
									// No data means a null or empty product list; a next value of
									// "-1" means there is no further page.
									boolean haveData = v.getProducts() != null
											&& v.getProducts().size() > 0;
									boolean haveNext = !StringUtils.equals(
											v.getNext(), "-1");
									// Selected list: header and rows are replaced, then an empty
									// page shows the no-content message and otherwise the footer
									// follows haveNext.
									if (StringUtils.equals(type, "1")) {
										initHeaderView(
												selectedListController
														.getTopView(),
												v.getHeadlineBuilded(), v.getColumns());

										// 设置内容
										List<OrderProductMeta> products = v
												.getProducts();
										selectedListController
												.setData(products);
										selectedListController.destoryLoading();
										if (!haveData) {
											selectedListController
													.setNoData(getString(R.string.no_community_message));
										} else {
											selectedListController.resetFooter(haveNext);
										}

									} else if (StringUtils.equals(type, "2")) {
										// Group list: the footer is reset to hidden first and
										// then, only with data, set to haveNext.
										initHeaderView(
												groupListController.getTopView(),
												v.getHeadlineBuilded(), v.getColumns());
										List<OrderProductMeta> products = v
												.getProducts();
										groupListController.setData(products);
										groupListController.destoryLoading();
										groupListController.resetFooter(false);
										if (!haveData) {
											groupListController
													.setNoData(getString(R.string.no_community_message));
										} else
											groupListController.resetFooter(haveNext);
									}
								}
							}
						});

	}

	/**
	 * Fills one list header with the headline pager and the column selector. Each widget is built
	 * on first use and otherwise only given new data, then placed alone in its root layout; with a
	 * null or empty list the widget's images are recycled, its root emptied and the holder slot
	 * cleared. The holder comes from the view's tag when one is there, else a new one is made; a
	 * null view does nothing.
	 */
	private void initHeaderView(View view, List<HeadLine> listHeadLine,
			List<ClipMeta> listColumn) {
		if (view != null) {
			// 恢复holder
			StreetHeaderHolder holder = null;
			Object tag = view.getTag();
			if (tag != null && tag instanceof StreetHeaderHolder) {
				holder = (StreetHeaderHolder) tag;
			} else {
				holder = new StreetHeaderHolder();
			}
			// 头条
			if (listHeadLine != null && listHeadLine.size() > 0) {
				MainListHeadLine mainListHeadLine = holder
						.getMainListHeadLine();
				if (mainListHeadLine == null) {
					// One listener instance serves every pager.
					if( mainListHeadLineListerner == null){
						mainListHeadLineListerner = new MainListHeadLineListerner();
					}
					// The pager is screen-wide and its inner height is 0.3125 of the width; a
					// 1080-pixel screen gives 337 after truncating 337.5.
					mainListHeadLine = new MainListHeadLine(getActivity(),
							application.getDisplayMetrics().widthPixels, 4000, imageFetcher,
							mainListHeadLineListerner);
					// 设置内部控件大小
					mainListHeadLine.setPagerHeight((int) (application
							.getDisplayMetrics().widthPixels * 0.3125f));
					mainListHeadLine.setData(listHeadLine);
					holder.setMainListHeadLine(mainListHeadLine);
				} else {
					mainListHeadLine.setData(listHeadLine);
				}
				((LinearLayout) view.findViewById(R.id.lay_headline_root))
						.removeAllViews();
				((LinearLayout) view.findViewById(R.id.lay_headline_root))
						.addView(mainListHeadLine.getView());
			} else {
				MainListHeadLine mainListHeadLine = holder
						.getMainListHeadLine();
				if (mainListHeadLine != null) {
					// Images in the old pager are recycled through ImageWorker before its view is
					// removed.
					ImageWorker
							.recycleImageViewChilds(mainListHeadLine.getView());
					((LinearLayout) view.findViewById(R.id.lay_headline_root))
							.removeAllViews();
					holder.setMainListHeadLine(null);
				}
			}

			// 文件夹
			if (listColumn != null && listColumn.size() > 0) {
				MainListColumnSelector mainListColumnSelector = holder
						.getMainListColumnSelector();
				if (mainListColumnSelector == null) {
					mainListColumnSelector = new MainListColumnSelector(
							getActivity(),
							application.getDisplayMetrics().widthPixels, imageFetcher,
							new MainListColumnSelector.Listerner() {
								@Override
								public void onColumnClick(ClipMeta clipMeta) {
									// A column tap opens its clip as CLIP_FEED through Reloader;
									// the show type comes from the clip template with the
									// application default as fallback, and the private flag is
									// true only for ColumnType.privated.
									String appClipId = clipMeta.getId();
									String appTitle = clipMeta.getName();
									ClipMeta.ColumnType columnType = clipMeta
											.getColumnType();
									
									CardLink.ShowType showType = CardLink.ShowType
											.getType(clipMeta.getTemplate(),
													application.getDefaultShowType());
									// 打开文件夹
									new Reloader(activity)
											.reload(showType,
													appTitle,
													IReLoadableMainActivity.DataType.CLIP_FEED,
													appClipId,
													clipMeta.getFirstTag(),
													clipMeta.getSub(),
													clipMeta.isLbs(),
													columnType == ClipMeta.ColumnType.privated,true, clipMeta.getTags(),false,clipMeta.getParams());

								}
							});
					mainListColumnSelector.setData(listColumn);
					holder.setMainListColumnSelector(mainListColumnSelector);
				} else {
					mainListColumnSelector.setData(listColumn);
				}
				((LinearLayout) view.findViewById(R.id.lay_column_root))
						.removeAllViews();
				((LinearLayout) view.findViewById(R.id.lay_column_root))
						.addView(mainListColumnSelector.getView());
			} else {
				MainListColumnSelector mainListColumnSelector = holder
						.getMainListColumnSelector();
				if (mainListColumnSelector != null) {
					// Images in the old selector are recycled before its view is removed.
					ImageWorker
							.recycleImageViewChilds(mainListColumnSelector
									.getView());
					((LinearLayout) view.findViewById(R.id.lay_column_root))
							.removeAllViews();
					holder.setMainListColumnSelector(null);
				}
			}
		}

	}
	
	/**
	 * Opens a tapped headline in the article screen. Article fields become the screen flags: href
	 * 1 shows the bottom bar, any non-zero share enables sharing, and cmtAble 1 and likeAble 1
	 * enable comments and likes. The clip id falls back to the attached clip's meta id when the
	 * article's is blank, and needAd is read from the host activity's intent.
	 */
	class MainListHeadLineListerner implements MainListHeadLine.Listerner {
		@Override
		public void onPageClick(CardMetaAtom cardMetaAtom) {
			// 标题栏显示、分享栏显示、按钮栏显示（分享、评论、赞）
			boolean bottom = (cardMetaAtom.getArticle().getHref() == 1);
			boolean share = (cardMetaAtom.getArticle().getShare() != 0);
			boolean discuss = (cardMetaAtom.getArticle().getCmtAble() == 1);
			boolean like = (cardMetaAtom.getArticle().getLikeAble() == 1);
			int from = cardMetaAtom.getArticle().getAction();
			boolean needAd = ArticleActivityFactory
					.getInputNeedAd(activity.getIntent());
			// 当前clipId
			String clipId = cardMetaAtom.getArticle().getClipId();
			if (StringUtils.isBlank(clipId)
					&& cardMetaAtom.getClip() != null
					&& cardMetaAtom.getClip().getMeta() != null) {
				clipId = cardMetaAtom.getClip().getMeta().getId();
			}

			ArticleActivityFactory.start(activity, "", cardMetaAtom, like,
					share, bottom, discuss, needAd, clipId, from);
		}

		/**
		 * Scroll state is not used here.
		 */
		@Override
		public void onPageScrollStateChanged(int state, int currentPosition) {

		}

	}

	/**
	 * Only a login that returns result code 1 under REQUEST_LOGIN_FOR_ADD retries the add; other
	 * codes and results are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_LOGIN_FOR_ADD
				&& resultCode == 1) {
			doAddGroup();
		}
	}

	/**
	 * Restarts location with a new 3-second fallback, and restarts the countdown loop if cancel is
	 * set and products are still tracked.
	 */
	@Override
	public void onResume(Object input, boolean hasOnPause) {
		beginLocate();
		startTimeChange();
	}

	@Override
	public void finish() {
	}

	/**
	 * Recycles list images under lay_list, stops the countdown loop fully and destroys the
	 * location controller.
	 */
	@Override
	public void onDestroy() {
		ImageWorker.recycleImageViewChilds(getActivity()
				.findViewById(R.id.lay_list));
		stopTimeChange();
		listViewOrderLocationController.destory();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	/**
	 * Pairs a rush product with the status panel of the row showing it, so the loop can redraw
	 * that row.
	 */
	class RushProductHolder {
		LinearLayout statesLayout;
		OrderProductMeta productMeta;

		RushProductHolder(LinearLayout statesLayout,
				OrderProductMeta productMeta) {
			this.statesLayout = statesLayout;
			this.productMeta = productMeta;
		}
	}

	/**
	 * Keeps a header's headline pager and column selector so initHeaderView can update them rather
	 * than rebuild them.
	 */
	class StreetHeaderHolder {
		MainListHeadLine mainListHeadLine;
		MainListColumnSelector mainListColumnSelector;

		public MainListHeadLine getMainListHeadLine() {
			return mainListHeadLine;
		}

		public void setMainListHeadLine(MainListHeadLine mainListHeadLine) {
			this.mainListHeadLine = mainListHeadLine;
		}

		public MainListColumnSelector getMainListColumnSelector() {
			return mainListColumnSelector;
		}

		public void setMainListColumnSelector(
				MainListColumnSelector mainListColumnSelector) {
			this.mainListColumnSelector = mainListColumnSelector;
		}
	}

	/**
	 * Shows one tab and re-binds the other tab's small label to switch back. The group tab swaps
	 * the big and small labels, hides list_selected, and shows list_group when lbs is set or the
	 * locate status panel while lbs is blank. The selected tab shows list_selected and hides both
	 * list_group and the locate status panel.
	 */
	private void setVisibleType(boolean isGroup) {
		isGroupVisible = isGroup;
		if (isGroup) {
			// 底部tab选择
			findViewById(R.id.text_selected_small).setVisibility(View.VISIBLE);
			findViewById(R.id.text_group_big).setVisibility(View.VISIBLE);
			findViewById(R.id.text_selected_big).setVisibility(View.GONE);
			findViewById(R.id.text_group_small).setVisibility(View.GONE);

			findViewById(R.id.text_selected_small).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							setVisibleType(false);
						}
					});

			if (StringUtils.isBlank(lbs))
				findViewById(R.id.lay_locate_status).setVisibility(
						View.VISIBLE);
			else {
				findViewById(R.id.list_group).setVisibility(View.VISIBLE);
				findViewById(R.id.lay_locate_status)
						.setVisibility(View.GONE);
			}

			// 推荐list
			findViewById(R.id.list_selected).setVisibility(View.GONE);
		} else {
			// 底部tab选择
			findViewById(R.id.text_selected_big).setVisibility(View.VISIBLE);
			findViewById(R.id.text_group_small).setVisibility(View.VISIBLE);
			findViewById(R.id.text_selected_small).setVisibility(View.GONE);
			findViewById(R.id.text_group_big).setVisibility(View.GONE);

			findViewById(R.id.text_group_small).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							setVisibleType(true);
						}
					});

			// 推荐list
			findViewById(R.id.list_selected).setVisibility(View.VISIBLE);

			findViewById(R.id.list_group).setVisibility(View.GONE);
			findViewById(R.id.lay_locate_status).setVisibility(View.GONE);

		}
	}

	/**
	 * Stops location and sets only cancel: the map and loop objects survive, the pending tick sees
	 * cancel and does not reschedule, and onResume can start the loop again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		stopLocate();
		cancel = true;
	}
}
