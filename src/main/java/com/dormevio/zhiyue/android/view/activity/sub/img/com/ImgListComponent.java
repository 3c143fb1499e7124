/*
 * Keeps a row of numbered thumbnails for the selected images inside the post_img_holder layout,
 * plus a footer that can be hidden and shown again. addView inflates a photo_item, tags it with a
 * ComImgHolder, numbers it by its position and loads its bitmap. The bitmap comes from bitmapCache
 * or from the fetcher, whose callback fills the cache under the image path. deleteView finds a
 * child by path and renumbers the children after it, so child order always carries the numbering.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.com;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.sub.img.ImgClicker;
import com.dormevio.zhiyue.android.view.activity.sub.img.model.holder.ComImgHolder;
import com.dormevio.zhiyue.android.view.activity.sub.img.model.holder.ImgFactory;
import com.dormevio.zhiyue.android.view.activity.utils.ImgSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImgListComponent {

	private final Activity activity;

	private final ZhiyueScopedImageFetcher imageFetcher;

	/**
	 * Keyed by image path. loadData reads it before fetching and its callbacks fill it; recycle()
	 * recycles the bitmaps. maxSize is only the initial capacity, not a limit.
	 */
	private final HashMap<String, Bitmap> bitmapCache;

	private final ImgSize imgSize;

	/**
	 * hide() writes 0 into the footer's own layout params, which is this same object, so the
	 * original height has to be kept separately in initHeight for show().
	 */
	private final ViewGroup.LayoutParams initLayoutParams;

	private final int initHeight;

	private final View footer;

	private final LinearLayout imgList;

	/**
	 * Every registered clicker is called, in registration order, on each thumbnail click. The 4 is
	 * only an initial capacity.
	 */
	private final ArrayList<ImgClicker> clickers = new ArrayList<ImgClicker>(4);

	/**
	 * Needs the activity's content view already set: a missing footer view makes
	 * footer.getLayoutParams() throw.
	 */
	public ImgListComponent(Activity activity,
			ZhiyueScopedImageFetcher imageFetcher, int maxSize) {
		this.activity = activity;
		this.imageFetcher = imageFetcher;
		this.footer = activity.findViewById(R.id.footer);
		bitmapCache = new HashMap<String, Bitmap>(maxSize);
		imgList = (LinearLayout) activity.findViewById(R.id.post_img_holder);
		imgSize = new ImgSize(getSize());
		initLayoutParams = footer.getLayoutParams();
		initHeight = initLayoutParams.height;
	}

	public void addClicker(ImgClicker clicker) {
		this.clickers.add(clicker);
	}

	/**
	 * Recycles each cached bitmap that is non-null and not yet recycled, but leaves the entries in
	 * the map; loadData treats a recycled entry as a miss.
	 */
	public void recycle() {
		for (Map.Entry<String, Bitmap> entry : bitmapCache.entrySet()) {
			Bitmap bitmap = entry.getValue();
			if (bitmap == null || bitmap.isRecycled())
				continue;

			bitmap.recycle();
		}
	}

	/**
	 * The number is the current child count plus one, so appending keeps labels 1..n. With 2
	 * children already present, the new one shows "3".
	 */
	public void addView(ImageDraftImpl src) {
		final View view = createImgView();

		final ComImgHolder holder = (ComImgHolder) view.getTag();
		holder.setSrc(src);
		holder.getNumber().setText("" + (imgList.getChildCount() + 1));
		holder.getItem().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View item) {
				// The tapped view is the inner item, not the tagged root, so the holder is put on
				// it for clickers to read through getTag().
				item.setTag(holder);
				for (ImgClicker clicker : ImgListComponent.this.clickers)
					clicker.click(item);
			}
		});
		holder.getItem().setLayoutParams(
				new RelativeLayout.LayoutParams(imgSize.getWidth(), imgSize
						.getHeight()));
		// setPadding takes raw pixels, so this is 8 px whatever the screen density.
		view.setPadding(8, 0, 8, 0);
		loadData(view);
		imgList.addView(view);
	}

	public void deleteAll() {
		this.imgList.removeAllViews();
	}

	/**
	 * Does nothing when no child matches. Otherwise it renumbers from the removed index on:
	 * removing index 1 of 4 makes the old third and fourth children show "2" and "3".
	 */
	public void deleteView(ImageDraftImpl src) {
		int index = getIndex(src);
		if (-1 != index) {
			imgList.removeViewAt(index);
			resetNumbers(index);
		}
	}

	public void hide() {
		footer.setVisibility(View.INVISIBLE);
		// INVISIBLE alone would still reserve the footer's space; a zero height collapses it.
		footer.getLayoutParams().height = 0;
	}

	public void show() {
		footer.setVisibility(View.VISIBLE);
		// Restores the saved height and goes through setLayoutParams so the change is applied.
		initLayoutParams.height = initHeight;
		footer.setLayoutParams(initLayoutParams);
	}

	private void resetNumbers(int index) {
		for (int i = index; i < imgList.getChildCount(); i++) {
			View item = imgList.getChildAt(i);
			ComImgHolder holder = (ComImgHolder) item.getTag();
			holder.getNumber().setText("" + (i + 1));
		}
	}

	/**
	 * Returns the first child whose stored path equals the argument's trimmed path. It returns -1
	 * for a null src, a null path or no match, and skips children without a src.
	 */
	private int getIndex(ImageDraftImpl src) {
		if (src == null || src.getPath() == null)
			return -1;

		int index = -1;
		for (int i = 0; i < imgList.getChildCount(); i++) {
			View item = imgList.getChildAt(i);
			ComImgHolder holder = (ComImgHolder) item.getTag();
			if (holder.getSrc() == null)
				continue;

			if (holder.getSrc().getPath().equals(src.getPath().trim())) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Inflated with no parent, so the root gets no layout params from a container. The holder is
	 * stored as the root's tag so the other methods can cast getTag().
	 */
	private View createImgView() {
		final View view = activity.getLayoutInflater().inflate(
				R.layout.photo_item, null);
		final ComImgHolder holder = ImgFactory.createCom(view);
		view.setTag(holder);
		return view;
	}

	/**
	 * One of four columns across the maximum width minus padding on both sides. For example, w=720
	 * and padding 20 give (720-40)/4 = 170; integer division truncates.
	 */
	private int getSize() {
		int w = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel().getMaxWidthPixels();
		int len = activity.getResources().getDimensionPixelSize(R.dimen.photo_padding);
		return (w - len * 2) / 4;
	}

	private void loadData(View view) {
		final ComImgHolder holder = (ComImgHolder) view.getTag();
		holder.getItem().setLayoutParams(
				new RelativeLayout.LayoutParams(imgSize.getWidth(), imgSize
						.getHeight()));
		if (holder.getSrc() == null)
			return;

		Bitmap cache = bitmapCache.get(holder.getSrc().getPath());
		if (cache != null && !cache.isRecycled()) {
			holder.getImg().setImageBitmap(cache);
			return;
		}

		// A local path is decoded at thumbnail size. A remote path is first turned into a sized
		// URL by genImageUrl0.
		if (holder.getSrc().isLocal()) {
			imageFetcher.loadLocalImage(holder.getSrc().getPath(),
					imgSize.getWidth(), imgSize.getHeight(), holder.getImg(),
					new ImageWorker.ImageQuery.Callback() {

						@Override
						public void handle(ImageWorker.ImageQuery param, Bitmap bitmap) {
							// Reads holder.getSrc() when the load finishes, so the bitmap is
							// cached under the holder's current path.
							bitmapCache.put(holder.getSrc().getPath(), bitmap);
						}
					});
		} else {
			String url = ZhiyueUrl.genImageUrl0(
					holder.getSrc().getPath(), imgSize.getWidth(),
					imgSize.getHeight());
			imageFetcher.loadImageByUrl(url, holder.getImg(), new ImageWorker.ImageQuery.Callback() {

				@Override
				public void handle(ImageWorker.ImageQuery param, Bitmap bitmap) {
					bitmapCache.put(holder.getSrc().getPath(), bitmap);
				}
			});
		}
	}

}
