/*
 * Starts the camera or an image picker for results and turns the returned intent into a list of
 * ImageDraftImpl. The owner builds it with two request codes and starts a capture with
 * startCameraActivity or startPhotoAlbumActivity. It then passes its own onActivityResult
 * arguments here, and they are routed through onSelectPicture to getImageInfo. A camera shot is
 * written to a fixed temp file in the app gallery dir, then renamed to a random UUID name and
 * announced to the media scanner. A picked image comes either from a bundle id sent back by the
 * album screen or from a content or file Uri resolved to a path and orientation.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UriUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.sub.img.album.AlbumActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PictureDialogController {

	/**
	 * Request codes for the two capture kinds. If both are equal, onActivityResult always takes
	 * the camera branch.
	 */
	final int TAKE_PICTURE_FLAG;
	final int PEEK_PICTURE_FLAG;

	private Activity activity;

	private SystemManagers systemManagers;

	private final String IMAGE_TYPE = "image/*";

	public PictureDialogController(Activity activity,
			SystemManagers systemManagers, int TAKE_PICTURE_FLAG,
			int PEEK_PICTURE_FLAG) {

		this.activity = activity;
		this.systemManagers = systemManagers;
		this.TAKE_PICTURE_FLAG = TAKE_PICTURE_FLAG;
		this.PEEK_PICTURE_FLAG = PEEK_PICTURE_FLAG;

	}

	/**
	 * 从相册中选择
	 */
	protected List<ImageDraftImpl> onPeekPictueSuccess(Intent data) {
		return onSelectPicture(PEEK_PICTURE_FLAG, data);
	}

	/**
	 * 相机拍照
	 */
	protected List<ImageDraftImpl> onCameraSuccess(Intent data) {
		return onSelectPicture(TAKE_PICTURE_FLAG, data);
	}

	/**
	 * Returns null when the result is not OK or the request code matches neither flag. Otherwise
	 * it returns a list, which may be empty.
	 */
	public List<ImageDraftImpl> onActivityResult (int requestCode,
			int resultCode, Intent data) {
		List<ImageDraftImpl> result = null;
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == TAKE_PICTURE_FLAG) {
				result = onCameraSuccess(data);
			} else if (requestCode == PEEK_PICTURE_FLAG) {
				result = onPeekPictueSuccess(data);
			}
		}
		
		return result;
	}

	/**
	 * When cutom_picture_select is true, the in-app AlbumActivity gets the count limit and the
	 * current images. Otherwise the system picker returns a single Uri. Any launch exception other
	 * than ActivityNotFoundException is dropped silently.
	 */
	protected void startPhotoAlbumActivity(boolean cutom_picture_select,
			int max_picture_count, List<ImageDraftImpl> images) {

		if (cutom_picture_select) {
			AlbumActivity.startForResult(activity, max_picture_count, images,
					PEEK_PICTURE_FLAG);

		} else {

			try {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType(IMAGE_TYPE);
				ZhiyueEventTrace.selectPicture(activity);
				activity.startActivityForResult(intent, PEEK_PICTURE_FLAG);
			} catch (Exception e) {
				if (e instanceof ActivityNotFoundException) {
					Notice.notice(activity, R.string.wrong_phone_version);
				}
			}
		}

	}

	/**
	 * 获取文件名
	 */
	private String getCameraFileName() {
		// A random UUID gives each renamed photo its own name, so later shots never overwrite
		// earlier ones.
		return systemManagers.getAppGalleryDir() +
				File.separator + UUID.randomUUID().toString() + ".jpg";
	}

	/**
	 * Every camera launch reuses this one fixed path, so a shot must be renamed away before the
	 * next launch.
	 */
	public String getCameraTempFileName() {
		return systemManagers.getAppGalleryDir() +
				File.separator + "cutt.camera.temp.jpg";
	}

	/**
	 * 获取暂时保存从相机得到图像的文件对象
	 */
	private File getCameraTempFile() {
		return new File(getCameraTempFileName());
	}

	/**
	 * 重命名图片
	 */
	private String renameCameraFile(String filename) {
		// Returns null when the file is missing or the rename fails. Callers then either keep
		// their old path or end up with no image.
		File tmpFile = new File(filename);
		if (tmpFile.exists()) {
			String newName =  getCameraFileName() ;
			if(tmpFile.renameTo(new File(newName)))
				return newName;
		}

		return null;
	}

	/**
	 * 启动相机拍照
	 */
	protected void startCameraActivity() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File quitCameraFile = getCameraTempFile();
		Uri quitCameraFileUri = Uri.fromFile(quitCameraFile);
		// The Uri is built before the delete, and Uri.fromFile does not need the file to exist.
		// Deleting the leftover file means that if nothing new is written there, renameCameraFile
		// finds no file and no image is returned.
		quitCameraFile.delete();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, quitCameraFileUri);
		intent.putExtra("orientation", 0);// 保存图片的角度
		ZhiyueEventTrace.takePicture(activity);
		try {
			activity.startActivityForResult(intent, TAKE_PICTURE_FLAG);
		} catch (Exception e) {
			Notice.notice(activity, R.string.alert_camera_take_fail);
		}
	}


	/**
	 * 处理方法
	 */
	protected List<ImageDraftImpl> onSelectPicture(int flag, Intent data) {
		return getImageInfo(flag, data);

	}

	/**
	 * A content Uri is resolved by querying its DATA and ORIENTATION columns. If DATA is null, it
	 * falls back to UriUtils.getImageInfo. A file Uri gives its path with orientation 0. Any other
	 * scheme, or a null Uri, gives null.
	 */
	private ImageDraftImpl getImageDraftFromUri(Uri uri) {
		ImageDraftImpl result = null;
		if (uri != null && StringUtils.isNotBlank(uri.getScheme())) {
			if (uri.getScheme().equals("content")) {
				String[] proj = { Media.DATA, Media.ORIENTATION };// 查询图面的地址(_data)和方向(orientation)
				Cursor cursor = activity.getContentResolver().query(uri, proj,
						null, null, null);

				if (cursor != null && cursor.moveToFirst()) {
					int column_index = cursor.getColumnIndexOrThrow(proj[0]);
					int orientationColumn = cursor.getColumnIndexOrThrow(proj[1]);
					String imgPath = cursor.getString(column_index);
					if (imgPath != null) {
						result = new ImageDraftImpl(
								cursor.getString(column_index),
								cursor.getInt(orientationColumn), true, 0, 0);
						try {
							cursor.close();
						} catch (Exception e) {
						}
					} else {
						try {
							cursor.close();
						} catch (Exception e) {
						}
						try {
							UriUtils.ImageInfo info = UriUtils.getImageInfo(activity, uri);
							if (info != null)
								result = new ImageDraftImpl(info.getPath(),
										info.getOrientation(), true, 0, 0);
						} catch (Exception e) {
						}
					}
				}
			} else if (uri.getScheme().equals("file")) {
				String imgPath = uri.getPath();
				result = new ImageDraftImpl(imgPath, 0,
						true, 0, 0);
			}
		}

		return result;

	}

	/**
	 * 获取照片信息
	 */
	private List<ImageDraftImpl> getImageInfo(int flag, Intent data) {
		// For a pick, the list stored in ZhiyueBundle under the "image" extra is tried first, then
		// the intent's Uri. For a camera shot, the Uri path or the temp file is renamed. Every
		// pick branch returns early, so the code after the if block only adds an image for camera
		// shots.
		List<ImageDraftImpl> result = new ArrayList<ImageDraftImpl>(0);


		String imgPath = null;

		if (data != null && (data.getExtras() != null || data.getData() != null)) {
			if (flag == PEEK_PICTURE_FLAG) {
				// 直接读数据
				{
					// The id defaults to 0 when the album screen sent no "image" extra.
					long id = data.getLongExtra("image", 0L);
					List<ImageDraftImpl> images = (List<ImageDraftImpl>) ZhiyueBundle.getInstance()
							.peek(id);
					if (images != null) {
						for (ImageDraftImpl image : images) {
							result.add(image);
						}
						return result;
					}
				}

				Uri resultUri = data.getData();
				if (resultUri != null) {
					ImageDraftImpl imageDraft = getImageDraftFromUri(resultUri);

					if (imageDraft != null
							&& StringUtils.isNotBlank(imageDraft.getPath())) {
						result.add(imageDraft);
					}
					return result;
				}

			} else {
				Uri uri = data.getData();
				if (uri != null) {

					if (flag == PEEK_PICTURE_FLAG) {
						ImageDraftImpl imageDraft = getImageDraftFromUri(uri);

						if (imageDraft != null
								&& StringUtils.isNotBlank(imageDraft.getPath())) {
							result.add(imageDraft);
						}
						return result;

					} else if (flag == TAKE_PICTURE_FLAG) {
						// If the rename fails, the original path is kept. If the Uri has no path,
						// the temp file is used.
						imgPath = uri.getPath();
						if (imgPath != null) {
							String newPath = renameCameraFile(imgPath);
							if (newPath != null)
								imgPath = newPath;
						} else {
							imgPath = renameCameraFile(getCameraTempFileName());
						}
					}
				} else if (flag == TAKE_PICTURE_FLAG) {
					imgPath = renameCameraFile(getCameraTempFileName());
				}
			}

		} else if (flag == TAKE_PICTURE_FLAG) {
			imgPath = renameCameraFile(getCameraTempFileName());
		}

		// The broadcast asks the media scanner to index the renamed file, so it shows up in the
		// gallery.
		if (flag == TAKE_PICTURE_FLAG && StringUtils.isNotBlank(imgPath)) {
			activity.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
							.fromFile(new File(imgPath))));
		}

		if (StringUtils.isNotBlank(imgPath)) {
			ImageDraftImpl imageDraft = new ImageDraftImpl(imgPath,
					getImageRotation(imgPath), true, 0, 0);
			result.add(imageDraft);
		}

		return result;

	}

	/**
	 * Maps the EXIF orientation tag to clockwise degrees. For example, ORIENTATION_ROTATE_180
	 * gives 180. Normal, missing, flipped or transposed values give 0. An IOException also gives 0
	 * and is traced with the path.
	 */
	private int getImageRotation(String imgPath) {
		int rotate = 0;
		try {
			if (StringUtils.isBlank(imgPath))
				return rotate;
			ExifInterface exifInterface = new ExifInterface(imgPath);
			// 读取图片中相机方向信息
			int ori = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
			ZhiyueEventTrace.foundCommonReadIOException("rotate " + imgPath);
		}

		return rotate;

	}

}
