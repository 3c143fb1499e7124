package com.dormevio.zhiyue.android.model.meta.app;

/**
 * portal/all 返回的一项
 */
public class PortalAllItem {
}
