package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 相关文章
 */
public class VoArticleRelated {
}
