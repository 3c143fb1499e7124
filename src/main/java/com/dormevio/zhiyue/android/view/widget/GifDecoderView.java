/*
 * Shows a file as an animated GIF when Movie decodes it with a positive duration, drawing the
 * frames itself, and otherwise shows it as a plain bitmap. While movie is non-null, both onMeasure
 * and onDraw take the animation path.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;

/**
 * 播放 GIF 表情的图片控件；不是动图的文件按普通图片显示
 */
public class GifDecoderView extends ImageView {

	Movie movie;
	long movieStart;

	public GifDecoderView(Context context) {
		super(context);
	}

	public GifDecoderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageFile(File file) {
		movie = Movie.decodeFile(file.getAbsolutePath());
		// A movie with zero duration is treated as a still image, so the bitmap path handles it.
		if (movie == null || movie.duration() <= 0) {
			movie = null;
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap != null) {
				setImageBitmap(bitmap);
			}
			return;
		}
		// 0 marks the start time as not yet taken, and the first draw records it.
		movieStart = 0;
		setImageDrawable(null);
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie != null) {
			setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
					resolveSize(movie.height(), heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			super.onDraw(canvas);
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		// Elapsed time modulo the duration loops the animation: for a 1000 ms GIF, 2500 ms after
		// start draws frame time 500.
		movie.setTime((int) ((now - movieStart) % movie.duration()));
		// Taking the smaller ratio fits the whole frame into the view without distortion.
		float scale = Math.min(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
		canvas.save();
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		// Invalidating at the end of every draw keeps frames coming for as long as movie is set.
		invalidate();
	}
}
