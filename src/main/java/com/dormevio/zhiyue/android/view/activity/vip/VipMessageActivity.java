/*
 * Shows one of several personal lists (replies to the user's comments, messages, a user's
 * comments, or liked articles), chosen by a type passed in the launching intent, and lets the user
 * answer an item by text, emoticon or voice. Each list is filled by an AsyncTask loader whose
 * callback either replaces the adapter's list on a first page or appends to it, then resets the
 * footer so that load-more asks for the next page or cursor. Only one task is tracked in
 * executingTask at a time, and a pull-to-refresh while it runs cancels it instead of starting
 * another. Replies go out as drafts through DraftUploadService.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.draft.AudioCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TextCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessageListBvo;
import com.dormevio.zhiyue.android.model.meta.personal.LikedArticle;
import com.dormevio.zhiyue.android.model.meta.personal.Message2MeListBvo;
import com.dormevio.zhiyue.android.model.meta.personal.MyCommentBvo;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmoticonGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmotionInputFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.StickerGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.AudioRecorderView;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingInputView;
import com.dormevio.zhiyue.android.view.activity.chatting.KeyBoardInputView;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

/**
 * 消息
 * 
 */
public class VipMessageActivity extends FrameActivity implements EmoticonGridFragment.OnEmojiconClickedListener,
		EmotionInputFragment.OnEmoticonBackspaceClickedListener, StickerGridFragment.OnStickerClickedListener {

	/**
	 * Intent extra keys: start writes them and the getters below read them back.
	 */
	private static final String TYPE = "type";
	private static final String TITLE = "title";
	private static final String USERID = "userId";

	/**
	 * Page size sent with every comment, message and reply request. For the comment list, a page
	 * with fewer items than this is taken as the last one.
	 */
	private static final int PAGE_SIZE = 20;

	PersonalAdapter adapter;
	LoadMoreListView listView;
	/**
	 * The single loader being tracked. isDataLoading and cancelTask look at it, and each reload
	 * overwrites it.
	 */
	AsyncTask executingTask;
	ZhiyueApplication application;
	PersonalAdapter.Type type;
	ZhiyueModel zhiyueModel;
	ZhiyueScopedImageFetcher zhiyueScopedImageFetcher;

	/**
	 * Holds the article and comment being answered. Both posters read their ids from it and clear
	 * it after sending.
	 */
	CommentReservedView commentReservedView;
	ChattingInputView inputView;
	AudioPlayMap audioPlayMap;

	/**
	 * Stores the type as its ordinal, because getTypeId reads it back as an int. The activity is
	 * started only when uid is not blank; for a blank uid this method does nothing.
	 */
	public static void start(final Context context, final PersonalAdapter.Type type, final String title, final String uid) {
		final Intent intent = new Intent(context, VipMessageActivity.class);
		intent.putExtra(TYPE, type.ordinal());
		intent.putExtra(TITLE, title);
		if (!StringUtils.isBlank(uid)) {
			intent.putExtra(USERID, uid);
			context.startActivity(intent);
		}
	}

	public String getInputUserId() {
		return getIntent().getStringExtra(USERID);
	}

	public int getTypeId() {
		// Defaults to 0 when the extra is absent, so an intent without it yields the type whose
		// ordinal is 0.
		return getIntent().getIntExtra(TYPE, 0);
	}

	public String getTitleText() {
		return getIntent().getStringExtra(TITLE);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_message);
		initSlidingMenu();
		menu.setTouchModeAbove(0);

		application = ((ZhiyueApplication) getApplicationContext());
		// Turns the ordinal written by start back into the list type that drives every switch
		// below.
		type = PersonalAdapter.getType(getTypeId());

		zhiyueModel = application.getZhiyueModel();
		final TextView headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setText(getTitleText());

		zhiyueScopedImageFetcher = application.createScopedImageFetcher();

		final View start_comment = findViewById(R.id.start_comment);
		this.commentReservedView = new CommentReservedView((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE),start_comment);
		audioPlayMap = new AudioPlayMap();

		listView = (LoadMoreListView) findViewById(R.id.msg_list);
		// The adapter starts empty, and the loaders fill it through setList or append.
		adapter = new PersonalAdapter(listView, new ArrayList(0), getLayoutInflater(), this, zhiyueScopedImageFetcher, application, type, commentReservedView,audioPlayMap);
		listView.setAdapter(adapter);

		// Read once here so the refresh listener can capture it.
		final String inputUserId = getInputUserId();
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				// A second pull while a load is running cancels that load and stops the spinner,
				// rather than queueing another request.
				if (!isDataLoading()) {
					listView.setLoadingData();
					// Every refresh asks for the first page: cursor 0 for replies and messages,
					// page 0 for comments, and a fresh remote fetch for liked articles. Refresh
					// uses REMOTE_FIRST, while load-more uses REMOTE_ONLY.
					switch (type) {
					case reply_comment:
						reloadReplyComments(ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST, 0);
						break;
					case message:
						reloadMessages(ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST, 0);
						break;
					case my_comment:
					case user_comment:
						reloadCommentList(inputUserId, 0);
						break;
					case article:
						reloadMyLiked(true);
						break;
					}
				} else {
					cancelLoading();
				}
			}
		});

		initCommentViews(zhiyueModel.getUser());

		// Marks the list as loading at once and enters the refreshing state 500 ms later. onCreate
		// calls no loader directly; the first data arrives through this delayed refresh.
		this.listView.setLoadingData();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setRefreshing();
			}
		}, 500);
	}

	/**
	 * Wires the voice recorder and the keyboard and emoticon panel into one ChattingInputView. Its
	 * posters turn a finished text or recording into an upload draft for the comment held by
	 * commentReservedView.
	 */
	private void initCommentViews(final User user) {
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		final RelativeLayout recordingAnimatView = (RelativeLayout) findViewById(R.id.lay_start_record);
		final RelativeLayout recordingCancelView = (RelativeLayout) findViewById(R.id.lay_cancel_record);
		final AudioRecorderView recorder = new AudioRecorderView(findViewById(R.id.comment_voice), recordingAnimatView, recordingCancelView);
		final KeyBoardInputView keyBoardInputer = new KeyBoardInputView(findViewById(R.id.comment_keyboard),(LinearLayout) findViewById(R.id.comment_emoticon_input_panel), imm);

		KeyBoardInputView.TextMessagePoster textPoster = new KeyBoardInputView.TextMessagePoster() {
			@Override
			public void post(final String text) {
				// Checks run in order. Anonymous users get a notice. A true result from
				// checkBlocked ends the post with nothing further done here. Only after both
				// checks is the text tested for content.
				if (user.isAnonymous()) {
					notice("匿名用户不能评论");
				} else if (VenderLoader.checkBlocked(user, VipMessageActivity.this)) {
				} else {
					if (StringUtils.isNotBlank(text)) {
						// The draft is keyed by the current time in milliseconds and takes its
						// article and comment ids from the reserved view, so that view must be set
						// before posting. It is cleared afterwards so the next post starts fresh.
						DraftUploadService.start(VipMessageActivity.this, new TextCommentDraft(System.currentTimeMillis(), commentReservedView.getArticleId(), commentReservedView.getCommentId(), text, false, UploadStat.UN_PROCESS), false);
						commentReservedView.clear();
					} else {
						notice("评论内容不能为空");
					}
				}
			}
		};

		AudioRecorderView.AudioMessagePoster audioPoster = new AudioRecorderView.AudioMessagePoster() {
			@Override
			public void post(final String url, final int len) {
				if (user.isAnonymous()) {
					notice("匿名用户不能评论");
				} else if (VenderLoader.checkBlocked(user, VipMessageActivity.this)) {
				} else {
					// Unlike the text path there is no blank check. The reserved view's text goes
					// along with the recording, the length is sent as a string, and the format is
					// fixed as m4a.
					DraftUploadService.start(VipMessageActivity.this, new AudioCommentDraft(System.currentTimeMillis(), commentReservedView.getArticleId(), commentReservedView.getCommentId(), commentReservedView.getText(), "m4a", url, len + "", UploadStat.UN_PROCESS), false);
					commentReservedView.clear();
				}
			}
		};
		this.inputView = new ChattingInputView(recorder, keyBoardInputer, null);
		inputView.registerTextInputEvent(this, user, textPoster);
		inputView.registRecordingEvent(this, user, application.getSystemManager().getAppAudioDir(), audioPoster);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Releases audio playback and drops the reply target whenever the screen is left, so a
		// target chosen before pausing is not kept.
		this.audioPlayMap.recycle();
		this.commentReservedView.clear();
	}

	/**
	 * 清空按钮，暂不支持
	 * 
	 * @param v
	 */
	public void btnActionHeaderRight0(View v) {
		notice("暂不支持清空");
	}

	/**
	 * newget true fetches a fresh set and replaces the list; false fetches more and appends.
	 */
	private void reloadMyLiked(boolean newget) {
		executingTask = new MyLikeLoader(newget).setCallback(new LikeCallback() {
			@Override
			public void handle(boolean newget, CardLink cardLink, int newCount, Exception e) {
				// Zero new items or a missing card link counts as nothing to add. The footer is
				// reset from the current list and any exception is reported.
				if (newCount == 0 || cardLink == null) {
					resetFooter(adapter.getList());
					if (e != null) {
						Notice.noticeException(getActivity(), e);
					}
				} else {
					final List<LikedArticle> result = new ArrayList<LikedArticle>(0);
					// The card link holds everything loaded so far, and the new items are its
					// tail. For example, with 30 atoms and newCount 10, offset is 20 and atoms 20
					// to 29 become rows. On a fresh load newCount equals the size, so offset is 0.
					final int offset = cardLink.size() - newCount;
					for (int i = 0; i < newCount; i++) {
						final CardMetaAtom atom = cardLink.getAtom(offset + i);
						result.add(new LikedArticle(atom.getArticle(), atom.getHotCount()));
					}
					if (!newget) {
						adapter.append(result);
					} else {
						adapter.setList(result);
						if (newCount > 0) {
							listView.getRefreshableView().setSelection(0);
						}
					}
					// noMore on the card link decides whether load-more stays available.
					if  ( !cardLink.noMore()) {
						resetFooter(adapter.getList());
					}  else {
						listView.setNoMoreData();
					}
				}
				// Runs on every path, success or failure, so the refresh spinner always stops.
				destoryLoading();
			}
		}).execute();
	}

	/** 评论 */
	private void reloadCommentList(final String userId, final int page) {
		this.executingTask = new MyCommentLoader().setCallback(new MyCommentCallback() {
			@Override
			public void handle(List<MyCommentBvo> data, Exception e) {
				if (data == null) {
					// On failure the footer is given page - 1, because that overload's load-more
					// asks for page + 1. For example, a failed page 2 leaves a footer that retries
					// page 2.
					resetFooter(userId, page - 1, adapter.getList());
					if (e != null) {
						Notice.noticeException(getActivity(), e);
					}
				} else {
					if (page != 0) {
						adapter.append(data);
					} else {
						adapter.setList(data);
						if (data.size() > 0) {
							listView.getRefreshableView().setSelection(0);
						}
					}
					// A full page means more may follow. page + 1 is an int, so this call picks
					// the long-cursor overload, whose load-more casts the cursor back to int.
					// After page 0 returns 20 items, load-more fetches page 1.
					if (data.size() >= PAGE_SIZE) {
						resetFooter(page + 1, adapter.getList());
					} else {
						// A short page ends paging. The footer shows no-more if anything is listed
						// and no-data if the list is empty.
						if (adapter.getCount() > 0) {
							listView.setNoMoreData();
						} else {
							listView.setNoData();
						}
					}
				}
				destoryLoading();
			}
		}).execute(userId, page + "", PAGE_SIZE + "");
	}

	/**
	 * 重设footer
	 * 
	 * @param userId
	 * @param page
	 * @param list
	 */
	private void resetFooter(final String userId, final int page, List list) {
		// A null or empty list turns load-more off. Otherwise the footer reloads the comment list
		// at page + 1.
		if (list != null) {
			if (list.size() == 0) {
				listView.setNoMoreData();
			} else {
				listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
					@Override
					public boolean onLoadMore() {
						// Returning false tells the list that no load began, which happens while a
						// load or refresh is already running.
						if (isDataLoading() || isRefreshing()) {
							return false;
						}
						reloadCommentList(userId, page + 1);
						return true;
					}
				});
			}
		} else {
			listView.setNoMoreData();
		}
	}

	/**
	 * 重设footer
	 * 
	 * @param list
	 */
	private void resetFooter(List list) {
		// Footer for the liked list. It keeps no cursor: load-more just calls
		// reloadMyLiked(false), which asks the liked manager for more.
		if (list != null) {
			if (list.size() == 0) {
				listView.setNoMoreData();
			} else {
				listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
					@Override
					public boolean onLoadMore() {
						if (isDataLoading() || isRefreshing()) {
							return false;
						}
						reloadMyLiked(false);
						return true;
					}
				});
			}
		} else {
			listView.setNoMoreData();
		}
	}

	/**
	 * 是否在加载
	 * 
	 * @return
	 */
	private boolean isDataLoading() {
		// Loading means either the list's own load-more state or a tracked task that is still
		// pending or running.
		return this.listView.isLoadingMore() || (executingTask != null && executingTask.getStatus() != AsyncTask.Status.FINISHED);
	}

	private boolean isRefreshing() {
		return this.listView.isRefreshing();
	}

	/**
	 * 取消任务
	 */
	private void cancelTask() {
		// cancel(true) may interrupt the worker thread. Each loader's onPostExecute also skips its
		// callback once cancelled.
		if (executingTask != null && executingTask.getStatus() != AsyncTask.Status.FINISHED) {
			executingTask.cancel(true);
		}
	}

	/**
	 * 停止刷新
	 */
	private void destoryLoading() {
		// Only ends the pull-to-refresh state. The footer state is set separately by the
		// callbacks.
		if (isRefreshing()) {
			listView.onRefreshComplete();
		}
	}

	/**
	 * 取消所有操作（停止请求{@link #cancelTask()}，停止圆圈转{@link #destoryLoading()}）
	 */
	private void cancelLoading() {
		cancelTask();
		destoryLoading();
	}
	
	/**
	 * 重新加载评论回复
	 * 
	 * @param excuteType
	 * @param next
	 */
	private void reloadReplyComments(ContentProviderTemplateMethod.ExcuteType excuteType, long next) {
		// next is the server cursor, passed as a string; 0 means the first page.
		executingTask = new Comment2MeLoader(excuteType, next + "", PAGE_SIZE,getInputUserId()).setCallback(new Callback() {
			@Override
			public void handle(CommentMessageListBvo commentMessageListBvo, Exception e) {
				// Success needs both the response and its items. Otherwise the error is reported
				// and the list is left as it is.
				if (commentMessageListBvo != null && commentMessageListBvo.getItems() != null) {
					// A successful load clears the user-center comment badge.
					BadgeBroadcast.clearUserCenterComment(getActivity());
					if (next != 0) {
						adapter.append(commentMessageListBvo.getItems());
					} else {
						adapter.setList(commentMessageListBvo.getItems());
						if (commentMessageListBvo.getItems().size() > 0) {
							listView.getRefreshableView().setSelection(0);
						}
					}
					// A next of -1 marks the last page. Any other value becomes the cursor for the
					// following load-more.
					if (commentMessageListBvo.getNext() != -1) {
						resetFooter(commentMessageListBvo.getNext(), adapter.getList());
					} else {
						listView.setNoMoreData();
					}
				} else {
					Notice.noticeException(getActivity(), e);
				}
				destoryLoading();
			}
		}).execute();
	}

	/**
	 * Footer shared by the cursor-paged lists and by the comment list after a full page. Load-more
	 * dispatches on the activity's type and uses REMOTE_ONLY for replies and messages, so later
	 * pages come from the server.
	 */
	private void resetFooter(final long next, List list) {
		if (list != null) {
			if (list.size() == 0) {
				this.listView.setNoMoreData();
			} else {
				this.listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
					@Override
					public boolean onLoadMore() {
						if (isDataLoading() || isRefreshing()) {
							return false;
						}
						switch (type) {
						case reply_comment:
							reloadReplyComments(ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, next);
							break;
						case message:
							reloadMessages(ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, next);
							break;
						case my_comment:
						case user_comment:
							// For the comment types, next is a page number and is narrowed back to
							// int.
							reloadCommentList(getInputUserId(), (int)next);
							break;
						case article:
							reloadMyLiked(false);
							break;
						}
						return true;
					}
				});
			}
		} else {
			this.listView.setNoMoreData();
		}
	}

	/**
	 * 重新加载消息
	 * 
	 * @param excuteType
	 * @param next
	 */
	private void reloadMessages(ContentProviderTemplateMethod.ExcuteType excuteType, long next) {
		// Same flow as reloadReplyComments but for messages; success clears the message badge
		// instead.
		executingTask = new MessageLoader(excuteType, next + "", PAGE_SIZE,getInputUserId()).setCallback(new MessageCallback() {
			@Override
			public void handle(Message2MeListBvo message2MeListBvo, Exception e) {
				if (message2MeListBvo != null && message2MeListBvo.getItems() != null) {
					BadgeBroadcast.clearUserCenterMessage(getActivity());
					if (next != 0) {
						adapter.append(message2MeListBvo.getItems());
					} else {
						adapter.setList(message2MeListBvo.getItems());
						if (message2MeListBvo.getItems().size() > 0) {
							listView.getRefreshableView().setSelection(0);
						}
					}
					if (message2MeListBvo.getNext() != -1) {
						resetFooter(message2MeListBvo.getNext(), adapter.getList());
					} else {
						listView.setNoMoreData();
					}
				} else {
					Notice.noticeException(getActivity(), e);
				}
				destoryLoading();
			}
		}).execute();
	}

	/**
	 * Carries a liked-articles load back to the UI thread. newCount stays 0 and cardLink stays
	 * null when the load failed or was cancelled before fetching.
	 */
	private class LikeResult {
		boolean newget;
		CardLink cardLink;
		int newCount;
		Exception exception;
	}

	public interface LikeCallback {
		public void handle(boolean newget, CardLink cardLink, int newCount, Exception e);
	}

	private class MyLikeLoader extends AsyncTask<Void, Void, LikeResult> {
		private boolean loadNew;
		LikeCallback callback;

		public MyLikeLoader(boolean loadNew) {
			this.loadNew = loadNew;
		}

		public MyLikeLoader setCallback(LikeCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected LikeResult doInBackground(Void... params) {
			final LikeResult result = new LikeResult();
			result.newget = loadNew;
			if (loadNew) {
				if (!isCancelled()) {
					try {
						result.cardLink = zhiyueModel.getMyLikedManager().getNewRemote();
						if (result.cardLink != null) {
							// A fresh fetch counts every atom as new.
							result.newCount = result.cardLink.size();
						}
					} catch (DataParserException e) {
						result.exception = e;
					} catch (HttpException e) {
						result.exception = e;
					} catch (NetworkUnusableException e) {
						result.exception = e;
					} catch (IOException e) {
						result.exception = e;
					}
				}
			} else {
				if (!isCancelled()) {
					try {
						// getMore returns how many items were added. The whole list is then read
						// with getData so the callback can take the tail.
						result.newCount = zhiyueModel.getMyLikedManager().getMore();
					} catch (DataParserException e) {
						result.exception = e;
					} catch (HttpException e) {
						result.exception = e;
					} catch (NetworkUnusableException e) {
						result.exception = e;
					} catch (IOException e) {
						result.exception = e;
					}
				}
				if (!isCancelled()) {
					result.cardLink = zhiyueModel.getMyLikedManager().getData();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(LikeResult result) {
			super.onPostExecute(result);
			// The callback is skipped once the task has been cancelled.
			if (callback != null && !isCancelled()) {
				callback.handle(result.newget, result.cardLink, result.newCount, result.exception);
			}
		}
	}

	/**
	 * Pairs the comment list with the error that stopped it. On a caught error bvos is null and e
	 * is set; on success e is null.
	 */
	class MyCommentResult {
		List<MyCommentBvo> bvos;
		Exception e;

		public MyCommentResult(List<MyCommentBvo> bvos, Exception e) {
			this.bvos = bvos;
			this.e = e;
		}
	}

	public interface MyCommentCallback {
		public void handle(List<MyCommentBvo> data, Exception e);
	}

	private class MyCommentLoader extends AsyncTask<String, Void, MyCommentResult> {
		MyCommentCallback callback;

		public MyCommentLoader setCallback(MyCommentCallback callback) {
			this.callback = callback;
			return this;
		}


		@Override
		protected MyCommentResult doInBackground(String... params) {
			// params are userId, page and page size, as passed by reloadCommentList. Parser and
			// HTTP errors become a result with null data.
			MyCommentResult Result;
			try {
				Result = new MyCommentResult(zhiyueModel.getUserComments(params[0], params[1], params[2]), null);
			} catch (DataParserException e) {
				Result = new MyCommentResult(null, e);
			} catch (HttpException e) {
				Result = new MyCommentResult(null, e);
			}
			return Result;
		}

		@Override
		protected void onPostExecute(MyCommentResult result) {
			super.onPostExecute(result);
			if (callback != null && !isCancelled()) {
				callback.handle(result.bvos, result.e);
			}
		}
	}

	public interface MessageCallback {
		public void handle(Message2MeListBvo message2MeListBvo, Exception e);
	}

	/**
	 * Fetches one page of messages, with the cursor, size and user id fixed at construction.
	 */
	private class MessageLoader extends AsyncTask<Void, Void, MessageResult> {
		MessageCallback callback;
		ContentProviderTemplateMethod.ExcuteType excuteType;
		final String next;
		final int size;
		final String userId;

		public MessageLoader(ContentProviderTemplateMethod.ExcuteType excuteType, String next, int size,String userId) {
			this.excuteType = excuteType;
			this.next = next;
			this.size = size;
			this.userId = userId;
		}

		public MessageLoader setCallback(MessageCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected MessageResult doInBackground(Void... params) {
			MessageResult Result;
			try {
				// Each of the four caught error types becomes a result with null data, which the
				// callback then reports.
				Result = new MessageResult(zhiyueModel.getMessage2Me(excuteType, next, size,userId), null);
			} catch (DataParserException e) {
				Result = new MessageResult(null, e);
			} catch (HttpException e) {
				Result = new MessageResult(null, e);
			} catch (NetworkUnusableException e) {
				Result = new MessageResult(null, e);
			} catch (IOException e) {
				Result = new MessageResult(null, e);
			}
			return Result;
		}

		@Override
		protected void onPostExecute(MessageResult result) {
			super.onPostExecute(result);
			if (callback != null && !isCancelled()) {
				callback.handle(result.message2MeListBvo, result.e);
			}
		}
	}

	public interface Callback {
		public void handle(CommentMessageListBvo commentMessageListBvo, Exception e);
	}

	/**
	 * Pairs a reply page with its error, for Callback to receive on the UI thread.
	 */
	class Result {
		CommentMessageListBvo commentMessageListBvo;
		Exception e;

		public Result(CommentMessageListBvo commentMessageListBvo, Exception e) {
			this.commentMessageListBvo = commentMessageListBvo;
			this.e = e;
		}
	}

	/**
	 * Same pairing for message pages.
	 */
	class MessageResult {
		Message2MeListBvo message2MeListBvo;
		Exception e;

		public MessageResult(Message2MeListBvo message2MeListBvo, Exception e) {
			this.message2MeListBvo = message2MeListBvo;
			this.e = e;
		}
	}

	/**
	 * Fetches one page of replies to the user's comments. It is built like MessageLoader but calls
	 * getComment2Me.
	 */
	private class Comment2MeLoader extends AsyncTask<Void, Void, Result> {
		Callback callback;
		ContentProviderTemplateMethod.ExcuteType excuteType;
		final String next;
		final int size;
		final String userId;

		public Comment2MeLoader(ContentProviderTemplateMethod.ExcuteType excuteType, String next, int size,String userId) {
			this.excuteType = excuteType;
			this.next = next;
			this.size = size;
			this.userId = userId;
		}

		public Comment2MeLoader setCallback(Callback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected Result doInBackground(Void... params) {
			Result Result;
			try {
				Result = new Result(zhiyueModel.getComment2Me(excuteType, next, size,userId), null);
			} catch (DataParserException e) {
				Result = new Result(null, e);
			} catch (HttpException e) {
				Result = new Result(null, e);
			} catch (NetworkUnusableException e) {
				Result = new Result(null, e);
			} catch (IOException e) {
				Result = new Result(null, e);
			}
			return Result;
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (callback != null && !isCancelled()) {
				callback.handle(result.commentMessageListBvo, result.e);
			}
		}
	}

	@Override
	public void onEmojiconClicked(Emoticon emojicon) {
		// Emoticon taps and backspace are forwarded to inputView, which is assigned in
		// initCommentViews during onCreate.
		this.inputView.onEmojiconClicked(emojicon);
	}

	@Override
	public boolean needSticker() {
		// Stickers are turned off, which is why onStickerClicked below does nothing.
		return false;
	}

	@Override
	public void onStickerClicked(Sticker sticker) {
	}

	@Override
	public void onEmoticonBackspaceClicked(View v) {
		this.inputView.onEmoticonBackspaceClicked(v);
	}

}
