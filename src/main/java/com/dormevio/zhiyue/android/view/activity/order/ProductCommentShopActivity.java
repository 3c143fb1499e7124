/*
 * Shows, for one order, each ordered product with the review the user left for it. start puts the
 * order id and the order's product list into the intent; onCreate fetches the reviews by order id,
 * and GetReviewsCallback passes them to initData. initData pairs every product with its review by
 * product id and calls insertProduct, which inflates one row per product into valuation_list with
 * name, price, count, thumbnail, review status, date, rating, text and up to eight review
 * pictures. Tapping a picture opens a pager dialog over all pictures of that review.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductCountMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductExtMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMetas;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.PagerImagesDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductCommentShopActivity extends FrameActivity {

	static final String OrderId = "OrderId";

	static final String ProductCountMetaList = "ProductCountMetaList";

	public static void start(Activity context, String orderId, List<OrderProductCountMeta> productList, int requestCode) {
		Intent intent = new Intent(context, ProductCommentShopActivity.class);
		intent.putExtra(OrderId, orderId);
		// The list must be Serializable to travel as an extra; initData reads it back with
		// getSerializableExtra.
		intent.putExtra(ProductCountMetaList, (Serializable) productList);
		context.startActivityForResult(intent, requestCode);
	}

	OrderProductMeta item;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_shop_comment_details);
		super.initSlidingMenu();
		menu.setTouchModeAbove(0);
		((TextView) findViewById(R.id.header_title)).setText(R.string.product_comment_details_title);
		String orderId = getIntent().getStringExtra(OrderId);
		// A blank order id returns before any fetch, so the page shows only its header.
		if (StringUtils.isBlank(orderId)) // 如果有一个参数为空，这里就什么都不做了
			return;
		OrderAsyncTask asyncTask = new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel());
		// The order id takes the place of the product id the list screen passes, with null as the
		// previous result.
		asyncTask.getReviews(orderId, true, null, false,
				new GetReviewsCallback());
	}

	/**
	 * Example: products A and B in the intent, reviews only for B: A's row shows the "none" text
	 * with no review body, and B's row shows its review.
	 */
	private void initData(ProductReviewMetas metas) {
		List<OrderProductCountMeta> orderProductCountMetaList = (List<OrderProductCountMeta>) (getIntent()
				.getSerializableExtra(ProductCountMetaList));
		// Without the product list nothing is rendered, since rows come only from these products.
		if (orderProductCountMetaList == null)
			return;
		Map<String, Object> countList = new HashMap<String, Object>();
		Map<String, Object> reviewList = new HashMap<String, Object>();
		List<ProductExtMeta> productExtMetaList = new ArrayList<ProductExtMeta>();
		for (OrderProductCountMeta productCountMeta : orderProductCountMetaList) {
			// Keyed by product id; when ids repeat, the later entry wins and both rows show it.
			countList.put(productCountMeta.getId(), productCountMeta);
		}

		List<ProductReviewMeta> metaList = metas.getItems();
		// With no reviews the map becomes null and every product gets a null review, the same as a
		// failed lookup.
		if (metaList.size() > 0) {
			for (ProductReviewMeta productReviewMeta : metaList) {
				reviewList.put(productReviewMeta.getProductId(), productReviewMeta);
			}
		} else {
			reviewList = null;
		}
		// Rows follow the order of the intent's product list, not the order of the reviews.
		for (OrderProductCountMeta productCountMeta : orderProductCountMetaList) {
			ProductExtMeta productExtMeta = new ProductExtMeta();
			productExtMeta.setOrderProductCountMeta((OrderProductCountMeta) countList.get(productCountMeta.getId()));
			productExtMeta.setProductId(productCountMeta.getId());
			productExtMetaList.add(productExtMeta);
		}

		if (reviewList == null) {
			for (ProductExtMeta productExtMeta : productExtMetaList) {
				productExtMeta.setProductReviewMeta(null);
			}
		} else {
			for (ProductExtMeta productExtMeta : productExtMetaList) {
				productExtMeta.setProductReviewMeta((ProductReviewMeta) reviewList.get(productExtMeta.getProductId()));
			}
		}

		for (ProductExtMeta productExtMeta : productExtMetaList) {
			insertProduct(productExtMeta);
		}
	}

	/**
	 * Builds one row and appends it to valuation_list; reviewMeta decides which review parts show.
	 */
	private void insertProduct(ProductExtMeta productExtMeta) {
		final OrderProductCountMeta orderProductCountMeta = productExtMeta.getOrderProductCountMeta();
		ProductReviewMeta reviewMeta = productExtMeta.getProductReviewMeta();

		View view = getLayoutInflater().inflate(R.layout.product_shop_comment_item, null);
		((TextView) view.findViewById(R.id.order_commodity_name)).setText(orderProductCountMeta.getName());
		((TextView) view.findViewById(R.id.order_commodity_price)).setText(orderProductCountMeta.getPrice() + "元");
		((TextView) view.findViewById(R.id.order_commodity_count)).setText("×" + (Integer.valueOf(orderProductCountMeta.getNum())).toString());
		if (reviewMeta == null) {
			((TextView) view.findViewById(R.id.status_comment_text)).setText(R.string.product_comment_none_text);
			view.findViewById(R.id.review_body).setVisibility(View.GONE);
		} else {
			// Status "0" shows the done text and any other status shows the removed text; the
			// review body stays visible in both.
			if (StringUtils.equals(reviewMeta.getStatus(), "0")) {
				((TextView) view.findViewById(R.id.status_comment_text)).setText(R.string.product_comment_done_text);
				view.findViewById(R.id.review_body).setVisibility(View.VISIBLE);
			} else {
				((TextView) view.findViewById(R.id.status_comment_text)).setText(R.string.product_comment_remove);
				view.findViewById(R.id.review_body).setVisibility(View.VISIBLE);
			}
			((TextView) view.findViewById(R.id.comment_date)).setText(DateUtils.format(reviewMeta.getCreateTime()));
			((RatingBar) view.findViewById(R.id.product_comment_score)).setRating(reviewMeta.getRating()); // 这里要根据string值设置
			if (StringUtils.isBlank(reviewMeta.getReview())) {
				((TextView) view.findViewById(R.id.comment_text)).setVisibility(View.GONE);
			} else {
				((TextView) view.findViewById(R.id.comment_text)).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.comment_text)).setText(reviewMeta.getReview());
			}
			if (reviewMeta.getImages() != null && reviewMeta.getImages().size() > 0) {
				view.findViewById(R.id.comment_pic).setVisibility(View.VISIBLE);
				initShopPics(reviewMeta.getImages(), view);

			} else {
				view.findViewById(R.id.comment_pic).setVisibility(View.GONE);
			}
			// With neither pictures nor text the whole content block is hidden, leaving status,
			// date and rating.
			if ((reviewMeta.getImages() == null || reviewMeta.getImages().size() <= 0) && StringUtils.isBlank(reviewMeta.getReview())) {
				view.findViewById(R.id.comment_content).setVisibility(View.GONE);

			}
		}
		float density = ((ZhiyueApplication) getApplication()).getDisplayMetrics().density;
		// Thumbnail size is 50 dp in pixels, e.g. density 2.0 gives 100 px.
		int needWidth = (int) (50 * density);
		if (StringUtils.isBlank(orderProductCountMeta.getImage())) {
			view.findViewById(R.id.no_img_order_item).setVisibility(View.VISIBLE);
		} else {
			// The first entry of the product's image array is stored in the imageId field and
			// loaded into the thumbnail.
			imageId = orderProductCountMeta.getImages()[0];
			initImageView((ImageView) view.findViewById(R.id.img_order_commodity_item), imageId, needWidth, needWidth);
		}

		LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// 10 dp bottom margin separates consecutive rows.
		layParams.setMargins(0, 0, 0, dipToPixels(10));
		view.setLayoutParams(layParams);
		((LinearLayout) findViewById(R.id.valuation_list)).addView(view);
	}

	String imageId;

	/**
	 * Builds a URL sized to the view with ZhiyueUrl.genImageUrl0 and lets a new scoped fetcher
	 * load it; the callback ignores the bitmap.
	 */
	private void initImageView(ImageView imageView, String imageId, final int needWidth, final int needHeight) {
		if (StringUtils.isBlank(imageId)) {
			return;
		}

		final String url = ZhiyueUrl.genImageUrl0(imageId, needWidth, needHeight);
		ZhiyueScopedImageFetcher imageFetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();
		imageFetcher.loadImageByUrl(url, imageView, new ImageWorker.ImageQuery.Callback() {

			@Override
			public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
			}
		});
	}

	/**
	 * Converts dp to pixels and truncates, e.g. 10 dp at density 1.5 gives 15 px.
	 */
	private int dipToPixels(int i) {
		Resources r = getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i, r.getDisplayMetrics());
		return (int) px;
	}

	class GetReviewsCallback implements OrderAsyncTask.ProductReviewListCallback {
		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
		}

		@Override
		public void handle(Exception e, ProductReviewMetas result, int newCount, boolean hasMore) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			// A null result is treated like an error; the notice text is the fixed prefix plus the
			// exception message, or nothing after it when there is no exception.
			if (e != null || result == null) {
				Notice.notice(getActivity(), "2131361850:" + (e != null ? e.getMessage() : ""));
			} else {
				initData(result);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		View view = findViewById(R.id.valuation_list);
		// Releases bitmaps held by image views inside the product rows.
		ImageWorker.recycleImageViewChilds(view);
	}

	private void initShopPics(List<ImageInfo> pics, View view) {
		if (pics == null || pics.size() == 0) {
			view.findViewById(R.id.comment_pic).setVisibility(View.GONE);
			return;
		}
		view.findViewById(R.id.comment_pic).setVisibility(View.VISIBLE);
		// Eight slots, so any picture after the eighth is not shown, though the dialog still pages
		// through all of them.
		final int[] picIds = new int[] { R.id.comment_pics_inc1, R.id.comment_pics_inc2, R.id.comment_pics_inc3, R.id.comment_pics_inc4, R.id.comment_pics_inc5,
				R.id.comment_pics_inc6, R.id.comment_pics_inc7, R.id.comment_pics_inc8, };
		final List<ImageDraftImpl> images = new ArrayList<ImageDraftImpl>();
		for (ImageInfo imageInfo : pics) {
			// Each picture is wrapped as an ImageDraftImpl, the type the pager dialog takes.
			ImageDraftImpl imageDraft = new ImageDraftImpl(imageInfo);
			images.add(imageDraft);
		}
		for (int i = 0; i < images.size() && i < picIds.length; i++) {
			final int index = i;
			int picId = picIds[index];
			ImageDraftImpl imageDraft = images.get(index);
			showImage(view.findViewById(picId), i, imageDraft, images);
		}
	}

	private void showImage(final View viewRoot, final int index, ImageDraftImpl imageDraft, final List<ImageDraftImpl> pics) {
		ZhiyueScopedImageFetcher imageFetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();
		float density = ((ZhiyueApplication) getApplication()).getDisplayMetrics().density;
		// Pictures are decoded at a 50 dp square, e.g. 150 px at density 3.0.
		final int picHeight = (int) (50 * density);
		viewRoot.setVisibility(View.VISIBLE);
		final int currentIndex = index;
		viewRoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				// The dialog gets the whole picture list and the tapped index so it opens on that
				// picture.
				PagerImagesDialog.createDialog(getActivity(), getActivity().getLayoutInflater(), pics, currentIndex, null);
			}
		});
		ImageView imageView = (ImageView) viewRoot.findViewById(R.id.shop_pics1);
		// Local drafts load from a file path; others go through the fetcher's loadImage.
		if (imageDraft.isLocal())
			imageFetcher.loadLocalImage(imageDraft.getPath(), picHeight, picHeight, imageView, new ImageWorker.ImageQuery.Callback() {

				@Override
				public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
					// The row's progress bar is hidden only once a bitmap arrives; on a null
					// bitmap it stays visible.
					if (bitmap == null)
						return;
					viewRoot.findViewById(R.id.progress_bar).setVisibility(View.GONE);
				}
			});
		else
			imageFetcher.loadImage(imageDraft.getPath(), picHeight, picHeight, imageView, new ImageWorker.ImageQuery.Callback() {

				@Override
				public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
					if (bitmap == null)
						return;
					viewRoot.findViewById(R.id.progress_bar).setVisibility(View.GONE);
				}
			});
	}
}
