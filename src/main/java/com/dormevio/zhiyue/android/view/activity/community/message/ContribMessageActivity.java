/*
 * Shows the message list screen and wires its parts in onCreate: a hidden reply input in the
 * footer, a click listener offering reply or open-post actions, a refresh header, the list
 * controller and a header with clear and close buttons. The input controller is created first
 * because ContribMessageReply holds it and the click listener holds the reply, so choosing reply
 * on a message reveals this same footer input. Emoticon clicks and backspace from the emoticon
 * fragments are forwarded to that controller.
 */
package com.dormevio.zhiyue.android.view.activity.community.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmoticonGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmotionInputFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.StickerGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputView;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.RefreshView;

public class ContribMessageActivity extends FrameActivity implements
		EmoticonGridFragment.OnEmojiconClickedListener, EmotionInputFragment.OnEmoticonBackspaceClickedListener,
		StickerGridFragment.OnStickerClickedListener {

	/**
	 * Intent extra read by getHaveNewMsg, which yields false when it is absent, as after
	 * start(Context).
	 */
	private static final String HAVE_NEW_MSG = "haveNewMsg";
	private static int LOGIN_FOR_COMMENT_FLAG = 1;
	CommentInputViewController commentInputViewController;

	public static boolean getHaveNewMsg(Intent intent) {
		return intent.getBooleanExtra(HAVE_NEW_MSG, false);
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, ContribMessageActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Records whether new messages are waiting; the flag ends up in ListViewController.
	 */
	public static void start(Activity context, boolean haveNewMsg) {
		Intent intent = new Intent(context, ContribMessageActivity.class);
		intent.putExtra(HAVE_NEW_MSG, haveNewMsg);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_list);
		ZhiyueApplication app = (ZhiyueApplication) getApplication();
		ZhiyueModel zhiyueModel = app.getZhiyueModel();
		// A scoped image fetcher is made for this screen and handed only to the list controller.
		ZhiyueScopedImageFetcher imageFetcher = app.createScopedImageFetcher();
		initSlidingMenu();
		menu.setTouchModeAbove(0);

		View footer = findViewById(R.id.footer);
		RelativeLayout layStartRecord  = (RelativeLayout)findViewById(R.id.lay_start_record);
		RelativeLayout layCancelRecord = (RelativeLayout)findViewById(R.id.lay_cancel_record);
		CommentInputView commentInputView = new CommentInputView(footer,"", layStartRecord, layCancelRecord);
		commentInputViewController = new CommentInputViewController(
				commentInputView, LOGIN_FOR_COMMENT_FLAG, true, null);
		// Starts hidden; ContribMessageReply shows it once a reply target is accepted.
		commentInputViewController.setVisible(false);
		ContribMessageReply reply = new ContribMessageReply(
				commentInputViewController);
		ContribMessageClickListener clickListener = new ContribMessageClickListener(app.getHtmlParserImpl());
		clickListener.setReplyListener(reply);

		View imgBtnRefresh = findViewById(R.id.btn_header_refresh);
		View pbRefreshing = findViewById(R.id.header_progress);
		RefreshView header = new RefreshView(imgBtnRefresh, pbRefreshing);

		LoadMoreListView listView = (LoadMoreListView) findViewById(R.id.list);
		boolean haveNewMsg = getHaveNewMsg(getIntent());
		// Final so the clear confirmation listener below can reach it.
		final ListViewController listViewController = new ListViewController(
				this, haveNewMsg, listView, header, zhiyueModel, imageFetcher,
				clickListener);

		Button mbtnClear = (Button) findViewById(R.id.btn_clear);
		Button mbtnClose = (Button) findViewById(R.id.btn_close);
		HeaderController headerController = new HeaderController(this,
				mbtnClear, mbtnClose);

		// listViewController.clear runs only after the user confirms in the dialog
		// HeaderController opens.
		headerController
				.setOnConfirmClearListener(new HeaderController.OnConfirmClearListener() {

					@Override
					public void onConfirmClear() {
						listViewController.clear();
					}
				});
	}

	@Override
	public void onEmojiconClicked(Emoticon emoticon) {
		commentInputViewController.onEmojiconClicked(emoticon);
	}

	/**
	 * Sticker clicks are ignored here, and needSticker returns false.
	 */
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

}
