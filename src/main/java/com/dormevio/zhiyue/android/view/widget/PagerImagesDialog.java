/*
 * Shows a list of images full screen in a dialog built around PagerImages. createDialog inflates a
 * root layout and lets initView place a PagerImages inside it, sized to the display. It then sizes
 * the window to the display width and shows it. Tapping the backdrop or any image dismisses the
 * dialog, and dismissal recycles every image view under the root. The context is cast to Activity
 * throughout, so it must be one.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;

import java.util.ArrayList;
import java.util.List;

public class PagerImagesDialog {

	public static void createDialog(Context context, LayoutInflater inflater,
			List<ImageDraftImpl> images, int pos, ContactCallback callback) {
		@SuppressWarnings("deprecation")
		final Dialog dialog = new Dialog(context,
				R.style.order_good_dialog);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);

		final View root = inflater.inflate(R.layout.layout_none, null);
		initView(context, dialog, root, images, pos, callback);

		// Tapping the backdrop around the pager closes the dialog.
		root.findViewById(R.id.lay_root).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		// Releases the bitmaps of every image view under the root once the dialog is gone,
		// whatever caused the dismissal.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				ImageWorker.recycleImageViewChilds(root);
			}
		});
		// 获取对话框当前的参数值
		Window dialogWindow = dialog.getWindow();
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay();
		((LinearLayout) root.findViewById(R.id.lay_root)).setMinimumHeight(d
				.getHeight());
		((LinearLayout) root.findViewById(R.id.lay_root)).setMinimumWidth(d
				.getWidth());
		dialog.setContentView(root);
		// 为了使Dialog一直处在显示的状态
		dialog.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth();
		dialogWindow.setAttributes(p);
		dialog.show();
	}

	private static void initView(Context context, final Dialog dialog, View root,
			List<ImageDraftImpl> images, int pos, final ContactCallback callback) {
		// Pager and decode size come from the application's display metrics, so each image fills
		// the full screen.
		int width = ((ZhiyueApplication) ((Activity) context).getApplication())
				.getDisplayMetrics().widthPixels;
		int height = ((ZhiyueApplication) ((Activity) context).getApplication())
				.getDisplayMetrics().heightPixels;

		LinearLayout holder = (LinearLayout) root.findViewById(R.id.lay_root);
		PagerImages wImages = new PagerImages(
				context,
				width,
				height,
				((ZhiyueApplication) ((Activity) context).getApplication())
						.createScopedImageFetcher(),
				callback == null ? null : callback.getText(),
				new PagerImages.Listerner() {
					@Override
					public void onPageScrollStateChanged(int state, int position) {
					}

					@Override
					public void onPageClick(int position) {
						// Any image tap closes the dialog, whether it arrives through the zoom
						// view's single tap or the page click.
						dialog.dismiss();
					}

					@Override
					public void onContactClick() {
						if (callback != null) {
							callback.onClick();
						}
					}
				});
		// 25 dp converted to pixels and truncated; at density 2.0 the dot row is 50 px tall.
		wImages.setNavHeight((int) (25f * ((ZhiyueApplication) ((Activity) context)
				.getApplication()).getDisplayMetrics().density));
		wImages.setData(images);
		// Must follow setData, because rebuilding the dots moves the pager back to page 0.
		wImages.setCurrentItem(pos);
		holder.addView(wImages.getView());
	}

	/**
	 * Null input gives null, and null entries are dropped, so the result can be shorter than the
	 * input.
	 */
	private static List<ImageDraftImpl> toImageDraft(List<ImageInfo> images) {
		if (images == null) {
			return null;
		}
		List<ImageDraftImpl> imageDraftList = new ArrayList<ImageDraftImpl>(
				images.size());
		ImageDraftImpl imageDraft;
		for (ImageInfo imageInfo : images) {
			if (imageInfo != null) {
				imageDraft = new ImageDraftImpl(imageInfo);
				imageDraftList.add(imageDraft);
			}
		}
		return imageDraftList;
	}

	/**
	 * getText supplies the text shown under the images, and onClick runs when that text is tapped.
	 */
	public static interface ContactCallback {

		String getText();

		void onClick();
	}
}
