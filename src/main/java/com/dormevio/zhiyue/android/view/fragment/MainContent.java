/*
 * Base for home content sections. It holds the activity, the display metrics read once at
 * construction and a card list for subclasses; initView is left for subclasses to build the views.
 */
package com.dormevio.zhiyue.android.view.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页内容区：持有所在页面、屏幕尺寸和要显示的文章
 */
public abstract class MainContent {

	protected final Activity activity;
	protected final DisplayMetrics displayMetrics;
	/**
	 * The list object is final; only its contents change.
	 */
	protected final List<CardMetaAtom> data = new ArrayList<CardMetaAtom>();

	public MainContent(Activity activity) {
		this.activity = activity;
		this.displayMetrics = activity.getResources().getDisplayMetrics();
	}

	protected Resources getResources() {
		return activity.getResources();
	}

	protected abstract void initView();
}
