/*
 * Lists every product of one order with its review state and lets the user open a review screen
 * for each product. start packs the order id and product list into the launch intent. onCreate
 * then asks OrderAsyncTask for the order's reviews, and GetReviewsCallback hands them to initData.
 * initData joins products to reviews by product id and inflates one row per product through
 * insertActivityView. When a review screen returns RESULT_OK, the reviews are fetched again, the
 * rows are rebuilt, and this screen sets its own OK result carrying the order id.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductCountMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductExtMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMetas;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderProductCommentListActivity extends FrameActivity {

    /**
     * Request code passed to ProductCommentCustomerActivity.start from every row button;
     * onActivityResult reacts only to this code.
     */
    final static int ProductCommentCustomer = 0;

    /**
     * Intent extra keys written by start and read back in onCreate and initData.
     */
    final static String OrderId = "OrderId";
    final static String ProductCountMetaList = "ProductCountMetaList";

    /**
     * Taken from the launch intent in onCreate and reused by both review fetches, every row's
     * click handler and the result intent.
     */
    String orderId;
    OrderOrderMeta meta;
    /**
     * Overwritten by each inserted row with that row's first image id, so after a rebuild it holds
     * the last row's id.
     */
    String imageId;

    /**
     * The cast to Serializable succeeds only when the caller's list class implements Serializable,
     * such as ArrayList; otherwise it throws ClassCastException. The caller later gets requestCode
     * back with this screen's result.
     */
    public static void start(Activity context,
                             List<OrderProductCountMeta> productList, String orderId, int requestCode) {
        Intent intent;
        intent = new Intent(context, OrderProductCommentListActivity.class);
        intent.putExtra(OrderId, orderId);
        intent.putExtra(ProductCountMetaList, (Serializable) productList);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_product_comment_list);
        ((TextView) findViewById(R.id.header_title))
                .setText(R.string.product_comment_order);
        super.initSlidingMenu();
        menu.setTouchModeAbove(0);

        // Null when the activity was launched without the extra that start writes.
        orderId = getIntent().getStringExtra(OrderId);
        ProductReviewMetas reviewMetas = null;
        if (reviewMetas == null) {
            new OrderAsyncTask(
                    ((ZhiyueApplication) getApplication()).getZhiyueModel()).getReviews(orderId, true,
                    null, false, new GetReviewsCallback());
        } else {
            initData(reviewMetas);
        }
    }

    /**
     * Shows the header progress view while reviews load and hides it when they arrive; newCount
     * and hasMore are ignored.
     */
    class GetReviewsCallback implements OrderAsyncTask.ProductReviewListCallback {

        @Override
        public void onBegin() {
            findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
        }

        @Override
        public void handle(Exception e, ProductReviewMetas result, int newCount,
                           boolean hasMore) {
            findViewById(R.id.header_progress).setVisibility(View.GONE);
            if (e == null && result != null) {
                initData(result);
            } else {
                // On an exception or a null result, a notice is shown with the exception message
                // appended, or nothing appended when only the result is null.
                Notice.notice(getActivity(), "2131361850:" + (e != null ? e.getMessage() : ""));
            }

        }
    }

    /**
     * Clears the row container first, so calling this again after a refetch replaces the rows
     * instead of appending duplicates.
     */
    private void initData(ProductReviewMetas reviewMetas) {
        ((LinearLayout) findViewById(R.id.valuation_list)).removeAllViews();

        // The product list comes from the launch intent on every call, so it never changes between
        // rebuilds; without it the list stays empty.
        List<OrderProductCountMeta> productList =
                (List<OrderProductCountMeta>) getIntent().getSerializableExtra(ProductCountMetaList);

        if (productList == null)
            return;

        Map<String, Object> countList = new HashMap<String, Object>();
        Map<String, Object> reviewList = new HashMap<String, Object>();
        List<ProductExtMeta> productExtMetaList = new ArrayList<ProductExtMeta>();

        for (OrderProductCountMeta orderProductCountMeta : productList) {
            countList.put(orderProductCountMeta.getId(), orderProductCountMeta);
        }
        // With no reviews, reviewList is set to null and every product gets a null review below.
        List<ProductReviewMeta> metaList = reviewMetas.getItems();
        if (metaList.size() > 0) {
            for (ProductReviewMeta productReviewMeta : metaList) {
                // If two reviews share a product id, the later one replaces the earlier one in the
                // map.
                reviewList.put(productReviewMeta.getProductId(), productReviewMeta);
            }

        } else {
            reviewList = null;
        }

        // One wrapper per ordered product, kept in intent order, which sets the order of the rows.
        for (OrderProductCountMeta orderProductCountMeta : productList) {
            ProductExtMeta productExtMeta = new ProductExtMeta();
            productExtMeta.setOrderProductCountMeta(orderProductCountMeta);
            productExtMeta.setProductId(orderProductCountMeta.getId());
            productExtMetaList.add(productExtMeta);
        }

        if (reviewList == null) {
            for (ProductExtMeta productExtMeta : productExtMetaList) {
                productExtMeta.setProductReviewMeta(null);
            }
        } else {
            // A product with no matching review gets null from the map. For example, with products
            // A and B and one review for B, A shows the "go comment" row and B is judged by its
            // review status.
            for (ProductExtMeta productExtMeta : productExtMetaList) {
                productExtMeta.setProductReviewMeta(
                        (ProductReviewMeta) reviewList.get(productExtMeta.getProductId()));
            }
        }

        for (ProductExtMeta productExtMeta : productExtMetaList) {
            insertActivityView(productExtMeta);
        }
    }

    /**
     * Inflates one row and adds it to the container. The row's text and button depend on the
     * review state: none, status "0", or any other status. Every branch opens the same review
     * screen with the current review, which is null in the first branch.
     */
    private void insertActivityView(final ProductExtMeta productExtMeta) {

        View view = getLayoutInflater().inflate(R.layout.order_comment_list_item, null);

        final OrderProductCountMeta countMeta = productExtMeta.getOrderProductCountMeta();
        ((TextView) view.findViewById(R.id.order_commodity_name)).setText(countMeta.getName());
        ((TextView) view.findViewById(R.id.order_commodity_price)).setText(countMeta.getPrice() + "元");
        ((TextView) view.findViewById(R.id.order_commodity_count)).setText("×"
                + Integer.valueOf(countMeta.getNum()).toString());

        if (productExtMeta.getProductReviewMeta() == null) {
            ((TextView) view.findViewById(R.id.status_product_text)).setText(R.string.product_comment_none_text);
            ((Button) view.findViewById(R.id.btn_comment_product)).setText(R.string.product_commnet_goto);
            ((Button) view.findViewById(R.id.btn_comment_product)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductCommentCustomerActivity.start(getActivity(), productExtMeta.getOrderProductCountMeta(), productExtMeta.getProductReviewMeta(), orderId, ProductCommentCustomer);

                }

            });
        } else if (StringUtils.equals(productExtMeta.getProductReviewMeta().getStatus(), "0")) {
            // status "0": the review exists and is shown
            ((TextView) view.findViewById(R.id.status_product_text)).setText(R.string.product_comment_done_text);

            ((Button) view.findViewById(R.id.btn_comment_product)).setText(R.string.product_comment_lookup);
            ((Button) view.findViewById(R.id.btn_comment_product)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductCommentCustomerActivity.start(getActivity(),
                            productExtMeta.getOrderProductCountMeta(), productExtMeta.getProductReviewMeta(),
                            orderId, ProductCommentCustomer);

                }

            });
        } else {
            ((TextView) view.findViewById(R.id.status_product_text)).setText(R.string.product_comment_text_delete);
            ((Button) view.findViewById(R.id.btn_comment_product)).setText(R.string.product_comment_lookup);
            ((Button) view.findViewById(R.id.btn_comment_product)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductCommentCustomerActivity.start(getActivity(), countMeta,
                            productExtMeta.getProductReviewMeta(), orderId, ProductCommentCustomer);

                }

            });
        }

        // Converts 50 dp to pixels for a square thumbnail; at density 2.0 this gives 100 px for
        // both width and height.
        int needWidth = (int) (50 * ((ZhiyueApplication) getApplication())
                .getDisplayMetrics().density);

        // A blank image field shows the placeholder view; otherwise the first entry of the image
        // array is loaded into the row's image view.
        if (StringUtils.isBlank(productExtMeta.getOrderProductCountMeta()
                .getImage())) {
            view.findViewById(R.id.no_img_order_item).setVisibility(View.VISIBLE);
        } else {
            imageId = countMeta.getImages()[0];
            initImageView(
                    ((ImageView) view.findViewById(R.id.img_order_commodity_item)),
                    imageId, needWidth, needWidth);

        }

        // Rows span the container's width and wrap their content height, with zero margins.
        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layParams.setMargins(0, 0, 0, 0);
        view.setLayoutParams(layParams);
        ((LinearLayout) findViewById(R.id.valuation_list)).addView(view);
    }

    /**
     * A blank id loads nothing. Otherwise the id becomes a URL sized to the requested width and
     * height through ZhiyueUrl.genImageUrl0 and is loaded into the view with the application's
     * scoped image fetcher.
     */
    private void initImageView(final ImageView image, String inputUrl,
                               int needWidth, int needHeight) {
        if (!StringUtils.isBlank(inputUrl)) {
            final String url = ZhiyueUrl.genImageUrl0(inputUrl, needWidth,
                    needHeight);

            ((ZhiyueApplication) getApplication()).createScopedImageFetcher()
                    .loadImageByUrl(url, image,
                            new ImageWorker.ImageQuery.Callback() {
                                @Override
                                public void handle(ImageWorker.ImageQuery imageQuery,
                                                   Bitmap bitmap) {

                                }
                            });
        }
    }

    /**
     * Passes the row container to ImageWorker.recycleImageViewChilds so the image views created
     * for the rows are handled on teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        View view = findViewById(R.id.valuation_list);
        ImageWorker.recycleImageViewChilds(view);
    }

    /**
     * Only a review screen that reports RESULT_OK triggers a reload. The OK result set here tells
     * this screen's caller that reviews for the order changed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ProductCommentCustomer
                && resultCode == Activity.RESULT_OK) {
            resetComment();
            Intent resultIntent = buildResultIntent();
            setResult(Activity.RESULT_OK, resultIntent);
        }
    }

    /**
     * Repeats the fetch from onCreate; its callback rebuilds every row through initData.
     */
    private void resetComment() {
        new OrderAsyncTask(
                ((ZhiyueApplication) getApplication()).getZhiyueModel())
                .getReviews(orderId, true, null, false,
                        new GetReviewsCallback());
    }

    /**
     * Carries only the order id, under the same key that start uses.
     */
    public Intent buildResultIntent() {
        Intent intent = new Intent();
        intent.putExtra(OrderId, orderId);

        return intent;
    }
}
