/*
 * Stores sp data as text files in the storage root: two fixed list files, plus a status file and a
 * detail file per sp id, named by appending the id to a fixed prefix. Store methods skip blank
 * input, read methods report a missing file through the base class's exception, and only detail
 * files can be removed.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;

public class SpStorage extends StringStorage {
	public static final String SP_LIST_FILE_NAME = "sp_list";
	public static final String SP_EXPIRE_LIST_FILE_NAME = "sp_expire_list";
	public static final String SP_STATUS_NAME_BASE = "sp_status_";
	public static final String SP_FILE_NAME_BASE = "sp_normal_";

	public SpStorage(StorageConfig config) {
		super(config);
	}

	public void storeSpList(String data) throws IOException {
		if (StringUtils.isBlank(data))
			return;
		storeStringToFile(data, SP_LIST_FILE_NAME);
	}

	public String readSpList() throws IOException {
		return readStoredFileToString(SP_LIST_FILE_NAME);
	}

	public void storeSpExpireList(String data) throws IOException {
		if (StringUtils.isBlank(data))
			return;
		storeStringToFile(data, SP_EXPIRE_LIST_FILE_NAME);
	}

	public String readSpExpireList() throws IOException {
		return readStoredFileToString(SP_EXPIRE_LIST_FILE_NAME);
	}

	public void storeSpStatus(String spId, String data) throws IOException {
		// A blank id is rejected along with blank data; otherwise the file name would be the bare
		// prefix "sp_status_".
		if (StringUtils.isBlank(spId) || StringUtils.isBlank(data))
			return;
		String spStatusFileName = getSpStatusFileName(spId);
		storeStringToFile(data, spStatusFileName);
	}

	public String readSpStatus(String spId) throws IOException {
		String fileName = getSpStatusFileName(spId);
		return readStoredFileToString(fileName);
	}

	private String getSpStatusFileName(String spId) {
		// Example: spId "42" maps to "sp_status_42".
		return SP_STATUS_NAME_BASE + spId;
	}

	public void storeSpDetail(String spId, String data) throws IOException {
		if (StringUtils.isBlank(spId) || StringUtils.isBlank(data))
			return;
		String spFileName = getSpFileName(spId);
		storeStringToFile(data, spFileName);
	}

	public String readSpDetail(String spId) throws IOException {
		String fileName = getSpFileName(spId);
		return readStoredFileToString(fileName);
	}

	/**
	 * Unlike the store path this does not check spId; the name is "sp_normal_" plus the id, e.g.
	 * "sp_normal_42".
	 */
	public void removeSpDetail(String spId) throws IOException {
		String fileName = getSpFileName(spId);
		removeStoredFile(fileName);
	}

	private String getSpFileName(String spId) {
		return SP_FILE_NAME_BASE + spId;
	}

}
