/*
 * Blocks and unblocks users and pages through the list of blocked users. All work goes through the
 * model's ContribManagers on background threads, with callbacks on the main thread. Each block or
 * unblock runs as its own untracked task built on CommiterBase, which turns HTTP and parse
 * failures into an ActionMessage with a negative code. Queries share one slot: starting a
 * first-page or next-page query cancels any unfinished earlier one, so only the latest reports.
 * Query results carry the user list and a count, or the exception.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ContribManagers;
import com.dormevio.zhiyue.android.model.meta.contrib.BlockedUser;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

public class AuthBlockList {

	final ZhiyueModel zhiyueModel;

	/**
	 * Holds the query task last started by query(). It is not cleared when that task finishes, and
	 * commits are not tracked here.
	 */
	QueryBase query;

	public AuthBlockList(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * Builds a throwaway instance just for this one block request.
	 */
	public static void blockAuth(ZhiyueModel zhiyueModel, String uid,
			CommitCallback cb) {
		new AuthBlockList(zhiyueModel).blockAuth(uid, cb);
	}

	public void blockAuth(String uid, CommitCallback cb) {
		new CommitBlockAuth(uid, cb).execute();
	}

	public void removeBlockAuth(String uid, CommitCallback cb) {
		new CommitRemoveBlockAuth(uid, cb).execute();
	}

	/**
	 * Default page size used when callers give none; it is passed to the manager as a string.
	 */
	static final String SIZE = "20";

	private abstract class CommiterBase extends
			AsyncTask<Void, Void, CommitResult> {

		protected final String uid;
		protected final CommitCallback callback;

		public CommiterBase(String uid, CommitCallback callback) {
			this.uid = uid;
			this.callback = callback;
		}

		@Override
		protected CommitResult doInBackground(Void... params) {
			CommitResult result = new CommitResult();
			try {
				// On success e stays null, and message is whatever the manager returned, which may
				// still carry a nonzero code.
				result.message = commit();
			} catch (HttpException e) {
				// Failures become code -1 for HTTP and -2 for parsing, each with a fixed text, so
				// message is set after either failure. errorMsg still prefers the exception's own
				// message.
				result.e = e;
				result.message = new ActionMessage(-1, "网络错误");
			} catch (DataParserException e) {
				result.e = e;
				result.message = new ActionMessage(-2, "数据错误");
			}
			return result;
		}

		abstract ActionMessage commit() throws HttpException,
				DataParserException;

		@Override
		protected void onPostExecute(CommitResult result) {
			super.onPostExecute(result);
			if (callback != null) {
				callback.handle(result);
			}
		}
	}

	private class CommitBlockAuth extends CommiterBase {

		public CommitBlockAuth(String uid, CommitCallback callback) {
			super(uid, callback);
		}

		@Override
		ActionMessage commit() throws HttpException, DataParserException {
			ContribManagers manager = zhiyueModel.getContribManagers();
			return manager.contribBlock(uid);
		}
	}

	private class CommitRemoveBlockAuth extends CommiterBase {

		public CommitRemoveBlockAuth(String uid, CommitCallback callback) {
			super(uid, callback);
		}

		@Override
		ActionMessage commit() throws HttpException, DataParserException {
			ContribManagers manager = zhiyueModel.getContribManagers();
			return manager.contribRemoveBlock(uid);
		}
	}

	private abstract class QueryBase extends
			AsyncTask<Void, Void, QueryResult> {

		protected final String size;
		protected final QueryCallback callback;

		public QueryBase(String size, QueryCallback callback) {
			this.size = size;
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.beginQuery();
			}
		}

		@Override
		protected QueryResult doInBackground(Void... params) {
			QueryResult result = new QueryResult();
			try {
				query(result);
			} catch (Exception e) {
				// Any exception is kept, and whatever query() had already written into result
				// stays as it is.
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult result) {
			super.onPostExecute(result);
			if (callback != null) {
				callback.handle(result);
			}
		}

		abstract void query(QueryResult result) throws NetworkUnusableException,
				IOException, DataParserException, HttpException;
	}

	private class QueryNew extends QueryBase {
		final ContentProviderTemplateMethod.ExcuteType ioType;

		public QueryNew(ContentProviderTemplateMethod.ExcuteType ioType, String size, QueryCallback callback) {
			super(size, callback);
			this.ioType = ioType;
		}

		@Override
		void query(QueryResult result) throws NetworkUnusableException,
				IOException, DataParserException, HttpException {
			ContribManagers manager = zhiyueModel.getContribManagers();
			// users holds only what this call returned. count is the size of the manager's whole
			// blocked list, read afterwards.
			result.users = manager.queryNewBlockedUsers(ioType, size);
			result.count = manager.getBlockedUser().size();
		}
	}

	private class QueryMore extends QueryBase {
		public QueryMore(String size, QueryCallback callback) {
			super(size, callback);
		}

		@Override
		void query(QueryResult result) throws NetworkUnusableException,
				IOException, DataParserException, HttpException {
			ContribManagers manager = zhiyueModel.getContribManagers();
			// Here count is the value returned by queryMoreBlockedUsers, and users is the
			// manager's whole blocked list, not only the new page.
			result.count = manager.queryMoreBlockedUsers(size);
			result.users = manager.getBlockedUser();
		}
	}

	public void queryNewBlockedUsers(ContentProviderTemplateMethod.ExcuteType ioType, QueryCallback callback) {
		queryNewBlockedUsers(ioType, SIZE, callback);
	}

	public void queryNewBlockedUsers(ContentProviderTemplateMethod.ExcuteType ioType, String size,
			QueryCallback callback) {
		query(new QueryNew(ioType, size, callback));
	}

	public void queryMoreBlockedUsers(QueryCallback callback) {
		queryMoreBlockedUsers(SIZE, callback);
	}

	public void queryMoreBlockedUsers(String size, QueryCallback callback) {
		query(new QueryMore(size, callback));
	}

	/**
	 * cancel(true) may interrupt the earlier task's background thread. A cancelled AsyncTask gets
	 * no onPostExecute, so that task's handle is not called.
	 */
	private void query(QueryBase query) {
		if (this.query != null && !this.query.isCancelled())
			this.query.cancel(true);
		this.query = query;
		query.execute();
	}

	public static interface CommitCallback {
		void handle(CommitResult result);
	}

	public static class CommitResult {
		public Exception e;
		public ActionMessage message;

		/**
		 * Prefers a non-blank exception message, then the message text when its code is nonzero,
		 * and otherwise returns an empty string. For example, an HttpException with a blank
		 * message gives the code -1 text, and a code 0 message gives an empty string. message must
		 * be non-null whenever e is null or has a blank message.
		 */
		public String errorMsg() {
			if (e != null && StringUtils.isNotBlank(e.getMessage()))
				return e.getMessage();
			else if (message.getCode() != 0
					&& StringUtils.isNotBlank(message.getMessage()))
				return message.getMessage();
			else
				return "";
		}
	}

	public static interface QueryCallback {
		void beginQuery();

		void handle(QueryResult result);
	}

	public static class QueryResult {
		public Exception e;
		public List<BlockedUser> users;
		/**
		 * In QueryNew this is the size of the whole list; in QueryMore it is the value the manager
		 * returned for the extra page.
		 */
		public int count;
	}
}
