/*
 * Mutable holder that groups the objects a menu adapter needs: context, inflater, menu action,
 * image fetcher, resource-id sets, item and image sizes, a counts manager and a model. It declares
 * no constructor, so every object field starts null until its setter is called. Readers must not
 * assume any field is set.
 */
package com.dormevio.zhiyue.android.view.navigation.model.pojo;

import android.content.Context;
import android.view.LayoutInflater;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;

/**
 * Plain getters and setters with no validation: a setter accepts null and overwrites the previous
 * value.
 */
public class MenuAdapterContext {
	private Context context;
	private IMenuAction menuAction;
	private ZhiyueScopedImageFetcher imageFetcher;
	private LayoutInflater inflater;
	/**
	 * The three ItemResIds, ItemImgResIds and ItemBgResIds sets are kept apart, so each must be
	 * set separately.
	 */
	private ItemResIds resIds;
	private ItemImgResIds imgResIds;
	private ItemBgResIds bgResIds;

	/**
	 * itemSize and imgSize are independent; setting one does not update the other, even though
	 * ImageSize can be built from an ItemSize.
	 */
	private ItemSize itemSize;
	private ImageSize imgSize;
	/**
	 * Defaults to false until setForceDefaultIm is called; the initializer only restates the Java
	 * default.
	 */
	private boolean forceDefaultIm = false;
	private AppCountsManager appCountsManager;
	/**
	 * An int field, so it reads as 0 until setCueSize is called.
	 */
	private int cueSize;
	private ZhiyueModel zhiyueModel;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public IMenuAction getMenuAction() {
		return menuAction;
	}

	public void setMenuAction(IMenuAction menuAction) {
		this.menuAction = menuAction;
	}

	public ZhiyueScopedImageFetcher getImageFetcher() {
		return imageFetcher;
	}

	public void setImageFetcher(ZhiyueScopedImageFetcher imageFetcher) {
		this.imageFetcher = imageFetcher;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	public void setInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public ItemResIds getResIds() {
		return resIds;
	}

	public void setResIds(ItemResIds resIds) {
		this.resIds = resIds;
	}

	public ItemImgResIds getImgResIds() {
		return imgResIds;
	}

	public void setImgResIds(ItemImgResIds imgResIds) {
		this.imgResIds = imgResIds;
	}

	public ItemBgResIds getBgResIds() {
		return bgResIds;
	}

	public void setBgResIds(ItemBgResIds bgResIds) {
		this.bgResIds = bgResIds;
	}

	public ItemSize getItemSize() {
		return itemSize;
	}

	public void setItemSize(ItemSize itemSize) {
		this.itemSize = itemSize;
	}

	public ImageSize getImgSize() {
		return imgSize;
	}

	public void setImgSize(ImageSize imgSize) {
		this.imgSize = imgSize;
	}

	public boolean isForceDefaultIm() {
		return forceDefaultIm;
	}

	public void setForceDefaultIm(boolean forceDefaultIm) {
		this.forceDefaultIm = forceDefaultIm;
	}

	public AppCountsManager getAppCountsManager() {
		return appCountsManager;
	}

	public void setAppCountsManager(AppCountsManager appCountsManager) {
		this.appCountsManager = appCountsManager;
	}

	public int getCueSize() {
		return cueSize;
	}

	public void setCueSize(int cueSize) {
		this.cueSize = cueSize;
	}

	public ZhiyueModel getZhiyueModel() {
		return zhiyueModel;
	}

	public void setZhiyueModel(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}
}
