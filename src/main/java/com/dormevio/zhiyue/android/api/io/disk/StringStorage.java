/*
 * Adds text read and write on top of Storage, resolving names against the same root directory the
 * base class uses; the text-based stores here extend it.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.FileUtils;

import java.io.File;
import java.io.IOException;

public class StringStorage extends Storage {
	private static final String LOG_TAG = StringStorage.class.getName();

	public StringStorage(StorageConfig config) {
		super(config);
	}

	/**
	 * 读取已存储的String 格式 文件
	 * 
	 * @param fileName
	 *            存储时给的文件名
	 */
	public String readStoredFileToString(String fileName) throws IOException {
		// Going through getStoredFile means a blank name throws IllegalArgumentException and a
		// missing file throws FileNotFoundException before any read.
		File file = getStoredFile(fileName);
		return FileUtils.readFileToString(file);
	}

	/**
	 * 写一个String类型的数据去存文件
	 * 
	 * @param data
	 *            数据
	 * @param fileName
	 *            文件名
	 * @return 存储的文件路径
	 */
	public String storeStringToFile(String data, String fileName) throws IOException {
		File file = new File(getStorageConfig().getRootDir(), fileName);
		FileUtils.writeStringToFile(data, file);
		return file.getAbsolutePath();
	}

}
