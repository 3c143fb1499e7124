/*
 * Resolves file names against the root directory from StorageConfig for lookup, creation and
 * deletion, and can remove the whole root. checkSpace bounds the directory: once the total file
 * count reaches the configured maximum, it deletes a tenth, rounded down, of the filtered files,
 * oldest first.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

public class Storage {

	private static final String LOG_TAG = Storage.class.getName();

	private StorageConfig config;

	public Storage(StorageConfig config) {
		this.config = config;
	}

	/**
	 * 通过文件名得到存储的文件对象
	 * 
	 * @param fileName
	 *            文件名
	 */
	public File getStoredFile(String fileName) throws FileNotFoundException, IllegalArgumentException {

		// Blank names are rejected before touching the file system, and the existence check means
		// callers get FileNotFoundException instead of a failure later during the read.
		if (StringUtils.isBlank(fileName))
			throw new IllegalArgumentException("fileName can not be none!");

		File file = new File(config.getRootDir(), fileName);
		if (!file.exists())
			throw new FileNotFoundException("file " + fileName + " not found at dir " + config.getRootDir().getName());

		return file;
	}

	/**
	 * 通过文件名得到可以存储的文件对象
	 */
	public File newFile(String fileName) {
		if (!StringUtils.isNotBlank(fileName))
			fileName = UUID.randomUUID().toString();
		return new File(config.getRootDir(), fileName);
	}

	/**
	 * 删除指定的存储文件
	 * 
	 * @param fileName
	 *            存储时给的文件名
	 */
	public void removeStoredFile(String fileName) throws IllegalArgumentException, IOException {
		if (StringUtils.isBlank(fileName))
			throw new IllegalArgumentException("fileName can not be none!");

		File file = new File(config.getRootDir(), fileName);
		FileUtils.deleteFile(file);
	}

	/**
	 * 删掉整个存储根目录，慎用
	 */
	public void removeStoredDir() throws IOException {
		FileUtils.deleteDirectory(config.getRootDir());
	}

	protected StorageConfig getStorageConfig() {
		return config;
	}

	public void checkSpace(FileFilter fileFilter) {
		File[] filesArray = this.config.getRootDir().listFiles();

		// The threshold counts every file in the root, while eviction only considers files that
		// pass the filter.
		if (filesArray != null && filesArray.length >= this.config.getMaxItems()) {
			// 大于阀值，进行清理： 按照time排序，删除最后的
			File[] deleteFiles = needEvictFiles(fileFilter);
			if (deleteFiles != null && deleteFiles.length > 0) {
				for (File file : deleteFiles) {
					try {
						FileUtils.deleteFile(file);
					} catch (IOException e) {
						Log.e(LOG_TAG, e);
					}
				}
			}
		}
	}

	protected File[] needEvictFiles(FileFilter fileFilter) {
		final File[] filesArray = config.getRootDir().listFiles(fileFilter);
		int arrayLength = filesArray.length;
		int removeNumber = arrayLength / 10;
		File[] files = new File[removeNumber];
		File temporary;

		// Each pass of this partial bubble sort moves the least recently modified file of the
		// unsorted prefix to index arrayLength - i, so the tail collects the oldest files.
		// Example: 25 files give removeNumber 2; pass one puts the oldest at index 24, pass two
		// the second oldest at 23. With fewer than 10 files removeNumber is 0 and an empty array
		// is returned.
		for (int i = 1; i <= removeNumber; i++) {
			for (int j = 0; j < arrayLength - i; j++) {
				if (filesArray[j].lastModified() < filesArray[j + 1].lastModified()) {
					temporary = filesArray[j + 1];
					filesArray[j + 1] = filesArray[j];
					filesArray[j] = temporary;
				}
			}
			files[i - 1] = filesArray[arrayLength - i];
		}
		return files;
	}
}
