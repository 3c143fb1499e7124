/*
 * Shows a two-item dialog for picking a picture: take a photo, or choose from the album. Each
 * choice is passed to the PictureDialogController, which starts the matching activity, and the
 * dialog closes after the choice. The caller gets the outcome later through the controller's
 * activity-result handling.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.view.widget.CuttListDialog;

import java.util.List;

public class PictureDialogBuilder {

	final Activity activity;
	final PictureDialogController pictureDialogController;
	/**
	 * Replaced on every show call; the click handler dismisses whichever dialog this field
	 * currently holds.
	 */
	private Dialog selectPictureDialog;

	public PictureDialogBuilder(Activity activity,
			PictureDialogController pictureDialogController) {
		super();
		this.activity = activity;
		this.pictureDialogController = pictureDialogController;
	}

	public void show(final boolean cutom_picture_select, final int max,
			final List<ImageDraftImpl> existImages) {
		// Same as the four-argument form with no cancel listener.
		this.show(cutom_picture_select, max, existImages, null);
	}

	public void show(final boolean cutom_picture_select, final int max,
			final List<ImageDraftImpl> existImages,
			DialogInterface.OnCancelListener cancelListener) {
		final CharSequence[] items = new CharSequence[2];
		items[0] = "拍照";
		items[1] = "从相册中选";

		selectPictureDialog = CuttListDialog.createDialog(activity,
				activity.getLayoutInflater(),
				activity.getString(R.string.btn_select_pic), items,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						// Item 0 starts the camera and item 1 starts the album picker with the
						// selection flag, the limit and the already-chosen images. The activity is
						// started before the dialog is dismissed.
						switch (item) {
						case 0:
							pictureDialogController.startCameraActivity();
							selectPictureDialog.dismiss();
							break;
						case 1:
							pictureDialogController
									.startPhotoAlbumActivity(cutom_picture_select,
											max, existImages);
							selectPictureDialog.dismiss();
							break;
						}
					}
				}, cancelListener);
		selectPictureDialog.show();
	}
}
