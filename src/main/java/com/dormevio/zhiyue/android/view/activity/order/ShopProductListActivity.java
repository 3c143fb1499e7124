/*
 * Lists one shop's products from the server and lets the merchant sort them, expand a row for
 * single-product actions, or switch to an edit mode with check boxes for batch delete, pin, unpin,
 * on-shelf, off-shelf and clip requests. Every load goes through OrderAsyncTask.loadOrderProducts
 * into GetProductsCallback, which hands the page to ProductListAdapter.setList and stores it in
 * lastResult and productList; rows are then bound by ViewHolder.setItemView. Selection is shared
 * through the static isSelectedList map, keyed by row position, which the batch handlers, the
 * adapter and each ViewHolder read and write. orderType and tagAsc remember the current sort, so
 * reloadOrders and load-more repeat it. After each successful change the code clears the selection
 * and calls reloadOrders to fetch the list again.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMetas;
import com.dormevio.zhiyue.android.utils.NumberUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Methods called here without a local definition, such as notice, getActivity and initSlidingMenu,
 * come from FrameActivityBase. The nested ViewHolder and ProductListAdapter are inner classes, so
 * they reach this activity's fields directly.
 */
public class ShopProductListActivity extends FrameActivityBase {
    /**
     * Request codes passed to the add, edit and clip screens. onActivityResult matches on them:
     * ADD and EDIT reload and redraw, and CLIP reloads and leaves edit mode.
     */
    static final int REQUEST_CODE_ADD_PRODUCT = 1;

    static final int REQUEST_CODE_EDIT_PRODUCT = 2;

    static final int REQUEST_CODE_CLIP_PRODUCT = 3;

    /**
     * Intent extra keys. start writes the launch values under these keys and onCreate reads them
     * back, so both must use the same constants.
     */
    static final String ShopImageId = "shopImageId";

    static final String ShopName = "shopName";

    static final String ShopSalesVolume = "shopSalesVolume";

    static final String ShopScore = "shopScore";

    static final String CanPay = "CanPay";

    static final String CanCash = "CanCash";

    static final String ITEMID = "ITEMID";

    /**
     * Shop item id read from the launch intent. It is sent with every list load and single pin
     * request and is passed on to the create popup and the product editor.
     */
    String itemId;

    /**
     * The product whose option panel is open. Rows compare it by identity (==) with their own
     * product to decide whether to expand. The single-selection batch paths also overwrite it with
     * the chosen product before they send a request. It is saved as JSON in onSaveInstanceState.
     */
    OrderProductMeta currProductMeta;

    /**
     * Last page that came back with at least one item. The edit toggle, select-all and resetView
     * read its items. An empty reply leaves it unchanged.
     */
    OrderProductMetas lastResult;

    /**
     * Per-tag sort toggles. When a tag's flag is true, the next tap on that tag asks for
     * ORDER_LIST_SEQUENCE, and when it is false the next tap asks for ORDER_LIST_BACKWARDS. Each
     * tag handler flips its own flag and clears the other two, so a tag that was not the last one
     * tapped always starts again from BACKWARDS.
     */
    boolean tagCreate;

    boolean tagSale;

    boolean tagStock;

    /**
     * Sort-direction values sent to loadOrderProducts. The first load and every fresh tag tap use
     * BACKWARDS.
     */
    static final String ORDER_LIST_BACKWARDS = "0";

    static final String ORDER_LIST_SEQUENCE = "1";

    /**
     * Every load in this class passes ORDER_STATUS_DEFAULT for both of the last two filter
     * arguments.
     */
    static final String ORDER_STATUS_DEFAULT = "-1";

    static final String ORDER_TYPE_DEFAULT = "-1";

    /**
     * Sort direction of the list now shown. reloadOrders and the load-more listener send it again
     * so that a refresh keeps the user's choice.
     */
    String tagAsc;

    /**
     * Current tag code, one of ORDER_TAG_CREATE, ORDER_TAG_SELL or ORDER_TAG_STOCK. The tag
     * handlers compare it with their own code before they overwrite it, so they can tell a repeat
     * tap from a switch between tags.
     */
    String orderType;
    /**
     * Edit mode flag. When true, setItemView shows each row's check box, disables the row tap and
     * collapses the open row.
     */
    boolean checkStatus = false;
    /**
     * Selection state keyed by list position. Because the field is static, the activity, the
     * adapter (through initDate) and the success callbacks all swap the same field for a new map.
     * Only entries whose value is true count as selected.
     */
    public static HashMap<Integer, Boolean> isSelectedList;
    /**
     * Items that the batch handlers index into by position. GetProductsCallback sets it from the
     * adapter's copy, and the edit toggle, select-all and resetView set it from lastResult.
     */
    List<OrderProductMeta> productList;
    ZhiyueScopedImageFetcher imageFetcher;
    LoadMoreListView listView;
    ProductListAdapter adapter;
    List<CheckBox> checkBoxList;

    /**
     * Tag codes sent as the sort type to loadOrderProducts and stored in orderType.
     */
    public static final String ORDER_TAG_CREATE = "1";

    public static final String ORDER_TAG_SELL = "2";

    public static final String ORDER_TAG_STOCK = "3";
    /**
     * Shop details taken from the launch intent and passed on unchanged to the create popup and
     * the product editor.
     */
    String shopImageId;
    String shopName;
    String shopSalesVolume;
    String shopScore;
    /**
     * Online-pay flag. Results from the editor and clip screens update it, and finish returns it
     * to the caller under ONLINE_PAY_ENABLE.
     */
    boolean shopCanPayOnline;
    boolean shopCahPayEnable;

