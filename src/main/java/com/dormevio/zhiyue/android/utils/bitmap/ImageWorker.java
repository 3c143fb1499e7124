/*
 * Loads images into ImageViews: loadImage tags the view with a new ImageQuery and cancels the
 * previous one, serves a copy from the memory cache if present, and otherwise runs the subclass's
 * processBitmap on the ScopedTaskController, caches the result and posts a copy to the main
 * thread. deliver sets the image only if the query is not cancelled and is still the one tagged on
 * the view, and in every case ends with the callback's handle. recycleImageView marks views whose
 * image it cleared with a second tag, which hasRecycledImageViewChilds reads so a reused view can
 * tell it must reload.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 图片加载的基础：先查内存缓存，没有就在后台线程取图（由子类实现），取到后在主线程放进 ImageView 并回调
 */
public abstract class ImageWorker {

	private static final String TAG = "ImageWorker";

	public interface Download2LocalCallback {
		void handle(boolean success, String url, File localFile);
	}

	/**
	 * 一次取图请求
	 */
	public static class ImageQuery {

		/**
		 * 取图的回调，都在主线程调用
		 */
		public static class Callback {
			public void onCreateQuery(ImageQuery query) {
			}

			/**
			 * 图片已放进 ImageView，可调整控件
			 */
			public void onGetBitmap(Bitmap bitmap, ImageQuery query, ImageView imageView) {
			}

			/**
			 * 请求结束，失败时 bitmap 为 null
			 */
			public void handle(ImageQuery query, Bitmap bitmap) {
			}
		}

		/**
		 * 看大图用：图片比屏幕宽时按屏宽等比显示，其余交给另一个回调
		 */
		public static class DefaultCallback extends Callback {
			/**
			 * Screen width, used as the widest the image may be shown.
			 */
			final DisplayMetrics displayMetrics;
			final Callback callback;

			public DefaultCallback(DisplayMetrics displayMetrics, Callback callback) {
				this.displayMetrics = displayMetrics;
				this.callback = callback;
			}

			@Override
			public void onCreateQuery(ImageQuery query) {
				if (callback != null) {
					callback.onCreateQuery(query);
				}
			}

			@Override
			public void onGetBitmap(Bitmap bitmap, ImageQuery query, ImageView imageView) {
				ViewGroup.LayoutParams lp = imageView.getLayoutParams();
				// Only images wider than the screen are resized; e.g. a 2160x1080 image on a
				// 1080-pixel-wide screen gets 1080x540.
				if (lp != null && bitmap.getWidth() > 0 && bitmap.getWidth() > displayMetrics.widthPixels) {
					lp.width = displayMetrics.widthPixels;
					lp.height = (int) ((float) bitmap.getHeight() / bitmap.getWidth() * displayMetrics.widthPixels);
					imageView.setLayoutParams(lp);
				}
				if (callback != null) {
					callback.onGetBitmap(bitmap, query, imageView);
				}
			}

			@Override
			public void handle(ImageQuery query, Bitmap bitmap) {
				if (callback != null) {
					callback.handle(query, bitmap);
				}
			}
		}

		final String key;
		final Object data;
		final int reqWidth;
		final int reqHeight;
		final int degree;
		/**
		 * Weak so a pending request does not keep a discarded view alive; once the view is gone,
		 * deliver treats the query as stale.
		 */
		final WeakReference<ImageView> imageViewReference;
		final Callback callback;
		/**
		 * Volatile because it is set on the main thread and read on the worker thread.
		 */
		volatile boolean cancel;

		ImageQuery(String key, Object data, int reqWidth, int reqHeight, int degree, ImageView imageView,
				Callback callback) {
			this.key = key;
			this.data = data;
			this.reqWidth = reqWidth;
			this.reqHeight = reqHeight;
			this.degree = degree;
			this.imageViewReference = new WeakReference<ImageView>(imageView);
			this.callback = callback;
		}

		public int getReqWidth() {
			return reqWidth;
		}

		public int getReqHeight() {
			return reqHeight;
		}

		public void setCancel(boolean cancel) {
			this.cancel = cancel;
		}

		public boolean isCancel() {
			return cancel;
		}
	}

	/**
	 * Handler on the main looper, used to bring results from worker threads back to the UI thread.
	 */
	protected static final Handler mainHandler = new Handler(Looper.getMainLooper());

	protected ImageCache imageCache;
	/**
	 * Replaceable through setScopedTaskController so a screen can supply the controller that runs
	 * its background loads.
	 */
	protected ScopedTaskController scopedTaskController = new ScopedTaskController();

	public void setScopedTaskController(ScopedTaskController scopedTaskController) {
		this.scopedTaskController = scopedTaskController;
	}

	public ImageCache.ImageCacheParams imageCacheParams() {
		return imageCache.getParams();
	}

