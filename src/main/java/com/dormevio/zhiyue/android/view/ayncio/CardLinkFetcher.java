/*
 * Loads card-link feeds of several kinds asynchronously and delivers them through a Callback.
 * Every public load method first cancels and forgets all tasks in the tasks map, then queues one
 * AsyncLoader keyed by its Query. The loader dispatches on the Query's DataType to the matching
 * model manager, choosing new-versus-more and remote-versus-default calls, and fills a
 * CardLinkLoadResult. A shared ExcuteTrace per task is passed to the managers and forwarded to the
 * callback with the result. A non-remote loadNew can skip the task entirely when the in-memory
 * manager already holds atoms.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.exception.GetClipFailedException;
import com.dormevio.zhiyue.android.model.manager.CuttUserDataManager;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardLink.ShowType;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity.DataType;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpException;

public class CardLinkFetcher {
	private static final String TAG = "CardLinkFetcher";

	public CardLinkFetcher(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * Dispatcher for new loads: means_remote true forces a network-backed load, false first tries
	 * the in-memory data.
	 */
	public void loadNew(boolean means_remote, boolean privated,
			ShowType showType, DataType type, String itemId, String tagId,
			Callback callback, String userId) {
		if (means_remote) {
			loadNewRemote(privated, showType, type, itemId, tagId, callback,
					userId);
		} else {
			loadNew(privated, showType, type, itemId, tagId, callback, userId);
		}
	}

	/**
	 * Example: a CLIP_FEED whose clip manager already holds 12 atoms calls handle(cardLink, 12,
	 * new trace, null) synchronously with no task; an empty cache, a DataType with no cache, or a
	 * null callback all fall through to an async load.
	 */
	public void loadNew(boolean privated, ShowType showType, DataType type,
			String clipId, String tagId, Callback callback, String userId) {
		canclePreTask();
		final CardLink cardLink = getDataFromMemory(type, clipId, tagId);
		if (cardLink != null && cardLink.atomSize() != 0 && callback != null) {
			callback.handle(cardLink, cardLink.atomSize(),
					new ContentProviderTemplateMethod.ExcuteTrace(), null);
		} else {
			load(privated, showType, type, clipId, callback, true, false,
					tagId, userId);
		}
	}

	/**
	 * Always starts a task, bypassing the memory check, with loadNew and means_remote both true.
	 */
	public void loadNewRemote(boolean privated, ShowType showType,
			DataType type, String clipId, String tagId, Callback callback,
			String userId) {
		canclePreTask();
		load(privated, showType, type, clipId, callback, true, true, tagId,
				userId);
	}

	/**
	 * Paging request: loadNew false, so the loader calls the managers' getMore and then reads back
	 * their accumulated data.
	 */
	public void loadMore(boolean privated, ShowType showType, DataType type,
			String clipId, String tagId, Callback callback, String userId) {
		canclePreTask();
		load(privated, showType, type, clipId, callback, false, true, tagId,
				userId);
	}

	/**
	 * Builds the Query that carries the request and its callback, then starts a loader for it;
	 * callers run canclePreTask() first.
	 */
	private void load(boolean privated, ShowType showType, DataType type,
			String clipId, Callback callback, boolean loadNew,
			boolean means_remote, String tagId, String userId) {
		Query query = new Query(type, clipId, loadNew, callback, showType,
				tagId, userId);
		AsyncLoader task = new AsyncLoader(query, means_remote, privated);
		// Registering the task lets the next load call find and cancel it.
		tasks.put(query, task);
		task.execute();
	}

	/**
	 * Cancels every tracked loader with interruption allowed and empties the map, so at most one
	 * task from the last call stays tracked.
	 */
	private void canclePreTask() {
		Set<Map.Entry<Query, AsyncLoader>> entrys = tasks.entrySet();
		for (Map.Entry<Query, AsyncLoader> entry : entrys) {
			entry.getValue().cancel(true);
		}
		tasks.clear();
	}

	/**
	 * Only the three feed types have an in-memory copy; every other DataType yields null, which
	 * sends loadNew down the async path.
	 */
	private CardLink getDataFromMemory(DataType type, String clipId, String tagId) {
		CardLink cardLink;
		switch (type) {
		case USER_FEED:
			cardLink = zhiyueModel.getUserFeedManager().getData();
			break;
		case MYLIKE_FEED:
			cardLink = zhiyueModel.getMyLikedManager().getData();
			break;
		case CLIP_FEED:
			cardLink = zhiyueModel.getClipManager().getData(clipId, tagId);
			break;
		default:
			cardLink = null;
			break;
		}
		return cardLink;
	}

	/**
	 * One load request; it reads the query on the UI thread in onPreExecute and onPostExecute, and
	 * calls the managers from doInBackground.
	 */
	private class AsyncLoader extends AsyncTask<Void, Void, CardLinkLoadResult> {

		final Query query;
		final boolean means_remote;
		final boolean privated;
		/**
		 * Created per task and passed into the manager calls that accept it, then given to the
		 * callback so it sees what the load did.
		 */
		final ContentProviderTemplateMethod.ExcuteTrace status;

		private AsyncLoader(Query query, boolean means_remote, boolean privated) {
			this.query = query;
			this.means_remote = means_remote;
			this.privated = privated;
			this.status = new ContentProviderTemplateMethod.ExcuteTrace();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (query.callback != null) {
				query.callback.beforeLoad(query);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (query.callback != null) {
				query.callback.onCancelled();
			}
		}

		/**
		 * Private requests use the model's own user id; otherwise the id supplied in the query.
		 */
		String getUserId() {
			if (privated) {
				return zhiyueModel.getUserId();
			}
			return query.userId;
		}

		/**
		 * Cancellation is polled before each manager call, so a task cancelled between fetching
		 * and reading back stops early and records a cancellation exception.
		 */
		@Override
		protected CardLinkLoadResult doInBackground(Void... params) {
			CardLinkLoadResult result = new CardLinkLoadResult();
			// A task cancelled before it starts returns an empty result without touching any
			// manager.
			if (isCancelled(result))
				Log.d(TAG, "TASK CANCELLED");
			else {
				Log.d(TAG, "TASK begin");
				try {
					switch (query.type) {
					case USER_FEED:
						// For new loads, newCount is the atom count of the returned card link; for
						// more loads it is whatever getMore returns.
						if (query.loadNew) {
							if (!isCancelled(result)) {
								if (means_remote)
									result.cardLink = zhiyueModel
											.getUserFeedManager()
											.getNewRemote(status);
								else
									result.cardLink = zhiyueModel
											.getUserFeedManager().getNew(status);
								setCount(result);
							}
						} else {
							// getMore fills the manager, then getData returns the whole merged
							// list for display.
							if (!isCancelled(result))
								result.newCount = zhiyueModel
										.getUserFeedManager().getMore(status);
							if (!isCancelled(result))
								result.cardLink = zhiyueModel
										.getUserFeedManager().getData();
						}
						break;
					case MYLIKE_FEED:
						if (query.loadNew) {
							if (!isCancelled(result)) {
								if (means_remote)
									result.cardLink = zhiyueModel
											.getMyLikedManager().getNewRemote();
								else
									result.cardLink = zhiyueModel
											.getMyLikedManager().getNew();
							}
							if (!isCancelled(result))
								setCount(result);
						} else {
							if (!isCancelled(result))
								result.newCount = zhiyueModel
										.getMyLikedManager().getMore();
							if (!isCancelled(result))
								result.cardLink = zhiyueModel.getMyLikedManager()
										.getData();
						}
						break;
					case CLIP_FEED:
						if (query.loadNew) {
							if (!isCancelled(result)) {
								if (means_remote)
									result.cardLink = zhiyueModel
											.getClipManager().getNewRemote(
													getUserId(),
													query.clipId,
													query.showType, status,
													query.tagId);
								else
									result.cardLink = zhiyueModel
											.getClipManager().getNew(
													getUserId(), query.clipId,
													query.showType, status,
													query.tagId);
							}
							if (!isCancelled(result))
								setCount(result);
						} else {
							if (!isCancelled(result))
								result.newCount = zhiyueModel.getClipManager()
										.getMore(query.clipId, query.showType,
												status, query.tagId);
							if (!isCancelled(result))
								result.cardLink = zhiyueModel.getClipManager()
										.getData(query.clipId, query.tagId);
						}
						break;
					// The three user-data types share one manager, separated by the mapped
					// CuttUserDataManager.DataType.
					case CUTT_USER_DATA_LIKE:
					case CUTT_USER_DATA_COMMENT:
					case CUTT_USER_DATA_POST:
						CuttUserDataManager dataManager = zhiyueModel.getCuttUserDataManager();
						CuttUserDataManager.DataType dataType = mapCuttUserDataType(query.type);
						if (query.loadNew) {
							if (!isCancelled(result)) {
								result.cardLink = dataManager.getNew(dataType, getUserId());
							}
							if (!isCancelled(result)) {
								setCount(result);
							}
						} else {
							if (!isCancelled(result)) {
								result.newCount = dataManager.getMore(dataType, getUserId());
							}
							if (!isCancelled(result)) {
								result.cardLink = dataManager.getCardLink(dataType);
							}
						}
						break;
					}
				} catch (GetClipFailedException e) {
					result.exception = e;
				} catch (DataParserException e) {
					result.exception = e;
				} catch (HttpException e) {
					result.exception = e;
				} catch (NetworkUnusableException e) {
					result.exception = e;
				} catch (IOException e) {
					result.exception = e;
				}
				Log.d(TAG, "TASK finished");
			}
			return result;
		}

		/**
		 * The callback gets the result together with this task's trace; a null cardLink with a
		 * non-null exception means the load failed.
		 */
		@Override
		protected void onPostExecute(CardLinkLoadResult result) {
			Log.d(TAG, "onPostExecute");
			super.onPostExecute(result);
			if (!isCancelled()) {
				Log.d(TAG, "onPostExecute !isCancelled()");
				if (query.callback != null) {
					Log.d(TAG, "onPostExecute query.callback != null");
					query.callback.handle(result.cardLink, result.newCount,
							status, result.exception);
				} else {
					Log.d(TAG, "onPostExecute query.callback == null");
				}
			} else {
				Log.d(TAG, "onPostExecute: TASK cancelled");
				if (query.callback != null) {
					query.callback.onCancelled();
				}
			}
		}

		/**
		 * Translates the fetcher's DataType into the user-data manager's own enum; anything other
		 * than the three user-data types maps to UNKOWN.
		 */
		private CuttUserDataManager.DataType mapCuttUserDataType(
				DataType dataType) {
			CuttUserDataManager.DataType t;
			switch (dataType) {
			case CUTT_USER_DATA_LIKE:
				t = CuttUserDataManager.DataType.LIKE;
				break;
			case CUTT_USER_DATA_COMMENT:
				t = CuttUserDataManager.DataType.COMMENT;
				break;
			case CUTT_USER_DATA_POST:
				t = CuttUserDataManager.DataType.POST;
				break;
			default:
				t = CuttUserDataManager.DataType.UNKOWN;
				break;
			}
			return t;
		}

		/**
		 * Checks cancellation and marks the result with an exception, so a partially filled result
		 * still reads as failed.
		 */
		private boolean isCancelled(CardLinkLoadResult result) {
			if (isCancelled()) {
				Log.d(TAG, "TASK cancelled");
				result.exception = new Exception("Task Cancelled");
				return true;
			}
			return false;
		}

		/**
		 * A null card link leaves newCount at its default of 0.
		 */
		private void setCount(CardLinkLoadResult result) {
			if (result.cardLink != null)
				result.newCount = result.cardLink.atomSize();
		}

	}

	/**
	 * Holds what the background work produced; newCount stays 0 unless a branch sets it.
	 */
	private class CardLinkLoadResult {
		public CardLink cardLink;
		public Exception exception;
		public int newCount;
	}

	/**
	 * beforeLoad runs on the UI thread before the work, onCancelled when the task is cancelled,
	 * and handle with the final data.
	 */
	public interface Callback {

		public void beforeLoad(Query query);

		public void onCancelled();

		public void handle(CardLink cardLink, int newCount,
				ContentProviderTemplateMethod.ExcuteTrace trace,
				Exception exception);

	}

	/**
	 * Describes one load request; callers only receive it through beforeLoad, since the
	 * constructor is private.
	 */
	public static class Query {

		private Query(DataType type, String clipId, boolean loadNew,
				Callback callback, ShowType showType, String tagId,
				String userId) {
			this.type = type;
			this.clipId = clipId;
			this.loadNew = loadNew;
			this.callback = callback;
			this.showType = showType;
			this.tagId = tagId;
			this.userId = userId;
		}

		public final ShowType showType;
		public final DataType type;
		public final String clipId;
		public final boolean loadNew;
		public final Callback callback;
		public final String tagId;
		public final String userId;

		/**
		 * Equality compares type, clipId, loadNew, showType and tagId; callback and userId are
		 * ignored, and tagId is compared through StringUtils.equals.
		 */
		@Override
		public boolean equals(Object input) {
			Query query = (Query) input;
			return query.type == type && query.clipId.equals(clipId)
					&& query.loadNew == loadNew && query.showType == showType
					&& StringUtils.equals(tagId, query.tagId);
		}
	}

	/**
	 * Tasks started since the last canclePreTask(), keyed by their request.
	 */
	HashMap<Query, AsyncLoader> tasks = new HashMap<CardLinkFetcher.Query, AsyncLoader>();
	final ZhiyueModel zhiyueModel;
}
