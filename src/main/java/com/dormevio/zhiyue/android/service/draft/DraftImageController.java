/*
 * Image picker controller for the draft editor, built on ImageUploadControllerBase. The full
 * constructor wires an add-image button to chooseImageOnClickListener. A click either warns that
 * the image limit is reached or opens the picture dialog over the current selection. checkMax
 * hides the button while the selection is at the limit and shows it otherwise.
 */
package com.dormevio.zhiyue.android.service.draft;

import android.view.View;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.ImageUploadControllerBase;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;

public class DraftImageController extends ImageUploadControllerBase {

	View addImageButton;
	PictureDialogBuilder pictureDialogBuilder;
	
	public DraftImageController(ZhiyueActivity activity,
			SystemManagers systemManagers, ZhiyueScopedImageFetcher imageFetcher,
			LinearLayout imageList, View addImageButton, int take_picture_flag, int peek_picture_flag, Boolean isCycloImage,
			int max,
			ImageUploadControllerBase.ImageChangeCallback callback) {
		// The 60dp size is converted to pixels for the activity's display density before being
		// passed to the base.
		super(activity, systemManagers, imageFetcher, imageList, take_picture_flag, peek_picture_flag, isCycloImage,
				DensityUtil.dp2px(activity, 60.0F),
				max, callback);
		this.addImageButton = addImageButton;
		// The listener field is already set here, because instance field initializers run after
		// super returns but before the rest of the constructor body.
		this.addImageButton.setOnClickListener(chooseImageOnClickListener);
		this.pictureDialogBuilder = new PictureDialogBuilder(activity,
				pictureDialogController);
	}

	/**
	 * Leaves addImageButton and pictureDialogBuilder unset, so checkMax and the click listener
	 * rely on the full constructor having been used.
	 */
	public DraftImageController() {

	}

	public View.OnClickListener chooseImageOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int size = selectedImageInfos.size();
			if (size >= imageCountLimit) {
				Notice.notice(activity, "图片不能大于" + imageCountLimit + "张");
				return;

			} else {
				// Multiple selection is offered only when the limit is above 1. The current
				// selection is handed to the dialog with the limit.
				boolean multiImage = imageCountLimit <= 1 ? false : true;
				pictureDialogBuilder.show(multiImage, imageCountLimit,
						selectedImageInfos);
			}
		}
	};

	@Override
	public void checkMax() {
		int size = selectedImageInfos.size();
		// INVISIBLE, unlike GONE, keeps the button's space in the layout, so the image row does
		// not shift.
		if (size >= imageCountLimit)
			addImageButton.setVisibility(View.INVISIBLE);
		else
			addImageButton.setVisibility(View.VISIBLE);
		
	}
}
