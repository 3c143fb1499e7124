package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 分享信息
 */
public class VoShareInfo {
}
