package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 文章的计数
 */
public class VoArticleCount {
}
