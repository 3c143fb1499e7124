package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 收藏的话题或来源
 */
public class VoFavorite {
}
