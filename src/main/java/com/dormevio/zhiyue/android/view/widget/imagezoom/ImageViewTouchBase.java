/*
 * Displays the image through one matrix made of two: a base that fits and centres the drawable for
 * the display type and view size, and a user matrix of zoom and pan on top. Setting an image,
 * changing the display type or a layout change rebuilds the base and clears the user matrix. Each
 * zoom or pan step edits the user matrix, re-clamps it with center(), then applies the product.
 */
package com.dormevio.zhiyue.android.view.widget.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放的图片控件的基础：按显示方式把图片放进控件，并提供缩放和平移
 */
public class ImageViewTouchBase extends ImageView {

	public enum DisplayType {
		/** 原始大小 */
		NONE,
		/** 缩放到适合屏幕 */
		FIT_TO_SCREEN,
		/** 只在图片大于屏幕时缩小 */
		FIT_IF_BIGGER
	}

	protected static final float MAX_SCALE = 4f;

	protected final Matrix baseMatrix = new Matrix();
	protected final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	protected DisplayType displayType = DisplayType.FIT_TO_SCREEN;

	public ImageViewTouchBase(Context context) {
		super(context);
		init();
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setScaleType(ScaleType.MATRIX);
	}

	public void setDisplayType(DisplayType type) {
		if (type != displayType) {
			displayType = type;
			resetMatrix();
		}
	}

	public DisplayType getDisplayType() {
		return displayType;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			resetMatrix();
		}
	}

	protected void resetMatrix() {
		suppMatrix.reset();
		computeBaseMatrix();
		applyMatrix();
	}

	private void computeBaseMatrix() {
		baseMatrix.reset();
		Drawable drawable = getDrawable();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		// Until the first layout the size is 0, so the base stays identity and onLayout builds it
		// later.
		if (drawable == null || viewWidth == 0 || viewHeight == 0) {
			return;
		}
		float w = drawable.getIntrinsicWidth();
		float h = drawable.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		// For example, a 2000x1000 image in a 1000x1000 view gives min(0.5, 1) = 0.5 for both fit
		// types. A 500x250 image gives min(2, 4) = 2, which FIT_IF_BIGGER cuts to 1.
		float scale = Math.min(viewWidth / w, viewHeight / h);
		switch (displayType) {
		case NONE:
			scale = 1f;
			break;
		case FIT_IF_BIGGER:
			scale = Math.min(1f, scale);
			break;
		default:
			break;
		}
		baseMatrix.postScale(scale, scale);
		baseMatrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
	}

	protected void applyMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		setImageMatrix(displayMatrix);
	}

	/**
	 * Scaling is uniform with no rotation, so the x scale of the user matrix is the zoom, with 1
	 * being the fitted size.
	 */
	public float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	protected void zoomTo(float scale, float centerX, float centerY) {
		scale = Math.max(1f, Math.min(MAX_SCALE, scale));
		// Multiplying by the new zoom over the current one lands on the target; for example, going
		// from 1.5 to 3 uses a factor of 2.
		float delta = scale / getScale();
		suppMatrix.postScale(delta, delta, centerX, centerY);
		center();
		applyMatrix();
	}

	protected void panBy(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		center();
		applyMatrix();
	}

	/**
	 * 不让图片移出控件：比控件小时居中，比控件大时不露出边
	 */
	protected void center() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		Matrix m = new Matrix(baseMatrix);
		m.postConcat(suppMatrix);
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		m.mapRect(rect);
		float dx = 0, dy = 0;
		int width = getWidth(), height = getHeight();
		// For example, in a view 1000 wide, a 600-wide image at left 100 moves by 200 - 100 = 100
		// to be centred. A 1500-wide image at left 50 moves by -50 so that no gap shows.
		if (rect.width() <= width) {
			dx = (width - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < width) {
			dx = width - rect.right;
		}
		if (rect.height() <= height) {
			dy = (height - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < height) {
			dy = height - rect.bottom;
		}
		suppMatrix.postTranslate(dx, dy);
	}
}
