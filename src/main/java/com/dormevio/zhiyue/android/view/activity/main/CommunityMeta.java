package com.dormevio.zhiyue.android.view.activity.main;

/**
 * 社区页的跳转数据：通知内容和草稿，与 MainMeta 相同
 */
public class CommunityMeta extends MainMeta {
}
