/*
 * Serves community contribution lists for several categories, each cached on disk under the app
 * cache's "community" directory. Every get method funnels into get(). get() builds a
 * ContentProviderTemplateMethod whose hooks fetch the list from ZhiyueService, parse it into a
 * ContribWithUserBvo, write the raw text to CommunityStorage and read it back. The template's
 * execute() decides which of those hooks run. The store methods write already fetched text
 * straight into the same CommunityStorage, so they share its files with the caching done by get().
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.CommunityStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;

public class CommunityProvider {
	private SystemManagers systemManagers;
	private ZhiyueService zhiyueService;
	private CommunityStorage communityStorage;

	public CommunityProvider(final SystemManagers systemManagers,
			ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		// The config creates the "community" directory whenever the root is asked for and it is
		// missing, so a cleared cache directory is rebuilt before storage uses it. It hands 20 to
		// CommunityStorage as the item limit.
		this.communityStorage = new CommunityStorage(new StorageConfig() {

			@Override
			public File getRootDir() {
				File dir = new File(systemManagers.getAppCacheDir(),
						"community");
				if (!dir.exists())
					dir.mkdirs();
				return dir;
			}

			@Override
			public int getMaxItems() {
				return 20;
			}
		});
	}

	public void storeNewest(String content) throws IOException {
		communityStorage.storeNewest(content);
	}

	public void storeNotice(String content) throws IOException {
		communityStorage.storeNotice(content);
	}

	public void storeEssence(String content) throws IOException {
		communityStorage.storeEssence(content);
	}

	public void storeMyPost(String content) throws IOException {
		communityStorage.storeMyPost(content);
	}

	public void storeMyLike(String content) throws IOException {
		communityStorage.storeMyLike(content);
	}

	/**
	 * The filter is part of the key when storing here, while the read hook in get() passes only
	 * the category.
	 */
	public void store(String content, ContribType type, String filter)
			throws IOException {
		communityStorage.store(content, type, filter);
	}

	/**
	 * The category is sent as its ordinal string, so ALL goes out as "0" and NOTICE as "1";
	 * reordering ContribType changes what the server is asked for. No offset check is made here,
	 * so every page goes through the template's default execute() mode.
	 */
	public ContribWithUserBvo get(final String offset, final String size,
			final ContribType type, final String sort, final String filter)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {

		ContentProviderTemplateMethod<ContribWithUserBvo> m = new ContentProviderTemplateMethod<ContribWithUserBvo>(
				systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.getContribListContent(offset, size,
						String.valueOf(type.ordinal()), sort, filter);
			}

			@Override
			protected ContribWithUserBvo parseContent(String content)
					throws DataParserException {
				return zhiyueService.getMetaParser().toContribList(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				communityStorage.store(content, type, filter);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return communityStorage.read(type);
			}

			@Override
			protected String getFileType() {
				// Label built from the category name and the offset, for example NOTICE with
				// offset "20" gives "NOTICE-20".
				return type.name() + "-" + offset;
			}
		};
		return m.execute();
	}

	public ContribWithUserBvo getNewest(final String offset, final String size,
			final String sort) throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		// Newest posts use the CHNAGED category with no filter.
		return get(offset, size, ContribType.CHNAGED, sort, null);
	}

	public ContribWithUserBvo getNotice(final String offset, final String size,
			final String sort, final String filter) throws DataParserException,
			HttpException, NetworkUnusableException, IOException {
		return get(offset, size, ContribType.NOTICE, sort, filter);
	}

	public ContribWithUserBvo getEssence(final String offset,
			final String size, final String sort, final String filter)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		return get(offset, size, ContribType.ESSENCE, sort, filter);
	}

	public ContribWithUserBvo getMyPost(final String offset, final String size,
			final String sort) throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		// MYPOST and MYLIKE pass a null filter, like the newest list.
		return get(offset, size, ContribType.MYPOST, sort, null);
	}

	public ContribWithUserBvo getMyLike(final String offset, final String size,
			final String sort) throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		return get(offset, size, ContribType.MYLIKE, sort, null);
	}

	public ContribWithUserBvo getAll(final String offset, final String size,
			final String sort, final String filter) throws DataParserException,
			HttpException, NetworkUnusableException, IOException {
		return get(offset, size, ContribType.ALL, sort, filter);
	}

}
