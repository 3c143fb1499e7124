/*
 * Album screen where the user picks images. It receives the selected and album lists as
 * ZhiyueBundle keys in the intent and hands them to the data and header controllers. The selected
 * list passed to PhotoDataController is the same instance it sends back, so changes made while
 * browsing appear in the result. Leaving returns that list with RESULT_OK, and the header's ok
 * button returns it with JUMP.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;

import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends ZhiyueActivity {

	/**
	 * Result code for the ok button, kept apart from RESULT_OK so the caller can tell the two
	 * exits apart.
	 */
	public static final int JUMP = 100;

	public static final String SELECTED_IMAGES = "selectedImage";
	private static final String ALBUM_IMAGES = "albumImages";
	private static final String ALBUM_NAME = "albumName";

	private static final String NEEDMAX = "needMax";
	private static final int DEFAULT_MAX_SIZE = 9;

	private List<ImageDraftImpl> selectedImages;
	private List<ImageDraftImpl> albumImages;

	private PhotoDataController dataController;
	private PhotoHeaderController headerController;

	/**
	 * Only long keys from ZhiyueBundle travel in the intent; the lists themselves stay in the
	 * bundle.
	 */
	public static void startForResult(Activity context, int imgMaxSize,
			List<ImageDraftImpl> curImgs, int requestCode,
			ArrayList<ImageDraftImpl> allImgs, String albumName) {
		Intent intent = new Intent(context, PhotoActivity.class);
		long params = ZhiyueBundle.getInstance().put(curImgs);
		intent.putExtra(SELECTED_IMAGES, params);
		intent.putExtra(NEEDMAX, imgMaxSize);
		long allImgsParams = ZhiyueBundle.getInstance().put(allImgs);
		intent.putExtra(ALBUM_IMAGES, allImgsParams);
		intent.putExtra(ALBUM_NAME, albumName);
		context.startActivityForResult(intent, requestCode);
	}

	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.photo);

		Intent intent = getIntent();
		long params = intent.getLongExtra(SELECTED_IMAGES, 0);
		this.selectedImages = (List<ImageDraftImpl>) ZhiyueBundle.getInstance()
				.peek(params);

		params = intent.getLongExtra(ALBUM_IMAGES, 0);
		this.albumImages = (List<ImageDraftImpl>) ZhiyueBundle.getInstance()
				.peek(params);
		ZhiyueScopedImageFetcher imageFetcher = ((ZhiyueApplication) getApplication())
				.createScopedImageFetcher();

		// Falls back to 9 when the caller gives no limit.
		int imgMaxSize = intent.getIntExtra(NEEDMAX, DEFAULT_MAX_SIZE);
		dataController = new PhotoDataController(this, imageFetcher,
				albumImages, selectedImages, imgMaxSize);

		PhotoHeaderController.Jumper jumper = createToArticlePage();
		headerController = new PhotoHeaderController(this,
				intent.getStringExtra(ALBUM_NAME), jumper);
	}

	/**
	 * Routes every finish, including the header back button and the system back key, through
	 * toAlbum so the result is always set.
	 */
	@Override
	public void finish() {
		toAlbum();
	}

	private void toAlbum() {
		Intent intent = new Intent();
		long params = ZhiyueBundle.getInstance().put(selectedImages);
		intent.putExtra(SELECTED_IMAGES, params);
		setResult(RESULT_OK, intent);
		// Calls super.finish() because calling finish() here would re-enter this override.
		super.finish();
	}

	protected void onDestroy() {
		super.onDestroy();
		dataController.recycle();
	}

	/**
	 * Also calls super.finish() directly; the overridden finish() would replace JUMP with
	 * RESULT_OK.
	 */
	private void toArticlePage() {
		Intent intent = new Intent();
		long params = ZhiyueBundle.getInstance().put(selectedImages);
		intent.putExtra(SELECTED_IMAGES, params);
		setResult(JUMP, intent);
		super.finish();
	}

	private PhotoHeaderController.Jumper createToArticlePage() {
		return new PhotoHeaderController.Jumper() {

			@Override
			public void to() {
				toArticlePage();
			}
		};

	}

}
