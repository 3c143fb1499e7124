/*
 * Starts the user info screen for a user id, packing avatar, name and optional region and address
 * into the intent, and reads them back there. A blank user id produces no intent, and both start
 * overloads then show a notice instead of opening the screen.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.vip.UserInfoActivity;

public class UserInfoActivityFactory {
	private static final String USERID = "userId";
	private static final String AVATAR = "avatar";
	private static final String USERNAME = "username";
	private static final String REGIONNAME = "regionname";
	private static final String ADDR = "addr";
	private static final String SEND_AS_FINISH = "sendAsFinish";

	/**
	 * Start UserInfoActivity using given arguments
	 */
	static public void start(Context currentActivity, String userId,
			String avatar, String userName, boolean sendAsFinish) {
		// Region and address are passed empty, so buildIntent leaves them out and their getters
		// fall back to empty strings.
		Intent intent = buildIntent(currentActivity, userId, avatar, userName, "", "", sendAsFinish);
		if (intent != null) {
			currentActivity.startActivity(intent);
		} else {
			Notice.notice(currentActivity, "未知用户");
		}

	}
	
	static public void start(Context currentActivity, String userId, boolean sendAsFinish) {
		// Avatar and name are stored as empty strings here, while region and address are left out.
		Intent intent = buildIntent(currentActivity, userId, "", "", "", "", sendAsFinish);
		if (intent != null) {
			currentActivity.startActivity(intent);
		} else {
			Notice.notice(currentActivity, "未知用户");
		}
		
	}

	public static boolean getSendAsFinish(Intent intent) {
		// A missing flag reads as false.
		return intent.getBooleanExtra(SEND_AS_FINISH, false);
	};

	
	static public String getAvatar(Intent intent) {
		return intent.getStringExtra(AVATAR);
	}

	static public String getUserName(Intent intent) {
		return intent.getStringExtra(USERNAME);
	}

	static public String getUserId(Intent intent) {
		return intent.getStringExtra(USERID);
	}

	static public String getRegionname(Intent intent) {
		// The empty string is returned only when the key is absent; a stored null would still come
		// back as null.
		return intent.hasExtra(REGIONNAME) ? intent.getStringExtra(REGIONNAME) : "";
	}
	
	static public String getAddr(Intent intent) {
		return intent.hasExtra(ADDR) ? intent.getStringExtra(ADDR) : "";
	}
	
	private static Intent buildIntent(Context currentActivity, String userId,
			String avatar, String userName, String regionName, String addr, boolean sendAsFinish) {
		// A blank id returns null, which the start methods turn into a notice for the user.
		if (StringUtils.isBlank(userId)) {
			return null;
		}

		Intent intent = new Intent(currentActivity, UserInfoActivity.class);
		intent.putExtra(USERID, userId);
		intent.putExtra(AVATAR, avatar);
		intent.putExtra(USERNAME, userName);
		// A blank region or address is skipped, so getRegionname and getAddr find no key and
		// return an empty string.
		if (StringUtils.isNotBlank(regionName))
			intent.putExtra(REGIONNAME, regionName);
		if (StringUtils.isNotBlank(addr))
			intent.putExtra(ADDR, addr);
		intent.putExtra(SEND_AS_FINISH, sendAsFinish);
		return intent;
	}

}
