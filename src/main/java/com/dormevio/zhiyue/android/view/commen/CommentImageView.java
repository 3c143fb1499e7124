/*
 * Lays out up to four comment thumbnails in a row of square frames sized from the screen width,
 * with a label showing the total image count. The constructor looks up the frames and images once
 * from a given view and reads display metrics from the application, so setImages and resetView can
 * be called again and again on the same row. resetView hides the row and clears all four images.
 * setImages then shows the row and fills one slot per id, leaving the unused slots invisible so
 * they still take up space.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

public class CommentImageView {

	ViewHolder viewHolder=new ViewHolder();

	Context context;
	ZhiyueApplication application;
	ZhiyueScopedImageFetcher scopedImageFetcher;
	DisplayMetrics metrics;
	
	/**
	 * Returns the holder filled in by the constructor; its fields are package-private.
	 */
	public ViewHolder getView()
	{
		return viewHolder;
	}
	
	
	public CommentImageView(View view ,Context context,
			ZhiyueScopedImageFetcher scopedImageFetcher, ZhiyueApplication application ) {

		viewHolder.lay_images = (LinearLayout) view
				.findViewById(R.id.lay_images);
		viewHolder.frame_image_1 = (FrameLayout) view
				.findViewById(R.id.frame_image_1);
		viewHolder.frame_image_2 = (FrameLayout) view
				.findViewById(R.id.frame_image_2);
		viewHolder.frame_image_3 = (FrameLayout) view
				.findViewById(R.id.frame_image_3);
		viewHolder.frame_image_4 = (FrameLayout) view
				.findViewById(R.id.frame_image_4);

		viewHolder.image_1 = (ImageView) view.findViewById(R.id.image_1);
		viewHolder.image_2 = (ImageView) view.findViewById(R.id.image_2);
		viewHolder.image_3 = (ImageView) view.findViewById(R.id.image_3);
		viewHolder.image_4 = (ImageView) view.findViewById(R.id.image_4);

		viewHolder.text_images_count = (TextView) view
				.findViewById(R.id.text_images_count);
		
		this.context=context;
		this.scopedImageFetcher=scopedImageFetcher;
		this.application=application;
		
		// Metrics are read once here, so setImages sizes its squares from the screen width at
		// construction time.
		metrics=application.getSystemManager().getDisplayMetrics();
	}

	public class ViewHolder {
		LinearLayout lay_images;
		FrameLayout frame_image_1, frame_image_2, frame_image_3, frame_image_4;
		ImageView image_1, image_2, image_3, image_4;
		TextView text_images_count;
	}

	public void setImages(String[] images, int marginOutDp) {

		if (images != null && images.length > 0) {
			// The fixed 15 dp in the width below matches the three 5 dp left margins between the
			// four slots. For example, widthPixels 1080, density 3 and marginOutDp 20 give (1080 -
			// 35*3)/4 = 243 px per square and a 15 px gap.
			viewHolder.lay_images.setVisibility(View.VISIBLE);
			// 每个控件的宽=(屏幕宽-边距-内边距)/4
			int width = (int) ((metrics.widthPixels - (marginOutDp + 15)
					* metrics.density) / 4);
			// 第二到第四个view的左边距
			int marginLeft = (int) (5 * metrics.density);

			// The first slot gets no left margin so the row starts flush; only slots two to four
			// are offset.
			setImage(viewHolder.image_1, viewHolder.frame_image_1, images[0], width,
					0);

			if (images.length > 1) {
				setImage(viewHolder.image_2, viewHolder.frame_image_2, images[1],
						width, marginLeft);
			} else {
				viewHolder.frame_image_2.setVisibility(View.INVISIBLE);
			}

			if (images.length > 2) {
				setImage(viewHolder.image_3, viewHolder.frame_image_3, images[2],
						width, marginLeft);
			} else {
				viewHolder.frame_image_3.setVisibility(View.INVISIBLE);
			}

			if (images.length > 3) {
				setImage(viewHolder.image_4, viewHolder.frame_image_4, images[3],
						width, marginLeft);
			} else {
				viewHolder.frame_image_4.setVisibility(View.INVISIBLE);
			}

			// The label shows images.length, so with six ids it reports six even though only four
			// are drawn.
			viewHolder.text_images_count.setText(String.format(
					context.getString(R.string.forum_images_count),
					images.length));

		} else {
			// Null or empty input only hides the container; the frames keep whatever visibility
			// they had.
			viewHolder.lay_images.setVisibility(View.GONE);
		}
	}

	private void setImage(ImageView imgView, FrameLayout layout, String imgId,
			int width, int marginLeft) {
		// The drawing cache is dropped before the slot is reused for another image.
		imgView.destroyDrawingCache();
		if (StringUtils.isNotBlank(imgId)) {
			layout.setVisibility(View.VISIBLE);
			// 通过代码的方式修改控件的大小和位置
			LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
					width, width);
			// New LayoutParams are built on each call and replace those from the layout file, so
			// every margin except the left one becomes zero.
			layParams.setMargins(marginLeft, 0, 0, 0);
			layout.setLayoutParams(layParams);
			// The requested load size equals the square's side, so the fetcher is asked for a
			// width by width image.
			scopedImageFetcher.loadImage(imgId, width, width, imgView);
		} else {
			// INVISIBLE rather than GONE keeps the blank slot's space, so the other squares stay
			// in place.
			layout.setVisibility(View.INVISIBLE);
		}
	}

	public void resetView() {
		
		
		// All four images are recycled and then cleared with resource 0, so none keeps a bitmap
		// from the previous row.
		ImageWorker.recycleImageViewChilds(viewHolder.image_1);
		ImageWorker.recycleImageViewChilds(viewHolder.image_2);
		ImageWorker.recycleImageViewChilds(viewHolder.image_3);
		ImageWorker.recycleImageViewChilds(viewHolder.image_4);
		
		viewHolder.image_1.setImageResource(0);
		viewHolder.image_2.setImageResource(0);
		viewHolder.image_3.setImageResource(0);
		viewHolder.image_4.setImageResource(0);
		
		
		// The container and all frames are hidden; nothing shows again until setImages is called.
		viewHolder.lay_images.setVisibility(View.GONE);

		viewHolder.frame_image_1.setVisibility(View.INVISIBLE);
		viewHolder.frame_image_2.setVisibility(View.INVISIBLE);
		viewHolder.frame_image_3.setVisibility(View.INVISIBLE);
		viewHolder.frame_image_4.setVisibility(View.INVISIBLE);

	}

}
