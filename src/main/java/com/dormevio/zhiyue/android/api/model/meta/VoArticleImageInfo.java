package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 话题的图片
 */
public class VoArticleImageInfo {
}
