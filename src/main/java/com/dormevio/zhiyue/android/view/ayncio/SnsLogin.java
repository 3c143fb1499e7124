/*
 * Subclass of Login that keeps the target string given at construction and supplies its own login
 * step to the parent.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;

public class SnsLogin extends Login {

    final String target;

    public SnsLogin(ZhiyueApplication application, String target) {
        super(application);
        this.target = target;
    }

    @Override
    protected AppStartup login() throws Exception {
        return null;
    }
}
