package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 频道
 */
public class VoChannel {
}
