/*
 * Keeps an app's build params and app resources in UserSettings under the app id rather than in
 * StringStorage files; the config only goes to the superclass.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;

/**
 * 应用的构建参数和资源，按应用 id 存在 UserSettings 里
 */
public class BuildParamStorage extends StringStorage {

	private final UserSettings userSettings;

	public BuildParamStorage(StorageConfig config, UserSettings userSettings) {
		super(config);
		this.userSettings = userSettings;
	}

	public void store(String appId, String content) {
		// Blank content is skipped, so a stored value is never replaced by an empty one;
		// storeAppRes does the same.
		if (StringUtils.isBlank(content))
			return;
		userSettings.setBuildParam(appId, content);
	}

	public String content(String appId) {
		return userSettings.getBuildParam(appId);
	}

	public void storeAppRes(String appId, String content) {
		if (StringUtils.isBlank(content))
			return;
		userSettings.setAppRes(appId, content);
	}

	public String readAppRes(String appId) {
		return userSettings.getAppRes(appId);
	}

}
