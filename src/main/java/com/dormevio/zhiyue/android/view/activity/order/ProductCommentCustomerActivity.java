/*
 * Shows one ordered product and lets the customer rate it, write a review and attach images, or
 * shows a review that already exists and lets it be deleted. onCreate builds the header and calls
 * initProduct, which reads the product and review metas from the intent, creates the image-upload
 * controller and picks one of three views: initReview when there is no review, commentedView when
 * the review status is "0", and deletedView otherwise. Submitting and deleting go through
 * OrderAsyncTask, and SubmitCallBack or RemoveCallback report the outcome. On success they set
 * RESULT_OK with an intent carrying the order id. Draft images survive activity recreation as JSON
 * in the saved state.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductCountMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMeta;
import com.dormevio.zhiyue.android.service.draft.DraftImageController;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.ImageUploadControllerBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.PagerImagesDialog;

import java.util.ArrayList;
import java.util.List;

public class ProductCommentCustomerActivity extends FrameActivity {

    /**
     * Request codes handed to the image controller for camera and gallery picks; onActivityResult
     * routes these two codes back to it.
     */
    static final int TAKE_PICTURE_FLAG2 = 0;
    static final int PEEK_PICTURE_FLAG2 = 1;
    /**
     * Extra keys; start() writes the same keys as string literals, so these constants and those
     * literals must stay equal or the extras will not be found.
     */
    static final String ProductCountMeta = "ProductCountMeta";//商品meta
    static final String OrderId = "OrderId";//订单id
    static final String ExtraImageList = "ExtraImageList";
    static final String ProductReviewMeta = "ProductReviewMeta";//评论
    //评论状态为0表示评论有效
    static final String REVIEW_STATUS_CODE = "0";
    /**
     * Product shown at the top; it is read from the intent in initProduct and its id is sent with
     * submit and delete.
     */
    OrderProductCountMeta orderProductCountMeta;
    /**
     * Null means the product has not been reviewed yet; otherwise its status selects the commented
     * or deleted view.
     */
    ProductReviewMeta reviewMeta;
    ZhiyueScopedImageFetcher imageFetcher;
    RatingBar ratingBar;
    /**
     * Created in initProduct, so it is null until then; onCreate restores saved drafts into it
     * only after initProduct has run.
     */
    DraftImageController extraImageController = null;
    /**
     * Replaced on every showLoadingDialog call; RemoveCallback dismisses whichever dialog was
     * created last.
     */
    Dialog loadingDialog;
    TextView count;
    EditText text;
    /**
     * Snapshot of the draft images taken when submit is pressed, and sent with the review.
     */
    List<ImageDraftImpl> imageDraftList;
    /**
     * Read from the intent only in initReview, then copied into the result intent by
     * buildResultIntent.
     */
    String orderId;
    Button submit;
    View btnView;
    String imageId;

    /**
     * Opens the screen for a result; the caller receives RESULT_OK after a successful submit or
     * delete.
     */
    public static void start(Activity activity, OrderProductCountMeta productCountMeta, ProductReviewMeta productReviewMeta, String orderId, int requestCode) {
        Intent intent = new Intent(activity, ProductCommentCustomerActivity.class);
        intent.putExtra("ProductReviewMeta", productReviewMeta);
        intent.putExtra("OrderId", orderId);
        intent.putExtra("ProductCountMeta", productCountMeta);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_customer_comment_details);
        super.initSlidingMenu();
        menu.setTouchModeAbove(0);
        initSlidingMenu(true);
        ((TextView) findViewById(R.id.header_title)).setText(R.string.product_comment_details_title);
        btnView = findViewById(R.id.lay_take_status);
        // Row holding the action button; it stays hidden unless commentedView shows it as a delete
        // button.
        btnView.setVisibility(View.GONE);
        findViewById(R.id.body).setClickable(true);
        submit = (Button) findViewById(R.id.btn_header_right_0);
        submit.setText(R.string.product_comment_submit);
        submit.setTextColor(getActivity().getResources().getColor(R.color.iOS7_c0));
        // Hidden until initReview shows it, so read-only views never offer submit.
        submit.setVisibility(View.GONE);
        // Must run before the restore below, because it creates extraImageController.
        initProduct();
        // On recreation the saved JSON replaces the controller's image list; a parse failure is
        // swallowed and the controller keeps its fresh, empty state.
        if (savedInstanceState != null) {
            String extraImageInfo = savedInstanceState.getString(ExtraImageList);
            try {
                List<ImageDraftImpl> imgs = JsonParser.getArrayEx(extraImageInfo, ImageDraftImpl.class);
                if (imgs != null && extraImageController != null)
                    extraImageController.resetImageInfos(imgs);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // If serialization throws, the key is simply not written, and the restore in onCreate
            // then fails silently.
            outState.putString(ExtraImageList, JsonWriter.writeValue(extraImageController.getImageInfos()));
        } catch (Exception e) {
        }
    }


    private void initProduct() {
        // Body stays hidden until initReview, commentedView or deletedView makes it visible.
        findViewById(R.id.body).setVisibility(View.GONE);
        imageFetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();
        ratingBar = (RatingBar) findViewById(R.id.product_comment_score);
        count = (TextView) findViewById(R.id.comment_count);
        text = (EditText) findViewById(R.id.comment_text);
        ImageView productIamge = (ImageView) findViewById(R.id.img_order_commodity_item);
        TextView productName = (TextView) findViewById(R.id.order_commodity_name);
        TextView productPrice = (TextView) findViewById(R.id.order_commodity_price);
        TextView productAmount = (TextView) findViewById(R.id.order_commodity_count);

        orderProductCountMeta = (OrderProductCountMeta) getIntent().getSerializableExtra(ProductCountMeta);
        reviewMeta = (ProductReviewMeta) getIntent().getSerializableExtra(ProductReviewMeta);

        productName.setText(orderProductCountMeta.getName());
        // Price is appended to a currency suffix, so a price of 12.5 shows as "12.5元".
        productPrice.setText(orderProductCountMeta.getPrice() + "元");
        // Quantity gets a multiplication-sign prefix; a count of 3 shows as "×3".
        productAmount.setText("×" + Integer.valueOf(orderProductCountMeta.getNum()).toString());

        // Converts 50 dp to pixels; with a density of 2.0 this gives 100, used for both width and
        // height of the thumbnail request.
        int needWidth = (int) (((ZhiyueApplication) getApplication()).getDisplayMetrics().density * 50);//50代表默认需要宽高
        //商品图片为空时显示默认占位图
        if (StringUtils.isBlank(orderProductCountMeta.getImage())) {
            findViewById(R.id.no_img_order_item).setVisibility(View.VISIBLE);
        } else {
            imageId = (orderProductCountMeta.getImages())[0];//有多个图片，取第一个
            initImageView(productIamge, imageId, needWidth, needWidth);
        }
        //初始化图片的上传
        extraImageController = new DraftImageController(this, ((ZhiyueApplication) getApplication()).getSystemManager(), imageFetcher, (LinearLayout) findViewById(R.id.post_img_holder),
                findViewById(R.id.btn_add_img), TAKE_PICTURE_FLAG2, PEEK_PICTURE_FLAG2, false, 8, new ImageUploadControllerBase.ImageChangeCallback() {

            @Override
            public void onNewCount(int maxImgCount, int imgCount) {
                // Uses >= so the warning also appears when the count is exactly at the limit, for
                // example 8 of 8.
                if (imgCount >= maxImgCount) {
                    notice(R.string.images_reach_limit);
                }

            }
        });

        // Three cases: no review means edit mode; a status equal to REVIEW_STATUS_CODE means a
        // live review; any other status means a deleted review.
        if (reviewMeta == null) {
            //一开始打开页面
            initReview();
        } else {
            if (StringUtils.equals(reviewMeta.getStatus(), REVIEW_STATUS_CODE)) {
                //评论成功
                commentedView();
            } else {
                //刚刚删除掉的评论
                deletedView();
            }
        }
    }

    private void initReview() {
        findViewById(R.id.body).setVisibility(View.VISIBLE);
        findViewById(R.id.body).setEnabled(true);
        orderId = getIntent().getStringExtra(OrderId);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                ratingBar.setRating(v);
            }
        });
        submit.setVisibility(View.VISIBLE);
        // Binds the character counter to the review text with a limit of 100.
        ViewUtils.addTextCountUpdater(text, count, 100, this);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A rating of 0 means no star was chosen, so the request is refused before
                // anything is sent.
                if (ratingBar.getRating() == 0) {
                    notice("评分不能为空");
                } else {
                    imageDraftList = extraImageController.getImageInfos();
                    String content = text.getText().toString().trim();
                    // Inputs are locked while the request runs; SubmitCallBack unlocks them only
                    // on failure, because success finishes the activity.
                    ratingBar.setIsIndicator(true);
                    text.setEnabled(false);
                    //提交评价
                    new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).addReview(orderProductCountMeta.getId(), orderId, content, imageDraftList, (int) ratingBar.getRating(), new ProductCommentCustomerActivity.SubmitCallBack());
                }
            }
        });
        findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN hides the keyboard, and returning false leaves the touch
                // unconsumed so other handling still runs.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    ViewUtils.hideSoftInputMode(view, getApplicationContext(), true);
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the bitmaps held by the image views under img_post, then clears the
        // controller's images when the screen is torn down.
        View view = findViewById(R.id.img_post);
        ImageWorker.recycleImageViewChilds(view);

        if (extraImageController != null) {
            extraImageController.clearImages(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two picture request codes reach the controller; other results are left to the
        // superclass.
        if ((requestCode == PEEK_PICTURE_FLAG2 || requestCode == TAKE_PICTURE_FLAG2) && extraImageController != null) {
            // A successful gallery pick clears the current drafts before the controller handles
            // the result; camera results skip this clear.
            if (requestCode == PEEK_PICTURE_FLAG2) {
                if (resultCode == RESULT_OK) {
                    extraImageController.clearImages(false);
                }
            }
            extraImageController.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initImageView(ImageView imageView, final String thumbId, int needWidth, int needHeight) {
        if (!StringUtils.isBlank(thumbId)) {
            // Builds a sized image URL from the image id and the requested pixel size.
            String url = ZhiyueUrl.genImageUrl0(thumbId, needWidth, needHeight);//获取图片url
            // The callback does nothing; the fetcher's own handling of imageView is all that
            // happens.
            imageFetcher.loadImageByUrl(url, imageView, new ImageWorker.ImageQuery.Callback() {
                @Override
                public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
                }
            });

        }
    }

    /**
     * Result intent for the caller; it carries only the orderId field.
     */
    public Intent buildResultIntent() {
        Intent intent = new Intent();
        intent.putExtra(OrderId, orderId);
        return intent;
    }

    /**
     * For a null or empty list, both the review picture area and the upload area are hidden.
     * Otherwise only the upload area is hidden and each ImageInfo is wrapped as a draft.
     */
    private void initShopPics(List<ImageInfo> pics) {
        if (pics == null || pics.size() == 0) {
            findViewById(R.id.upload_imgs).setVisibility(View.GONE);
            findViewById(R.id.comment_pic).setVisibility(View.GONE);
        } else {
            findViewById(R.id.comment_pic).setVisibility(View.VISIBLE);
            findViewById(R.id.upload_imgs).setVisibility(View.GONE);
            // Eight fixed slots exist in the layout, so at most eight thumbnails are shown.
            int[] picIds = new int[]{
                    R.id.comment_pics_inc1,
                    R.id.comment_pics_inc2,
                    R.id.comment_pics_inc3,
                    R.id.comment_pics_inc4,
                    R.id.comment_pics_inc5,
                    R.id.comment_pics_inc6,
                    R.id.comment_pics_inc7,
                    R.id.comment_pics_inc8
            };
            List<ImageDraftImpl> images = new ArrayList<ImageDraftImpl>();

            for (ImageInfo ii : pics) {
                ImageDraftImpl img = new ImageDraftImpl(ii);
                images.add(img);
            }

            // Stops at whichever runs out first. With 10 images, slots 0 to 7 are filled, but the
            // full list of 10 is passed on, so the pager can still page through all of them.
            for (int i = 0; i < images.size() && i < picIds.length; i++) {
                int picId = picIds[i];

                ImageDraftImpl img = images.get(i);
                showImage(findViewById(picId), i, img, images);
            }
        }
    }

    private void showImage(final View viewRoot, final int index, final ImageDraftImpl img, final List<ImageDraftImpl> pics) {
        // Same 50 dp thumbnail size as the product image.
        int picHeight = (int) (((ZhiyueApplication) getApplication()).getDisplayMetrics().density * 50);

        viewRoot.setVisibility(View.VISIBLE);

        // Tapping a thumbnail opens the pager dialog at that thumbnail's index within the full
        // list.
        viewRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PagerImagesDialog.createDialog(
                        getActivity(),
                        getActivity().getLayoutInflater(),
                        pics,
                        index,
                        null);
            }
        });

        ImageView imageView = (ImageView) viewRoot.findViewById(R.id.shop_pics1);

        imageFetcher.loadImage(img.getPath(), picHeight, picHeight,
                imageView, new ImageWorker.ImageQuery.Callback() {
                    @Override
                    public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
                        // The progress spinner is hidden only when a bitmap arrives; if loading
                        // fails, it stays visible.
                        if (bitmap != null) {
                            viewRoot.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Live review: the interactive rating bar is shown read-only, the separate comment_score bar
     * is hidden, and the action row's cancel button is reused as a delete button.
     */
    private void commentedView() {
        initActivityView(reviewMeta);
        ratingBar.setVisibility(View.VISIBLE);
        ((RatingBar) findViewById(R.id.comment_score)).setVisibility(View.GONE);
        btnView.setVisibility(View.VISIBLE);
        final Button deleteBtn = (Button) btnView.findViewById(R.id.btn_cancel_order);
        deleteBtn.setText(R.string.product_comment_delete);
        deleteBtn.setVisibility(View.VISIBLE);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.setViewPause(deleteBtn);
                // Deletion only happens after the user confirms in this dialog.
                CuttDialog.createConfirmDialog(
                        getActivity(),
                        getLayoutInflater(),
                        getString(R.string.product_comment_delete_text),
                        "",
                        getString(R.string.btn_ok),
                        false,
                        new CuttDialog.ConfirmCallback() {
                            @Override
                            public void onClick(View view) {
                                // Sends the product id and the review id; RemoveCallback switches
                                // the screen to the deleted view on success.
                                new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).removeReview(orderProductCountMeta.getId(), reviewMeta.getReviewId(), new RemoveCallback());
                            }
                        });
            }
        });
    }

    /**
     * Shared read-only setup for both review states; it hides submit and turns the rating bar into
     * an indicator.
     */
    private void initActivityView(ProductReviewMeta reviewMeta) {
        findViewById(R.id.body).setVisibility(View.VISIBLE);
        submit.setVisibility(View.GONE);
        ratingBar.setIsIndicator(true);
        // A rating of 0 or less is not applied, so the bar keeps its current value.
        if (reviewMeta.getRating() > 0) {
            ratingBar.setRating(reviewMeta.getRating());
        }
        ((TextView) findViewById(R.id.comment_time)).setText(DateUtils.dateFormat1(reviewMeta.getCreateTime()));
        ((TextView) findViewById(R.id.comment_time)).setVisibility(View.VISIBLE);
        // With review text, the field is disabled and filled, and its counter is bound. Without
        // it, the text field and its counter are both hidden.
        if (reviewMeta.getReview() != null) {
            text.setEnabled(false);
            text.setText(reviewMeta.getReview());
            ViewUtils.addTextCountUpdater(text, (TextView) findViewById(R.id.comment_count), 100, getActivity());
        } else {
            findViewById(R.id.comment_text).setVisibility(View.GONE);
            findViewById(R.id.num_text).setVisibility(View.GONE);
        }

        // Calls size() on the list directly, so getImages() must return a list here, even if
        // empty.
        if (reviewMeta.getImages().size() > 0) {
            initShopPics(reviewMeta.getImages());
        } else {
            findViewById(R.id.upload_imgs).setVisibility(View.GONE);
        }

        // Hides the whole content block when the review has neither text nor images.
        if (reviewMeta.getReview() == null && reviewMeta.getImages().size() == 0) {
            findViewById(R.id.comment_product_content).setVisibility(View.GONE);
        }
    }

    /**
     * Deleted review: the delete row is hidden, a deleted marker is shown and the text is
     * recoloured. The rating moves to the separate comment_score bar, shown as an indicator.
     */
    private void deletedView() {
        initActivityView(reviewMeta);
        btnView.setVisibility(View.GONE);
        findViewById(R.id.comment_deleted).setVisibility(View.VISIBLE);
        text.setTextColor(getActivity().getResources().getColor(R.color.iOS7_c));
        ratingBar.setVisibility(View.GONE);
        ((RatingBar) findViewById(R.id.comment_score)).setVisibility(View.VISIBLE);
        ((RatingBar) findViewById(R.id.comment_score)).setIsIndicator(true);
        ((RatingBar) findViewById(R.id.comment_score)).setRating(reviewMeta.getRating());
    }

    /**
     * Creates a new dialog each time and keeps only the newest one in loadingDialog.
     */
    private void showLoadingDialog(int msgId) {
        loadingDialog = CuttDialog.createLoadingDialog(getActivity(), getLayoutInflater(), msgId);
        loadingDialog.show();
    }

    /**
     * Callback for deletion; onBegin shows the loading dialog that handle later dismisses.
     */
    class RemoveCallback implements GenericAsyncTask.Callback<ActionMessage> {
        @Override
        public void onBegin() {
            showLoadingDialog(R.string.order_dealing_refund_text);
        }

        @Override
        public void handle(Exception e, ActionMessage result, int i) {
            loadingDialog.dismiss();
            // Success needs no exception, a non-null result and code 0. The screen then switches
            // to the deleted view in place and sets RESULT_OK without finishing.
            if (e == null && result != null && result.getCode() == 0) {
                notice(R.string.order_success_apply);
                deletedView();
                Intent intent = buildResultIntent();
                setResult(RESULT_OK, intent);
            } else {
                // The failure text joins the exception message and the result message, and either
                // part is empty when its source is null.
                Notice.notice(getActivity(), getString(R.string.action_fail) + ":" + (e != null ? e.getMessage() : "") + (result != null ? result.getMessage() : ""));
            }
        }
    }

    /**
     * Callback for submission; while it runs, the header progress indicator takes the place of the
     * submit button.
     */
    class SubmitCallBack implements GenericAsyncTask.Callback<ActionMessage> {

        @Override
        public void onBegin() {
            findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_header_right_0).setVisibility(View.GONE);
        }

        @Override
        public void handle(Exception e, ActionMessage result, int i) {
            findViewById(R.id.header_progress).setVisibility(View.GONE);
            findViewById(R.id.btn_header_right_0).setVisibility(View.VISIBLE);
            // On success the result is set and the activity finishes. On failure the rating bar
            // and text are unlocked so the user can edit and submit again.
            if (e == null && result != null && result.getCode() == 0) {
                notice(R.string.product_comment_success_text);
                //评论成功
                Intent intent = buildResultIntent();
                setResult(RESULT_OK, intent);
                finish();
            } else {
                ratingBar.setIsIndicator(false);
                text.setEnabled(true);
                Notice.notice(getActivity(), getString(R.string.action_fail) + ":" + (e != null ? e.getMessage() : "") + (result != null ? result.getMessage() : ""));
            }
        }
    }
}
