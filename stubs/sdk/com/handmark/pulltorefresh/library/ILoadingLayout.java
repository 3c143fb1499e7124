// Stand-in for Chris Banes' Android-PullToRefresh library (com.handmark.pulltorefresh.library): the
// labels of the refresh header.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);
}
