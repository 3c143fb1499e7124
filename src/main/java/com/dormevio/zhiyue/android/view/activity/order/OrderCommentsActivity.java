/*
 * Shows the comment list for one order item, with a comment input bar at the bottom, and reports
 * back to the caller whether comments changed. ForumPostController loads and shows the list.
 * CommentInputViewV2Controller handles typing, pictures, emoticons and replies, and both share the
 * same order item id and request codes. Posting or deleting a comment changes commented and
 * commentCount through callbacks, and finish turns them into a result. The draft text, attached
 * images (as JSON) and any pending reply target are saved on recreation and restored only after
 * the input controller exists.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.draft.CommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmoticonGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmotionInputFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.StickerGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewController;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2Controller;
import com.dormevio.zhiyue.android.view.activity.article.forum.ForumPostController;
import com.dormevio.zhiyue.android.view.activity.article.forum.ForumPostItemMoreDialog;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import java.util.List;

public class OrderCommentsActivity extends FrameActivity implements EmoticonGridFragment.OnEmojiconClickedListener, EmotionInputFragment.OnEmoticonBackspaceClickedListener, StickerGridFragment.OnStickerClickedListener {
    /**
     * Keys used only for this screen's saved instance state, written in onSaveInstanceState and
     * read back in onCreate.
     */
    private static final String BUNDLE_COMMENTED = "bundle_commented";
    private static final String BUNDLE_COMMENT_COUNT = "bundle_comment_count";
    private static final String BUNDLE_COMMENT_STATE = "bundle_comment_state";
    private static final String BUNDLE_COMMENT_IMAGES = "bundle_comment_images";
    private static final String BUNDLE_COMMENT_ID = "bundle_comment_id";
    private static final String BUNDLE_COMMENT_RESEVED_TEXT = "bundle_comment_reseved_text";

    /**
     * 传递的参数
     */
    public static final String COMMENT_COUNT = "comment_count";
    /**
     * 完成评论
     */
    public static final int COMMENTED = 1;

    /**
     * Extra key for the order item id, which feeds both the list controller and every ReplyMeta
     * built here.
     */
    static final String OrderItemId = "orderItemId";

    /**
     * Request codes handed to both controllers; onActivityResult uses them to route results back.
     */
    static final int LOGIN_FOR_COMMENT_FLAG = 1;
    static final int TAKE_PICTURE_FLAG = 2;
    static final int PEEK_PICTURE_FLAG = 3;

    private static final String TAG = "OrderCommentsActivity";

    /**
     * Becomes true only after a comment is posted or deleted, and it alone decides whether finish
     * sets a result.
     */
    private boolean commented = false;
    /**
     * Running comment count: it starts from the launch extra, a restored value can replace it, it
     * goes up on each new post and down on each delete.
     */
    private int commentCount = 0;

    ForumPostController forumPostController;
    CommentInputViewV2Controller commentInputViewController;
    AudioPlayMap audioPlayMap;

    /**
     * 启动订单评论列表
     */
    public static void start(Activity from, String orderItemId, int commentCount, int requestCode) {
        // The caller gets COMMENTED with the updated COMMENT_COUNT in its onActivityResult, but
        // only if the user posted or deleted something.
        Intent i = new Intent(from, OrderCommentsActivity.class);
        i.putExtra(OrderItemId, orderItemId);
        i.putExtra(COMMENT_COUNT, commentCount);
        from.startActivityForResult(i, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_comments);
        super.initSlidingMenu(false);

        Intent intent = getIntent();
        final String orderItemId = intent.getStringExtra(OrderItemId);
        // Defaults to 0 when the caller gave no count.
        commentCount = intent.getIntExtra(COMMENT_COUNT, 0);

        ((TextView) findViewById(R.id.header_title)).setText(R.string.title_activity_comment);
        View footer = findViewById(R.id.footer);
        // Starts empty and takes the saved draft text when the activity is recreated, so the input
        // view reopens with what the user had typed.
        String savedTextComment = "";
        if (savedInstanceState != null) {
            savedTextComment = savedInstanceState.getString(BUNDLE_COMMENT_STATE);
        }

        RelativeLayout startRecord = (RelativeLayout) findViewById(R.id.lay_start_record);
        RelativeLayout cancelRecord = (RelativeLayout) findViewById(R.id.lay_cancel_record);
        CommentInputViewV2 commentInputView = new CommentInputViewV2(footer, savedTextComment, startRecord, cancelRecord);
        // A ReplyMeta with empty prefix text and a null comment id targets the order item itself,
        // unlike the reply metas built in onReply.
        commentInputViewController = new CommentInputViewV2Controller(this, commentInputView, LOGIN_FOR_COMMENT_FLAG, false, new CommentInputViewController.ReplyMeta("", orderItemId, null), TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG, CommentDraft.COMMENT_TYPE_SHOP);
        commentInputViewController.setVisible(true);

        audioPlayMap = new AudioPlayMap();
        LoadMoreListView listView = (LoadMoreListView) findViewById(R.id.list);
        forumPostController = new ForumPostController(getActivity(), listView, null, commentInputViewController, orderItemId, null, new ForumPostItemMoreDialog.OnReplyClickListener() {

            @Override
            public void onReply(String commentId, String replyName) {
                // Names longer than 10 characters are cut, e.g. "ABCDEFGHIJKL" becomes
                // "ABCDEFGHIJ..", while a 10-character name is kept whole.
                String truncatedName = replyName;
                if (truncatedName.length() > 10) {
                    truncatedName = truncatedName.substring(0, 10) + "..";
                }

                String resevedText = "回复 " + truncatedName + "：";
                // The "回复 name：" prefix and the target comment id switch the input bar from a
                // top-level comment to a reply.
                commentInputViewController.beginReplyMeta(new CommentInputViewController.ReplyMeta(resevedText, orderItemId, commentId));
            }

        }, new ForumPostItemMoreDialog.OnDeletedCommentCallback() {

            @Override
            public void onDeletedComment() {
                commented = true;
                // Keeps the count from going below zero if the starting count was already 0.
                if (commentCount > 0) {
                    commentCount--;
                }
            }
        }, audioPlayMap, LOGIN_FOR_COMMENT_FLAG, TAKE_PICTURE_FLAG, getString(R.string.order_none_comment), getString(R.string.order_no_more_comment));

        // Restoring has to wait until commentInputViewController is built, because the images and
        // the reply target are pushed into it.
        if (savedInstanceState != null) {
            try {
                commented = savedInstanceState.getBoolean(BUNDLE_COMMENTED, false);
                commentCount = savedInstanceState.getInt(BUNDLE_COMMENT_COUNT, commentCount);

                String commentImages = savedInstanceState.getString(BUNDLE_COMMENT_IMAGES);
                if (StringUtils.isNotBlank(commentImages)) {
                    // Parses the JSON list that onSaveInstanceState wrote with JsonWriter; opening
                    // the more panel makes the restored pictures visible again.
                    List<ImageDraftImpl> images = JsonParser.getArrayEx(commentImages, ImageDraftImpl.class);
                    if (images != null) {
                        commentInputViewController.setImageList(images);
                        commentInputViewController.setMoreViewPanelVisible(true);
                    }
                }

                String replyMetaId = savedInstanceState.getString(BUNDLE_COMMENT_ID);
                // A reply is restored only when a comment id was saved, the same condition used
                // when saving, so top-level drafts stay top-level.
                if (StringUtils.isNotBlank(replyMetaId)) {
                    String replyMetaResevedText = savedInstanceState.getString(BUNDLE_COMMENT_RESEVED_TEXT);
                    commentInputViewController.beginReplyMeta(new CommentInputViewController.ReplyMeta(replyMetaResevedText, orderItemId, replyMetaId));
                }
            } catch (Exception e) {
            }
        }

        commentInputViewController.setCallback(new CommentInputViewController.Callback() {

            @Override
            public void onNewComment(ActionMessage am) {
                // Reloads the list so the new comment appears, then records the change for the
                // result that finish sends.
                forumPostController.refresh();
                commented = true;
                commentCount++;
                notice(R.string.forum_comment_post_success);
            }

        });

        findViewById(R.id.header_more).setVisibility(View.GONE);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles images under the root layout once the screen is destroyed.
        ImageWorker.recycleImageViewChilds(findViewById(R.id.activity_root));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A login result only turns on the SNS binding display, picture results go to the input
        // controller, and other request codes are ignored.
        switch (requestCode) {
            case LOGIN_FOR_COMMENT_FLAG:
                commentInputViewController.setSnsBindShow(true);
                break;
            case TAKE_PICTURE_FLAG:
            case PEEK_PICTURE_FLAG:
                commentInputViewController.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause(), cancel all");
        super.onPause();

        // Recycles the shared audio map, which was also given to the list controller, each time
        // the screen pauses.
        audioPlayMap.recycle();
    }

    public void onFinishClick(View v) {
        // Goes through finish so the result logic below still runs.
        finish();
    }

    @Override
    public void finish() {
        Log.d(TAG, "finish()");
        // When nothing changed, setResult is never called, and the caller gets Android's default
        // canceled result with no data.
        if (commented) {
            Intent rv = new Intent();
            rv.putExtra(COMMENT_COUNT, commentCount);
            setResult(COMMENTED, rv);
        }
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            outState.putBoolean(BUNDLE_COMMENTED, commented);
            outState.putInt(BUNDLE_COMMENT_COUNT, commentCount);
            // Saves the text straight from the EditText; onCreate passes it to CommentInputViewV2
            // under the same key.
            outState.putString(BUNDLE_COMMENT_STATE, ((EditText) findViewById(R.id.text)).getText().toString());

            // Images are saved only when the list is non-empty, which matches the blank check on
            // restore.
            if (commentInputViewController != null && commentInputViewController.getImageInfos() != null && commentInputViewController.getImageInfos().size() > 0) {
                String imageList = JsonWriter.writeValue(commentInputViewController.getImageInfos());
                outState.putString(BUNDLE_COMMENT_IMAGES, imageList);
            }

            CommentInputViewController.ReplyMeta replyMeta = commentInputViewController.getReplyMeta();
            // Saves the reply target only when it has a non-blank comment id, so the default
            // top-level meta with a null id is not stored.
            if (replyMeta != null && StringUtils.isNotBlank(replyMeta.getCommentId())) {
                outState.putString(BUNDLE_COMMENT_ID, replyMeta.getCommentId());
                outState.putString(BUNDLE_COMMENT_RESEVED_TEXT, replyMeta.getResevedText());
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onEmojiconClicked(Emoticon emojicon) {
        // The emoticon fragment's clicks and backspace are passed straight to the input
        // controller, which owns the text field.
        commentInputViewController.onEmojiconClicked(emojicon);
    }

    @Override
    public void onEmoticonBackspaceClicked(View v) {
        commentInputViewController.onEmoticonBackspaceClicked(v);
    }

    @Override
    public boolean needSticker() {
        // Stickers are turned off here, so onStickerClicked does nothing.
        return false;
    }

    @Override
    public void onStickerClicked(Sticker sticker) {
    }

}
