/*
 * Loads paged clip-item lists for a user: their likes, the current account's likes, and the
 * articles they commented on. Each list runs a ContentProviderTemplateMethod subclass whose hooks
 * fetch through ZhiyueService, parse into ClipItemPage, and store or read a per-uid entry in a
 * shared UserLikeStorage. Every method first overrides the caller's ExcuteType for pages past the
 * first, then passes it to execute.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.UserLikeStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;

public class UserLikedProvider {

	private SystemManagers systemManagers;
	private ZhiyueService zhiyueService;
	private UserLikeStorage userLikeStorage;

	public UserLikedProvider(SystemManagers systemManagers,
			ZhiyueService zhiyueService) {
		super();
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		this.userLikeStorage = new UserLikeStorage(new StorageConfig() {

			@Override
			public File getRootDir() {
				// Recreates "userlikes" under the app cache whenever it is missing, before the
				// storage uses it.
				File file = new File(systemManagers.getAppCacheDir(),
						"userlikes");
				if (!file.exists()) {
					file.mkdirs();
				}
				return file;
			}

			@Override
			public int getMaxItems() {
				// This limit of 5 matches the posts provider, against 20 for user info.
				return 5;
			}
		});
	}

	public ClipItemPage getMyLiked(final String uid, final String offset,
			ExcuteType type) throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		// The stored entry is keyed only by uid and never by offset, so only the first page keeps
		// the caller's type. For example, offset "20" forces REMOTE_ONLY, while "0" or null leaves
		// the type as given.
		if (offset != null && !offset.equals("0")) {
			type = ExcuteType.REMOTE_ONLY;
		}

		return new ContentProviderTemplateMethod<ClipItemPage>(systemManagers) {
			@Override
			protected String getContentFromInternet() throws HttpException {
				// The request carries only the offset; uid serves here just as the storage key.
				return zhiyueService.getMyLikedContent(offset);
			}

			@Override
			protected ClipItemPage parseContent(String content)
					throws DataParserException {
				return zhiyueService.getMetaParser().toClipItems(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				userLikeStorage.storeMyLike(uid, content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return userLikeStorage.readMyLike(uid);
			}

			@Override
			protected String getFileType() {
				// The offset is appended as text, giving "liked-0", or "liked-null" when offset is
				// null.
				return "liked-" + offset;
			}
		}.execute(type);

	}

	public ClipItemPage getUserLiked(final String uid, final String offset,
			ExcuteType type) throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		if (offset != null && !offset.equals("0")) {
			type = ExcuteType.REMOTE_ONLY;
		}

		return new ContentProviderTemplateMethod<ClipItemPage>(systemManagers) {
			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.userLiked(uid, offset, null);
			}

			@Override
			protected ClipItemPage parseContent(String content)
					throws DataParserException {
				return zhiyueService.getMetaParser().toClipItems(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				userLikeStorage.storeUserLike(uid, content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return userLikeStorage.readUserLike(uid);
			}

			@Override
			protected String getFileType() {
				return "liked-" + offset;
			}
		}.execute(type);

	}

	public ClipItemPage getUserCommentArticles(final String uid,
			final String offset, ExcuteType type) throws DataParserException,
			HttpException, NetworkUnusableException, IOException {
		if (offset != null && !offset.equals("0")) {
			type = ExcuteType.REMOTE_ONLY;
		}

		return new ContentProviderTemplateMethod<ClipItemPage>(systemManagers) {
			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.userCommentArticles(uid, offset, null);
			}

			@Override
			protected ClipItemPage parseContent(String content)
					throws DataParserException {
				return zhiyueService.getMetaParser().toClipItems(content);
			}

			// Both storage hooks are empty: nothing is stored, and the read returns "", so content
			// here comes only from the network hook.
			@Override
			protected void storeContent(String content) throws IOException {
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return "";
			}

			@Override
			protected String getFileType() {
				// Reuses the "liked-" prefix plus offset, the same label the two liked lists
				// produce.
				return "liked-" + offset;
			}
		}.execute(type);

	}

}
