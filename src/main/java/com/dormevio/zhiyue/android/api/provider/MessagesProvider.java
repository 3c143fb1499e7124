/*
 * Loads a user's messages of a given type from ZhiyueService and caches the raw text in
 * MessagesStorage under the app cache's "msg" directory. userMessages builds a
 * ContentProviderTemplateMethod whose hooks fetch the text, parse it into Messages, store it and
 * read it back. The caller's ExcuteType decides, through execute(), which hooks run.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.MessagesStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.message.Messages;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;

public class MessagesProvider {
	final ZhiyueService zhiyueService;
	final SystemManagers systemManagers;
	final MessagesStorage stoarage;

	public MessagesProvider(final SystemManagers systemManagers,
			ZhiyueService zhiyueService) {
		this.zhiyueService = zhiyueService;
		this.systemManagers = systemManagers;
		// The "msg" directory is created on demand whenever the root is asked for; 20 is the item
		// limit.
		stoarage = new MessagesStorage(new StorageConfig() {

			@Override
			public File getRootDir() {
				File dir = new File(systemManagers.getAppCacheDir(), "msg");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				return dir;
			}

			@Override
			public int getMaxItems() {
				return 20;
			}
		});
	}

	public Messages userMessages(final ExcuteType exucteType,
			final String uid, final String type,
			final String offset, final String size) throws HttpException,
			NetworkUnusableException, DataParserException, IOException {
		ContentProviderTemplateMethod<Messages> m = new ContentProviderTemplateMethod<Messages>(
				systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				// The request carries only type, offset and size. uid serves only as part of the
				// storage key together with type, and offset is not in that key.
				return zhiyueService.userMessages(type, offset, size);
			}

			@Override
			protected Messages parseContent(String content)
					throws DataParserException {
				return zhiyueService.getMetaParser().toUserMessage(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				stoarage.store(uid, type, content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return stoarage.read(uid, type);
			}

			@Override
			protected String getFileType() {
				// The message type string doubles as the file-type label.
				return type;
			}
		};
		return m.execute(exucteType);
	}
}
