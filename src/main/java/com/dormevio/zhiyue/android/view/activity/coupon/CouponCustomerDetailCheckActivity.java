/*
 * Shows one coupon to a customer and lets them claim it. The coupon comes from one of three
 * places, in this order: the saved instance state, a JSON copy in the launching intent, or a fetch
 * by id through CouponAsyncTask. initActivityView then checks whether it has expired and fills the
 * preview and take-status views through initViewData, and also wires the shop panel and the share
 * button. Claiming runs from the take button through a login check, then checkPhone, then take,
 * which gets a location when LBS is on, then doTake. doTake stores takedCouponItemMeta, lowers the
 * local left count and opens the QR screen. The fields couponItemMeta, takedCouponItemMeta and
 * shopOwnerId/shopOwnerName hold the shared state: they are saved in onSaveInstanceState, and
 * finish hands the coupon id and left count back to the caller.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.community.CouponShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipBindPhoneActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.CouponAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.LoadingEssentialDialog;
import com.dormevio.zhiyue.android.view.widget.NLPullRefreshView;

public class CouponCustomerDetailCheckActivity extends FrameActivity {

    /**
     * Result extras that finish puts on the returned intent, so the caller can update the coupon's
     * remaining count.
     */
    public static final String CouponId = "CouponId";
    public static final String CouponLeft = "CouponLeft";
    /**
     * Launch extra carrying only a coupon id; onCreate then does a full server load with isReload
     * false.
     */
    static final String CouponItemId = "CouponItemId";
    /**
     * Key for the whole coupon serialised as JSON, used both as an intent extra and as a
     * saved-state key.
     */
    static final String CouponItem = "couponItemMeta";
    static final String CouponShopId = "couponShopId";
    /**
     * Boolean extra; when true the shop panel is shown and can open the shop preview, and when
     * false or absent the panel is hidden.
     */
    static final String Canjump = "Canjump";
    /**
     * Saved-state keys for the claimed coupon and for the chat target, restored in onCreate.
     */
    static final String TakedCouponItemMeta = "takedCouponItemMeta";
    static final String ShopOwnerId = "ShopOwnerId";
    static final String ShopOwnerName = "ShopOwnerName";

    ZhiyueScopedImageFetcher imageFetcher;

    NLPullRefreshView refresh_coupon;
    CouponTakeStatuItemView couponTakeStatuItemView;
    CouponPreviewItemView couponPreviewItemView;
    /**
     * The coupon on screen. It stays null until it is parsed or loaded, and while it is null the
     * body is hidden and finish sets no result.
     */
    CouponItemMeta couponItemMeta;
    /**
     * The coupon returned by a successful claim. While it is non-null the status view shows TAKED
     * instead of a take button, and a RESULT_OK return from request 0 sets it back to null.
     */
    CouponItemMeta takedCouponItemMeta;
    /**
     * Created only for coupons with LBS enabled, either in onCreate or after a full load, and used
     * by take to get coordinates.
     */
    CustomerLocationController customerLocationController;

    DisplayMetrics displayMetrics;

    /**
     * Owner of the shop whose chat button was set up last. It is kept so a chat can resume after
     * the login screen returns on REQUEST_CODE_LOGIN_FOR_CHATTING, and it is saved across
     * recreation.
     */
    String shopOwnerId = "";
    String shopOwnerName = "";

    /**
     * Request code 0. Both CouponCustomerInfoQrcodeActivity.start calls pass 0, so coming back
     * from the QR screen lands in this branch of onActivityResult.
     */
    static final int REQUEST_DETAIL_INFO = 0;

    /**
     * Each flow has its own code so onActivityResult can route the result: login before claiming,
     * phone binding, the three share-account bindings, and login before chatting.
     */
    static final int REQUEST_CODE_LOGIN_FOR_COUPON = 8;
    static final int REQUEST_CODE_BIND_PHONE_FOR_COUPON = 10;
    static final int REQUEST_CODE_BIND_SINA = 11;
    static final int REQUEST_CODE_BIND_QQ_WEIBO = 12;
    static final int REQUEST_CODE_BIND_RENREN = 13;
    static final int REQUEST_CODE_LOGIN_FOR_CHATTING = 14;

    /**
     * Returns null for a blank id, so callers must check the result. Only the id is sent, and
     * Canjump is forced to true, so the shop panel is shown.
     */
    public static Intent buildIntent(Context context, String cid) {
        if (StringUtils.isBlank(cid))
            return null;

        Intent intent = new Intent(context, CouponCustomerDetailCheckActivity.class);
        intent.putExtra(CouponItemId, cid);
        intent.putExtra(Canjump, true);
        return intent;
    }

    /**
     * Sends the coupon as JSON so the screen can draw it at once and then refresh its counts. If
     * serialisation throws, neither CouponItem nor Canjump is set, and onCreate then finds no
     * coupon to show or load.
     */
    public static void start(Activity activity, CouponItemMeta couponItemMeta, boolean canJump, int requestCode) {
        Intent intent = new Intent(activity, CouponCustomerDetailCheckActivity.class);
        try {
            String strCoupon = JsonWriter.writeValue(couponItemMeta);
            intent.putExtra(CouponItem, strCoupon);
            intent.putExtra(Canjump, canJump);
        } catch (Exception e) {
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void finish() {
        if (couponItemMeta != null) {
            Intent intent = new Intent();
            intent.putExtra(CouponId, couponItemMeta.getId());
            intent.putExtra(CouponLeft, couponItemMeta.getLeft());
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ZhiyueApplication application = (ZhiyueApplication) getApplication();
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK from the QR screen clears the claimed state and rebuilds the view, so the
        // status returns to the rush-state display.
        if (requestCode == REQUEST_DETAIL_INFO && resultCode == RESULT_OK) {
            takedCouponItemMeta = null;
            initActivityView();

        } else if (requestCode == REQUEST_CODE_LOGIN_FOR_COUPON) {
            // Only result code 1 from the login screen continues the claim. Passing true lets
            // checkPhone open phone binding when the user has no phone.
            if (resultCode == 1) {

                User user = application.getZhiyueModel().getUser();
                if (user != null && !user.isAnonymous()) {
                    checkPhone(user, true);
                }
            }
        } else if (requestCode == REQUEST_CODE_BIND_PHONE_FOR_COUPON) {

            // This runs on any result code from the bind screen. Passing false means that a user
            // who still has no phone is not sent back to the bind screen, so the two screens
            // cannot loop.
            User user = application.getZhiyueModel().getUser();
            if (user != null && !user.isAnonymous()) {
                checkPhone(user, false);
            }
        } else if (requestCode == REQUEST_CODE_BIND_SINA || requestCode == REQUEST_CODE_BIND_QQ_WEIBO ||
                requestCode == REQUEST_CODE_BIND_RENREN) {
            // Share-account binding results go to ShareAction with share info rebuilt from the
            // current coupon. getShareInfo dereferences the coupon, so it must be loaded by this
            // point.
            ShareAction.onActivityResult(requestCode, resultCode, data, getActivity(), getShareInfo(couponItemMeta), REQUEST_CODE_BIND_SINA,
                    REQUEST_CODE_BIND_QQ_WEIBO, REQUEST_CODE_BIND_RENREN);
        } else if (requestCode == REQUEST_CODE_LOGIN_FOR_CHATTING) {
            if (resultCode == 1) {
                // Uses the owner id and name saved by setShopView, because the click handler's
                // captured values do not survive the login round trip.
                doChatting(shopOwnerId, shopOwnerName);
            }
        }
    }

    /**
     * When SMS is enabled, a claim needs a bound phone, and b decides whether a missing phone
     * opens the bind screen (true) or does nothing (false). When SMS is disabled, the claim goes
     * ahead straight away.
     */
    private void checkPhone(User user, boolean b) {
        if (((ZhiyueApplication) getApplication()).isEnableSMS()) {
            if (StringUtils.isNotBlank(user.getPhone())) {
                take();
            } else if (b) {
                VipBindPhoneActivity.startForResult(getActivity(), REQUEST_CODE_BIND_PHONE_FOR_COUPON, getString(R.string.bind_phone_for_take_coupon), "coupon");
            }
        } else {
            take();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.coupon_customer_detail_check);
        // Passing false leaves the sliding menu switched off for this screen.
        super.initSlidingMenu(false);

        imageFetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();
        displayMetrics = ((ZhiyueApplication) getApplication()).getDisplayMetrics();

        // Saved state wins over the intent. A parse failure leaves the field null, so the intent
        // paths below still get a chance.
        if (savedInstanceState != null) {
            String strCouponItemMeta = savedInstanceState.getString(CouponItem);
            try {
                couponItemMeta = JsonParser.getValueEx(strCouponItemMeta, CouponItemMeta.class);
            } catch (Exception e) {
            }

            String strTakedCouponItemMeta = savedInstanceState.getString(TakedCouponItemMeta);
            try {
                takedCouponItemMeta = JsonParser.getValueEx(strTakedCouponItemMeta, CouponItemMeta.class);
            } catch (Exception e) {
            }

            shopOwnerId = savedInstanceState.getString(ShopOwnerId);
            shopOwnerName = savedInstanceState.getString(ShopOwnerName);
        }

        // Set only when the coupon came from the intent's JSON and not from saved state. The copy
        // may be stale, so a partial reload refreshes its left, total and times.
        boolean needReload = false;
        if (couponItemMeta == null && getIntent().hasExtra(CouponItem)) {
            needReload = true;
            String strCoupon = getIntent().getStringExtra(CouponItem);
            try {
                couponItemMeta = JsonParser.getValueEx(strCoupon, CouponItemMeta.class);
            } catch (Exception e) {
            }
        }

        if (couponItemMeta != null) {
            initActivityView();
            // Location starts at once so a fix may already exist by the time the user claims.
            if (couponItemMeta.isEnableLbs()) {
                customerLocationController = new CustomerLocationController(this);
                customerLocationController.startLocation();
            }
            if (needReload) {
                loadCouponItem(couponItemMeta.getId(), true);
            }
        } else if (getIntent().hasExtra(CouponItemId)) {
            loadCouponItem(getIntent().getStringExtra(CouponItemId), false);
        }

        refresh_coupon = (NLPullRefreshView) findViewById(R.id.refresh_coupon);
        // Pull-to-refresh does a partial reload when a coupon is present. Otherwise it does a full
        // load by the intent id, and passes an empty id when neither exists.
        refresh_coupon.setRefreshListener(new NLPullRefreshView.RefreshListener() {
            @Override
            public void onRefresh(NLPullRefreshView view) {
                String couponId = "";
                boolean isReload = false;
                if (couponItemMeta != null) {
                    couponId = couponItemMeta.getId();
                    isReload = true;
                } else if (getIntent().hasExtra(CouponItemId)) {
                    couponId = getIntent().getStringExtra(CouponItemId);
                    isReload = false;
                }
                loadCouponItem(couponId, isReload);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume is forwarded to the preview view only after initViewData has created it and a
        // coupon exists.
        if (couponPreviewItemView != null && couponItemMeta != null) {
            couponPreviewItemView.onResume();
        }
    }

    /**
     * With isReload true, only left, total and the client start and end times are copied into the
     * existing coupon, and the data views are redrawn. For example, a server reply of left 3 and
     * total 10 changes those two counts while the title, shop and images stay as they were. With
     * isReload false, the reply replaces the coupon and the whole screen is rebuilt.
     */
    private void loadCouponItem(String cid, final boolean isReload) {
        CouponAsyncTask task = new CouponAsyncTask(
                ((ZhiyueApplication) getApplicationContext()).getZhiyueModel());
        task.getCouponInfo(cid, new CouponAsyncTask.CouponItemCallback() {
            @Override
            public void onBegin() {
                findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                // The body is hidden only for a full load, so a reload keeps the current content
                // on screen while it fetches.
                if (!isReload)
                    findViewById(R.id.body).setVisibility(View.GONE);
            }

            @Override
            public void handle(Exception e, final CouponItemMeta message) {
                findViewById(R.id.header_progress).setVisibility(View.GONE);
                // The progress bar and the refresh indicator stop on every outcome, success or
                // failure.
                refresh_coupon.finishRefresh();
                // A missing reply or any non-zero result counts as a load failure, and the screen
                // stays as it is.
                if (message == null || message.getResult() != 0)
                    notice(R.string.load_fail);
                else {
                    if (isReload) {
                        if (couponItemMeta != null) {
                            couponItemMeta.setLeft(message.getLeft());
                            couponItemMeta.setTotal(message.getTotal());
                            couponItemMeta.setClientStartTime(message.getClientStartTime());
                            couponItemMeta.setClientEndTime(message.getClientEndTime());
                            // initViewData(true) runs before doTimeChange so the preview holds the
                            // new start and end times when it recalculates.
                            initViewData(true);
                            if (couponPreviewItemView != null) {
                                couponPreviewItemView.doTimeChange();
                            }
                        }
                    } else {
                        couponItemMeta = message;
                        initActivityView();
                        if (couponPreviewItemView != null) {
                            couponPreviewItemView.doTimeChange();
                        }
                        // A controller is created only if none exists yet, so a coupon that was
                        // already located does not start a second location session.
                        if (couponItemMeta.isEnableLbs() && customerLocationController == null) {
                            customerLocationController = new CustomerLocationController(getActivity());
                            customerLocationController.startLocation();
                        }
                        findViewById(R.id.body).setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Fills the shop name, phone and call button, and the chat button. It also records the owner
     * as the chat target; since it writes these fields on every call, the last caller decides who
     * a post-login chat goes to.
     */
    private void setShopView(View lay, final String shopName, final String shopTel, final String shopItemId, boolean canMessage, final String ownerId, final String ownerName) {
        shopOwnerId = ownerId;
        shopOwnerName = ownerName;
        ((TextView) lay.findViewById(R.id.text_shop_name)).setText(shopName);
        // Without a phone number the call button is made INVISIBLE, which keeps its layout space,
        // and the number text shows a placeholder string.
        if (StringUtils.isBlank(shopTel)) {
            ((ImageButton) lay.findViewById(R.id.btn_call)).setVisibility(View.INVISIBLE);
            ((TextView) lay.findViewById(R.id.text_shop_phone)).setText(R.string.no_any);
        } else {
            ((TextView) lay.findViewById(R.id.text_shop_phone)).setText(shopTel);
            ((ImageButton) lay.findViewById(R.id.btn_call))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A confirm dialog with the number comes first; the dial and the click
                            // report happen only when the user confirms.
                            CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
                                    getString(R.string.called_action_title),
                                    String.format(getString(R.string.called_action_content),
                                            shopTel), getString(R.string.called_action), true,
                                    new CuttDialog.ConfirmCallback() {

                                        @Override
                                        public void onClick(View view) {
                                            // Dials with a tel: URI, then reports the call to the
                                            // server with the shop item id. The report callback
                                            // ignores both the result and any exception.
                                            ViewUtils.callTelephone(getActivity(), "tel:"
                                                    + shopTel);

                                            UserClickCommiter commiter = new UserClickCommiter(
                                                    (ZhiyueApplication) getApplication());
                                            commiter.commitShopTel(shopTel, shopItemId,
                                                    new UserClickCommiter.UserClickCommiterCallback() {

                                                        @Override
                                                        public void handle(Exception ex,
                                                                           ActionMessage actionMessage) {
                                                        }
                                                    });
                                        }
                                    });
                        }
                    });
        }

        // Chat is offered only when the shop allows messages and an owner id exists. The chat
        // button is looked up on the activity, not on lay.
        if (canMessage && StringUtils.isNotBlank(ownerId)) {
            findViewById(R.id.btn_chatting).setVisibility(View.VISIBLE);
            ((ImageButton) findViewById(R.id.btn_chatting)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    User user = ((ZhiyueApplication) getApplication()).getZhiyueModel()
                            .getUser();
                    // A missing or anonymous user is asked to log in first, and the result comes
                    // back on REQUEST_CODE_LOGIN_FOR_CHATTING.
                    if (user == null || user.isAnonymous()) {
                        CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
                                getString(R.string.ask_login),
                                getString(R.string.action_ask_login),
                                getString(R.string.btn_login), true, new CuttDialog.ConfirmCallback() {

                                    @Override
                                    public void onClick(View view) {
                                        VipLoginActivity.startForResult(
                                                getActivity(),
                                                REQUEST_CODE_LOGIN_FOR_CHATTING);
                                    }
                                });
                    } else {
                        doChatting(ownerId, ownerName);
                    }
                }
            });
        } else {
            findViewById(R.id.btn_chatting).setVisibility(View.GONE);
        }
    }

    /**
     * Shows an error when the owner is the current user. It does nothing when the owner id or
     * nickname is blank, and starts a chat otherwise.
     */
    private void doChatting(String ownerUserId, String nickName) {

        ZhiyueApplication app = (ZhiyueApplication) getApplication();
        String curUserId = app.getZhiyueModel().getUserId();
        if (StringUtils.equals(curUserId, ownerUserId)) {
            notice(R.string.error_dont_send_to_self);
        } else if (!StringUtils.isBlank(ownerUserId) && !StringUtils.isBlank(nickName)) {
            ChattingActivityFactory.startChatting(this, nickName, ownerUserId);
        }
    }

    /**
     * Uses the shop embedded in the coupon. When there is none, the panel's visibility is left
     * untouched so initShopJump can fill it later.
     */
    private void initShopView() {
        View lay = findViewById(R.id.lay_shop);

        if (couponItemMeta.getShop() != null) {
            lay.setVisibility(View.VISIBLE);
            final String shopName = couponItemMeta.getShop().getName();
            final String shopTel = couponItemMeta.getShop().getTel();
            final String shopItemId = couponItemMeta.getShop().getItemId();
            boolean canMessage = couponItemMeta.getShop().canMessage();
            final String ownerId = couponItemMeta.getShop().getOwnerId();
            final String ownerName = couponItemMeta.getShop().getOwnerName();
            setShopView(lay, shopName, shopTel, shopItemId, canMessage, ownerId, ownerName);
        }
    }

    /**
     * Shows the panel for an order or shop record. Its text is taken from this record only when
     * the coupon has no embedded shop, so embedded shop data wins. The panel click always opens
     * the preview for this record.
     */
    private void initShopJump(final OrderItemMeta meta) {
        View lay = findViewById(R.id.lay_shop);
        if (meta != null) {
            lay.setVisibility(View.VISIBLE);

            if (couponItemMeta.getShop() == null) {
                final String shopName = meta.getTitle();
                final String shopTel = meta.getOwnerTel();
                final String shopItemId = meta.getItemId();
                boolean canMessage = meta.canMessage();
                final String ownerId = meta.getOwnerUserId();
                final String ownerName = meta.getOwnerUserName();
                setShopView(lay, shopName, shopTel, shopItemId, canMessage, ownerId, ownerName);
            }

            lay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OrderPreviewActivityFactory.start(getActivity(), meta);
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Each coupon is saved as JSON on its own, so a serialisation failure drops only that
        // entry. onCreate then falls back to the intent for the main coupon.
        super.onSaveInstanceState(outState);

        try {
            if (couponItemMeta != null) {
                String strCouponItemMeta = JsonWriter.writeValue(couponItemMeta);
                outState.putString(CouponItem, strCouponItemMeta);
            }
        } catch (Exception e) {
        }

        try {
            if (takedCouponItemMeta != null) {
                String strTakedCouponItemMeta = JsonWriter.writeValue(takedCouponItemMeta);
                outState.putString(TakedCouponItemMeta, strTakedCouponItemMeta);
            }
        } catch (Exception e) {
        }

        // The chat target is saved even when it is empty, so it survives recreation in the middle
        // of a login flow.
        outState.putString(ShopOwnerId, shopOwnerId);
        outState.putString(ShopOwnerName, shopOwnerName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the images inside the preview, stops location updates, and lets the preview
        // view clean up.
        ImageWorker.recycleImageViewChilds(findViewById(R.id.counpon_preview));
        if (customerLocationController != null) {
            customerLocationController.destory();
        }
        if (couponPreviewItemView != null) {
            couponPreviewItemView.onDestroy();
        }
    }

    private void initActivityView() {
        if (couponItemMeta != null) {
            // A coupon whose "to" date has passed hides the body and shows an alert whose button
            // closes the screen. A blank "to" date skips this check.
            if (StringUtils.isNotBlank(couponItemMeta.getTo()) && DateUtils.expire(couponItemMeta.getTo())) {
                findViewById(R.id.body).setVisibility(View.GONE);
                CuttDialog.createAlertDialog(getActivity(), getLayoutInflater(), getString(R.string.coupon_expire_fail), getString(R.string.coupon_expire_fail_msg), getString(R.string.btn_ok), false, false, new CuttDialog.ConfirmCallback() {

                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            } else {
                findViewById(R.id.body).setVisibility(View.VISIBLE);

                initViewData(false);

                // A missing extra counts as false, so shop navigation appears only when the opener
                // asked for it.
                boolean canJump = getIntent().getBooleanExtra(Canjump, false);
                if (canJump) {
                    initShopView();

                    // The shop link is resolved in this order. First comes cached order info in
                    // the coupon clip manager, keyed by the coupon's item id. Next comes the
                    // embedded shop, which opens a preview by name and id. Last comes a server
                    // fetch, whose reply is then cached so the next visit takes the first path.
                    final String shopId = couponItemMeta.getItemId();
                    OrderItemMeta meta = null;
                    if (StringUtils.isNotBlank(shopId)) {
                        meta = ((ZhiyueApplication) getApplication()).getZhiyueModel().getOrderManagers().getCouponClipManager().getShopInfo(shopId);
                    }

                    if (meta != null) {
                        initShopJump(meta);
                    } else if (couponItemMeta.getShop() != null) {
                        findViewById(R.id.lay_shop).setOnClickListener(
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {

                                        Intent intent = OrderPreviewActivityFactory.buildIntent(
                                                getActivity(),
                                                couponItemMeta.getShop().getName(), shopId);
                                        startActivity(intent);
                                    }
                                });
                    } else {
                        // The fetch shows the header progress while it runs. It ignores the
                        // exception and acts only on a non-null reply.
                        OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
                                ((ZhiyueApplication) getApplicationContext()).getZhiyueModel());
                        orderAsyncTask.getOrderInfo(shopId, false,
                                new OrderAsyncTask.OrderItemCallback() {

                                    @Override
                                    public void onBegin() {
                                        findViewById(R.id.header_progress).setVisibility(
                                                View.VISIBLE);
                                    }

                                    @Override
                                    public void handle(Exception e, final OrderItemMeta message) {
                                        findViewById(R.id.header_progress).setVisibility(View.GONE);
                                        if (message != null) {
                                            initShopJump(message);

                                            ((ZhiyueApplication) getApplication())
                                                    .getZhiyueModel().getOrderManagers()
                                                    .getCouponClipManager()
                                                    .addShopInfo(couponItemMeta.getItemId(), message);
                                        }
                                    }
                                });
                    }
                } else {
                    // Without Canjump the shop panel is hidden entirely, with no call or chat.
                    findViewById(R.id.lay_shop).setVisibility(View.GONE);
                }

                // Sharing is offered only for coupons that have not expired.
                findViewById(R.id.img_share).setVisibility(View.VISIBLE);
                findViewById(R.id.img_share).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onShare(couponItemMeta);
                    }
                });
            }
        } else {
            findViewById(R.id.body).setVisibility(View.GONE);
        }
    }

    /**
     * Both views are created once and reused on reloads. The preview is re-initialised every time
     * with the coupon's current fields, and isReload is passed on to it.
     */
    private void initViewData(boolean isReload) {
        if (couponPreviewItemView == null)
            couponPreviewItemView = new CouponPreviewItemView(this);

        if (couponTakeStatuItemView == null)
            couponTakeStatuItemView = new CouponTakeStatuItemView(this);

        couponPreviewItemView.initView(couponItemMeta.getTitle(), couponItemMeta.getDesc(), couponItemMeta.getFrom(),
                couponItemMeta.getTo(), couponItemMeta.getImages(), null, couponItemMeta.getClientStartTime(),
                couponItemMeta.getClientEndTime(), isReload);
        // Rush state maps to status as follows: INVALID and BEGIN give NOT_TAKE, WAIT gives
        // WAITING_BEGIN plus a start listener, and END gives RUSH_END. Any other value keeps the
        // NOT_TAKE default.
        if (takedCouponItemMeta == null) {

            CouponTakeStatuItemView.Status currentStatus = CouponTakeStatuItemView.Status.NOT_TAKE;
            switch (couponItemMeta.getCouponRushState()) {
                case INVALID:
                case BEGIN:
                    currentStatus = CouponTakeStatuItemView.Status.NOT_TAKE;
                    break;
                case WAIT:
                    currentStatus = CouponTakeStatuItemView.Status.WAITING_BEGIN;
                    // When the preview reports that the rush has started, the status switches to
                    // NOT_TAKE and the same login-then-claim handler is attached again.
                    couponPreviewItemView.setOnStartListener(new CouponPreviewItemView.OnStartListener() {
                        @Override
                        public void onStart() {
                            couponTakeStatuItemView.initView(couponItemMeta.getTotal(), couponItemMeta.getLeft(),
                                    CouponTakeStatuItemView.Status.NOT_TAKE, true);
                            couponTakeStatuItemView.setTakeListener(
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            ZhiyueApplication app = (ZhiyueApplication) getApplication();
                                            User user = app.getZhiyueModel().getUser();
                                            if (user == null || user.isAnonymous()) {
                                                CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
                                                        getString(R.string.ask_login),
                                                        getString(R.string.action_ask_login),
                                                        getString(R.string.btn_login), true, new CuttDialog.ConfirmCallback() {

                                                            @Override
                                                            public void onClick(View view) {
                                                                VipLoginActivity.startForResult(getActivity(),
                                                                        REQUEST_CODE_LOGIN_FOR_COUPON);
                                                            }
                                                        });
                                            } else {

                                                checkPhone(user, true);

                                            }
                                        }
                                    });

                            // The start banner fades in over 200 ms. While it shows, the preview
                            // delays showing the rush end time.
                            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                            fadeIn.setInterpolator(new DecelerateInterpolator());
                            fadeIn.setDuration(200);

                            findViewById(R.id.lay_start_banner).startAnimation(fadeIn);
                            findViewById(R.id.lay_start_banner).setVisibility(View.VISIBLE);
                            couponPreviewItemView.setDelayDisplayRushEndTime(true);
                            // The Handler is created on the UI thread. After 30 * 1000 = 30000 ms
                            // it hides the banner and lets the end time show again, unless take
                            // has already hidden it.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    couponPreviewItemView.setDelayDisplayRushEndTime(false);
                                    findViewById(R.id.lay_start_banner).setVisibility(View.GONE);
                                }
                            }, 30 * 1000);

                        }
                    });
                    break;
                case END:
                    currentStatus = CouponTakeStatuItemView.Status.RUSH_END;
                    break;
                default:
                    break;
            }
            // Draws the chosen status and attaches the claim handler whatever the status is.
            couponTakeStatuItemView.initView(couponItemMeta.getTotal(), couponItemMeta.getLeft(),
                    currentStatus, true);
            couponTakeStatuItemView.setTakeListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ZhiyueApplication app = (ZhiyueApplication) getApplication();
                            User user = app.getZhiyueModel().getUser();
                            // Anonymous users go through login, and the result returns on
                            // REQUEST_CODE_LOGIN_FOR_COUPON to continue the claim through
                            // checkPhone.
                            if (user == null || user.isAnonymous()) {
                                CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
                                        getString(R.string.ask_login),
                                        getString(R.string.action_ask_login),
                                        getString(R.string.btn_login), true, new CuttDialog.ConfirmCallback() {

                                            @Override
                                            public void onClick(View view) {
                                                VipLoginActivity.startForResult(getActivity(),
                                                        REQUEST_CODE_LOGIN_FOR_COUPON);
                                            }
                                        });
                            } else {

                                checkPhone(user, true);

                            }
                        }
                    });

            // When the rush ends, the field is checked at that moment: a claim made in the
            // meantime keeps TAKED, and otherwise the status becomes RUSH_END.
            couponPreviewItemView.setOnEndListener(new CouponPreviewItemView.OnEndListener() {
                @Override
                public void onEnd() {
                    if (takedCouponItemMeta == null) {
                        couponTakeStatuItemView.initView(couponItemMeta.getTotal(), couponItemMeta.getLeft(),
                                CouponTakeStatuItemView.Status.RUSH_END, true);
                    }
                }
            });
        } else {
            // An already claimed coupon shows TAKED with a check button. The button opens the QR
            // screen with request code 0, which routes its return to REQUEST_DETAIL_INFO.
            couponTakeStatuItemView.initView(couponItemMeta.getTotal(), couponItemMeta.getLeft(),
                    CouponTakeStatuItemView.Status.TAKED, true);
            couponTakeStatuItemView.setCheckCouponListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            CouponCustomerInfoQrcodeActivity.start(getActivity(), takedCouponItemMeta, getIntent().getBooleanExtra(Canjump, false), 0);
                        }
                    });
        }
    }

    private void take() {

        // Claiming during the 30-second start banner hides it with a 200 ms fade and ends the
        // preview's end-time delay early.
        if (findViewById(R.id.lay_start_banner).getVisibility() == View.VISIBLE) {
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setInterpolator(new DecelerateInterpolator());
            fadeOut.setDuration(200);
            findViewById(R.id.lay_start_banner).startAnimation(fadeOut);
            findViewById(R.id.lay_start_banner).setVisibility(View.GONE);
            if (couponPreviewItemView != null) {
                couponPreviewItemView.setDelayDisplayRushEndTime(false);
            }
        }

        // An LBS coupon without a controller cannot be located and only shows an unknown-error
        // notice.
        if (couponItemMeta.isEnableLbs()) {
            if (customerLocationController != null) {
                final Dialog dialog = LoadingEssentialDialog.createDialog(getActivity(),
                        getLayoutInflater());
                // Cancelling the loading dialog also cancels the pending location request.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        customerLocationController.cancelGetLocation();
                    }
                });
                // beginLocationUpdate shows the dialog, and onGetLocation dismisses it and claims
                // with the coordinates as strings, for example latitude 39.9 becomes "39.9".
                // onNotEnable only shows a notice.
                customerLocationController.getLocation(new CustomerLocationController.Callback() {

                    @Override
                    public void onNotEnable() {
                        notice(R.string.coupon_need_location);
                    }

                    @Override
                    public void onGetLocation(AMapLocation amapLocation) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        doTake(Double.toString(amapLocation.getLatitude()),
                                Double.toString(amapLocation.getLongitude()));
                    }

                    @Override
                    public void beginLocationUpdate() {
                        dialog.show();
                    }
                });
            } else {
                notice(R.string.error_unknown);
            }
        } else {
            // Coupons without LBS are claimed with null coordinates.
            doTake(null, null);
        }
    }

    private void doTake(String latitude, String longitude) {
        // The take button is made unclickable while the request runs, to stop double claims, and
        // is re-enabled on every outcome.
        final View v = couponTakeStatuItemView.btnTakeCoupon;
        CouponAsyncTask task = new CouponAsyncTask(
                ((ZhiyueApplication) getApplicationContext()).getZhiyueModel());
        task.getCouponForCustomer(couponItemMeta.getId(), latitude, longitude,
                new CouponAsyncTask.CouponItemCallback() {
                    @Override
                    public void onBegin() {
                        v.setClickable(false);
                        findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void handle(Exception e, final CouponItemMeta message) {
                        v.setClickable(true);
                        findViewById(R.id.header_progress).setVisibility(View.GONE);

                        // An exception or a missing reply shows a generic failure. A non-zero
                        // result shows the server's own message instead.
                        if (e != null || message == null) {
                            notice(R.string.action_fail);
                        } else if (message.getResult() != 0)
                            notice(message.getMessage());
                        else {
                            // On success the claimed coupon is stored, and it drives the TAKED
                            // status and the saved state from here on.
                            takedCouponItemMeta = message;

                            // The left count is lowered locally, with a floor of zero: 5 becomes 4
                            // and 0 stays 0. The server is not asked for the new count.
                            int i = couponItemMeta.getLeft() - 1 < 0 ? 0 : couponItemMeta.getLeft() - 1;
                            couponItemMeta.setLeft(i);

                            couponTakeStatuItemView.initView(couponItemMeta.getTotal(), couponItemMeta.getLeft(),
                                    CouponTakeStatuItemView.Status.TAKED, true);
                            couponTakeStatuItemView.setCheckCouponListener(
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            CouponCustomerInfoQrcodeActivity.start(getActivity(), takedCouponItemMeta, getIntent().getBooleanExtra(Canjump, false), 0);
                                        }
                                    });
                            notice(R.string.take_coupon_success);
                            // Location is no longer needed after a claim, so the controller is
                            // destroyed here.
                            if (customerLocationController != null) {
                                customerLocationController.destory();
                            }
                            // The QR screen opens at once with request code 0, so coming back with
                            // RESULT_OK resets the claimed state.
                            CouponCustomerInfoQrcodeActivity.start(getActivity(), takedCouponItemMeta, getIntent().getBooleanExtra(Canjump, false), 0);
                        }
                    }
                });
    }

    /**
     * The shop name comes from the embedded shop, or else from cached order info for the coupon's
     * item id, and is an empty string when neither exists.
     */
    private ShareInfo getShareInfo(CouponItemMeta item) {

        ZhiyueApplication app = (ZhiyueApplication) getApplication();
        String url = item.getUrl();

        String shopName = "";
        if (item.getShop() != null) {
            shopName = item.getShop().getName();
        } else {
            OrderItemMeta orderMeta = ((ZhiyueApplication) getApplication())
                    .getZhiyueModel().getOrderManagers()
                    .getCouponClipManager().getShopInfo(item.getItemId());
            if (orderMeta != null) {
                shopName = orderMeta.getTitle();
            }
        }

        // The share text combines the title, shop name, url and the appChName() value. The
        // CouponShareInfo also carries the images, description and coupon id.
        String shareText = ShareInfo.buildCouponShareText(getActivity(),
                item.getTitle(), shopName, url, app.getBaseAppParams().appChName());
        ShareInfo info = new CouponShareInfo("", item.getTitle(), null, shareText, 0, url,
                item.getImages(), null, 3,
                item.getDesc(), item.getId(), app.getBaseAppParams().appChName());
        return info;
    }

    /**
     * Builds a ShareAction with fresh share info and a new scoped image fetcher.
     */
    private void onShare(CouponItemMeta item) {
        final ZhiyueApplication application = (ZhiyueApplication) getApplication();
        new ShareAction(this,
                getShareInfo(item),
                application.createScopedImageFetcher(), application.getZhiyueModel(),
                application.getArticleContentTransform(), getLayoutInflater(),
                new ShareAction.WeiboNotBindOnShareCallback() {

                    @Override
                    public void onNotBind(ShareInfo shareInfo, String venderId) {
                        ShareAction.gotoBindSns(getActivity(), venderId, REQUEST_CODE_BIND_SINA,
                                REQUEST_CODE_BIND_QQ_WEIBO, REQUEST_CODE_BIND_RENREN);
                    }
                });
    }
}
