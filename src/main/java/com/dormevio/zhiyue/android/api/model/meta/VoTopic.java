package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 话题
 */
public class VoTopic {
}
