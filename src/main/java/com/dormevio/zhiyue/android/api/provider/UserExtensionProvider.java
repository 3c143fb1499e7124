/*
 * Provides the user's coupon list for each coupon status and the user's member card list. Each
 * goes through a ContentProviderTemplateMethod that fetches with ZhiyueService, parses with its
 * meta parser and caches the raw JSON in a UserExtensionStorage under the app cache's "user"
 * folder. Both list methods switch to REMOTE_ONLY for any page after the first. update writes a
 * caller-built CouponItemMetas into the same coupon slot that getMyCouponList reads.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.UserExtensionStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;

public class UserExtensionProvider {

    private static final String TAG = "UserExtensionProvider";

    /**
     * Backs one coupon slot per couponStatus and a single member card slot with no key.
     */
    private final UserExtensionStorage spStorage;

    private final ZhiyueService zhiyueService;

    private final SystemManagers systemManagers;

    public UserExtensionProvider(final SystemManagers systemManagers, ZhiyueService zhiyueService) {
        this.systemManagers = systemManagers;
        this.zhiyueService = zhiyueService;

        // getRootDir creates the "user" folder under the app cache directory when it is missing.
        this.spStorage = new UserExtensionStorage(new StorageConfig() {

            @Override
            public File getRootDir() {
                File rootDir = new File(systemManagers.getAppCacheDir(), "user");
                if (!rootDir.exists()) {
                    rootDir.mkdirs();
                }
                return rootDir;
            }

            @Override
            public int getMaxItems() {
                // Limit handed to UserExtensionStorage through getMaxItems.
                return 10;
            }
        });
    }

    public void clear(int couponStatus) {
    }

    /**
     * Errors from serializing or writing are caught, so they never reach the caller; clear is then
     * called with the same status.
     */
    public void update(int couponStatus, CouponItemMetas list) {
        try {
            String json = JsonWriter.writeValue(list);
            spStorage.storeMyCoupon(couponStatus, json);
        } catch (Exception e) {
            // JsonFormaterException
            // FileNotFoundException
            // IOException
            clear(couponStatus);
        }
    }

    /**
     * An offset of null or "0" keeps the caller's excuteType; any other offset, such as "20",
     * replaces it with REMOTE_ONLY before execute runs.
     */
    public CouponItemMetas getMyCouponList(ExcuteType excuteType, final int couponStatus, final String offset) throws DataParserException, HttpException, NetworkUnusableException, IOException {
        Log.d(TAG, "getMyCouponList " + excuteType);
        if (offset != null && !offset.equals("0")) {
            excuteType = ExcuteType.REMOTE_ONLY;
        }
        return new ContentProviderTemplateMethod<CouponItemMetas>(systemManagers) {

            @Override
            protected String getContentFromInternet() throws HttpException {
                Log.d(TAG, "getContentFromInternet");
                return zhiyueService.getCouponMy(couponStatus, offset);
            }

            @Override
            protected CouponItemMetas parseContent(String content) throws DataParserException {
                Log.d(TAG, "parseContent");
                return zhiyueService.getMetaParser().toCouponItemMetas(content);
            }

            @Override
            protected void storeContent(String content) throws IOException {
                Log.d(TAG, "storeContent");
                // The cache key is couponStatus alone; offset plays no part in it.
                spStorage.storeMyCoupon(couponStatus, content);
            }

            @Override
            protected String readContentFromStore() throws IOException {
                Log.d(TAG, "readContentFromStore");
                return spStorage.readMyCoupon(couponStatus);
            }

            @Override
            protected String getFileType() {
                return "my-coupon";
            }

        }.execute(excuteType);
    }

    /**
     * 获取我的会员卡信息
     * 
     * @param excuteType
     * @param offset
     * @return
     * @throws DataParserException
     * @throws HttpException
     * @throws NetworkUnusableException
     * @throws IOException
     */
    public OrderItemMetas getMyMemberCardList(ExcuteType excuteType, final String offset) throws DataParserException, HttpException, NetworkUnusableException, IOException {
        // Same first-page rule as getMyCouponList: any offset other than null or "0" forces
        // REMOTE_ONLY.
        Log.d(TAG, "getMyCouponList " + excuteType);
        if (offset != null && !offset.equals("0")) {
            excuteType = ExcuteType.REMOTE_ONLY;
        }
        return new ContentProviderTemplateMethod<OrderItemMetas>(systemManagers) {

            @Override
            protected String getContentFromInternet() throws HttpException {
                Log.d(TAG, "getContentFromInternet");
                // The second argument to myMember is always passed as null.
                return zhiyueService.myMember(offset, null);
            }

            @Override
            protected OrderItemMetas parseContent(String content) throws DataParserException {
                Log.d(TAG, "parseContent");
                return zhiyueService.getMetaParser().toOrderItemsMetas(content);
            }

            @Override
            protected void storeContent(String content) throws IOException {
                Log.d(TAG, "storeContent");
                // The member card slot takes no key, so each stored page replaces the previous
                // one.
                spStorage.storeMyMemberCard(content);
            }

            @Override
            protected String readContentFromStore() throws IOException {
                Log.d(TAG, "readContentFromStore");
                return spStorage.readMyMemberCard();
            }

            @Override
            protected String getFileType() {
                return "my-member-card";
            }

        }.execute(excuteType);
    }

}
