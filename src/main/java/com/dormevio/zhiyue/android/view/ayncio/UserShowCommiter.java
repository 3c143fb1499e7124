/*
 * Reports to the server that a splash ad was shown, on a background ActionTask, with the caller's
 * callback attached before it runs.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

public class UserShowCommiter {
	
	
	public UserShowCommiter(ZhiyueModel zhiyueModel) {
		super();
		this.zhiyueModel = zhiyueModel;
	}

	public void commitSplash(final String adId, ActionTask.ActionCallback callback) {
		new ActionTask(){
			@Override
			protected ActionMessage query() throws Exception {
				// The show type is fixed as "splash", and the ad id identifies what was shown.
				return zhiyueModel.commitUserShow("splash", adId);
			}
		}.setCallback(callback).execute();
	}
	
	final ZhiyueModel zhiyueModel;
}
