/*
 * Persists app clip data as text files under the configured root: one fixed list file, plus one
 * file per clip whose name is built from user id, category and optional feed id. Store and remove
 * calls skip blank input, and reads report a missing file through the base class's exception.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;

public class AppClipStorage extends StringStorage {
	public static final String LIST_FILE_NAME = "list";

	public AppClipStorage(StorageConfig config) {
		super(config);
	}

	public void storeClipList(String data) throws IOException {
		if (StringUtils.isBlank(data))
			return;
		storeStringToFile(data, LIST_FILE_NAME);
	}

	public String readClipList() throws IOException {
		return readStoredFileToString(LIST_FILE_NAME);
	}

	public void storeClip(String uid, String data, String category, String feedid) throws IOException {

		if (StringUtils.isBlank(data) || StringUtils.isBlank(category))
			return;

		// Example: uid "7", category "news", feedid "3" gives "7_news_3"; blank uid and feedid
		// give "_news".
		String fileName = getFileName(uid, category, feedid);
		storeStringToFile(data, fileName);
	}

	public void removeStoredClip(String uid, String category, String feedid) throws IOException {
		if (StringUtils.isBlank(category))
			return;
		String fileName = getFileName(uid, category, feedid);
		removeStoredFile(fileName);
	}

	public String readClip(String uid, String category, String feedid) throws IOException {
		String fileName = getFileName(uid, category, feedid);
		return readStoredFileToString(fileName);
	}

	/**
	 * The category segment always brings an underscore, so a clip name can never equal the list
	 * file name "list".
	 */
	private String getFileName(String uid, String category, String feedid) {
		String fileName = "";
		if (StringUtils.isNotBlank(uid))
			fileName += uid;
		fileName += "_" + category;
		if (StringUtils.isNotBlank(feedid))
			fileName += "_" + feedid;
		return fileName;
	}

}
