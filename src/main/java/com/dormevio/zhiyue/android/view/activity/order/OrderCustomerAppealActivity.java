/*
 * Lets a customer submit an after-sale appeal for one order. It shows the order number, creation
 * time, payment method, each product row and the totals. onCreate first looks the order up in the
 * cached placed-order list by type and id; if it isn't there, loadMeta fetches it and builds the
 * view only when the fetch succeeds. initView fills the screen and wires a 100-character reason
 * counter and the send button. Sending calls refundComplain, and ConfirmOrderCallback disables the
 * button while waiting, then either re-enables it with an error or finishes with RESULT_OK.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductCountMeta;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.util.List;

/**
 * 消费者到售后申诉页面
 */
public class OrderCustomerAppealActivity extends FrameActivity {

    /**
     * Order shown on screen; initView and initProductInfo read it, so it must be set before either
     * one runs.
     */
    OrderOrderMeta meta;
    TextView countText;
    String type;
    String orderId;

    /**
     * Opens the screen with no order id or type extras, and no result comes back.
     */
    public static void start(Context context) {
        Intent i = new Intent(context, OrderCustomerAppealActivity.class);
        context.startActivity(i);
    }

    static final String OrderId = "orderId";
    static final String Type = "type";

    /**
     * Passes the order id and list type that onCreate uses to find the cached order.
     */
    public static void startForResult(Activity context, String orderId, String type, int request) {
        Intent i = new Intent(context, OrderCustomerAppealActivity.class);
        i.putExtra(OrderId, orderId);
        i.putExtra(Type, type);
        context.startActivityForResult(i, request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_order_custormer_appeal);

        super.initSlidingMenu();
        menu.setTouchModeAbove(0);
        ((TextView) findViewById(R.id.header_title)).setText(R.string.order_customer_appeal_title);

        Intent intent = getIntent();
        orderId = intent.getStringExtra(OrderId);
        type = intent.getStringExtra(Type);
        // The cache lookup uses both the type and the order id.
        meta = (((ZhiyueApplication) getApplication()).getZhiyueModel()).getOrderManagers().getOrderPlacedListManager().findOrder(type, orderId);

        // With no cached order, building the view waits for the async load.
        if (meta == null) {
            loadMeta();
        } else {
            initView();
        }
    }

