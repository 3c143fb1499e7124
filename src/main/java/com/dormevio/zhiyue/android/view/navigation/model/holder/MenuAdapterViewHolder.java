/*
 * Plain holder for one menu cell's views and the column it shows; BackgroundSetter reads root, and
 * TextSetter reads the name, description and text-root views, each checking for null first.
 */
package com.dormevio.zhiyue.android.view.navigation.model.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

/**
 * 菜单格子的视图
 */
public class MenuAdapterViewHolder {
	public ClipMeta.ColumnType dataType;
	public ImageView img;
	public TextView clipNameView;
	public TextView clipDescView;
	public View root;
	public View textRoot;
	public ClipMeta clipMeta;
}
