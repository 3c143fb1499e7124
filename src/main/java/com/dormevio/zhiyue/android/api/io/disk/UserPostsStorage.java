/*
 * Keeps each user's posts list as a string in its own file under StringStorage.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;

/**
 * 用户发表的文章列表的存储，按用户分文件
 */
public class UserPostsStorage extends StringStorage {
	public UserPostsStorage(StorageConfig config) {
		super(config);
	}

	public void storeUserPosts(String uid, String data) throws IOException {
		if (StringUtils.isBlank(data))
			return;
		// uid "5" gives "posts_5"; blank data is dropped without writing.
		storeStringToFile(data, "posts_" + uid);
	}

	public String readUserPosts(String uid) throws IOException {
		return readStoredFileToString("posts_" + uid);
	}

}
