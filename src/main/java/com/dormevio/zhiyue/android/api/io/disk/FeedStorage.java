/*
 * Keeps the user feed as one string in a single fixed-name file through StringStorage. Blank data
 * is dropped without writing, so a stored feed is not replaced by an empty one here.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;

/**
 * 用户订阅流的存储
 */
public class FeedStorage extends StringStorage {
	public static final String USER_FEED_FILE_NAME = "user_feed";

	public FeedStorage(StorageConfig config) {
		super(config);
	}

	public void storeUserFeed(String data) throws IOException {
		if (StringUtils.isBlank(data))
			return;
		storeStringToFile(data, USER_FEED_FILE_NAME);
	}

	public String readUserFeed() throws IOException {
		return readStoredFileToString(USER_FEED_FILE_NAME);
	}

}
