/*
 * Downloads article images to local files through the shared fetcher. It keeps the set of URLs in
 * flight, so a URL already downloading is not requested again. Each completion removes its URL
 * from the set and reports to the caller's callback.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 把文章里的图片下载到本地，每张下载完成时回调
 */
public class ArticleImageLoader {

	public interface Callback {
		void finished(boolean success, String url, File localFile);
	}

	final ZhiyueScopedImageFetcher imageFetcher;
	final HashSet<String> loading = new HashSet<String>();

	public ArticleImageLoader(ZhiyueScopedImageFetcher imageFetcher) {
		this.imageFetcher = imageFetcher;
	}

	public void load(List<String> urls, final Callback callback) {
		for (final String url : urls) {
			// A URL already in flight is skipped, so this call's callback is never told about it.
			if (!loading.add(url))
				continue;
			imageFetcher.loadImageToLocal(url, new ImageWorker.Download2LocalCallback() {
				@Override
				public void handle(boolean success, String remoteUrl, File localFile) {
					loading.remove(url);
					// Reports the URL the caller asked for, not the remoteUrl given by the
					// fetcher.
					callback.finished(success, url, localFile);
				}
			});
		}
	}

	public void cancelAll() {
		// Cancels using a copy of the set, then clears it.
		imageFetcher.cancelLoad2Local(new ArrayList<String>(loading), false);
		loading.clear();
	}
}
