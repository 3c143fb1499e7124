/*
 * Asks the server for the latest app version off the main thread, compares it with the installed
 * version name, and reports the outcome through a `Callback`. Version strings become doubles via
 * `getVersion`, which keeps only major and minor. `check` starts a `CheckTask` only when the
 * installed version parsed to a positive number.
 */
package com.dormevio.zhiyue.android.update;

import android.content.Context;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.AppVersion;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;

import org.apache.http.HttpException;

public class VersionChecker {

    static final String LOG = "VersionChecker";

    final ZhiyueModel zhiyueModel;

    /**
     * Raised to the server's version whenever a newer one is found, so a later `check` on the same
     * instance reports that version as not new.
     */
    double curVersion;

    Callback callback;

    public VersionChecker(ZhiyueModel zhiyueModel, Context context) {
        this.zhiyueModel = zhiyueModel;
        this.curVersion = getVersion(SystemManagers.getVerName(context));
    }

    public VersionChecker setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public void check() {
        Log.d(LOG, "check new version, old version = " + curVersion);
        // `getVersion` returns -1 for a null or unparsable name, and in that case no request is
        // made and no callback fires.
        if (curVersion > 0)
            new CheckTask(zhiyueModel).execute();
    }

    private class CheckResult {
        final Boolean hasNewVersion;
        final AppVersion appVersion;
        final Exception exception;

        private CheckResult(Boolean hasNewVersion, AppVersion appVersion, Exception exception) {
            this.hasNewVersion = hasNewVersion;
            this.appVersion = appVersion;
            this.exception = exception;
        }

    }

    /**
     * The worker thread fetches and compares versions. On the main thread, exactly one callback
     * method is called, provided a callback is set.
     */
    private class CheckTask extends AsyncTask<Void, Void, CheckResult> {
        final ZhiyueModel zhiyueModel;

        private CheckTask(ZhiyueModel zhiyueModel) {
            this.zhiyueModel = zhiyueModel;
        }

        @Override
        protected CheckResult doInBackground(Void... params) {
            AppVersion appVersion = null;
            boolean hasNewVersion = false;
            Exception exception = null;
            try {
                appVersion = zhiyueModel.appVerion();
                Log.d(LOG, "query app version");
                if (appVersion != null && StringUtils.isNotBlank(appVersion.getVersion())) {
                    // Example: a current "2.3" maps to 2.75 and a server "2.10" maps to about
                    // 2.909, so 2.10 counts as newer.
                    double newVersion = getVersion(appVersion.getVersion());
                    Log.d(LOG, "query app version, newVersion = " + newVersion);
                    double oldVersion = curVersion;
                    if (oldVersion < newVersion)
                        curVersion = newVersion;
                    hasNewVersion = oldVersion < newVersion;
                } else {
                    Log.d(LOG, "no new version");
                }
            } catch (HttpException e) {
                Log.d(LOG, "query app version " + e);
                exception = e;
            } catch (DataParserException e) {
                Log.d(LOG, "query app version " + e);
                exception = e;
            }
            return new CheckResult(hasNewVersion, appVersion, exception);
        }

        @Override
        protected void onPostExecute(CheckResult result) {
            super.onPostExecute(result);
            // A new version wins over a recorded exception. Otherwise an exception goes to
            // `onError`, and an empty or blank response goes to `noNewVersion`.
            if (result.hasNewVersion && result.appVersion != null && callback != null && !this.isCancelled()) {
                Log.d(LOG, "got new version");
                callback.newVersion(result.appVersion.getMinVer(), result.appVersion.getUrl(),
                        result.appVersion.getVersion(), result.appVersion.getChanges());
            } else {
                Log.d(LOG, "no new version");
                if (callback != null) {
                    if (result.exception != null)
                        callback.onError(result.exception);
                    else
                        callback.noNewVersion();
                }
            }
        }

    }

    /**
     * Returns -1 for null input or for any parse failure, such as a non-numeric part.
     */
    private static double getVersion(String version) {
        double newVersion;
        if (version == null)
            newVersion = -1;
        else
            try {
                String formatted = formatVersion(version);
                int indexOfDot = formatted.indexOf(".");
                if (indexOfDot == -1) {
                    newVersion = Integer.parseInt(formatted.trim());
                } else {
                    int major = Integer.parseInt(formatted.substring(0, indexOfDot).trim());
                    // The minor value is mapped by `minor / (minor + 1.0)`, which grows with
                    // `minor` but stays below 1. So "1.9" gives 1.9, and "1.0" gives exactly 1.0.
                    int minor = Integer.parseInt(formatted.substring(indexOfDot + 1).trim());
                    // maps minor into [0, 1) while keeping numeric order
                    newVersion = major + minor / (minor + 1.0);
                }
            } catch (Exception e) {
                newVersion = -1;
            }
        return newVersion;
    }

    // Keeps only the "major.minor" part of the version string
    private static String formatVersion(String version) {
        // Example: "3.2.15" is cut at its second dot to "3.2", while "3" and "3.2" pass through
        // unchanged.
        int indexOfDot = version.indexOf(".");
        if (indexOfDot != -1) {
            int indexOfDot1 = version.indexOf(".", indexOfDot + 1);
            if (indexOfDot1 != -1) {
                version = version.substring(0, indexOfDot1);
            }
        }
        return version;
    }

    /**
     * Implemented by the caller to receive the single outcome of a `check`. All three methods run
     * on the main thread from `onPostExecute`.
     */
    public interface Callback {

        void newVersion(String minVer, String url, String newVersion, String changes);

        void onError(Exception exception);

        void noNewVersion();
    }
}
