/*
 * Delivery settings screen for the shop given by itemId, with two delivery-option checkboxes, each
 * showing its own input: a minimum amount and a pickup address. onCreate reads the id and calls
 * initView, which loads the current settings through getOrderDelivery and installs listeners that
 * keep at least one option checked. Leaving the screen goes through the overridden finish. Once
 * the load has succeeded, finish builds an OrderDeliveryMeta from the inputs and saves it, and the
 * save callback then closes the activity through back. The deliveryLoaded flag decides whether
 * finish saves or just closes.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderDeliveryMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

/**
 * 配送设置页面
 */
public class DispatchingSettingActivity extends FrameActivityBase {

    private static final String ITEM_ID = "itemId";

    private RelativeLayout root_dispatch_price;
    private RelativeLayout root_dispatch_address;
    private CheckBox dispatch_selector_1;// 送货上门
    private CheckBox dispatch_selector_2;// 到店自提
    private EditText et_dispatch_price;
    private EditText et_dispatch_address;

    private String itemId;

    private ZhiyueModel zhiyueModel;
    private Dialog loadingDialog;
    /**
     * Set only when getOrderDelivery returns without an exception; finish saves only while it is
     * true, so a failed or still-running load never leads to a save built from the layout's
     * initial inputs.
     */
    private boolean deliveryLoaded;

    public static void start(Activity activity, String itemId) {
        Intent intent = new Intent(activity, DispatchingSettingActivity.class);
        intent.putExtra(ITEM_ID, itemId);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dispatching_setting);
        initSlidingMenu(false);
        ((TextView) findViewById(R.id.header_title))
                .setText(getString(R.string.dispatch_setting));

        itemId = getIntent().getStringExtra(ITEM_ID);
        zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();

