/*
 * Icon side is half of the item's shorter side, using integer division: 320 by 250 gives 125.
 */
package com.dormevio.zhiyue.android.view.navigation.model.calculater;

import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;

/**
 * 分格菜单格子里的图标：取格子短边的一半
 */
public class SplitItemImgCalculater {

	public static ItemSize calculate(ItemSize itemSize) {
		return new ItemSize(Math.min(itemSize.getWidth(), itemSize.getHeight()) / 2);
	}
}
