/*
 * Appends tab-separated event lines to a log file in the app cache dir and uploads them in
 * batches. tryPost renames the log to a posting file under the lock, so new events start a fresh
 * log while the old batch uploads outside the lock. A posting file left by an earlier failed
 * upload is sent again before any new log is taken.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.ResultMessage;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.IOUtils;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.http.HttpException;

/**
 * 用户行为日志：先记到本地文件，再整个文件提交到日志服务器
 */
public class LoggerProvider {

	private static final String TAG = "LoggerProvider";
	private static final String LOG_FILE_NAME = "events.log";
	private static final String POSTING_FILE_NAME = "events.posting";

	public enum Type {
		app, column, article, draft, unknown
	}

	public enum Action {
		start, enter, exit, share
	}

	public enum Target {
		weixin, weixinzone, qq, email, textmsg
	}

	public enum Result {
		unkown
	}

	private final SystemManagers systemManagers;
	private final ZhiyueService zhiyueService;
	private Writer writer;
	private volatile boolean stopped;

	public LoggerProvider(SystemManagers systemManagers, ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
	}

	/**
	 * Fields are millis, type, action, id, target and result, separated by tabs; a null id, target
	 * or result becomes an empty field, so an app start with only those two set ends in four tabs
	 * and a newline.
	 */
	public synchronized void log(Type type, Action action, String id, Target target, Result result) {
		StringBuilder line = new StringBuilder();
		line.append(System.currentTimeMillis()).append('\t').append(type).append('\t').append(action).append('\t')
				.append(id == null ? "" : id).append('\t').append(target == null ? "" : target.name()).append('\t')
				.append(result == null ? "" : result.name()).append('\n');
		try {
			if (writer == null) {
				// Opened lazily in append mode and kept open between calls; close drops it so the
				// next log call reopens the file.
				writer = new OutputStreamWriter(new FileOutputStream(getFile(LOG_FILE_NAME), true), "UTF-8");
			}
			writer.write(line.toString());
			writer.flush();
		} catch (IOException e) {
			// Write failures are logged and the event is lost; the caller is not told.
			Log.e(TAG, "write log failed", e);
		}
	}

	/**
	 * 把已记下的日志提交到服务器，成功后删掉
	 * 
	 * @return 是否提交成功
	 */
	public boolean tryPost() throws FileNotFoundException, HttpException, DataParserException {
		stopped = false;
		File posting = getFile(POSTING_FILE_NAME);
		synchronized (this) {
			File log = getFile(LOG_FILE_NAME);
			if (!posting.exists()) {
				if (!log.exists() || log.length() == 0)
					return false;
				// The writer is closed before the rename, and because this block holds the same
				// lock as log, no write can reach the file being posted.
				close();
				if (!log.renameTo(posting))
					return false;
			}
		}
		// stopped is cleared at entry and is volatile, so only a stopBackgroundPost from another
		// thread after that point cancels the upload here.
		if (stopped)
			return false;
		InputStream in = new FileInputStream(posting);
		ResultMessage result;
		try {
			result = zhiyueService.postLog(null, null, in);
		} finally {
			IOUtils.closeQuietly(in);
		}
		// Only a result of 0 deletes the posting file; otherwise the file is kept and resent on
		// the next call.
		if (result != null && result.getResult() == 0) {
			posting.delete();
			return true;
		}
		return false;
	}

	public void stopBackgroundPost() {
		stopped = true;
	}

	public synchronized void close() {
		IOUtils.closeQuietly(writer);
		writer = null;
	}

	private File getFile(String name) {
		return new File(systemManagers.getAppCacheDir(), name);
	}
}
