/*
 * Keeps liked-article lists as strings, one file per uid, with separate prefixes for the own list
 * and another user's list.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;

/**
 * 喜欢的文章列表的存储：我喜欢的和某个用户喜欢的分开存
 */
public class UserLikeStorage extends StringStorage {
	public UserLikeStorage(StorageConfig config) {
		super(config);
	}

	public void storeMyLike(String uid, String data) throws IOException {
		if (StringUtils.isBlank(data))
			return;
		// uid "9" maps to "my_9" here and "user_9" in storeUserLike, so the two lists never share
		// a file.
		storeStringToFile(data, "my_" + uid);
	}

	public String readMyLike(String uid) throws IOException {
		return readStoredFileToString("my_" + uid);
	}

	public void storeUserLike(String uid, String data) throws IOException {
		if (StringUtils.isBlank(data))
			return;
		storeStringToFile(data, "user_" + uid);
	}

	public String readUserLike(String uid) throws IOException {
		return readStoredFileToString("user_" + uid);
	}

}
