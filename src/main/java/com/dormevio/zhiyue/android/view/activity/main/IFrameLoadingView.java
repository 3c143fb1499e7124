/*
 * A pair of calls marking the start and the end of a loading operation, so an implementor can show
 * and hide its loading state.
 */
package com.dormevio.zhiyue.android.view.activity.main;

public interface IFrameLoadingView {

	void onBeginLoading();

	void onEndLoading();
}
