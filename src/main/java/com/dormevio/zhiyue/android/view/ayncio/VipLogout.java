/*
 * Subclass of Login whose login() step performs a logout. It calls the model's logout with the
 * application's startup args and nav flags and returns the resulting AppStartup.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.content.Context;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;

public class VipLogout extends Login {

	/**
	 * The application context must be a ZhiyueApplication for this cast to succeed.
	 */
	public VipLogout(Context context) {
		super((ZhiyueApplication) context.getApplicationContext());
	}

	@Override
	protected AppStartup login() throws Exception {
		return application.getZhiyueModel().logout(application.appStartupArgs(), application.isNav(),
				application.isFixNav());
	}
}
