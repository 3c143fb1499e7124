/*
 * Stores conversation data as text files: one chatting task list per user, and list data per bid
 * and user pair. File names come from prefixing or suffixing the fixed names, so store and read
 * with the same arguments reach the same file.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;

/**
 * mp对话列表存储
 * 
 */
public class MpListStorage extends StringStorage {
	public static final String MPTASK_FILE_NAME = "mptask";
	public static final String MPLIST_FILE_NAME = "mplist";
	public static final String NEXT_FILE_NAME = "next";

	public MpListStorage(StorageConfig config) {
		super(config);
	}

	public void storeChattingList(String userId, String data) throws IOException {
		if (StringUtils.isBlank(data))
			return;
		// For userId "5" this writes "mptask_5"; blank data returns early without touching disk.
		String bidForChattingList = MPTASK_FILE_NAME + "_" + userId;
		storeStringToFile(data, bidForChattingList);
	}

	public String readChattingList(String userId) throws IOException {

		String bidForChattingList = MPTASK_FILE_NAME + "_" + userId;
		return readStoredFileToString(bidForChattingList);
	}

	public void store(String bid, String data, String userId) throws IOException {
		if (StringUtils.isBlank(data))
			return;
		String fileName = getFileName(bid, userId);
		storeStringToFile(data, fileName);
	}

	public String read(String bid, String userId) throws IOException {
		String fileName = getFileName(bid, userId);
		return readStoredFileToString(fileName);
	}

	private String getFileName(String bid, String userId) {
		String fileName;
		// A blank bid or "0" selects the unprefixed name: bid "0" with user "5" gives "mplist_5",
		// bid "12" with user "5" gives "12_mplist_5", and bid "12" without a user gives
		// "12_mplist".
		if (StringUtils.isBlank(bid) || StringUtils.equals(bid, "0")) {
			if (StringUtils.isBlank(userId))
				fileName = MPLIST_FILE_NAME;
			else
				fileName = MPLIST_FILE_NAME + "_" + userId;
		} else {
			if (StringUtils.isBlank(userId))
				fileName = bid + "_" + MPLIST_FILE_NAME;
			else
				fileName = bid + "_" + MPLIST_FILE_NAME + "_" + userId;
		}

		return fileName;
	}

}
