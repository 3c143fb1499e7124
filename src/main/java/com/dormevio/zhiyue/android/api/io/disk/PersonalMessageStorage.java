/*
 * Keeps personal messages as strings, one file per type and user, named by getFileName for both
 * store and read.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;

/**
 * 给我的评论、消息的存储，按类型和用户分文件
 */
public class PersonalMessageStorage extends StringStorage {
	public PersonalMessageStorage(StorageConfig config) {
		super(config);
	}

	/**
	 * Mind the parameter order, which differs from read: data sits between fileType and uid here.
	 */
	public void store(String fileType, String data, String uid) throws IOException {
		if (StringUtils.isBlank(data))
			return;
		storeStringToFile(data, getFileName(fileType, uid));
	}

	public String read(String fileType, String uid) throws IOException {
		return readStoredFileToString(getFileName(fileType, uid));
	}

	/**
	 * Type first, then uid: "comment" and "7" give "comment_7".
	 */
	private String getFileName(String fileType, String uid) {
		return fileType + "_" + uid;
	}

}
