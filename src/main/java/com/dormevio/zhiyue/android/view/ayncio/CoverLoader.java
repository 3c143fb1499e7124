/*
 * Turns the cover inside an AppStartup into a CoverMeta and starts fetching its image at full
 * screen size. A null startup or a missing cover gives null. A cover with id "0", or one with a
 * blank image, is still returned but is reported through ZhiyueEventTrace with flag prefixed to
 * the message.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.CoverBvo;
import com.dormevio.zhiyue.android.model.manager.CoverManager;
import com.dormevio.zhiyue.android.model.meta.cover.CoverMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;

/**
 * 异步加载封面
 */
public class CoverLoader {

	final DisplayMetrics displayMetrics;
	final ZhiyueScopedImageFetcher imageFetcher;
	final Context context;
	final String flag;

	public CoverLoader(final DisplayMetrics displayMetrics,
			final ZhiyueScopedImageFetcher imageFetcher, final Context context,
			final String flag) {
		this.displayMetrics = displayMetrics;
		this.imageFetcher = imageFetcher;
		this.context = context;
		this.flag = flag;
	}

	public CoverMeta load(AppStartup startup) {
		CoverMeta cover = null;
		if (startup != null) {
			CoverBvo coverBvo = startup.getCover();
			if (coverBvo != null) {
				// Built before the id check, so even an id "0" cover is what load returns.
				cover = CoverManager.build(coverBvo);
				if (cover.getId().equals("0"))
					ZhiyueEventTrace.startException(context, flag
							+ " getCover - id == 0");
				else {
					if (StringUtils.isNotBlank(cover.getImage())) {
						// The fetch targets a fresh ImageView that load neither keeps nor returns.
						// Only the request at screen width and height has an effect here.
						ImageView iv = new ImageView(context);
						imageFetcher.loadImage(cover.getImage(),
								displayMetrics.widthPixels,
								displayMetrics.heightPixels, iv);
					} else
						ZhiyueEventTrace.startException(context, flag
								+ " getCover - no image");
				}
			}
		}
		return cover;
	}
}
