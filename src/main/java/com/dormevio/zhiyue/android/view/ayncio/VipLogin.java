/*
 * Subclass of Login that signs in with a name and password. Its login() passes them to the model's
 * login, together with the application's startup args and nav flags, and returns the AppStartup
 * that call yields.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;

public class VipLogin extends Login {

	final String name;
	final String pwd;

	public VipLogin(ZhiyueApplication application, String name, String pwd) {
		super(application);
		this.name = name;
		this.pwd = pwd;
	}

	@Override
	protected AppStartup login() throws Exception {
		return application.getZhiyueModel().login(name, pwd, application.appStartupArgs(), application.isNav(),
				application.isFixNav());
	}
}
