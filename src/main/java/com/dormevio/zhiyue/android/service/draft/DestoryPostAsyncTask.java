/*
 * Deletes a contribution off the main thread and hands the resulting message to an optional
 * callback on the main thread.
 */
package com.dormevio.zhiyue.android.service.draft;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

/**
 * 删除一条帖子/投稿
 */
public class DestoryPostAsyncTask extends AsyncTask<String, Void, ActionMessage> {

    public interface Callback {
        void handle(ActionMessage message);
    }

    final ZhiyueModel zhiyueModel;
    Callback callback;

    public DestoryPostAsyncTask(ZhiyueModel zhiyueModel) {
        this.zhiyueModel = zhiyueModel;
    }

    public DestoryPostAsyncTask setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected ActionMessage doInBackground(String... contribIds) {
        try {
            // Only the first id is used; calling execute with no ids throws inside the try and so
            // reports failure.
            ActionMessage message = zhiyueModel.destoryContrib(contribIds[0]);
            if (message != null) {
                return message;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An exception and a null reply both produce code -1, so onPostExecute never receives
        // null.
        return new ActionMessage(-1, "删除失败");
    }

    @Override
    protected void onPostExecute(ActionMessage message) {
        super.onPostExecute(message);
        if (callback != null) {
            callback.handle(message);
        }
    }
}
