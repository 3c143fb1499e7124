/*
 * Saves a bitmap to a new file in the given directory and uploads that file through the model. It
 * then reports one of three outcomes to a callback: the uploaded image's name together with the
 * bitmap, the server's error message, or the caught exception.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.FileUtils;

import java.io.File;

public class UploadAvatarTask extends AsyncTask<Void, Void, UploadAvatarTask.Result> {

    private ZhiyueModel zhiyueModel;
    private Bitmap bitmap;

    UploadAvatarCallback callback;
    private File dir;

    public UploadAvatarTask(ZhiyueModel zhiyueModel, Bitmap bitmap, File dir) {
        this.zhiyueModel = zhiyueModel;
        this.bitmap = bitmap;
        this.dir = dir;
    }

    public UploadAvatarTask setCallback(UploadAvatarCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected Result doInBackground(Void... voids) {
        Result result = new Result();
        try {
            // The millisecond timestamp keeps each file name distinct, giving the directory path
            // followed by crop- and the current time in milliseconds.
            String avatarPath = dir.getAbsolutePath()
                    + File.separator
                    + "crop-"
                    + System.currentTimeMillis();
            FileUtils.writeBitmapToFile(bitmap, new File(avatarPath));
            ActionMessage e = zhiyueModel.uploadImage(avatarPath, 0);
            // A non-zero code is a failure whose message is passed on. With code 0, the message
            // field carries the uploaded image's name instead.
            if (e.getCode() != 0)
                result.message = e.getMessage();
            else {
                result.name = e.getMessage();
                result.bitmap = bitmap;
            }
        } catch (Exception e) {
            result.e = e;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        // A cancelled task never calls the callback.
        if (callback != null && !isCancelled())
            callback.handle(result.bitmap, result.name, result.message, result.e);
    }

    public static interface UploadAvatarCallback {
        void handle(Bitmap bitmap, String name, String message, Exception e);
    }

    public class Result {
        Bitmap bitmap;
        String name;
        String message;
        Exception e;
    }

}
