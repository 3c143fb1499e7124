/*
 * Serves clip lists and pages of clip items by plugging network, parsing and disk storage steps
 * into ContentProviderTemplateMethod, whose execute call is given the execute type. Raw JSON
 * strings travel between the steps: the network and read hooks return text, the store hook saves
 * it, and parseContent turns it into model objects. All disk access goes through one
 * AppClipStorage built in the constructor. getClipItem can also record on an ExcuteTrace whether
 * its network or store hook ran.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.AppClipStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

public class AppClipProvider {

	private static final String TAG = "AppClipProvider";

	private final SystemManagers systemManagers;
	private final ZhiyueService zhiyueService;
	private final AppClipStorage appClipStorage;

	public AppClipProvider(final SystemManagers systemManagers,
			ZhiyueService zhiyueService) {
		super();
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		// The storage lives in an appclips folder under the app cache directory, created whenever
		// the root is requested and missing, and is configured with a limit of 30 items.
		appClipStorage = new AppClipStorage(new StorageConfig() {

			@Override
			public File getRootDir() {
				File file = new File(systemManagers.getAppCacheDir(),
						"appclips");
				if (!file.exists())
					file.mkdirs();
				return file;
			}

			@Override
			public int getMaxItems() {
				return 30;
			}

		});
	}

	public void storeClipList(String content) throws IOException {
		appClipStorage.storeClipList(content);
	}

	/**
	 * navi and fixNav play no part in fetching; they are only passed into each ClipMetaList built
	 * from parsed content.
	 */
	public ClipMetaList getAppClipList(ContentProviderTemplateMethod.ExcuteType type, final boolean navi,
			final boolean fixNav) throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		Log.d(TAG, "getAppClipList " + type);
		return new ContentProviderTemplateMethod<ClipMetaList>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				Log.d(TAG, "getContentFromInternet");
				return zhiyueService.getAppColumnsContent();
			}

			@Override
			protected ClipMetaList parseContent(String content)
					throws DataParserException {
				Log.d(TAG, "parseContent");
				List<ClipMeta> list = zhiyueService.getMetaParser()
						.toAppColumns(content);
				// A null parse result is returned as null instead of being wrapped in a
				// ClipMetaList.
				return list == null ? null : new ClipMetaList(list, navi,
						fixNav);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				Log.d(TAG, "storeContent " + content);
				appClipStorage.storeClipList(content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				Log.d(TAG, "readContentFromStore");
				return appClipStorage.readClipList();
			}

			@Override
			protected String getFileType() {
				return "clip-list";
			}

		}.execute(type);
	}

	public void removeStoredClip(String userId, String clipId, String tagId)
			throws IOException {
		appClipStorage.removeStoredClip(userId, clipId, tagId);
	}

	/**
	 * Loads a page of clip items, from the network or the local store
	 * depending on the execute type.
	 */
	public ClipItemPage getClipItem(final String userId,
			final ClipItemPage.ClipType clipType, final String clipId, final String offset,
			final boolean fullContent, ContentProviderTemplateMethod.ExcuteType type,
			final ContentProviderTemplateMethod.ExcuteTrace status, final String tagId)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		// init runs with the execute type before execute, so the trace is set up before any hook
		// can mark it.
		if (status != null) {
			status.init(type);
		}

		return new ContentProviderTemplateMethod<ClipItemPage>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				if (status != null) {
					// Marks the trace when this hook runs, which lets the caller tell a network
					// load from a local one.
					status.excuteRemote = true;
				}

				String json;
				// GRID clips use the image-items request, which takes no fullContent; every other
				// type uses the items request, with its boolean argument true only for SPTOPIC.
				switch (clipType) {
				case GRID:
					json = zhiyueService.getClipImageItemsContent(clipId,
							offset, tagId);
					break;
				default:
					json = zhiyueService.getClipItemsContent(
							clipId,
							offset,
							fullContent,
							clipType == ClipItemPage.ClipType.SPTOPIC ? true : false, tagId);
				}
				return json;
			}

			@Override
			protected ClipItemPage parseContent(String content)
					throws DataParserException {
				return zhiyueService.getMetaParser().toClipItems(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				// Stored and read back under the same userId, clipId and tagId, which keeps pages
				// for different users, clips and tags apart.
				appClipStorage.storeClip(userId, content, clipId, tagId);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				if (status != null) {
					status.excuteLocal = true;
				}
				return appClipStorage.readClip(userId, clipId, tagId);
			}

			@Override
			protected String getFileType() {
				// The file type includes clipId, so each clip passes its own type string to the
				// template.
				return "clip-" + clipId;
			}

		}.execute(type);
	}
}
