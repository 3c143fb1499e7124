/*
 * Keeps coupon lists and member card data as strings in files under StringStorage. Coupons get one
 * file per status number, the member card a single fixed file. Blank data is dropped without
 * writing, so earlier files stay as they were.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;

/**
 * 我的优惠券（按状态）和会员卡的存储
 */
public class UserExtensionStorage extends StringStorage {
	/**
	 * The status number is appended to this base: status 2 gives "my_coupon_2", so each status has
	 * its own file.
	 */
	public static final String MY_COUPON_FILE_NAME_BASE = "my_coupon_";
	public static final String MY_MEMBER_CARD_FILE_NAME = "my_member_card";

	public UserExtensionStorage(StorageConfig config) {
		super(config);
	}

	public void storeMyCoupon(int couponStatus, String data) throws IOException {
		if (StringUtils.isBlank(data))
			return;
		storeStringToFile(data, MY_COUPON_FILE_NAME_BASE + couponStatus);
	}

	public String readMyCoupon(int couponStatus) throws IOException {
		return readStoredFileToString(MY_COUPON_FILE_NAME_BASE + couponStatus);
	}

	public void storeMyMemberCard(String data) throws IOException {
		if (StringUtils.isBlank(data))
			return;
		storeStringToFile(data, MY_MEMBER_CARD_FILE_NAME);
	}

	public String readMyMemberCard() throws IOException {
		return readStoredFileToString(MY_MEMBER_CARD_FILE_NAME);
	}

}
