/*
 * Wraps an inflated list footer that shows one of four states. Three of them show a single text
 * line (no data, more available, no more); the loading state shows a progress bar and loading
 * text. FooterHolder keeps the current FooterStat alongside the three child views, and each text
 * state first calls reset to restore the base layout before setting its text. The optional custom
 * texts are read when a state is entered, so a change takes effect at the next state change. Blank
 * texts fall back to resource strings or, for no-more, an empty line.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.StringUtils;

public class LoadMoreListFooterView {

	public enum FooterStat {
		NODATA, HAS_MORE, NO_MORE, LOADING
	}

	private class FooterHolder {

		/**
		 * Starts as NODATA even though the constructor shows the "more" text.
		 */
		FooterStat stat = FooterStat.NODATA;
		final TextView loadMoreTextView;
		final ProgressBar loadMoreProgress;
		final TextView loadingTextView;

		public FooterHolder(TextView loadMoreTextView, ProgressBar loadMoreProgress, TextView loadingTextView) {
			super();
			this.loadMoreTextView = loadMoreTextView;
			this.loadMoreTextView.setText(R.string.more);
			this.loadMoreProgress = loadMoreProgress;
			this.loadingTextView = loadingTextView;
			loadMoreProgress.setVisibility(View.GONE);
			loadingTextView.setVisibility(View.GONE);
		}

		public void reset() {
			stat = FooterStat.NODATA;
			loadMoreTextView.setVisibility(View.VISIBLE);
			loadMoreProgress.setVisibility(View.GONE);
			loadingTextView.setVisibility(View.GONE);
		}

		/**
		 * The only state that shows the progress bar, and the only one for which isLoadingMore is
		 * true.
		 */
		public void setLoadingMore() {
			stat = FooterStat.LOADING;
			loadMoreTextView.setVisibility(View.GONE);
			loadMoreProgress.setVisibility(View.VISIBLE);
			loadingTextView.setVisibility(View.VISIBLE);
		}

		/**
		 * Hides the text without changing stat, so getStat still reports the previous state.
		 */
		public void setLoadingData() {
			loadMoreTextView.setVisibility(View.GONE);
		}

		public boolean isLoadingMore() {
			return stat == FooterStat.LOADING;
		}

		public FooterStat getStat() {
			return stat;
		}

		public void setMore() {
			// Calling reset first restores the text and hides the progress bar, undoing
			// setLoadingMore.
			reset();
			stat = FooterStat.HAS_MORE;
			if (StringUtils.isBlank(loadMoreText)) {
				loadMoreTextView.setText(R.string.more);
			} else {
				loadMoreTextView.setText(loadMoreText);
			}
		}

		public void setNoMoreData() {
			reset();
			stat = FooterStat.NO_MORE;
			if (StringUtils.isBlank(noMoreText)) {
				loadMoreTextView.setText("");
			} else {
				loadMoreTextView.setText(noMoreText);
			}
		}

		public void setNoData() {
			reset();
			stat = FooterStat.NODATA;
			if (StringUtils.isBlank(noDataText)) {
				loadMoreTextView.setText(R.string.no_article_message);
			} else {
				loadMoreTextView.setText(noDataText);
			}
		}

	}

	final View footer;
	final FooterHolder footerHolder;

	String loadMoreText;
	String noMoreText;
	String noDataText;

	public LoadMoreListFooterView(Context context, int footerViewId, ViewGroup parent) {
		super();

		// With a non-null parent, View.inflate attaches the layout to parent and returns the
		// parent itself. footer and getRouteView then refer to the parent, and the child lookups
		// search within it.
		footer = View.inflate(context, footerViewId, parent);
		// The three ids must exist in the layout, since the holder's constructor calls methods on
		// the views directly.
		footerHolder = new FooterHolder((TextView) footer.findViewById(R.id.load_more),
				(ProgressBar) footer.findViewById(R.id.load_more_img), (TextView) footer.findViewById(R.id.text_loading));
	}

	public void setOnClickListener(View.OnClickListener listener) {
		footer.setOnClickListener(listener);
	}

	public void setLoadMoreText(String loadMoreText) {
		this.loadMoreText = loadMoreText;
	}

	public void setNoDataText(String noDataText) {
		this.noDataText = noDataText;
	}

	public void setNoMoreText(String noMoreText) {
		this.noMoreText = noMoreText;
	}

	public void setLoadingMore() {
		footerHolder.setLoadingMore();
	}

	public void setLoadingData() {
		footerHolder.setLoadingData();
	}

	public void reset() {
		footerHolder.reset();
	}

	public void setNoData() {
		footerHolder.setNoData();
	}

	public void setMore() {
		footerHolder.setMore();
	}

	public void setNoMoreData() {
		footerHolder.setNoMoreData();
	}

	public View getRouteView() {
		return footer;
	}

	public boolean isLoading() {
		return footerHolder.isLoadingMore();
	}

	public FooterStat getStat() {
		return footerHolder.getStat();
	}

	public void setStat(FooterStat stat) {
		// Maps each state onto its setter so the text fallbacks apply. LOADING is the last case,
		// so it needs no break.
		switch (stat) {
		case NODATA: {
			setNoData();
			break;
		}
		case HAS_MORE: {
			setMore();
			break;
		}
		case NO_MORE: {
			setNoMoreData();
			break;
		}
		case LOADING: {
			setLoadingMore();
		}
		}

	}

}
