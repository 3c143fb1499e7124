/*
 * Template for loading content either from the network or from a local store. Subclasses supply
 * the fetching, parsing, storing and reading of raw strings, and execute picks the order from an
 * ExcuteType. A remote load checks the network, fetches, parses, then stores the raw string only
 * when asked to and only when the parse gave a non-null result. REMOTE_FIRST falls back to the
 * local store on network, HTTP or parse errors, and rethrows the original error when the store
 * yields nothing.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.HttpException;

/**
 * 网络+本地缓存的模板：从网络取原始 json，解析，存到本地；或者从本地读出再解析
 */
public abstract class ContentProviderTemplateMethod<T> {

	private static final String TAG = "ContentProviderTemplateMethod";

	public enum ExcuteType {
		/** 只读本地 */
		LOCAL,
		/** 先读本地，本地没有再取网络 */
		LOCAL_FIRST,
		/** 取网络并存本地 */
		REMOTE,
		/** 先取网络并存本地，网络失败时读本地 */
		REMOTE_FIRST,
		/** 只取网络，不存本地 */
		REMOTE_ONLY
	}

	/**
	 * 记录一次执行实际读了本地还是网络
	 */
	public static class ExcuteTrace {
		public boolean excuteLocal;
		public boolean excuteRemote;
		public ExcuteType type;

		public ExcuteTrace() {
		}

		/**
		 * Resets both flags to false, so one instance can be reused across executions.
		 */
		public void init(ExcuteType type) {
			this.type = type;
			this.excuteLocal = false;
			this.excuteRemote = false;
		}
	}

	/**
	 * May be null, in which case remote skips the network check.
	 */
	protected final SystemManagers systemManagers;

	public ContentProviderTemplateMethod(SystemManagers systemManagers) {
		this.systemManagers = systemManagers;
	}

	protected abstract String getContentFromInternet() throws HttpException;

	protected abstract T parseContent(String content) throws DataParserException;

	protected abstract void storeContent(String content) throws IOException;

	protected abstract String readContentFromStore() throws IOException;

	/**
	 * 存储网络取回的内容；需要按解析后的对象改写内容再存的子类覆盖它
	 */
	protected void storeContent(String content, T value) throws IOException {
		storeContent(content);
	}

	protected abstract String getFileType();

	public T execute() throws DataParserException, HttpException, NetworkUnusableException, IOException {
		return execute(ExcuteType.REMOTE_FIRST);
	}

	public T execute(ExcuteType type) throws DataParserException, HttpException, NetworkUnusableException,
			IOException {
		switch (type) {
		case LOCAL:
			return local();
		case LOCAL_FIRST:
			// Local errors are swallowed here, so a missing, blank or unparsable store falls
			// through to the network.
			T local = localQuietly();
			if (local != null) {
				return local;
			}
			return remote(true);
		case REMOTE_FIRST:
			// Each checked exception that remote declares is caught and passed to localOrThrow.
			try {
				return remote(true);
			} catch (HttpException e) {
				return localOrThrow(e);
			} catch (NetworkUnusableException e) {
				return localOrThrow(e);
			} catch (DataParserException e) {
				return localOrThrow(e);
			}
		case REMOTE_ONLY:
			return remote(false);
		case REMOTE:
		default:
			return remote(true);
		}
	}

	private T local() throws DataParserException, IOException {
		String content;
		try {
			content = readContentFromStore();
		} catch (FileNotFoundException e) {
			Log.d(TAG, getFileType() + " not stored");
			return null;
		}
		if (StringUtils.isBlank(content)) {
			return null;
		}
		// parseContent may itself return null, which callers treat like an empty store.
		return parseContent(content);
	}

	private T localQuietly() {
		try {
			return local();
		} catch (DataParserException e) {
			Log.d(TAG, getFileType() + " stored content unreadable: " + e.getMessage());
		} catch (IOException e) {
			Log.d(TAG, getFileType() + " read failed: " + e.getMessage());
		}
		return null;
	}

	/**
	 * Generic in E, so the caller's exact exception type is rethrown unchanged when the local
	 * store has nothing.
	 */
	private <E extends Exception> T localOrThrow(E e) throws E {
		Log.d(TAG, getFileType() + " remote failed, read local: " + e.getMessage());
		T local = localQuietly();
		if (local == null) {
			throw e;
		}
		return local;
	}

	private T remote(boolean store) throws HttpException, DataParserException, NetworkUnusableException {
		if (systemManagers != null && !systemManagers.netWorkable()) {
			throw new NetworkUnusableException("网络不可用");
		}
		String content = getContentFromInternet();
		T result = parseContent(content);
		// A null parse result is never stored, so such a response cannot overwrite a cached copy.
		if (store && result != null) {
			try {
				storeContent(content, result);
			} catch (IOException e) {
				Log.e(TAG, "store " + getFileType() + " failed", e);
			}
		}
		return result;
	}
}
