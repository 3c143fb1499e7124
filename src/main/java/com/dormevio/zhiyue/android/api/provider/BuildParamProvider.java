/*
 * Stores and loads two kinds of per-app data, build parameters and app resources, through a
 * BuildParamStorage that also receives the UserSettings. Values are kept as JSON strings: the
 * store methods serialize model objects with JsonWriter, and the load methods run
 * ContentProviderTemplateMethod with hooks that fetch JSON from the service, parse it with the
 * meta parser, and save or read it under the app id. The type given to each load is passed on to
 * execute.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.BuildParamStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.AppResourceBvo;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;

public class BuildParamProvider {

	private final String TAG = "BuildParamProvider";
	protected final SystemManagers systemManager;
	private final ZhiyueService zhiyueService;
	private final BuildParamStorage storage;

	public BuildParamProvider(SystemManagers systemManager, UserSettings userSettings, ZhiyueService zhiyueService) {
		super();
		this.systemManager = systemManager;
		this.zhiyueService = zhiyueService;
		// The config gives no root directory and a limit of 0 items; the UserSettings are handed
		// to the storage alongside it.
		this.storage = new BuildParamStorage(new StorageConfig() {
			
			@Override
			public int getMaxItems() {
				return 0;
			}
			
			@Override
			public File getRootDir() {
				return null;
			}
		},userSettings);
	}

	/**
	 * A null buildParam is ignored; otherwise its JSON is stored under its id converted to a
	 * string.
	 */
	public void store(BuildParam buildParam) throws JsonFormaterException {
		if (buildParam != null) {
			String content = JsonWriter.writeValue(buildParam);
			Log.d(TAG, content);
			store("" + buildParam.getId(), content);
		}
	}

	public void store(String key, String content) {
		storage.store(key, content);
	}
	
	/**
	 * A null appRes is skipped. Unlike store, the key comes from the caller rather than from the
	 * object.
	 */
	public void storeAppRes(String key, AppResourceBvo appRes) throws JsonFormaterException{
		if (appRes != null) {
			String content = JsonWriter.writeValue(appRes);
			storeAppRes(key, content);
		}
	}
	
	public void storeAppRes(String key, String content){
		storage.storeAppRes(key, content);
	}
	
	public AppResourceBvo loadAppResource(ContentProviderTemplateMethod.ExcuteType type,final String appId) throws NetworkUnusableException, IOException, HttpException, DataParserException{
		return new ContentProviderTemplateMethod<AppResourceBvo>(systemManager) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				// The request takes no app id; appId is used only as the storage key for saving
				// and reading.
				return zhiyueService.getAppRes();
			}

			@Override
			protected AppResourceBvo parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toAppRes(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				storeAppRes(appId, content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return storage.readAppRes(appId);
			}

			@Override
			protected String getFileType() {
				return "";
			}
		}.execute(type);
		
	}
	
	public BuildParam load(ContentProviderTemplateMethod.ExcuteType type,final String appId) throws DataParserException, NetworkUnusableException, IOException, HttpException {
		return new ContentProviderTemplateMethod<BuildParam>(systemManager) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				Log.d(TAG, "getContentFromInternet");
				// Unlike the app resource request, this one is made for the given appId.
				return zhiyueService.getBuildParam(appId);
			}

			@Override
			protected BuildParam parseContent(String content) throws DataParserException {
				Log.d(TAG, "parseContent");
				return zhiyueService.getMetaParser().toBuildParam(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				Log.d(TAG, "storeContent " + content);
				// Saved through the two-argument store, so build params from the network and from
				// store(BuildParam) reach the same storage call, keyed by appId here and by the
				// object's id there.
				store(appId, content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				Log.d(TAG, "readContentFromStore");
				return storage.content(appId);
			}

			@Override
			protected String getFileType() {
				return "";
			}
		}.execute(type);
	}
}
