/*
 * Fetches the app's share text through ContentProviderTemplateMethod, using the network service
 * for fresh JSON, the meta parser to build AppShareText, and an AppShareTextStorage for the saved
 * copy. The type given to execute selects how these hooks are used. Each hook logs under the class
 * tag, including the full stored content.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.AppShareTextStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.model.meta.app.AppShareText;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;

public class AppShareTextProvider {

    private static final String TAG = "AppShareTextProvider";

    private final SystemManagers systemManagers;
    private final ZhiyueService zhiyueService;
    private final AppShareTextStorage storage;

    public AppShareTextProvider(final SystemManagers systemManagers,
			ZhiyueService zhiyueService) {
		super();
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		// The storage is configured with an app_share folder under the app cache directory,
		// created whenever the root is requested and missing, and a maximum of 0 items.
		storage= new AppShareTextStorage(new StorageConfig() {
			
			@Override
			public int getMaxItems() {
				return 0;
			}
			
			@Override
			public File getRootDir() {
				File file = new File(systemManagers.getAppCacheDir(),"app_share");
				if (!file.exists()){
					file.mkdirs();
				}
				return file;
			}
		});
	}

    public AppShareText getAppShareText(ContentProviderTemplateMethod.ExcuteType type)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
    	Log.d(TAG, "getAppShareText " + type);
    	return new ContentProviderTemplateMethod<AppShareText>(
				systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				Log.d(TAG, "getContentFromInternet");
				return zhiyueService.appShareText();
			}

			@Override
			protected AppShareText parseContent(String content)
					throws DataParserException {
				Log.d(TAG, "parseContent");
				return zhiyueService.getMetaParser()
						.toAppShareText(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				Log.d(TAG, "storeContent " + content);
				// The raw JSON string is stored, not the parsed object, so readContentFromStore
				// hands parseContent the same kind of text as the network hook.
				storage.store(content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				Log.d(TAG, "readContentFromStore");
				return storage.read();
			}

			@Override
			protected String getFileType() {
				// An empty file type is passed to the template for this content.
				return "";
			}

		}.execute(type);
    }
}
