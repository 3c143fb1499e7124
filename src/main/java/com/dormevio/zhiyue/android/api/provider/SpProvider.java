/*
 * Serves SP data (the category list, per-category item lists, like status, the liked list and a
 * list of expired ids). Each fetch wraps the request in a ContentProviderTemplateMethod whose
 * hooks get JSON through ZhiyueService, parse it with its meta parser, and write or read the raw
 * text in an SpStorage under the app cache's "sp" folder. The caller's ExcuteType is handed
 * unchanged to execute. The update methods serialize models with JsonWriter into the same storage
 * slots the fetch hooks read, so a later local read returns the updated data.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.SpStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteTrace;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.sp.SpCatList;
import com.dormevio.zhiyue.android.model.meta.sp.SpCats;
import com.dormevio.zhiyue.android.model.meta.sp.SpItemList;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

public class SpProvider {

    private static final String TAG = "SpProvider";

    /**
     * Created in the constructor and shared by every method here; its slots are either fixed
     * (category list, expire list) or keyed by an id string (detail, status).
     */
    private final SpStorage spStorage;

    private final ZhiyueService zhiyueService;

    private final SystemManagers systemManagers;

    public SpProvider(final SystemManagers systemManagers, ZhiyueService zhiyueService) {
        this.systemManagers = systemManagers;
        this.zhiyueService = zhiyueService;

        // SpStorage asks this config for its location; getRootDir creates the "sp" folder under
        // the app cache directory on demand, so nothing else has to create it first.
        this.spStorage = new SpStorage(new StorageConfig() {

            @Override
            public File getRootDir() {
                File rootDir = new File(systemManagers.getAppCacheDir(), "sp");
                if (!rootDir.exists()) {
                    rootDir.mkdirs();
                }
                return rootDir;
            }

            @Override
            public int getMaxItems() {
                // Limit handed to SpStorage through getMaxItems; how it is applied is decided
                // inside SpStorage.
                return 30;
            }
        });
    }

    /**
     * Checked exceptions from the network, parsing and disk hooks propagate out of execute to the
     * caller.
     */
    public SpCatList getSpCatList(ExcuteType excuteType) throws DataParserException, HttpException, NetworkUnusableException, IOException {
        Log.d(TAG, "getSpCatList " + excuteType);
        return new ContentProviderTemplateMethod<SpCatList>(systemManagers) {

            @Override
            protected String getContentFromInternet() throws HttpException {
                Log.d(TAG, "getContentFromInternet");
                return zhiyueService.getSpCats();
            }

            @Override
            protected SpCatList parseContent(String content) throws DataParserException {
                Log.d(TAG, "parseContent");
                SpCats metas = zhiyueService.getMetaParser().toSpCats(content);
                // A null parse result is passed on as null instead of being wrapped in an
                // SpCatList.
                return metas == null ? null : new SpCatList(metas);
            }

            @Override
            protected void storeContent(String content) throws IOException {
                Log.d(TAG, "storeContent");
                spStorage.storeSpList(content);
            }

            @Override
            protected String readContentFromStore() throws IOException {
                Log.d(TAG, "readContentFromStore");
                return spStorage.readSpList();
            }

            @Override
            protected String getFileType() {
                return "sp-list";
            }

        }.execute(excuteType);
    }

    /**
     * Best-effort write: serialization and disk errors are caught and dropped, so the caller gets
     * no signal when the list was not saved.
     */
    public void storeSpExpireList(List<String> spIds) {
        try {
            String json = JsonWriter.writeValue(spIds);
            spStorage.storeSpExpireList(json);
        } catch (Exception e) {
            // JsonFormaterException
            // FileNotFoundException
            // IOException
        }
    }

    /**
     * Any failure while reading or parsing the stored JSON, including a missing file, yields a new
     * empty list instead of an exception.
     */
    public List<String> readSpExpireList() {
        List<String> list = null;
        try {
            String json = spStorage.readSpExpireList();
            list = JsonParser.getArrayEx(json, String.class);
        } catch (Exception e) {
            list = new ArrayList<String>();
        }
        return list;
    }

    /**
     * Writes into the same per-category detail slot that getSpItemList stores to and reads from,
     * so a later local read for catId returns this list.
     */
    public void updateSpItemList(String catId, SpItemList list) throws JsonFormaterException, IOException {
        String json = JsonWriter.writeValue(list);
        spStorage.storeSpDetail(catId, json);
    }

    /**
     * When trace is given, it is reset with excuteType first and then records, through
     * excuteRemote and excuteLocal, which hooks actually ran.
     */
    public SpItemList getSpItemList(ExcuteType excuteType, final ExcuteTrace trace, final String catid, final String offset) throws DataParserException, HttpException, NetworkUnusableException, IOException {
        if (trace != null) {
            trace.init(excuteType);
        }
        Log.d(TAG, "getSpItemList " + excuteType);
        return new ContentProviderTemplateMethod<SpItemList>(systemManagers) {

            @Override
            protected String getContentFromInternet() throws HttpException {
                if (trace != null) trace.excuteRemote = true;
                Log.d(TAG, "getContentFromInternet");
                // offset selects the page on the server, but the cache slot below is keyed by
                // catid alone, so each stored page replaces the previous one for that category.
                return zhiyueService.getSpList(catid, offset, null);
            }

            @Override
            protected SpItemList parseContent(String content) throws DataParserException {
                Log.d(TAG, "parseContent");
                return zhiyueService.getMetaParser().toSpItemList(content);
            }

            @Override
            protected void storeContent(String content) throws IOException {
                Log.d(TAG, "storeContent");
                spStorage.storeSpDetail(catid, content);
            }

            @Override
            protected String readContentFromStore() throws IOException {
                if (trace != null) trace.excuteLocal = true;
                Log.d(TAG, "readContentFromStore");
                return spStorage.readSpDetail(catid);
            }

            @Override
            protected String getFileType() {
                return "sp-item-list";
            }

        }.execute(excuteType);
    }

    /**
     * The remote query uses only ids; catid only names the local cache slot. The response is
     * parsed as a flat string map.
     */
    public Map<String, String> getSpStatus(ExcuteType excuteType, final String catid, final List<String> ids) throws DataParserException, HttpException, NetworkUnusableException, IOException {
        Log.d(TAG, "getSpStatus " + excuteType);
        return new ContentProviderTemplateMethod<Map<String, String>>(systemManagers) {

            @Override
            protected String getContentFromInternet() throws HttpException {
                Log.d(TAG, "getContentFromInternet");
                return zhiyueService.getSpLikeStatus(ids);
            }

            @Override
            protected Map<String, String> parseContent(String content) throws DataParserException {
                Log.d(TAG, "parseContent");
                return zhiyueService.getMetaParser().toMap(content);
            }

            @Override
            protected void storeContent(String content) throws IOException {
                Log.d(TAG, "storeContent");
                spStorage.storeSpStatus(catid, content);
            }

            @Override
            protected String readContentFromStore() throws IOException {
                Log.d(TAG, "readContentFromStore");
                return spStorage.readSpStatus(catid);
            }

            @Override
            protected String getFileType() {
                return "sp-liked-status";
            }

        }.execute(excuteType);
    }

    /**
     * Shares the fixed "liked" detail slot with the store and read hooks of getSpLikedList.
     */
    public void updateSpLikedList(SpItemList list) throws JsonFormaterException, IOException {
        String json = JsonWriter.writeValue(list);
        spStorage.storeSpDetail("liked", json);
    }

    /**
     * Uses the same status slots as getSpStatus but keys them by spId instead of a category id, so
     * an spId equal to a catid overwrites that category's cached status.
     */
    public void updateSpStatus(String spId, Map<String, String> status) throws JsonFormaterException, IOException {
        String json = JsonWriter.writeValue(status);
        spStorage.storeSpStatus(spId, json);
    }

    /**
     * Works like getSpItemList for the liked list, without a trace; every page is cached under the
     * fixed "liked" key.
     */
    public SpItemList getSpLikedList(ExcuteType excuteType, final String offset) throws DataParserException, HttpException, NetworkUnusableException, IOException {
        Log.d(TAG, "getSpItemList " + excuteType);
        return new ContentProviderTemplateMethod<SpItemList>(systemManagers) {

            @Override
            protected String getContentFromInternet() throws HttpException {
                Log.d(TAG, "getContentFromInternet");
                return zhiyueService.getSpLikeList(offset, null);
            }

            @Override
            protected SpItemList parseContent(String content) throws DataParserException {
                Log.d(TAG, "parseContent");
                return zhiyueService.getMetaParser().toSpItemList(content);
            }

            @Override
            protected void storeContent(String content) throws IOException {
                Log.d(TAG, "storeContent");
                spStorage.storeSpDetail("liked", content);
            }

            @Override
            protected String readContentFromStore() throws IOException {
                Log.d(TAG, "readContentFromStore");
                return spStorage.readSpDetail("liked");
            }

            @Override
            protected String getFileType() {
                return "sp-liked-list";
            }

        }.execute(excuteType);
    }

}
