/*
 * Runnable whose run simply delegates to runImpl, which subclasses implement.
 */
package com.dormevio.zhiyue.android.service.draft;

/**
 * 在后台线程里上传一条草稿
 */
public abstract class AbstractUploader implements Runnable {

    @Override
    public void run() {
        runImpl();
    }

    public abstract void runImpl();
}
