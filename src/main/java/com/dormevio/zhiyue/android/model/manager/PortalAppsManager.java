/*
 * Caches the portal app list, the user's bookmarked apps and a portal "all" object, all fetched
 * through ZhiyueApi. One AppInfoMap is shared by both lists, so each app id maps to a single
 * AppInfo whose marked flag stays consistent between them. Bookmarks are loaded lazily from local
 * storage by bookmarks(); grabBookMarksImpl() falls back to an empty BookmarkApps on any failure,
 * and flushBookmarks() persists them. getNew and getMore fetch portal pages and pass them through
 * transfrom, so known apps reuse their stored marked state, then replace or extend portalApps.
 * Each cached value has its own read-write lock, and lookups in appInfos take the portal and
 * bookmark read locks together.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.app.AppInfo;
import com.dormevio.zhiyue.android.model.meta.app.BookmarkApps;
import com.dormevio.zhiyue.android.model.meta.app.PortalAll;
import com.dormevio.zhiyue.android.model.meta.app.PortalApps;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.square.AppInfoMap;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class PortalAppsManager {

    final ZhiyueApi api;
    BookmarkApps bookmarkApps;
    /**
     * Index of every AppInfo seen from bookmarks, portal pages, searches and bookmark() calls,
     * keyed by app id; lookups and search filters read from it, and it has no lock of its own.
     */
    AppInfoMap appInfos = new AppInfoMap();
    PortalApps portalApps;
    PortalAll portalAll;

    /**
     * Separate locks guard portalApps, bookmarkApps and portalAll, so reading one cached value
     * does not wait on a refresh of another.
     */
    ReentrantReadWriteLock portalAppsLocker = new ReentrantReadWriteLock();
    ReentrantReadWriteLock bookmarkAppsLocker = new ReentrantReadWriteLock();
    ReentrantReadWriteLock portalAllLocker = new ReentrantReadWriteLock();

    public PortalAppsManager(ZhiyueApi api) {
        this.api = api;
    }

    /**
     * Serialises the current bookmarks to JSON and hands the string to the api for local storage;
     * serialisation and IO failures are swallowed, so this call never reports an error.
     */
    public void flushBookmarks() {
        try {
            bookmarkAppsLocker.readLock().lock();
            try {
                String localSaveString = JsonWriter.writeValue(bookmarkApps);
                api.storeBookmarks(localSaveString);
            } catch (IOException | JsonFormaterException e) {
            }
        } finally {
            bookmarkAppsLocker.readLock().unlock();
        }

    }

    /**
     * Delegates to appInfos under both read locks, so the filter covers apps that came from portal
     * pages and from bookmarks alike.
     */
    public String[] getSearchFilter() {
        try {
            portalAppsLocker.readLock().lock();
            bookmarkAppsLocker.readLock().lock();
            return appInfos.getSearchFilter();
        } finally {
            portalAppsLocker.readLock().unlock();
            bookmarkAppsLocker.readLock().unlock();
        }
    }

    public AppInfo searchLocalApp(String filterItem) {
        try {
            portalAppsLocker.readLock().lock();
            bookmarkAppsLocker.readLock().lock();
            return appInfos.getAppInfo(filterItem);
        } finally {
            portalAppsLocker.readLock().unlock();
            bookmarkAppsLocker.readLock().unlock();
        }
    }

    public BookmarkApps getBookmarkApps() {
        try {
            bookmarkAppsLocker.readLock().lock();
            return bookmarkApps;
        } finally {
            bookmarkAppsLocker.readLock().unlock();
        }
    }

    /**
     * Loads bookmarks from local storage only while none are cached: after a non-null load, the
     * same instance is returned on every later call and its apps are registered in appInfos. A
     * null load leaves bookmarkApps null, so the next call tries again.
     */
    private BookmarkApps bookmarks() throws NetworkUnusableException,
            IOException, DataParserException, HttpException {
        try {
            bookmarkAppsLocker.writeLock().lock();
            if (bookmarkApps == null) {
                BookmarkApps apps = api.loadBookmarks(ExcuteType.LOCAL);
                if (apps != null) {
                    bookmarkApps = apps;
                    appInfos.put(bookmarkApps);
                }
            }
            return bookmarkApps;
        } finally {
            bookmarkAppsLocker.writeLock().unlock();
        }
    }

    public AppInfo getAppInfo(String appId) {
        try {
            portalAppsLocker.readLock().lock();
            bookmarkAppsLocker.readLock().lock();
            AppInfo appInfo = appInfos.get(appId);
            return appInfo;
        } finally {
            portalAppsLocker.readLock().unlock();
            bookmarkAppsLocker.readLock().unlock();
        }
    }

    /**
     * Loads or creates bookmarkApps first so that bookmarkApps.bookmark below never sees null. The
     * app is registered in appInfos only if its id is unknown, so an existing entry for the same
     * id keeps its own object.
     */
    public void bookmark(AppInfo app) {
        grabBookMarksImpl();
        try {
            portalAppsLocker.writeLock().lock();
            bookmarkAppsLocker.writeLock().lock();
            app.setMarked(true);
            AppInfo appInfoT = appInfos.get(app.getId());
            if (appInfoT == null) {
                appInfos.put(app);
            }
            bookmarkApps.bookmark(app);
        } finally {
            portalAppsLocker.writeLock().unlock();
            bookmarkAppsLocker.writeLock().unlock();
        }

    }

    /**
     * Clears the marked flag on the given object and removes it from the bookmarks; its appInfos
     * entry is left in place.
     */
    public void unBookmark(AppInfo app) {
        grabBookMarksImpl();
        try {
            portalAppsLocker.writeLock().lock();
            bookmarkAppsLocker.writeLock().lock();
            app.setMarked(false);
            bookmarkApps.unbookmark(app);
        } finally {
            portalAppsLocker.writeLock().unlock();
            bookmarkAppsLocker.writeLock().unlock();
        }
    }

    public PortalApps getPortalApps() {
        try {
            portalAppsLocker.readLock().lock();
            return portalApps;
        } finally {
            portalAppsLocker.readLock().unlock();
        }
    }

    /**
     * Runs getNewImpl under the portal write lock; the result is the shared portalApps instance
     * itself, not a copy.
     */
    public PortalApps getNew(ExcuteType excuteType, String size)
            throws NetworkUnusableException, IOException, DataParserException,
            HttpException {
        try {
            portalAppsLocker.writeLock().lock();
            return getNewImpl(excuteType, size);
        } finally {
            portalAppsLocker.writeLock().unlock();
        }
    }

    /**
     * Returns -1 when the request yields nothing usable, 0 when the next marker is already "-1",
     * and otherwise the number of apps appended from the new page.
     */
    public int getMore(String size) throws NetworkUnusableException,
            IOException, DataParserException, HttpException {
        try {
            portalAppsLocker.writeLock().lock();
            return getMoreImpl(size);
        } finally {
            portalAppsLocker.writeLock().unlock();
        }
    }

    public BookmarkApps grabBookMarks() {
        try {
            bookmarkAppsLocker.writeLock().lock();
            return grabBookMarksImpl();
        } finally {
            bookmarkAppsLocker.writeLock().unlock();
        }
    }

    /**
     * Never returns null: if loading throws or finds nothing, a fresh empty BookmarkApps is stored
     * in bookmarkApps and returned. Callers invoke this before transfrom so that bookmarked apps
     * are already in appInfos.
     */
    private BookmarkApps grabBookMarksImpl() {
        BookmarkApps apps = null;
        try {
            apps = bookmarks();
        } catch (Exception e) {
        }
        if (apps == null) {
            apps = bookmarkApps = new BookmarkApps();
        }
        return apps;
    }

    /**
     * Returns null when the page or its items are missing; otherwise rebuilds the page while
     * keeping its next marker.
     */
    private PortalApps transfrom(PortalApps apps) {
        if (apps != null && apps.getItems() != null) {
            return transfrom(apps.getItems(), apps.getNext());
        }
        return null;
    }

    /**
     * Swaps in the already-known AppInfo for any id found in appInfos, so the result shares
     * objects and marked state with the bookmarks. For example, if app A is bookmarked and a fresh
     * page lists A, the new page holds the bookmarked instance, and the incoming copy only has its
     * marked flag updated. Unknown apps are added to appInfos, and each item is appended with the
     * same next value.
     */
    private PortalApps transfrom(List<AppInfo> ids, String next) {
        PortalApps apps = new PortalApps();
        for (AppInfo appInfo : ids) {
            AppInfo appInfoT = appInfos.get(appInfo.getId());
            if (appInfoT == null) {
                appInfoT = appInfo;
                appInfos.put(appInfoT);
            } else {
                appInfo.setMarked(appInfoT.isMarked());
            }
            apps.append(appInfoT, next);
        }
        return apps;
    }

    /**
     * Returns null when the api returns null; otherwise the results pass through transfrom with no
     * next marker, so they reuse known apps and register new ones.
     */
    public List<AppInfo> searchApp(String keyword, String offset)
            throws HttpException, DataParserException,
            UnsupportedEncodingException {
        List<AppInfo> searchItems = api.searchApp(keyword, offset);
        if (null == searchItems)
            return null;
        grabBookMarksImpl();
        // register the results in the local app map
        PortalApps apps = transfrom(searchItems, null);
        return (null == apps) ? null : apps.getItems();
    }

    /**
     * With a usable page, portalApps is reset in place if it already exists, so holders of the
     * earlier reference see the new contents; otherwise the new object becomes portalApps. An
     * empty or failed response leaves the previous list unchanged and returns it.
     */
    private PortalApps getNewImpl(ExcuteType excuteType, String size)
            throws NetworkUnusableException, IOException, DataParserException,
            HttpException {
        // portal apps
        PortalApps portal = api.getPortalApps(excuteType, null, size);
        if (portal != null && portal.getItems() != null) {
            grabBookMarksImpl();
            PortalApps tmp = transfrom(portal);
            if (portalApps != null) {
                portalApps.reset(tmp);
            } else {
                portalApps = tmp;
            }
        }
        return portalApps;
    }

    /**
     * Continues from the next marker of portalApps; with no list yet, next stays null and the
     * first page is requested remotely only.
     */
    private int getMoreImpl(String size) throws NetworkUnusableException,
            IOException, DataParserException, HttpException {
        String next = null;
        if (portalApps != null) {
            next = portalApps.getNext();
        }
        if ("-1".equals(next)) {
            return 0;
        }
        int nextCount = -1;
        // portal apps
        PortalApps portal = api.getPortalApps(ExcuteType.REMOTE_ONLY, next,
                size);
        if (portal != null && portal.getItems() != null) {
            grabBookMarksImpl();
            PortalApps tmp = transfrom(portal);
            if (portalApps != null) {
                portalApps.append(tmp);
            } else {
                portalApps = tmp;
            }
            // Counts only the apps on this page, not the accumulated list.
            nextCount = tmp.items().size();
        }
        return nextCount;

    }

    public PortalAll getPortalAll() {
        try {
            portalAllLocker.readLock().lock();
            return portalAll;
        } finally {
            portalAllLocker.readLock().unlock();
        }
    }

    /**
     * Replaces the cached portalAll with whatever the api returns, null included.
     */
    public PortalAll queryPortalAll(ExcuteType type)
            throws NetworkUnusableException, IOException, DataParserException,
            HttpException {
        try {
            portalAllLocker.writeLock().lock();
            portalAll = api.getPortalAll(type);
            return portalAll;
        } finally {
            portalAllLocker.writeLock().unlock();
        }
    }

}
