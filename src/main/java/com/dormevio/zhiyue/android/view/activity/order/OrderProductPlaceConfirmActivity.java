/*
 * Shows the order confirmation screen for a shop cart, then places the order. The launching screen
 * passes shop details and delivery options as intent extras, and passes the cart map through
 * ZhiyueBundle under a numeric id. onCreate needs a logged-in, non-anonymous user. It fills the
 * buyer form, sets up the cash and online payment rows, and calls setProductInfo before
 * initDispatchMode, because initDispatchMode compares the cart total in amount with the shop's
 * minimum for home delivery. The buy button checks the buyer form, adds the chosen delivery flags
 * to the buyer input and hands everything to doPlace, which sends per-product count and type data
 * through OrderAsyncTask.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.PlaceProductData;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class OrderProductPlaceConfirmActivity extends FrameActivity {

    /**
     * The intent carries only the long id that ZhiyueBundle returns for the cart map, not the map
     * itself.
     */
    static final String PRODUCT_LIST = "PRODUCT_LIST";
    static final String ITEM_ID = "ITEM_ID";
    static final String ITEM_REV = "ITEM_REV";
    static final String ITEM_NAME = "ITEM_NAME";
    static final String OWNER_NAME = "OWNER_NAME";
    static final String PAY_ONLINE = "PAY_ONLINE";
    static final String USER_INFO = "USER_INFO";
    /**
     * SELF and TO_HOME have two uses: as intent extra keys holding "1" when the shop offers that
     * delivery mode, and as keys put with "1" into the buyer input map when the buyer picks that
     * mode.
     */
    static final String SELF = "self";
    static final String ADDRESS = "address";
    static final String TO_HOME = "toHome";
    static final String MINAMOUNT = "minAmount";
    /**
     * Request code passed to OrderPayActivity when the placed order still has to be paid online.
     */
    static final int REQUEST_PAY_ORDER = 1;
    static final int ORDER_TYPE_GROUP = 1;
    /**
     * Cart total written by setProductInfo and read by initDispatchMode, so it stays zero until
     * setProductInfo has run.
     */
    private double amount;
    /**
     * Set by setProductInfo when a group or rush item's count is above its positive group limit.
     * productLimit keeps the limit of the first such item, and the buy button refuses to place the
     * order while this flag is true.
     */
    boolean isOutLimit = false;
    int productLimit = 0;

    /**
     * The cart map goes into ZhiyueBundle and only the returned id travels in the intent. The
     * delivery flags are read as enabled only when equal to "1", and minAmount must be blank or a
     * numeric string, because initDispatchMode parses it with Double.valueOf.
     */
    public static void startForResult(Activity activity, String itemId, String rev, String itemName, String ownerName,
                                      boolean payOnline, String self, String address, String toHome, String minAmount,
                                      TreeMap<String, ShopCartItem> productInfo, int request) {
        Intent intent = new Intent(activity, OrderProductPlaceConfirmActivity.class);
        intent.putExtra(ITEM_ID, itemId);
        intent.putExtra(ITEM_REV, rev);
        intent.putExtra(ITEM_NAME, itemName);
        intent.putExtra(OWNER_NAME, ownerName);
        intent.putExtra(PAY_ONLINE, payOnline);
        intent.putExtra(SELF, self);
        intent.putExtra(ADDRESS, address);
        intent.putExtra(TO_HOME, toHome);
        intent.putExtra(MINAMOUNT, minAmount);

        long productId = ZhiyueBundle.getInstance().put(productInfo);
        intent.putExtra(PRODUCT_LIST, productId);
        activity.startActivityForResult(intent, request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_order_custormer_confirm_order);
        super.initSlidingMenu();
        menu.setTouchModeAbove(0);
        TextView headTextView = (TextView) findViewById(R.id.header_title);
        headTextView.setText(R.string.order_place_confirm);

        // Without a logged-in, non-anonymous user the screen finishes at once, before any rows or
        // listeners are set up.
        User user = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUser();
        if (user == null || user.isAnonymous()) {
            finish();
            return;
        }

        final OrderPreviewBuyerView buyerView = new OrderPreviewBuyerView(this, user);
        UserSettings s = ((ZhiyueApplication) getApplication()).getUserSettings();
        // The profile phone wins. Only when it is blank does the form fall back to the last buyer
        // phone saved for this user in UserSettings. Saved order fields for the user are loaded in
        // both cases.
        if (StringUtils.isNotBlank(user.getPhone())) {
            buyerView.initView(user.getPhone(), s.getOrderUserDataMap(user.getId()));
        } else {
            buyerView.initView(s.getLastBuyerPhone(user.getId()), s.getOrderUserDataMap(user.getId()));
        }

        boolean paySupport = getIntent().getBooleanExtra(PAY_ONLINE, false);
        boolean appSupport = ((ZhiyueApplication) getApplication()).getAppParams().isPayEnabled();
        // Online payment can be chosen only when both the shop (the PAY_ONLINE extra) and the app
        // allow it. Cash starts checked, and the two rows' listeners keep exactly one of the two
        // boxes checked.
        if (paySupport && appSupport) {
            findViewById(R.id.lay_pay_online).setVisibility(View.VISIBLE);
            ((CheckBox) findViewById(R.id.check_select_cash)).setChecked(true);
            ((CheckBox) findViewById(R.id.check_select_online)).setChecked(false);

            findViewById(R.id.lay_pay_cash).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((CheckBox) findViewById(R.id.check_select_online)).setChecked(false);
                    ((CheckBox) findViewById(R.id.check_select_cash)).setChecked(true);
                    ViewUtils.hideSoftInputMode(v, getApplicationContext(), true);
                }
            });

            findViewById(R.id.lay_pay_online).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((CheckBox) findViewById(R.id.check_select_online)).setChecked(true);
                    ((CheckBox) findViewById(R.id.check_select_cash)).setChecked(false);
                    ViewUtils.hideSoftInputMode(v, getApplicationContext(), true);
                }
            });
        } else {
            // Otherwise the online row still shows, but greyed and with no click listener. A
            // suffix tells whether the app or the shop disables it, so cash stays checked unless
            // setProductInfo forces online payment for group or rush items.
            findViewById(R.id.lay_pay_online).setVisibility(View.VISIBLE);
            ((CheckBox) findViewById(R.id.check_select_cash)).setChecked(true);
            ((CheckBox) findViewById(R.id.check_select_online)).setChecked(false);
            ((TextView) findViewById(R.id.text_online_pay)).setTextColor(getResources().getColor(R.color.iOS7_c));
            if (appSupport)
                ((TextView) findViewById(R.id.text_online_pay)).setText(getString(R.string.pay_mode_on_line) + getString(R.string.pay_mode_on_line_shop_disable));
            else
                ((TextView) findViewById(R.id.text_online_pay)).setText(getString(R.string.pay_mode_on_line) + getString(R.string.pay_mode_on_line_app_disable));
        }

        String shopName = getIntent().getStringExtra(ITEM_NAME);
        ((TextView) findViewById(R.id.text_shop_name)).setText(shopName);

        // The id defaults to 0 when the extra is absent. The unchecked cast below relies on the
        // bundle entry being the map stored by startForResult.
        final long productId = getIntent().getLongExtra(PRODUCT_LIST, 0);
        final Map<String, ShopCartItem> productInfo = (Map<String, ShopCartItem>) ZhiyueBundle.getInstance().peek(productId);
        // This must run before initDispatchMode, because it fills amount, which decides whether
        // home delivery is offered.
        setProductInfo(productInfo);


        initDispatchMode();

        findViewById(R.id.lay_btn_buy).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The phone is checked first, then any address fields the form reports as
                // unfinished. Each tap shows at most one notice and stops there.
                if (StringUtils.isBlank(buyerView.getCustormerPhone())) {
                    notice(R.string.pay_order_custormer_verify_phone_notice);
                    return;
                } else {
                    Set<String> unfinishedField = buyerView.getUnfinishedFields();
                    if (unfinishedField.size() > 0) {
                        notice(R.string.pay_order_custormer_addr_notice);
                        return;
                    }
                }

                TreeMap<String, String> userInfo = buyerView.getUserInput();
                // The delivery choice travels inside the same map as the buyer fields. An
                // unchecked mode adds no key at all.
                if (((CheckBox) findViewById(R.id.check_select_self)).isChecked()) {
                    userInfo.put(SELF, "1");
                }
                if (((CheckBox) findViewById(R.id.check_select_to_home)).isChecked()) {
                    userInfo.put(TO_HOME, "1");
                }
                // "1" means online payment and "0" cash. doPlace uses this to reject group items
                // paid in cash.
                String payMethod = "0";
                if (((CheckBox) findViewById(R.id.check_select_online)).isChecked())
                    payMethod = "1";

                // The limit check runs before any request, so an over-limit cart never reaches the
                // server. For example, with a limit of 3 and a count of 5, the notice is formatted
                // with "3".
                if (isOutLimit) {
                    notice(String.format(getString(R.string.product_out_limit), productLimit + ""));
                    return;
                }

                doPlace(getIntent().getStringExtra(ITEM_ID), getIntent().getStringExtra(ITEM_REV), productInfo, userInfo, payMethod);
            }
        });

        // Touching down anywhere in the body hides the keyboard. Returning false lets the touch go
        // on to the child views.
        findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ViewUtils.hideSoftInputMode(v, getApplicationContext(), true);
                }
                return false;
            }
        });
    }

    /**
     * The pickup row shows, with the shop address, only when SELF is "1". The home delivery row
     * shows only when TO_HOME is "1" and the cart total has reached the minimum amount.
     */
    private void initDispatchMode() {
        String self = getIntent().getStringExtra(SELF);
        String address = getIntent().getStringExtra(ADDRESS);
        String toHome = getIntent().getStringExtra(TO_HOME);
        String orderAmount = getIntent().getStringExtra(MINAMOUNT);
        if (self != null && "1".equals(self)) {
            findViewById(R.id.lay_dispatch_self).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_dispatch_address)).setText(address);
        } else {
            findViewById(R.id.lay_dispatch_self).setVisibility(View.GONE);
        }
        if (toHome != null && "1".equals(toHome)) {
            // A blank minimum counts as 0, so the row then always shows. For example, minAmount
            // "20" with amount 22.0 gives -2, and the row shows; "30" gives 8, and the row is
            // hidden. An equal total also shows the row.
            double minAmount = StringUtils.isBlank(orderAmount) ? 0 : Double.valueOf(orderAmount);
            if ((minAmount - amount) > 0) {
                findViewById(R.id.lay_dispatch_to_home).setVisibility(View.GONE);
            } else {
                findViewById(R.id.lay_dispatch_to_home).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.lay_dispatch_to_home).setVisibility(View.GONE);
        }
        // Pickup is pre-checked whenever it is offered. Home delivery is pre-checked only when
        // pickup is not offered and its row survived the minimum check. If neither applies,
        // nothing is pre-checked.
        if ("1".equals(self) && "1".equals(toHome)) {
            ((CheckBox) findViewById(R.id.check_select_self)).setChecked(true);
        } else if ("1".equals(self)) {
            ((CheckBox) findViewById(R.id.check_select_self)).setChecked(true);
        } else if ("1".equals(toHome) && findViewById(R.id.lay_dispatch_to_home).getVisibility() == View.VISIBLE) {
            ((CheckBox) findViewById(R.id.check_select_to_home)).setChecked(true);
        }

        // Tapping either delivery row checks its box and clears the other, so at most one mode is
        // sent.
        findViewById(R.id.lay_dispatch_self).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckBox) findViewById(R.id.check_select_to_home)).setChecked(false);
                ((CheckBox) findViewById(R.id.check_select_self)).setChecked(true);
                ViewUtils.hideSoftInputMode(v, getApplicationContext(), true);
            }
        });

        findViewById(R.id.lay_dispatch_to_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckBox) findViewById(R.id.check_select_to_home)).setChecked(true);
                ((CheckBox) findViewById(R.id.check_select_self)).setChecked(false);
                ViewUtils.hideSoftInputMode(v, getApplicationContext(), true);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy on the container that holds every product row added by
        // insertProduct.
        View cartRoot = findViewById(R.id.lay_order_goods_root);
        ImageWorker.recycleImageViewChilds(cartRoot);
    }

    /**
     * Builds a map from product id to PlaceProductData holding count and type as strings. For
     * example, 2 units of type 1 give ("2", "1"). Cart entries that share a product id overwrite
     * each other.
     */
    private void doPlace(String itemId, String rev, Map<String, ShopCartItem> shopCartItems, Map<String, String> userInfo, String payMethod) {
        TreeMap<String, PlaceProductData> productDatas = new TreeMap<String, PlaceProductData>();
        boolean group = false;
        for (Map.Entry<String, ShopCartItem> shopCartItem : shopCartItems.entrySet()) {
            OrderProductMeta product = shopCartItem.getValue().getOrderProductMeta();
            Integer count = shopCartItem.getValue().getProductCount();
            product.getCurrentGroupStatus();
            int type = product.getType();
            if (product.getProductTypeGroup())
                group = true;
            productDatas.put(product.getId(), new PlaceProductData(count + "", type + ""));
        }
        // Any group product requires online payment. With cash ("0"), a notice is shown before any
        // request is sent, and the buy button stays enabled.
        if (group && !StringUtils.equals("1", payMethod)) {
            notice(R.string.group_online_pay_notice);
            return;
        }
        OrderAsyncTask task = new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel());
        task.placeOrder(itemId, rev, userInfo, productDatas, payMethod, new OrderAsyncTask.OrderOrderCallback() {

            @Override
            public void onBegin() {
                // Disabling the buy button while the request runs means further taps do nothing
                // until a failure re-enables it.
                findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_buy).setEnabled(false);
            }

            @Override
            public void handle(Exception ex, OrderOrderMeta meta) {
                findViewById(R.id.header_progress).setVisibility(View.GONE);
                // There are three outcomes: success (no exception and code 0), rejection by the
                // server (code not 0, its message shown), or any other case, shown as an exception
                // notice. The buy button is re-enabled only on the two failures.
                if (ex == null && meta != null && meta.getCode() == 0) {
                    // Pay type 1 opens OrderPayActivity with the order amount parsed as a float.
                    // Any other result shows the success notice and the placed-order detail
                    // screen. Both paths set RESULT_OK and finish this screen.
                    if (meta.getPay() != null && meta.getPay().getType() == 1) {
                        float amount = Float.valueOf(meta.getAmount());
                        OrderPayActivity.startForResult(getActivity(), meta.getOrderId(), amount, true, REQUEST_PAY_ORDER);
                    } else {
                        notice(R.string.order_place_success);
                        OrderPlacedDetailActivity.start(getActivity(), meta.getOrderId(), "1");
                    }
                    setResult(RESULT_OK);
                    finish();
                } else if (meta != null && meta.getCode() != 0) {
                    notice(meta.getMessage());
                    findViewById(R.id.btn_buy).setEnabled(true);
                } else {
                    Notice.noticeException(getActivity(), ex);
                    findViewById(R.id.btn_buy).setEnabled(true);
                }
            }
        });
    }

    /**
     * Adds one row per cart item and sums the counts and the amount. Group or rush items are
     * priced by their group price string, and others by getDoublePrice. For example, 2 group items
     * at "9.5" plus 1 item at 3.0 give a count of 3 and an amount of 22.0, shown as "22.00".
     */
    private void setProductInfo(Map<String, ShopCartItem> shopCartItemMap) {
        Integer sum = 0;
        double tempAmount = new Double(0);
        boolean pay = false;
        for (Map.Entry<String, ShopCartItem> shopCartItem : shopCartItemMap.entrySet()) {
            insertProduct(shopCartItem.getValue().getOrderProductMeta(), shopCartItem.getValue().getProductCount());
            sum += shopCartItem.getValue().getProductCount();
            int limit = shopCartItem.getValue().getOrderProductMeta().getGroupLimit();
            // Only the first over-limit item is recorded, because !isOutLimit stops later items
            // from replacing productLimit.
            if (shopCartItem.getValue().getOrderProductMeta().getProductTypeGroupOrRush()
                    && !isOutLimit && limit > 0 && shopCartItem.getValue().getProductCount() > limit) {
                isOutLimit = true;
                productLimit = limit;
            }

            if (shopCartItem.getValue().getOrderProductMeta().getProductTypeGroupOrRush())
                tempAmount += shopCartItem.getValue().getProductCount() * Double.valueOf(shopCartItem.getValue().getOrderProductMeta().getGroupPrice());
            else
                tempAmount += shopCartItem.getValue().getProductCount() * shopCartItem.getValue().getOrderProductMeta().getDoublePrice();
            // Any group or rush item hides the cash row and checks online payment, overriding the
            // cash default set in onCreate.
            if (shopCartItem.getValue().getOrderProductMeta().getProductTypeGroup() || shopCartItem.getValue().getOrderProductMeta().getProductTypeRush()) {
                pay = true;
            }
        }
        if (pay) {
            findViewById(R.id.lay_pay_cash).setVisibility(View.GONE);
            ((CheckBox) findViewById(R.id.check_select_online)).setChecked(true);
        }
        // The field is written only after the loop, so initDispatchMode sees the full total.
        amount = tempAmount;
        ((TextView) findViewById(R.id.text_amount)).setText(String.format(getString(R.string.order_shop_amount), String.format("%.2f",tempAmount)));
        ((TextView) findViewById(R.id.btn_buy)).setText(getString(R.string.order_shop_btn));
        ((TextView) findViewById(R.id.text_count)).setText(String.format(getString(R.string.order_shop_count), Integer.toString(sum)));
    }

    /**
     * Inflates one row with no parent and appends it to the product container. The price label
     * follows the same group-or-rush rule as the total in setProductInfo.
     */
    private void insertProduct(OrderProductMeta product, Integer count) {
        View view = getLayoutInflater().inflate(R.layout.pay_order_custormer_goods_list_item, null);
        ((TextView) view.findViewById(R.id.text_product_name)).setText(product.getName());

        if (product.getProductTypeGroupOrRush()) {
            ((TextView) view.findViewById(R.id.text_product_price)).setText("\uffe5 " + product.getGroupPrice());
        } else {
            ((TextView) view.findViewById(R.id.text_product_price)).setText("\uffe5 " + product.getPrice());
        }

        ((TextView) view.findViewById(R.id.text_product_count)).setText("x" + count.toString());

        ((LinearLayout) findViewById(R.id.lay_order_goods_root)).addView(view);
    }
}
