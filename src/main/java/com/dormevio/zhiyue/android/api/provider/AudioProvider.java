/*
 * Keeps audio files in a local binary cache in an audios folder under the app cache directory,
 * configured for 50 items. getAudioFile returns a cached file or downloads into a new one, and
 * uploadAudioFile uploads a recording and then moves it into the same cache under the returned
 * comment's id.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.BinaryStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvo;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.IOUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpException;

public class AudioProvider {

	private BinaryStorage binaryStorage;

	private ZhiyueService zhiyueService;

	private static final String LOG_TAG = AudioProvider.class.getName();

	public AudioProvider(final SystemManagers systemManagers, ZhiyueService zhiyueService) {
		this.zhiyueService = zhiyueService;
		binaryStorage = new BinaryStorage(new StorageConfig() {
			public File getRootDir() {
				File file = new File(systemManagers.getAppCacheDir(), "audios");
				if (!file.exists()) {
					file.mkdirs();
				}
				return file;
			}

			public int getMaxItems() {
				return 50;
			}
		});
	}

	/**
	 * Returns the cached file for audioId, downloading it first when absent. A lookup that throws
	 * FileNotFoundException is logged and treated the same as a cache miss.
	 */
	public File getAudioFile(String audioId) throws HttpException {
		File file = null;
		try {
			file = binaryStorage.getStoredFile(audioId);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			Log.e(LOG_TAG, e1);
		}
		if (file == null) {
			file = binaryStorage.newFile(audioId);
			OutputStream os = null;
			try {
				os = new FileOutputStream(file);
				zhiyueService.getAudioStream(audioId, os);
			} catch (FileNotFoundException e) {
				Log.e(LOG_TAG, e);
			} catch (HttpException e) {
				Log.e(LOG_TAG, e);
				try {
					FileUtils.deleteFile(file);
				} catch (IOException e1) {
				}
				throw e;
			} finally {
				// Runs on every path, so the output stream is closed whether or not the download
				// succeeds.
				IOUtils.closeQuietly(os);
			}
		}
		return file;
	}

	public CommentBvo uploadAudioFile(String fileUrl, String type, String lenSecond, String articleId,
			String commentId, String text) throws HttpException, DataParserException {
		CommentBvo comment = zhiyueService.uploadAudio(fileUrl, type, lenSecond, articleId, commentId,
				text);
		// Only a returned comment with a non-blank id triggers the move; otherwise the local file
		// stays where it is.
		if (comment != null && StringUtils.isNotBlank(comment.getId())) {
			File file = binaryStorage.newFile(comment.getId());
			new File(fileUrl).renameTo(file);
		}
		return comment;
	}
}
