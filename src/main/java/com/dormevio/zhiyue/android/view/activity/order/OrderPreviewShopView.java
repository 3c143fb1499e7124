/*
 * Fills a shop preview screen inside the host activity from an OrderShopInfo: text fields, a map
 * button, message and call buttons, a round shop icon, up to four photo thumbnails and like/unlike
 * toggles. initView must run first, because it stores shopInfo, which initLike, the like and
 * unlike calls, the chat replay and ContactCb all read. When an action needs a login,
 * VipLoginActivity is started with a request code held in a field. The host forwards the result to
 * onActivityResult, which treats result code 1 as success and replays the blocked action. Server
 * calls go through OrderAsyncTask and UserClickCommiter, and their callbacks update views, the
 * shared isLiked flag and the call count kept in shopInfo's meta.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.manager.OrderStatusManager;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderShopInfo;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.PagerImagesDialog;

import java.util.List;

/**
 * Holds no views of its own; every view is looked up by id in the host activity each time it is
 * needed, so the activity's layout must contain all the ids used here.
 */
public class OrderPreviewShopView {

	/**
	 * canMessage decides whether the message button gets a click listener, while
	 * shopInfo.isCanMessage decides whether it is visible; canCall decides whether the call button
	 * can be tapped.
	 */
	boolean canMessage, canCall; // 是否允许发送私信，允许拨打电话
	/**
	 * Passed to VipLoginActivity when an anonymous user taps the message button; onActivityResult
	 * matches it to resume the chat.
	 */
	int requestCodeLoginForChatting; // 如果需要登录时，登录后要返回的请求代码
	Activity activity;
	ZhiyueScopedImageFetcher imageFetcher;
	/**
	 * Set by initView and null until then; doLike and undoLike check for null before using it.
	 */
	OrderShopInfo shopInfo;

	// 点赞需要
	Boolean canLike = false;
	/**
	 * Current like state; initLike, doLike and undoLike write it, doInit and getIsLiked read it.
	 * canLike above starts false, and only initLike sets it true, which enables the like branches
	 * of onActivityResult.
	 */
	boolean isLiked;
	/**
	 * Supplied by initLike and shown during the status, like and unlike requests.
	 */
	ProgressBar progressBar;
	/**
	 * Separate request codes let onActivityResult tell whether a login was for a like or an
	 * unlike.
	 */
	int requestCodeLoginForLike;
	int requestCodeLoginForUnLike;

	/**
	 * Only stores its arguments and touches no views; initView binds the data.
	 */
	public OrderPreviewShopView(Activity activity, ZhiyueScopedImageFetcher imageFetcher, boolean canMessage, boolean canCall, int requestCodeLoginForChatting) {

		this.activity = activity;
		this.imageFetcher = imageFetcher;
		this.canMessage = canMessage;
		this.canCall = canCall;
		this.requestCodeLoginForChatting = requestCodeLoginForChatting;
	}

