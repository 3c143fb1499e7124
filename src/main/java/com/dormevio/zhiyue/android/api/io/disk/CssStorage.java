/*
 * Writes the article CSS to article.css and hands back the File the superclass gives for that same
 * name.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import java.io.File;
import java.io.IOException;

/**
 * 文章页 css 文件的存储
 */
public class CssStorage extends StringStorage {
	public static final String CSS_FILE_NAME = "article.css";

	public CssStorage(StorageConfig config) {
		super(config);
	}

	public void storeCss(String css) throws IOException {
		storeStringToFile(css, CSS_FILE_NAME);
	}

	public File newFile() {
		return newFile(CSS_FILE_NAME);
	}

}
