/*
 * Loads a user's posts as VoArticles, one page at a time, through a ContentProviderTemplateMethod
 * subclass. Its hooks fetch via ZhiyueService.userPosts, parse with the meta parser, and store or
 * read one entry per uid in a UserPostsStorage rooted in the app cache. Pages past the first are
 * forced to REMOTE_ONLY before execute runs.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.UserPostsStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.VoArticles;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;

public class UserPostsProvider {

	private SystemManagers systemManagers;
	private ZhiyueService zhiyueService;
	private UserPostsStorage userPostsStorage;

	public UserPostsProvider(SystemManagers systemManagers,
			ZhiyueService zhiyueService) {
		super();
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		this.userPostsStorage = new UserPostsStorage(new StorageConfig() {

			@Override
			public File getRootDir() {
				// Each call creates the "userposts" folder under the app cache if it is missing.
				File file = new File(systemManagers.getAppCacheDir(),
						"userposts");
				if (!file.exists()) {
					file.mkdirs();
				}
				return file;
			}

			@Override
			public int getMaxItems() {
				return 5;
			}
		});
	}

	public VoArticles getUserPosts(final String uid, final String offset,
			ExcuteType type) throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		// The posts entry is stored per uid with no offset, so only offset null or "0" keeps the
		// caller's type; offset "10", for example, switches it to REMOTE_ONLY.
		if (offset != null && !offset.equals("0")) {
			type = ExcuteType.REMOTE_ONLY;
		}

		return new ContentProviderTemplateMethod<VoArticles>(systemManagers) {
			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.userPosts(uid, offset, null);
			}

			@Override
			protected VoArticles parseContent(String content)
					throws DataParserException {
				return zhiyueService.getMetaParser().toVoArticles(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				// The same uid key serves every page, which is why later pages are routed away
				// from storage above.
				userPostsStorage.storeUserPosts(uid, content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return userPostsStorage.readUserPosts(uid);
			}

			@Override
			protected String getFileType() {
				// Gives "posts-0" for the first page, or "posts-null" when offset is null.
				return "posts-" + offset;
			}
		}.execute(type);

	}

}
