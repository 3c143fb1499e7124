package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 文章里的视频
 */
public class VideoBvo {
}
