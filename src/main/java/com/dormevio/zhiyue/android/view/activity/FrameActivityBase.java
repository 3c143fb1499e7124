/*
 * Intermediate activity that exposes itself as a Context and, on low memory, logs the event, runs
 * the inherited handling, then asks the application to collect garbage.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Context;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.Log;

public class FrameActivityBase extends ZhiyueSlideActivity {

	static final String TAG = "FrameActivityBase";
	
	protected Context getThisContext() {
		return this;
	}

	@Override
	public void onLowMemory() {
		Log.d(TAG, "onLowMemory 0");
		super.onLowMemory();
		ZhiyueApplication.gc();
	}

}
