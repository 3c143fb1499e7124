/*
 * Extends CommentInputView with a more panel that holds photo buttons, an image upload list and an
 * emoticon toggle, plus a post button found through the root view. The more panel and the emoticon
 * panel are kept apart: opening either one hides the other and the soft keyboard, and both hide
 * overrides also close the more panel. beginReply and clear reset the edit field's text and hint.
 */
package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;

public class CommentInputViewV2 extends CommentInputView {

    public Button numberView;

    public final View takeImageButton;

    public final View peekImageButton;

    final View moreViewPanel;

    public LinearLayout imageUploadList;

    public CommentInputViewV2(View rootView,
                              String savedTextComment, RelativeLayout audioRecordingView,
                              RelativeLayout audioRecordingCancelView) {
        super(rootView, savedTextComment, audioRecordingView,
                audioRecordingCancelView);
        moreViewPanel = rootView.findViewById(R.id.comment_more_input_panel);
        numberView = (Button) rootView.findViewById(R.id.cue_number);
       
        // Opens the panel only from GONE; any other visibility, INVISIBLE included, is treated as
        // open and closed.
        layoutCommentWithKeyboard.findViewById(R.id.btn_open_more)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (moreViewPanel.getVisibility() == View.GONE) {
                            moreViewPanel.setVisibility(View.VISIBLE);
                            emoticonPanel.setVisibility(View.GONE);

                            ViewUtils.hideSoftInputMode(commentEdit, context,
                                    true);

                        } else {
                            moreViewPanel.setVisibility(View.GONE);

                        }

                    }
                });
        // This button sits inside moreViewPanel, so opening emoticons also closes the panel that
        // holds the button.
        moreViewPanel.findViewById(R.id.btn_open_emoticon).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (emoticonPanel.getVisibility() == View.GONE) {
                            emoticonPanel.setVisibility(View.VISIBLE);
                            moreViewPanel.setVisibility(View.GONE);
                            ViewUtils.hideSoftInputMode(commentEdit, context,
                                    true);

                        } else {
                            emoticonPanel.setVisibility(View.GONE);
                        }
                    }
                });

        takeImageButton = moreViewPanel.findViewById(R.id.btn_take_photo);
        peekImageButton = moreViewPanel.findViewById(R.id.btn_select_photo);
        imageUploadList = (LinearLayout) moreViewPanel
                .findViewById(R.id.post_img_holder);

    }

    /**
     * The button is looked up on each call, and the given listener replaces any earlier one.
     */
    public void setOnPostListener(final View.OnClickListener callback) {
        Button post_comment = (Button) root.findViewById(R.id.post_comment);
        post_comment.setOnClickListener(callback);
    }

    public void enablePostButton(boolean enable) {
        Button post_comment = (Button) root.findViewById(R.id.post_comment);
        if (enable) {
            post_comment.setEnabled(true);
        } else {
            post_comment.setEnabled(false);
        }

    }

    public String getCommentText() {
        return commentEdit.getText().toString();
    }

    @Override
    public void hiddenAll() {
        super.hiddenAll();
        this.moreViewPanel.setVisibility(View.GONE);
    }

    /**
     * Empties the text, restores the default reply hint, drops every pending image view, then
     * hides all panels, the more panel included.
     */
    public void clear() {
        commentEdit.setText("");
        commentEdit.setHint(context.getString(R.string.hint_reply_post));
        imageUploadList.removeAllViews();
        hiddenAll();
    }

    @Override
    protected void hiddenOthers() {
        super.hiddenOthers();
        moreViewPanel.setVisibility(View.GONE);
    }

    @Override
    public void beginReply(String resevedText) {
        super.beginReply(resevedText);
        // Blank reserved text leaves the current text and hint untouched; otherwise it becomes the
        // hint, the text is emptied and the cursor moves to 0.
        if (StringUtils.isNotBlank(resevedText)) {
            commentEdit.setHint(resevedText);
            commentEdit.setText("");
            commentEdit.setSelection(0);
        }

    }

    /**
     * Sets the panel directly, without touching the emoticon panel or the keyboard the way the
     * toggle buttons do.
     */
    public void setMoreViewPanelVisible(boolean flag) {
        if (flag) {
            moreViewPanel.setVisibility(View.VISIBLE);

        } else {
            moreViewPanel.setVisibility(View.GONE);

        }

    }

    public interface Callback {

        void onPostClick(String commentContent);

    }
}
