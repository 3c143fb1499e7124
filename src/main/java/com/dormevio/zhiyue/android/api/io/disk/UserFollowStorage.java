/*
 * Stores each user's follow data as a text file named exactly by the user id in the storage root.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;

/**
 * 用户关注的存储，文件名为用户id
 * 
 */
public class UserFollowStorage extends StringStorage {
	public static final String USER_FOLLOW_FILE_NAME = "user_follow";


	public UserFollowStorage(StorageConfig config) {
		super(config);
	}

	/**
	 * Unlike the sibling stores, blank data is not skipped here; whatever string is given is
	 * written.
	 */
	public void store(String userId, String data) throws IOException {
		String fileName = getFileName(userId);
		storeStringToFile(data, fileName);
	}

	/**
	 * A blank userId yields an empty name, which getStoredFile rejects with
	 * IllegalArgumentException.
	 */
	public String read(String userId) throws IOException {
		String fileName = getFileName(userId);
		return readStoredFileToString(fileName);
	}

	private String getFileName(String userId) {
		String fileName = "";
		if (StringUtils.isNotBlank(userId))
			fileName += userId;
		return fileName;
	}

}
