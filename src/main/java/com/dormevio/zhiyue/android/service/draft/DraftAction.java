/*
 * Uploads one draft and returns the server's result of type T.
 */
package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.model.meta.draft.Draft;

/**
 * 上传一种草稿，返回服务器的结果
 */
public interface DraftAction<T> {

    T upload(Draft draft);
}
