/*
 * Keeps the region list as the text file "sp_list" in the storage root, while the selected region
 * is held in UserSettings as a JSON string instead of a file.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;

import java.io.IOException;

public class RegionsStorage extends StringStorage {

	private static final String LIST_FILE_NAME = "sp_list";

	private final UserSettings userSettings;

	public RegionsStorage(StorageConfig config, UserSettings userSettings) {
		super(config);
		this.userSettings = userSettings;
	}

	public void storeList(String data) throws IOException {
		if (StringUtils.isBlank(data))
			return;
		storeStringToFile(data, LIST_FILE_NAME);
	}

	public String readList() throws IOException {
		return readStoredFileToString(LIST_FILE_NAME);
	}

	/**
	 * Blank JSON is ignored, so a previously selected region stays in place; nothing in this class
	 * clears it.
	 */
	public void storeSelected(String regionJson) throws IOException {
		if (StringUtils.isBlank(regionJson))
			return;
		userSettings.setSelectedRegion(regionJson);
	}

	public String readSelected() throws IOException {
		return userSettings.getSelectedRegion();
	}

}
