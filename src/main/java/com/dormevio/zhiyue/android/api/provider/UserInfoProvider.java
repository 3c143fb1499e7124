/*
 * Fetches user profiles and contacts, each through a ContentProviderTemplateMethod subclass. Each
 * subclass supplies five hooks: a network fetch via ZhiyueService, parsing with its meta parser,
 * store and read calls on one shared UserInfoStorage, and a file-type label. The caller's
 * ExcuteType goes unchanged to execute, which decides how those hooks are combined. The public
 * store methods write serialized JSON into the same UserInfoStorage that the read hooks draw from.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.UserInfoStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;

public class UserInfoProvider {

	private SystemManagers systemManagers;
	private ZhiyueService zhiyueService;
	private UserInfoStorage userInfoStorage;

	public UserInfoProvider(SystemManagers systemManagers,
			ZhiyueService zhiyueService) {
		super();
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		// The storage is built once per provider, with a config rooted in the app cache directory
		// and the user settings from SystemManagers, and every hook below shares this instance.
		this.userInfoStorage = new UserInfoStorage(new StorageConfig() {

			@Override
			public File getRootDir() {
				// Each call rebuilds the "userinfos" path and creates it, parents included, when
				// absent, so the folder exists again even after the cache was cleared; the mkdirs
				// result is not checked.
				File file = new File(systemManagers.getAppCacheDir(),
						"userinfos");
				if (!file.exists()) {
					file.mkdirs();
				}
				return file;
			}

			@Override
			public int getMaxItems() {
				// This config reports 20 as its item limit, against 5 in the liked and posts
				// providers.
				return 20;
			}
		}, systemManagers.getUserSettings());
	}

	public void storeUserInfo(String userInfoJsonContent) {
		userInfoStorage.storeUserInfo(userInfoJsonContent);
	}

	/**
	 * Serializes the object and reuses the string overload; when StringUtils.isNotBlank rejects
	 * the JSON, nothing is written.
	 */
	public void storeUserInfo(VoUserMe voUserMe) throws JsonFormaterException {
		String json = JsonWriter.writeValue(voUserMe);
		if (StringUtils.isNotBlank(json)) {
			storeUserInfo(json);
		}
	}

	public VoUserMe getUser(final String userId, ExcuteType type)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		return new ContentProviderTemplateMethod<VoUserMe>(systemManagers) {
			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.userInfo(userId);
			}

			@Override
			protected VoUserMe parseContent(String content)
					throws DataParserException {
				return zhiyueService.getMetaParser().toUserMe(content);
			}

			@Override
			protected void storeContent(String content) {
				// Entries here are keyed by userId, unlike the id-less store and read pair that
				// getUserMe uses.
				userInfoStorage.storeUserInfo(content, userId);
			}

			@Override
			protected String readContentFromStore() {
				return userInfoStorage.readUserInfo(userId);
			}

			@Override
			protected String getFileType() {
				return "user";
			}
		}.execute(type);

	}

	public VoUserMe getUserMe(ExcuteType type) throws DataParserException,
			HttpException, NetworkUnusableException, IOException {
		return new ContentProviderTemplateMethod<VoUserMe>(systemManagers) {
			@Override
			protected String getContentFromInternet() throws HttpException {
				// Starts as "" so that when userMeWithContent throws DataParserException, the
				// exception is dropped and the empty string is handed back to the template
				// instead.
				String ret = "";
				try {
					ret = zhiyueService.userMeWithContent().getContent();
				} catch (DataParserException e) {
				}
				return ret;
			}

			@Override
			protected VoUserMe parseContent(String content)
					throws DataParserException {
				return zhiyueService.getMetaParser().toUserMe(content);
			}

			@Override
			protected void storeContent(String content) {
				// This is the same id-less call the public storeUserInfo(String) makes, so both
				// paths write through the no-id store and read methods.
				userInfoStorage.storeUserInfo(content);
			}

			@Override
			protected String readContentFromStore() {
				return userInfoStorage.readUserInfo();
			}

			@Override
			protected String getFileType() {
				return "user";
			}
		}.execute(type);

	}

	/**
	 * Keys the entry by the contact's own getUserId, which matches the key getContact's hooks use
	 * when called with that id.
	 */
	public void storeContact(Contact contact) throws JsonFormaterException {
		String json = JsonWriter.writeValue(contact);
		if (StringUtils.isNotBlank(json)) {
			userInfoStorage.storeUserContact(json, contact.getUserId());
		}
	}

	public Contact getContact(final String userId, ExcuteType type)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		return new ContentProviderTemplateMethod<Contact>(systemManagers) {
			@Override
			protected String getContentFromInternet() throws HttpException {
				// userId only keys the local entry; contactGetRaw takes no id.
				String ret = "";
				try {
					ret = zhiyueService.contactGetRaw();
				} catch (Exception e) {
					if (e instanceof HttpException) {
						throw (HttpException) e;
					}
					throw new HttpException(e.getMessage(), e);
				}
				return ret;
			}

			@Override
			protected Contact parseContent(String content)
					throws DataParserException {
				return zhiyueService.getMetaParser().toContact(content);
			}

			@Override
			protected void storeContent(String content) {
				userInfoStorage.storeUserContact(content, userId);
			}

			@Override
			protected String readContentFromStore() {
				return userInfoStorage.readUserContact(userId);
			}

			@Override
			protected String getFileType() {
				return "contact";
			}
		}.execute(type);

	}

}