        initView();
    }

    private void initView() {
        root_dispatch_price = (RelativeLayout) findViewById(R.id.root_dispatch_price);
        root_dispatch_address = (RelativeLayout) findViewById(R.id.root_dispatch_address);
        dispatch_selector_1 = (CheckBox) findViewById(R.id.dispatch_selector_1);
        dispatch_selector_2 = (CheckBox) findViewById(R.id.dispatch_selector_2);
        et_dispatch_price = (EditText) findViewById(R.id.et_dispatch_price);
        et_dispatch_address = (EditText) findViewById(R.id.et_dispatch_address);

        initData();

        // initData only starts the load, so these calls use the layout's initial checkbox states;
        // when the result calls setChecked, the listeners below update visibility.
        isShowAddress();
        isShowPrice();
        dispatch_selector_1
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Unchecking the only checked option is undone with a notice: unchecking
                        // option 1 while option 2 is off checks it again. That setChecked calls
                        // this listener again with true, which takes the else branch and shows the
                        // price row.
                        if (!isChecked && !dispatch_selector_2.isChecked()) {
                            notice(getString(R.string.dispatch_setting_notice));
                            dispatch_selector_1.setChecked(true);
                        } else {
                            isShowPrice();
                        }
                    }
                });

        dispatch_selector_2
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (!isChecked && !dispatch_selector_1.isChecked()) {
                            notice(getString(R.string.dispatch_setting_notice));
                            dispatch_selector_2.setChecked(true);
                        } else {
                            isShowAddress();
                        }
                    }
                });
    }

    private void initData() {
        new OrderAsyncTask(zhiyueModel).getOrderDelivery(itemId,
                new GenericAsyncTask.Callback<OrderDeliveryMeta>() {

                    @Override
                    public void onBegin() {
                        showLoadingDialog(R.string.loading);
                    }

                    @Override
                    public void handle(Exception e,
                            OrderDeliveryMeta orderDeliveryMeta, int newCount) {
                        if (loadingDialog != null)
                            loadingDialog.cancel();
                        // The flag is true even when the result is null, so finish will still save
                        // the current inputs.
                        deliveryLoaded = e == null;
                        if (e != null) {
                            Notice.noticeException(getActivity(), e);
                        } else if (orderDeliveryMeta != null) {
                            // The server sends the flags as strings; only "1" counts as checked,
                            // and null counts as unchecked.
                            dispatch_selector_1
                                    .setChecked(orderDeliveryMeta.getToHome() != null
                                            && "1".equals(orderDeliveryMeta
                                                    .getToHome()));
                            // A null minimum amount, or one of "0.00", leaves the field empty
                            // instead of showing zero.
                            et_dispatch_price
                                    .setText(orderDeliveryMeta.getMinAmount() != null
                                            && !"0.00".equals(orderDeliveryMeta
                                                    .getMinAmount()) ? orderDeliveryMeta
                                            .getMinAmount()
                                            : null);
                            dispatch_selector_2
                                    .setChecked(orderDeliveryMeta.getSelf() != null
                                            && "1".equals(orderDeliveryMeta
                                                    .getSelf()));
                            et_dispatch_address
                                    .setText(orderDeliveryMeta.getAddress() != null ? orderDeliveryMeta
                                            .getAddress() : null);
                        }
                    }
                });
    }

    private void setData(OrderDeliveryMeta orderDeliveryMeta) {
        new OrderAsyncTask(zhiyueModel).setOrderDelivery(itemId,
                orderDeliveryMeta, new GenericAsyncTask.Callback<ActionMessage>() {

                    @Override
                    public void onBegin() {
                        showLoadingDialog(R.string.setting_save);
                    }

                    @Override
                    public void handle(Exception e, ActionMessage result,
                            int newCount) {
                        if (loadingDialog != null)
                            loadingDialog.cancel();
                        // The activity closes whether the save fails or succeeds, and it closes
                        // through back, which skips the overridden finish and so does not start a
                        // second save.
                        if (e != null) {
                            Notice.noticeException(getActivity(), e);
                            back();
                        } else {
                            if (result != null) {
                                notice(result.getMessage());
                            }
                            back();
                        }
                    }
                });
    }

    /**
     * Calls the base finish directly; the overridden finish would start another save instead of
     * closing.
     */
    private void back() {
        super.finish();
    }

    @Override
    public void finish() {
        // Without a successful load, closing skips the save entirely.
        if (!deliveryLoaded) {
            back();
            return;
        }
        String toHome;
        if (dispatch_selector_1.isChecked()) {
            toHome = "1";
        } else {
            toHome = "0";
        }
        // The price text is sent as typed, even when it is empty, and even when the home option is
        // unchecked and its row is hidden.
        String minAmount = et_dispatch_price.getText().toString();
        String self = dispatch_selector_2.isChecked() ? "1" : "0";
        String address = et_dispatch_address.getText().toString();

        // The constructor takes self, address, toHome and minAmount in that order, which differs
        // from the order the fields are read in initData.
        OrderDeliveryMeta orderDeliveryMeta = new OrderDeliveryMeta(self,
                address, toHome, minAmount);
        setData(orderDeliveryMeta);
    }

    private void isShowPrice() {
        if (dispatch_selector_1.isChecked()) {
            root_dispatch_price.setVisibility(View.VISIBLE);
        } else {
            root_dispatch_price.setVisibility(View.GONE);
        }
    }

    private void isShowAddress() {
        if (dispatch_selector_2.isChecked()) {
            root_dispatch_address.setVisibility(View.VISIBLE);
        } else {
            root_dispatch_address.setVisibility(View.GONE);
        }
    }

    /**
     * Each call builds a new dialog and replaces loadingDialog, and the callbacks cancel only the
     * dialog that was created last.
     */
    private void showLoadingDialog(int resId) {
        loadingDialog = CuttDialog.createLoadingDialog(getActivity(),
                getActivity().getLayoutInflater(), resId);
        loadingDialog.show();
    }
}
