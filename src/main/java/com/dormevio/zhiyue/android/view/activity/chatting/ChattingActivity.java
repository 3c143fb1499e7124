/*
 * Hosts a chat screen. It builds a ChattingListViewController for the message list and a
 * ChattingInputView that combines audio recording, a keyboard with emoticons, and image picking.
 * Each input path posts through a small poster object into the list controller. Sticker, emoticon
 * and backspace clicks arrive from the emoticon fragments through the listener interfaces. The
 * application's chat message receiver is stopped while the screen is open and restarted on destroy
 * if the controller is still chatting. On finish, the last message and a deletion flag go back to
 * the caller as result extras.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmoticonGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmotionInputFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.StickerGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;

public class ChattingActivity extends FrameActivityBase implements EmoticonGridFragment.OnEmojiconClickedListener,
        EmotionInputFragment.OnEmoticonBackspaceClickedListener, StickerGridFragment.OnStickerClickedListener {

    private static final String TAG = "ChattingActivity";
    ZhiyueApplication application;
    ZhiyueModel zhiyueModel;

    /**
     * Request codes for the camera, gallery and settings results. The first two are given to
     * PictureDialogController, so those results come back to onActivityResult here.
     */
    final static int TAKE_PICTURE_FLAG = 1;
    final static int PEEK_PICTURE_FLAG = 2;
    final static int SETTING_FLAG = 3;

    /**
     * Result 1 opens chatting through the menu action and 2 shows a must-log-in notice; any other
     * code does nothing.
     */
    public static void onBindSnsActivityResult(Context context, int resultCode, IMenuAction menuAction) {

        if (resultCode == 1) {
            menuAction.gotoChatting(null);
        } else if (resultCode == 2) {
            Notice.notice(context, "必须登录才允许进入");
        }
    }

    ChattingListViewController listViewController;
    AudioPlayMap players;
    User user;

    ChattingInputView inputView;

    /**
     * The posters are fields that read listViewController only when post() is called, which is
     * after onCreate has set it.
     */
    KeyBoardInputView.TextMessagePoster textPoster = new KeyBoardInputView.TextMessagePoster() {

        @Override
        public void post(String content) {
            listViewController.postText(content);
        }
    };

    AudioRecorderView.AudioMessagePoster audioPoster = new AudioRecorderView.AudioMessagePoster() {

        @Override
        public void post(String filePath, int len) {
            listViewController.postAudio(filePath, len);
        }

    };

    AddImageInputView.ImageMessagePoster imagePoster = new AddImageInputView.ImageMessagePoster() {

        @Override
        public void post(String filePath, int orientation) {
            listViewController.postImage(filePath, orientation);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.chatting);

        application = (ZhiyueApplication) getApplication();
        zhiyueModel = application.getZhiyueModel();

        // Stopped for the life of this screen; onDestroy starts it again if the controller is
        // still chatting.
        application.stopChattingMessageReciver();

        Intent intent = getIntent();

        final String title = ChattingActivityFactory.getTitle(intent);
        final String taskId = ChattingActivityFactory.getTaskId(intent);
        final int type = ChattingActivityFactory.getType(intent);

        TextView headerText = (TextView) this.findViewById(R.id.header_title);
        headerText.setText(title);

        user = zhiyueModel.getUser();
        // Without a user the screen closes at once. listViewController then stays null, and
        // finish() checks for that.
        if (user == null) {

            finish();
            notice("数据不完整");
            return;
        }

        players = new AudioPlayMap();

        // A saved state means the activity is being recreated, for example after a rotation, and
        // the controller is told so.
        boolean orientationChanged = savedInstanceState != null;
        listViewController = new ChattingListViewController(user.getId(), taskId, title, type, this,
                (ListView) findViewById(R.id.comment_list), (TextView) findViewById(R.id.notice_msg),
                (ProgressBar) findViewById(R.id.header_progress), players, orientationChanged);

        initInputView();

        ImageButton btnSetting = (ImageButton) findViewById(R.id.btn_header_action_more);
        btnSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ChattingSettingActivity.startForResult(getActivity(), SETTING_FLAG, taskId, title, type);
            }
        });

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case TAKE_PICTURE_FLAG:
            case PEEK_PICTURE_FLAG:

                // Cancelled picks are ignored. A returned draft is posted with its path and
                // rotation.
                if (resultCode == RESULT_OK) {
                    ImageDraftImpl draft = inputView.onPictureActivityResult(requestCode, resultCode, data);
                    if (draft != null) {
                        imagePoster.post(draft.getPath(), draft.getRotate());
                    }
                }
                break;
            case SETTING_FLAG:

                if (resultCode == RESULT_OK) {

                    // Only successful settings results reach the list controller.
                    listViewController.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }

    }

    private void initInputView() {

        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        final View root = findViewById(R.id.footer);

        View lay_starttip = findViewById(R.id.lay_start_record);
        View lay_canceltip = findViewById(R.id.lay_cancel_record);
        AudioRecorderView audio = new AudioRecorderView(root.findViewById(R.id.comment_voice), lay_starttip,
                lay_canceltip);

        final LinearLayout emoticonInputView = (LinearLayout) root.findViewById(R.id.comment_emoticon_input_panel);
        KeyBoardInputView keyboard = new KeyBoardInputView(root.findViewById(R.id.comment_keyboard), emoticonInputView,
                imm);

        AddImageInputView image = new AddImageInputView(this, (ImageButton) root.findViewById(R.id.btn_add),
                new PictureDialogController(this, application.getSystemManager(), TAKE_PICTURE_FLAG,
                        PEEK_PICTURE_FLAG));

        inputView = new ChattingInputView(audio, keyboard, image);

        inputView.registerTextInputEvent(this, user, textPoster);
        inputView.registRecordingEvent(this, user, application.getSystemManager().getAppAudioDir(), audioPoster);
        inputView.registerImageInputEvent();

        ListView listView = (ListView) findViewById(R.id.comment_list);
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch-down, the soft keyboard and the emoticon panel close. Returning false
                // lets the list still scroll and handle clicks.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    ViewUtils.hideSoftInputMode(v, getActivity(), true);
                    emoticonInputView.setVisibility(View.GONE);
                }
                return false;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listViewController != null) {
            // isChatting() is read before stopChatting(), so whether the receiver restarts depends
            // on the state just before chatting stops.
            if (listViewController.isChatting()) {
                application.startChattingMessageReciver();
            }
            listViewController.stopChatting();
        }
    }

    @Override
    public void finish() {

        // The result is set before super.finish() in both branches, because Android only delivers
        // a result set before the activity finishes.
        if (listViewController == null) {
            getActivity().setResult(RESULT_CANCELED);
            super.finish();
        } else {
            ChattingMessage message = listViewController.lastMessage();
            boolean deleted = listViewController.hasDeleted();
            // With no last message and nothing deleted there is nothing to report, so the caller
            // gets RESULT_CANCELED.
            if (message == null && !deleted) {
                getActivity().setResult(RESULT_CANCELED);
            } else {
                Intent data = new Intent();
                // TASK_DELETED is always set on RESULT_OK. The task id, text and time are added
                // only when a last message exists.
                data.putExtra(ChattingActivity.TASK_DELETED, deleted);
                if (message != null) {
                    data.putExtra(ChattingActivity.TASK_ID, message.getTaskid());
                    data.putExtra(ChattingActivity.TASK_MSG, message.getMessage());
                    data.putExtra(ChattingActivity.MSG_TIME, message.getPostTime());

                }
                getActivity().setResult(RESULT_OK, data);
            }
            super.finish();
            // Runs after super.finish(), and only when the controller exists.
            application.teminalChatting();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        listViewController.onActivityResume(application);
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Audio players are released on every pause, not only when the screen closes.
        players.recycle();
    }

    public void btnActionHeaderRight0(View v) {
    }

    @Override
    public void onEmojiconClicked(Emoticon emojicon) {
        inputView.onEmojiconClicked(emojicon);
    }

    @Override
    public void onStickerClicked(Sticker sticker) {
        listViewController.postSticker(sticker);
    }

    @Override
    public void onEmoticonBackspaceClicked(View v) {
        inputView.onEmoticonBackspaceClicked(v);
    }

    @Override
    public boolean needSticker() {
        return true;
    }

    /**
     * Extra keys for the result Intent built in finish().
     */
    static String TASK_ID = "taskid";
    static String TASK_DELETED = "taskdel";
    static String TASK_MSG = "taskmsg";
    static String MSG_TIME = "msgtime";
}
