/*
 * Decides whether the model's current user may publish: the user must exist, must not be anonymous
 * and must be an admin.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;

/**
 * 发布前检查：只有已登录的管理员可以发布
 */
public class AdminAuthorCheck {

	public static boolean isValid(ZhiyueModel zhiyueModel) {
		User user = zhiyueModel.getUser();
		// The null check comes first, so the other two calls are only made on a real user.
		return user != null && !user.isAnonymous() && user.isAdmin();
	}
}
