/*
 * Stores street lists as text files named "sp_list_" plus a country value, one file per country,
 * in the storage root.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;

public class StreetStorage extends StringStorage {
	public static final String STREET_FILE_NAME = "sp_list_";

	public StreetStorage(StorageConfig config) {
		super(config);
	}

	public void storeStreet(String streetList, String country) throws IOException {
		if (StringUtils.isBlank(streetList))
			return;
		// Example: country "cn" gives "sp_list_cn"; blank list data has already been skipped
		// above.
		String streetFileName = STREET_FILE_NAME + country;
		storeStringToFile(streetList, streetFileName);
	}

	public String readStreet(String country) throws IOException {
		String streetFileName = STREET_FILE_NAME + country;
		return readStoredFileToString(streetFileName);
	}

}
