/*
 * Builds view holders from an inflated photo_item view by looking up its child views by id. Each
 * variant fills more fields, and the delete and combined variants also make the views they add
 * visible.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.model.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

public class ImgFactory {

	public static BaseImgHolder createBase(View view) {
		BaseImgHolder holder = new BaseImgHolder();
		holder.setItem(view.findViewById(R.id.photo_grid_item));
		holder.setImg((ImageView) view.findViewById(R.id.grid_item_img));
		return holder;
	}
	
	/**
	 * Leaves the number label's visibility as inflated; PhotoAdapter decides when to show it.
	 */
	public static NumberHolder createNumber(View view) {
		NumberHolder holder = new NumberHolder();
		holder.setItem(view.findViewById(R.id.photo_grid_item));
		holder.setImg((ImageView) view.findViewById(R.id.grid_item_img));
		holder.setNumber((TextView) view.findViewById(R.id.grid_offset));
		return holder;
	}

	public static DeleteHolder createDelete(View view) {
		DeleteHolder holder = new DeleteHolder();
		holder.setItem(view.findViewById(R.id.photo_grid_item));
		holder.setImg((ImageView) view.findViewById(R.id.grid_item_img));
		holder.setDelete((ImageView) view.findViewById(R.id.btn_delete));
		holder.getDelete().setVisibility(View.VISIBLE);
		return holder;
	}

	/**
	 * Used for the selected-image row, where every thumbnail shows both its delete button and its
	 * position number.
	 */
	public static ComImgHolder createCom(View view) {
		ComImgHolder holder = new ComImgHolder();
		holder.setItem(view.findViewById(R.id.photo_grid_item));
		holder.setImg((ImageView) view.findViewById(R.id.grid_item_img));
		holder.setDelete((ImageView) view.findViewById(R.id.btn_delete));
		holder.getDelete().setVisibility(View.VISIBLE);
		holder.setNumber((TextView) view.findViewById(R.id.grid_offset));
		holder.getNumber().setVisibility(View.VISIBLE);
		return holder;
	}
}
