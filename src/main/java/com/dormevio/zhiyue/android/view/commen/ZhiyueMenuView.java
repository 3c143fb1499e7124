/*
 * A LinearLayout that inflates the given layout resource into itself on construction, making that
 * layout's views its children.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class ZhiyueMenuView extends LinearLayout{
	
	View root;
	
	/**
	 * Initialized after super(context) returns, so getContext() is already available here.
	 */
	LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
	public ZhiyueMenuView(Context context, int layout_menu_nav) {
		super(context);
		inflater.inflate(layout_menu_nav, this);
	}

}
