/*
 * Connects the album grid with the row of selected thumbnails. The row starts with the initially
 * selected images, in order, and the adapter covers all album images. Grid taps go through
 * imgClicker, which mirrors each add or removal into the row. Tapping a row thumbnail opens a
 * pager dialog over the selected list at that image.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.photo;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.sub.img.ImgClicker;
import com.dormevio.zhiyue.android.view.activity.sub.img.com.ImgListComponent;
import com.dormevio.zhiyue.android.view.activity.sub.img.model.holder.BaseImgHolder;
import com.dormevio.zhiyue.android.view.activity.sub.img.model.holder.NumberHolder;
import com.dormevio.zhiyue.android.view.activity.utils.ImgSize;
import com.dormevio.zhiyue.android.view.widget.PagerImagesDialog;

import java.util.List;

class PhotoDataController {

	private final Activity activity;
	private final PhotoAdapter adapter;
	private final ImgListComponent imgListComponent;
	private final GridView grid;

	private final ImgClicker clicker = new ImgClicker() {

		@Override
		public void click(View item) {
			BaseImgHolder holder = (BaseImgHolder) item.getTag();
			PagerImagesDialog.createDialog(
					PhotoDataController.this.activity,
					PhotoDataController.this.activity.getLayoutInflater(),
					PhotoDataController.this.adapter.selectedImages,
					findPos(holder.getSrc()), null);
		}

		// indexOf compares with equals; a miss (-1) is clamped to 0, so the dialog opens at the
		// first image.
		private int findPos(ImageDraftImpl cur) {
			int pos = PhotoDataController.this.adapter.selectedImages
					.indexOf(cur);
			if (pos <= 0)
				pos = 0;
			return pos;
		}
	};

	public PhotoDataController(Activity activity,
			ZhiyueScopedImageFetcher imageFetcher,
			List<ImageDraftImpl> allImages, List<ImageDraftImpl> selectedImages,
			int imgMaxSize) {
		this.activity = activity;
		// imgMaxSize serves only as the row's bitmap cache capacity.
		imgListComponent = new ImgListComponent(activity, imageFetcher,
				imgMaxSize);
		imgListComponent.addClicker(clicker);
		// Added in list order, so the row numbers 1..n match the adapter's map.
		if (null != selectedImages) {
			for (ImageDraftImpl selectImage : selectedImages) {

				imgListComponent.addView(selectImage);
			}
		}

		// Called after the adapter has toggled the label. A visible label means the image was just
		// added, so it is appended to the row; otherwise it is removed by path.
		ImgClicker imgClicker = new ImgClicker() {

			@Override
			public void click(View item) {
				NumberHolder holder = (NumberHolder) item.getTag();
				if (isAdd(holder.getNumber()))
					PhotoDataController.this.imgListComponent
							.addView(holder.getSrc());
				else
					PhotoDataController.this.imgListComponent
							.deleteView(holder.getSrc());
			}
		};
		// Shares the selectedImages instance, so the pager dialog always sees the current
		// selection.
		this.adapter = new PhotoAdapter(activity, imageFetcher, allImages,
				selectedImages, new ImgSize(getSize()), imgMaxSize, imgClicker);
		grid = ((GridView) activity.findViewById(R.id.photo_grid));
		grid.setAdapter(adapter);
	}

	public void recycle() {
		ImageWorker.recycleImageViewChilds(grid);
		imgListComponent.recycle();
	}

	/**
	 * Same column formula as ImgListComponent, so grid cells and row thumbnails have the same
	 * size.
	 */
	private int getSize() {
		int w = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel().getMaxWidthPixels();
		int len = activity.getResources().getDimensionPixelSize(R.dimen.photo_padding);
		return (w - len * 2) / 4;
	}

	/**
	 * The inverse of PhotoAdapter's isAdd, because this check runs after the toggle.
	 */
	private static boolean isAdd(View number) {
		return number.getVisibility() == View.VISIBLE;
	}

}
