/*
 * Shows the user's messages in two tabs, all messages keyed "-1" and comments keyed "3", with an
 * inline text and voice reply bar. onCreate builds the views, hands both LoadMoreListViews to a
 * VipMessageCenterController that owns loading and adapters, wires the reply posters and then
 * selects the "-1" tab. changeType only restyles the tab headers and leaves list switching to the
 * controller. Posted replies become drafts handed to DraftUploadService, using the article and
 * comment ids held by the shared CommentReservedView. Returning from an order detail screen with
 * an order id marks that order confirmed and redraws the all-messages list.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.MessageManager;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.draft.AudioCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TextCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.model.meta.order.OrderMessageMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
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
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacedDetailActivity;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

public class VipMessageCenterActivity extends FrameActivity implements
		EmoticonGridFragment.OnEmojiconClickedListener,
		EmotionInputFragment.OnEmoticonBackspaceClickedListener,
		StickerGridFragment.OnStickerClickedListener {

	/**
	 * onActivityResult only acts on results that carry this request code.
	 */
	static final int REQUEST_FOR_PLACED_ORDER = 0x1;

	ZhiyueApplication application;
	ZhiyueModel zhiyueModel;
	String userId;

	CommentReservedView commentReservedView;
	VipMessageCenterController controller;

	ZhiyueScopedImageFetcher zhiyueScopedImageFetcher;

	ViewGroup allTypeLayOut, commentTypeLayOut;

	LoadMoreListView listViewAll, listViewComment;

	ChattingInputView inputView;
	AudioPlayMap audioPlayMap;

	/**
	 * Plain launcher with no extras; the activity reads the user and model from the application.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, VipMessageCenterActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Ignores any other request code, a non-OK result, or a result without an order id.
		if (requestCode != REQUEST_FOR_PLACED_ORDER || resultCode != Activity.RESULT_OK
				|| !OrderPlacedDetailActivity.hasOrderIdForResult(data))
			return;

		String orderId = OrderPlacedDetailActivity.getOrderIdForResult(data);
		MessageManager manager = zhiyueModel.getMessageManagers()
				.grabManager(zhiyueModel.getUserId());
		// Only the "-1" adapter is notified here; the comment-tab adapter is not.
		manager.setOrderStatus(orderId, OrderMessageMeta.OrderStatus.confirmed);
		// 状态直接更新到消息就会变化 在先在局部更新
		controller.adapters.get("-1").notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_message_center);
		super.initSlidingMenu();
		menu.setTouchModeAbove(0);

		application = (ZhiyueApplication) this.getApplicationContext();
		zhiyueModel = application.getZhiyueModel();
		// The user's id scopes every message load the controller makes.
		userId = zhiyueModel.getUser().getId();
		zhiyueScopedImageFetcher = application.createScopedImageFetcher();

		// comments
        View start_comment=findViewById(R.id.start_comment);
		// The controller's adapters and both reply posters below share this one view, which
		// carries the reply target between them.
		commentReservedView = new CommentReservedView(
				(InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE),start_comment
			  );
		// Both adapters share this one AudioPlayMap, and onPause recycles it.
		audioPlayMap = new AudioPlayMap();

		listViewAll = (LoadMoreListView) findViewById(R.id.msg_list_all);

		listViewComment = (LoadMoreListView) findViewById(R.id.msg_list_comment);

		allTypeLayOut = (ViewGroup) findViewById(R.id.type_all_lay);
		commentTypeLayOut = (ViewGroup) findViewById(R.id.type_comment_lay);

		// The controller must exist before changeType runs, because changeType calls
		// controller.setType.
		controller = new VipMessageCenterController(application, getActivity(),
				userId, listViewAll, listViewComment,
				commentReservedView, (ProgressBar) findViewById(R.id.header_progress),
				audioPlayMap);
		initCommentViews(zhiyueModel.getUser());

		// Both lists start hidden; the controller's setType shows only the selected one.
		listViewAll.setVisibility(View.GONE);
		listViewComment.setVisibility(View.GONE);

		changeType("-1");

		((TextView) allTypeLayOut.findViewById(R.id.name))
				.setText(getString(R.string.vip_message_type_all));
		allTypeLayOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				changeType("-1");
			}
		});

		((TextView) commentTypeLayOut.findViewById(R.id.name))
				.setText(getString(R.string.vip_message_type_comment));
		commentTypeLayOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				changeType("3");
			}
		});
	}

	/**
	 * The selected tab gets a visible border and iOS7_d text, and the other tab gets a hidden
	 * border and black text. A type other than "-1" or "3" reaches the controller but changes no
	 * styling.
	 */
	private void changeType(String type) {
		controller.setType(type);

		if (StringUtils.equals(type, "-1")) {
			allTypeLayOut.findViewById(R.id.border).setVisibility(View.VISIBLE);
			((TextView) allTypeLayOut.findViewById(R.id.name))
					.setTextColor(getResources().getColor(R.color.iOS7_d));

			commentTypeLayOut.findViewById(R.id.border).setVisibility(
					View.GONE);
			((TextView) commentTypeLayOut.findViewById(R.id.name))
					.setTextColor(getResources().getColor(R.color.font_black));

		} else if (StringUtils.equals(type, "3")){
			commentTypeLayOut.findViewById(R.id.border).setVisibility(
					View.VISIBLE);
			((TextView) commentTypeLayOut.findViewById(R.id.name))
					.setTextColor(getResources().getColor(R.color.iOS7_d));

			allTypeLayOut.findViewById(R.id.border).setVisibility(View.GONE);
			((TextView) allTypeLayOut.findViewById(R.id.name))
					.setTextColor(getResources().getColor(R.color.font_black));
		}

	}

	/**
	 * Builds the reply bar from a voice recorder and a keyboard and emoticon panel, each paired
	 * with a poster that turns the input into an upload draft.
	 */
	private void initCommentViews(final User user) {
		InputMethodManager manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		RelativeLayout recordingAnimatView = (RelativeLayout) findViewById(R.id.lay_start_record);
		RelativeLayout recordingCancelView = (RelativeLayout) findViewById(R.id.lay_cancel_record);

		AudioRecorderView recorder = new AudioRecorderView(
				findViewById(R.id.comment_voice), recordingAnimatView,
				recordingCancelView);

		KeyBoardInputView keyBoardInputer = new KeyBoardInputView(
				findViewById(R.id.comment_keyboard),
				(LinearLayout) findViewById(R.id.comment_emoticon_input_panel),
				manager);

		KeyBoardInputView.TextMessagePoster textPoster = new KeyBoardInputView.TextMessagePoster() {
			@Override
			public void post(String content) {

				// Anonymous users get a notice and nothing is posted; a true result from
				// VenderLoader.checkBlocked also stops the post.
				if (user.isAnonymous()) {
					notice("匿名用户不能评论");
				} else if (!VenderLoader.checkBlocked(user,
						VipMessageCenterActivity.this)) {
					// Blank text is rejected with a notice and returns before clear, so the reply
					// target is kept for a retry.
					if (StringUtils.isNotBlank(content)) {
						// The draft uses the current time in milliseconds along with the reserved
						// article and comment ids, so the reply goes to whatever target the list
						// last reserved.
						DraftUploadService.start(VipMessageCenterActivity.this,
								new TextCommentDraft(System
										.currentTimeMillis(),
										commentReservedView
												.getArticleId(),
										commentReservedView
												.getCommentId(), content,
										false, UploadStat.UN_PROCESS), false);
					} else {
						notice("评论内容不能为空");
						return ;
					}
					// Clearing drops the reply target once the draft has been handed to the upload
					// service.
					commentReservedView.clear();

				}
			}
		};

		AudioRecorderView.AudioMessagePoster audioPoster = new AudioRecorderView.AudioMessagePoster() {
			@Override
			public void post(String path, int len) {
				if (user.isAnonymous()) {
					notice("匿名用户不能评论");
				} else if (!VenderLoader.checkBlocked(user,
						VipMessageCenterActivity.this)) {
					// Voice replies have no blank check. The recorded length becomes a string, so
					// 5 is sent as "5", together with the file path, the m4a label and any text
					// still in the reserved view.
					DraftUploadService.start(VipMessageCenterActivity.this,
							new AudioCommentDraft(System.currentTimeMillis(),
									commentReservedView.getArticleId(),
									commentReservedView.getCommentId(),
									commentReservedView.getText(), "m4a", path,
									"" + len, UploadStat.UN_PROCESS), false);
					commentReservedView.clear();
				}
			}
		};

		inputView = new ChattingInputView(recorder, keyBoardInputer, null);
		inputView.registerTextInputEvent(this, user, textPoster);
		// Recordings are written to the application's audio directory.
		inputView.registRecordingEvent(this, user, application
				.getSystemManager().getAppAudioDir(), audioPoster);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing recycles the shared audio playback and drops any pending reply target.
		audioPlayMap.recycle();
		commentReservedView.clear();
	}

	/**
	 * Header button handler; it only shows a not-supported notice.
	 */
	public void btnActionHeaderRight0(View v) {
		notice("暂不支持清空");
	}

	@Override
	public void onEmojiconClicked(Emoticon emojicon) {
		// Emoticon panel events go straight to the input view; sticker clicks are ignored,
		// matching needSticker returning false.
		inputView.onEmojiconClicked(emojicon);
	}

	@Override
	public void onStickerClicked(Sticker sticker) {
		// do nothing now
	}

	@Override
	public void onEmoticonBackspaceClicked(View v) {
		inputView.onEmoticonBackspaceClicked(v);
	}

	@Override
	public boolean needSticker() {
		return false;
	}
}
