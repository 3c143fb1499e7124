/*
 * A full-width popup with two ways to add a product to the shop given by itemId: a single product
 * or a product in a group. The single-product option is wired in the constructor and opens
 * OrderProductDetailEditActivity at once. The group option gets its click listener only after the
 * constructor's group lookup finishes in GetProductsCallback. With no groups it opens the same
 * edit screen in group mode; otherwise it opens OrderGroupListActivity. Every launch passes the
 * shop details and REQUEST_CODE_ADD_PRODUCT, then dismisses the popup.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMetas;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

/**
 * 创建商品弹出窗
 */
public class CreateProductPopWindow extends PopupWindow {

    /**
     * These string constants, with ORDER_TAG_DEFAULT, are passed unchanged to loadOrderProducts
     * when the constructor fetches the shop's groups.
     */
    static final String PRODUCT_TYPE_GROUP = "2";
    public static final String ORDER_TAG_DEFAULT = "0";
    static final String ORDER_LIST_SEQUENCE = "1";
    static final String PRODUCT_GROUP_STATUS = "3";
    /**
     * Passed to all three activity launches, so the host activity can match their results by one
     * request code.
     */
    static final int REQUEST_CODE_ADD_PRODUCT = 1;

    String itemId;
    String shopImageId;
    String shopName;
    String shopSalesVolume;
    String shopScore;
    Activity activity;
    boolean canPay;
    boolean canCash;

    /**
     * Kept as a field because its click listener is attached only later, in GetProductsCallback,
     * once the group lookup succeeds.
     */
    LinearLayout groupLayout;

    private View conentView;

    public CreateProductPopWindow(final Activity context, String itemId,
            String shopImageId, String shopName, String shopSalesVolume,
            String shopScore, boolean canPay, boolean canCash) {

        activity = context;

        this.itemId = itemId;
        this.shopImageId = shopImageId;
        this.shopName = shopName;
        this.shopSalesVolume = shopSalesVolume;
        this.shopScore = shopScore;
        this.canPay = canPay;
        this.canCash = canCash;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.shop_product_create, null);
        // The popup width is the full display width in pixels, while its height matches the
        // parent.
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的View
        this.setContentView(conentView);
        // 设置弹出窗体的宽
        this.setWidth(w);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.popupwindow_animation);

        // 配置监听器
        groupLayout = (LinearLayout) conentView
                .findViewById(R.id.create_group_shop);
        LinearLayout productLayout = (LinearLayout) conentView
                .findViewById(R.id.create_product_shop);

        productLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The boolean before the request code is false here and true in the no-groups
                // branch of GetProductsCallback; the two launches differ only in that flag.
                OrderProductDetailEditActivity.start(context, null, itemId,
                        shopImageId, shopName, shopSalesVolume, shopScore,
                        canPay, canCash, false, REQUEST_CODE_ADD_PRODUCT);
                dismiss();
            }
        });

        // 获取分组
        new OrderAsyncTask(
                ((ZhiyueApplication) context.getApplication())
                        .getZhiyueModel()).loadOrderProducts(itemId, true,
                true, true, ORDER_TAG_DEFAULT, ORDER_LIST_SEQUENCE,
                PRODUCT_TYPE_GROUP, PRODUCT_GROUP_STATUS,
                new GetProductsCallback());
    }

    /**
     * 显示popupWindow
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            // The popup drops below parent, shifted right by half the parent's layout width and
            // down 5 pixels; with a MATCH_PARENT (-1) or WRAP_CONTENT (-2) width the shift is 0 or
            // -1. Calling this again while the popup shows closes it.
            this.showAsDropDown(parent, parent.getLayoutParams().width / 2, 5);
        } else {
            this.dismiss();
        }
    }

    class GetProductsCallback implements
            GenericAsyncTask.Callback<OrderProductMetas> {
        @Override
        public void onBegin() {
            // The progress view and add button are looked up in the host activity, not the popup,
            // so the activity layout must contain header_progress and lay_btn_add; the button
            // stays disabled until the lookup ends.
            activity.findViewById(R.id.header_progress).setVisibility(
                    View.VISIBLE);
            activity.findViewById(R.id.lay_btn_add).setEnabled(false);
        }

        @Override
        public void handle(Exception e, OrderProductMetas result, int newCount) {
            activity.findViewById(R.id.header_progress)
                    .setVisibility(View.GONE);
            activity.findViewById(R.id.lay_btn_add).setEnabled(true);

            // On an exception or a null result groupLayout gets no listener, and the get_fail text
            // is shown with the exception message appended when there is one.
            if (e == null && result != null) {
                // A null item list counts the same as an empty one, so both lead to the no-groups
                // path.
                if (result.getItems() == null || result.getItems().size() <= 0) {
                    // 没有分组
                    groupLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            OrderProductDetailEditActivity.start(activity,
                                    null, itemId, shopImageId, shopName,
                                    shopSalesVolume, shopScore, canPay, canCash,
                                    true, REQUEST_CODE_ADD_PRODUCT);
                            dismiss();
                        }
                    });
                } else {
                    groupLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            OrderGroupListActivity.start(activity, null,
                                    itemId, shopImageId, shopName,
                                    shopSalesVolume, shopScore, canPay, canCash,
                                    REQUEST_CODE_ADD_PRODUCT);
                            dismiss();
                        }
                    });

                }
            } else
                Notice.notice(activity,
                        activity.getString(R.string.get_fail)
                                + (e != null ? e.getMessage() : ""));
        }
    };
}
