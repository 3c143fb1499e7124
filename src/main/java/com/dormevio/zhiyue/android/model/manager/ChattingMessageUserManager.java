/*
 * Hands out the chat message managers for one user at a time. Each manager is built with the
 * shared api, the upload manager and the audio and image directories.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;

import java.util.HashMap;

public class ChattingMessageUserManager {

	final HashMap<String, ChattingMessageManagers> userManagers;
	final ZhiyueApi api;
	final QiniuUploadManager qiniuUploadManager;
	final String audioDir;
	final String imgDir;

	public ChattingMessageUserManager(ZhiyueApi api, QiniuUploadManager qiniuUploadManager, String audioDir, String imgDir) {
		this.api = api;
		this.qiniuUploadManager = qiniuUploadManager;
		this.audioDir = audioDir;
		this.imgDir = imgDir;
		userManagers = new HashMap<String, ChattingMessageManagers>(1);
	}

	// 当前用户的聊天消息管理器，切换用户时重建
	public ChattingMessageManagers getManagers(String userId) {
		if (userId == null)
			return null;

		// A new user id clears the map before its manager is created, so managers for at most one
		// user are held. A null id returns null.
		ChattingMessageManagers mgr = userManagers.get(userId);
		if (mgr == null) {
			userManagers.clear();
			mgr = new ChattingMessageManagers(api, qiniuUploadManager, audioDir, imgDir, userId);
			userManagers.put(userId, mgr);
		}

		return mgr;
	}
}
