/*
 * Keeps three portal lists as strings, each in its own fixed-name file through StringStorage: the
 * app list, the bookmarks and the full portal list. Every store method drops blank data without
 * writing, leaving the previous file as it was. Every read passes its file name straight to the
 * inherited reader.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;

/**
 * 门户应用列表、收藏的应用和全部应用的存储
 */
public class PortalAppStorage extends StringStorage {
	/**
	 * One name per list; each store and read pair must use the same constant, or reads find
	 * nothing.
	 */
	public static final String APPS_FILE_NAME = "apps";
	public static final String BOOKMARK_FILE_NAME = "bookmark";
	public static final String PORTAL_ALL_FILE_NAME = "portal_all";

	public PortalAppStorage(StorageConfig config) {
		super(config);
	}

	public void store(String data) throws IOException {
		if (StringUtils.isBlank(data))
			return;
		storeStringToFile(data, APPS_FILE_NAME);
	}

	/**
	 * The unnamed store and read work on the app list file only, not the bookmark or full list.
	 */
	public String read() throws IOException {
		return readStoredFileToString(APPS_FILE_NAME);
	}

	public void storeBookmark(String data) throws IOException {
		if (StringUtils.isBlank(data))
			return;
		storeStringToFile(data, BOOKMARK_FILE_NAME);
	}

	public String readBookmark() throws IOException {
		return readStoredFileToString(BOOKMARK_FILE_NAME);
	}

	public void storePortalAll(String data) throws IOException {
		if (StringUtils.isBlank(data))
			return;
		storeStringToFile(data, PORTAL_ALL_FILE_NAME);
	}

	public String readPortalAll() throws IOException {
		return readStoredFileToString(PORTAL_ALL_FILE_NAME);
	}

}
