// Stand-in for the aphid FlipView library's FlipViewController (com.aphidmobile.flip), in the form this app
// uses (its ViewFlipListener also says which way the flip went).
// A small replacement on FrameLayout: it shows one page of its adapter at a time. A vertical swipe turns
// the page: up to the next page, down to the one before. No flip animation, so there is no animation
// bitmap, and pages are not recycled: a page that leaves the screen goes to the ReleaseViewListener and
// is dropped, so no view is ever kept for reuse (released) or left behind (leaked).
// onViewFlipped's "next" is true for a swipe down (back toward the first page, also at the first page
// itself, where the app refreshes) and false for a swipe up to a later page (where it loads more).
package com.aphidmobile.flip;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

import java.util.LinkedList;

public class FlipViewController extends FrameLayout {

	public interface ViewFlipListener {
		void onViewFlipped(View view, int position, boolean next);
	}

	public interface ReleaseViewListener {
		void releaseView(View view);
	}

	private final LinkedList<View> bufferedViews = new LinkedList<View>();
	private final LinkedList<View> releasedViews = new LinkedList<View>();
	private final LinkedList<View> leakedViews = new LinkedList<View>();
	private final int touchSlop;

	private Adapter adapter;
	private int position;
	private ViewFlipListener flipListener;
	private ReleaseViewListener releaseListener;
	private float downY;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			showPage(position);
		}

		@Override
		public void onInvalidated() {
			showPage(position);
		}
	};

	public FlipViewController(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAnimationBitmapFormat(Bitmap.Config format) {
	}

	public void setReleaseViewListener(ReleaseViewListener listener) {
		releaseListener = listener;
	}

	public void setOnViewFlipListener(ViewFlipListener listener) {
		flipListener = listener;
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		showPage(0);
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public void setSelection(int position) {
		showPage(position);
	}

	/** The page's content changed (an image came in): draws it again if it is showing. */
	public void refreshPage(int pageIndex) {
		if (pageIndex == position && !bufferedViews.isEmpty()) {
			bufferedViews.getFirst().invalidate();
		}
	}

	public LinkedList<View> getBufferedViews() {
		return bufferedViews;
	}

	public LinkedList<View> getReleasedViews() {
		return releasedViews;
	}

	public LinkedList<View> getLeakedViews() {
		return leakedViews;
	}

	private void showPage(int index) {
		int count = adapter == null ? 0 : adapter.getCount();
		position = Math.max(0, Math.min(index, count - 1));
		View old = bufferedViews.isEmpty() ? null : bufferedViews.removeFirst();
		removeAllViews();
		if (count > 0) {
			View page = adapter.getView(position, null, this);
			bufferedViews.add(page);
			addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		if (old != null && releaseListener != null) {
			releaseListener.releaseView(old);
		}
	}

	private void flip(boolean toNext) {
		int count = adapter == null ? 0 : adapter.getCount();
		if (count == 0) {
			return;
		}
		if (toNext && position < count - 1) {
			showPage(position + 1);
		} else if (!toNext && position > 0) {
			showPage(position - 1);
		}
		if (flipListener != null && !bufferedViews.isEmpty()) {
			flipListener.onViewFlipped(bufferedViews.getFirst(), position, !toNext);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		}
		return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getY() - downY) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			float dy = event.getY() - downY;
			if (Math.abs(dy) > touchSlop) {
				flip(dy < 0);
			}
			return true;
		default:
			return true;
		}
	}
}
