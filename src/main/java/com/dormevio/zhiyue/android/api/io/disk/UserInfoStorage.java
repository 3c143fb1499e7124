/*
 * Keeps user info and contact strings in UserSettings rather than in files, so no method here uses
 * the inherited file storage. The per-uid variants pass the uid through, while the overloads
 * without a uid call the uid-less UserSettings accessors.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;

public class UserInfoStorage extends StringStorage {

	private final UserSettings userSettings;

	public UserInfoStorage(StorageConfig config, UserSettings userSettings) {
		super(config);
		this.userSettings = userSettings;
	}

	public String readUserInfo(String uid) {
		return userSettings.getUserInfo(uid);
	}

	public void storeUserInfo(String userInfo, String uid) {
		userSettings.setUserInfo(userInfo, uid);
	}

	public String readUserContact(String uid) {
		return userSettings.getUserContact(uid);
	}

	public void storeUserContact(String userContact, String uid) {
		userSettings.setUserContact(userContact, uid);
	}

	public String readUserInfo() {
		return userSettings.getUserInfo();
	}

	/**
	 * Blank data is ignored here, whereas the per-uid store writes whatever it receives.
	 */
	public void storeUserInfo(String data) {
		if (StringUtils.isBlank(data))
			return;
		userSettings.setUserInfo(data);
	}

}
