/*
 * Stores and reads the app's share text in one StringStorage file named share_text.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;

/**
 * 应用分享文案的存储
 */
public class AppShareTextStorage extends StringStorage {
	public static final String FILE_NAME = "share_text";

	public AppShareTextStorage(StorageConfig config) {
		super(config);
	}

	public void store(String data) throws IOException {
		// Blank text is ignored, so the last stored text stays in place.
		if (StringUtils.isBlank(data))
			return;
		storeStringToFile(data, FILE_NAME);
	}

	public String read() throws IOException {
		return readStoredFileToString(FILE_NAME);
	}

}
