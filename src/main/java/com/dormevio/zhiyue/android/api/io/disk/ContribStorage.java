/*
 * Stores community post lists per user, type and filter, plus the blocked-user list and community
 * messages in fixed-name files; blank data is never written, so earlier content stays.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;

/**
 * 社区帖子列表、屏蔽的用户和社区消息的存储
 */
public class ContribStorage extends StringStorage {
	public static final String BLOCKED_USER_FILE_NAME = "blocked_user";
	public static final String CONTRIB_MESSAGE_FILE_NAME = "contrib_message";

	public ContribStorage(StorageConfig config) {
		super(config);
	}

	public void storeContribList(String uid, String data, ContribType type, String filter) throws IOException {
		if (StringUtils.isBlank(data) || type == null)
			return;
		storeStringToFile(data, getFileName(uid, type, filter));
	}

	/**
	 * Uses the same name as storeContribList, so pass the same uid, type and filter to read what
	 * was stored.
	 */
	public String readContribList(String uid, ContribType type, String filter) throws IOException {
		return readStoredFileToString(getFileName(uid, type, filter));
	}

	public void storeBlockedUser(String data) throws IOException {
		if (StringUtils.isBlank(data))
			return;
		storeStringToFile(data, BLOCKED_USER_FILE_NAME);
	}

	public String readBlockedUser() throws IOException {
		return readStoredFileToString(BLOCKED_USER_FILE_NAME);
	}

	public void storeContribMessage(String data) throws IOException {
		if (StringUtils.isBlank(data))
			return;
		storeStringToFile(data, CONTRIB_MESSAGE_FILE_NAME);
	}

	public String readContribMessage() throws IOException {
		return readStoredFileToString(CONTRIB_MESSAGE_FILE_NAME);
	}

	/**
	 * Builds uid + "_" + type name + an optional "_" + filter, and a blank uid leaves the leading
	 * underscore. E.g. uid "42", MYPOST, filter "x" gives "42_MYPOST_x"; no uid, NOTICE and no
	 * filter give "_NOTICE".
	 */
	private String getFileName(String uid, ContribType type, String filter) {
		String fileName = "";
		if (StringUtils.isNotBlank(uid))
			fileName += uid;
		fileName += "_" + type.name();
		if (StringUtils.isNotBlank(filter))
			fileName += "_" + filter;
		return fileName;
	}

}
