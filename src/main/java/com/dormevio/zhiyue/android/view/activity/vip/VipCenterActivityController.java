/*
 * Drives a signed-in user's member-center screen as an ActivityController. onCreate wires click
 * targets for messages, score, orders, coupons, likes, posts, drafts and the block list. It shows
 * or hides sections by order support, contribution rules and navigation type, then fills the
 * profile header through loadUserInfo. onResume re-checks the user, reloads after a user change,
 * and asks the server again when the last load for this user id is missing or at least ten minutes
 * old. Each server reload ends in load, which compares the user id captured before the request
 * with the current one and starts a logout when they differ. State shared across calls includes
 * created, user_changed (turned into a result code by finish) and avatarImageView, which
 * loadUserInfo must set before onResume uses it.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.VoUserSign;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.SearchResultActivity;
import com.dormevio.zhiyue.android.view.activity.community.blocklist.BlockListActivity;
import com.dormevio.zhiyue.android.view.activity.coupon.CouponManageDetailVerifyActivity;
import com.dormevio.zhiyue.android.view.activity.coupon.MyCouponActivity;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.DraftActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.QrScanActivityFactory;
import com.dormevio.zhiyue.android.view.activity.fixnav.more.MoreActivity;
import com.dormevio.zhiyue.android.view.activity.fixnav.more.MoreItemMeta;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.order.OrderDetailEditActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderListActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacedListActivity;
import com.dormevio.zhiyue.android.view.activity.order.ShopLikedListActivity;
import com.dormevio.zhiyue.android.view.activity.order.member.MyMemberCardActivity;
import com.dormevio.zhiyue.android.view.activity.setting.SettingActivity;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.Login;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UserScore;
import com.dormevio.zhiyue.android.view.ayncio.VipLogout;
import com.dormevio.zhiyue.android.view.badge.BadgeRegister;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.NLPullRefreshView;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class VipCenterActivityController extends ActivityController {

    /**
     * Result code that finish sets on the hosting activity, only after a user change was handled
     * during onResume.
     */
    public static final int OK_RESULT = 1;
    /**
     * Defaults to 2; the three-argument constructor replaces it with requestCode + 2.
     * logoutSuccessCallback passes it to the login screen.
     */
    private int REQUEST_CODE_LOGIN = 2;
    /**
     * Defaults to 7, or requestCode + 7 from the three-argument constructor; onActivityResult
     * compares against it before refreshing the description.
     */
    private int ACTIVITY_REQUESTCODE_EDIT_DESC = 7;

    ZhiyueApplication application;

    ZhiyueModel zhiyueModel;
    SlidingMenu menu;
    ScoreDialog scoreDialog;
    Activity activity;
    /**
     * Set in onResume only when the application flagged a user change and the profile then
     * reloaded successfully; read by finish.
     */
    boolean user_changed = false;
    /**
     * Becomes true only at the end of a successful onCreate, after loadUserInfo returned true;
     * isCreated reports it.
     */
    boolean created = false;
    /**
     * Created in onCreate before loadUserInfo runs, because loadUserInfo uses it to fetch the
     * avatar.
     */
    ZhiyueScopedImageFetcher zhiyueScopedImageFetcher;
    /**
     * Assigned inside loadUserInfo, so onCreate and onResume can call requestFocus on it only
     * after a successful load.
     */
    ImageView avatarImageView;

    /**
     * Passes a null view group and keeps the default request codes 2 and 7.
     */
    public VipCenterActivityController(Activity activity) {
        super(activity, null);
    }

    /**
     * Offsets both request codes from a caller-given base, e.g. requestCode 100 yields login code
     * 102 and description-edit code 107.
     */
    public VipCenterActivityController(Activity activity,
                                       ViewGroup viewGroup, int requestCode) {
        super(activity, viewGroup);

        REQUEST_CODE_LOGIN = requestCode + 2;
        ACTIVITY_REQUESTCODE_EDIT_DESC = requestCode + 7;
    }

    @Override
    public boolean isCreated() {
        return created;
    }

    /**
     * Check-in succeeds only for a non-anonymous user.
     */
    @Override
    public boolean checkin() {
        return !userAnonymous();
    }

    @Override
    public boolean onCreate(Bundle savedInstanceState, Object args) {
        application = (ZhiyueApplication) getApplicationContext();
        zhiyueModel = application.getZhiyueModel();
        // The sliding menu is built only when the base controller asks for it; otherwise menu
        // stays null.
        if (isNeedSlideMenu()){
            menu = new MenuSetter(getActivity()).initSlidingMenu();
        }
        zhiyueScopedImageFetcher = application.createScopedImageFetcher();
        findViewById(R.id.lay_user_info).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                VipInfoActivityV2.start(getActivity());
            }
        });
        // A non-blank configured address label gets the colon string appended. A blank one leaves
        // the layout's own title text.
        String addrText = application.getAddrText();
        if (!StringUtils.isBlank(addrText)) {
            ((TextView) findViewById(R.id.user_addr_title)).setText(addrText
                    + getString(R.string.char_colon));
        }

        findViewById(R.id.messages).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        VipMessageCenterActivity.start(getActivity());
                    }
                });
        findViewById(R.id.lay_user_score).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        VipScoreInfoActivity.start(getActivity());
                    }
                });

        // When orders are disabled, both order areas are hidden and no listeners are attached to
        // the order, coupon or member-card views.
        if (!application.getAppContext().isOrderEnabled()) {
            findViewById(R.id.order_root).setVisibility(View.GONE);
            findViewById(R.id.likedShops).setVisibility(View.GONE);

        } else {
            findViewById(R.id.order_root).setVisibility(View.VISIBLE);
            findViewById(R.id.likedShops).setVisibility(View.VISIBLE);
            findViewById(R.id.createdOrders).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {

                            // Fetches the user's defined orders before choosing a screen, instead
                            // of opening a list directly.
                            OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
                                    zhiyueModel);
                            orderAsyncTask
                                    .loadNewDefinedOrders(
                                            new OrderAsyncTask.DefinedOrderListCallback() {
                                                @Override
                                                public void onBegin() {
                                                    // The notice shown while the request starts uses the
                                                    // loading_location string.
                                                    notice(R.string.loading_location);

                                                }

                                                @Override
                                                public void handle(
                                                        Exception ex,
                                                        OrderItemMetas orderItemMetas,
                                                        int count, boolean more) {
                                                    // Needs both no exception and a non-null list. A
                                                    // null list without an exception still counts as a
                                                    // failure, with an empty suffix on the message.
                                                    if (ex == null
                                                            && orderItemMetas != null) {
                                                        // A non-empty list opens the order list. An empty
                                                        // one opens the order editor with null, true and 0
                                                        // as its arguments.
                                                        if (orderItemMetas
                                                                .size() > 0) {
                                                            OrderListActivity.start(getActivity());
                                                        } else {
                                                            OrderDetailEditActivity
                                                                    .start(getActivity(),
                                                                            null,
                                                                            true,
                                                                            0);
                                                        }
                                                    } else {
                                                        // The failure text is the load-failed string
                                                        // followed by the exception message when an
                                                        // exception exists.
                                                        notice(getString(R.string.load_data_failed)
                                                                + (ex != null ? ex
                                                                .getMessage()
                                                                : ""));
                                                    }
                                                }
                                            }, false);

                        }
                    });
            findViewById(R.id.receivedOrders).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            // The string argument picks the list kind: received orders pass "0"
                            // and placed orders "1". The badge clicks further down reuse the same
                            // values.
                            OrderPlacedListActivity.start(getActivity(), "0");
                        }
                    });
            findViewById(R.id.placedOrders).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            OrderPlacedListActivity.start(getActivity(), "1");
                        }
                    });
            findViewById(R.id.likedShops).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            ShopLikedListActivity.start(getActivity());
                        }
                    });

            findViewById(R.id.my_coupon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyCouponActivity.start(getActivity());
                }
            });

            findViewById(R.id.my_member_card).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyMemberCardActivity.start(getActivity());
                }
            });
        }

        findViewById(R.id.mycomments).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        VipMessageActivity.start(getActivity(), PersonalAdapter.Type.my_comment, getResources().getString(R.string.vip_message_mycomments), zhiyueModel.getUserId());
                    }
                });

        findViewById(R.id.myPosts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is the current user's name followed by a fixed Chinese suffix for
                // published articles.
                String title = zhiyueModel.getUser().getName() + "发布的文章";
                Reloader reloader = new Reloader(getActivity());
                // Loads the user-post data type keyed by the current user id, with no sub-column.
                reloader.load(application.getDefaultShowType(), title, IReLoadableMainActivity.DataType.CUTT_USER_DATA_POST, null, ClipMeta.SubType.NO_SUB.ordinal(), false, false, true, null, zhiyueModel.getUserId());
            }
        });

        // The contributions row is visible only when app clips are loaded and contributions are
        // not forbidden. A null clip list hides it.
        if (zhiyueModel.getAppClips() != null && !zhiyueModel.getAppClips().isForbidContrib()) {
            findViewById(R.id.lay_my_contrib).setVisibility(View.VISIBLE);
            findViewById(R.id.myContribs).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the community list filtered to contributions by the current user id.
                    String title = getActivity().getString(R.string.my_contrib);
                    CommunityActivityFactory.start(getActivity(), title, true, false, true, zhiyueModel.getUserId(), ContribProvider.ContribType.CONTRIB_BY_USER, false);
                }
            });
        } else {
            findViewById(R.id.lay_my_contrib).setVisibility(View.GONE);
        }


        findViewById(R.id.mylikes).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        gotoMyLike();
                    }
                });
        findViewById(R.id.my_black_list).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), BlockListActivity.class);
                        getActivity().startActivity(intent);
                    }
                });
        findViewById(R.id.my_draft_list).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DraftActivityFactory.start(getActivity());
                    }
                });


        // Starts false and becomes the application's setting only in DISTRICT navigation when
        // clips exist, so publish entries are filtered from the list then.
        boolean showPublish = false;
        // The function row and the "more" row are built only for DISTRICT navigation. Every other
        // navigation type hides both.
        if (application.getFixNavType() == AppParams.FixNavType.DISTRICT.ordinal()) {
            // A local name shadowing the field, read again from the application.
            ZhiyueModel zhiyueModel = application.getZhiyueModel();
            ClipMetaList clipInfo = zhiyueModel.getAppClips();
            if (clipInfo == null) {
                findViewById(R.id.vip_function_item).setVisibility(View.GONE);
            } else {
                findViewById(R.id.vip_function_item).setVisibility(View.VISIBLE);
                showPublish = application.showPublish();
                // Collects the extra clip entries, dropping publish-type ones when showPublish is
                // false. The capacity of 3 is only an initial size.
                List<MoreItemMeta> list = new ArrayList<MoreItemMeta>(3);
                ArrayList<ClipMeta> moreClip = clipInfo.getMoreClip();
                for (ClipMeta meta : moreClip) {
                    MoreItemMeta moreItemMeta = new MoreItemMeta(meta);
                    if (moreItemMeta.getType() == ClipMeta.ColumnType.publish && showPublish == false) {
                        continue;
                    } else {
                        list.add(moreItemMeta);
                    }
                }
                // Only search, setting and QR entries change the layout here, each making its view
                // visible and attaching a listener. Other types are collected but ignored. A
                // repeated type just re-attaches the same listener.
                for (final MoreItemMeta moreItemMeta1 : list) {
                    if (moreItemMeta1.getType() == ClipMeta.ColumnType.search) {
                        findViewById(R.id.search).setVisibility(View.VISIBLE);
                        findViewById(R.id.search).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(getActivity(),
                                                SearchResultActivity.class);
                                        getActivity().startActivity(intent);
                                        // Both search and settings open with the same push-up and
                                        // fade-out transition.
                                        getActivity().overridePendingTransition(
                                                R.anim.push_up_in, R.anim.fade_out_with_scale);
                                    }
                                });

                    } else if (moreItemMeta1.getType() == ClipMeta.ColumnType.setting) {
                        findViewById(R.id.setting).setVisibility(View.VISIBLE);
                        findViewById(R.id.setting).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(getActivity(),
                                                SettingActivity.class);
                                        getActivity().startActivity(intent);
                                        getActivity().overridePendingTransition(
                                                R.anim.push_up_in, R.anim.fade_out_with_scale);
                                    }
                                });

                    } else if (moreItemMeta1.getType() == ClipMeta.ColumnType.qr) {
                        findViewById(R.id.qrscan).setVisibility(View.VISIBLE);
                        findViewById(R.id.qrscan).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The QR scanner opens only when that clip entry has a
                                        // non-blank URL. Otherwise the click does nothing.
                                        ClipMeta meta = moreItemMeta1.getMeta();
                                        if (StringUtils.isNotBlank(meta.getUrl())) {
                                            QrScanActivityFactory.start(getActivity(),
                                                    meta.getUrl(), meta.getName());
                                        }
                                    }
                                });
                    }
                }
            }
            // The "more" row is shown in DISTRICT mode even when clips are null and the function
            // row was hidden.
            findViewById(R.id.vip_more_item).setVisibility(View.VISIBLE);
            findViewById(R.id.vip_more_item).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                           MoreActivity.start(getActivity());
                        }
                    });

        } else {
            findViewById(R.id.vip_function_item).setVisibility(View.GONE);
            findViewById(R.id.vip_more_item).setVisibility(View.GONE);
        }

        View back = findViewById(R.id.btn_header_close);
        // The close button finishes the activity only when the base controller says to. Otherwise
        // it is made INVISIBLE, so it still takes its layout space.
        if (isNeedFinish()) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
        } else {
            back.setVisibility(View.INVISIBLE);
        }


        // Ties the message, order and shop badge counts to their buttons. Each badge click opens
        // the matching screen, with "1" for placed orders and "0" for received ones, as above.
        BadgeRegister.resisterUserCenterMessage(getActivity(), (Button) findViewById(R.id.cue_number));
        findViewById(R.id.cue_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VipMessageCenterActivity.start(getActivity());
            }
        });
        BadgeRegister.resisterUserCenterOrders(getActivity(), (Button) findViewById(R.id.orders_cue_number));
        findViewById(R.id.orders_cue_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderPlacedListActivity.start(getActivity(), "1");
            }
        });

        BadgeRegister.resisterUserCenterShops(getActivity(), (Button) findViewById(R.id.shops_cue_number));
        findViewById(R.id.shops_cue_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderPlacedListActivity.start(getActivity(), "0");
            }
        });

        // A null or anonymous user makes onCreate fail early. created stays false and the
        // pull-to-refresh listener is never installed.
        if (!loadUserInfo()) {
            return false;
        }
        // Safe to dereference here only because loadUserInfo just returned true and assigned the
        // field.
        avatarImageView.requestFocus();

        created = true;

        // Pull-to-refresh reloads the user from the server, then always ends the spinner and calls
        // load, whether or not the request failed.
        final NLPullRefreshView mRefreshableView = (NLPullRefreshView) findViewById(R.id.refresh_root);
        mRefreshableView
                .setRefreshListener(new NLPullRefreshView.RefreshListener() {

                    @Override
                    public void onRefresh(final NLPullRefreshView view) {
                        // Captured before the request, so load can tell whether the signed-in
                        // account changed while it ran.
                        final String currentUserId = zhiyueModel.getUserId();
                        UserScore userScore = new UserScore(zhiyueModel);
                        userScore.loadUser(application.isNav(), application
                                        .isFixNav(),
                                new GenericAsyncTask.Callback<User>() {

                                    @Override
                                    public void onBegin() {
                                    }

                                    @Override
                                    public void handle(Exception ex,
                                                       User user, int count) {
                                        mRefreshableView.finishRefresh();
                                        load(currentUserId);
                                    }
                                });
                        // The new-message checker is woken as soon as the refresh starts, without
                        // waiting for the user reload.
                        application.wakeUpNewMessageChecker();
                    }
                });

        return true;
    }

    /**
     * The same reload as pull-to-refresh but without a refresh view. onResume calls it when the
     * cached load time is stale.
     */
    private void refresh() {
        final String currentUserId = zhiyueModel.getUserId();
        UserScore userScore = new UserScore(zhiyueModel);
        userScore.loadUser(application.isNav(), application.isFixNav(),
                new GenericAsyncTask.Callback<User>() {

                    @Override
                    public void onBegin() {
                    }

                    @Override
                    public void handle(Exception ex, User user, int count) {
                        load(currentUserId);
                    }
                });

    }

    /**
     * Matching ids re-render the profile and stamp the load time. Because the callback ignores its
     * exception, a failed request with an unchanged id still stamps the time. A different id
     * starts a logout.
     */
    private void load(String currentUserId) {
        if (StringUtils.equals(currentUserId, zhiyueModel.getUserId())) {
            loadUserInfo();
            // Stored per user id; onResume reads it for the ten-minute staleness check.
            application.getUserSettings().setLastVipCenterLoadUserTime(
                    zhiyueModel.getUserId(), System.currentTimeMillis());
        } else {

            // logout
            VipLogout vipLogout = new VipLogout(getActivity());
            // The alert appears once the logout task reports, whatever startup or exception it
            // returns.
            vipLogout.setCallback(new Login.Callback() {

                @Override
                public void onResult(AppStartup startup, Exception e) {
                    CuttDialog.createAlertDialog(
                            getActivity(),
                            getActivity().getLayoutInflater(),
                            getString(R.string.profile_user_log_out_in_server),
                            "",
                            getString(R.string.btn_close),
                            false,
                            false,
                            new CuttDialog.ConfirmCallback() {
                                @Override
                                public void onClick(View view) {
                                    // Reads the field at click time, so a callback installed
                                    // through setLogoutSuccessCallback replaces the default here.
                                    logoutSuccessCallback.onSuccess();
                                }
                            });
                }
            });
            vipLogout.execute();
        }
    }

    /**
     * Opens the private "my likes" feed in the main frame, with no clip id, no sub-column and the
     * app's default show type.
     */
    private void gotoMyLike() {

        MainMeta mainMeta = new MainMeta();
        mainMeta.setTitle(getString(R.string.my_like));
        mainMeta.setDataType(IReLoadableMainActivity.DataType.MYLIKE_FEED);
        mainMeta.setShowType(application.getDefaultShowType());
        mainMeta.setClipId(null);
        mainMeta.setSub(ClipMeta.SubType.NO_SUB.ordinal());
        mainMeta.setMain(false);
        mainMeta.setPrivated(true);
        MainActivityFactory.startMainFrameNotOnlyPush(getActivity(), mainMeta);
    }


    /**
     * Default action after logout: starts the login screen for a result with REQUEST_CODE_LOGIN,
     * then finishes this activity.
     */
    LogoutSuccessCallback logoutSuccessCallback = new LogoutSuccessCallback() {
        @Override
        public void onSuccess() {
            VipLoginActivity.startForResult(getActivity(),
                    REQUEST_CODE_LOGIN);
            getActivity().finish();
        }
    };

    /**
     * Replaces the default logout action. onResume checks for null before calling it.
     */
    public void setLogoutSuccessCallback(LogoutSuccessCallback logoutSuccessCallback) {
        this.logoutSuccessCallback = logoutSuccessCallback;
    }

    public static interface LogoutSuccessCallback {
        void onSuccess();
    }

    @Override
    public void onResume(Object arg, boolean isRebind) {

        // An anonymous user only triggers the logout callback; none of the rendering below runs.
        if (zhiyueModel.isUserAnonymous()) {
            if (logoutSuccessCallback != null) {
                logoutSuccessCallback.onSuccess();
            }
        } else {

            // After the application flags a user change, the profile is rebuilt. On failure the
            // user sees a Chinese notice asking them to log in again, the logout callback runs and
            // onResume stops. On success user_changed is set and the flag is cleared, so later
            // resumes skip this reload.
            if (application.isUserChanged()) {
                boolean loadSuccess = loadUserInfo();
                // The empty statement leaves only the else branch to handle a failed reload.
                if (loadSuccess) ;
                else {
                    notice("用户为匿名，请重新登录");
                    if (logoutSuccessCallback != null) {
                        logoutSuccessCallback.onSuccess();
                    }
                    return;
                }
                user_changed = true;
                application.clearUserChanged();
            }

            long lastloadTime = application.getUserSettings().getLastVipCenterLoadUserTime(zhiyueModel.getUserId());
            // The window is 10 * 60 * 1000 = 600000 ms. With a stamp at time t, a resume at t +
            // 599999 skips the refresh and one at t + 600000 runs it. A stored value of 0 always
            // refreshes.
            if (lastloadTime == 0 || System.currentTimeMillis() - lastloadTime >= 10 * 60 * 1000l) {
                refresh();
            }

            User user = zhiyueModel.getUser();
            // Coupon verification is recomputed from the current user on every resume. It is shown
            // only when orders are enabled and the user has a shop or coupon-verify rights. A null
            // user hides it.
            if (user != null && application.getAppContext().isOrderEnabled() && (user.getShop() == User.USER_HAVE_CREATED_SHOP || user.getCoupon() == User.USER_HAVE_VERIFY_COUPON)) {
                findViewById(R.id.lay_couponVerify).setVisibility(View.VISIBLE);
                findViewById(R.id.couponVerify).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CouponManageDetailVerifyActivity.start(getActivity());
                    }
                });
            } else {
                findViewById(R.id.lay_couponVerify).setVisibility(View.INVISIBLE);
            }

            // Level and score are rendered again from the model, with 0 shown when the user has no
            // score object.
            if (zhiyueModel.getUser() != null) {
                ((TextView) findViewById(R.id.user_level)).setText(String
                        .format(getString(R.string.level_text), zhiyueModel
                                .getUser().getLevel()));
                ((TextView) findViewById(R.id.btn_user_score))
                        .setText(((zhiyueModel.getUser().getScore() != null) ? zhiyueModel
                                .getUser().getScore().getScore() : 0)
                                + getString(R.string.profile_score));
            }

            avatarImageView.requestFocus();

            // A VipCenterActivity.Meta argument with hasNotice routes system messages and comment
            // replies to the message center and coupon notices to the coupon list. An unknown type
            // (null) or any other type does nothing.
            if (arg != null && arg instanceof VipCenterActivity.Meta) {
                VipCenterActivity.Meta meta = (VipCenterActivity.Meta) arg;
                if (meta.hasNotice) {
                    NoticeType type = NoticeType.getNoticeType(meta.type);
                    if (type != null) {
                        switch (type) {
                            case SYSTEM_MESSAGE:
                            case SYSTEM_COMMENT_REPLY:
                                VipMessageCenterActivity.start(getActivity());
                                break;
                            case COUPON:
                                MyCouponActivity.start(getActivity());
                                break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void finish() {
        // Sets OK_RESULT with an empty intent only when a user change was handled. Otherwise the
        // activity's result is left as it was. The activity itself is not finished here.
        if (user_changed) {
            Intent intent = new Intent();
            getActivity().setResult(OK_RESULT, intent);
        }
    }

    @Override
    public void onDestroy() {
        // Releases images held by image views under the body container when the controller is
        // destroyed.
        ImageWorker.recycleImageViewChilds(findViewById(R.id.body));
    }

    /**
     * Nothing is saved; onCreate rebuilds every view state from the application model.
     */
    @Override
    public void onSaveInstanceState(Bundle saveState) {
    }

    /**
     * Returns false only for a null or anonymous user and touches no views then. Otherwise it
     * assigns avatarImageView and fills the name, description, region, address, coupon-verify row,
     * level, score and sign buttons, and returns true.
     */
    private boolean loadUserInfo() {
        User user = this.zhiyueModel.getUser();
        if (user == null || user.isAnonymous()) {
            return false;
        }

        TextView userName = (TextView) findViewById(R.id.header_title);
        avatarImageView = (ImageView) findViewById(R.id.user_avatar);
        application.getSystemManager();

        // The avatar is requested with both size arguments set to 0 and cropped into the avatar
        // view.
        zhiyueScopedImageFetcher.loadCroppedAvatar(user.getAvatar(), 0, 0, avatarImageView);

        String strUserName = user.getName();
        // Names longer than 10 characters keep the first 10 plus "...". A 12-character name shows
        // 13 characters, and exactly 10 stays unchanged.
        if (StringUtils.isNotBlank(strUserName) && strUserName.length() > 10) {
            strUserName = strUserName.substring(0, 10) + "...";
        }
        userName.setText(strUserName);
        initUserDesc();
        initUserRegion();
        initUserAddr();

        if (application.getAppContext().isOrderEnabled() && (user.getShop() == User.USER_HAVE_CREATED_SHOP || user.getCoupon() == User.USER_HAVE_VERIFY_COUPON)) {
            findViewById(R.id.lay_couponVerify).setVisibility(View.VISIBLE);
            findViewById(R.id.couponVerify).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CouponManageDetailVerifyActivity.start(getActivity());
                }
            });
        } else {
            findViewById(R.id.lay_couponVerify).setVisibility(View.INVISIBLE);
        }

        ((TextView) findViewById(R.id.user_level)).setText(String.format(
                getString(R.string.level_text), user.getLevel()));

        ((TextView) findViewById(R.id.btn_user_score))
                .setText(((user.getScore() != null) ? user.getScore()
                        .getScore() : 0)
                        + getString(R.string.profile_score));

        // The signed-state button only shows a toast that the user already signed today.
        findViewById(R.id.btn_user_signed).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Notice.notice(getActivity(), R.string.signed_toast);
                    }
                });
        // Signed-today status picks which button is visible. A missing score object counts as not
        // signed.
        if (user.getScore() != null && user.getScore().IsSignedToday()) {
            findViewById(R.id.btn_user_sign).setVisibility(View.GONE);
            findViewById(R.id.btn_user_signed).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.btn_user_sign).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_user_signed).setVisibility(View.GONE);
            // Clicking sign hides the sign button and shows the signing indicator at once. The
            // callback later hides the indicator and shows either the sign button again on failure
            // or the signed button on success.
            findViewById(R.id.btn_user_sign).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            UserScore userScore = new UserScore(
                                    zhiyueModel);
                            userScore
                                    .userSign(new GenericAsyncTask.Callback<VoUserSign>() {

                                        @Override
                                        public void onBegin() {
                                        }

                                        @Override
                                        public void handle(Exception ex,
                                                           final VoUserSign result, int count) {

                                            findViewById(R.id.btn_user_signing)
                                                    .setVisibility(View.GONE);
                                            // Code 0 is the only success. An exception, a null
                                            // result or a non-zero code are all failures.
                                            if (ex != null || result == null || result.getCode() != 0) {

                                                findViewById(R.id.btn_user_sign)
                                                        .setVisibility(
                                                                View.VISIBLE);
                                                // A non-zero server code shows the server's message.
                                                // An exception or a null result shows the generic
                                                // sign-failed string.
                                                if (result != null && result.getCode() != 0) {
                                                    Notice.notice(getActivity(), result.getMessage());
                                                } else {
                                                    Notice.notice(getActivity(), R.string.profile_signe_failed);

                                                }
                                                return;
                                            }
                                            User user = application
                                                    .getZhiyueModel()
                                                    .getUser();
                                            if (user != null) {
                                                // The new score is stored through the user manager
                                                // only while a user is still present in the model.
                                                application.getZhiyueModel().getUserManager().updateUserScore(result.getUserScore());
                                            }

                                            findViewById(R.id.btn_user_signed)
                                                    .setVisibility(
                                                            View.VISIBLE);
                                            // The dialog text embeds the signed-days count from
                                            // the returned score.
                                            String comment = String
                                                    .format(getString(R.string.vip_score_signed),
                                                            Integer.toString(result.getUserScore()
                                                                    .getSignedDays()));
                                            // When the dialog callback runs, a "+N" label
                                            // animates. When the animation ends, the score text is
                                            // parsed by stripping the score suffix and adding N.
                                            // This needs the text to be exactly digits plus the
                                            // suffix, as written by loadUserInfo and onResume:
                                            // "120" plus the suffix with N = 5 becomes 125.
                                            scoreDialog = new ScoreDialog(getActivity(), new ScoreDialog.Callback() {
                                                @Override
                                                public void handle() {
                                                    final TextView scoreChanging = (TextView) findViewById(R.id.text_user_score_changing);
                                                    scoreChanging.setText("+" + Integer.toString(result.getSignScore()));
                                                    Animation animation = AnimationUtils.loadAnimation(
                                                            getActivity(), R.anim.score_changing);
                                                    // If the animation fails to load, the label is never
                                                    // shown and the displayed score stays unchanged.
                                                    if (animation != null) {
                                                        animation.setAnimationListener(new Animation.AnimationListener() {
                                                            @Override
                                                            public void onAnimationStart(Animation animation) {
                                                            }

                                                            @Override
                                                            public void onAnimationEnd(Animation animation) {
                                                                scoreChanging.setVisibility(View.GONE);
                                                                String strUserScore = ((TextView) findViewById(R.id.btn_user_score)).
                                                                        getText().toString().replace(getString(R.string.profile_score), "");
                                                                int userScore = Integer.valueOf(strUserScore) + result.getSignScore();
                                                                ((TextView) findViewById(R.id.btn_user_score)).
                                                                        setText(userScore + getString(R.string.profile_score));
                                                            }

                                                            @Override
                                                            public void onAnimationRepeat(Animation animation) {
                                                            }
                                                        });
                                                        scoreChanging.setVisibility(View.VISIBLE);
                                                        scoreChanging.startAnimation(animation);
                                                    }

                                                }
                                            });
                                            // The dialog, and so the animated score update,
                                            // appears only when the sign earned a positive score.
                                            // A score of 0 just shows the signed button.
                                            if (result.getSignScore() > 0) {
                                                scoreDialog.show(comment, Integer.toString(result.getSignScore()));

                                            }
                                        }
                                    });
                            // Runs right after the request is started, before its callback, so the
                            // user cannot press sign twice.
                            findViewById(R.id.btn_user_sign).setVisibility(
                                    View.GONE);
                            findViewById(R.id.btn_user_signing)
                                    .setVisibility(View.VISIBLE);
                        }
                    });
        }
        return true;
    }

    /**
     * Shows the description row only for a non-blank description. Tapping the text opens the
     * profile info screen. It runs again when the description editor returns.
     */
    private void initUserDesc() {
        final User user = this.zhiyueModel.getUser();
        TextView txtUserDesc = (TextView) findViewById(R.id.user_desc);
        String userDesc = user.getDesc();
        if (StringUtils.isNotBlank(userDesc)) {
            txtUserDesc.setText(userDesc);
            findViewById(R.id.lay_user_desc).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.lay_user_desc).setVisibility(View.GONE);
        }

        txtUserDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VipInfoActivityV2.start(getActivity());
            }
        });
    }

    /**
     * Shows the region row with the region's name, or hides the row when the user has no region.
     */
    private void initUserRegion() {
        final User user = this.zhiyueModel.getUser();
        final PortalRegion userRegion = user.getRegion();

        TextView user_region = (TextView) findViewById(R.id.user_region);
        if (userRegion != null) {
            user_region.setText(userRegion.getName());
            findViewById(R.id.lay_user_region).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.lay_user_region).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the address row only for a non-blank address.
     */
    private void initUserAddr() {
        final User user = this.zhiyueModel.getUser();
        String userAddr = user.getAddr();
        TextView user_addr = (TextView) findViewById(R.id.user_addr);
        if (StringUtils.isNotBlank(userAddr)) {
            user_addr.setText(userAddr);
            findViewById(R.id.lay_user_addr).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.lay_user_addr).setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result code of 1 from the description editor re-renders the description. Other
        // codes and other requests are ignored.
        if (requestCode == ACTIVITY_REQUESTCODE_EDIT_DESC && resultCode ==1 ){
            initUserDesc();
        }
    }


}
