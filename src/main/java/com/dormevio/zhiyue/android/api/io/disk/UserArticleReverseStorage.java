/*
 * Keeps article id sets as strings, where the caller's key is used directly as the file name.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;

/**
 * 用户标记过的文章 id 集合的存储，按 key 分文件
 */
public class UserArticleReverseStorage extends StringStorage {
	public UserArticleReverseStorage(StorageConfig config) {
		super(config);
	}

	/**
	 * A blank key is refused along with blank data, since it would become the file name; read does
	 * not check its key.
	 */
	public void store(String key, String data) throws IOException {
		if (StringUtils.isBlank(key) || StringUtils.isBlank(data))
			return;
		storeStringToFile(data, key);
	}

	public String read(String key) throws IOException {
		return readStoredFileToString(key);
	}

}
