/*
 * Fills a menu cell's name and description and hides its whole text area for show type 3; a holder
 * view that is absent is skipped.
 */
package com.dormevio.zhiyue.android.view.navigation.model.setter;

import android.content.res.Resources;
import android.view.View;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.navigation.model.holder.MenuAdapterViewHolder;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;

/**
 * 格子上的栏目名和说明；大图样式的格子不显示文字
 */
public class TextSetter {

	public static void set(MenuAdapterViewHolder holder, ClipMeta clip, ItemSize itemSize, Resources res) {
		if (holder.clipNameView != null) {
			holder.clipNameView.setText(clip.getName());
			// The name is capped at the cell width from itemSize, so a long name cannot widen the
			// cell.
			holder.clipNameView.setMaxWidth(itemSize.getWidth());
		}
		if (holder.clipDescView != null) {
			String desc = clip.getDesc();
			// A blank description collapses its view with GONE instead of leaving an empty line
			// under the name.
			if (StringUtils.isNotBlank(desc)) {
				holder.clipDescView.setText(desc);
				holder.clipDescView.setVisibility(View.VISIBLE);
			} else {
				holder.clipDescView.setVisibility(View.GONE);
			}
		}
		if (holder.textRoot != null) {
			holder.textRoot.setVisibility(clip.getShowType() == 3 ? View.GONE : View.VISIBLE);
		}
	}
}
