/*
 * Saves and restores the region the user selected. The region is turned into JSON and kept in a
 * RegionsStorage under the app cache, and that storage is also handed the user settings. Both
 * methods swallow every exception, so neither method ever throws to its caller.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.RegionsStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.File;

public class RegionsProvider {

    final private static String TAG = "SpProvider";

    final private SystemManagers systemManagers;
    final private ZhiyueService zhiyueService;
    final private RegionsStorage storage;

    public RegionsProvider(final SystemManagers systemManagers,
            final ZhiyueService zhiyueService) {
        super();
        this.systemManagers = systemManagers;
        this.zhiyueService = zhiyueService;

        // The config reports a limit of 3 items and a root directory named "region", created again
        // if it is missing. The user settings from systemManagers go to the storage as a second
        // argument.
        this.storage = new RegionsStorage(new StorageConfig() {
            @Override
            public File getRootDir() {
                File root = new File(systemManagers.getAppCacheDir(), "region");
                if (!root.exists())
                    root.mkdirs();
                return root;
            }

            @Override
            public int getMaxItems() {
                return 3;
            }
        }, this.systemManagers.getUserSettings());
    }

    /**
     * A failure in serializing or storing is caught and dropped, so the caller gets no signal and
     * the previously stored region may remain in place.
     */
    public void storeSelected(PortalRegion region) {


        try {
            String json = JsonWriter.writeValue(region);
            storage.storeSelected(json);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Returns null when nothing is stored, when the stored text is blank, or when reading or
     * parsing throws. A null result therefore cannot tell the caller which of these cases
     * happened.
     */
    public PortalRegion readSelected() {
        PortalRegion region = null;

        try {
            String json = storage.readSelected();

            region = StringUtils.isBlank(json) ? null : JsonParser.getValueEx(
                    json, PortalRegion.class);
        } catch (Exception e) {
            // ignore
        }
        return region;
    }
}
