/*
 * Shows all messages left on one product, with a comment input fixed in the footer. onCreate wires
 * a CommentInputViewController for posting and a ProductMessageListViewController for the list,
 * and the two meet through callbacks. Choosing reply in an item's dialog retargets the input to
 * that comment, a posted comment refreshes the list, and a deletion rewrites the header count.
 * Emoticon picks from the input fragments are forwarded to the input controller. The unsent text
 * survives recreation through the saved instance state.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmoticonGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmotionInputFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.StickerGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonTextEdit;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputView;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

public class ProductMessageListActivity extends FrameActivity implements
        EmoticonGridFragment.OnEmojiconClickedListener, EmotionInputFragment.OnEmoticonBackspaceClickedListener,
        StickerGridFragment.OnStickerClickedListener {
    ZhiyueScopedImageFetcher imageFetcher;

    CommentInputViewController commentInputViewController;

    /**
     * Handed to the input controller and matched again in onActivityResult, where a result with
     * this request code refreshes the list.
     */
    static final int LOGIN_FOR_COMMENT_FLAG = 1;
    static final String BUNDLE_COMMENT_STATE = "bundle_comment_state";
    static final String COMMENT_TYPE_PRODUCT = "3";
    String productId;
    static final String PRODUCT_ID = "productId";
    static final String IsEdit = "IsEdit";
    boolean isEdit;
    LoadMoreListView listView;

    ProductMessageListViewController productMessageListViewController;

    /**
     * Opens the list for a product; passing isEdit as true puts focus on the text field as soon as
     * the screen is built.
     */
    public static void start(Activity activity, String productId, boolean isEdit) {
        Intent intent = new Intent(activity, ProductMessageListActivity.class);
        intent.putExtra(PRODUCT_ID, productId);
        intent.putExtra(IsEdit, isEdit);
        activity.startActivity(intent);
    }

    /**
     * Puts no IsEdit extra, so the started screen reads it as false.
     */
    public static void startFotResult(Activity activity, String productId, int requestCode) {
        Intent intent = new Intent(activity, ProductMessageListActivity.class);
        intent.putExtra(PRODUCT_ID, productId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_message_list);

        super.initSlidingMenu();
        menu.setTouchModeAbove(0);

        imageFetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();

        TextView titleTextView = (TextView) findViewById(R.id.header_title);
        titleTextView.setText("全部留言");
        productId = getIntent().getStringExtra(PRODUCT_ID);
        // Restores any draft written by onSaveInstanceState, or starts empty on a fresh launch.
        CommentInputView inputView = new CommentInputView(findViewById(R.id.footer),
                (savedInstanceState != null ? savedInstanceState.getString(BUNDLE_COMMENT_STATE) : ""), null, null);
        // Unlike the meta built in onReply below, this default target carries no prefix and no
        // comment id.
        commentInputViewController = new CommentInputViewController(inputView, LOGIN_FOR_COMMENT_FLAG, false,
                new CommentInputViewController.ReplyMeta("", productId, null), COMMENT_TYPE_PRODUCT);
        commentInputViewController.setVisible(true);
        commentInputViewController.setInputLimit(150);

        listView = (LoadMoreListView) findViewById(R.id.product_message_list);

        // Hides the soft keyboard when a touch starts on the list; returning false leaves the
        // event to the list's own handling, so scrolling and item clicks still happen.
        listView.setOnTouchEventListener(new LoadMoreListView.onTouchEventListener() {

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    ViewUtils.hideSoftInputMode(listView, getActivity().getApplicationContext(), true);
                return false;
            }
        });
        productMessageListViewController = new ProductMessageListViewController(getActivity(), getLayoutInflater(),
                titleTextView, listView, productId, new ProductMessageItemClickDialog.OnReplyClickListener() {

                    @Override
                    public void onReply(String commendId, String userName) {
                        // Builds the prefix from the commenter's user name and points the next
                        // post at the tapped comment's id.
                        final String infoText = "回复 " + userName + ": ";
                        final CommentInputViewController.ReplyMeta replyMeta = new CommentInputViewController.ReplyMeta(infoText, productId, commendId);
                        commentInputViewController.beginReplyMeta(replyMeta);

                    }
                }, new ProductMessageListViewController.DeleteCallback() {

                    @Override
                    public void onCommentDeleted() {
                        // The title count is the total minus one, so a total of 5 shows (4), while
                        // a total of 0 leaves the title without a count.
                        Integer count = Integer.valueOf(productMessageListViewController.getTotal());
                        if (count == 0) {
                            TextView titleTextView = (TextView) findViewById(R.id.header_title);
                            titleTextView.setText("全部留言");
                        } else {
                            TextView titleTextView = (TextView) findViewById(R.id.header_title);
                            titleTextView.setText("全部留言(" + String.valueOf(count - 1) + ")");
                        }
                    }
                });
        // Any newly posted comment reloads the whole list instead of inserting the comment
        // locally.
        commentInputViewController.setCallback(new CommentInputViewController.Callback() {
            public void onNewComment(ActionMessage message) {
                productMessageListViewController.refresh();
            }
        });
        isEdit = getIntent().getBooleanExtra(IsEdit, false);
        // Focus goes to the view with id text, the same view whose content is saved in
        // onSaveInstanceState.
        if (isEdit) {
            findViewById(R.id.text).setFocusable(true);
            findViewById(R.id.text).setFocusableInTouchMode(true);
            findViewById(R.id.text).requestFocus();
        }

    }

    @Override
    public void onEmojiconClicked(Emoticon emojicon) {
        commentInputViewController.onEmojiconClicked(emojicon);
    }

    @Override
    public void onEmoticonBackspaceClicked(View v) {
        commentInputViewController.onEmoticonBackspaceClicked(v);
    }

    /**
     * Sticker input is turned off, and onStickerClicked below does nothing.
     */
    @Override
    public boolean needSticker() {
        return false;
    }

    @Override
    public void onStickerClicked(Sticker sticker) {

    }

    @Override
    protected void onDestroy() {
        // Lets ImageWorker recycle the list's image view children before teardown.
        ImageWorker.recycleImageViewChilds(listView);

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        imageFetcher.setExitTasksEarly(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The fetcher's cache is flushed each time the screen goes to the background.
        imageFetcher.setExitTasksEarly(false);
        imageFetcher.flushCache();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case LOGIN_FOR_COMMENT_FLAG:
            commentInputViewController.setSnsBindShow(true);
            productMessageListViewController.refresh();

            break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the current draft so onCreate can put it back into the comment input.
        outState.putString(BUNDLE_COMMENT_STATE, ((EmoticonTextEdit) findViewById(R.id.text)).getText().toString());
    }
}
