/*
 * Toggles one view between visible and GONE, so hiding also frees its layout space.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.view.View;

public class SwitchVisibleView {
	
	final View root;
	
	public SwitchVisibleView(View root){
		this.root = root;
	}
	
	public void show(){
		root.setVisibility(View.VISIBLE);
	}
	
	public void hide(){
		root.setVisibility(View.GONE);
	}

}