	/**
	 * Binds all shop fields and wires the map, message and call buttons, then loads the icon and
	 * the photos. Later listeners capture the shopInfo passed here.
	 */
	public void initView(final OrderShopInfo shopInfo) {

		this.shopInfo = shopInfo;
		// 商家名称
		((TextView) activity.findViewById(R.id.text_shop_name)).setText(shopInfo.getOrderTitle());

		// 营业时间
		((TextView) activity.findViewById(R.id.text_shop_hours_begin)).setText(shopInfo.getShopHoursBegin());
		((TextView) activity.findViewById(R.id.text_shop_hours_end)).setText(shopInfo.getShopHoursEnd());

		// 商家描述
		((TextView) activity.findViewById(R.id.text_shop_desc)).setText(shopInfo.getOrderMemo());

		// 商家地址
		((TextView) activity.findViewById(R.id.text_shop_address)).setText(shopInfo.getOwnerAddress());
		final String lat = shopInfo.getLat();
		final String lng = shopInfo.getLng();
		// Without a usable location the map button is hidden. Otherwise it opens the map screen,
		// passing longitude before latitude.
		if (StringUtils.isBlankLoc(lat, lng)) {
			activity.findViewById(R.id.btn_loc).setVisibility(View.GONE);
		} else {
			activity.findViewById(R.id.btn_loc).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.btn_loc).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					ShopMapLocationActivity.start(activity, shopInfo.getOwnerName(), lng, lat, true);
				}
			});
		}

		// 商家联系人信息
		((TextView) activity.findViewById(R.id.text_shop_linkman)).setText(shopInfo.getOwnerName());
		((TextView) activity.findViewById(R.id.text_shop_phone)).setText(shopInfo.getOwnerPhone());
		// INVISIBLE rather than GONE keeps the message button's space in the row when messaging is
		// off.
		if (!shopInfo.isCanMessage()) {
			((TextView) activity.findViewById(R.id.text_shop_linkman_nick_name)).setVisibility(View.GONE);
			((ImageButton) activity.findViewById(R.id.btn_send_message)).setVisibility(View.INVISIBLE);

		} else {
			// Owner names of ten or more characters move the nickname to the second text view, so
			// a 12-character name uses text_shop_linkman_nick_name2, and a 4-character name uses
			// the first one. Exactly one of the two is shown.
			if(!StringUtils.isBlank(shopInfo.getOwnerName()) && shopInfo.getOwnerName().length() >= 10){
				((TextView) activity.findViewById(R.id.text_shop_linkman_nick_name2)).setText(String.format(activity.getString(R.string.shop_linkman_nick_name_format),
						shopInfo.getOwnerNickName()));
				((TextView) activity.findViewById(R.id.text_shop_linkman_nick_name2)).setVisibility(View.VISIBLE);
				((TextView) activity.findViewById(R.id.text_shop_linkman_nick_name)).setVisibility(View.GONE);
			}else {
				((TextView) activity.findViewById(R.id.text_shop_linkman_nick_name)).setText(String.format(activity.getString(R.string.shop_linkman_nick_name_format),
						shopInfo.getOwnerNickName()));
				((TextView) activity.findViewById(R.id.text_shop_linkman_nick_name2)).setVisibility(View.GONE);
				((TextView) activity.findViewById(R.id.text_shop_linkman_nick_name)).setVisibility(View.VISIBLE);
			}
			((ImageButton) activity.findViewById(R.id.btn_send_message)).setVisibility(View.VISIBLE);

		}

		// The listener is attached only when the constructor allowed messaging and an owner id
		// exists. Otherwise the button stays visible if shopInfo allows it, but it cannot be
		// tapped.
		if (canMessage && StringUtils.isNotBlank(shopInfo.getOwnerId())) {

			((ImageButton) activity.findViewById(R.id.btn_send_message)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					User user = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel().getUser();
					// With no user or an anonymous one, the tap becomes a login prompt.
					// onActivityResult later calls doChatting with requestCodeLoginForChatting,
					// and the return keeps the chat from opening now.
					if (user == null || user.isAnonymous()) {

						// 提示登陆
						CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(), activity.getString(R.string.ask_login), activity.getString(R.string.action_ask_login), activity.getString(R.string.btn_login), true,
								new CuttDialog.ConfirmCallback() {

									@Override
									public void onClick(View v) {

										// 转到登陆界面
										VipLoginActivity.startForResult(activity, requestCodeLoginForChatting);
									}
								});
						return;
					}

					// 直接进入对话界面
					doChatting(shopInfo.getOwnerId(), shopInfo.getOwnerNickName());
					return;
				}
			});
		} else {

			((ImageButton) activity.findViewById(R.id.btn_send_message)).setClickable(false);
		}

		// 电话按钮
		if (canCall && StringUtils.isNotBlank(shopInfo.getOwnerPhone())) {

			// 如果配制了电话，则显示电话以及电话按钮
			if (shopInfo.getMeta() != null && shopInfo.getMeta().getTimes() > 0) {
				((TextView) activity.findViewById(R.id.text_shop_phone_call_count)).setText(String.format(activity.getString(R.string.called_count_plus), shopInfo.getMeta().getTimes()));
			}

			((ImageButton) activity.findViewById(R.id.btn_call)).setVisibility(View.VISIBLE);
			((ImageButton) activity.findViewById(R.id.btn_call)).setClickable(true);
			((ImageButton) activity.findViewById(R.id.btn_call)).setOnClickListener(new View.OnClickListener() {

				// The call button has three states. If calling is allowed and a phone exists, it
				// is tappable. If a phone exists but calling is off, it is visible but not
				// clickable. With no phone, it is INVISIBLE. The count label is filled only when
				// the recorded times are above zero.
				@Override
				public void onClick(View v) {

					// 提示拨打电话
					CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(), activity.getString(R.string.called_action_title),
							String.format(activity.getString(R.string.called_action_content), shopInfo.getOwnerPhone()), activity.getString(R.string.called_action), true, new CuttDialog.ConfirmCallback() {

								@Override
								public void onClick(View v) {

									// The phone is passed as a "tel:" URI, and the user confirms
									// in the dialog before the call is placed.
									ViewUtils.callTelephone(activity, "tel:" + shopInfo.getOwnerPhone());

									// The call is reported only when meta exists and the order id
									// is set. A successful report adds one to the local count and
									// rewrites the label, so 3 recorded calls become "4" without
									// reloading the shop.
									if (shopInfo.getMeta() != null && !StringUtils.isBlank(shopInfo.getOrderId())) {

										UserClickCommiter commiter = new UserClickCommiter(((ZhiyueApplication) activity.getApplication()));
										commiter.commitShopTel(shopInfo.getOwnerPhone(), shopInfo.getOrderId(), new UserClickCommiter.UserClickCommiterCallback() {

											@Override
											public void handle(Exception e, ActionMessage message) {

												if (e == null && message != null) {

													shopInfo.getMeta().setTimes(shopInfo.getMeta().getTimes() + 1);
													((TextView) activity.findViewById(R.id.text_shop_phone_call_count)).setText(String.format(activity.getString(R.string.called_count_plus), shopInfo.getMeta().getTimes()));
												}
											}
										});
									}
								}
							});
				}
			});

		} else if (StringUtils.isNotBlank(shopInfo.getOwnerPhone())) {

			// 如果配制了电话，则显示电话以及电话按钮

			((ImageButton) activity.findViewById(R.id.btn_call)).setVisibility(View.VISIBLE);
			((ImageButton) activity.findViewById(R.id.btn_call)).setClickable(false);
		} else {

			// 没有电话时隐藏
			((ImageButton) activity.findViewById(R.id.btn_call)).setVisibility(View.INVISIBLE);
		}

		// Local drafts go to the ImageDraftImpl overload and remote ones to the path overload. A
		// null icon leaves the icon view untouched.
		if (shopInfo.getIcon() != null) {

			if (shopInfo.getIcon().isLocal()) {

				initImageView(shopInfo.getIcon());
			} else {

				initImageView(shopInfo.getIcon().getPath());
			}
		}
		// The phone goes along so the photo viewer can offer a call action.
		initShopPics(shopInfo.getPics(), shopInfo.getOwnerPhone());
	}

	/**
	 * Shows the photo strip with a count label and up to four thumbnails. A null or empty list
	 * returns before anything is shown.
	 */
	private void initShopPics(final List<ImageDraftImpl> pics, final String phone) {

		if (pics == null || pics.size() == 0)
			return;

		activity.findViewById(R.id.lay_hop_pics).setVisibility(View.VISIBLE);
		((TextView) activity.findViewById(R.id.lay_hop_pics).findViewById(R.id.pic_count)).setText(String.format(activity.getString(R.string.shop_pics_with_num), "" + pics.size()));
		// With more than four photos, the "more" button opens the full viewer at the first photo.
		// For 6 photos, the label shows 6, four thumbnails appear and the button is visible.
		if (pics.size() > 4) {

			activity.findViewById(R.id.btn_more).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					PagerImagesDialog.createDialog(activity, activity.getLayoutInflater(), pics, 0, phone == null ? null : new ContactCb(phone));
				}
			});
		}

		// Caps the thumbnails at four. The first slot is always filled because the list is known
		// to be non-empty. For 2 photos, only inc1 and inc2 are shown.
		int showCount = Math.min(pics.size(), 4);
		showImage(activity.findViewById(R.id.shop_pics_inc1), 0, pics.get(0), pics, phone);
		if (showCount > 1) {

			showImage(activity.findViewById(R.id.shop_pics_inc2), 1, pics.get(1), pics, phone);
		}
		if (showCount > 2) {

			showImage(activity.findViewById(R.id.shop_pics_inc3), 2, pics.get(2), pics, phone);
		}
		if (showCount > 3) {

			showImage(activity.findViewById(R.id.shop_pics_inc4), 3, pics.get(3), pics, phone);
		}
	}

	/**
	 * Sizes one thumbnail slot, wires its tap to the photo viewer at its own index, and loads the
	 * image into a square of the computed side.
	 */
	private void showImage(final View viewRoot, final int index, ImageDraftImpl imageDraft, final List<ImageDraftImpl> pics, final String phone) {
		// 计算合适的大小
		int screenWidth = ((ZhiyueApplication) activity.getApplication()).getDisplayMetrics().widthPixels;

		SystemManagers systemManager = ((ZhiyueApplication) activity.getApplication()).getSystemManager();

		// 图片边长为屏幕宽度的2/9减去间距
		int picHeight = screenWidth * 2 / 9 - systemManager.getDimensionPixelSize(R.dimen.nav_split_padding_y);
		// Only the height is set here; the width comes from the layout. This edits the existing
		// LayoutParams object in place.
		viewRoot.getLayoutParams().height = picHeight;
		viewRoot.setVisibility(View.VISIBLE);
		// The viewer opens at this slot's index. ContactCb is attached only when a phone is known,
		// so a null phone gives a viewer without the call action.
		viewRoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				PagerImagesDialog.createDialog(activity, activity.getLayoutInflater(), pics, index, phone == null ? null : new ContactCb(phone));
			}
		});

		// Each included slot reuses the same child ids, so the lookups go through viewRoot and not
		// through the activity.
		ImageView imageView = (ImageView) viewRoot.findViewById(R.id.shop_pics1);
		if (imageDraft.isLocal()) {

			// The spinner is hidden only when a bitmap arrives. On a failed load it keeps spinning
			// over the empty slot.
			imageFetcher.loadLocalImage(imageDraft.getPath(), picHeight, picHeight, imageView, new ImageWorker.ImageQuery.Callback() {

				@Override
				public void handle(ImageWorker.ImageQuery imageQuery, Bitmap photo) {

					if (photo != null) {

						viewRoot.findViewById(R.id.progress_bar).setVisibility(View.GONE);
					}
				}
			});
		} else {

			imageFetcher.loadImage(imageDraft.getPath(), picHeight, picHeight, imageView, new ImageWorker.ImageQuery.Callback() {

				@Override
				public void handle(ImageWorker.ImageQuery imageQuery, Bitmap photo) {

					if (photo != null) {
						viewRoot.findViewById(R.id.progress_bar).setVisibility(View.GONE);
					}
				}
			});
		}
	}


	/**
	 * Sets up the like toggles. A caller from the liked list gets liked at once. An anonymous user
	 * gets not liked. A logged-in user gets the state from the server first. shopInfo must already
	 * be set by initView.
	 */
	public void initLike(Boolean isFromLikedList,ProgressBar progressBar, int requestCodeLoginForLike, int requestCodeLoginForUnLike) {
		this.progressBar = progressBar;
		this.requestCodeLoginForLike = requestCodeLoginForLike;
		this.requestCodeLoginForUnLike = requestCodeLoginForUnLike;
		canLike = true;
		User user = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel().getUser();
		// Coming from the liked list skips the status request entirely.
		if (isFromLikedList){
			isLiked = true;
			doInit();
		}else if (user == null || user.isAnonymous()) {
			isLiked = false;
			doInit();
		} else {

			// The status is fetched asynchronously, and doInit runs only in the success callback.
			final OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
					(((ZhiyueApplication) activity.getApplicationContext()).getZhiyueModel()));

			orderAsyncTask.getStatus(shopInfo.getOrderId(), new OrderAsyncTask.StatusCallback() {
				@Override
				public void onBegin() {
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void handle(Exception ex, OrderStatusManager.Status status) {
					progressBar.setVisibility(View.GONE);
					// On an error or a null status, only a notice is shown. doInit is not called,
					// so neither toggle gets a click listener.
					if (ex != null || status == null)
						Notice.noticeException(activity, ex);
					else {

						isLiked = status.isLiked();
						// OrderPreviewShopView.this is needed because plain this here would mean
						// the anonymous callback.
						OrderPreviewShopView.this.doInit();
					}
				}
			});
		}
	}


	/**
	 * Binds lay_like to doLike and lay_liked to undoLike, each behind the same login check with
	 * its own request code. It then shows exactly one of the two toggles according to isLiked.
	 */
	private void doInit() {
		((LinearLayout) activity.findViewById(R.id.lay_like)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				User user = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel().getUser();
				if (user == null || user.isAnonymous()) {
					// 提示登陆
					CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(), activity.getString(R.string.ask_login), activity.getString(R.string.action_ask_login), activity.getString(R.string.btn_login), true,
							new CuttDialog.ConfirmCallback() {
								@Override
								public void onClick(View v) {
									VipLoginActivity.startForResult(activity, requestCodeLoginForLike);
								}
							});
					return ;
				}
				doLike();
			}
		});
		((LinearLayout) activity.findViewById(R.id.lay_liked)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				User user = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel().getUser();
				if (user == null || user.isAnonymous()) {
					// 提示登陆
					CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(), activity.getString(R.string.ask_login), activity.getString(R.string.action_ask_login), activity.getString(R.string.btn_login), true,
							new CuttDialog.ConfirmCallback() {
								@Override
								public void onClick(View v) {
									VipLoginActivity.startForResult(activity, requestCodeLoginForUnLike);
								}
							});
					return ;
				}
				undoLike();
			}
		});
		if (isLiked) {
			((LinearLayout) activity.findViewById(R.id.lay_like)).setVisibility(View.GONE);
			((LinearLayout) activity.findViewById(R.id.lay_liked)).setVisibility(View.VISIBLE);
		} else {
			((LinearLayout) activity.findViewById(R.id.lay_liked)).setVisibility(View.GONE);
			((LinearLayout) activity.findViewById(R.id.lay_like)).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends a like for shopInfo's order id and swaps the toggles on success. It does nothing when
	 * shopInfo or the order id is missing.
	 */
	private void doLike() {

		if (shopInfo == null || StringUtils.isBlank(shopInfo.getOrderId()))
			return;
		final OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
				(((ZhiyueApplication) activity.getApplicationContext()).getZhiyueModel()));
		// onBegin disables lay_like so repeated taps cannot send a second request while this one
		// is running.
		orderAsyncTask.likeOrder(shopInfo.getOrderId(), new ActionTask.ActionCallback() {
			@Override
			public void onBegin() {

				((LinearLayout) activity.findViewById(R.id.lay_like)).setClickable(false);
				progressBar.setVisibility(View.VISIBLE);
				Notice.notice(activity, R.string.shop_like_doing);
			}

			@Override
			public void handle(Exception ex, ActionMessage ret) {
				progressBar.setVisibility(View.GONE);
				// A non-zero result code counts as a failure like an exception does. Only the like
				// toggle is re-enabled, and the view stays unliked.
				if (ex != null || ret == null || ret.getCode() != 0) {
					((LinearLayout) activity.findViewById(R.id.lay_like)).setClickable(true);
					Notice.noticeException(activity, ex);
				} else {
					// 新增我的喜欢

					isLiked = true;
					((ZhiyueApplication) activity.getApplicationContext()).getZhiyueModel().getOrderManagers().getOrderStatusManager().set(shopInfo.getOrderId(), isLiked);
					((LinearLayout) activity.findViewById(R.id.lay_like)).setVisibility(View.GONE);
					((LinearLayout) activity.findViewById(R.id.lay_like)).setClickable(true);
					((LinearLayout) activity.findViewById(R.id.lay_liked)).setVisibility(View.VISIBLE);
					((LinearLayout) activity.findViewById(R.id.lay_liked)).setClickable(true);
					// On success, the new state is recorded in the model's OrderStatusManager
					// under the order id. The toggles are swapped, and both are left clickable.
					return;
				}
			}
		});

	}

	/**
	 * Mirrors doLike with the unlike request, disabling and restoring lay_liked instead of
	 * lay_like.
	 */
	private void undoLike() {
		if (shopInfo == null || StringUtils.isBlank(shopInfo.getOrderId()))
			return;
		final OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
				(((ZhiyueApplication) activity.getApplicationContext()).getZhiyueModel()));
		orderAsyncTask.unlikeOrder(shopInfo.getOrderId(), new ActionTask.ActionCallback() {
			@Override
			public void onBegin() {

				((LinearLayout) activity.findViewById(R.id.lay_liked)).setClickable(false);
				progressBar.setVisibility(View.VISIBLE);
				Notice.notice(activity, R.string.shop_unlike_doing);
			}

			@Override
			public void handle(Exception ex, ActionMessage ret) {
				progressBar.setVisibility(View.GONE);
				// A failure leaves the view liked and makes lay_liked tappable again.
				if (ex != null || ret == null || ret.getCode() != 0) {
					((LinearLayout) activity.findViewById(R.id.lay_liked)).setClickable(true);
					Notice.noticeException(activity, ex);
				} else {

					isLiked = false;
					((ZhiyueApplication) activity.getApplicationContext()).getZhiyueModel().getOrderManagers().getOrderStatusManager().set(shopInfo.getOrderId(), isLiked);
					((LinearLayout) activity.findViewById(R.id.lay_liked)).setVisibility(View.GONE);
					((LinearLayout) activity.findViewById(R.id.lay_liked)).setClickable(true);
					((LinearLayout) activity.findViewById(R.id.lay_like)).setVisibility(View.VISIBLE);
					((LinearLayout) activity.findViewById(R.id.lay_like)).setClickable(true);
					// Success writes false into isLiked and OrderStatusManager, then shows
					// lay_like again.
					return;
				}
			}
		});

	}

	// 回收图片资源
	public void recycleView() {

		// Passes the icon view and the whole photo area to ImageWorker.recycleImageViewChilds to
		// release their bitmaps.
		View view = activity.findViewById(R.id.image_shop_icon);
		ImageWorker.recycleImageViewChilds(view);

		ImageWorker.recycleImageViewChilds(activity.findViewById(R.id.lay_hop_pics));
	}

	/**
	 * 显示服务器上的商家图标，本地图片请使用initImageView(ImageDraftImpl)
	 * 
	 * @param imageId
	 */
	public void initImageView(String imageId) {
		// A blank id returns before loading, so the icon spinner is never hidden.
		if (StringUtils.isBlank(imageId))
			return;

		// The icon is decoded as a square whose side is the avatar size dimension, in pixels.
		int picHeight = ((ZhiyueApplication) activity.getApplication()).getSystemManager().getDimensionPixelSize(R.dimen.article_user_avatar_size);
		final ImageView imageView = (ImageView) activity.findViewById(R.id.image_shop_icon);
		imageFetcher.loadImage(imageId, picHeight, picHeight, imageView, new ImageWorker.ImageQuery.Callback() {

			@Override
			public void handle(ImageWorker.ImageQuery imageQuery, Bitmap photo) {

				if (photo != null) {

					// When a cropped copy comes back, it replaces the original, and the original
					// bitmap is recycled. A null result falls back to showing the uncropped photo.
					Bitmap framedPhoto = ImageResizer.getCroppedBitmap(photo);
					if (framedPhoto != null) {
						imageView.setImageBitmap(framedPhoto);
						photo.recycle();
					} else {
						imageView.setImageBitmap(photo);
					}

					activity.findViewById(R.id.shop_icon_progress_bar).setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 显示本地的商家图标，非本地图片不做处理
	 */
	public void initImageView(final ImageDraftImpl draft) {
		// Returns for a null draft or blank path. The isLocal check below also ignores remote
		// drafts.
		if (draft == null || StringUtils.isBlank(draft.getPath()))
			return;

		int picHeight = ((ZhiyueApplication) activity.getApplication()).getSystemManager().getDimensionPixelSize(R.dimen.article_user_avatar_size);
		if (draft.isLocal()) {

			final ImageView imageView = (ImageView) activity.findViewById(R.id.image_shop_icon);
			imageFetcher.loadLocalImage(draft.getPath(), picHeight, picHeight, imageView, new ImageWorker.ImageQuery.Callback() {

				@Override
				public void handle(ImageWorker.ImageQuery imageQuery, Bitmap photo) {

					if (photo != null) {

						Bitmap framedPhoto = ImageResizer.getCroppedBitmap(photo);
						if (framedPhoto != null) {
							imageView.setImageBitmap(framedPhoto);
							photo.recycle();
						} else {
							imageView.setImageBitmap(photo);
						}

						activity.findViewById(R.id.shop_icon_progress_bar).setVisibility(View.GONE);
					}
				}
			});

		}
	}

	/**
	 * Result code 1 is treated as a successful login, compared as a literal. The chat code is
	 * checked first, so it wins if it equals a like code. For example, with a chat code of 5 and a
	 * result of 1, doChatting runs. Like and unlike resume only after initLike has set canLike.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == requestCodeLoginForChatting && resultCode == 1) {
			doChatting(shopInfo.getOwnerId(), shopInfo.getOwnerNickName());
		}else
			if (canLike) {
			if (requestCode == requestCodeLoginForLike && resultCode == 1) {

				doLike();
			} else if (requestCode == requestCodeLoginForUnLike && resultCode == 1) {

				undoLike();
			}
		}
	}

	/**
	 * Lets the host read the like state, for example after a like or unlike finishes.
	 */
	public boolean getIsLiked() {
		return isLiked;
	}

	/**
	 * Opens a chat with the shop contact after two checks. Messaging yourself shows a notice, and
	 * a blank id or nickname returns silently.
	 */
	private void doChatting(final String shopLinkManId, final String shopLinkManNickName) {

		ZhiyueApplication zhiyueApplication = (ZhiyueApplication) activity.getApplication();
		final String userId = zhiyueApplication.getZhiyueModel().getUserId();

		// 判断收方是否是自己
		if (StringUtils.equals(userId, shopLinkManId)) {
			Notice.notice(activity, R.string.error_dont_send_to_self);
			return;
		}
		if (StringUtils.isBlank(shopLinkManId) || StringUtils.isBlank(shopLinkManNickName)) {
			return;
		}
		// The nickname is passed before the id.
		ChattingActivityFactory.startChatting(activity,shopLinkManNickName,shopLinkManId);
	}

	/**
	 * Gives PagerImagesDialog a call label and a call action for the phone captured at
	 * construction. It reuses the call-button flow and reads the enclosing shopInfo for the meta
	 * and order id.
	 */
	class ContactCb implements PagerImagesDialog.ContactCallback {

		String shopPhone;

		ContactCb(String shopPhone) {
			this.shopPhone = shopPhone;
		}

		@Override
		public String getText() {

			// The label is read from resources each time the dialog asks for it.
			return activity.getString(R.string.shop_phone_call);
		}

		@Override
		public void onClick() {

			// 提示拨打电话
			CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(), activity.getString(R.string.called_action_title),
					String.format(activity.getString(R.string.called_action_content), shopPhone), activity.getString(R.string.called_action), true, new CuttDialog.ConfirmCallback() {

						@Override
						public void onClick(View v) {

							// Dials the phone captured at construction rather than reading
							// shopInfo again.
							ViewUtils.callTelephone(activity, "tel:" + shopPhone);

							// Same reporting rule as the call button: a successful report adds one
							// to the shared meta count and refreshes the count label on the main
							// screen.
							if (shopInfo.getMeta() != null && !StringUtils.isBlank(shopInfo.getOrderId())) {

								UserClickCommiter commiter = new UserClickCommiter(((ZhiyueApplication) activity.getApplication()));
								commiter.commitShopTel(shopPhone, shopInfo.getOrderId(), new UserClickCommiter.UserClickCommiterCallback() {

									@Override
									public void handle(Exception e, ActionMessage message) {

										if (e == null && message != null) {

											shopInfo.getMeta().setTimes(shopInfo.getMeta().getTimes() + 1);
											((TextView) activity.findViewById(R.id.text_shop_phone_call_count)).setText(String.format(activity.getString(R.string.called_count_plus), shopInfo.getMeta().getTimes()));
										}
									}
								});
							}
						}
					});
		}
	}
}
