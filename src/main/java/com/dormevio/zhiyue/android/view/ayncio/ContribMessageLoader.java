/*
 * Loads contrib messages in pages of 20 on a background thread and reports to a Callback in two
 * steps. onPreExecute calls onBeginLoad on the main thread before the work starts, and
 * onPostExecute later passes the Result to handle. The more flag fixed at construction chooses
 * loadMore or loadNew. Failures are caught into Result.e, so handle always gets a Result.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.model.meta.ContribMessageBvo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.manager.ContribManagers;

import java.util.List;

public class ContribMessageLoader extends
		AsyncTask<Void, Void, ContribMessageLoader.Result> {

	public interface Callback {
		void onBeginLoad();

		void handle(ContribMessageLoader.Result result);
	}

	/**
	 * tailCount-加载了多少条 contribMessageBvos-新的数据 e-报错异常
	 * 
	 * */
	public static class Result {
		public int tailCount;
		public List<ContribMessageBvo> contribMessageBvos;
		public Exception e;
	}

	private final boolean more;
	private final ContribManagers contribManagers;
	private final Callback callback;
	private ContentProviderTemplateMethod.ExcuteType excuteType;

	public ContribMessageLoader(final ContentProviderTemplateMethod.ExcuteType excuteType,
			final boolean more, final ContribManagers contribManagers,
			final Callback callback) {
		this.excuteType = excuteType;
		this.more = more;
		this.contribManagers = contribManagers;
		this.callback = callback;
	}

	public static final int intSIZE = 20;
	private static final String strSIZE = String.valueOf(20);

	/**
	 * Runs before doInBackground, so a caller can show a loading state first. Nothing happens when
	 * no callback was given.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (callback != null) {
			callback.onBeginLoad();
		}
	}

	@Override
	protected ContribMessageLoader.Result doInBackground(Void... voids) {
		if (more)
			return loadMore();
		else
			return loadNew();
	}

	/**
	 * If the query throws, both the list and tailCount are left unset (null and 0). If
	 * getContribMessage throws, tailCount is also still 0, because it is assigned last.
	 */
	private ContribMessageLoader.Result loadMore() {
		ContribMessageLoader.Result result = new ContribMessageLoader.Result();
		try {
			int i = contribManagers.queryMoreContribMessage(strSIZE, "0");
			result.contribMessageBvos = contribManagers.getContribMessage();
			result.tailCount = i;
		} catch (Exception e) {
			result.e = e;
		}
		return result;
	}

	/**
	 * This path uses excuteType and never sets tailCount, so callers always read 0 there after a
	 * fresh load.
	 */
	private ContribMessageLoader.Result loadNew() {
		ContribMessageLoader.Result result = new ContribMessageLoader.Result();
		try {
			result.contribMessageBvos = contribManagers
					.queryNewContribMessage(excuteType, strSIZE, "0");
		} catch (Exception e) {
			result.e = e;
		}
		return result;
	}

	/**
	 * e-数据请求的异常信息 result.contribMessageBvos-返回的列表信息
	 * */
	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.handle(result);
		}
	}
}
