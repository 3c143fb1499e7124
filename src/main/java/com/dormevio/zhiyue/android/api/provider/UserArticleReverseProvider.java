/*
 * Caches a set of strings per article on disk. storeUserArticleReverse writes raw JSON under the
 * article id into a UserArticleReverseStorage in the app cache's "reverse" folder, and
 * getUserArticleReverse reads it back and parses it into a HashSet. There is no network path;
 * zhiyueService is used only for its meta parser.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.UserArticleReverseStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

public class UserArticleReverseProvider {
	private ZhiyueService zhiyueService;
	private static final String LOG_TAG = UserArticleReverseProvider.class.getName();
	private UserArticleReverseStorage userArticleReverseStorage;

	public UserArticleReverseProvider(final SystemManagers systemManagers, ZhiyueService zhiyueService) {
		this.zhiyueService = zhiyueService;

		// getRootDir creates the "reverse" folder under the app cache directory when it is
		// missing.
		this.userArticleReverseStorage = new UserArticleReverseStorage(new StorageConfig() {

			@Override
			public File getRootDir() {
				File rootDir = new File(systemManagers.getAppCacheDir(), "reverse");
				if (!rootDir.exists()) {
					rootDir.mkdirs();
				}
				return rootDir;
			}

			@Override
			public int getMaxItems() {
				// Limit handed to the storage through getMaxItems.
				return 5;
			}
		});
	}

	public void storeUserArticleReverse(String articleId, String articlereverses) throws IOException {
		userArticleReverseStorage.store(articleId, articlereverses);
	}
	
	/**
	 * Returns null rather than an empty set when articleId is blank or when the stored JSON is
	 * blank. A failed parse can reach the caller as DataParserException.
	 */
	public HashSet<String> getUserArticleReverse(String articleId)throws DataParserException, IOException{
		HashSet<String> reverses = null;
		if (!StringUtils.isBlank(articleId)) {
			String json = userArticleReverseStorage.read(articleId);
			if (StringUtils.isNotBlank(json))
				reverses = zhiyueService.getMetaParser().toHashSetString(json);

		}
		return reverses;
	}

}
