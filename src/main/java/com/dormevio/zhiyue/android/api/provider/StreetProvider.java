/*
 * Fetches street metadata from ZhiyueService through a ContentProviderTemplateMethod and parses it
 * into a StreetMeta, handing the caller's ExcuteType to execute. The constructor builds a
 * StreetStorage under the app cache's "street" folder. storeStreet writes to that storage directly
 * by appId, while the template's store and read hooks do not touch it.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.StreetStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteTrace;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.order.StreetMeta;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;

public class StreetProvider {

    private static final String TAG = "StreetProvider";

    private final StreetStorage streetStorage;
    private final ZhiyueService zhiyueService;
    private final SystemManagers systemManagers;

    public StreetProvider(final SystemManagers systemManagers, ZhiyueService zhiyueService) {
        this.systemManagers = systemManagers;
        this.zhiyueService = zhiyueService;

        // The storage config creates the "street" folder under the app cache directory the first
        // time getRootDir finds it missing.
        this.streetStorage = new StreetStorage(new StorageConfig() {

            @Override
            public File getRootDir() {
                File rootDir = new File(systemManagers.getAppCacheDir(), "street");
                if (!rootDir.exists()) {
                    rootDir.mkdirs();
                }
                return rootDir;
            }

            @Override
            public int getMaxItems() {
                // Limit handed to StreetStorage through getMaxItems.
                return 30;
            }
        });
    }

    /**
     * Writes raw street JSON, keyed by appId, straight into StreetStorage, outside the template
     * path used by getAppStreet.
     */
    public void storeStreet(String streetJson, String appId) throws IOException{
        streetStorage.storeStreet(streetJson,appId);
    }
    /**
     * type, tag1, option and tag go unchanged to ZhiyueService.getAppStreet. When cacheObj is
     * non-null, it is reset with excuteType and then flagged as each hook runs.
     */
    public StreetMeta getAppStreet(final String type, final String tag1, final String option, final String tag, ExcuteType excuteType, final ExcuteTrace cacheObj) throws DataParserException, HttpException, NetworkUnusableException, IOException {
        Log.d(TAG, "getAppStreet " + excuteType);
        if (cacheObj != null) {
            cacheObj.init(excuteType);
        }

        return new ContentProviderTemplateMethod<StreetMeta>(systemManagers) {

            @Override
            protected String getContentFromInternet() throws HttpException {
                Log.d(TAG, "getContentFromInternet");
                // The flag is set before the request, so it stays true even if getAppStreet
                // throws.
                if (cacheObj != null) cacheObj.excuteRemote = true;
                return zhiyueService.getAppStreet(type, tag1, option, tag);
            }

            @Override
            protected StreetMeta parseContent(String content) throws DataParserException {
                Log.d(TAG, "parseContent");
                return zhiyueService.getMetaParser().toStreetMeta(content);
            }

            @Override
            protected void storeContent(String content) throws IOException {
                // Logs the whole content string at debug level.
                Log.d(TAG, "storeContent "+content);
            }

            @Override
            protected String readContentFromStore() throws IOException {
                Log.d(TAG, "readContentFromStore");
                // Marks that the local path was taken before returning.
                if (cacheObj != null) cacheObj.excuteLocal = true;
                return "";
            }

            @Override
            protected String getFileType() {
                return "street";
            }

        }.execute(excuteType);
    }
}
