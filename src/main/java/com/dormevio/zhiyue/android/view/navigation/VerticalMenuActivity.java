/*
 * Sets up a menu screen that shows the app's clips in a vertical grid between a header and a
 * footer, built on AbstractMenuActivity. onCreate passes the layout to onAbstractCreate, and the
 * initViewController override creates paper, footer and header controllers on views from that
 * layout. The footer and header are registered for user info updates and the paper for menu
 * switching. createContext bundles the activity, menu action, image fetcher, item layouts and
 * computed sizes that the grid controller needs.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.navigation.controller.VerticalMenuFooterViewController;
import com.dormevio.zhiyue.android.view.navigation.controller.VerticalMenuHeaderController;
import com.dormevio.zhiyue.android.view.navigation.controller.VerticalMenuPaperController;
import com.dormevio.zhiyue.android.view.navigation.model.calculater.GridCalculater;
import com.dormevio.zhiyue.android.view.navigation.model.getter.VerticalImgGetter;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ImageSize;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemResIds;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.MenuAdapterContext;

public class VerticalMenuActivity extends AbstractMenuActivity {	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onAbstractCreate(savedInstanceState, R.layout.nav_vertical_grid);
	}
	
	/**
	 * Empty override: this screen sets no background.
	 */
	@Override
	protected void setBackGround(){
	}
	
	@Override
	protected void initViewController(Bundle savedInstanceState){		
		
		//初始化菜单区域
		GridView paper = (GridView) this.findViewById(R.id.nav_grid_pager);
		// The clip list is read from the model once, when the controller is created.
		VerticalMenuPaperController paperController = new VerticalMenuPaperController(createContext(),application.getZhiyueModel().getAppClips(),paper);
		
		//初始化底部区域
		ViewGroup footer = (ViewGroup) this.findViewById(R.id.footer);
		VerticalMenuFooterViewController menuFooterViewController = new VerticalMenuFooterViewController(footer,this.application,this.menuAction,scopedImageFetcher);
				
		//初始化顶部区域
		ViewGroup header  = (ViewGroup) this.findViewById(R.id.header);
		VerticalMenuHeaderController headerController = new VerticalMenuHeaderController(header,this.application,this.menuAction);
	
		TextView titleView = (TextView) this.findViewById(R.id.nav_vertical_title);
		titleView.setText(this.application.getAppChName());
		
		//添加更新数依赖
		this.addUserInfo(menuFooterViewController);
		this.addUserInfo(headerController);
		//添加菜单切换依赖
		this.addChanger(paperController);
	}
	
	
	/**
	 * 获取上下文信息
	 */
	private MenuAdapterContext createContext(){
		// Builds a new context on each call.
		MenuAdapterContext menuAdapterContext = new MenuAdapterContext();
		menuAdapterContext.setContext(this);
		menuAdapterContext.setMenuAction(menuAction);
		menuAdapterContext.setImageFetcher(scopedImageFetcher);
		menuAdapterContext.setInflater(this.getLayoutInflater());
		menuAdapterContext.setResIds(new ItemResIds(R.layout.nav_vertical_grid_item,R.layout.nav_vertical_grid_item_sp));
		menuAdapterContext.setImgResIds(VerticalImgGetter.get());
		// No background resource ids are supplied; forced default images are turned on below.
		menuAdapterContext.setBgResIds(null);
		// Item size is computed with the cue-out offset dimension, while the image size below uses
		// the calculation without an offset.
		menuAdapterContext.setItemSize(GridCalculater.calculate(this, this.application.getResources().getDimensionPixelSize(R.dimen.cue_out_offset)));
		menuAdapterContext.setImgSize(new ImageSize(GridCalculater.calculate(this),false));
		menuAdapterContext.setForceDefaultIm(true);
		menuAdapterContext.setAppCountsManager(this.application.getZhiyueModel().getAppCountsManager());
		menuAdapterContext.setZhiyueModel(this.application.getZhiyueModel());
		return menuAdapterContext;
	}
}
