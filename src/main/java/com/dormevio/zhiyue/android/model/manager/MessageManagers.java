/*
 * Holds a MessageManager for the most recent uid only; a different uid replaces it and drops its
 * cached messages.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;

public class MessageManagers {
	final ZhiyueApi zhiyueApi;
	MessageManager curManager;
	String curUid;

	public MessageManagers(ZhiyueApi zhiyueApi) {
		this.zhiyueApi = zhiyueApi;
	}

	public MessageManager grabManager(String uid) {
		// A null uid makes a fresh manager on every call.
		if (curUid == null || !curUid.equals(uid)) {
			curUid = uid;
			curManager = new MessageManager(zhiyueApi, uid);
		}
		return curManager;
	}
}
