/*
 * Keeps two column lists under the instance lock: appClips, set by queries, refreshes or the
 * built-in fallback, and startupAppClips, set at startup. getAppClips prefers appClips.
 * queryAppClips always replaces appClips, while checkAndUpdateAppClips replaces it only when the
 * ids or names differ position by position.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.exception.GetAppClipsFailedException;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

/**
 * 应用当前的栏目列表。
 * 用户自己的栏目（navi）或读到的栏目优先，没有时用 app/startup 带回的栏目，再没有时用编进应用的栏目兜底。
 */
public class AppClipManager {

	static final String TAG = "AppClipManager";

	final ZhiyueApi api;

	ClipMetaList appClips;
	ClipMetaList startupAppClips;

	public AppClipManager(ZhiyueApi api) {
		this.api = api;
	}

	public synchronized ClipMetaList getAppClips() {
		return appClips != null ? appClips : startupAppClips;
	}

	public synchronized void setAppClips(ClipMetaList appClips) {
		this.appClips = appClips;
	}

	/**
	 * 启动时服务器给的栏目比之前读到的新，之前读到的不再用；用户自己的栏目随后由 setAppClips 设回
	 */
	public synchronized void setStartupAppClips(ClipMetaList startupAppClips) {
		this.startupAppClips = startupAppClips;
		// Clearing appClips makes getAppClips return the startup list until setAppClips is called
		// again.
		this.appClips = null;
	}

	/**
	 * 还没有任何栏目时，用编进应用的栏目
	 */
	public synchronized boolean setComplierAppClips(ClipMetaList complierAppClips) {
		// The check goes through getAppClips, so a startup list alone also blocks the built-in
		// list.
		if (getAppClips() != null)
			return false;
		this.appClips = complierAppClips;
		return true;
	}

	public ClipMetaList queryAppClips(ContentProviderTemplateMethod.ExcuteType type, boolean navi, boolean fixNav)
			throws GetAppClipsFailedException, HttpException, DataParserException, NetworkUnusableException,
			IOException {
		ClipMetaList clips = api.getAppClips(type, navi, fixNav);
		// A null result becomes an exception, and the current list is left unchanged.
		if (clips == null)
			throw new GetAppClipsFailedException("get app clips failed, type = " + type);
		setAppClips(clips);
		return clips;
	}

	/**
	 * 从服务器取栏目列表，和当前的不同时替换
	 * 
	 * @return 栏目是否有变化
	 */
	public boolean checkAndUpdateAppClips(boolean navi, boolean fixNav) {
		ClipMetaList remote;
		try {
			// Fetched outside the lock so a slow request does not block readers; any failure
			// counts as no change.
			remote = api.getAppClips(ContentProviderTemplateMethod.ExcuteType.REMOTE, navi, fixNav);
		} catch (Exception e) {
			Log.d(TAG, "checkAndUpdateAppClips failed: " + e.getMessage());
			return false;
		}
		if (remote == null)
			return false;
		// The compare and the swap happen under one lock, so a concurrent setter cannot slip
		// between them; a null current list always counts as changed.
		synchronized (this) {
			if (sameClips(getAppClips(), remote))
				return false;
			appClips = remote;
			return true;
		}
	}

	private static boolean sameClips(ClipMetaList current, ClipMetaList remote) {
		if (current == null)
			return false;
		List<ClipMeta> a = current.dumpList();
		List<ClipMeta> b = remote.dumpList();
		// On a null list or a size mismatch the lists are equal only if both are null; for
		// example, sizes 3 and 4 give false.
		if (a == null || b == null || a.size() != b.size())
			return a == b;
		for (int i = 0; i < a.size(); i++) {
			ClipMeta x = a.get(i);
			ClipMeta y = b.get(i);
			// Only id and name are compared, in order, so changes to other ClipMeta fields do not
			// count as a change.
			if (!equals(x.getId(), y.getId()) || !equals(x.getName(), y.getName()))
				return false;
		}
		return true;
	}

	private static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
