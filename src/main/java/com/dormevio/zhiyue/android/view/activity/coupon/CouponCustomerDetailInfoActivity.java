/*
 * Shows one coupon a customer holds, with its shop details, status and actions to delete, share,
 * call the shop or chat with the shop owner. The coupon comes from saved state first, then from
 * the JSON extra that start writes, and otherwise it is fetched by the number that buildIntent
 * carries. If none of these gives a coupon, a data error is shown and the activity closes. Shop
 * details come from the local coupon clip manager, then from the coupon's embedded shop, then from
 * a network lookup. A confirmed delete sets deleted so that finish returns the coupon id to the
 * caller, and the owner id and name are kept in fields so a chat can resume after a login round
 * trip.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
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
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.CouponAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

/**
 * 票券详情
 *
 */
public class CouponCustomerDetailInfoActivity extends FrameActivity {

    /**
     * Key for the coupon serialized as JSON, used both as the start extra and as the saved-state
     * entry.
     */
    static final String Coupon_Item_Meta = "couponItemMeta";
    /**
     * Key of the result extra that finish fills with the deleted coupon's id.
     */
    static final String Coupon_Item_ID = "couponItemId";
    /**
     * Key of the coupon-number extra from buildIntent, which makes onCreate fetch the coupon from
     * the server.
     */
    static final String Coupon_Item_Num = "couponItemNum";
    /**
     * Saved-state keys for the shop owner, so doChatting still has them if the activity is
     * recreated during login.
     */
    static final String ShopOwnerId = "ShopOwnerId";
    static final String ShopOwnerName = "ShopOwnerName";
    /**
     * Boolean extra: when true, tapping the shop row opens the shop page.
     */
    static final String NeedJumpShop = "NeedJumpShop";
    /**
     * Codes 1 to 3 are handed to ShareAction for account binding, and onActivityResult routes them
     * back to it. Code 4 marks the login started from the chat button.
     */
    static final int REQUEST_CODE_BIND_SINA = 1;
    static final int REQUEST_CODE_BIND_QQ_WEIBO = 2;
    static final int REQUEST_CODE_BIND_RENREN = 3;
    static final int REQUEST_CODE_LOGIN_FOR_CHATTING = 4;
    ZhiyueScopedImageFetcher imageFetcher;
    DisplayMetrics displayMetrics;
    String couponNum;
    CouponItemMeta couponItemMeta;
    /**
     * Set only after the server confirms deletion. finish reads it to choose the result.
     */
    boolean deleted = false;
    /**
     * Filled by initShopInfo and restored in onCreate. It starts empty, so a chat resumed before
     * shop info loads is dropped by doChatting's blank check.
     */
    String shopOwnerId = "";
    String shopOwnerName = "";

    /**
     * Read from the launching intent on each call. It is false when the extra is absent.
     */
    private boolean needJumpShop() {
        return getIntent().getBooleanExtra(NeedJumpShop, false);
    }