	public void flushCache() {
	}

	public void closeCache() {
		imageCache.clearMemory();
	}

	/**
	 * 在后台线程取图
	 */
	protected abstract Bitmap processBitmap(ImageQuery query);

	protected boolean loadImage(String key, Object data, int reqWidth, int reqHeight, int degree,
			ImageView imageView, Bitmap loadingBitmap, ImageQuery.Callback callback) {
		if (data == null || imageView == null) {
			return false;
		}
		// A no-op Callback stands in for null so later calls need no null checks.
		final ImageQuery.Callback cb = callback != null ? callback : new ImageQuery.Callback();
		final ImageQuery query = new ImageQuery(key, data, reqWidth, reqHeight, degree, imageView, cb);
		// The tag holds the query bound to the view; marking the old one cancelled makes its late
		// result go to handle with null instead of replacing this image.
		ImageQuery previous = (ImageQuery) imageView.getTag(R.id.image_worker_query);
		if (previous != null) {
			previous.setCancel(true);
		}
		imageView.setTag(R.id.image_worker_query, query);
		// A new load clears the recycled mark on the view.
		imageView.setTag(R.id.image_worker_recycled, null);
		cb.onCreateQuery(query);

		Bitmap cached = imageCache.getBitmapFromMemCache(key);
		if (cached != null) {
			// 调用方会回收拿到的图片（如裁圆后），缓存里的那张不给出去，给一份拷贝
			deliver(query, cached.copy(cached.getConfig(), false));
			// The cached path delivers synchronously, so the callbacks run before loadImage
			// returns.
			return true;
		}
		if (loadingBitmap != null) {
			// The placeholder stays until deliver sets the real image.
			imageView.setImageBitmap(loadingBitmap);
		}
		scopedTaskController.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				// A query cancelled before the task starts skips decoding and delivers null.
				if (!query.cancel) {
					try {
						bitmap = processBitmap(query);
					} catch (Throwable e) {
						Log.e(TAG, "load image " + query.key, e);
					}
					if (bitmap != null) {
						imageCache.addBitmapToCache(query.key, bitmap);
						// 缓存里的那张不给出去，给调用方一份拷贝
						bitmap = bitmap.copy(bitmap.getConfig(), false);
					}
				}
				final Bitmap result = bitmap;
				// deliver touches the view, so it is posted to the main thread.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						deliver(query, result);
					}
				});
			}
		});
		return true;
	}

	private void deliver(ImageQuery query, Bitmap bitmap) {
		ImageView imageView = query.imageViewReference.get();
		// The tag is compared by identity, so a newer loadImage or a recycle on this view makes
		// the query stale.
		boolean current = imageView != null && imageView.getTag(R.id.image_worker_query) == query;
		if (query.cancel || !current) {
			query.callback.handle(query, null);
			return;
		}
		// Clears the tag so a later recycle does not cancel a query that has already finished.
		imageView.setTag(R.id.image_worker_query, null);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			query.callback.onGetBitmap(bitmap, query, imageView);
		}
		query.callback.handle(query, bitmap);
	}

	/**
	 * 页面或列表项不再显示时，取消它的图片请求并放开图片
	 */
	public static void recycleImageViewChilds(View view) {
		if (view instanceof ImageView) {
			recycleImageView((ImageView) view);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Walks the view tree depth-first.
			for (int i = 0; i < group.getChildCount(); i++) {
				recycleImageViewChilds(group.getChildAt(i));
			}
		}
	}

	public static void recycleImageView(ImageView imageView) {
		if (imageView == null) {
			return;
		}
		ImageQuery query = (ImageQuery) imageView.getTag(R.id.image_worker_query);
		if (query != null) {
			query.setCancel(true);
			imageView.setTag(R.id.image_worker_query, null);
		}
		Drawable drawable = imageView.getDrawable();
		if (drawable instanceof BitmapDrawable) {
			// Only views showing a BitmapDrawable are cleared and marked; other drawables are left
			// in place.
			imageView.setImageDrawable(null);
			imageView.setTag(R.id.image_worker_recycled, Boolean.TRUE);
		}
	}

	/**
	 * 视图重新使用：返回其中是否有放开过图片的 ImageView，并清掉这个标记
	 */
	public static boolean hasRecycledImageViewChilds(View view) {
		if (view == null) {
			return false;
		}
		boolean recycled = view.getTag(R.id.image_worker_recycled) != null;
		// The mark is cleared on each visited view, so a second call returns false until something
		// is recycled again.
		view.setTag(R.id.image_worker_recycled, null);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// The recursive call runs before |= combines, so every child is visited and
				// cleared even after one is found.
				recycled |= hasRecycledImageViewChilds(group.getChildAt(i));
			}
		}
		return recycled;
	}
}
