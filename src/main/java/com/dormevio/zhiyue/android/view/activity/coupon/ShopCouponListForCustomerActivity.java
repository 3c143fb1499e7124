/*
 * Shows a shop's coupons to a customer, read-only, with an image and a rush-state badge per row.
 * The data comes from a JSON copy saved in onSaveInstanceState. When there is no copy or it fails
 * to parse, it comes from CouponAsyncTask.loadShopCoupons, whose callback stores the result in
 * couponItemMetas. Both paths end in setViewData, which feeds GenericListController and switches
 * between the list and the empty layout. A returned result that carries a coupon id and a
 * remaining count updates that one item and redraws the list.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMetas;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.CouponAsyncTask;
import com.dormevio.zhiyue.android.view.commen.GenericListController;

import java.util.List;

public class ShopCouponListForCustomerActivity extends FrameActivityBase {
	static final int REQUEST_LIST_ITEM = 0;

	static final String SHOP_ITEM_ID = "shopItemId";
	/**
	 * Bundle key for the saved JSON form of couponItemMetas.
	 */
	static final String CouponItems = "CouponItems";

	/**
	 * The last loaded or restored data; it is what gets saved across recreation and what
	 * onActivityResult updates in place.
	 */
	CouponItemMetas couponItemMetas;
	GenericListController<CouponItemMeta> listController;

	public static void start(Activity activity, String shopItemId) {
		Intent intent = new Intent(activity, ShopCouponListForCustomerActivity.class);
		intent.putExtra(SHOP_ITEM_ID, shopItemId);
		activity.startActivity(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is saved before the first load finishes. A serialization error is ignored, and
		// the next onCreate then loads from the network again.
		if (couponItemMetas != null) {
			try {
				String couponItemsJsonString = JsonWriter.writeValue(couponItemMetas);
				outState.putString(CouponItems, couponItemsJsonString);
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.coupon_list_shop_for_customer);
		initSlidingMenu(true);
		// The progress bar stays hidden until LoaderCallback.onBegin, so restoring from saved
		// state shows no spinner.
		findViewById(R.id.header_progress).setVisibility(View.GONE);

		ZhiyueApplication application = ((ZhiyueApplication) getApplication());
		final ZhiyueScopedImageFetcher imageFetcher = application.createScopedImageFetcher();

		String shopItemId = getIntent().getStringExtra(SHOP_ITEM_ID);

		View line_View = getLayoutInflater().inflate(R.layout.line_view, null);

		listController = new GenericListController<CouponItemMeta>(getActivity(),
				R.layout.coupon_list_item_for_shop_customer, line_View, null,
				(ListView) findViewById(R.id.list), new GenericListController.SetViewCallBack<CouponItemMeta>() {
					@Override
					public void setData(View convertView, final CouponItemMeta couponItemMeta) {
						// A null item gets no content and no click listener.
						if (couponItemMeta != null) {
							// A new holder is built on every bind, and it only looks up views, so
							// no holder state carries over between binds.
							ShopCouponItemViewHolder itemViewHolder = new ShopCouponItemViewHolder(convertView);
							itemViewHolder.setData(couponItemMeta, imageFetcher);

							convertView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									CouponCustomerDetailCheckActivity.start(getActivity(), couponItemMeta, false, 0);
								}
							});
						}
					}
				});

		// A missing key or bad JSON leaves couponItemMetas null, which sends control to the
		// network load below.
		if (savedInstanceState != null) {
			try {
				String couponItemsJsonString = savedInstanceState.getString(CouponItems);
				couponItemMetas = JsonParser.getValueEx(couponItemsJsonString, CouponItemMetas.class);
			} catch (Exception e) {
			}
		}
		if (couponItemMetas == null) {
			new CouponAsyncTask(application.getZhiyueModel()).loadShopCoupons(shopItemId, 0, new LoaderCallback(), true);
		} else {
			setViewData(couponItemMetas);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful REQUEST_LIST_ITEM result with a non-negative CouponLeft changes
		// anything; the default of -1 marks a missing count.
		if (requestCode == REQUEST_LIST_ITEM && resultCode == RESULT_OK) {
			if (data != null) {
				// update the remaining count of the matching coupon
				String couponId = data.getStringExtra("CouponId");
				int couponLeft = data.getIntExtra("CouponLeft", -1);
				if (couponLeft >= 0) {
					// Stops at the first coupon whose id matches; if nothing matches, the list is
					// left untouched and not redrawn.
					for (CouponItemMeta couponItemMeta : couponItemMetas.getItems()) {
						if (StringUtils.equals(couponItemMeta.getId(), couponId)) {
							couponItemMeta.setLeft(couponLeft);
							setViewData(couponItemMetas);
							break;
						}
					}
				}
			}
		}
	}

	class LoaderCallback implements CouponAsyncTask.CouponListCallback {

		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
		}

		@Override
		public void handle(Exception e, CouponItemMetas result, int lastStatus) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			// On error the old data and view stay, and only a notice is shown.
			if (e != null) {
				Notice.noticeException(getActivity(), e);
			} else {
				// Stored before rendering so the result is what onSaveInstanceState writes and
				// what onActivityResult updates.
				couponItemMetas = result;
				setViewData(result);
			}
		}
	}

	private void setViewData(CouponItemMetas couponItemMetas) {
		List<CouponItemMeta> newsItemsLs = couponItemMetas.getItems();
		listController.setData(newsItemsLs);

		// A null or empty item list hides the ListView and shows the empty layout; otherwise the
		// reverse, so both views are always set.
		if (newsItemsLs == null || newsItemsLs.size() == 0) {
			findViewById(R.id.list).setVisibility(View.GONE);
			findViewById(R.id.lay_coupon_created_empty).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.list).setVisibility(View.VISIBLE);
			findViewById(R.id.lay_coupon_created_empty).setVisibility(View.GONE);
		}
	}

	class ShopCouponItemViewHolder {

		View view;

		public ShopCouponItemViewHolder(View view) {
			this.view = view;
			text_coupon_name = (TextView) view.findViewById(R.id.text_coupon_name);
			coupon_freegain = (TextView) view.findViewById(R.id.coupon_freegain);

			coupon_progress_bar = view.findViewById(R.id.coupon_progress_bar);
			image_coupon = (ImageView) view.findViewById(R.id.images_coupon);
			image_none = view.findViewById(R.id.image_coupon_null);

			image_coupon_rush = view.findViewById(R.id.image_coupon_rush);
			image_coupon_load = (ImageView) view.findViewById(R.id.image_coupon_loading);
			image_coupon_begin = (ImageView) view.findViewById(R.id.image_coupon_ing);
			image_coupon_end = (ImageView) view.findViewById(R.id.image_coupon_over);
		}

		TextView text_coupon_name, coupon_freegain;
		View coupon_progress_bar, image_coupon_rush, image_none;
		ImageView image_coupon, image_coupon_load, image_coupon_begin, image_coupon_end;

		public void setData(CouponItemMeta couponItemMeta, ZhiyueScopedImageFetcher imageFetcher) {
			text_coupon_name.setText(couponItemMeta.getTitle());

			// With at least one image, only the first is loaded, at 150 by 150, and the progress
			// bar is hidden when the fetch callback runs. Without images, the placeholder shows
			// instead.
			if (couponItemMeta.getImages() != null && couponItemMeta.getImages().size() > 0) {
				coupon_progress_bar.setVisibility(View.VISIBLE);
				image_coupon.setVisibility(View.VISIBLE);
				image_none.setVisibility(View.GONE);
				image_coupon_load.setVisibility(View.GONE);

				imageFetcher.loadImage(couponItemMeta.getImages().get(0).getImageId(), 150, 150, image_coupon,
						new ImageWorker.ImageQuery.Callback() {
							@Override
							public void handle(ImageWorker.ImageQuery iq, Bitmap image) {
								coupon_progress_bar.setVisibility(View.GONE);
							}
						});
			} else {
				image_none.setVisibility(View.VISIBLE);
				coupon_progress_bar.setVisibility(View.GONE);
				image_coupon.setVisibility(View.GONE);
			}
			// All three badges are cleared first so only the current state's badge shows. INVALID,
			// or any state not listed, ends with none shown.
			image_coupon_rush.setVisibility(View.GONE);
			image_coupon_begin.setVisibility(View.GONE);
			image_coupon_end.setVisibility(View.GONE);

			if (couponItemMeta.getCouponRushState() == CouponItemMeta.CouponRushStateType.WAIT) {
				image_coupon_rush.setVisibility(View.VISIBLE);
				image_coupon_begin.setVisibility(View.GONE);
				image_coupon_end.setVisibility(View.GONE);
			} else if (couponItemMeta.getCouponRushState() == CouponItemMeta.CouponRushStateType.BEGIN) {
				image_coupon_rush.setVisibility(View.GONE);
				image_coupon_begin.setVisibility(View.VISIBLE);
				image_coupon_end.setVisibility(View.GONE);
			} else if (couponItemMeta.getCouponRushState() == CouponItemMeta.CouponRushStateType.END) {
				image_coupon_rush.setVisibility(View.GONE);
				image_coupon_begin.setVisibility(View.GONE);
				image_coupon_end.setVisibility(View.VISIBLE);
				// Only the END state changes the free-gain text color.
				coupon_freegain.setTextColor(getResources().getColor(R.color.community_btn_text_color_normal));
			} else if (couponItemMeta.getCouponRushState() == CouponItemMeta.CouponRushStateType.INVALID) {
				image_coupon_rush.setVisibility(View.GONE);
				image_coupon_begin.setVisibility(View.GONE);
				image_coupon_end.setVisibility(View.GONE);
			}
		}
	}

}
