/*
 * Fills a menu item's holder.img, choosing a source by the clip's show type. Show types 2 and 3
 * load clip.getImage() and size the view to imageSize. Show type 1 loads clip.getIcon() and leaves
 * the layout size alone. Any other value first tries a drawable from ItemImgResIds for the
 * holder's dataType, and falls back to the clip image. Each loaded image goes through the scoped
 * fetcher, which takes a cropped or a plain path depending on imageSize.isForceRound().
 */
package com.dormevio.zhiyue.android.view.navigation.model.setter;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.navigation.model.holder.MenuAdapterViewHolder;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ImageSize;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemImgResIds;

public class PictureSetter {

	// The forceDefaultImg argument is not passed on; the picture setters always get false.
	public static void set(MenuAdapterViewHolder holder, ClipMeta clip,
                           ItemImgResIds imgResIds, ZhiyueScopedImageFetcher imageFetcher,
                           ImageSize imageSize, boolean forceDefaultImg) {
		// getShowType() is switched as an int, so 0 and any unlisted value, such as 7, take the
		// default branch.
		switch (clip.getShowType()) {
		case 1:
			setPictrue1(holder, clip, imgResIds, imageFetcher, imageSize,
					false);
			break;
		case 2:
			setPictrue2(holder, clip, imgResIds, imageFetcher, imageSize,
					false);
			break;
		case 3:
			setPictrue3(holder, clip, imgResIds, imageFetcher, imageSize,
					false);
			break;
		default:
			setPictrue0(holder, clip, imgResIds, imageFetcher, imageSize,
					false);
			break;
		}
	}

	/**
	 * Behaves exactly like show type 2: clip image, full sizing.
	 */
	private static void setPictrue3(MenuAdapterViewHolder holder,
                                    ClipMeta clip, ItemImgResIds imgResIds,
                                    ZhiyueScopedImageFetcher imageFetcher, ImageSize imageSize,
                                    boolean forceDefaultImg) {
		setUserDefinePictrue(holder, clip.getImage(), true, imageFetcher,
				imageSize, forceDefaultImg, imgResIds);
	}

	private static void setPictrue2(MenuAdapterViewHolder holder,
                                    ClipMeta clip, ItemImgResIds imgResIds,
                                    ZhiyueScopedImageFetcher imageFetcher, ImageSize imageSize,
                                    boolean forceDefaultImg) {
		setUserDefinePictrue(holder, clip.getImage(), true, imageFetcher,
				imageSize, forceDefaultImg, imgResIds);
	}

	/**
	 * Passes full as false, so the icon is fetched at imageSize but the view keeps its existing
	 * layout width and height.
	 */
	private static void setPictrue1(MenuAdapterViewHolder holder,
                                    ClipMeta clip, ItemImgResIds imgResIds,
                                    ZhiyueScopedImageFetcher imageFetcher, ImageSize imageSize,
                                    boolean forceDefaultImg) {
		setUserDefinePictrue(holder, clip.getIcon(), false, imageFetcher,
				imageSize, forceDefaultImg, imgResIds);
	}

	private static void setPictrue0(MenuAdapterViewHolder holder,
                                    ClipMeta clip, ItemImgResIds imgResIds,
                                    ZhiyueScopedImageFetcher imageFetcher, ImageSize imageSize,
                                    boolean forceDefaultImg) {
		// The system drawable wins only when the data type is not user-defined and a positive
		// resource id exists for it. For example, with dataType qr and getQr() returning 0,
		// control goes to the else branch and loads the clip image.
		if (!ClipMeta.userDefinedType(holder.dataType)
				&& hasSystemDefaultPictrue(holder, imgResIds)) {
			setSystemDefaultPictrue(holder, imgResIds);
		} else {
			setUserDefinePictrue(holder, clip.getImage(), true, imageFetcher,
					imageSize, forceDefaultImg, imgResIds);
		}
	}

	private static void setUserDefinePictrue(MenuAdapterViewHolder holder,
                                             String image, boolean full, ZhiyueScopedImageFetcher imageFetcher,
                                             ImageSize imageSize, boolean forceDefaultImg, ItemImgResIds imgResIds) {
		// A system default replaces the remote image only for a type that is not user-defined, and
		// only when forceDefaultImg is true. In every other case the clip image is requested.
		if (!ClipMeta.userDefinedType(holder.dataType) && forceDefaultImg) {
			setSystemDefaultPictrue(holder, imgResIds);
		} else {
			doSetUserDefinePictrue(holder, image, full, imageFetcher, imageSize);
		}
	}

	private static void doSetUserDefinePictrue(MenuAdapterViewHolder holder,
                                               String image, boolean full, ZhiyueScopedImageFetcher imageFetcher,
                                               ImageSize imageSize) {
		// A null or blank image starts no load, so holder.img keeps whatever drawable it already
		// had.
		if (StringUtils.isNotBlank(image)) {
			// With forceRound, the cropped loader is used; both loaders receive the same width and
			// height from imageSize.
			if (imageSize.isForceRound()) {
				imageFetcher.loadCroppedImage(image, imageSize.getWidth(),
						imageSize.getHeight(), holder.img);
			} else {
				imageFetcher.loadImage(image, imageSize.getWidth(),
						imageSize.getHeight(), holder.img);
			}
		}
		// The layout size is applied whether or not an image was loaded, so a blank image still
		// resizes the view when full is true.
		if (full) {
			holder.img.getLayoutParams().width = imageSize.getWidth();
			holder.img.getLayoutParams().height = imageSize.getHeight();
		}
	}

	/**
	 * Each listed data type maps to one ItemImgResIds getter. Any other type falls to default and
	 * leaves holder.img unchanged.
	 */
	private static void setSystemDefaultPictrue(final MenuAdapterViewHolder holder, ItemImgResIds imgResIds) {
		switch (holder.dataType) {
		case feed:
			holder.img.setImageResource(imgResIds.getUserFeed());
			break;
		case user:
			holder.img.setImageResource(imgResIds.getMyLiked());
			break;
		case contrib:
			holder.img.setImageResource(imgResIds.getDiscuss());
			break;
		case chatting:
			holder.img.setImageResource(imgResIds.getChatting());
			break;
		case post:
			holder.img.setImageResource(imgResIds.getPostnew());
			break;
		case qr:
			holder.img.setImageResource(imgResIds.getQr());
			break;
		case order:
			holder.img.setImageResource(imgResIds.getOrder());
			break;
		case shareApp:
			holder.img.setImageResource(imgResIds.getShareApp());
			break;
		default:
			break;
		}
	}

	/**
	 * Mirrors the cases of setSystemDefaultPictrue. A resource id of 0 or below counts as absent,
	 * so a caller must check here first to avoid setting an unset id.
	 */
	private static boolean hasSystemDefaultPictrue(
			final MenuAdapterViewHolder holder, ItemImgResIds imgResIds) {

		switch (holder.dataType) {
		case feed:
			return imgResIds.getUserFeed() > 0 ;
		case user:
			return imgResIds.getMyLiked() > 0 ;
		case contrib:
			return imgResIds.getDiscuss() > 0 ;
		case chatting:
			return imgResIds.getChatting() > 0 ;
		case post:
			return imgResIds.getPostnew() > 0 ;
		case qr:
			return imgResIds.getQr() > 0 ;
		case order:
			return imgResIds.getOrder() > 0 ;
		case shareApp:
			return imgResIds.getShareApp() > 0 ;
		}

		// Reached for every data type the switch does not list, which always routes those items to
		// the clip image.
		return false;
	}

}
