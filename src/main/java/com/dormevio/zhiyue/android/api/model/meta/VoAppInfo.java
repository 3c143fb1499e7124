package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 应用信息
 */
public class VoAppInfo {
}
