package com.dormevio.zhiyue.android.utils.bitmap;

/**
 * 应用里的后台任务基类，与 android.os.AsyncTask 相同
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