    /**
     * 启动优惠券详情页
     */
    public static void start(Activity activity, CouponItemMeta couponItemMeta, boolean needJumpShop, int requestCode) {
        // If JSON serialization throws, a notice is shown and no activity is started.
        Intent intent = new Intent(activity, CouponCustomerDetailInfoActivity.class);
        try {
            String strCoupon = JsonWriter.writeValue(couponItemMeta);
            intent.putExtra(Coupon_Item_Meta, strCoupon);
            intent.putExtra(NeedJumpShop, needJumpShop);
        } catch (Exception e) {
            Notice.notice(activity, R.string.error_data_format);
            return;
        }
        // The caller's requestCode is how it later receives the deletion result that finish sets.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 启动优惠券详情页
     */
    public static Intent buildIntent(Context context, String couponNum, boolean needJumpShop) {
        // Carries only the coupon number, so onCreate has to load the coupon over the network
        // before anything is shown.
        Intent intent = new Intent(context, CouponCustomerDetailInfoActivity.class);
        intent.putExtra(Coupon_Item_Num, couponNum);
        intent.putExtra(NeedJumpShop, needJumpShop);
        return intent;
    }

    @Override
    public void finish() {
        // Both checks are needed because the id comes from couponItemMeta. When onCreate closes
        // for lack of data, the field is null and the caller gets RESULT_CANCELED. The bare
        // RESULT_OK set in RemoveCouponCallback is replaced here with one that carries the id.
        if (deleted && couponItemMeta != null) {
            Intent intent = new Intent();
            intent.putExtra(Coupon_Item_ID, couponItemMeta.getId());
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String strCouponItemMeta = "";
        // A serialization failure is swallowed and the coupon is left out of the bundle, so
        // onCreate falls back to the intent extra or the fetch by number.
        try {
            if (couponItemMeta != null) {
                strCouponItemMeta = JsonWriter.writeValue(couponItemMeta);
                outState.putString(Coupon_Item_Meta, strCouponItemMeta);
            }
        } catch (Exception e) {
        }
        outState.putString(ShopOwnerId, shopOwnerId);
        outState.putString(ShopOwnerName, shopOwnerName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_customer_detail_info);
        super.initSlidingMenu(false);
        // Saved state takes precedence over the intent. A coupon that was fetched by number is
        // restored here, which avoids a second fetch.
        if (savedInstanceState != null) {
            String strCouponItemMeta = savedInstanceState.getString(Coupon_Item_Meta);
            try {
                couponItemMeta = JsonParser.getValueEx(strCouponItemMeta, CouponItemMeta.class);
            } catch (Exception e) {
            }
            shopOwnerId = savedInstanceState.getString(ShopOwnerId);
            shopOwnerName = savedInstanceState.getString(ShopOwnerName);
        }

        Intent intent = getIntent();
        String strCoupon = intent.getStringExtra(Coupon_Item_Meta);
        String couponNum = intent.getStringExtra(Coupon_Item_Num);
        // The extra is parsed only when saved state gave nothing. A parse error leaves the field
        // null, so the code falls through to the fetch by number.
        if (couponItemMeta == null) {
            if (StringUtils.isNotBlank(strCoupon)) {
                try {
                    couponItemMeta = JsonParser.getValueEx(strCoupon, CouponItemMeta.class);
                } catch (Exception e) {
                }
            }
        }

        // The fetcher and metrics are set before either branch below renders views.
        imageFetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();
        displayMetrics = ((ZhiyueApplication) getApplication()).getDisplayMetrics();

        // Three outcomes: fetch by number and render when it returns, show an error and close when
        // there is no number, or render at once.
        if (couponItemMeta == null) {
            if (StringUtils.isNotBlank(couponNum)) {
                CouponAsyncTask couponAsyncTask = new CouponAsyncTask(
                        ((ZhiyueApplication) getApplicationContext()).getZhiyueModel());

                couponAsyncTask.previewCoupon(couponNum, new CouponAsyncTask.CouponItemCallback() {

                    @Override
                    public void onBegin() {
                        // The body is hidden while loading so a half-filled screen never shows.
                        findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                        findViewById(R.id.body).setVisibility(View.GONE);
                    }

                    @Override
                    public void handle(Exception e, final CouponItemMeta message) {
                        findViewById(R.id.header_progress).setVisibility(View.GONE);
                        // An error or a null result both close the activity. couponItemMeta stays
                        // null, so finish reports RESULT_CANCELED.
                        if (e != null || message == null) {
                            notice(R.string.error_data_format);
                            finish();
                            return;// 获取数据错误直接退出
                        }
                        couponItemMeta = message;
                        findViewById(R.id.body).setVisibility(View.VISIBLE);
                        initActivityView();
                    }
                });
            } else {
                notice(R.string.error_data_format);
                finish();
                return;// 获取数据错误直接退出
            }
        } else {
            initActivityView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases images held by views under the preview container.
        ImageWorker.recycleImageViewChilds(findViewById(R.id.counpon_preview));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The three binding codes go back to ShareAction with a freshly built ShareInfo, so the
        // share can carry on after binding.
        switch (requestCode) {
            case REQUEST_CODE_BIND_RENREN:
            case REQUEST_CODE_BIND_SINA:
            case REQUEST_CODE_BIND_QQ_WEIBO:
                ShareAction.onActivityResult(requestCode, resultCode, data, getActivity(),
                        getShareInfo(couponItemMeta), REQUEST_CODE_BIND_SINA, REQUEST_CODE_BIND_QQ_WEIBO,
                        REQUEST_CODE_BIND_RENREN);
                break;
            case REQUEST_CODE_LOGIN_FOR_CHATTING:
                // Result code 1 from the login screen is taken as success. The chat then resumes
                // with the owner saved by initShopInfo or restored from state.
                if (resultCode == 1) {
                    doChatting(shopOwnerId, shopOwnerName);
                }
                break;
            default:
                break;
        }
    }

    private void initActivityView() {
        initViewData();
    }

    /**
     * 初始化页面数据
     */
    private void initViewData() {
        // A blank item id skips the local lookup and goes straight to the later fallbacks.
        final String shopItemId = couponItemMeta.getItemId();
        OrderItemMeta shopMeta = null;
        if (StringUtils.isNotBlank(shopItemId)) {
            shopMeta = ((ZhiyueApplication) getApplication()).getZhiyueModel().getOrderManagers()
                    .getCouponClipManager().getShopInfo(shopItemId);
        }

        // Shop sources are tried in order: the cached shop from the clip manager, the shop
        // embedded in the coupon, then a network lookup by item id.
        if (shopMeta != null) {// 从本地查到shop信息
            initShopInfo(shopMeta.getTitle(), shopMeta.getOwnerTel(), shopItemId, shopMeta.canMessage(),
                    shopMeta.getOwnerUserId(), shopMeta.getOwnerUserName());

            initShopJump(shopMeta);
        } else if (couponItemMeta.getShop() != null) {
            initShopInfo(couponItemMeta.getShop().getName(), couponItemMeta.getShop().getTel(), shopItemId, couponItemMeta.getShop().canMessage(),
                    couponItemMeta.getShop().getOwnerId(), couponItemMeta.getShop().getOwnerName());

            // Here no OrderItemMeta exists, so the shop page is opened from the shop name and item
            // id.
            if (needJumpShop()) {
                findViewById(R.id.lay_shop).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = OrderPreviewActivityFactory.buildIntent(getActivity(),
                                couponItemMeta.getShop().getName(), shopItemId);
                        startActivity(intent);
                    }
                });
            }
        } else {
            OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
                    ((ZhiyueApplication) getApplicationContext()).getZhiyueModel());

            // When the lookup returns null, the shop section stays unfilled. The exception is not
            // shown to the user.
            orderAsyncTask.getOrderInfo(shopItemId, false, new OrderAsyncTask.OrderItemCallback() {

                @Override
                public void onBegin() {
                    findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                }

                @Override
                public void handle(Exception e, OrderItemMeta message) {
                    findViewById(R.id.header_progress).setVisibility(View.GONE);
                    if (message != null) {
                        initShopInfo(message.getTitle(), message.getOwnerTel(), message.getItemId(),
                                message.canMessage(), message.getOwnerUserId(), message.getOwnerUserName());
                        initShopJump(message);
                    }
                }
            });
        }

