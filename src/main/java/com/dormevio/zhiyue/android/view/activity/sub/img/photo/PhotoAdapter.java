/*
 * Backs the album grid with all album images. Each cell shows a thumbnail and, if the image is
 * selected, its 1-based position in selectedImages, taken from map. Tapping a cell toggles it in
 * selectedImages, enforces the limit, rebuilds map, refreshes the grid and then calls imgClicker.
 * Thumbnails load from a local path or a sized URL, and the number is applied again once the image
 * arrives.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.sub.img.ImgClicker;
import com.dormevio.zhiyue.android.view.activity.sub.img.model.holder.ComImgHolder;
import com.dormevio.zhiyue.android.view.activity.sub.img.model.holder.ImgFactory;
import com.dormevio.zhiyue.android.view.activity.sub.img.model.holder.NumberHolder;
import com.dormevio.zhiyue.android.view.activity.utils.ImgSize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册图片数据的适配器
 */
class PhotoAdapter extends BaseAdapter {

	private final Activity activity;

	private final ZhiyueScopedImageFetcher imageFetcher;

	private List<ImageDraftImpl> allImages;

	/**
	 * The caller's list, changed in place; PhotoDataController reads it to open the pager dialog.
	 */
	public List<ImageDraftImpl> selectedImages;

	/**
	 * Maps an image path to its 1-based position in selectedImages; buildMap rebuilds it after
	 * every change.
	 */
	private final Map<String, Integer> map;

	private final ImgSize imgSize;

	private final int IMG_MAX_SIZE;

	private final ImgClicker imgClicker;

	public PhotoAdapter(Activity activity,
			ZhiyueScopedImageFetcher imageFetcher,
			List<ImageDraftImpl> allImages,
			List<ImageDraftImpl> selectedImages, ImgSize imgSize,
			int imgMaxSize, ImgClicker imgClicker) {
		this.activity = activity;
		this.imageFetcher = imageFetcher;
		this.allImages = allImages;
		this.selectedImages = selectedImages;
		this.imgSize = imgSize;

		this.IMG_MAX_SIZE = imgMaxSize;
		this.imgClicker = imgClicker;
		map = new HashMap<String, Integer>(selectedImages == null ? 0 : selectedImages.size());
		buildMap();
	}

	public int getCount() {
		return allImages == null ? 0 : allImages.size();
	}

	public ImageDraftImpl getItem(int i) {
		return allImages == null ? null : allImages.get(i);
	}

	public long getItemId(int p) {
		return p;
	}

	/**
	 * If a reused cell already holds this image's path, only its number is refreshed, which avoids
	 * reloading the bitmap. Otherwise the cell gets the new src, its old image views are recycled,
	 * its label is cleared and a load starts.
	 */
	public View getView(int pos, View child, ViewGroup parent) {
		if (child == null)
			child = createImgView();

		NumberHolder holder = (NumberHolder) child.getTag();
		if (holder.getSrc() != null
				&& getItem(pos).getPath().equals(holder.getSrc().getPath())) {
			clearNumber(child);
			resetViewNumber(holder);
			return child;
		}

		holder.setSrc(getItem(pos));
		clearData(child);
		loadData(holder);
		return child;
	}

	private void clearData(View child) {
		ImageWorker.recycleImageViewChilds(child);
		clearNumber(child);
	}

	private void clearNumber(View child) {
		NumberHolder holder = (NumberHolder) child.getTag();
		holder.getNumber().setText("");
		holder.getNumber().setVisibility(View.INVISIBLE);
	}

	/**
	 * The number stays hidden until the load callback calls resetViewNumber.
	 */
	private void loadData(final NumberHolder holder) {

		if (holder.getSrc().isLocal()) {
			imageFetcher.loadLocalImage(holder.getSrc().getPath(),
					imgSize.getWidth(), imgSize.getHeight(), holder.getImg(),
					new ImageWorker.ImageQuery.Callback() {

						@Override
						public void handle(ImageWorker.ImageQuery param, Bitmap bitmap) {
							resetViewNumber(holder);
						}
					});
		} else {
			String url = ZhiyueUrl.genImageUrl0(
					holder.getSrc().getPath(), imgSize.getWidth(),
					imgSize.getHeight());
			imageFetcher.loadImageByUrl(url, holder.getImg(), new ImageWorker.ImageQuery.Callback() {

				@Override
				public void handle(ImageWorker.ImageQuery param, Bitmap bitmap) {
					resetViewNumber(holder);
				}
			});
		}

	}

