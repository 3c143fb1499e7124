/*
 * Finds the image view of one gallery cell once, when the holder is built, and keeps it.
 */
package com.dormevio.zhiyue.android.view.activity.article.gallery;

import android.view.View;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;

class GalleryHolder {
	final ImageView imageView;

	GalleryHolder(View itemView) {
		imageView = (ImageView) itemView.findViewById(R.id.img);
	}
}
