/*
 * Provides the current cover and the history of covers from ZhiyueService, each through a
 * ContentProviderTemplateMethod. The history is parsed into a list and its raw text is kept in
 * CoverStorage under the app cache's "covers" directory. For the history, the template's default
 * execute() mode chooses which hooks run. The single cover is requested with REMOTE_ONLY and its
 * store hooks do nothing, so this code writes none of it to disk.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.CoverStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.CoverBvo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

public class CoverProvider {

	private final SystemManagers systemManagers;
	private final ZhiyueService zhiyueService;
	private final CoverStorage coverStorage;

	public CoverProvider(final SystemManagers systemManagers,
			ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		// The "covers" directory is made on demand whenever the root is asked for; 10 goes to
		// CoverStorage as the item limit.
		this.coverStorage = new CoverStorage(new StorageConfig() {

			@Override
			public File getRootDir() {
				File dir = new File(systemManagers.getAppCacheDir(), "covers");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				return dir;
			}

			@Override
			public int getMaxItems() {
				return 10;
			}
		});
	}

	public List<CoverBvo> getCoverHistory() throws DataParserException,
			HttpException, NetworkUnusableException, IOException {
		ContentProviderTemplateMethod<List<CoverBvo>> m = new ContentProviderTemplateMethod<List<CoverBvo>>(
				systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.getCoverHistoryContent();
			}

			@Override
			protected List<CoverBvo> parseContent(String content)
					throws DataParserException {
				return zhiyueService.getMetaParser().toCoverHistory(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				coverStorage.storeCoverHistory(content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return coverStorage.readCoverHistory();
			}

			@Override
			protected String getFileType() {
				return "cover-list";
			}
		};
		return m.execute();
	}

	public CoverBvo getCover() throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		ContentProviderTemplateMethod<CoverBvo> m = new ContentProviderTemplateMethod<CoverBvo>(
				systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.getCoverContent();
			}

			@Override
			protected CoverBvo parseContent(String content)
					throws DataParserException {
				return zhiyueService.getMetaParser().toCover(content);
			}

			// Empty and null hooks: nothing is written, and a store read yields null, leaving the
			// template no cached text for the cover.
			@Override
			protected void storeContent(String content) {

			}

			@Override
			protected String readContentFromStore() {
				return null;
			}

			@Override
			protected String getFileType() {
				return "cover";
			}
		};
		// REMOTE_ONLY matches the empty store hooks above.
		return m.execute(ExcuteType.REMOTE_ONLY);
	}
}
