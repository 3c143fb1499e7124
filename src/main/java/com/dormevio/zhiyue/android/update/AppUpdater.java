/*
 * Downloads a new APK from a fixed URL, checks that its signing certificates match the installed
 * app's, and then starts the system package installer. `update` claims a process-wide download
 * flag and starts an `ApkDownloader` task. Unless the download runs in the background, it also
 * shows a full-screen progress dialog. The task streams the file on a worker thread and publishes
 * progress back to the callback. On the main thread it checks the result's size and signature
 * before calling `onSuccess`. `onSuccess` then either installs at once or asks the top activity's
 * user to confirm.
 */
package com.dormevio.zhiyue.android.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.http.HttpUtils_2;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppUpdater {
    /**
     * Shared by every `AppUpdater` instance, so only one APK download can run in the process at a
     * time; it is cleared when a task finishes or when the user cancels.
     */
    static AtomicBoolean DOWNLOADING = new AtomicBoolean(false);

    final String newVersionUrl;
    /**
     * Fixed at construction as the opposite of the initial `backgroundDownload`. Hiding the dialog
     * later does not change it, so failure notices still appear for downloads the user started
     * from the dialog.
     */
    boolean mannual;
    final String newVersionDesc;
    final ZhiyueApplication zhiyueApplication;
    final ZhiyueModel zhiyueModel;
    boolean forceUpdate;
    final Activity activity;
    View dialogRoot;
    Dialog downloadingDialog;
    /**
     * Starts from the constructor but turns true when the user hides the dialog. After that,
     * progress updates stop touching the dialog and success goes through a confirmation dialog
     * instead of installing directly.
     */
    boolean backgroundDownload;
    /**
     * Set only by the dialog's cancel button; once true, later progress and success callbacks do
     * nothing.
     */
    boolean canceled;

    public AppUpdater(String url, String desc, boolean backgroundDownload, boolean forceUpdate, Activity activity) {
        this.newVersionUrl = url;
        this.newVersionDesc = desc;
        this.zhiyueApplication = (ZhiyueApplication) activity.getApplication();
        this.zhiyueModel = this.zhiyueApplication.getZhiyueModel();
        this.backgroundDownload = backgroundDownload;
        this.mannual = !backgroundDownload;
        this.forceUpdate = forceUpdate;
        this.canceled = false;
        this.activity = activity;

        mRemoteView = new RemoteViews(zhiyueApplication.getApplicationContext().getPackageName(),
                R.layout.remote_view);
    }

    public void setDownloading(boolean downloading) {
        DOWNLOADING.set(downloading);
    }

    /**
     * Atomic test-and-set: returns true only for the caller that moves the shared flag from false
     * to true, so two concurrent `update` calls cannot both start downloading.
     */
    public boolean ifNotDownloadingThenSetDownloading() {
        return DOWNLOADING.compareAndSet(false, true);
    }

    /**
     * Does nothing if another download already holds the shared flag; otherwise the flag stays set
     * until `onPostExecute` or the cancel button clears it.
     */
    public void update(String downloadPath) {
        if (ifNotDownloadingThenSetDownloading()) {
            if (!backgroundDownload) {
                createDialog();
            }
            // Cancels any task this instance started earlier before `downloaderTask` is replaced,
            // so no stale task keeps writing the same APK file.
            cancle();
            downloaderTask = new ApkDownloader(downloadPath).setCallback(new DownloadCallback() {

                @Override
                public void onUpdateProgress(int percentage) {
                    try {
                        // `dialogRoot` exists only when `createDialog` ran, which happens only
                        // when `backgroundDownload` was false at start.
                        if (!canceled && !backgroundDownload) {
                            ((TextView) dialogRoot.findViewById(R.id.text_percentage)).setText("" + percentage);
                            ((ProgressBar) dialogRoot.findViewById(R.id.progressBar1)).setProgress(percentage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(final File newApkFile) {
                    ZhiyueEventTrace.updateApp(activity, "download success");
                    try {
                        // A cancelled download must not install or prompt, even if the task still
                        // completed.
                        if (canceled)
                            return;

                        if (!backgroundDownload) {
                            if (downloadingDialog != null) {
                                downloadingDialog.dismiss();
                                downloadingDialog = null;
                            }
                            installApk(newApkFile);
                        } else {
                            // In background mode the original activity may be gone, so the prompt
                            // is shown on whichever activity is on top. If there is none, the
                            // downloaded file is left unused.
                            final Activity activity = ActivityManager.getInstance().getTopActivity();
                            if (activity != null) {
                                // With a forced update the user may only install or exit the app;
                                // otherwise the dialog offers install only.
                                if (forceUpdate) {
                                    CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(),
                                            activity.getString(R.string.btn_update),
                                            activity.getString(R.string.perform_update_after_download_force),
                                            activity.getString(R.string.perform_update_btn),
                                            activity.getString(R.string.perform_exit_btn), false,
                                            new CuttDialog.ConfirmCallback() {

                                                @Override
                                                public void onClick(View view) {
                                                    installApk(newApkFile);
                                                }
                                            }, new CuttDialog.ConfirmCallback() {

                                                @Override
                                                public void onClick(View view) {
                                                    zhiyueApplication.finish(activity);
                                                }
                                            });
                                } else {
                                    CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(),
                                            activity.getString(R.string.btn_update),
                                            activity.getString(R.string.perform_update_after_download),
                                            activity.getString(R.string.perform_update_btn), false,
                                            new CuttDialog.ConfirmCallback() {

                                                @Override
                                                public void onClick(View view) {
                                                    installApk(newApkFile);
                                                }
                                            });
                                }
                            }
                        }
                    } catch (Exception e) {
                        ZhiyueEventTrace.updateApp(activity, "install fail");
                    }
                }
            });
            downloaderTask.execute();
        }
    }

    int remainSeconds = 1000;
    RemoteViews mRemoteView;

    /**
     * Builds a full-screen progress dialog with two buttons. Cancel stops the task and releases
     * the shared flag. The other button hides the dialog and switches to background mode while the
     * task keeps running.
     */
    public void createDialog() {
        downloadingDialog = new Dialog(activity, R.style.common_dialog);
        downloadingDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        dialogRoot = activity.getLayoutInflater().inflate(R.layout.downloading_update, null);

        dialogRoot.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                canceled = true;
                cancle();
                // Releases the flag here because, once `AsyncTask` is cancelled, `onPostExecute`
                // is not called, so the flag would otherwise stay set.
                setDownloading(false);
                if (downloadingDialog != null)
                    downloadingDialog.dismiss();
            }
        });

        // Hides the dialog and keeps downloading in the background
        dialogRoot.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backgroundDownload = true;
                if (downloadingDialog != null)
                    downloadingDialog.dismiss();
                Notice.notice(activity, R.string.background_downloading_notice);

            }
        });

        // Stretches the preview layout's minimum size to the display's width and height so the
        // dialog content fills the screen.
        if (activity instanceof Activity) {
            WindowManager wm = activity.getWindowManager();
            Display display = wm.getDefaultDisplay();
            ((LinearLayout) dialogRoot.findViewById(R.id.lay_preview)).setMinimumHeight(display.getHeight());
            ((LinearLayout) dialogRoot.findViewById(R.id.lay_preview)).setMinimumWidth(display.getWidth());
        }

        downloadingDialog.setContentView(dialogRoot);
        downloadingDialog.setCanceledOnTouchOutside(false);

        downloadingDialog.show();
    }

    /**
     * `cancel(true)` may interrupt the worker thread; the task's `isCancelled` checks then skip
     * writing and suppress the success path.
     */
    public void cancle() {
        if (downloaderTask != null)
            downloaderTask.cancel(true);
    }

    public interface DownloadCallback {
        void onSuccess(File file);

        void onUpdateProgress(int percentage);
    }

    private ApkDownloader downloaderTask;

    /**
     * Streams the APK into `<downloadPath>/newest.apk` on a worker thread. It reports progress
     * through `publishProgress`, and then reports success or failure on the main thread.
     */
    private class ApkDownloader extends AsyncTask<Void, Integer, DownloadResult> {
        DownloadCallback callback;
        final String downloadPath;
        int old = 0;
        /**
         * Total size as last reported by the stream callback; `onPostExecute` uses it to reject
         * truncated files.
         */
        int apkSize = 0;

        public ApkDownloader(String downloadPath) {
            this.downloadPath = downloadPath;
        }

        public ApkDownloader setCallback(DownloadCallback callback) {
            this.callback = callback;
            return this;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            callback.onUpdateProgress(values[0]);
        }

        // Publishes progress in steps of at least 10 percent
        HttpUtils_2.GetStreamCallback streamCallback = new HttpUtils_2.GetStreamCallback() {

            @Override
            public void onUpdateProgress(int size, int completeSize) {
                apkSize = size;
                // Example: with `size` 1000 and `completeSize` 150, `now` is 15. Because 15 >= 0 +
                // 10, it publishes 15 and sets `old` to 15; the next publish happens only once
                // `now` reaches 25 or more.
                int now = completeSize * 100 / size;
                if (now >= old + 10) {
                    old = now;
                    publishProgress(old);
                }
            }
        };

        @Override
        protected DownloadResult doInBackground(Void... params) {

            // `mkdir` creates only the last directory level, so the parent of `downloadPath` must
            // already exist.
            File dir = new File(downloadPath);
            if (!dir.exists())
                dir.mkdir();

            String apkName = downloadPath + File.separator + "newest.apk";

            File file = new File(apkName);
            // Removes any earlier download first, so a failed run never leaves an old APK under
            // the same name.
            file.delete();

            DownloadResult result = new DownloadResult();
            FileOutputStream fos = null;
            result.success = false;

            try {
                // Skips creating and writing the file if the task was cancelled before the worker
                // started.
                if (!this.isCancelled()) {
                    file.createNewFile();
                    fos = new FileOutputStream(file);

                    result.apkFile = file;
                    // `apkFile` is set before the transfer, so failure is shown only by `success`
                    // staying false or by `exception`.
                    result.success = zhiyueModel.getStream(newVersionUrl, fos, streamCallback);
                }
            } catch (IOException e) {
                result.exception = e;
            } catch (Exception e) {
                result.exception = e;
            } finally {
                if (fos != null)
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }

            return result;
        }

        @Override
        protected void onPostExecute(DownloadResult result) {
            super.onPostExecute(result);
            // Clears the shared flag before any result handling, so a new `update` may start even
            // if the callbacks below fail.
            setDownloading(false);
            if (result.success && callback != null && result.apkFile != null && !this.isCancelled()) {
                long fileLen = FileUtils.getLength(result.apkFile);
                // Accepts a file that is at most 1024 bytes short of the reported size. Example:
                // with `apkSize` 5,000,000, a 4,999,500-byte file passes, while a 4,998,000-byte
                // file takes the incomplete branch.
                if (fileLen <= 0 || fileLen >= apkSize - 1024) {
                    // A file whose certificates differ from the running app's is deleted and never
                    // handed to `onSuccess`.
                    if (hasSameSignature(result.apkFile)) {
                        callback.onSuccess(result.apkFile);
                    } else {
                        result.apkFile.delete();
                        ZhiyueEventTrace.updateApp(activity, "download apk failed:signature mismatch");
                        if (downloadingDialog != null && downloadingDialog.isShowing())
                            downloadingDialog.dismiss();
                        Activity topActivity = ActivityManager.getInstance().getTopActivity();
                        // Failure notices are shown only for downloads that were not started in
                        // background mode.
                        if (mannual && topActivity != null)
                            Notice.longNotice(topActivity, "下载出现错误，请您重新下载");
                    }
                } else {
                    if (downloadingDialog != null && downloadingDialog.isShowing())
                        downloadingDialog.dismiss();
                    Activity topActivity = ActivityManager.getInstance().getTopActivity();
                    if (mannual && topActivity != null)
                        Notice.longNotice(topActivity, "下载的安装包不完整，建议您重新下载");
                }
            } else {
                // Network and I/O failures end up here, and the exception message, when present,
                // is appended to the traced event.
                StringBuilder log = new StringBuilder("download apk failed");
                if (result.exception != null)
                    log.append(":").append(result.exception.getMessage());
                ZhiyueEventTrace.updateApp(activity, log.toString());

                if (downloadingDialog != null && downloadingDialog.isShowing())
                    downloadingDialog.dismiss();

                Activity topActivity = ActivityManager.getInstance().getTopActivity();
                if (mannual && topActivity != null)
                    Notice.longNotice(topActivity, "下载出现错误，请您重新下载");
            }

        }

    }

    private class DownloadResult {
        boolean success;
        Exception exception;
        File apkFile;
    }

    /**
     * Returns true only when the archive's certificate array equals the installed package's array
     * element by element and in order. A missing or empty archive signature list, or any
     * exception, yields false.
     */
    private boolean hasSameSignature(File apkFile) {
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0)
                return false;
            PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks the signature again right before launching, because the confirmation dialogs call
     * this later and the file could have changed in between. A missing file or a mismatch means
     * nothing is launched.
     */
    private void installApk(File file) {
        if (file.exists() && hasSameSignature(file)) {
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file://" + file.toString()),
                    "application/vnd.android.package-archive");
            this.activity.startActivity(intent);
        }
    }

}