        // The coupon body is filled at once, without waiting for an asynchronous shop lookup
        // started above.
        CouponPreviewItemView cpiv = new CouponPreviewItemView(this);
        CouponUseStatusItemView cusiv = new CouponUseStatusItemView(this);
        cpiv.initView(couponItemMeta.getTitle(), couponItemMeta.getDesc(), couponItemMeta.getFrom(),
                couponItemMeta.getTo(), couponItemMeta.getImages(), null);
        cusiv.initView(couponItemMeta.getStatus(), couponItemMeta.getNum());

        // Only status 0 keeps the delete button. Every other status hides it.
        if (couponItemMeta.getStatus() == 0) {
            // 设置删除按钮
            findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion always goes through a confirmation dialog that shows the coupon
                    // title.
                    CuttDialog.createDeleteDialog(getActivity(), getLayoutInflater(),
                            getString(R.string.ask_coupon_delete), couponItemMeta.getTitle(),
                            new CuttDialog.ConfirmCallback() {
                                @Override
                                public void onClick(View v) {
                                    doDelete();
                                }
                            });
                }
            });
        } else {
            findViewById(R.id.btn_delete).setVisibility(View.GONE);
        }
        findViewById(R.id.img_share).setVisibility(View.VISIBLE);
        findViewById(R.id.img_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShare(couponItemMeta);
            }
        });
    }

    /**
     * Does nothing when the jump is disabled or meta is null, leaving the shop row with no click
     * action.
     */
    private void initShopJump(final OrderItemMeta meta) {
        if (needJumpShop()) {
            View layShop = findViewById(R.id.lay_shop);
            if (meta != null) {
                layShop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderPreviewActivityFactory.start(getActivity(), meta);
                    }
                });
            }
        }
    }

    /**
     * Besides filling the views, this stores the owner id and name that onActivityResult needs to
     * resume a chat after login.
     */
    private void initShopInfo(final String shopName, final String shopTel, final String shopItemId,
                              final boolean canMessage, final String ownerId, final String ownerName) {
        shopOwnerId = ownerId;
        shopOwnerName = ownerName;

        ((TextView) findViewById(R.id.text_shop_name)).setText(shopName);
        // A blank number hides the call button but keeps its space, because INVISIBLE still takes
        // up layout. The phone text gets a placeholder instead.
        if (StringUtils.isBlank(shopTel)) {
            ((ImageButton) findViewById(R.id.btn_call)).setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.text_shop_phone)).setText(R.string.no_any);
        } else {
            ((TextView) findViewById(R.id.text_shop_phone)).setText(shopTel);
            ((ImageButton) findViewById(R.id.btn_call)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
                            getString(R.string.called_action_title),
                            String.format(getString(R.string.called_action_content), shopTel),
                            getString(R.string.called_action), true, new CuttDialog.ConfirmCallback() {
                                @Override
                                public void onClick(View v) {
                                    // Dials first, then reports the tap to the server. The
                                    // report's result is ignored.
                                    ViewUtils.callTelephone(getActivity(), "tel:" + shopTel);
                                    UserClickCommiter userClickCommiter = new UserClickCommiter(
                                            (ZhiyueApplication) getApplication());
                                    userClickCommiter.commitShopTel(shopTel, shopItemId,
                                            new UserClickCommiter.UserClickCommiterCallback() {
                                                @Override
                                                public void handle(Exception e, ActionMessage message) {
                                                }
                                            });

                                }
                            });
                }
            });
        }
        // The chat button is shown only when the shop allows messages and an owner id is known.
        if (canMessage && StringUtils.isNotBlank(ownerId)) {
            findViewById(R.id.btn_chatting).setVisibility(View.VISIBLE);
            ((ImageButton) findViewById(R.id.btn_chatting)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    User user = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUser();
                    // Users who are absent or anonymous are asked to log in with
                    // REQUEST_CODE_LOGIN_FOR_CHATTING, and onActivityResult resumes the chat
                    // afterwards.
                    if (user == null || user.isAnonymous()) {//未登录
                        // 提示登录
                        CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
                                getString(R.string.ask_login), getString(R.string.action_ask_login),
                                getString(R.string.btn_login), true, new CuttDialog.ConfirmCallback() {
                                    @Override
                                    public void onClick(View v) {
                                        VipLoginActivity.startForResult(getActivity(),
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

    private void doChatting(String ownerId, String ownerNickName) {
        ZhiyueApplication app = (ZhiyueApplication) getApplication();
        String userId = app.getZhiyueModel().getUserId();
        // Guards run in order. A user chatting with their own shop gets a notice, for example
        // userId "u1" and ownerId "u1". A blank id or name is ignored silently.
        if (StringUtils.equals(userId, ownerId)) {
            notice(R.string.error_dont_send_to_self); // 不能给自己发私信
            return;
        }
        if (StringUtils.isBlank(ownerId) || StringUtils.isBlank(ownerNickName)) {
            return;
        }
        ChattingActivityFactory.startChatting(this, ownerNickName, ownerId);
    }

    private ShareInfo getShareInfo(CouponItemMeta couponItemMeta) {
        ZhiyueApplication app = (ZhiyueApplication) getApplication();
        String shopName = "";
        // The shop name comes from the embedded shop first, otherwise from the clip manager cache.
        // It stays empty when neither has it.
        if (couponItemMeta.getShop() != null) {
            shopName = couponItemMeta.getShop().getName();
        } else {
            OrderItemMeta shopMeta = ((ZhiyueApplication) getApplication()).getZhiyueModel()
                    .getOrderManagers().getCouponClipManager().getShopInfo(couponItemMeta.getItemId());
            if (shopMeta != null) {
                shopName = shopMeta.getTitle();
            }
        }
        // The share text is built from the coupon title, shop name, coupon URL and the app's
        // display name.
        String textTemplate = ShareInfo.buildCouponShareText(getActivity(), couponItemMeta.getTitle(), shopName,
                couponItemMeta.getUrl(), app.getBaseAppParams().appChName());

        // The same title, URL, images, description and coupon id also go into the CouponShareInfo
        // along with the text.
        ShareInfo shareInfo = new CouponShareInfo("", couponItemMeta.getTitle(), null, textTemplate, 0,
                couponItemMeta.getUrl(), couponItemMeta.getImages(), null, 3, couponItemMeta.getDesc(),
                couponItemMeta.getId(), app.getBaseAppParams().appChName());
        return shareInfo;
    }

    /**
     * 显示分享页面
     */
    private void onShare(CouponItemMeta couponItemMeta) {
        ZhiyueApplication app = (ZhiyueApplication) getApplication();

        // A ShareAction is built from fresh share info. If the chosen account is not bound,
        // gotoBindSns starts binding with the request codes that onActivityResult later routes
        // back to ShareAction.
        new ShareAction(this, getShareInfo(couponItemMeta),
                app.createScopedImageFetcher(), app.getZhiyueModel(), app.getArticleContentTransform(),
                getLayoutInflater(), new ShareAction.WeiboNotBindOnShareCallback() {
            @Override
            public void onNotBind(ShareInfo shareInfo, String venderId) {
                ShareAction.gotoBindSns(getActivity(), venderId, REQUEST_CODE_BIND_SINA,
                        REQUEST_CODE_BIND_QQ_WEIBO, REQUEST_CODE_BIND_RENREN);
            }
        });
    }

    /**
     * 删除票券
     */
    private void doDelete() {
        // The server is asked to remove the coupon by its number and current status. The result is
        // handled by RemoveCouponCallback.
        CouponAsyncTask couponAsyncTask = new CouponAsyncTask(
                ((ZhiyueApplication) getApplicationContext()).getZhiyueModel());
        couponAsyncTask.removeCouponForCustomer(couponItemMeta.getNum(), couponItemMeta.getStatus(),
                new RemoveCouponCallback());
    }

    /**
     * Handles the delete request: the progress indicator and delete button are locked while the
     * request runs, then restored whatever the outcome.
     */
    class RemoveCouponCallback implements CouponAsyncTask.CouponItemCallback {
        @Override
        public void onBegin() {
            findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
            // The button is made unclickable so the request cannot be sent twice while one is in
            // flight.
            findViewById(R.id.btn_delete).setClickable(false);
        }

        @Override
        public void handle(Exception e, CouponItemMeta message) {
            findViewById(R.id.header_progress).setVisibility(View.GONE);
            findViewById(R.id.btn_delete).setClickable(true);
            // On failure, the exception is shown and a retry is offered. On success, deleted is
            // set before finish, so finish returns RESULT_OK with the coupon id.
            if (e != null) {
                Notice.noticeException(getActivity(), e);
                onDeleteFail();
            } else {
                notice(R.string.action_success);
                setResult(Activity.RESULT_OK);
                deleted = true;
                finish();
            }
        }
    }

    /**
     * 删除票券失败，弹出对话框提示
     */
    void onDeleteFail() {
        // The dialog is created with false where the call confirmation uses true. Confirming calls
        // doDelete again, so the user can retry as many times as they confirm.
        CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), getString(R.string.action_fail),
                getString(R.string.action_fail_retry), getString(R.string.action_retry), false,
                new CuttDialog.ConfirmCallback() {

                    @Override
                    public void onClick(View v) {
                        doDelete();
                    }
                });
    }

}
