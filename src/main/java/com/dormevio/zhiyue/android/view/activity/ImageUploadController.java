/*
 * Concrete image picker controller that wires a camera trigger view and an album trigger view to
 * their actions. checkMax, which the base class calls after each change to the selection, points
 * both views at a listener that only shows a limit notice once the selection count reaches
 * imageCountLimit, and restores the camera and album listeners when the count is below it.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.view.View;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

public class ImageUploadController extends ImageUploadControllerBase {

	View.OnClickListener reachMaxListener = new View.OnClickListener() {
		public void onClick(View v) {
			activity.notice(R.string.images_reach_limit);
		}
	};

	View.OnClickListener takeListener = new View.OnClickListener() {
		public void onClick(View v) {
			pictureDialogController.startCameraActivity();
		}
	};

	View.OnClickListener peekListener = new View.OnClickListener() {
		public void onClick(View v) {
			pictureDialogController.startPhotoAlbumActivity(imageCountLimit > 1, imageCountLimit, selectedImageInfos);
		}
	};

	View takeButton;
	View peekButton;

	public ImageUploadController(ZhiyueActivity activity, SystemManagers systemManagers,
			ZhiyueScopedImageFetcher imageFetcher, View takeButton, View peekButton, LinearLayout imageList, int FIXPX,
			int imageCountLimit, Boolean isCycloImage, final int take_picture_flag, final int peek_picture_flag,
			ImageChangeCallback callback) {
		super(activity, systemManagers, imageFetcher, imageList, take_picture_flag, peek_picture_flag, isCycloImage,
				FIXPX, imageCountLimit, callback);

		this.takeButton = takeButton;
		this.peekButton = peekButton;
		// Runs here, after both views are stored, because the base constructor never calls
		// checkMax and these fields are still null while it runs.
		checkMax();
	}

	@Override
	protected void checkMax() {
		if (selectedImageInfos.size() >= imageCountLimit) {
			takeButton.setOnClickListener(reachMaxListener);
			peekButton.setOnClickListener(reachMaxListener);
		} else {
			takeButton.setOnClickListener(takeListener);
			peekButton.setOnClickListener(peekListener);
		}
	}
}
