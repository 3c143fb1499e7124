package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.api.model.meta.MyFeedback;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.activity.chatting.CycleScheduler;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * While the app is in use and a user id is set, reloads the app counts on a background cycle about
 * every 15 minutes. It then rebroadcasts the badge counts.
 */
public class NewMessageChecker {

    static final String TAG = "NewMessageChecker";

    /**
     * 15 * 60 * 1000 = 900,000 ms between checks.
     */
    final static long duration = 15 * 60 * 1000L;

    final ZhiyueModel zhiyueModel;
    final Context context;

    /**
     * Set by wakeUp() to end the current sleep early. It is cleared at the start of each sleep.
     */
    final AtomicBoolean wakeup = new AtomicBoolean(false);
    CycleScheduler scheduler;

    /**
     * Guards only oldCounts, so readers can run concurrently.
     */
    ReentrantReadWriteLock appCountLocker = new ReentrantReadWriteLock();

    public NewMessageChecker(Context context, ZhiyueModel zhiyueModel) {
        this.zhiyueModel = zhiyueModel;
        this.context = context;
    }

    public boolean isRuning() {
        return scheduler != null && scheduler.isRuning();
    }

    public boolean isScheduled() {
        return scheduler != null && scheduler.isScheduled();
    }

    /**
     * Cancels any running cycle first, and only the newest scheduler is referenced. The task
     * sleeps only after checkBackground returns true.
     */
    public void checkCycle() {
        stop();
        scheduler = new CycleScheduler(true);
        scheduler.schedule(new CycleScheduler.Runnable() {
            @Override
            public void run(Object context) {
                if (checkBackground())
                    sleep(duration);
            }
        }, 0, null);
    }

    AppCounts oldCounts;

    public AppCounts getOldCounts() {
        try {
            appCountLocker.readLock().lock();
            return oldCounts;
        } finally {
            appCountLocker.readLock().unlock();
        }
    }

    public void setOldCounts(AppCounts appCounts) {
        try {
            appCountLocker.writeLock().lock();
            this.oldCounts = appCounts;
        } finally {
            appCountLocker.writeLock().unlock();
        }
    }

    /**
     * Synchronized so that two checks never overlap. Returns false only after stopping because the
     * app is not in use. A cancel, a missing user, null counts or a failed reload all return true.
     */
    private synchronized boolean checkBackground() {
        ZhiyueApplication app = (ZhiyueApplication) context.getApplicationContext();
        if (!app.isAppInUse()) {
            stop();
            return false;
        }

        if (scheduler.isCanceled())
            return true;

        if (zhiyueModel.getUserId() == null) {
            return true;
        }

        try {
            AppCounts counts = zhiyueModel.getAppCountsManager().reloadAppCounts(zhiyueModel.getUserId());
            if (counts == null)
                return true;
            // Badge work is handed to newMessageHandler, so it runs on the Looper that handler was
            // built on rather than the scheduler thread.
            newMessageHandler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    public void onAppCountChange() {
        newMessageHandler.sendEmptyMessage(0);
    }

    /**
     * Created in a field initializer, so it binds to the Looper of the thread that constructs this
     * checker. Badges are reset and then rebuilt from the cached counts. Anonymous users get only
     * app clips. oldCounts is updated only when counts are non-null.
     */
    Handler newMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
            BadgeBroadcast.resetAll(context);
            AppCounts counts = zhiyueModel.getAppCountsManager().getAppCounts(zhiyueModel.getUserId());
            if (counts != null) {
                if (!zhiyueModel.isUserAnonymous()) {
                    BadgeBroadcast.broadcastUserCenterMessage(context, counts.getUser(), true);
                    if (counts.getUser() != null) {
                        BadgeBroadcast.broadcastUserCenterShops(context, counts.getUser().getShops(), true);
                        BadgeBroadcast.broadcastUserCenterOrders(context, counts.getUser().getOrders(), true);
                    }
                    MyFeedback feedback = counts.getContrib();
                    if (feedback != null)
                        BadgeBroadcast.broadcastUserContribMessage(context, feedback.getContribCount(), true);

                    Map<String, Integer> tasks = counts.getTasks();
                    BadgeBroadcast.broadcastChattingMessages(context, tasks, true);

                    AppCounts.ChattingInfo chattingInfo = counts.getMp();
                    if (chattingInfo != null) {
                        List<ChattingTask> tasklist = chattingInfo.getChanges();
                        if (tasklist != null && tasklist.size() > 0) {
                            // merge chatting task info
                            zhiyueModel.getChattingMessageManagers().getManagers(zhiyueModel.getUserId()).megerChattingTask(tasklist);
                            // send notify to page
                            tasklistChangedHandler.sendEmptyMessage(0);
                        }
                    }
                    // The level-up flag is cleared only once a top activity shows the dialog.
                    // Without one, a later pass tries again.
                    if (counts.getUser() != null && zhiyueModel.getAppCountsManager().isUserLevelUp()) {
                        Activity activity = ActivityManager.getInstance().getTopActivity();
                        if (activity != null) {
                            GradeDialog dialog = new GradeDialog(activity);
                            dialog.show(counts.getUser().getLevel(), counts.getUser().getLevelGap());
                            zhiyueModel.getAppCountsManager().setUserLevelUp(false);
                        }
                    }
                }

                BadgeBroadcast.broadcastAppClips(context, zhiyueModel.getAppClips(), true);

                setOldCounts(counts);
            }
        }

    };

    /**
     * Passes chatting-task changes to the application on this handler's thread.
     */
    Handler tasklistChangedHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.d(TAG, "onChattingTaskListChanged()");
            ZhiyueApplication app = (ZhiyueApplication) context.getApplicationContext();
            app.onChattingTaskListChanged();
        }
    };

    public void stop() {
        if (scheduler != null)
            scheduler.cancel();
    }

    public void wakeUp() {
        wakeup.set(true);
    }

    /**
     * Sleeps in 1-second steps so that a cancel or wakeUp takes effect within about a second. For
     * example, 900,000 ms / 1000 = 900 steps. An interrupt retries one step, and a second
     * interrupt skips ahead.
     */
    private void sleep(long period) {
        int item = 1000;
        wakeup.set(false);
        for (long i = 0, max = period / item; i < max; ++i) {
            try {
                if (!sleepImp(item))
                    break;
            } catch (InterruptedException e) {
                e.printStackTrace();
                try {
                    if (!sleepImp(item))
                        break;
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns false, which ends the sleep, once the scheduler is canceled or a wake-up was
     * requested.
     */
    private boolean sleepImp(long item) throws InterruptedException {
        if (scheduler.isCanceled() || wakeup.get())
            return false;

        Thread.sleep(item);
        return true;
    }
}