	/**
	 * Leaves the label hidden when the cell's src is no longer in allImages (matched by equals) or
	 * its path is not selected.
	 */
	private void resetViewNumber(final NumberHolder holder) {
		if (holder.getSrc() == null || !allImages.contains(holder.getSrc()))
			return;
		Integer number = map.get(holder.getSrc().getPath());
		if (number == null)
			return;
		holder.getNumber().setText(number + "");
		holder.getNumber().setVisibility(View.VISIBLE);
	}

	private View createImgView() {
		final View view = activity.getLayoutInflater().inflate(
				R.layout.photo_item, null);
		final NumberHolder holder = ImgFactory.createNumber(view);
		holder.getItem().setLayoutParams(
				new RelativeLayout.LayoutParams(imgSize.getWidth(), imgSize
						.getHeight()));
		// The tapped item is not the tagged root, so the holder is placed on it before update and
		// imgClicker read it.
		holder.getItem().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				view.setTag(holder);
				update(view);
			}
		});
		view.setTag(holder);
		return view;
	}

	/**
	 * Position i becomes number i+1. Selected [a,b,c] gives a→1, b→2, c→3; after b is removed, c
	 * becomes 2.
	 */
	private void buildMap() {
		map.clear();
		int size = selectedImages == null ? 0 : selectedImages.size();
		for (int i = 0; i < size; i++) {
			selectedImages.get(i);
			map.put(selectedImages.get(i).getPath(), i + 1);
		}
	}

	/**
	 * Same toggle as update, but it reads a ComImgHolder tag and does not call imgClicker.
	 */
	public void resetNumber(View item) {
		ComImgHolder holder = (ComImgHolder) item.getTag();
		if (isAdd(holder.getNumber())) {
			if (selectedImages.size() >= IMG_MAX_SIZE) {
				Notice.notice(activity, "图片不能大于" + IMG_MAX_SIZE + "张");
				return;
			}
			selectedImages.add(holder.getSrc());
			holder.getNumber().setText(selectedImages.size() + "");
			holder.getNumber().setVisibility(View.VISIBLE);
		} else {
			selectedImages.remove(holder.getSrc());
			holder.getNumber().setText("");
			holder.getNumber().setVisibility(View.INVISIBLE);
		}
		buildMap();
		super.notifyDataSetChanged();
	}

	private void update(View item) {
		NumberHolder holder = (NumberHolder) item.getTag();
		if (isAdd(holder.getNumber())) {
			// At the limit an add is refused with a notice and nothing changes, so imgClicker is
			// not called either. With a limit of 9 and 9 selected, the tenth tap only shows the
			// notice.
			if (selectedImages.size() >= IMG_MAX_SIZE) {
				Notice.notice(activity, "图片不能大于" + IMG_MAX_SIZE + "张");
				return;
			}
			selectedImages.add(holder.getSrc());
			// A newly added image is last, so its number is the new list size.
			holder.getNumber().setText(selectedImages.size() + "");
			holder.getNumber().setVisibility(View.VISIBLE);
		} else {
			selectedImages.remove(holder.getSrc());
			// Later images move up one place; buildMap plus notifyDataSetChanged redraws their
			// numbers.
			clearNumber(item);
		}
		buildMap();
		super.notifyDataSetChanged();
		// Runs after the label is updated, so the clicker sees it visible after an add and
		// invisible after a removal.
		imgClicker.click(item);
	}

	/**
	 * An invisible label means the image is not selected, so a tap adds it.
	 */
	private static boolean isAdd(View number) {
		return number.getVisibility() == View.INVISIBLE;
	}

}
