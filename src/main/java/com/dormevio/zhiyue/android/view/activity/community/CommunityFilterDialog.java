/*
 * A top-anchored dialog whose content is a run of adapter views separated by thin splitter lines.
 * Builder.create inflates the layout, fills contentRoot from the adapter, then sizes and positions
 * the window, so the builder's setAdapter and setMarginTop must be called before create.
 * getItemView maps an item index back to its child through the alternating item and splitter
 * order.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;

public class CommunityFilterDialog extends Dialog {

	ViewGroup root;
	ViewGroup contentRoot;

	public CommunityFilterDialog(Context context) {
		super(context);
	}

	public CommunityFilterDialog(Context context, int theme) {
		super(context, theme);
	}

	protected CommunityFilterDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * Index 2 maps to child 4, because the children run item 0, splitter, item 1, splitter, item
	 * 2; the last item has no trailing splitter.
	 */
	public View getItemView(int index) {
		// items and splitters alternate in contentRoot
		int realIndex = index * 2;
		return contentRoot.getChildAt(realIndex);
	}

	static public class Builder {

		public interface Adapter {
			public int getCount();

			public View getView(int index);
		}

		final static int gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

		CommunityFilterDialog dialog;
		Adapter adapter;
		/**
		 * Window y offset from the top, in pixels; it stays 40 unless setMarginTop is called.
		 */
		int marginTop = 40;

		public CommunityFilterDialog create(Context context) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.dialog = new CommunityFilterDialog(context, R.style.common_dialog);
			ViewGroup root = (ViewGroup) inflater.inflate(R.layout.dialog_community_filter, null);
			dialog.root = root;
			dialog.contentRoot = (ViewGroup) root.findViewById(R.id.root);
			dialog.setContentView(dialog.root);
			// A null adapter throws here, since setAdapter reads its count.
			setAdapter();
			setMarginTop();
			return dialog;
		}

		public Builder setMarginTop(int marginTop) {
			this.marginTop = marginTop;
			return this;
		}

		public Builder setAdapter(Adapter adapter) {
			this.adapter = adapter;
			return this;
		}

		private void setMarginTop() {
			Window window = dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			// Width is a fixed 380 pixels whatever the screen density, while height wraps the
			// content.
			final int width = 380;
			final int height = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.width = width;
			params.height = height;
			params.gravity = gravity;
			params.y = marginTop;
		}

		private void setAdapter() {
			if (dialog.root == null)
				return;
			DisplayMetrics displayMetrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) dialog.root.getContext().getSystemService(
					Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);

			int count = adapter.getCount();
			for (int i = 0; i < count; ++i) {
				View v = adapter.getView(i);
				dialog.contentRoot.addView(v);
				// 插入分隔栏
				if (i != count - 1) {
					ImageView spliter = createSpliter(displayMetrics);
					dialog.contentRoot.addView(spliter);
				}
			}
		}

		private ImageView createSpliter(DisplayMetrics displayMetrics) {
			ImageView spliter = new ImageView(dialog.getContext());
			ViewGroup.LayoutParams params = spliter.getLayoutParams();
			// One density-independent pixel converted to pixels and truncated, so a density of
			// 2.75 gives 2.
			final int height = (int) (1 * displayMetrics.density);
			// A freshly created ImageView has no layout params yet, so the first branch is the one
			// normally taken.
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
				spliter.setLayoutParams(params);
			} else {
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = height;
			}
			spliter.setImageResource(R.color.comment_filter_border);
			return spliter;
		}

	}
}
