package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 发现页的分组
 */
public class VoDiscoverGroup {
}
