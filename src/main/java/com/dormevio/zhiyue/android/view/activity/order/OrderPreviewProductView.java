/*
 * Builds the order preview's product list inside the activity's product layout. initView requests
 * a page of products through OrderAsyncTask, and its callback inflates one row for each new
 * product of type 0, 1 or 2, showing name, price, image, purchase limit and a count widget. In
 * edit mode each row's count widget and product are kept as a ShopCartItem in productShopCart. Any
 * count change then recomputes the cart's total count and amount and hands them to the registered
 * ShopCartCallback. A failed load shows a reload option that reruns initView. When the result
 * reports more data, the same callback is reused for the next page, so rows are appended and
 * already shown products are skipped.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMetas;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.IncreaseDecreaseCountView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class OrderPreviewProductView {

	/**
	 * Receives the cart's total item count and total amount each time an editable row's count
	 * changes.
	 */
	public interface ShopCartCallback {
		void handle(int count, double amount);
	}

	/**
	 * Query values passed unchanged to every loadOrderProducts call, both for the first page and
	 * for each further page.
	 */
	static final String LOAD_PRODUCT_ASC = "0";
	static final String LOAD_PRODUCT_MODE = "0";
	static final String LOAD_PRODUCT_STATUS = "-1";
	static final String LOAD_PRODUCT_TYPE = "-1";
	/**
	 * One entry per editable row, in display order; filled only when needEdit is true, and cleared
	 * at the start of each initView before new rows are added.
	 */
	List<ShopCartItem> productShopCart;
	/**
	 * Set through setCallback; while it is null, count changes are not reported anywhere.
	 */
	ShopCartCallback callback;
	Activity activity;
	boolean needProduct;
	boolean needEdit;

	/**
	 * Both views are used right away, so the activity's layout must already be set; when
	 * needProduct is false the title and list stay hidden and initView does nothing.
	 */
	public OrderPreviewProductView(Activity activity, boolean needProduct,
			boolean needEdit) {
		this.activity = activity;
		this.needProduct = needProduct;
		this.needEdit = needEdit;
		LinearLayout root = (LinearLayout) activity
				.findViewById(R.id.lay_order_products);
		TextView productsTilte = (TextView) activity
				.findViewById(R.id.text_order_products_title);

		productsTilte.setVisibility(needProduct ? View.VISIBLE : View.GONE);
		root.setVisibility(needProduct ? View.VISIBLE : View.GONE);
	}

	/**
	 * Releases the images held by image views under the product list, but only when the list is in
	 * use.
	 */
	public void recycleView() {
		if (needProduct) {
			View view = activity.findViewById(R.id.lay_order_products);
			ImageWorker.recycleImageViewChilds(view);
		}
	}

	/**
	 * Each call starts over by clearing the list and the cart before requesting the first page.
	 */
	public void initView(final String itemId) {

		// Ids already shown. The first page and each load-more page share this map because they
		// reuse the same callback, but each initView call creates a new one.
		final TreeMap<String, OrderProductMeta> currentItems = new TreeMap<String, OrderProductMeta>();
		if (needProduct) {
			final LinearLayout root = (LinearLayout) activity
					.findViewById(R.id.lay_order_products);
			// Clearing both together keeps the rows and productShopCart in step, since cart
			// entries point at count widgets inside the removed rows.
			root.removeAllViews();
			if (productShopCart != null)
				productShopCart.clear();
			// 商品
			GenericAsyncTask.Callback<OrderProductMetas> productsCallback = new GenericAsyncTask.Callback<OrderProductMetas>() {

				@Override
				public void onBegin() {
					activity.findViewById(R.id.lay_order_products_loading)
							.setVisibility(View.VISIBLE);
				}

				@Override
				public void handle(Exception e, OrderProductMetas result,
						int status) {
					activity.findViewById(R.id.lay_order_products_loading)
							.setVisibility(View.GONE);
					// On failure the option text becomes a reload link; clicking it reruns
					// initView for the same itemId, which clears the list before loading again.
					if (e != null) {
						activity.findViewById(R.id.lay_order_products_option)
								.setVisibility(View.VISIBLE);
						((TextView) activity
								.findViewById(R.id.text_product_option))
								.setText(R.string.product_reload);
						((TextView) activity
								.findViewById(R.id.text_product_option))
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										initView(itemId);
										activity.findViewById(
												R.id.lay_order_products_option)
												.setVisibility(View.GONE);
									}
								});
					} else {
						// success
						activity.findViewById(R.id.lay_order_products_loading)
								.setVisibility(View.GONE);
						TextView productsTilte = (TextView) activity
								.findViewById(R.id.text_order_products_title);
						// A successful but empty result hides the title and the list instead of
						// showing an empty section.
						if (result.getItems() == null
								|| result.getItems().size() == 0) {
							productsTilte.setVisibility(View.GONE);
							root.setVisibility(View.GONE);
						} else {
							productsTilte.setVisibility(View.VISIBLE);
							root.setVisibility(View.VISIBLE);
							for (final OrderProductMeta item : result.getItems()) {
								// Only types 0, 1 and 2 become rows; items of any other type are
								// skipped silently.
								if (item.getType() == 2
										|| item.getType() == 1
										|| item.getType() == 0) {
									// 已显示过的商品不重复添加
									if (currentItems.containsKey(item.getId()))
										continue;
									View view = activity
											.getLayoutInflater()
											.inflate(
													R.layout.order_product_preview_small_image_item,
													null);
									((TextView) view
											.findViewById(R.id.text_product_name))
											.setText(item.getName());
									double price = item.getDoublePrice();
									// Group or rush products show the group price as given, while
									// others format the double price to two decimals, for example
									// 12.5 becomes "12.50"; both then go through the
									// order_shop_amount format.
									if (item.getProductTypeGroupOrRush())
										((TextView) view
												.findViewById(R.id.text_product_price))
												.setText(String
														.format(activity
																.getString(R.string.order_shop_amount),
																item.getGroupPrice()));
									else
										((TextView) view
												.findViewById(R.id.text_product_price))
												.setText(String
														.format(activity
																.getString(R.string.order_shop_amount),
																String.format(
																		"%.2f",
																		price)));
									if (StringUtils
											.isBlank(item.getDesc())) {
										view.findViewById(R.id.lay_product_desc)
												.setVisibility(View.GONE);
									} else {
										view.findViewById(R.id.lay_product_desc)
												.setVisibility(View.GONE);
										((TextView) view
												.findViewById(R.id.text_product_desc))
												.setText(item.getDesc());
									}

									// Pixel edge of a 75 dp square, for example 150 px at density
									// 2.0; used as both the width and the height of the requested
									// image.
									int needWidth = (int) (75 * ((ZhiyueApplication) activity
											.getApplication())
											.getDisplayMetrics().density);

									// Falls back to the first entry of the image list when the
									// product has no main image id; with neither, a no-image text
									// replaces the progress bar.
									String imageId = item.getImageId();
									if (StringUtils.isBlank(imageId)
											&& item.getImages() != null
											&& item.getImages().size() > 0) {
										imageId = item.getImages().get(0)
												.getImageId();
									}
									if (StringUtils.isBlank(imageId)) {
										view.findViewById(R.id.text_no_text)
												.setVisibility(View.VISIBLE);
										view.findViewById(R.id.progress_bar)
												.setVisibility(View.GONE);
									} else {
										initImageView(
												(ImageView) view
														.findViewById(R.id.product_small_img),
												imageId, needWidth, needWidth);
									}

									final IncreaseDecreaseCountView increaseDecreaseCountView = (IncreaseDecreaseCountView) view
											.findViewById(R.id.count_manager);
									
									increaseDecreaseCountView.setEnabled(needEdit);
									// Cap for the counter: group or rush products with a positive
									// group limit use that limit, otherwise the stock. For
									// example, limit 3 with stock 50 gives 3, and limit 0 gives
									// 50.
									increaseDecreaseCountView
											.setMaxCount(item.getProductTypeGroupOrRush()
											&& item.getGroupLimit() > 0 ?
											// 传购买限制数
											item.getGroupLimit() :
											// 传库存件数
											item.getStock());
									// Group products hide the count widget and show the group
									// badge and notice, while rush products keep the counter.
									if (item.getProductTypeGroup()) {
										// 拼团商品显示拼团标记隐藏商品数量和无限购买
										view.findViewById(
												R.id.img_product_group)
												.setVisibility(View.VISIBLE);
										view.findViewById(
												R.id.lay_count_manager)
												.setVisibility(View.GONE);
										view.findViewById(
												R.id.lay_group_notice)
												.setVisibility(View.VISIBLE);
									} else {
										view.findViewById(
												R.id.img_product_group)
												.setVisibility(View.GONE);
										view.findViewById(
												R.id.lay_count_manager)
												.setVisibility(View.VISIBLE);
										view.findViewById(R.id.lay_group_notice)
												.setVisibility(View.GONE);
									}
									// 显示商品购买数量限制
									if (item.getProductTypeGroupOrRush()
											&& item.getGroupLimit() > 0) {
										((TextView) view
												.findViewById(R.id.text_product_group_limit))
												.setText(String
														.format(activity
																.getString(R.string.product_group_limit),
																item.getGroupLimit()
																		+ ""));
										view.findViewById(
												R.id.text_product_group_limit)
												.setVisibility(View.VISIBLE);
									} else {
										view.findViewById(
												R.id.text_product_group_limit)
												.setVisibility(View.GONE);
									}
									// Tapping a row opens the product detail screen for that
									// product's id.
									view.findViewById(R.id.lay_product_item)
											.setOnClickListener(
													new View.OnClickListener() {

														@Override
														public void onClick(
																View arg0) {
															OrderProductDetailInfoActivity
																	.start(activity,
																			item.getId(),
																			true,
																			false);
														}
													});
									// In edit mode a count change recomputes the totals over all
									// cart rows, not just this one. The row is then added to
									// productShopCart, so getShopCartCount, getShopCartAmount and
									// getShopCartProductInfo include it.
									if (needEdit) {
										increaseDecreaseCountView
												.setCallBack(new IncreaseDecreaseCountView.CountViewCallback() {
													@Override
													public void handle(
															int count) {
														if (callback != null)
															callback.handle(
																	getShopCartCount(),
																	getShopCartAmount());
													}
												});
										if (productShopCart == null)
											productShopCart = new ArrayList<ShopCartItem>();
										productShopCart.add(new ShopCartItem(
												increaseDecreaseCountView, item));
									}
									
									// Every row after the first gets a 15 dp top margin, for
									// example 30 px at density 2.0; the first row keeps its
									// inflated layout params.
									if (root.getChildCount() != 0) {// 大于1条记录
										LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.MATCH_PARENT,
												LinearLayout.LayoutParams.WRAP_CONTENT);
										layParams.setMargins(0, dipToPixels(15),
												0, 0);
										view.setLayoutParams(layParams);
									}
									root.addView(view);
									// Recording the id after the row is added makes a later page
									// that returns the same product skip it.
									currentItems.put(item.getId(), item);
									// Checked after each added row, so the option area ends up
									// matching the page's next value. Passing this callback to
									// setLoadMore makes the next page run the same row-building
									// code and append to root.
									if (result.getLongNext() > 0) {
										// 『加载更多』
										activity.findViewById(
												R.id.lay_order_products_option)
												.setVisibility(View.VISIBLE);
										((TextView) activity
												.findViewById(R.id.text_product_option))
												.setText(R.string.product_load_more);
										setLoadMore(itemId, this);
									} else {
										activity.findViewById(
												R.id.lay_order_products_option)
												.setVisibility(View.GONE);
									}
								}
							}
						}
					}
				}
			};
			// First-page request; its third boolean argument is true, while setLoadMore passes
			// false in that position.
			new OrderAsyncTask(
					((ZhiyueApplication) activity.getApplication())
							.getZhiyueModel()).loadOrderProducts(itemId, false,
					true, true, LOAD_PRODUCT_ASC, LOAD_PRODUCT_MODE,
					LOAD_PRODUCT_STATUS, LOAD_PRODUCT_TYPE, productsCallback);
		}
	}

	/**
	 * Rebinds the option text's click listener. Each click hides the option area and requests the
	 * next page with the given callback, so rows are appended rather than replaced.
	 */
	private void setLoadMore(final String itemId,
			final GenericAsyncTask.Callback<OrderProductMetas> callback) {
		((TextView) activity.findViewById(R.id.text_product_option))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						activity.findViewById(R.id.lay_order_products_option)
								.setVisibility(View.GONE);
						new OrderAsyncTask(
								((ZhiyueApplication) activity.getApplication())
										.getZhiyueModel()).loadOrderProducts(
								itemId, false, false, true, LOAD_PRODUCT_ASC,
								LOAD_PRODUCT_MODE, LOAD_PRODUCT_STATUS,
								LOAD_PRODUCT_TYPE, callback);
					}
				});
	}

	/**
	 * Converts dp to pixels with the display metrics and truncates the fraction, for example 15 dp
	 * at density 1.5 gives 22.5, which becomes 22.
	 */
	private int dipToPixels(int dip) {
		Resources r = activity.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				r.getDisplayMetrics());
		return (int) px;
	}

	/**
	 * Blank ids are ignored; otherwise a sized image URL is loaded into the view through a fetcher
	 * from the application, with an empty completion callback.
	 */
	private void initImageView(ImageView imageView, String imageId,
			int needWidth, int needHeight) {
		if (!StringUtils.isBlank(imageId)) {
			String url = ZhiyueUrl.genImageUrl0(imageId, needWidth, needHeight);
			((ZhiyueApplication) activity.getApplication())
					.createScopedImageFetcher().loadImageByUrl(url, imageView,
							new ImageWorker.ImageQuery.Callback() {
								@Override
								public void handle(ImageWorker.ImageQuery task, Bitmap bitmap) {
								}
							});
		}
	}

	/**
	 * Returns this so the call can be chained after the constructor.
	 */
	public OrderPreviewProductView setCallback(ShopCartCallback callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * Sums count times unit price over productShopCart: group or rush items parse the group price,
	 * and others use the double price. For example, 2 at "9.90" plus 1 at 5.0 gives 24.8. An item
	 * whose price fails to parse shows a notice and adds nothing, while the other items still
	 * count.
	 */
	public Double getShopCartAmount() {

		Double productsAmount = new Double("0");

		for (ShopCartItem productShopCartItem : productShopCart) {
			try {
				if (productShopCartItem.getOrderProductMeta()
						.getProductTypeGroupOrRush()) {
					productsAmount += productShopCartItem
							.getIncreaseDecreaseCountView().getCount()
							* Double.valueOf(productShopCartItem
									.getOrderProductMeta().getGroupPrice());
				} else {

					productsAmount += productShopCartItem
							.getIncreaseDecreaseCountView().getCount()
							* productShopCartItem.getOrderProductMeta()
									.getDoublePrice();
				}
			} catch (NumberFormatException e) {
				Notice.notice(activity, activity.getString(R.string.order_price_failed));
			}
		}

		return productsAmount;
	}

	/**
	 * Adds up the counter values of every row in productShopCart.
	 */
	public int getShopCartCount() {
		int count = 0;
		for (ShopCartItem shopCartItem : productShopCart) {
			count += shopCartItem.increaseDecreaseCountView.getCount();
		}
		return count;
	}

	/**
	 * Returns the rows with a nonzero count, keyed and sorted by product id; the map is empty when
	 * editing is off or no rows exist.
	 */
	public TreeMap<String, ShopCartItem> getShopCartProductInfo() {
		TreeMap<String, ShopCartItem> productInfo = new TreeMap<String, ShopCartItem>();
		if (productShopCart != null && needEdit) {
			for (ShopCartItem shopCartItem : productShopCart) {
				int count = shopCartItem.getIncreaseDecreaseCountView()
						.getCount();
				OrderProductMeta orderProductMeta = shopCartItem
						.getOrderProductMeta();
				if (count != 0) {
					productInfo.put(orderProductMeta.getId(), shopCartItem);
				}
			}
		}
		return productInfo;
	}
	
	/**
	 * Sets every row's counter back to zero and keeps the cart entries themselves in place.
	 */
	public void initShopCartProductInfo() {
		TreeMap<String, ShopCartItem> productInfo = new TreeMap<String, ShopCartItem>();
		if (productShopCart != null) {
			for (ShopCartItem shopCartItem : productShopCart) {
				shopCartItem.getIncreaseDecreaseCountView().setCount(0);
			}
		}
	}

}
