/*
 * Shows a full-screen dialog where the user picks a quantity of one product and then either logs
 * in or goes on to order confirmation. The constructor stores the activity, the product, the order
 * item and two request codes. createDialog inflates the layout, fills it through init and
 * initDispatchTag, and shows the dialog. intitBtn then wires the buy button against the same root
 * view. Because root and dialog are assigned only in createDialog, it must run before intitBtn and
 * dismiss. Delivery options and the minimum delivery amount come from the order item's params map,
 * under the four string keys declared below.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.IncreaseDecreaseCountView;

import java.util.Map;
import java.util.TreeMap;

public class OrderProductDetailPlaceDialog {

	/**
	 * Inflated dialog layout, set in createDialog; the buy-button listener reads it again to find
	 * the current count view.
	 */
	View root;
	Dialog dialog;
	Activity activity;
	OrderProductMeta orderProductMeta;
	OrderItemMeta orderItemMeta;
	/**
	 * Request codes handed to the activities this dialog starts: REQUEST_PLACE for order
	 * confirmation and REQUEST_LOGIN_FOR_CONFIRM for login, so the caller's onActivityResult can
	 * tell the two results apart.
	 */
	int REQUEST_PLACE;
	int REQUEST_LOGIN_FOR_CONFIRM;

	/**
	 * Keys into orderItemMeta.getParams(); initDispatchTag and the buy button both read delivery
	 * settings through them.
	 */
	private static final String TO_HOME = "toHome";
	private static final String SELF = "self";
	private static final String MINAMOUNT = "minAmount";
	private static final String ADDRESS = "address";

	public OrderProductDetailPlaceDialog(Activity activity, OrderProductMeta orderProductMeta, OrderItemMeta orderItemMeta, int REQUEST_PLACE, int REQUEST_LOGIN_FOR_CONFIRM) {
		this.activity = activity;
		this.orderItemMeta = orderItemMeta;
		this.orderProductMeta = orderProductMeta;
		this.REQUEST_PLACE = REQUEST_PLACE;
		this.REQUEST_LOGIN_FOR_CONFIRM = REQUEST_LOGIN_FOR_CONFIRM;
	}

	public void createDialog(LayoutInflater inflater,
			ZhiyueScopedImageFetcher imageFetcher, Integer count,IncreaseDecreaseCountView.CountViewCallback callback) {
		dialog = new Dialog(activity, R.style.order_good_dialog);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		root = inflater.inflate(R.layout.product_detail_place, null);

		// The count limit is the group limit only for group or rush products with a positive
		// limit, and the stock otherwise. For example, with limit 5 and stock 20 a group product
		// gets 5, while limit 0 or a plain product gets 20.
		init(activity, imageFetcher, root, orderProductMeta, orderItemMeta, count,orderProductMeta.getGroupLimit() > 0 && orderProductMeta.getProductTypeGroupOrRush() ? orderProductMeta.getGroupLimit() : orderProductMeta.getStock(), callback);

		root.findViewById(R.id.lay_preview).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Tapping the full-screen preview area closes the dialog, which also runs the
				// image recycling below.
				dialog.dismiss();
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(DialogInterface dialogInterface) {
				// Releases the bitmaps held by image views under root once the dialog is gone.
				ImageWorker.recycleImageViewChilds(root);
			}
		});

		Window dialogWindow = dialog.getWindow();
		WindowManager m = activity.getWindowManager();
		// The display size is used twice: as the preview area's minimum size so that it covers the
		// screen, and as the window width.
		Display d = m.getDefaultDisplay();
		((LinearLayout) (root.findViewById(R.id.lay_preview))).setMinimumHeight(d
				.getHeight());
		((LinearLayout) (root.findViewById(R.id.lay_preview))).setMinimumWidth(d
				.getWidth());
		dialog.setContentView(root);
		// A touch outside the content does not close the dialog.
		dialog.setCanceledOnTouchOutside(false);
		Window dialogWin = dialogWindow;
		WindowManager.LayoutParams p = dialogWin.getAttributes();
		p.width = d.getWidth();
		dialogWin.setAttributes(p);
		dialog.show();
	}

	/**
	 * Fills the dialog view from the product: name, stock text, group-limit rows, delivery tags,
	 * price, the count control and the thumbnail. The count view gets count as its starting value
	 * and maxCount as its upper bound, and callback is handed to it.
	 */
	private static void init(Activity activity,
                             ZhiyueScopedImageFetcher imageFetcher, View view,
                             OrderProductMeta orderProductMeta,OrderItemMeta orderItemMeta,
                             Integer count,Integer maxCount,IncreaseDecreaseCountView.CountViewCallback callback) {

		((TextView) (view.findViewById(R.id.text_product_name)))
				.setText(orderProductMeta.getName());

		// Zero or negative stock shows the not-enough message instead of a number.
		if (orderProductMeta.getStock() > 0) {
			((TextView) (view.findViewById(R.id.text_stock))).setText(String
					.format(activity.getString(R.string.product_stock),
							orderProductMeta.getStock() + ""));
		} else {
			((TextView) (view.findViewById(R.id.text_stock)))
					.setText(R.string.product_stock_not_enough);
		}
		// The group-limit and sold-count rows appear only for group or rush products; tv_sell_num
		// is made visible here but given no text.
		if(orderProductMeta.getProductTypeGroupOrRush()){
			view.findViewById(R.id.tv_group_limit).setVisibility (View.VISIBLE);
			view.findViewById(R.id.tv_sell_num).setVisibility (View.VISIBLE);
			((TextView) (view.findViewById(R.id.tv_group_limit))).setText(String.format(activity.getString(R.string.product_group_limit), orderProductMeta.getGroupLimit()));
		}else{
			view.findViewById(R.id.tv_group_limit).setVisibility (View.GONE);
			view.findViewById(R.id.tv_sell_num).setVisibility (View.GONE);
		}

		initDispatchTag(activity,view,orderItemMeta,orderProductMeta);

		final double price = orderProductMeta.getDoublePrice();
		// Group or rush products show the group price string as given, while others show the
		// double price with two decimals, e.g. 12.5 becomes 12.50.
		if(orderProductMeta.getProductTypeGroupOrRush()){
			((TextView) (view.findViewById(R.id.text_product_price)))
					.setText(String.format(
							activity.getString(R.string.order_shop_amount),
							orderProductMeta.getGroupPrice()));
		}else{
			((TextView) (view.findViewById(R.id.text_product_price)))
					.setText(String.format(
							activity.getString(R.string.order_shop_amount),
							String.format("%.2f", price)));
		}

		((IncreaseDecreaseCountView) (view
				.findViewById(R.id.count_manager))).setEnabled(true);
		((IncreaseDecreaseCountView) (view
				.findViewById(R.id.count_manager))).setCount(count);
		((IncreaseDecreaseCountView) (view
				.findViewById(R.id.count_manager))).setMaxCount(maxCount);
		((IncreaseDecreaseCountView) (view
				.findViewById(R.id.count_manager))).setCallBack(callback);

		// The thumbnail edge is 75 density-independent pixels converted to pixels, e.g. 150 at
		// density 2.0, and it is requested for both width and height.
		final int needWidth = (int) (75 * ((ZhiyueApplication) activity.getApplication())
				.getDisplayMetrics().density);

		String smallImageId = orderProductMeta.getImageId();
		// When the product has no image id of its own, the first entry of its image list is used
		// instead.
		if (StringUtils.isBlank(smallImageId)
				&& (orderProductMeta.getImages() != null)
				&& (orderProductMeta.getImages().size() > 0))
			smallImageId = orderProductMeta.getImages().get(0).getImageId();

		// With no image id at all, placeholder text replaces the loading spinner and no fetch
		// starts.
		if (StringUtils.isBlank(smallImageId)) {
			view.findViewById(R.id.text_no_text).setVisibility(View.VISIBLE);
			view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
		} else {
			initImageView(imageFetcher,
					(ImageView) view.findViewById(R.id.product_small_img),
					smallImageId, needWidth, needWidth);
		}
	}

	/**
	 * Builds a sized image URL from the id and loads it into the view; the callback does nothing
	 * more with the bitmap. Blank ids are skipped.
	 */
	private static void initImageView(ZhiyueScopedImageFetcher imageFetcher,
			ImageView view, String imageId, int needWidth, int needHeight) {
		if (!StringUtils.isBlank(imageId)) {
			String url = ZhiyueUrl.genImageUrl0(imageId, needWidth, needHeight);
			imageFetcher.loadImageByUrl(url, view,
					new ImageWorker.ImageQuery.Callback() {

						@Override
						public void handle(ImageWorker.ImageQuery iq, Bitmap bitmap) {
						}
					});
		}
	}

	/**
	 * Wires the buy button; call it after createDialog, because it looks up views under root.
	 * callback may be null, and it runs only on the logged-out path, just before the login prompt.
	 */
	public void intitBtn(final OrderProductDetailPlaceDialog.CloseCallback callback) {
		this.root.findViewById (R.id.btn_buy).setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				User user = ((ZhiyueApplication) activity.getApplication())
						.getZhiyueModel().getUser();
				IncreaseDecreaseCountView countView = (IncreaseDecreaseCountView) root.findViewById (R.id.count_manager);
				// The count is read at tap time, so it reflects whatever the user last set with
				// the count control.
				int count = countView.getCount();
				// Checks run in this order: non-positive count, count above stock, login, then
				// group limit. The first check that fails shows a notice and stops the flow.
				if (count <= 0) {
					Notice.notice(activity, R.string.product_buy_count_error);
				} else if (count > orderProductMeta.getStock()){
					Notice.notice (activity, R.string.product_stock_not_enough);
				} else {
					if (user == null || user.isAnonymous()) {
						if (callback != null) {
							callback.onClosed (countView);
						}
						CuttDialog.createConfirmDialog(activity,
								activity.getLayoutInflater(),
								activity.getString(R.string.ask_login),
								activity.getString(R.string.action_ask_login),
								activity.getString(R.string.btn_login), true,
								new CuttDialog.ConfirmCallback() {

									@Override
									public void onClick(View v) {
										// The login result returns to the activity under
										// REQUEST_LOGIN_FOR_CONFIRM.
										VipLoginActivity.startForResult (activity, REQUEST_LOGIN_FOR_CONFIRM);
									}
								});
					} else {
						// A one-entry cart keyed by product id, passed to the confirmation screen.
						TreeMap<String, ShopCartItem> shopCartProductInfo = new TreeMap<>();
						ShopCartItem product1 = new ShopCartItem(countView, orderProductMeta);
						shopCartProductInfo.put(orderProductMeta.getId(), product1);
						// The group limit is enforced only when it is positive. For example, limit
						// 3 and count 4 shows the limit notice instead of opening confirmation.
						if(orderProductMeta.getProductTypeGroupOrRush() && orderProductMeta.getGroupLimit() > 0 && countView.getCount() > orderProductMeta.getGroupLimit()){
							Notice.notice (activity, String.format (activity.getString (R.string.group_limit_notice), (orderProductMeta.getGroupLimit()) + ""));
						}else{
							// Delivery settings are passed on from params; the address falls back
							// to the owner's address when params has no address entry.
							OrderProductPlaceConfirmActivity.startForResult(activity,
									orderItemMeta.getItemId(), orderItemMeta.getRev(), orderItemMeta.getTitle(),
									orderItemMeta.getOwnerName(),orderItemMeta.canPay(),orderItemMeta.getParams().get(SELF),
									orderItemMeta.getParams().get(ADDRESS) == null ? orderItemMeta.getOwner().getAddress() : orderItemMeta.getParams().get(ADDRESS),orderItemMeta.getParams().get(TO_HOME),
									orderItemMeta.getParams().get(MINAMOUNT), shopCartProductInfo, REQUEST_PLACE);
						}
					}
				}
			}
		});
	}

	//配送标签
	private static void initDispatchTag(final Activity activity,View view,final OrderItemMeta orderItemMeta,
										final OrderProductMeta orderProductMeta){
		// The pick-up tag is fixed once here. The delivery tag is either set to "no" right away or
		// updated by a listener on every count change, compared against the minimum amount.
		Map<String, String> params = orderItemMeta.getParams();
		String toHome = params.get(TO_HOME);
		String self = params.get(SELF);

		final TextView tv_self = (TextView) view.findViewById(R.id.tv_self);
		final TextView tv_to_home = (TextView) view.findViewById(R.id.tv_to_home);

		IncreaseDecreaseCountView increaseDecreaseCountView = (IncreaseDecreaseCountView) view.findViewById(R.id.count_manager);

		//自提
		if(self != null && "1".equals(self)){
			// Only the value "1" marks pick-up as available; null or any other value shows the no
			// text.
			tv_self.setBackgroundColor (activity.getResources ().getColor (R.color.iOS7_d0));
			tv_self.setText(activity.getString(R.string.dispatch_self_yes));
		}else{
			tv_self.setBackgroundColor (activity.getResources ().getColor (R.color.text_sub));
			tv_self.setText(activity.getString(R.string.dispatch_self_no));
		}

		// Only the value "0" turns delivery off; a missing key or any other value counts as
		// delivery available and installs the count listener.
		if(toHome != null && "0".equals(toHome)){
			tv_to_home.setBackgroundColor (activity.getResources ().getColor (R.color.text_sub));
			tv_to_home.setText(activity.getString(R.string.dispatch_to_home_no));
		}else{
			final String minAmount = params.get(MINAMOUNT);
			increaseDecreaseCountView.setOnCountChangeListener(new IncreaseDecreaseCountView.CountChangeListener() {
				@Override
				public void onCountChangeListener(String count) {
					double totalPrice = 0;
					// A blank minimum is treated as 0, so any count reaches it.
					double minPrice = StringUtils.isBlank(minAmount) ? 0 : Double.valueOf(minAmount);
					Integer integer = Integer.valueOf(count);
					double price;
					if(orderProductMeta.getProductTypeGroupOrRush()){
						// The group price is held as a string and parsed here, matching the price
						// shown in init.
						price = Double.valueOf(orderProductMeta.getGroupPrice());
					}else{
						price = orderProductMeta.getDoublePrice();
					}
					// Example: with minimum 30 and price 12.5, count 2 gives 25 and shows a 5.00
					// shortfall, while count 3 gives 37.5 and shows the delivery-available text.
					totalPrice = integer * price;
					if(minPrice - totalPrice > 0){
						tv_to_home.setBackgroundColor (activity.getResources ().getColor (R.color.text_sub));
						tv_to_home.setText("还差" + String.format("%.2f",minPrice - totalPrice)+ "元起送");
					}else{
						tv_to_home.setBackgroundColor (activity.getResources ().getColor (R.color.iOS7_d0));
						tv_to_home.setText(activity.getString(R.string.dispatch_to_home_yes));
					}
				}
			});
		}
	}

	/**
	 * Requires createDialog to have run first, since dialog is assigned there.
	 */
	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * Gives the owner the count view when the buy flow hands off to login.
	 */
	public interface CloseCallback{
		void onClosed(IncreaseDecreaseCountView countView);
	}

	public interface ConfirmCallback {
		void onClick(View view);
	}

}
