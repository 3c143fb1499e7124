/*
 * Shows the comments of one article with an input bar for posting new comments and replies. The
 * article id and the starting comment count come from the launching intent.
 * CommentInputViewController posts comments and CommentListViewController shows, filters and
 * deletes them. Their callbacks update commentCount and the commentChanged flag. When the activity
 * finishes after any change, it returns the current list, the article id and the new count to the
 * caller with RESULT_OK. The draft text, the count and the flag are kept across recreation through
 * the saved instance state.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmoticonGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmotionInputFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.StickerGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.article.CommentFilterDialogController;
import com.dormevio.zhiyue.android.view.activity.article.CommentListViewController;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputView;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewController;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentItemClickDialog;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.RefreshView;

public class CommentActivity extends FrameActivity implements
		EmoticonGridFragment.OnEmojiconClickedListener,
		EmotionInputFragment.OnEmoticonBackspaceClickedListener,
		StickerGridFragment.OnStickerClickedListener {

	/**
	 * Saved-state key for the unsent text in the input box, so a draft survives recreation.
	 */
	private static final String BUNDLE_COMMENT_STATE = "bundle_comment_state";
	private static final String TAG = "CommentActivity";

	public static final String ARTICLE_ID = "article_id";
	/**
	 * Result extra holding the long handle returned by ZhiyueBundle, not the list itself.
	 */
	public static final String BUNDLE_COMMENT_LIST = "bundle_comment_list";
	public static final String BUNDLE_COMMENT_CHANGED = "bundle_comment_changed";
	/**
	 * Used both as a result extra and as the saved-state key for commentCount.
	 */
	public static final String BUNDLE_COMMENT_COUNT = "bundle_comment_count";

	/**
	 * Request code given to the input controller; a result with this code makes onActivityResult
	 * show the SNS bind option.
	 */
	static final int LOGIN_FOR_COMMENT_FLAG = 2;

	private LoadMoreListView commentListView;

	/**
	 * Starts from the intent and is then adjusted locally: plus one for each new comment, minus
	 * one for each deletion, never going below zero.
	 */
	private int commentCount;

	private String articleId;
	private ZhiyueApplication zhiyueApplication;
	private ZhiyueModel zhiyueModel;
	private ZhiyueScopedImageFetcher imageFetcher;
	private CommentInputViewController commentInputViewController;
	private CommentListViewController commentListViewController;

	/**
	 * Set by any post or delete; finish only sets a result when this is true.
	 */
	boolean commentChanged = false;

	public void onEmojiconClicked(Emoticon emojicon) {
		commentInputViewController.onEmojiconClicked(emojicon);
	}

	@Override
	public void onStickerClicked(Sticker sticker) {
	}

	@Override
	public void onEmoticonBackspaceClicked(View v) {
		commentInputViewController.onEmoticonBackspaceClicked(v);
	}

	@Override
	public boolean needSticker() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.comment);
		super.initHeader1Btn(R.string.title_activity_comment,
				R.drawable.ico_arrowleft);
		super.initSlidingMenu();
		menu.setTouchModeAbove(0);

		zhiyueApplication = (ZhiyueApplication) getApplication();
		zhiyueModel = (zhiyueApplication).getZhiyueModel();
		imageFetcher = (zhiyueApplication).createScopedImageFetcher();

		// Must run after zhiyueModel and imageFetcher are assigned above, because loadAvatar reads
		// both.
		loadAvatar();

		Intent intent = getIntent();
		articleId = CommentActivityFactory.getInputArticleId(intent);
		commentCount = CommentActivityFactory.getCommentCount(intent);
		View footer = findViewById(R.id.footer);
		// On a first launch there is no saved state, so the input starts with an empty string.
		String text = (savedInstanceState != null ? savedInstanceState
				.getString(BUNDLE_COMMENT_STATE) : "");
		// Saved values override the intent count. For example, with 10 from the intent and one
		// comment posted, 11 is saved and restored instead of going back to 10.
		if (savedInstanceState != null) {
			commentCount = savedInstanceState.getInt(BUNDLE_COMMENT_COUNT,
					commentCount);
			commentChanged = savedInstanceState.getBoolean(
					BUNDLE_COMMENT_CHANGED, false);
		}
		RelativeLayout lay_start_record = (RelativeLayout) findViewById(R.id.lay_start_record);
		RelativeLayout lay_cancel_record = (RelativeLayout) findViewById(R.id.lay_cancel_record);
		CommentInputView commentInputView = new CommentInputView(footer, text,
				lay_start_record, lay_cancel_record);
		// The initial ReplyMeta has an empty description and a null reply target, so posts go to
		// the article itself until a reply is started.
		commentInputViewController = new CommentInputViewController(
				commentInputView, LOGIN_FOR_COMMENT_FLAG, false,
				new CommentInputViewController.ReplyMeta("", articleId, null));
		commentInputViewController.setVisible(true);

		View refreshBtn = findViewById(R.id.btn_header_refresh);
		View progressBar = findViewById(R.id.header_progress);
		RefreshView refreshButton = new RefreshView(refreshBtn, progressBar);

		commentListView = (LoadMoreListView) findViewById(R.id.comment_list);
		commentListView
				.setOnTouchEventListener(new LoadMoreListView.onTouchEventListener() {

					@Override
					public boolean onTouchEvent(MotionEvent ev) {
						// Hides the soft keyboard on each finger-down on the list, and always
						// returns false.
						if (ev.getAction() == MotionEvent.ACTION_DOWN) {
							ViewUtils.hideSoftInputMode(commentListView,
									getActivity().getApplicationContext(), true);
						}
						return false;
					}
				});
		commentListViewController = new CommentListViewController(getActivity(),
				getLayoutInflater(), commentListView, refreshButton, articleId,
				new CommentItemClickDialog.OnReplyClickListener() {

					@Override
					public void onReply(String replyTo, String userName) {
						// For example, replying to "Li" sets the input description to "回复 Li：",
						// and replyTo is passed along as the reply target.
						String desc = "回复 " + userName + "：";
						commentInputViewController.beginReplyMeta(new CommentInputViewController.ReplyMeta(
								desc, articleId, replyTo));
					}
				}, new CommentListViewController.Callback() {

					@Override
					public void onCommentDeleted() {
						commentChanged = true;
						// Keeps the count from going negative when the starting count was already
						// 0.
						if (commentCount > 0) {
							commentCount -= 1;
						}
					}
				});

		// The controller is not kept in a field; it only forwards the selected filter position to
		// the list controller.
		new CommentFilterDialogController(getActivity(),
				findViewById(R.id.comment_filter),
				new CommentFilterDialogController.OnFilterClickListener() {

					@Override
					public void onSelect(int position) {
						commentListViewController.switch2filter(position);
					}
				});

		commentInputViewController.setCallback(new CommentInputViewController.Callback() {
			@Override
			public void onNewComment(ActionMessage newCommentRst) {
				// Reloads the list so the new comment appears, then records the change for the
				// result returned by finish.
				commentListViewController.refresh();
				commentChanged = true;
				commentCount += 1;
			}
		});

		ZhiyueEventTrace.goComment(this);
	}

	@Override
	public void finish() {
		// When nothing changed, no result is set here.
		if (commentChanged) {
			Intent intent = new Intent();
			// The comment list is placed in the ZhiyueBundle singleton, and only the returned id
			// goes in the intent; the caller uses that id to get the list back.
			long transId = ZhiyueBundle.getInstance().put(
					commentListViewController.getComments());
			intent.putExtra(BUNDLE_COMMENT_LIST, transId);
			intent.putExtra(ARTICLE_ID, articleId);
			intent.putExtra(BUNDLE_COMMENT_COUNT, commentCount);
			setResult(RESULT_OK, intent);
		}

		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Recycles the images in the list's child views before the activity is torn down.
		ImageWorker.recycleImageViewChilds(commentListView);
		super.onDestroy();
	}

	public void onResume() {
		super.onResume();

		// Lets image loading run again after onPause told the fetcher to end its tasks early.
		imageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// While paused, the fetcher ends pending work early and flushes its cache, and the list
		// controller releases its resources.
		imageFetcher.setExitTasksEarly(true);
		imageFetcher.flushCache();

		commentListViewController.recycle();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case LOGIN_FOR_COMMENT_FLAG:
			commentInputViewController.setSnsBindShow(true);
			break;

		default:
			break;
		}
	}

	private void loadAvatar() {

		User user = zhiyueModel.getUser();
		// Returns without loading anything when there is no user or the avatar string is null or
		// empty.
		if (user == null || user.getAvatar() == null
				|| user.getAvatar().length() <= 0)
			return;
		// loads the avatar into a throwaway view so it ends up in the image cache
		ImageView imageView = new ImageView(this);
		imageFetcher.loadImage(user.getAvatar(), imageView);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Reads the draft from the view with id text so that onCreate can hand it back to
		// CommentInputView.
		outState.putString(BUNDLE_COMMENT_STATE, ((EditText) findViewById(R.id.text))
				.getText().toString());
		outState.putInt(BUNDLE_COMMENT_COUNT, commentCount);
		outState.putBoolean(BUNDLE_COMMENT_CHANGED, commentChanged);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Goes through finish so that the changed-comment result is still set.
	 */
	public void onClose(View v) {
		finish();
	}
}
