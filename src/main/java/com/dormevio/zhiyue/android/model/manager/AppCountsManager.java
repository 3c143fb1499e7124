/*
 * Caches one AppCounts tied to a user id and returns it only for that id. reloadAppCounts fetches
 * fresh counts and replaces the cache, setting a flag when the user's level rises. The per-column
 * read times go through UserSettings.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;

import org.apache.http.HttpException;

/**
 * 当前用户的各种计数（新消息、聊天、社区、各栏目更新时间），以及用户已经看到的栏目更新时间
 */
public class AppCountsManager {

	final ZhiyueApi api;
	final UserSettings userSettings;

	String userId;
	AppCounts appCounts;
	boolean userLevelUp;

	public AppCountsManager(ZhiyueApi api, UserSettings userSettings) {
		this.api = api;
		this.userSettings = userSettings;
	}

	public synchronized AppCounts getAppCounts(String userId) {
		// Counts cached for another user id are not returned, for example after switching
		// accounts.
		if (appCounts != null && StringUtils.equals(this.userId, userId))
			return appCounts;
		return null;
	}

	/**
	 * 从服务器重新取计数，带上上次聊天的时间
	 */
	public AppCounts reloadAppCounts(String userId) throws HttpException, DataParserException {
		String lastChattingTime = null;
		AppCounts old = getAppCounts(userId);
		if (old != null && old.getMp() != null && old.getMp().getTime() > 0)
			lastChattingTime = "" + old.getMp().getTime();
		AppCounts counts = api.getAppCounts(lastChattingTime);
		if (counts != null)
			resetNewAppCounts(userId, counts);
		return counts;
	}

	public synchronized void resetNewAppCounts(String userId, AppCounts counts) {
		AppCounts old = getAppCounts(userId);
		// Needs cached counts for the same user, so the first load never sets the flag; a rise
		// from level 3 to 4 sets it only when the level-3 counts were cached.
		if (old != null && old.getUser() != null && counts.getUser() != null
				&& counts.getUser().getLevel() > old.getUser().getLevel())
			userLevelUp = true;
		this.userId = userId;
		this.appCounts = counts;
	}

	public synchronized void reset(String userId) {
		this.userId = userId;
		this.appCounts = null;
		this.userLevelUp = false;
	}

	/**
	 * Read and written without the lock; the flag stays set until setUserLevelUp(false) or reset
	 * is called.
	 */
	public boolean isUserLevelUp() {
		return userLevelUp;
	}

	public void setUserLevelUp(boolean userLevelUp) {
		this.userLevelUp = userLevelUp;
	}

	/**
	 * 用户看到的栏目最后更新时间
	 */
	public long getOldClipUpdateTime(String clipId) {
		// Reads for the current user in the settings, while updateClipTime takes the user id as an
		// argument.
		String time = userSettings.getClipUpdateTime(userSettings.getUserId(), clipId);
		// Blank and non-numeric stored times both read as 0.
		if (StringUtils.isBlank(time))
			return 0;
		try {
			return Long.parseLong(time);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void updateClipTime(String userId, String clipId, String time) {
		userSettings.setClipUpdateTime(userId, clipId, time);
	}
}
