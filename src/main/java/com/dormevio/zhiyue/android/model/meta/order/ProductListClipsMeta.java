/*
 * Read-only clip application state for a product. Which of the two clip lists is meaningful
 * depends on status, and neither list is checked for null here.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.ClipBasic;

import java.util.List;

/**
 * 商品申请上栏目的状态：0 审核中（clips 为申请的栏目），1 已通过（approved 为通过的栏目），2 未申请
 */
public class ProductListClipsMeta {
	int status;
	long applyTime;
	List<ClipBasic> clips;
	List<ClipBasic> approved;

	public int getStatus() {
		return status;
	}

	public long getApplyTime() {
		return applyTime;
	}

	public List<ClipBasic> getClips() {
		return clips;
	}

	public List<ClipBasic> getApproved() {
		return approved;
	}
}
