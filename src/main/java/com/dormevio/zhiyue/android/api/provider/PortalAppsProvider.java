/*
 * Loads the app-portal data: a keyword search, the paged portal app list, the user's bookmarked
 * apps and a combined portal view. The three get methods each run a ContentProviderTemplateMethod
 * subclass with the caller's ExcuteType. Each one caches into its own slot of a single
 * PortalAppStorage: the plain slot, the bookmark slot and the portalAll slot. The store methods
 * write raw JSON into those same slots, so content saved through them is what the read hooks
 * return.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.PortalAppStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.app.AppInfo;
import com.dormevio.zhiyue.android.model.meta.app.BookmarkApps;
import com.dormevio.zhiyue.android.model.meta.app.PortalAll;
import com.dormevio.zhiyue.android.model.meta.app.PortalApps;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpException;

public class PortalAppsProvider {

    final private static String TAG = "AppClipProvider";

    final private ZhiyueService zhiyueService;
    final private SystemManagers systemManagers;
    final private PortalAppStorage portalAppsStorage;

    public PortalAppsProvider(final SystemManagers systemManagers,
            ZhiyueService zhiyueService) {
        super();
        this.systemManagers = systemManagers;
        this.zhiyueService = zhiyueService;
        // The config reports a limit of 30 items and a root directory named "portal" under the app
        // cache directory, created again if it is missing.
        this.portalAppsStorage = new PortalAppStorage(new StorageConfig() {

            @Override
            public int getMaxItems() {
                return 30;
            }

            @Override
            public File getRootDir() {
                File root = new File(systemManagers.getAppCacheDir(),
                        "portal");
                if (!root.exists())
                    root.mkdirs();
                return root;
            }
        });
    }

    /**
     * Calls the service directly, with no template and no cache. When the service returns null,
     * this method returns null rather than an empty list, so callers must check for null.
     */
    public List<AppInfo> searchApp(String queryKeyWord, String currentPageId)
            throws HttpException, DataParserException,
            UnsupportedEncodingException {
        String queryContent = zhiyueService.appSearch(queryKeyWord,
                currentPageId);
        List<AppInfo> appInfoList = null;
        if (queryContent != null) {
            appInfoList = zhiyueService.getMetaParser().toAppInfoList(
                    queryContent);
        }
        return appInfoList;
    }

    /**
     * Writes to the same slot that getPortalApps reads through readContentFromStore, so content
     * saved here is what a cached getPortalApps call parses.
     */
    public void storePortalApps(String content) throws IOException {

        portalAppsStorage.store(content);
    }

    /**
     * The offset and size strings reach only the network call. The store and read hooks use the
     * single slot that has no key, so every offset shares one cached copy.
     */
    public PortalApps getPortalApps(final ExcuteType type, final String offset,final  String size)
            throws DataParserException, HttpException,
            NetworkUnusableException, IOException {
        Log.d(TAG,"getPortalApps "+type);
        return new ContentProviderTemplateMethod<PortalApps>(systemManagers) {

            @Override
            protected String getFileType() {
                return "";
            }

            @Override
            protected String getContentFromInternet() throws HttpException {
                Log.d(TAG,"getContentFromInternet");
                return zhiyueService.getPortalAppsContent(offset,size);
            }

            @Override
            protected PortalApps parseContent(String jsonStr)
                    throws DataParserException {
            	Log.d(TAG,"parseContent");
                return zhiyueService.getMetaParser().toPortalApps(jsonStr);

            }

            @Override
            protected void storeContent(String jsonString) throws IOException {
            	// The whole JSON body is written to the debug log on each store.
            	Log.d(TAG,"storeContent "+jsonString);
                portalAppsStorage.store(jsonString);
            }

            @Override
            protected String readContentFromStore() throws IOException {
            	Log.d(TAG,"readContentFromStore");
                return portalAppsStorage.read();
            }

        }.execute(type);
    }

    /**
     * The store and read hooks use the bookmark slot, which storeBookmarks also writes, so
     * bookmarks saved by the caller are what this method returns from storage.
     */
    public BookmarkApps getBookmarkApps(final ExcuteType type)
            throws IOException, NetworkUnusableException,
            DataParserException, HttpException {
    	Log.d(TAG,"getBookmarkApps "+type);
        return new ContentProviderTemplateMethod<BookmarkApps>(systemManagers) {

            @SuppressWarnings("hiding")
			@Override
            protected String getFileType() {
                return "";
            }

            @Override
            protected String getContentFromInternet() throws HttpException {
                return "";
            }

            @SuppressWarnings("hiding")
			@Override
            protected BookmarkApps parseContent(String jsonStr)
                    throws DataParserException {
            	Log.d(TAG,"parseContent");
                return zhiyueService.getMetaParser().toBookmarkApps(jsonStr);

            }

            @Override
            protected void storeContent(String jsonString) throws IOException {
            	Log.d(TAG,"storeContent "+jsonString);
                portalAppsStorage.storeBookmark(jsonString);
            }

            @Override
            protected String readContentFromStore() throws IOException {
            	Log.d(TAG,"readContentFromStore");
                return portalAppsStorage.readBookmark();
            }

        }.execute(type);
    }

    public void storeBookmarks(String content) throws IOException {
        portalAppsStorage.storeBookmark(content);
    }

    /**
     * The store and read hooks use a portalAll slot kept apart from the portal apps and the
     * bookmarks.
     */
    public PortalAll getPortalAll(final ExcuteType type) throws NetworkUnusableException, IOException, HttpException, DataParserException {
        Log.d(TAG,"getBookmarkApps "+type);
        return new ContentProviderTemplateMethod<PortalAll>(systemManagers) {

            @SuppressWarnings("hiding")
            @Override
            protected String getFileType() {
                return "";
            }

            @Override
            protected String getContentFromInternet() throws HttpException {
                return zhiyueService.getPortalAll();
            }

            @Override
            protected PortalAll parseContent(String jsonStr)
                    throws DataParserException {
                Log.d(TAG,"parseContent");
                // The parser's result is wrapped in a new PortalAll rather than returned directly.
                return new PortalAll(zhiyueService.getMetaParser().toPortalAll(jsonStr));

            }

            @Override
            protected void storeContent(String jsonString) throws IOException {
                Log.d(TAG,"storeContent "+jsonString);
                portalAppsStorage.storePortalAll(jsonString);
            }

            @Override
            protected String readContentFromStore() throws IOException {
                Log.d(TAG,"readContentFromStore");
                return portalAppsStorage.readPortalAll();
            }

        }.execute(type);
    }
}
