/*
 * Saves a draft and confirms it to the user. The draft is added to the manager on the calling
 * thread, so the later flush includes it. The flush runs on a background AsyncTask thread, and the
 * "草稿已保存" notice is shown on the UI thread only after the flush has finished.
 */
package com.dormevio.zhiyue.android.service.draft;

import android.app.Activity;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.utils.Notice;

public class DraftUtils {

    protected static void trySave(final Activity activity, final DraftManager draftManager, Draft draft) {
        draftManager.addDraft(draft);

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                // Runs off the main thread, so any manager state it reads must tolerate access
                // from another thread.
                draftManager.flush();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                Notice.notice(activity, "草稿已保存");
            }
        }.execute();
    }
}
