/*
 * Fetches a page of contrib messages off the main thread and hands the outcome to a Callback on
 * the main thread. The more flag given to the constructor picks between loading further messages
 * and loading fresh ones. Either path fills a new Result and catches any exception into Result.e
 * instead of throwing, so handle always receives a non-null Result.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.model.meta.ContribMessageBvo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.manager.ContribManagers;

import java.util.List;

public class ContribLoader extends AsyncTask<Void, Void, ContribLoader.Result> {

	public interface Callback {
		void handle(ContribLoader.Result result);
	}

	public static class Result {
		public int tailCount;
		public List<ContribMessageBvo> contribMessageBvos;
		public Exception e;
	}

	private final boolean more;
	private final ContribManagers contribManagers;
	private final Callback callback;
	private ContentProviderTemplateMethod.ExcuteType excuteType;

	public ContribLoader(final ContentProviderTemplateMethod.ExcuteType excuteType, final boolean more,
			final ContribManagers contribManagers, final Callback callback) {
		this.excuteType = excuteType;
		this.more = more;
		this.contribManagers = contribManagers;
		this.callback = callback;
	}

	/**
	 * Page size; the same value is passed to the manager as the string strSIZE.
	 */
	public static final int intSIZE = 20;
	private static final String strSIZE = String.valueOf(20);

	@Override
	protected ContribLoader.Result doInBackground(Void... voids) {
		if (more)
			return loadMore();
		else
			return loadNew();
	}

	/**
	 * Runs the query for more, then reads the list back from the manager. tailCount is set last,
	 * so if either call throws it stays 0.
	 */
	private ContribLoader.Result loadMore() {
		ContribLoader.Result result = new ContribLoader.Result();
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
	 * Only this path passes excuteType. tailCount keeps its default 0 after a fresh load.
	 */
	private ContribLoader.Result loadNew() {
		ContribLoader.Result result = new ContribLoader.Result();
		try {
			result.contribMessageBvos = contribManagers
					.queryNewContribMessage(excuteType, strSIZE, "0");
		} catch (Exception e) {
			result.e = e;
		}
		return result;
	}
	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.handle(result);
		}
	}
}
