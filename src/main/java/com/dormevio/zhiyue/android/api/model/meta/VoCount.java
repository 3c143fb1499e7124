package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 话题或来源的计数
 */
public class VoCount {
}
