package com.dormevio.zhiyue.android.view.activity.article;

/**
 * 普通文章页（布局 article_standard，见 ArticleActivityBase）
 */
public class ArticleActivity extends ArticleActivityBase {
}
