/*
 * Reads and writes draft JSON through a StringStorage rooted at a drafts folder under the app
 * cache dir, with each file keyed by the DraftType enum name.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.StringStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.model.meta.draft.DraftType;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 草稿箱：每种草稿一个文件，存草稿列表的 json
 */
public class DraftProvider {

	private final StringStorage storage;

	public DraftProvider(final SystemManagers systemManagers) {
		this.storage = new StringStorage(new StorageConfig() {

			@Override
			public File getRootDir() {
				// The folder is created lazily each time the root is asked for, and a failed
				// mkdirs is not reported.
				File dir = new File(systemManagers.getAppCacheDir(), "drafts");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				return dir;
			}

			@Override
			public int getMaxItems() {
				// Leaves room for one file per DraftType value.
				return DraftType.values().length;
			}
		});
	}

	/**
	 * @return 草稿列表的 json，还没有草稿时是空列表
	 */
	public String getDraftHistory(DraftType type) throws IOException {
		try {
			return storage.readStoredFileToString(type.name());
		} catch (FileNotFoundException e) {
			return "[]";
		}
	}

	public void storeDraft(String json, DraftType type) throws IOException {
		storage.storeStringToFile(json, type.name());
	}
}
