/*
 * Holds the current user, a cached contact and a WeChat token. It wraps the API calls for user
 * lookup, account binding, contacts, sign-in, and shop and score updates. queryUser and setUser
 * replace the user under a write lock and copy its id into UserSettings. queryUser also passes the
 * navigation clips from the response to AppClipManager. Binding replaces the user and the API
 * token only when the server does not ask for a phone binding.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.BindUser;
import com.dormevio.zhiyue.android.api.model.meta.VoScore;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.model.meta.VoUserSign;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.model.meta.user.WxAccessToken;
import com.dormevio.zhiyue.android.model.meta.user.WxUserInfo;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class UserManager {
    /**
     * userLocker guards user; vendorLocker is a separate lock taken only in getVendors.
     */
    ReentrantReadWriteLock userLocker = new ReentrantReadWriteLock();
    ReentrantReadWriteLock vendorLocker = new ReentrantReadWriteLock();
    final ZhiyueApi api;
    UserSettings userSettings;

    public UserManager(ZhiyueApi api, UserSettings userSettings, AppClipManager appClipManager) {
        this.api = api;
        this.userSettings = userSettings;
        this.appClipManager = appClipManager;
        contact = null;
    }

    /**
     * Fetches a user without touching the cached user or the settings; a null response gives null.
     */
    public User getUser(String uid, ContentProviderTemplateMethod.ExcuteType type) throws DataParserException, HttpException, NetworkUnusableException, IOException {
        VoUserMe voUserMe = api.getUser(uid, type);
        return voUserMe != null ? new User(voUserMe) : null;
    }

    AppClipManager appClipManager;

    User user;

    /**
     * When the API returns null, the previously cached user is returned unchanged. Navigation
     * clips are replaced only when the response carries a navi list, which is built with the navi
     * and fixNav flags.
     */
    public User queryUser(ContentProviderTemplateMethod.ExcuteType queryType,
                          boolean navi, boolean fixNav) throws HttpException,
            DataParserException, NetworkUnusableException, IOException {
        VoUserMe voUserMe = null;
        try {
            userLocker.writeLock().lock();
            voUserMe = api.userMe(queryType);
            if (voUserMe != null) {
                user = new User(voUserMe);
                userSettings.setUserId(user.getId());
                if (voUserMe.getNavi() != null)
                    appClipManager.setAppClips(new ClipMetaList(voUserMe
                            .getNavi(), navi, fixNav));
            }
            return user;
        } finally {
            userLocker.writeLock().unlock();
        }
    }

    /**
     * A null user is ignored rather than clearing the cached one.
     */
    public void setUser(User user) {
        try {
            userLocker.writeLock().lock();
            if (user != null) {
                this.user = user;
                userSettings.setUserId(user.getId());
            }
        } finally {
            userLocker.writeLock().unlock();
        }
    }

    public User getUser() {
        try {
            userLocker.readLock().lock();
            return user;
        } finally {
            userLocker.readLock().unlock();
        }
    }

    /**
     * Returns null when no user is cached.
     */
    public String getUserId() {
        User user = getUser();
        return user != null ? user.getId() : null;
    }

    public Vendors getVendors() {
        try {
            vendorLocker.readLock().lock();
            return user != null ? user.getVendors() : null;
        } finally {
            vendorLocker.readLock().unlock();
        }
    }

    /**
     * Sends the current user id along with the credentials. If the response asks for a phone
     * binding, nothing local changes and the caller must act on the returned BindUser. Otherwise
     * the user is replaced when me is present and the token is replaced when it is non-blank, each
     * independently of the other.
     */
    public BindUser userBind(String provider, String uid, String key, String secret, String expr) throws HttpException, DataParserException {
        BindUser bindUser = api.userBind(provider, uid, key, secret, expr, getUserId());
        if (bindUser != null && !bindUser.isNeedBindPhone()) {
            VoUserMe me = bindUser.getMe();
            if (me != null) {
                User user = new User(me);
                setUser(user);
            }

            if (StringUtils.isNotBlank(bindUser.getToken())) {
                api.setNewToken(bindUser.getToken());
            }
        }

        return bindUser;
    }

    /**
     * Unlike the other overload, the token is replaced only when the response also carries a user.
     */
    public BindUser userBind(String provider, String uid, String displayName, String avatarUrl) throws HttpException, DataParserException {
        BindUser bindUser = api.userBind(provider, uid, displayName, avatarUrl);
        if (bindUser != null && !bindUser.isNeedBindPhone()) {
            VoUserMe me = bindUser.getMe();
            if (me != null) {
                User user = new User(me);
                setUser(user);

                if (StringUtils.isNotBlank(bindUser.getToken())) {
                    api.setNewToken(bindUser.getToken());
                }
            }
        }

        return bindUser;
    }


    public WxAccessToken getWxAccessToken(String appid, String secret, String code, String grant_type) throws HttpException, DataParserException {
        return api.getWxAccessToken(appid, secret, code, grant_type);
    }

    public WxUserInfo getWxUserInfo(String access_token, String openid) throws HttpException, DataParserException {
        return api.getWxUserInfo(access_token, openid);
    }

    /**
     * Set only by contactUpdate. contactGet returns it when present and otherwise asks the API
     * without storing the answer.
     */
    Contact contact;
    public Contact contactGet() throws HttpException, DataParserException, IOException, NetworkUnusableException {
        if (contact != null)
            return contact;

        // With no cached user, the API's parameterless contactGet is used; otherwise that user's
        // contact is fetched local-first.
        if (user == null)
            return api.contactGet();
        else
            return api.contactGet(user.getId(), ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST);
    }

    public Contact contactUpdate(String name, String address, String tel) throws HttpException, DataParserException, IOException, NetworkUnusableException, JsonFormaterException {
        contact = api.contactUpdate(name, address, tel);
        return contact;
    }

    /**
     * Any exception, whether from the API call or from a missing user, is discarded, so the caller
     * gets no sign of failure. The local user is changed only after the API call returns.
     */
    public void updateUserShop(int shop) {
        try {
            api.updateUserShop(shop);
            getUser().setShop(shop);
        } catch (Exception e) {
        }
    }

    /**
     * Follows the same pattern for the score: the API is called first, then the local user is
     * updated, and any exception is discarded.
     */
    public void updateUserScore(VoScore score) {
        try {
            api.updateUserScore(score);
            getUser().setScore(score);
        } catch (Exception e) {
        }
    }

    /**
     * Kept in memory only; it is not written to UserSettings.
     */
    String weiXinToken;

    public String getWeiXinToken() {
        return weiXinToken;
    }

    public void setWeiXinToken(String value) {
        this.weiXinToken = value;
    }

    public VoUserSign userSign() throws DataParserException, HttpException {
        return api.userSign();
    }
}
