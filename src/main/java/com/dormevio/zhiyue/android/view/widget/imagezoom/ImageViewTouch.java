/*
 * Sends each touch to a pinch detector first and, when no pinch is under way, to a tap-and-drag
 * detector. Both steer the zoom and pan kept by ImageViewTouchBase, and a confirmed single tap
 * goes to an optional listener.
 */
package com.dormevio.zhiyue.android.view.widget.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 看图控件：双指缩放、放大后拖动、双击放大或还原、单击回调
 */
public class ImageViewTouch extends ImageViewTouchBase {

	public interface OnImageViewTouchSingleTapListener {
		void onSingleTapConfirmed();
	}

	OnImageViewTouchSingleTapListener singleTapListener;
	ScaleGestureDetector scaleDetector;
	GestureDetector gestureDetector;

	public ImageViewTouch(Context context) {
		super(context);
		initGestures(context);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGestures(context);
	}

	private void initGestures(Context context) {
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (singleTapListener != null) {
					singleTapListener.onSingleTapConfirmed();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above 1 goes back to 1, otherwise to 2, about the tap point.
				zoomTo(getScale() > 1f ? 1f : 2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getScale() > 1f) {
					// GestureDetector reports the old position minus the new one, hence the
					// negation. When the image is not zoomed, the drag is left for others to
					// handle.
					panBy(-distanceX, -distanceY);
					return true;
				}
				return false;
			}
		});
	}

	public void setSingleTapListener(OnImageViewTouchSingleTapListener listener) {
		this.singleTapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Skipping this during a pinch keeps two-finger movement from also counting as a drag or a
		// tap.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// Once the image is zoomed, the parent is told not to intercept, so drags pan the image
		// instead of being taken by the parent.
		if (getScale() > 1f && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}
}