    /**
     * Result data sent with RESULT_OK after a successful appeal; here it has no extras.
     */
    public Intent buildResultIntent() {
        return new Intent();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化View
     */
    private void initView() {

        final View idView = findViewById(R.id.order_id_number);
        View timeView = findViewById(R.id.order_create_time);
        final View wayView = findViewById(R.id.order_pay_way);
        final EditText appealReason = (EditText) findViewById(R.id.text_appeal_reason);
        countText = (TextView) findViewById(R.id.text_appeal_reasion_hint);

        ((TextView) idView.findViewById(R.id.menu_name)).setText(R.string.order_number);
        ((TextView) idView.findViewById(R.id.menu_content)).setText(meta.getOrderId());

        ((TextView) timeView.findViewById(R.id.menu_name)).setText(R.string.order_time);
        ((TextView) timeView.findViewById(R.id.menu_content)).setText(DateUtils.format(meta.getCreateTime()));

        ((TextView) wayView.findViewById(R.id.menu_name)).setText(R.string.order_pay_way);
        // A payment type of 1 shows as online payment, and any other value shows as offline.
        if (1 == meta.getPay().getType())
            ((TextView) wayView.findViewById(R.id.menu_content)).setText(R.string.order_pay_online);
        else
            ((TextView) wayView.findViewById(R.id.menu_content)).setText(R.string.order_pay_offline);
        ((TextView) wayView.findViewById(R.id.menu_content)).setTextColor(getResources().getColor(R.color.iOS7_d0));

        // Links the reason field to the counter text with a 100-character limit.
        ViewUtils.addTextCountUpdater(appealReason, countText, 100, this);

        // A touch-down anywhere on the body hides the keyboard; returning false lets the touch
        // carry on to the views underneath.
        findViewById(R.id.lay_body).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ViewUtils.hideSoftInputMode(v, getApplicationContext(), true);
                }
                return false;
            }
        });

        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is trimmed first, so a reason made only of whitespace counts as blank
                // and is rejected.
                String content = appealReason.getText().toString().trim();
                if (StringUtils.isNotBlank(content)) {
                    // 提交申诉
                    new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).refundComplain(meta.getOrderId(), content, new ConfirmOrderCallback());
                } else {
                    // 提示内容为空
                    Notice.notice(OrderCustomerAppealActivity.this, R.string.order_customer_appeal_blank);
                }
            }
        });
        // 填充订单详细信息
        initProductInfo();
    }

    private void loadMeta() {
        new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).getOrderOrderInfo(orderId, new OrderAsyncTask.OrderOrderCallback() {

            @Override
            public void onBegin() {

            }

            @Override
            public void handle(Exception exception, OrderOrderMeta account) {
                // A fetch error or a null order only shows a notice, and initView is never called.
                if (exception != null || account == null) {
                    Notice.noticeException(getActivity(), exception);
                } else {
                    meta = account;

                    initView();
                }
            }
        });
    }

    /**
     * 添加订单中各个商品的详细信息
     */
    private void initProductInfo() {
        // With a null product list, no rows are added and the count and total views keep their
        // layout defaults.
        List<OrderProductCountMeta> orderProductCountMetaList = meta.getProducts();
        if (orderProductCountMetaList != null) {
            int sum = 0;
            // Adds up quantity × price, e.g. 2 × 3.5 plus 1 × 10.0 gives 17.0, shown as "17.00元"
            // with "3件商品".
            Double totalPrice = new Double(0.0);
            for (int i = 0; i < orderProductCountMetaList.size(); i++) {
                OrderProductCountMeta m = orderProductCountMetaList.get(i);
                insertProduct(m, m.getNum());
                sum += m.getNum();
                totalPrice += m.getNum() * m.getDoublePrice();
            }
            ((TextView) findViewById(R.id.order_list_count)).setText(sum + "件商品");// 总件数
            ((TextView) findViewById(R.id.order_all_price)).setText(String.format("%.2f", totalPrice) + "元");
            // The product list is shown only when at least one item was counted.
            if (sum != 0) {
                findViewById(R.id.order_detail_list).setVisibility(View.VISIBLE);
            }
        }
    }

    private void initImageView(ImageView imgView, String imgId, int needWidth, int needHeight) {
        // A blank image id leaves the image view as it is.
        if (StringUtils.isBlank(imgId))
            return;

        String url = ZhiyueUrl.genImageUrl0(imgId, needWidth, needHeight);
        ((ZhiyueApplication) getApplication()).createScopedImageFetcher().loadImageByUrl(url, imgView, new ImageWorker.ImageQuery.Callback() {
            @Override
            public void handle(ImageWorker.ImageQuery s, Bitmap bitmap) {
            }
        });
    }

    /**
     * 填充商品详细信息
     */
    private void insertProduct(OrderProductCountMeta orderProductMeta, Integer count) {
        View v = getLayoutInflater().inflate(R.layout.order_detail_shop_item, null);

        ((TextView) v.findViewById(R.id.order_commodity_name)).setText(orderProductMeta.getName());
        ((TextView) v.findViewById(R.id.order_commodity_price)).setText(orderProductMeta.getPrice() + "元");
        ((TextView) v.findViewById(R.id.order_commodity_count)).setText("×" + count.toString());

        // A square of 50dp in pixels, e.g. 100 px at a density of 2.0.
        final int needWidth = (int) (50 * ((ZhiyueApplication) getApplication()).getDisplayMetrics().density);

        String[] images = orderProductMeta.getImages();

        // Shows the no-image placeholder when the product has no first image id.
        if (images == null || images.length == 0 || StringUtils.isBlank(images[0])) {
            v.findViewById(R.id.no_img_order_item).setVisibility(View.VISIBLE);
        } else {
            initImageView((ImageView) v.findViewById(R.id.img_order_commodity_item), images[0], needWidth, needWidth);
        }

        // The container's child count is checked before this row is added, so every row except the
        // first gets a divider line above it.
        if (((LinearLayout) findViewById(R.id.order_detail_list)).getChildCount() != 0) {
            v.findViewById(R.id.line_product).setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.line_product).setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Adds a 10dp gap below each product row.
        layParams.setMargins(0, 0, 0, dipToPixels(10));
        v.setLayoutParams(layParams);

        ((LinearLayout) findViewById(R.id.order_detail_list)).addView(v);
    }

    private int dipToPixels(int dipValue) {
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, r.getDisplayMetrics());
        // The cast drops any fraction, e.g. 10dp at a density of 1.25 gives 12 px.
        return (int) px;
    }

    @Override
    public void finish() {
        // Every exit, including leaving without sending, reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageWorker.recycleImageViewChilds(findViewById(R.id.order_detail_list));
    }

    /**
     * Handles the refundComplain request for the send button.
     */
    class ConfirmOrderCallback implements GenericAsyncTask.Callback<ActionMessage> {

        @Override
        public void onBegin() {
            // Turns off the send button while the request is running, so it can't be sent twice.
            findViewById(R.id.btn_send).setEnabled(false);
        }

        @Override
        public void handle(Exception e, ActionMessage result, int from) {
            // Counts as failure when there is an exception, a null result or a non-zero code; the
            // notice appends the exception message and the server message after a colon.
            if (e != null || result == null || (result != null && result.getCode() != 0)) {
                findViewById(R.id.btn_send).setEnabled(true);
                // 提交申诉失败
                notice(getString(R.string.order_failed_back_text) + ":" + (e != null ? e.getMessage() : "") + (result != null ? result.getMessage() : ""));
            } else {
                // 申诉提交成功
                notice(getString(R.string.order_appeal_succeed));
                // On success, shows a notice and closes the screen with RESULT_OK.
                Intent rv = buildResultIntent();
                setResult(RESULT_OK, rv);
                finish();
            }
        }

    }

}
