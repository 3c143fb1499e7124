/*
 * Adapter for a grid of image thumbnails. All of its inputs come from a shared AdapterContext that
 * the owning activity fills in. Each cell is sized to itemSize and has its bitmap loaded
 * asynchronously by the scoped image fetcher. A tap passes that cell's image id to the
 * GotoArticleGallary callback.
 */
package com.dormevio.zhiyue.android.view.activity.article.gallery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;

import java.util.List;

class GalleryAdapter extends BaseAdapter {

	private final AdapterContext adapterContext;

	public GalleryAdapter(AdapterContext adapterContext) {
		this.adapterContext = adapterContext;
	}

	@Override
	public int getCount() {
		// A null image list is treated as empty. The framework then never asks for a view, so
		// getView can read imageInfos without a null check.
		return adapterContext.imageInfos == null ? 0
				: adapterContext.imageInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return adapterContext.imageInfos == null ? null
				: adapterContext.imageInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View itemView, ViewGroup parent) {
		GalleryHolder viewHolder;
		// A new cell gets a GalleryHolder stored in its tag. A reused cell first has its image
		// children recycled through ImageWorker before the holder is read back.
		if (itemView == null) {
			itemView = createView();
			viewHolder = new GalleryHolder(itemView);
			itemView.setTag(viewHolder);

		} else {
			ImageWorker.recycleImageViewChilds(itemView);
			viewHolder = (GalleryHolder) itemView.getTag();
		}

		final String imgId = adapterContext.imageInfos.get(position)
				.getImageId();
		// The listener is replaced on every bind, so a recycled cell opens the image id of its
		// current position rather than its old one.
		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adapterContext.gotoArticleGallary.to(imgId);
			}
		});
		setHeight(itemView);
		// Clears the previous bitmap so a recycled cell does not show the old image while the new
		// one loads.
		viewHolder.imageView.setImageBitmap(null);

		adapterContext.imageFetcher.loadImage(imgId,
				adapterContext.itemSize.getWidth(),
				adapterContext.itemSize.getHeight(), viewHolder.imageView);

		ImageWorker.hasRecycledImageViewChilds(itemView);
		return itemView;
	}

	/**
	 * A view inflated with a null parent has no layout params, so new AbsListView.LayoutParams are
	 * created. A reused cell has its existing params resized in place instead.
	 */
	private void setHeight(View itemView) {
		if (itemView.getLayoutParams() == null)
			itemView.setLayoutParams(new AbsListView.LayoutParams(
					adapterContext.itemSize.getWidth(),
					adapterContext.itemSize.getHeight()));
		else {
			itemView.getLayoutParams().width = adapterContext.itemSize.getWidth();
			itemView.getLayoutParams().height = adapterContext.itemSize
					.getHeight();
		}
	}

	private View createView() {
		return adapterContext.inflater.inflate(R.layout.photo_gallery_item,
				null);
	}

	/**
	 * Plain holder of public fields. Every field must be set before the adapter is attached,
	 * because getView dereferences inflater, imageFetcher, itemSize and gotoArticleGallary without
	 * checks.
	 */
	public static class AdapterContext {
		public ZhiyueScopedImageFetcher imageFetcher;
		public LayoutInflater inflater;
		public List<ImageInfo> imageInfos;
		public GotoArticleGallary gotoArticleGallary;
		public ItemSize itemSize;
	}

	public interface GotoArticleGallary {
		void to(String imageId);
	}

}
