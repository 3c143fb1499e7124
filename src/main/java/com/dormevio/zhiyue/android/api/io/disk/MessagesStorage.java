/*
 * Keeps message lists as strings, one file per user and message type. Store and read both build
 * the name through getFileName, so they always meet on the same file.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;

/**
 * 用户消息列表的存储，按用户和消息类型分文件
 */
public class MessagesStorage extends StringStorage {
	public MessagesStorage(StorageConfig config) {
		super(config);
	}

	public void store(String uid, String type, String data) throws IOException {
		if (StringUtils.isBlank(data))
			return;
		storeStringToFile(data, getFileName(uid, type));
	}

	public String read(String uid, String type) throws IOException {
		return readStoredFileToString(getFileName(uid, type));
	}

	/**
	 * Joined with underscores and no checks: uid "42" and type "reply" give "msg_42_reply".
	 */
	private String getFileName(String uid, String type) {
		return "msg_" + uid + "_" + type;
	}

}
