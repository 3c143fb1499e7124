/*
 * Owns the left sliding menu. It builds a MenuView and a MainMenuAdapter, fills them with the user
 * and the app's clip list, and configures SlidingMenu so the menu refreshes on open when flagged.
 * The constructor runs loadData before initSlidingMenu, so the adapter is wired and the first load
 * has started before the menu is attached. Clips come from the model's cache or, when none are
 * cached, from an AppClipsLoader. A delayed background check then sets a refresh flag, shared with
 * the application object, that is consumed the next time the menu opens. navigate also opens and
 * closes the menu once on first run.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.ayncio.AppClipsLoader;
import com.dormevio.zhiyue.android.view.ayncio.VendorQueryTask;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.widget.MenuView;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpException;

public class MainMenuController {
    private ZhiyueModel zhiyueModel;
    private SlidingMenu slidingMenu;
    private MenuView menuView;
    private Activity context;
    private VendorQueryTask vendorQueryTask;
    private AppClipsLoader getMenuItemsTask;
    private MenuAction menuAction;
    private ZhiyueApplication application;
    MainMenuAdapter mainMenuAdapter;

    static final String TAG = "MainMenuController";

    /**
     * Local refresh flag; isNeedRefreshMenu ORs it with the application's flag, so a request set
     * through either one is seen.
     */
    private volatile AtomicBoolean needRefreshMenu = new AtomicBoolean(false);

    public MainMenuController(Activity context, SlidingMenu slidingMenu, MenuAction menuAction,
            boolean needHeader, boolean needFooter, boolean needAppHeader) {
        super();
        this.context = context;
        this.menuAction = menuAction;
        application = (ZhiyueApplication) context.getApplicationContext();
        zhiyueModel = ((ZhiyueApplication) context.getApplicationContext()).getZhiyueModel();
        this.slidingMenu = slidingMenu;
        menuView = new MenuView(context, needHeader, needFooter, needAppHeader);
        // The adapter starts empty, and setDynamicMenuItems supplies the clips later; it is given
        // this controller so item clicks can close the menu.
        mainMenuAdapter = new MainMenuAdapter(context, new ArrayList<ClipMeta>(0), menuView, menuAction, this);
        menuView.setMainMenuAdapter(mainMenuAdapter);
        loadData();
        initSlidingMenu();
    }

    private void initSlidingMenu() {
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow_sliding);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(context, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(menuView);
        slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                // The flag is checked and cleared only on open, after refreshMenuItem runs, so a
                // refresh requested while the menu is closed waits until the user next opens it.
                if (menuView != null && isNeedRefreshMenu()) {
                    Log.d(TAG, "isNeedRefreshMenu() = " + isNeedRefreshMenu());
                    refreshMenuItem();
                    setNeedRefreshMenu(false);
                }
            }
        });
        // Scheduled after the open listener is installed, so a result that arrives later is picked
        // up on the next open.
        delayRefreshMenu();
    }

    public boolean closeMenu() {
        // Returns whether a toggle happened; toggle is called only while the menu is showing, so
        // here it always closes the menu.
        if (slidingMenu != null && slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
            return true;
        }
        return false;
    }

    public void toggleMenu() {
        if (slidingMenu != null) {
            slidingMenu.toggle();
        }
    }

    /*
     * 设置动态菜单
     */
    private void setDynamicMenuItems() {
        Log.d(TAG, "setDynamicMenuItems()");
        // Passes the model's current clip list; the adapter copies it, and a null list shows as an
        // empty menu.
        mainMenuAdapter.resetClipMetas(zhiyueModel.getAppClips());
    }

    public void refreshMenuItem() {
        setDynamicMenuItems();
        updateUserInfo();
    }

    private boolean isUserAnonymous() {
        return zhiyueModel.isUserAnonymous();
    }

    /**
     * Rebinds the header with the current user and installs its three click listeners again; it
     * runs at construction, after a successful vendor query and on each menu refresh.
     */
    public void updateUserInfo() {
        User user = zhiyueModel.getUser();
        menuView.setUserInfo(user);
        menuView.setUserItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anonymity is checked at click time, not at bind time, so after a login the next
                // tap goes to the VIP info screen.
                if (isUserAnonymous())
                    menuAction.gotoLogin();
                else {
                    menuAction.gotoShowVipInfo(null);
                }
            }
        });

        menuView.setSettingsClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuAction.gotoSetting();
            }
        });
        menuView.setNewPostClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuAction.gotoPublish();
            }
        });
        // The publish button shows only for a signed-in admin; a null user hides it.
        menuView.setPublishVisible((user != null && !user.isAnonymous() && user.isAdmin()));
    }

    private void loadData() {
        updateUserInfo();

        // With no user yet, a VendorQueryTask runs, and the header is rebound on success only if a
        // user now exists.
        if (zhiyueModel.getUser() == null) {
            vendorQueryTask = new VendorQueryTask(context);
            vendorQueryTask.setCallback(new VendorQueryTask.Callback() {
                @Override
                public void success() {
                    if (zhiyueModel.getUser() != null)
                        updateUserInfo();
                }
            });
            vendorQueryTask.execute();
        }

        // Cached clips are shown at once; otherwise any earlier loader held here is cancelled
        // before a new one starts, so this controller runs at most one loader.
        if (zhiyueModel.getAppClips() != null) {
            setDynamicMenuItems();
        } else {
            if (getMenuItemsTask != null) {
                getMenuItemsTask.cancel(true);
            }
            getMenuItemsTask = new AppClipsLoader(zhiyueModel, ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST,
                    application.isNav(), application.isFixNav(), false).setCallback(new AppClipsLoader.Callback() {
                @Override
                public void handle(Exception error, ClipMetaList appClips) {
                    // On success the adapter reads the clips from the model again; appClips is
                    // only checked for null.
                    if (error == null && appClips != null) {
                        setDynamicMenuItems();
                    } else {
                        if (error != null) {
                            // Both error branches record the same trace and differ only in the
                            // notice shown. A null error with null clips shows nothing.
                            if (error instanceof NetworkUnusableException || error instanceof HttpException) {

                                ZhiyueEventTrace.startException(context, "Menu getAppClips - " + error.getMessage());
                                Notice.notifyNetWorkUnusable(context);
                            } else {
                                ZhiyueEventTrace.startException(context, "Menu getAppClips - " + error.getMessage());
                                Notice.notifyGetAppclipsFailed(context);
                            }
                        }

                    }

                }
            });
            getMenuItemsTask.execute();
        }
    }

    private void delayRefreshMenu() {
        // Runs only while app startup has not succeeded. It posts after 1000 ms to the current
        // thread's handler, runs checkAndUpdateAppClips on a background thread, and stores the
        // result as the refresh flag on the main thread.
        if (!application.isAppStartupSuccess()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... params) {
                            Log.d(TAG, "doInBackground THREAD ID = " + Thread.currentThread().getId());
                            return zhiyueModel.checkAndUpdateAppClips(application.isNav(), application.isFixNav());
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            super.onPostExecute(result);
                            Log.d(TAG, "onPostExecute THREAD ID = " + Thread.currentThread().getId());
                            // A false result also clears the application-level flag, because
                            // setNeedRefreshMenu writes both.
                            setNeedRefreshMenu(result);
                        }
                    }.execute();
                }
            }, 1000);
        }
    }

    // 标记是否需要刷新菜单，供打开菜单时使用
    private void setNeedRefreshMenu(boolean needRefreshMenu) {
        Log.d(TAG, "setNeedRefreshMenu = " + needRefreshMenu);
        this.needRefreshMenu.set(needRefreshMenu);
        // Mirrors the value into the application so that other components see the same refresh
        // request.
        application.setNeedRefreshMainMenu(needRefreshMenu);
    }

    public boolean isNeedRefreshMenu() {
        Log.d(TAG, "needRefreshMenu.get() = " + needRefreshMenu.get());
        Log.d(TAG, "application.needRefreshMainMenu() = " + application.needRefreshMainMenu());
        return (needRefreshMenu.get() || application.needRefreshMainMenu());
    }

    Object navigateLock = new Object();

    /**
     * First-run only: after delayOpenSecond seconds the menu is toggled open, showSecond seconds
     * later it is closed, and setUsed is called. The check inside the lock skips the toggle if the
     * first-run flag has changed in the meantime. Example: navigate(2, 3) opens the menu at 2 s
     * and closes it at 5 s.
     */
    public void navigate(final int delayOpenSecond, final int showSecond) {
        if (application.isFirstTime()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (navigateLock) {
                        if (application.isFirstTime()) {
                            toggleMenu();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    closeMenu();
                                }
                            }, showSecond * 1000);
                            application.setUsed();
                        }
                    }
                }
            }, delayOpenSecond * 1000);
        }
    }
}
