/*
 * Holds the list of portal regions, the currently selected region and the last startup response,
 * all obtained through ZhiyueApi. loadNew fills the shared PortalRegions only while it is empty,
 * loadMore appends further pages using the caller's previous next marker, and search queries the
 * server only once a list exists. portalStartup can replace the list, the region and the startup
 * data in one step. portalSetRegion also pushes the chosen region onto the current user from
 * UserManager. rwLocker guards data, while region and appStartup are assigned without it.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegions;
import com.dormevio.zhiyue.android.model.meta.region.PortalStartup;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class PortalRegionListManager {

    final ZhiyueApi api;
    final UserManager userManager;
    PortalRegion region;
    PortalStartup appStartup;
    ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
    PortalRegions data;

    /**
     * Starts with an empty, non-null item list so that callers of getItems can check its size
     * without a null test.
     */
    public PortalRegionListManager(ZhiyueApi api, UserManager userManager) {
        this.api = api;
        this.userManager = userManager;
        region = null;
        data = new PortalRegions();
        data.setItems(new ArrayList<PortalRegion>(0));
    }

    /**
     * Empties the list in place rather than replacing data, so references obtained earlier from
     * getItems see the cleared state.
     */
    public void clear() {
        rwLocker.writeLock().lock();
        if (data != null) {
            data.setItems(new ArrayList<PortalRegion>(0));
            data.setNext("");
            data.setTotal("");
        }
        rwLocker.writeLock().unlock();
    }

    /**
     * Returns the cached list unchanged when it has items; only an empty cache triggers a request
     * from offset "0". A response with items is copied field by field into data, so data stays the
     * same object; an empty response is returned but not stored.
     */
    public PortalRegions loadNew(String appId, String deviceId,
                                 String lbs, String size) throws HttpException,
            DataParserException {
        PortalRegions rets = getItems();
        if (rets != null && rets.size() > 0) {

        } else {
            rets = api.getPortalRegions(appId, deviceId, lbs, "0", size);
            try {
                rwLocker.writeLock().lock();
                if (rets != null && rets.size() > 0) {
                    data.setTotal(rets.getTotal());
                    data.setNext(rets.getNext());
                    data.setItems(rets.getItems());
                }
            } catch (Throwable e) {
                rwLocker.writeLock().unlock();
                return rets;
            }
            rwLocker.writeLock().unlock();
        }
        return rets;
    }

    /**
     * Returns an empty result with total and next set to "-1" when the keyword is blank or no
     * regions are loaded yet; otherwise returns the server result, which is not merged into data.
     */
    public PortalRegions search(String keyWord, String appId,
                                String deviceId, String lbs, String size) throws HttpException,
            DataParserException {
        PortalRegions rets = new PortalRegions();
        rets.setItems(new ArrayList<PortalRegion>());
        rets.setTotal("-1");
        rets.setNext("-1");
        PortalRegions cur = getItems();
        if (StringUtils.isBlank(keyWord) || cur == null || cur.getItems() == null
                || cur.getItems().size() == 0) {
        } else {
            rets = api.searchPortalRegions(keyWord, appId, deviceId, lbs, "0", size);
        }
        return rets;
    }

    /**
     * Returns the live shared object, not a copy; the read lock covers only reading the reference.
     */
    public PortalRegions getItems() {
        try {
            rwLocker.readLock().lock();
            return data;
        } finally {
            rwLocker.readLock().unlock();
        }
    }

    /**
     * With no previous page, this does a fresh loadNew with an empty location string. If the next
     * marker of old is zero or negative, it returns 0 without a request. Otherwise the next page,
     * taken from the marker of old rather than from data, is appended to data, and the count
     * returned is the size of that page alone.
     */
    public int loadMore(String appId, String deviceId, String lbs,
                        PortalRegions old, String size) throws HttpException,
            DataParserException {
        int ret = 0;
        PortalRegions cur = getItems();
        if (old == null) {
            PortalRegions loaded = loadNew(appId, deviceId, "", size);
            ret = loaded == null ? 0 : loaded.size();
        } else if (old.getLongNext() > 0) {
            PortalRegions rets = api.getPortalRegions(appId, deviceId, lbs,
                    old.getNext(), size);
            try {
                rwLocker.writeLock().lock();
                cur = getItems();
                // A page is merged if it has items or a non-blank next marker, so the marker still
                // advances past an empty page.
                if (rets != null
                        && (rets.size() > 0 || StringUtils.isNotBlank(rets
                        .getNext()))) {
                    if (cur.getItems() != null) {
                        if (rets.getItems() != null)
                            cur.getItems().addAll(rets.getItems());
                    } else {
                        cur.setItems(rets.getItems());
                    }
                    cur.setNext(rets.getNext());
                }
                ret = rets == null ? 0 : rets.size();
            } finally {
                rwLocker.writeLock().unlock();
            }
        }
        return ret;
    }

    /**
     * Adopts the returned region, and sets it on the current user, only when it has a non-blank
     * app id; the api result is returned either way.
     */
    public PortalRegion portalSetRegion(String regionId)
            throws NetworkUnusableException, JsonFormaterException,
            IOException, DataParserException, HttpException {
        PortalRegion mRegion = api.portalSetRegion(regionId);
        if (mRegion != null && StringUtils.isNotBlank(mRegion.getAppId())) {
            this.region = mRegion;
            User user = userManager.getUser();
            if (user != null) {
                user.setRegion(mRegion);
            }
        }
        return mRegion;
    }

    /**
     * Each part of a non-null startup response that is present overrides the cached value; a
     * missing region or region list keeps the old one.
     */
    public PortalStartup portalStartup(String mac) throws DataParserException,
            HttpException {
        PortalStartup mStartup = api.portalStartup(mac);
        if (mStartup != null) {
            this.appStartup = mStartup;
            if (mStartup.getRegion() != null) {
                this.region = mStartup.getRegion();
            }

            if (mStartup.getRegions() != null) {
                rwLocker.writeLock().lock();
                this.data = mStartup.getRegions();
                rwLocker.writeLock().unlock();

            }
        }
        return mStartup;
    }

    /**
     * Returns the in-memory region if there is one; otherwise reads it from local storage and
     * caches it. Any error yields null.
     */
    public PortalRegion getSelectedRegionLocal() {
        if (region != null) {
            return region;
        }
        try {
            region = api.portalgetRegionFromLocal();
            return region;
        } catch (Exception e) {

        }
        return null;

    }

}
