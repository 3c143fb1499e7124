/*
 * Keeps the cover history as a single text file named "history" in the storage root, written and
 * read through the string storage helpers.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;

/**
 * 封面历史记录的io
 * 
 */
public class CoverStorage extends StringStorage {
	public static final String HISTORY_FILE_NAME = "history";
	public static final String COVER_FILE_NAME = "cover";

	public CoverStorage(StorageConfig config) {
		super(config);
	}

	/**
	 * Returns the file name written, or an empty string when blank data is skipped and nothing is
	 * stored.
	 */
	public String storeCoverHistory(String data) throws IOException {
		if (StringUtils.isBlank(data))
			return "";
		storeStringToFile(data, HISTORY_FILE_NAME);
		return HISTORY_FILE_NAME;
	}

	public String readCoverHistory() throws IOException {
		return readStoredFileToString(HISTORY_FILE_NAME);
	}

}