    /**
     * Packs the shop details under the extra keys and starts this screen for a result. Because
     * finish always sets RESULT_OK with ONLINE_PAY_ENABLE, the caller gets the latest online-pay
     * flag however the screen is left.
     */
    public static void start(Activity activity, String itemId, String shopImageId,
                             String shopName, String shopSalesVolume, String shopScore,
                             boolean shopCanPayOnline, boolean shopCahPayEnable,
                             int requestCode) {
        Intent intent = new Intent(activity, ShopProductListActivity.class);
        intent.putExtra(ITEMID, itemId);
        intent.putExtra(ShopImageId, shopImageId);
        intent.putExtra(ShopName, shopName);
        intent.putExtra(ShopSalesVolume, shopSalesVolume);
        intent.putExtra(ShopScore, shopScore);
        intent.putExtra(CanPay, shopCanPayOnline);
        intent.putExtra(CanCash, shopCahPayEnable);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Handles results from the screens this activity starts. The online-pay flag is taken from any
     * returned intent, whatever the result code. If the extra is missing the flag defaults to
     * false, and with no intent the flag keeps its value.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_EDIT_PRODUCT
                || requestCode == REQUEST_CODE_ADD_PRODUCT) {
            if (data != null) {
                shopCanPayOnline = data.getBooleanExtra("ONLINE_PAY_ENABLE", false);
            }
            // 刷新
            if (resultCode == Activity.RESULT_OK) {
                // reloadOrders only starts an async request. notifyDataSetChanged redraws the rows
                // already held, and the fresh data arrives later through GetProductsCallback.
                reloadOrders();
                adapter.notifyDataSetChanged();
            }
        }
        if (requestCode == REQUEST_CODE_CLIP_PRODUCT) {
            if (data != null) {
                shopCanPayOnline = data.getBooleanExtra("ONLINE_PAY_ENABLE", false);
            }
            if (resultCode == Activity.RESULT_OK) {
                // resetView runs after clip because a clip can be started from edit mode, and the
                // check boxes and batch bar must be hidden again.
                reloadOrders();
                resetView();
            }
        }
    }

    /**
     * Bundle key for the JSON form of currProductMeta, written in onSaveInstanceState and read in
     * onCreate.
     */
    static final String PRODUCT_META = "PRODUCT_META";

    /**
     * Setup order matters here. The intent values are read before the listeners that capture them
     * are installed. initTag sets orderType and tagAsc to CREATE and BACKWARDS before the first
     * load, which asks for the same pair. The adapter is created while productList is still null,
     * and getCount returns 0 until the first setList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_product_list);
        initSlidingMenu(true);
        // The header spinner stays hidden until a request's onBegin shows it.
        findViewById(R.id.header_progress).setVisibility(View.GONE);
        itemId = this.getIntent().getStringExtra(ITEMID);
        shopImageId = this.getIntent().getStringExtra(ShopImageId);
        shopName = this.getIntent().getStringExtra(ShopName);
        shopSalesVolume = this.getIntent().getStringExtra(ShopSalesVolume);
        shopScore = this.getIntent().getStringExtra(ShopScore);
        shopCanPayOnline = this.getIntent().getBooleanExtra(CanPay, false);
        shopCahPayEnable = this.getIntent().getBooleanExtra(CanCash, false);
        imageFetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();

        // On recreation, the saved product is parsed back from JSON. Any parse exception is
        // swallowed and leaves currProductMeta null.
        if (savedInstanceState != null) {
            String metaStr = savedInstanceState.getString(PRODUCT_META);
            try {
                currProductMeta = JsonParser
                        .getValueEx(metaStr, OrderProductMeta.class);
            } catch (Exception e) {

            }
        }
        //全选
        isSelectedList = new HashMap<Integer, Boolean>();
        checkBoxList = new ArrayList<CheckBox>();
        listView = (LoadMoreListView) this
                .findViewById(R.id.list_product);
        // The adapter keeps its own reference to this map. setList and initDate later replace both
        // that reference and the static field.
        adapter = new ProductListAdapter(getActivity(), productList, imageFetcher, isSelectedList);
        //点击+按钮
        findViewById(R.id.lay_btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built on every tap with the current shop values, including an
                // online-pay flag that may have been updated by an earlier result.
                CreateProductPopWindow createPopWindow = new CreateProductPopWindow(
                        getActivity(), itemId, shopImageId, shopName, shopSalesVolume, shopScore, shopCanPayOnline, shopCahPayEnable);

                createPopWindow.showPopupWindow(findViewById(R.id.lay_btn_add));
            }
        });
        initTag();
        // load data
        new OrderAsyncTask(
                ((ZhiyueApplication) getApplication()).getZhiyueModel())
                .loadOrderProducts(itemId, true, true, true, ORDER_TAG_CREATE, ORDER_LIST_BACKWARDS, ORDER_STATUS_DEFAULT, ORDER_STATUS_DEFAULT,
                        new GetProductsCallback());

        listView.setAdapter(adapter);
        // init list
        listView.setOnRefreshListener(new RefreshListener());
        //编辑按钮
        findViewById(R.id.text_item_edit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastResult == null) {
                    return;
                }
                ((CheckBox) findViewById(R.id.check_order_edit)).setChecked(false);
                if (checkStatus) {
                    findViewById(R.id.layout_check).setVisibility(View.GONE);
                    findViewById(R.id.lot_product_order).setVisibility(View.GONE);
                    checkStatus = false;
                } else {
                    findViewById(R.id.layout_check).setVisibility(View.VISIBLE);
                    findViewById(R.id.lot_product_order).setVisibility(View.VISIBLE);
                    checkStatus = true;
                }
                productList = lastResult.getItems();
                adapter.initDate();
                adapter.notifyDataSetChanged();
            }
        });
        //全选
        ((CheckBox) findViewById(R.id.check_order_edit)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean ischecked = ((CheckBox) findViewById(R.id.check_order_edit)).isChecked();
                productList = lastResult.getItems();
                if (ischecked) {
                    for (int i = 0; i < productList.size(); i++) {
                        isSelectedList.put(i, true);
                    }
                    adapter.isSelected = isSelectedList;
                    adapter.notifyDataSetChanged();
                } else {
                    for (int i = 0; i < productList.size(); i++) {
                        isSelectedList.put(i, false);
                    }
                    adapter.isSelected = isSelectedList;
                    adapter.notifyDataSetChanged();

                }

            }
        });
        //删除
        findViewById(R.id.text_item_del).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<Integer> templist = new ArrayList<Integer>();
                for (Map.Entry<Integer, Boolean> entry : isSelectedList.entrySet()) {
                    boolean isSeleted = entry.getValue();
                    int position = entry.getKey();
                    if (isSeleted) {
                        templist.add(position);
                    }
                }
                if (templist.size() > 0) {
                    if (templist.size() == 1) {
                        CuttDialog.createDeleteDialog(
                                getActivity(),
                                getLayoutInflater(),
                                getString(R.string.order_product_delete),
                                getString(R.string.order_product_delete_confirm),
                                new CuttDialog.ConfirmCallback() {
                                    @Override
                                    public void onClick(View v) {
                                        // With exactly one selected position, this loop runs once
                                        // and leaves that product in currProductMeta for the
                                        // request below.
                                        for (Integer i : templist) {
                                            currProductMeta = productList.get(i);
                                        }
                                        new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel())
                                                .productRemove(currProductMeta.getId(), currProductMeta.getItemId(), new GenericAsyncTask.Callback<ActionMessage>() {
                                                    @Override
                                                    public void onBegin() {
                                                        // While the request runs, the header spinner shows
                                                        // and the edit button is disabled, so edit mode
                                                        // cannot be toggled mid-request.
                                                        findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                                                        findViewById(R.id.text_item_edit).setEnabled(false);
                                                    }

                                                    @Override
                                                    public void handle(Exception ex, ActionMessage ret, int what) {
                                                        findViewById(R.id.header_progress).setVisibility(View.GONE);
                                                        findViewById(R.id.text_item_edit).setEnabled(true);
                                                        // Success needs no exception, a non-null reply and
                                                        // code 0. The selection is then dropped, the list is
                                                        // fetched again with the current sort, and edit mode
                                                        // is left.
                                                        if (ex == null && ret != null && ret.getCode() == 0) {
                                                            isSelectedList = new HashMap<Integer, Boolean>();
                                                            reloadOrders();
                                                            resetView();
                                                        } else {
                                                            // The failure notice appends ":" plus the exception
                                                            // message and ":" plus the reply message, each only
                                                            // when that object is non-null.
                                                            notice(getString(R.string.action_fail)
                                                                    + (ex != null ? ":" + ex.getMessage() : "")
                                                                    + (ret != null ? ":" + ret.getMessage() : ""));
                                                        }
                                                    }
                                                });
                                    }
                                });
                    } else {
                        CuttDialog.createDeleteDialog(
                                getActivity(),
                                getLayoutInflater(),
                                getString(R.string.order_product_delete),
                                getString(R.string.order_product_delete_confirm),
                                new CuttDialog.ConfirmCallback() {
                                    @Override
                                    public void onClick(View v) {
                                        // Batch payload mapping product id to item id. A product
                                        // id that appears twice keeps one entry.
                                        Map<String, String> idList = new HashMap<String, String>();
                                        for (Integer i : templist) {
                                            String id = productList.get(i).getId();
                                            String itemId = productList.get(i).getItemId();
                                            idList.put(id, itemId);
                                        }
                                        new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel())
                                                .productBatchRemove(idList, new GenericAsyncTask.Callback<ActionMessage>() {
                                                    @Override
                                                    public void onBegin() {
                                                        findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                                                        findViewById(R.id.text_item_edit).setEnabled(false);
                                                    }

                                                    @Override
                                                    public void handle(Exception ex, ActionMessage ret, int what) {
                                                        findViewById(R.id.header_progress).setVisibility(View.GONE);
                                                        findViewById(R.id.text_item_edit).setEnabled(true);
                                                        if (ex == null && ret != null && ret.getCode() == 0) {
                                                            // The batch path shows a deletion success notice
                                                            // before clearing the selection and reloading.
                                                            notice(R.string.comment_delete_success);
                                                            isSelectedList = new HashMap<Integer, Boolean>();
                                                            reloadOrders();
                                                            resetView();
                                                        } else {
                                                            notice(getString(R.string.action_fail)
                                                                    + (ex != null ? ":" + ex.getMessage() : "")
                                                                    + (ret != null ? ":" + ret.getMessage() : ""));
                                                        }
                                                    }
                                                });
                                    }
                                });
                    }
                } else {
                    notice(R.string.less_choose_one);
                }
            }
        });
        //置顶
        findViewById(R.id.text_order_top).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Integer> templist = new ArrayList<Integer>();
                for (Map.Entry<Integer, Boolean> entry : isSelectedList.entrySet()) {
                    boolean isSeleted = entry.getValue();
                    int position = entry.getKey();
                    if (isSeleted) {
                        templist.add(position);
                    }
                }
                if (templist.size() > 0) {
                    if (templist.size() == 1) {
                        for (Integer i : templist) {
                            currProductMeta = productList.get(i);
                        }
                        new OrderAsyncTask(
                                ((ZhiyueApplication) getApplicationContext())
                                        .getZhiyueModel()).productPin(
                                itemId, currProductMeta.getId(),
                                true,
                                new GenericAsyncTask.Callback<ActionMessage>() {

                                    @Override
                                    public void onBegin() {
                                        findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                                        findViewById(R.id.text_item_edit).setEnabled(false);
                                    }

                                    @Override
                                    public void handle(Exception ex,
                                                       ActionMessage ret, int what) {
                                        findViewById(R.id.header_progress).setVisibility(View.GONE);
                                        findViewById(R.id.text_item_edit).setEnabled(true);
                                        if (ex == null && ret != null
                                                && ret.getCode() == 0) {
                                            notice(R.string.top_success);
                                            isSelectedList = new HashMap<Integer, Boolean>();
                                            reloadOrders();
                                            resetView();
                                        } else {
                                            // Unlike the delete handler, the failure text here
                                            // adds the messages with no ":" separator.
                                            notice(getString(R.string.action_fail)
                                                    + (ex != null ? ex.getMessage() : "")
                                                    + (ret != null ? ret.getMessage() : ""));
                                        }
                                    }
                                });
                    } else {
                        Map<String, String> idList = new HashMap<String, String>();
                        for (Integer i : templist) {
                            String id = productList.get(i).getId();
                            String itemId = productList.get(i).getItemId();
                            idList.put(id, itemId);
                        }
                        new OrderAsyncTask(((ZhiyueApplication) getApplicationContext())
                                .getZhiyueModel()).productBatchPin(idList, true, new GenericAsyncTask.Callback<ActionMessage>() {
                            @Override
                            public void onBegin() {
                                findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                                findViewById(R.id.text_item_edit).setEnabled(false);
                            }

                            @Override
                            public void handle(Exception ex, ActionMessage ret, int what) {
                                findViewById(R.id.header_progress).setVisibility(View.GONE);
                                findViewById(R.id.text_item_edit).setEnabled(true);
                                if (ex == null && ret != null
                                        && ret.getCode() == 0) {
                                    notice(R.string.top_success);
                                    isSelectedList = new HashMap<Integer, Boolean>();
                                    reloadOrders();
                                    resetView();
                                } else {
                                    notice(getString(R.string.action_fail)
                                            + (ex != null ? ex.getMessage() : "")
                                            + (ret != null ? ret.getMessage() : ""));
                                }
                            }
                        });
                    }
                } else {
                    notice(R.string.less_choose_one);
                }
            }
        });
        //取消置顶
        findViewById(R.id.text_order_untop).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Integer> templist = new ArrayList<Integer>();
                for (Map.Entry<Integer, Boolean> entry : isSelectedList.entrySet()) {
                    boolean isSeleted = entry.getValue();
                    int position = entry.getKey();
                    if (isSeleted) {
                        templist.add(position);
                    }
                }
                if (templist.size() > 0) {
                    if (templist.size() == 1) {
                        for (Integer i : templist) {
                            currProductMeta = productList.get(i);
                        }
                        new OrderAsyncTask(
                                ((ZhiyueApplication) getApplicationContext())
                                        .getZhiyueModel()).productPin(
                                itemId,
                                currProductMeta.getId(),
                                false,
                                new GenericAsyncTask.Callback<ActionMessage>() {

                                    @Override
                                    public void onBegin() {
                                        findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                                        findViewById(R.id.text_item_edit).setEnabled(false);
                                    }

                                    @Override
                                    public void handle(Exception ex,
                                                       ActionMessage ret, int what) {
                                        findViewById(R.id.header_progress).setVisibility(View.GONE);
                                        findViewById(R.id.text_item_edit).setEnabled(true);
                                        if (ex == null && ret != null
                                                && ret.getCode() == 0) {
                                            notice(R.string.untop_success);
                                            isSelectedList = new HashMap<Integer, Boolean>();
                                            reloadOrders();
                                            resetView();
                                        } else {
                                            notice(getString(R.string.action_fail)
                                                    + (ex != null ? ex.getMessage() : "")
                                                    + (ret != null ? ret.getMessage() : ""));
                                        }
                                    }
                                });
                    } else {
                        Map<String, String> idList = new HashMap<String, String>();
                        for (Integer i : templist) {
                            String id = productList.get(i).getId();
                            String itemId = productList.get(i).getItemId();
                            idList.put(id, itemId);
                        }
                        new OrderAsyncTask(((ZhiyueApplication) getApplicationContext())
                                .getZhiyueModel()).productBatchPin(idList, false, new GenericAsyncTask.Callback<ActionMessage>() {
                            @Override
                            public void onBegin() {
                                findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                                findViewById(R.id.text_item_edit).setEnabled(false);
                            }

                            @Override
                            public void handle(Exception ex, ActionMessage ret, int what) {
                                findViewById(R.id.header_progress).setVisibility(View.GONE);
                                findViewById(R.id.text_item_edit).setEnabled(true);
                                if (ex == null && ret != null
                                        && ret.getCode() == 0) {
                                    notice(R.string.untop_success);
                                    isSelectedList = new HashMap<Integer, Boolean>();
                                    reloadOrders();
                                    resetView();
                                } else {
                                    notice(getString(R.string.action_fail)
                                            + (ex != null ? ex.getMessage() : "")
                                            + (ret != null ? ret.getMessage() : ""));
                                }
                            }
                        });
                    }
                } else {
                    notice(R.string.less_choose_one);
                }
            }
        });
        //上架
        findViewById(R.id.text_order_putaway).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Integer> templist = new ArrayList<Integer>();
                for (Map.Entry<Integer, Boolean> entry : isSelectedList.entrySet()) {
                    boolean isSeleted = entry.getValue();
                    int position = entry.getKey();
                    if (isSeleted) {
                        templist.add(position);
                    }
                }
                if (templist.size() > 0) {
                    Map<String, String> idList = new HashMap<String, String>();
                    for (Integer i : templist) {
                        String id = productList.get(i).getId();
                        String itemId = productList.get(i).getItemId();
                        idList.put(id, itemId);
                    }
                    new OrderAsyncTask(((ZhiyueApplication) getApplicationContext())
                            .getZhiyueModel()).productBatchOnline(idList, false, new GenericAsyncTask.Callback<ActionMessage>() {
                        @Override
                        public void onBegin() {
                            findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                            findViewById(R.id.text_item_edit).setEnabled(false);
                        }

                        @Override
                        public void handle(Exception ex, ActionMessage ret, int what) {
                            findViewById(R.id.header_progress).setVisibility(View.GONE);
                            findViewById(R.id.text_item_edit).setEnabled(true);
                            if (ex == null && ret != null
                                    && ret.getCode() == 0) {
                                notice(R.string.online_success);
                                isSelectedList = new HashMap<Integer, Boolean>();
                                // The adapter is pointed at the new empty map here before the
                                // reload.
                                adapter.isSelected = isSelectedList;
                                reloadOrders();
                                resetView();
                            } else {
                                notice(getString(R.string.action_fail)
                                        + (ex != null ? ex.getMessage() : "")
                                        + (ret != null ? ret.getMessage() : ""));
                            }
                        }
                    });
                } else {
                    notice(R.string.less_choose_one);
                }
            }
        });
        //下架
        findViewById(R.id.text_order_undercarriage).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Integer> templist = new ArrayList<Integer>();
                for (Map.Entry<Integer, Boolean> entry : isSelectedList.entrySet()) {
                    boolean isSeleted = entry.getValue();
                    int position = entry.getKey();
                    if (isSeleted) {
                        templist.add(position);
                    }
                }
                if (templist.size() > 0) {
                    Map<String, String> idList = new HashMap<String, String>();
                    for (Integer i : templist) {
                        String id = productList.get(i).getId();
                        String itemId = productList.get(i).getItemId();
                        if (!productList.get(i).isProductEditable()) {
                            notice(R.string.product_can_not_pin);
                            return;
                        }
                        idList.put(id, itemId);
                    }
                    new OrderAsyncTask(((ZhiyueApplication) getApplicationContext())
                            .getZhiyueModel()).productBatchOnline(idList, true, new GenericAsyncTask.Callback<ActionMessage>() {
                        @Override
                        public void onBegin() {
                            findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                            findViewById(R.id.text_item_edit).setEnabled(false);
                        }

                        @Override
                        public void handle(Exception ex, ActionMessage ret, int what) {
                            findViewById(R.id.header_progress).setVisibility(View.GONE);
                            findViewById(R.id.text_item_edit).setEnabled(true);
                            if (ex == null && ret != null
                                    && ret.getCode() == 0) {
                                notice(R.string.offline_success);
                                isSelectedList = new HashMap<Integer, Boolean>();
                                reloadOrders();
                                resetView();
                            } else {
                                notice(getString(R.string.action_fail)
                                        + (ex != null ? ex.getMessage() : "")
                                        + (ret != null ? ret.getMessage() : ""));
                            }

                        }
                    });
                } else {
                    notice(R.string.less_choose_one);
                }
            }
        });
        // Opens the clip screen for the selection. One selection passes a single product id, and
        // several pass the list of ids. In the multi-selection case resetView leaves edit mode
        // right away, without waiting for the result that onActivityResult handles under
        // REQUEST_CODE_CLIP_PRODUCT.
        findViewById(R.id.text_order_clip).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Integer> templist = new ArrayList<Integer>();
                for (Map.Entry<Integer, Boolean> entry : isSelectedList.entrySet()) {
                    boolean isSeleted = entry.getValue();
                    int position = entry.getKey();
                    if (isSeleted) {
                        templist.add(position);
                    }
                }
                if (templist.size() > 0) {
                    if (templist.size() == 1) {
                        for (Integer i : templist) {
                            currProductMeta = productList.get(i);
                        }
                        ShopProductApplyClipActivity.start(getActivity(), currProductMeta.getId(), shopCanPayOnline, REQUEST_CODE_CLIP_PRODUCT);
                    } else {
                        List<String> productIdList = new ArrayList<String>();
                        for (Integer i : templist) {
                            String productId = productList.get(i).getId();
                            productIdList.add(productId);
                        }
                        ShopProductApplyClipActivity.start(getActivity(), productIdList, shopCanPayOnline, REQUEST_CODE_CLIP_PRODUCT);
                        resetView();
                    }
                } else {
                    notice(R.string.less_choose_one);
                }

            }
        });

    }

    /**
     * 初始化tag
     */
    private void initTag() {
        // Initial state matches the first load: creation tag highlighted with its arrow visible,
        // BACKWARDS order, and tagCreate true, so the first tap on that tag asks for SEQUENCE.
        tagAsc = ORDER_LIST_BACKWARDS;
        final ImageView imgCreate = (ImageView) findViewById(R.id.img_tag_create);
        final ImageView imgSlae = (ImageView) findViewById(R.id.img_tag_sell);
        final ImageView imgStock = (ImageView) findViewById(R.id.img_tag_stock);
        TextView textCreate = (TextView) findViewById(R.id.text_tag_create);
        textCreate.setTextColor(getActivity().getResources().getColor(R.color.iOS7_c0));
        imgCreate.setVisibility(View.VISIBLE);
        tagCreate = true;
        tagSale = false;
        tagStock = false;
        orderType = ORDER_TAG_CREATE;
        // The three tag handlers share one pattern: highlight this tag's text, show only its
        // arrow, send a load in the order chosen by its toggle, save that order in tagAsc, and
        // then flip the toggle. The arrow is animated only when orderType already equals this tag.
        // On a switch from another tag the arrow is simply set to the down icon. orderType is
        // updated last so that the comparison sees the previous tag.
        findViewById(R.id.lay_tag_create).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((TextView) findViewById(R.id.text_tag_create))
                        .setTextColor(getActivity().getResources().getColor(R.color.iOS7_c0));
                ((TextView) findViewById(R.id.text_tag_sell))
                        .setTextColor(getActivity().getResources().getColor(R.color.iOS7_a));
                ((TextView) findViewById(R.id.text_tag_stock))
                        .setTextColor(getActivity().getResources().getColor(R.color.iOS7_a));
                imgCreate.setVisibility(View.VISIBLE);
                imgSlae.setVisibility(View.GONE);
                imgStock.setVisibility(View.GONE);
                // Trace for the creation tag: the first tap finds tagCreate true, loads SEQUENCE,
                // animates the arrow to up and sets the flag false. The second tap loads
                // BACKWARDS, animates the arrow back to down and sets the flag true.
                if (tagCreate) {
                    new OrderAsyncTask(
                            ((ZhiyueApplication) getApplication())
                                    .getZhiyueModel()).loadOrderProducts(
                            itemId, true, true, true, ORDER_TAG_CREATE,
                            ORDER_LIST_SEQUENCE, ORDER_STATUS_DEFAULT, ORDER_STATUS_DEFAULT,
                            new GetProductsCallback());
                    tagAsc = ORDER_LIST_SEQUENCE;
                    if (StringUtils.equals(orderType, ORDER_TAG_CREATE)) {
                        setAsc(imgCreate, tagCreate);
                    } else {
                        imgCreate.setImageResource(R.drawable.ico_down_product);
                    }
                    tagCreate = false;

                } else {
                    new OrderAsyncTask(
                            ((ZhiyueApplication) getApplication())
                                    .getZhiyueModel()).loadOrderProducts(
                            itemId, true, true, true, ORDER_TAG_CREATE,
                            ORDER_LIST_BACKWARDS, ORDER_STATUS_DEFAULT, ORDER_STATUS_DEFAULT,
                            new GetProductsCallback());
                    tagAsc = ORDER_LIST_BACKWARDS;
                    if (StringUtils.equals(orderType, ORDER_TAG_CREATE)) {
                        setAsc(imgCreate, tagCreate);
                    } else {
                        imgCreate.setImageResource(R.drawable.ico_down_product);
                    }
                    tagCreate = true;

                }
                orderType = ORDER_TAG_CREATE;
                tagSale = false;
                tagStock = false;
            }
        });
        findViewById(R.id.lay_tag_sales).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((TextView) findViewById(R.id.text_tag_create))
                        .setTextColor(getActivity().getResources().getColor(R.color.iOS7_a));
                ((TextView) findViewById(R.id.text_tag_sell))
                        .setTextColor(getActivity().getResources().getColor(R.color.iOS7_c0));
                ((TextView) findViewById(R.id.text_tag_stock))
                        .setTextColor(getActivity().getResources().getColor(R.color.iOS7_a));
                imgCreate.setVisibility(View.GONE);
                imgSlae.setVisibility(View.VISIBLE);
                imgStock.setVisibility(View.GONE);
                // Coming from another tag, tagSale is false, so the first tap loads BACKWARDS with
                // a plain down arrow and sets tagSale true. The next tap on this tag then loads
                // SEQUENCE with the up animation.
                if (tagSale) {
                    new OrderAsyncTask(
                            ((ZhiyueApplication) getApplication())
                                    .getZhiyueModel()).loadOrderProducts(
                            itemId, true, true, true, ORDER_TAG_SELL,
                            ORDER_LIST_SEQUENCE, ORDER_STATUS_DEFAULT, ORDER_STATUS_DEFAULT,
                            new GetProductsCallback());
                    tagAsc = ORDER_LIST_SEQUENCE;
                    if (StringUtils.equals(orderType, ORDER_TAG_SELL)) {
                        setAsc(imgSlae, tagSale);
                    } else {
                        imgSlae.setImageResource(R.drawable.ico_down_product);
                    }
                    tagSale = false;
                } else {
                    new OrderAsyncTask(
                            ((ZhiyueApplication) getApplication())
                                    .getZhiyueModel()).loadOrderProducts(
                            itemId, true, true, true, ORDER_TAG_SELL,
                            ORDER_LIST_BACKWARDS, ORDER_STATUS_DEFAULT, ORDER_STATUS_DEFAULT,
                            new GetProductsCallback());

                    tagAsc = ORDER_LIST_BACKWARDS;
                    if (StringUtils.equals(orderType, ORDER_TAG_SELL)) {
                        setAsc(imgSlae, tagSale);
                    } else {
                        imgSlae.setImageResource(R.drawable.ico_down_product);
                    }
                    tagSale = true;
                }
                orderType = ORDER_TAG_SELL;
                tagCreate = false;
                tagStock = false;
            }
        });
        findViewById(R.id.lay_tag_stock).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((TextView) findViewById(R.id.text_tag_create))
                        .setTextColor(getActivity().getResources().getColor(R.color.iOS7_a));
                ((TextView) findViewById(R.id.text_tag_sell))
                        .setTextColor(getActivity().getResources().getColor(R.color.iOS7_a));
                ((TextView) findViewById(R.id.text_tag_stock))
                        .setTextColor(getActivity().getResources().getColor(R.color.iOS7_c0));
                imgCreate.setVisibility(View.GONE);
                imgSlae.setVisibility(View.GONE);
                imgStock.setVisibility(View.VISIBLE);
                // Same toggle as the other tags, for the stock tag code. Tapping another tag
                // clears tagStock, so returning here starts again from BACKWARDS.
                if (tagStock) {
                    new OrderAsyncTask(
                            ((ZhiyueApplication) getApplication())
                                    .getZhiyueModel()).loadOrderProducts(
                            itemId, true, true, true, ORDER_TAG_STOCK,
                            ORDER_LIST_SEQUENCE, ORDER_STATUS_DEFAULT, ORDER_STATUS_DEFAULT,
                            new GetProductsCallback());

                    tagAsc = ORDER_LIST_SEQUENCE;
                    if (StringUtils.equals(orderType, ORDER_TAG_STOCK)) {
                        setAsc(imgStock, tagStock);
                    } else {
                        imgStock.setImageResource(R.drawable.ico_down_product);
                    }
                    tagStock = false;
                } else {
                    new OrderAsyncTask(
                            ((ZhiyueApplication) getApplication())
                                    .getZhiyueModel()).loadOrderProducts(
                            itemId, true, true, true, ORDER_TAG_STOCK,
                            ORDER_LIST_BACKWARDS, ORDER_STATUS_DEFAULT, ORDER_STATUS_DEFAULT,
                            new GetProductsCallback());

                    tagAsc = ORDER_LIST_BACKWARDS;
                    if (StringUtils.equals(orderType, ORDER_TAG_STOCK)) {
                        setAsc(imgStock, tagStock);
                    } else {
                        imgStock.setImageResource(R.drawable.ico_down_product);
                    }
                    tagStock = true;
                }
                orderType = ORDER_TAG_STOCK;
                tagCreate = false;
                tagSale = false;
            }
        });

    }

    /**
     * Plays the close animation on the tag arrow, then swaps its icon when the animation ends: up
     * when tag is true, down when it is false. Two separate animation objects are loaded so that
     * each can carry its own end listener. The listeners are attached right after startAnimation,
     * within the same call.
     */
    private void setAsc(final View view, boolean tag) {
        Animation closeAnimation1 = AnimationUtils.loadAnimation(getActivity(),
                R.anim.shop_product_option_close);
        Animation closeAnimation2 = AnimationUtils.loadAnimation(getActivity(),
                R.anim.shop_product_option_close);
        if (tag) {
            view.startAnimation(closeAnimation1);

        } else {
            view.startAnimation(closeAnimation2);
        }
        Animation.AnimationListener animationListener1 = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ((ImageView) view)
                        .setImageResource(R.drawable.ico_up_product);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        Animation.AnimationListener animationListener2 = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ((ImageView) view)
                        .setImageResource(R.drawable.ico_down_product);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        closeAnimation1.setAnimationListener(animationListener1);
        closeAnimation2.setAnimationListener(animationListener2);

    }

    /**
     * 已经在数据加载了
     *
     * @return
     */
    private boolean isDataLoading() {
        return listView.isLoadingMore();
    }

    /**
     * Used by the refresh listener when a load-more request is already running; it only ends the
     * pull-refresh indicator.
     */
    private void destroy_2() {
        destoryLoading();
    }

    /**
     * Recycles the images held by the list's child image views once the activity has been
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ImageWorker.recycleImageViewChilds(findViewById(R.id.list_product));
    }


    /**
     * 刷新完毕
     */
    private void destoryLoading() {
        if (isRefreshing()) {
            listView.onRefreshComplete();
        }
    }

    /**
     * 正在刷新
     *
     * @return
     */
    private boolean isRefreshing() {
        return listView.isRefreshing();
    }

    /**
     * Fetches the list again with the tag and direction currently shown. It passes the same three
     * true flags as the first load, and the success callback replaces the adapter's contents.
     */
    private void reloadOrders() {
        new OrderAsyncTask(
                ((ZhiyueApplication) getApplication())
                        .getZhiyueModel()).loadOrderProducts(
                itemId, true, true, true, orderType,
                tagAsc, ORDER_STATUS_DEFAULT, ORDER_STATUS_DEFAULT,
                new GetProductsCallback());
    }

    /**
     * Sets the list footer from the paging flag that GetProductsCallback computes. With no more
     * data the footer is closed. Otherwise a load-more listener is installed; it returns false,
     * sending nothing, while a load or refresh is running. It repeats the current sort and passes
     * false for the second and third flags. Its page also goes through GetProductsCallback and so
     * through setList, which rebuilds the adapter's list from that page.
     */
    private void resetFooter(boolean moreMark) {
        if (!moreMark) {
            listView.setNoMoreData();
        } else {
            listView.setMore(new LoadMoreListView.OnLoadMoreListener() {

                @Override
                public boolean onLoadMore() {
                    if (isDataLoading() || isRefreshing()) {
                        return false;
                    }

                    new OrderAsyncTask(
                            ((ZhiyueApplication) getApplication())
                                    .getZhiyueModel())
                            .loadOrderProducts(itemId, true, false, false,
                                    orderType,
                                    tagAsc, ORDER_STATUS_DEFAULT, ORDER_STATUS_DEFAULT,
                                    new GetProductsCallback());

                    return true;
                }

            });
        }
    }

    /**
     * Saves the open product as JSON only when one is set. A serialization exception is ignored,
     * and the key is then simply absent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currProductMeta != null) {
            try {
                String meta = JsonWriter.writeValue(currProductMeta);
                outState.putString(PRODUCT_META, meta);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Shared callback for every list load: the first load, tag taps, reloads, pull-refresh and
     * load-more.
     */
    class GetProductsCallback implements GenericAsyncTask.Callback<OrderProductMetas> {

        @Override
        public void onBegin() {
            findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
            listView.setLoadingData();
            findViewById(R.id.text_item_edit).setEnabled(false);
        }

        @Override
        public void handle(Exception ex, OrderProductMetas metas, int what) {
            findViewById(R.id.header_progress).setVisibility(View.GONE);
            findViewById(R.id.text_item_edit).setEnabled(true);
            // Success requires no exception and a non-null result. A non-empty page shows the list
            // body, and an empty one shows the empty placeholder while lastResult keeps the
            // previous page.
            if (ex == null && metas != null) {
                if (metas.getItems() != null && metas.getItems().size() > 0) {
                    findViewById(R.id.lay_body).setVisibility(View.VISIBLE);
                    findViewById(R.id.lay_none).setVisibility(View.GONE);
                    // Paging continues only when a next marker exists and its long value is above
                    // 0. For example, a marker whose long value is 0 makes more false, and
                    // resetFooter then closes the footer.
                    boolean more = metas.getNext() != null
                            && metas.getLongNext() > 0;
                    adapter.setList(metas.getItems(), more, isSelectedList);
                    lastResult = metas;
                    // productList takes the adapter's copy, which has null items dropped, so
                    // positions in the selection map line up with the rows shown.
                    productList = adapter.list;
                    resetFooter(more);
                } else {
                    findViewById(R.id.lay_body).setVisibility(View.GONE);
                    findViewById(R.id.lay_none).setVisibility(View.VISIBLE);
                }
                // The pull-refresh header is completed on both the empty and non-empty success
                // paths. The error path only shows a notice.
                destoryLoading();
            } else {
                notice(getString(R.string.get_fail)
                        + (ex != null ? ex.getMessage() : ""));
            }
        }
    }

    /**
     * Caches one row's child views, the selection map current when the row was inflated, and the
     * list of checked positions. It also binds the row's data and listeners each time the row is
     * reused.
     */
    class ViewHolder {

        final View view;
        HashMap<Integer, Boolean> isSelectedList;
        final ImageView imageProduct;
        final TextView productName;
        final ImageView icoTop;
        final ImageView icoPutaway;
        final ImageView icoGroup;
        final TextView productClip;
        final TextView productPrice;
        final TextView salesVolume;
        final TextView payedVolume;
        final TextView productStock;
        final TextView productEdit;
        final TextView productRecommend;
        final TextView productTop;
        final TextView productPutaway;
        final CheckBox selectItem;
        final ImageView imgOption;
        List<Integer> allList;

        /**
         * Looks up every child view once at inflate time, so that setItemView does not search for
         * them on each bind.
         */
        public ViewHolder(View view, HashMap<Integer, Boolean> isSelected, final List<Integer> allList) {
            this.view = view;
            this.isSelectedList = isSelected;
            this.allList = allList;
            this.imageProduct = (ImageView) view
                    .findViewById(R.id.image_product);
            this.productName = (TextView) view
                    .findViewById(R.id.text_product_name);
            this.icoTop = (ImageView) view
                    .findViewById(R.id.ico_top_product);
            this.icoPutaway = (ImageView) view
                    .findViewById(R.id.ico_putaway_product);
            this.icoGroup = (ImageView) view
                    .findViewById(R.id.ico_group_product);
            this.imgOption = (ImageView) view
                    .findViewById(R.id.img_option);
            this.productClip = (TextView) view
                    .findViewById(R.id.text_product_clip);
            this.productPrice = (TextView) view
                    .findViewById(R.id.text_product_price);
            this.salesVolume = (TextView) view
                    .findViewById(R.id.text_sales_volume);
            this.payedVolume = (TextView) view
                    .findViewById(R.id.text_payed_volume);
            this.productStock = (TextView) view
                    .findViewById(R.id.text_product_stock);
            this.productEdit = (TextView) view
                    .findViewById(R.id.text_product_edit);
            this.productRecommend = (TextView) view
                    .findViewById(R.id.text_product_recommend);
            this.productTop = (TextView) view
                    .findViewById(R.id.text_product_top);
            this.productPutaway = (TextView) view
                    .findViewById(R.id.text_product_putaway);
            this.selectItem = (CheckBox) view
                    .findViewById(R.id.check_item_edit);

        }
        /**
         * Makes the given map the adapter's selection and then lets setSeletedList rebuild the
         * checked positions and the select-all box state.
         */
        public void setIsSelected(HashMap<Integer, Boolean> isSelected, List<Integer> allList) {
            adapter.isSelected = isSelected;
            adapter.allList = allList;
            adapter.setSeletedList();
        }

        /**
         * Binds a row and attaches new listeners on every call, because recycled views keep the
         * listeners from their previous product. The pin, shelf, clip, edit and recommend buttons
         * act on currProductMeta, the product that was last expanded, rather than on this row's
         * productRemind. Nothing is bound when productRemind is null.
         */
        public void setItemView(final OrderProductMeta productRemind,
                         ZhiyueScopedImageFetcher imageFetcher, final int position, final List<Integer> allList) {
            this.allList = allList;
            if (productRemind != null) {
                if (productRemind.getProductTypeGroup()) {
                    icoGroup.setVisibility(View.VISIBLE);
                } else {
                    icoGroup.setVisibility(View.GONE);
                }
                // A pin value of "1" shows the pinned icon and makes the button offer unpin. The
                // icon's final visibility is set again further down from isProductPin.
                if (StringUtils.equals(productRemind.getPin(), "1")) {
                    icoTop.setVisibility(View.VISIBLE);
                    ((TextView) view
                            .findViewById(R.id.text_product_top))
                            .setText(R.string.btn_untop_product);
                    view.findViewById(R.id.text_product_top)
                            .setOnClickListener(
                                    new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // On success the button label is switched at once, and
                                            // the list is then fetched again so that the row
                                            // redraws from server data.
                                            new OrderAsyncTask(
                                                    ((ZhiyueApplication) getApplicationContext())
                                                            .getZhiyueModel()).productPin(
                                                    itemId,
                                                    currProductMeta.getId(),
                                                    false,
                                                    new GenericAsyncTask.Callback<ActionMessage>() {

                                                        @Override
                                                        public void onBegin() {
                                                            findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                                                            findViewById(R.id.text_item_edit).setEnabled(false);
                                                        }

                                                        @Override
                                                        public void handle(
                                                                Exception ex,
                                                                ActionMessage ret,
                                                                int what) {
                                                            findViewById(R.id.header_progress).setVisibility(View.GONE);
                                                            findViewById(R.id.text_item_edit).setEnabled(true);
                                                            if (ex == null
                                                                    && ret != null
                                                                    && ret.getCode() == 0) {
                                                                ((TextView) view
                                                                        .findViewById(R.id.text_product_top))
                                                                        .setText(R.string.btn_top_product_shop);
                                                                notice(R.string.untop_success);
                                                                ShopProductListActivity.isSelectedList = new HashMap<Integer, Boolean>();
                                                                reloadOrders();
                                                                adapter.notifyDataSetChanged();
                                                            } else {
                                                                notice(getString(R.string.action_fail)
                                                                        + (ex != null ? ex.getMessage() : "")
                                                                        + (ret != null ? ret.getMessage() : ""));
                                                            }
                                                        }
                                                    });
                                        }
                                    });
                } else {
                    icoTop.setVisibility(View.GONE);
                    ((TextView) view
                            .findViewById(R.id.text_product_top))
                            .setText(R.string.btn_top_product_shop);
                    view.findViewById(R.id.text_product_top)
                            .setOnClickListener(
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Pins the expanded product. On success the label
                                            // becomes unpin and the list is reloaded, with the
                                            // selection map cleared.
                                            new OrderAsyncTask(
                                                    ((ZhiyueApplication) getApplicationContext())
                                                            .getZhiyueModel()).productPin(
                                                    itemId,
                                                    currProductMeta.getId(),
                                                    true,
                                                    new GenericAsyncTask.Callback<ActionMessage>() {
                                                        @Override
                                                        public void onBegin() {
                                                            findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                                                            findViewById(R.id.text_item_edit).setEnabled(false);
                                                        }

                                                        @Override
                                                        public void handle(
                                                                Exception ex,
                                                                ActionMessage ret,
                                                                int what) {
                                                            findViewById(R.id.header_progress).setVisibility(View.GONE);
                                                            findViewById(R.id.text_item_edit).setEnabled(true);
                                                            if (ex == null
                                                                    && ret != null
                                                                    && ret.getCode() == 0) {
                                                                ((TextView) view
                                                                        .findViewById(R.id.text_product_top))
                                                                        .setText(R.string.btn_untop_product);
                                                                notice(R.string.top_success);
                                                                ShopProductListActivity.isSelectedList = new HashMap<Integer, Boolean>();
                                                                reloadOrders();
                                                                adapter.notifyDataSetChanged();
                                                            } else {
                                                                notice(getString(R.string.action_fail)
                                                                        + (ex != null ? ex.getMessage() : "")
                                                                        + (ret != null ? ret.getMessage() : ""));
                                                            }
                                                        }
                                                    });
                                        }
                                    });
                }
                // 设置上下架
                if (NumberUtils
                        .getHaveFlag(productRemind.getStatus(),
                                1) == false) {
                    icoPutaway.setVisibility(View.VISIBLE);
                    ((TextView) view
                            .findViewById(R.id.text_product_putaway))
                            .setText(R.string.btn_product_undercarriage);
                    view.findViewById(R.id.text_product_putaway)
                            .setOnClickListener(
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Off-shelf is refused with a notice when the expanded
                                            // product is not editable. Otherwise a one-entry batch
                                            // request is sent with true.
                                            if (!currProductMeta
                                                    .isProductEditable()) {
                                                notice(R.string.product_can_not_pin);
                                            } else {
                                                Map<String, String> idList = new HashMap<String, String>();
                                                idList.put(currProductMeta.getId(), currProductMeta.getItemId());
                                                new OrderAsyncTask(((ZhiyueApplication) getApplicationContext())
                                                        .getZhiyueModel()).productBatchOnline(idList, true, new GenericAsyncTask.Callback<ActionMessage>() {
                                                    @Override
                                                    public void onBegin() {
                                                        findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                                                        findViewById(R.id.text_item_edit).setEnabled(false);
                                                    }

                                                    @Override
                                                    public void handle(Exception ex, ActionMessage ret, int what) {
                                                        findViewById(R.id.header_progress).setVisibility(View.GONE);
                                                        findViewById(R.id.text_item_edit).setEnabled(true);
                                                        if (ex == null && ret != null
                                                                && ret.getCode() == 0) {
                                                            notice(R.string.offline_success);
                                                            ((TextView) view
                                                                    .findViewById(R.id.text_product_putaway))
                                                                    .setText(R.string.btn_product_putaway);
                                                            ShopProductListActivity.isSelectedList = new HashMap<Integer, Boolean>();
                                                            reloadOrders();
                                                            adapter.notifyDataSetChanged();
                                                        } else {
                                                            notice(getString(R.string.action_fail)
                                                                    + (ex != null ? ex.getMessage() : "")
                                                                    + (ret != null ? ret.getMessage() : ""));
                                                        }
                                                    }
                                                });

                                            }
                                        }
                                    });
                } else {
                    icoPutaway.setVisibility(View.GONE);
                    ((TextView) view
                            .findViewById(R.id.text_product_putaway))
                            .setText(R.string.btn_product_putaway);
                    view.findViewById(R.id.text_product_putaway)
                            .setOnClickListener(
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // On-shelf sends a one-entry productBatchOnline
                                            // request with false and has no editable check.
                                            Map<String, String> idList = new HashMap<String, String>();
                                            idList.put(currProductMeta.getId(), currProductMeta.getItemId());
                                            new OrderAsyncTask(((ZhiyueApplication) getApplicationContext())
                                                    .getZhiyueModel()).productBatchOnline(idList, false, new GenericAsyncTask.Callback<ActionMessage>() {
                                                @Override
                                                public void onBegin() {
                                                    findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                                                    findViewById(R.id.text_item_edit).setEnabled(false);
                                                }

                                                @Override
                                                public void handle(Exception ex, ActionMessage ret, int what) {
                                                    findViewById(R.id.header_progress).setVisibility(View.GONE);
                                                    findViewById(R.id.text_item_edit).setEnabled(true);
                                                    if (ex == null && ret != null && ret.getCode() == 0) {
                                                        notice(R.string.online_success);
                                                        ((TextView) view
                                                                .findViewById(R.id.text_product_putaway))
                                                                .setText(R.string.btn_product_undercarriage);
                                                        ShopProductListActivity.isSelectedList = new HashMap<Integer, Boolean>();
                                                        reloadOrders();
                                                        adapter.notifyDataSetChanged();
                                                    } else {
                                                        notice(getString(R.string.action_fail)
                                                                + (ex != null ? ex.getMessage() : "")
                                                                + (ret != null ? ret.getMessage() : ""));
                                                    }
                                                }
                                            });
                                            ((TextView) view
                                                    .findViewById(R.id.text_product_putaway))
                                                    .setText(R.string.btn_product_putaway);
                                        }
                                    });
                }
                productName.setText(productRemind.getName());
                // Group or rush products show their group price in the amount format, and the
                // others show their regular price.
                if (productRemind.getProductTypeGroupOrRush()) {
                    productPrice.setText(String.format(
                            getString(R.string.order_shop_amount),
                            productRemind.getGroupPrice()));
                } else {
                    productPrice.setText(String.format(
                            getString(R.string.order_shop_amount),
                            productRemind.getPrice()));
                }

                // Concatenating with "" makes these calls use the CharSequence setText rather than
                // setText(int), which would treat a number as a resource id.
                payedVolume.setText(productRemind.getStat().getTotal() + "");
                salesVolume.setText(productRemind.getStat()
                        .getFinishTotal()
                        + "");
                int stock = productRemind.getStock();
                // Positive stock is shown in the stock format with the normal sub-text color. Zero
                // or negative stock shows the no-stock string in a different color.
                if (stock > 0) {
                    productStock.setText(String.format(
                            getString(R.string.product_stock),
                            productRemind.getStock()));
                    productStock.setTextColor(ShopProductListActivity.this.getResources().getColor(R.color.text_sub));
                } else {
                    productStock.setText(R.string.product_stock_none);
                    productStock.setTextColor(ShopProductListActivity.this.getResources().getColor(R.color.iOS7_f0));
                }
                if (productRemind.isProductPin()) {
                    icoTop.setVisibility(View.VISIBLE);
                } else {
                    icoTop.setVisibility(View.GONE);
                }
                // When the product has images, the first image's id is loaded at 150 by 150 into
                // the thumbnail. The row's progress bar stays visible until the fetcher's callback
                // hides it. Without images, the placeholder is shown and the thumbnail hidden.
                if (productRemind.getImages() != null
                        && productRemind.getImages().size() > 0) {

                    view.findViewById(R.id.progress_bar).setVisibility(
                            View.VISIBLE);
                    imageProduct.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.image_loading).setVisibility(
                            View.GONE);
                    view.findViewById(R.id.image_null).setVisibility(
                            View.GONE);

                    imageFetcher.loadImage(productRemind.getImages().get(0)
                                    .getImageId(), 150, 150, imageProduct,
                            new ImageWorker.ImageQuery.Callback() {
                                @Override
                                public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
                                    view.findViewById(
                                            R.id.progress_bar).setVisibility(
                                            View.GONE);
                                }
                            });
                } else {
                    view.findViewById(R.id.image_null).setVisibility(
                            View.VISIBLE);
                    view.findViewById(R.id.progress_bar).setVisibility(
                            View.GONE);
                    imageProduct.setVisibility(View.GONE);
                }
                // One listener serves both the open and close animations. When either ends,
                // currProductMeta toggles between this product and null, the arrow icon is set to
                // match, and the whole list redraws. For example, with row A open, tapping row B
                // ends with currProductMeta set to B, so the redraw collapses A and expands B.
                final Animation openAnimation = AnimationUtils
                        .loadAnimation(getActivity(),
                                R.anim.shop_product_option_open);
                final Animation closeAnimation = AnimationUtils
                        .loadAnimation(getActivity(),
                                R.anim.shop_product_option_close);
                Animation.AnimationListener animationListener = new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (currProductMeta == productRemind) {
                            currProductMeta = null;
                            imgOption
                                    .setImageResource(R.drawable.product_item_option_down);

                        } else {
                            currProductMeta = productRemind;
                            imgOption
                                    .setImageResource(R.drawable.product_item_option_up);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                };
                openAnimation.setAnimationListener(animationListener);
                closeAnimation.setAnimationListener(animationListener);
                // In edit mode the row tap is disabled and its check box shown. If this row was
                // the open one, the close animation runs and its end listener clears
                // currProductMeta, which collapses the panel.
                if (checkStatus) {
                    selectItem.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.product_item_info).setEnabled(false);
                    if (currProductMeta == productRemind) {
                        imgOption.startAnimation(closeAnimation);
                    }
                } else {
                    selectItem.setVisibility(View.GONE);
                    view.findViewById(R.id.product_item_info).setEnabled(true);

                    // Outside edit mode, a row tap plays the close animation when this row is
                    // already open and the open animation otherwise. The panel only changes when
                    // the animation's end listener runs.
                    view.findViewById(R.id.product_item_info)
                            .setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (currProductMeta == productRemind) {
                                        imgOption.startAnimation(closeAnimation);
                                    } else {
                                        imgOption.startAnimation(openAnimation);
                                    }
                                }
                            });
                }
                // Only the row whose product is identical to currProductMeta shows its option
                // panel and the up arrow; every other row is collapsed.
                if (currProductMeta == productRemind) {
                    view.findViewById(R.id.lay_product_option)
                            .setVisibility(View.VISIBLE);
                    imgOption.setImageResource(R.drawable.product_item_option_up);
                } else {
                    view.findViewById(R.id.lay_product_option)
                            .setVisibility(View.GONE);
                    imgOption
                            .setImageResource(R.drawable.product_item_option_down);
                }

                view.findViewById(R.id.text_product_clip)
                        .setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ShopProductApplyClipActivity.start(getActivity(), currProductMeta.getId(), shopCanPayOnline, REQUEST_CODE_CLIP_PRODUCT);
                            }
                        });
                // Editing is refused with a notice when the expanded product is not editable.
                // Otherwise every field the editor needs is passed along. Stock goes as a string,
                // and two booleans come from getType being 2 and 1. The editor returns under
                // REQUEST_CODE_EDIT_PRODUCT.
                view.findViewById(R.id.text_product_edit)
                        .setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (!currProductMeta.isProductEditable()) {
                                    notice(R.string.product_can_not_eidt);
                                } else {
                                    OrderProductDetailEditActivity.start(getActivity(),
                                            currProductMeta.getId(),
                                            itemId,
                                            shopImageId,
                                            shopName,
                                            shopSalesVolume,
                                            shopScore,
                                            shopCanPayOnline,
                                            shopCahPayEnable,
                                            currProductMeta.getImages(),
                                            currProductMeta.getName(),
                                            currProductMeta.getDesc(),
                                            currProductMeta.getPrice(),
                                            currProductMeta
                                                    .getRegularPrice(),
                                            currProductMeta.getStock()
                                                    + "",
                                            currProductMeta
                                                    .isProductPin(),
                                            currProductMeta.getType() == 2,
                                            currProductMeta.getType() == 1,
                                            currProductMeta
                                                    .getGroupPrice(),
                                            currProductMeta
                                                    .getGroupMinAmount(),
                                            currProductMeta
                                                    .getGroupMaxAmount(),
                                            currProductMeta
                                                    .getGroupLimit(),
                                            currProductMeta
                                                    .getGroupStartTime(),
                                            currProductMeta
                                                    .getGroupCloseTime(),
                                            currProductMeta.getGroupNotice(),
                                            currProductMeta
                                                    .getGroupStatus(),
                                            productRemind
                                                    .isProductEditable(), REQUEST_CODE_EDIT_PRODUCT
                                    );
                                }
                            }
                        });
                view.findViewById(R.id.text_product_recommend)
                        .setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ProductRecommendActivity.start(getActivity(),
                                        currProductMeta.getId());
                            }
                        });
                // The check-box listener is set only while the box is visible, that is, in edit
                // mode. A tap flips this position's entry in the holder's map and hands that map
                // back to the adapter. The box's checked state is then read from the adapter's map
                // for this position.
                if (selectItem.getVisibility() == View.VISIBLE) {
                    selectItem.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isSelectedList.get(position)) {
                                isSelectedList.put(position, false);
                                setIsSelected(isSelectedList, allList);
                            } else {
                                isSelectedList.put(position, true);
                                setIsSelected(isSelectedList, allList);
                            }
                        }
                    });
                    selectItem.setChecked(adapter.getIsSelected().get(position));
                }
            }
        }
    }

    /**
     * Adapter over the loaded products. It owns the reference to the selection map that rows check
     * against, and it tracks which positions are checked so that the select-all box stays in step.
     */
    class ProductListAdapter extends BaseAdapter {
        /**
         * 用来控制CheckBox的选中状况
         */
        private HashMap<Integer, Boolean> isSelected;

        private List<OrderProductMeta> list;


        boolean hasMore;


        ZhiyueScopedImageFetcher imageFetcher;

        Activity activity;
        /**
         * Positions whose selection is true. setSeletedList rebuilds it before each row bind.
         */
        List<Integer> allList;

        /**
         * list may be null here; getCount treats a null list as empty.
         */
        public ProductListAdapter(Activity activity, List<OrderProductMeta> list, ZhiyueScopedImageFetcher imageFetcher,
                                  HashMap<Integer, Boolean> isSelectedList) {
            this.imageFetcher = imageFetcher;
            this.list = list;
            isSelected = isSelectedList;
            this.activity = activity;
            allList = new ArrayList<Integer>();
        }

        // 初始化isSelected的数据
        private void initDate() {
            for (int i = 0; i < list.size(); i++) {
                getIsSelected().put(i, false);
                isSelectedList = getIsSelected();
            }
        }

        /**
         * Rebuilds allList from the static isSelectedList and checks the select-all box only when
         * the count of true entries equals the number of rows. For example, 3 rows with {0:true,
         * 1:false, 2:true} give allList [0, 2], so the box is unchecked.
         */
        public void setSeletedList() {
            allList = new ArrayList<Integer>();
            for (Map.Entry<Integer, Boolean> entry : isSelectedList.entrySet()) {
                int position = entry.getKey();
                boolean isSeleted = entry.getValue();
                if (isSeleted) {
                    allList.add(position);
                }
            }
            if (allList.size() == list.size()) {
                ((CheckBox) findViewById(R.id.check_order_edit)).setChecked(true);
            } else {
                ((CheckBox) findViewById(R.id.check_order_edit)).setChecked(false);
            }
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }


        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Frees the bitmaps held by a recycled view before reuse, and inflates a new row when
         * there is no view or it carries no holder. The checked positions are recomputed before
         * each bind so that the holder receives a current allList.
         */
        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ImageWorker.recycleImageViewChilds(convertView);
            if (convertView == null || convertView.getTag() == null) {
                convertView = createView();
            }
            final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            setSeletedList();

            viewHolder.setItemView(list.get(position), imageFetcher, position, allList);
            return convertView;
        }

        /**
         * Inflates a row and stores its ViewHolder as the tag. The holder keeps the adapter's
         * selection map and allList as they are at this moment.
         */
        private View createView() {
            View view = View.inflate(ShopProductListActivity.this,
                    R.layout.shop_product_list_item, null);
            ViewHolder viewHolder = new ViewHolder(view, isSelected, allList);
            view.setTag(viewHolder);
            return view;
        }

        /**
         * Negative indexes are ignored; any other index is removed from the list and the rows
         * redraw.
         */
        public void remove(int i) {
            if (i < 0) {
                return;
            }
            list.remove(i);
            notifyDataSetChanged();
        }

        /**
         * 覆盖
         *
         * @param list
         * @param hasMore
         */
        public void setList(List<OrderProductMeta> list, boolean hasMore, HashMap<Integer, Boolean> isSelectedList) {
            this.list = new ArrayList<OrderProductMeta>();
            /**
             * 添加到list
             */
            addListData(list);

            this.hasMore = hasMore;
            if (isSelectedList.size() > 0) {
                isSelected = isSelectedList;
                for (int i = 0; i < this.list.size(); i++) {
                    if (!isSelected.containsKey(i)) {
                        isSelected.put(i, false);
                    }
                }
                setSeletedList();
            } else {
                isSelected = new HashMap<Integer, Boolean>();
                initDate();
                setSeletedList();
            }
            notifyDataSetChanged();
        }

        /**
         * Null or empty input adds nothing, and null elements are skipped, so row positions count
         * only real products.
         */
        private void addListData(List<OrderProductMeta> list) {
            if (list == null || list.size() == 0) {
                return;
            }
            for (OrderProductMeta productRemind : list) {
                if (productRemind != null) {
                    this.list.add(productRemind);
                }
            }
        }
    }

    /**
     * Pull-to-refresh handler. When no load-more is running, it closes the footer and fetches
     * again, and the callback then reopens the footer through resetFooter. Otherwise it just ends
     * the refresh indicator.
     */
    private class RefreshListener implements
            PullToRefreshBase.OnRefreshListener<ListView> {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            if (!isDataLoading()) {
                listView.setNoMoreData();
                reloadOrders();
            } else {
                destroy_2();
            }
        }
    }

    /**
     * 返回重置view
     */
    private void resetView() {
        ((CheckBox) findViewById(R.id.check_order_edit)).setChecked(false);
        findViewById(R.id.check_order_edit).setVisibility(View.GONE);
        findViewById(R.id.lot_product_order).setVisibility(View.GONE);
        checkStatus = false;
        productList = lastResult.getItems();
        adapter.initDate();
        adapter.notifyDataSetChanged();
    }

    /**
     * Every finish returns RESULT_OK with the current online-pay flag, including a plain back
     * press, so the caller can update its copy.
     */
    @Override
    public void finish() {
        Intent i = new Intent();
        i.putExtra("ONLINE_PAY_ENABLE", shopCanPayOnline);
        this.setResult(Activity.RESULT_OK, i);
        super.finish();
    }
}
