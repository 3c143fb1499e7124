/*
 * Keeps a list of selected image drafts in step with a row of thumbnail views in a LinearLayout,
 * so the view at index i shows the draft at index i. Images arrive from a camera or album result
 * through onActivityResult, from a remote image id through addRemoteImage, or as a whole list
 * through setImageInfos and resetImageInfos; each path builds a thumbnail, crops it with
 * ImageResizer.getCroppedBitmap when isCycloImage is set, and inserts it. After a change the
 * subclass's checkMax runs and the optional callback gets the limit and current count. Tapping a
 * thumbnail offers delete or a pager preview.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.widget.CuttListDialog;
import com.dormevio.zhiyue.android.view.widget.PagerImagesDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class ImageUploadControllerBase {

	/**
	 * Decode bound in pixels for local and path-loaded images, separate from FIXPX, which sizes
	 * the thumbnail views and remote fetches.
	 */
	private static final int FIX_HEIGHT = 200;

	protected ZhiyueActivity activity;
	protected ZhiyueScopedImageFetcher imageFetcher;

	protected PictureDialogController pictureDialogController;
	protected LinearLayout imageList;

	protected List<ImageDraftImpl> selectedImageInfos;
	protected Boolean isCycloImage;
	protected int FIXPX;

	protected int imageCountLimit;

	/**
	 * Optional; each notifying path checks it for null first.
	 */
	ImageChangeCallback callback;

	public interface ImageChangeCallback {
		void onNewCount(int maxCount, int count);
	}
	
	public ImageUploadControllerBase () {}

	public ImageUploadControllerBase(ZhiyueActivity activity, SystemManagers systemManagers,
			ZhiyueScopedImageFetcher imageFetcher, LinearLayout imageList, final int take_picture_flag,
			final int peek_picture_flag, Boolean isCycloImage, int fixpx, int imageCountLimit, ImageChangeCallback callback) {
		this.activity = activity;
		this.imageFetcher = imageFetcher;
		this.imageList = imageList;
		this.isCycloImage = isCycloImage;

		this.pictureDialogController = new PictureDialogController(activity, systemManagers, take_picture_flag,
				peek_picture_flag);
		this.selectedImageInfos = new ArrayList<ImageDraftImpl>(0);
		this.FIXPX = fixpx;
		this.imageCountLimit = imageCountLimit;
		
		this.callback = callback;
		
		// Reports zero selected images; checkMax is left to the subclass constructor.
		if (this.callback != null) {
			this.callback.onNewCount(imageCountLimit, selectedImageInfos.size());
		}
	}
	
	public void setCallback(ImageChangeCallback callback) {
		this.callback = callback;
	}

	/**
	 * Walks backwards because onGotImageSuccess with oldInsert true puts each view at index 0: for
	 * drafts [A, B, C] the row becomes [C], then [B, C], then [A, B, C], matching list order.
	 * Going backwards also keeps lower indices valid if a failed local decode removes an entry.
	 */
	public void reload() {
		if (selectedImageInfos != null) {
			for (int i = selectedImageInfos.size() - 1; i >= 0; --i) {
				ImageDraftImpl imageDraft = selectedImageInfos.get(i);
				if (imageDraft != null && StringUtils.isNotBlank(imageDraft.getPath()))
					reloadLocalImage(imageDraft, imageDraft.isLocal());
			}
		}
	}

	/**
	 * Adopts the caller's list object itself, so later additions and removals change that list;
	 * current thumbnails are not removed first, unlike resetImageInfos.
	 */
	public void setImageInfos(List<ImageDraftImpl> selectedImageInfos) {
		this.selectedImageInfos = selectedImageInfos;
		if (this.selectedImageInfos == null)
			this.selectedImageInfos = new ArrayList<ImageDraftImpl>(0);
		reload();
		checkMax();
		
		if (callback != null) {
			callback.onNewCount(imageCountLimit, selectedImageInfos.size());
		}
	}

	/**
	 * Removes every current thumbnail and entry before adopting the new list, so the row holds
	 * only views for the new drafts.
	 */
	public void resetImageInfos(List<ImageDraftImpl> selectedImageInfos) {
		clearImages(false);
		this.selectedImageInfos = selectedImageInfos;
		if (this.selectedImageInfos == null)
			this.selectedImageInfos = new ArrayList<ImageDraftImpl>(0);
		reload();
		checkMax();
		
		if (callback != null) {
			callback.onNewCount(imageCountLimit, selectedImageInfos.size());
		}
	}

	public List<ImageDraftImpl> getImageInfos() {
		return selectedImageInfos;
	}

	public boolean isEmpty() {
		return selectedImageInfos == null || selectedImageInfos.size() == 0 | selectedImageInfos.isEmpty() ? true
				: false;
	}

	/**
	 * Does not re-run checkMax or the callback; the triggers reflect the new limit at the next
	 * change.
	 */
	public void setMaxImageCount(int count) {
		imageCountLimit = count;
	}

	public int getMaxImageCount() {
		return imageCountLimit;
	}

	/**
	 * These drafts are already in the list, so onGotImageSuccess only builds and inserts their
	 * views.
	 */
	private void reloadLocalImage(final ImageDraftImpl selectedImageInfo, boolean isLocal) {
		if (selectedImageInfo != null) {
			onGotImageSuccess(selectedImageInfo, true, isLocal);
		} else {
			Notice.notice(activity, "选择图片失败");
		}
	}

	/**
	 * A blank id is ignored. The view is inserted and the draft appended before the bitmap
	 * arrives, so the count and checkMax reflect it at once.
	 */
	public void addRemoteImage(String imageId) {
		if (!StringUtils.isBlank(imageId)) {
			final ImageDraftImpl imageDraft = new ImageDraftImpl(imageId, false);
			final ImageView imageView = inflateImageView();
			imageView.setTag(imageDraft);
			imageList.addView(imageView, selectedImageInfos.size());
			selectedImageInfos.add(imageDraft);

			checkMax();
			
			if (callback != null) {
				callback.onNewCount(imageCountLimit, selectedImageInfos.size());
			}

			final String url = ZhiyueUrl.genImageUrl0(imageId, FIXPX, FIXPX);
			imageFetcher.loadImageByUrl(url, imageView, new ImageWorker.ImageQuery.Callback() {
				public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
					imageView.setTag(imageDraft);
					// Only when cropping is on does this callback set the bitmap; the original is
					// recycled only if the crop returned a different object, so the view never
					// holds a recycled bitmap.
					if (isCycloImage) {
						Bitmap cycloBitmap = ImageResizer.getCroppedBitmap(bitmap);
						if (cycloBitmap != null) {
							if (cycloBitmap != bitmap)
								bitmap.recycle();
						} else {
							Notice.notice(activity, "图片转换失败,使用未转换图片");
						}

						imageView.setImageBitmap(cycloBitmap != null ? cycloBitmap : bitmap);
					}
				}
			});
		}
	}

	/**
	 * Square FIXPX view with 8 px side margins; a tap opens the delete/preview dialog for the
	 * draft kept in its tag.
	 */
	private ImageView inflateImageView() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FIXPX, FIXPX);
		params.setMargins(8, 0, 8, 0);

		ImageView imageShow = new ImageView(activity);
		imageShow.setLayoutParams(params);
		imageShow.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageShow.setFocusable(false);
		imageShow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDeleteImageDialog(v);
			}
		});
		return imageShow;
	}

	/**
	 * Builds and inserts a thumbnail and returns whether the caller may count the image. Local
	 * files decode synchronously; on failure any matching entry is removed and false is returned
	 * without adding a view. Path images load asynchronously, so true is returned at once and a
	 * later null bitmap removes both the entry and the already inserted view.
	 */
	protected boolean onGotImageSuccess(final ImageDraftImpl imageInfo, boolean oldInsert, boolean isLocal) {
		final ImageView imageShow = inflateImageView();
		imageShow.setTag(imageInfo);
		if (isLocal) {
			Bitmap postBitmap = ImageResizer.decodeSampledBitmapFromFile(imageInfo.getPath(), FIX_HEIGHT, FIX_HEIGHT);
			if (postBitmap == null) {
				Notice.notice(activity, "图片原始数据失效");
				int pos = findPos(imageInfo);
				if (pos != -1) {
					selectedImageInfos.remove(pos);
				}
				checkMax();
				
				if (callback != null) {
					callback.onNewCount(imageCountLimit, selectedImageInfos.size());
				}
				return false;
			} else {
				// Applies the draft's stored rotation; each replacement bitmap recycles the
				// previous one, and a failed rotation or crop keeps the last good bitmap with a
				// notice.
				Bitmap roateBitmap = ImageResizer.rotateBitmap(postBitmap, imageInfo.getRotate());
				if (roateBitmap != null) {
					if (roateBitmap != postBitmap) {
						postBitmap.recycle();
						postBitmap = roateBitmap;
					}
				} else {
					Notice.notice(activity, "图片旋转失败,使用未旋转图片");
				}

				if (isCycloImage) {
					Bitmap cycloBitmap = ImageResizer.getCroppedBitmap(postBitmap);
					if (cycloBitmap != null) {
						if (cycloBitmap != postBitmap) {
							postBitmap.recycle();
							postBitmap = cycloBitmap;
						}
					} else {
						Notice.notice(activity, "图片转换失败,使用未转换图片");
					}
				}
				imageShow.setImageBitmap(postBitmap);
			}
		} else {
			imageFetcher.loadImage(imageInfo.getPath(), FIX_HEIGHT, FIX_HEIGHT, imageShow, new ImageWorker.ImageQuery.Callback() {

				@Override
				public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
					if (bitmap == null) {
						int pos = findPos(imageInfo);
						if (pos != -1) {
							selectedImageInfos.remove(pos);
						}
						ImageWorker.recycleImageViewChilds(imageShow);
						imageList.removeView(imageShow);
						checkMax();
						
						if (callback != null) {
							callback.onNewCount(imageCountLimit, selectedImageInfos.size());
						}
					} else if (isCycloImage) {
						Bitmap cycloBitmap = ImageResizer.getCroppedBitmap(bitmap);
						if (cycloBitmap != null) {
							if (cycloBitmap != bitmap) {
								bitmap.recycle();
								bitmap = cycloBitmap;
							}
						} else {
							Notice.notice(activity, "图片转换失败,使用未转换图片");
						}
						imageShow.setImageBitmap(bitmap);
					}
					imageShow.setTag(imageInfo);
				}
			});
		}

		// New images go at the current list size, the index the caller's add then gives the draft:
		// with two images, the view lands at 2 and the draft becomes entry 2.
		if (!oldInsert)
			imageList.addView(imageShow, selectedImageInfos.size());
		else
			imageList.addView(imageShow, 0);
		return true;
	}

	private void showDeleteImageDialog(final View view) {
		CharSequence[] items = new CharSequence[] { activity.getString(R.string.btn_delete),
				activity.getString(R.string.btn_review), activity.getString(R.string.btn_cancel) };
		CuttListDialog.createDialog(activity, activity.getLayoutInflater(), "操作图片", items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						// Items are ordered delete, preview, cancel. Delete finds the entry by
						// path and removes the same index from both list and row, relying on them
						// staying aligned; the dialog stays open if nothing matches.
						switch (item) {
						case 0:
							ImageDraftImpl localImgInfo = (ImageDraftImpl) view.getTag();
							int index = findPos(localImgInfo);
							if (index != -1) {
								selectedImageInfos.remove(index);
								ImageWorker.recycleImageViewChilds(imageList.getChildAt(index));
								imageList.removeViewAt(index);
								checkMax();
								
								if (callback != null) {
									callback.onNewCount(imageCountLimit, selectedImageInfos.size());
								}
								
								dialog.dismiss();
							}
							break;

						case 1:
							ImageDraftImpl localImgInfo2 = (ImageDraftImpl) view.getTag();
							int index2 = findPos(localImgInfo2);
							PagerImagesDialog.createDialog(activity, activity.getLayoutInflater(), selectedImageInfos,
									index2, null);
							dialog.dismiss();
							break;
						case 2:
							dialog.dismiss();
							break;
						}
					}
				}).show();
	}

	/**
	 * With localOnly false everything goes; with true only local drafts are dropped, e.g. [remote
	 * R, local L] keeps R. Both loops use the count taken before removal and run backwards so
	 * removals don't shift indices still to visit; null entries always leave the list.
	 */
	public void clearImages(boolean localOnly) {
		int imageCount = selectedImageInfos.size();
		for (int i = imageCount - 1; i >= 0; --i) {
			View view = imageList.getChildAt(i);
			if (view != null && view.getTag() != null) {
				Object image = view.getTag();
				if (image instanceof ImageDraftImpl) {
					ImageDraftImpl imageDraft = (ImageDraftImpl) view.getTag();
					if (imageDraft.isLocal() || !localOnly) {
						ImageWorker.recycleImageViewChilds(view);
						imageList.removeViewAt(i);
					}
				}
			}
		}

		for (int i = imageCount - 1; i >= 0; --i) {
			if (selectedImageInfos.get(i) == null || selectedImageInfos.get(i).isLocal() || !localOnly)
				selectedImageInfos.remove(i);
		}

		checkMax();
		
		if (callback != null) {
			callback.onNewCount(imageCountLimit, selectedImageInfos.size());
		}
	}

	protected abstract void checkMax();

	/**
	 * PictureDialogController turns the camera or album result into drafts; a null result adds
	 * nothing.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		List<ImageDraftImpl> selectedInputedImageInfos = pictureDialogController.onActivityResult(requestCode, resultCode,
				data);
		onSelectedImages(selectedInputedImageInfos);
	}

	/**
	 * checkMax and the callback run after each accepted image, so the triggers switch to the limit
	 * notice as soon as it is reached. Null drafts get a notice and are skipped.
	 */
	private void onSelectedImages(List<ImageDraftImpl> selectedInputedImageInfos) {
		if (selectedInputedImageInfos != null) {
			for (final ImageDraftImpl selectedImageInfo : selectedInputedImageInfos) {
				if (selectedImageInfo != null) {
					if (onGotImageSuccess(selectedImageInfo, false, selectedImageInfo.isLocal())) {
						selectedImageInfo.setWidth(FIXPX);
						selectedImageInfo.setHeight(FIXPX);
						selectedImageInfos.add(selectedImageInfo);

						checkMax();
						
						if (callback != null) {
							callback.onNewCount(imageCountLimit, selectedImageInfos.size());
						}
					}
				} else {
					Notice.notice(activity, "选择图片失败");
				}
			}
		}
	}

	/**
	 * Matches by path, returning the first equal entry or -1; the argument's path must not be
	 * null.
	 */
	private int findPos(ImageDraftImpl localImgInfo) {
		for (int i = 0; i < selectedImageInfos.size(); i++) {
			if (localImgInfo.getPath().equals(selectedImageInfos.get(i).getPath())) {
				return i;
			}
		}
		return -1;
	}
}
