package com.dormevio.zhiyue.android.view.activity.vip;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessage;

/**
 * Holds the target of an inline reply, as a comment id and an article id. The parent view stays
 * visible while a reply is pending.
 */
public class CommentReservedView {

    InputMethodManager imm;
    private EditText commentEdit;
    private String commentId;
    private String articleId;
    private View parent;

    public CommentReservedView(InputMethodManager imm, View view) {
        super();
        this.imm = imm;
        commentEdit = (EditText) view.findViewById(R.id.text);
        this.parent = view;
    }

    public String getText() {
        return commentEdit.getText().toString();
    }

    public String getCommentId() {
        return commentId;
    }

    private void setText(String text) {
        commentEdit.setText(text);
    }

    /**
     * Resets the reply state, so getCommentId and getArticleId return null afterwards. It also
     * hides the keyboard and the reply box.
     */
    public void clear() {
        setText("");
        commentEdit.setSelection(0);
        commentId = null;
        articleId = null;
        imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
        parent.setVisibility(View.GONE);
    }

    public void show(CommentMessage commentMessage, boolean css) {
        parent.setVisibility(View.VISIBLE);
        commentId = "" + commentMessage.getCommentId();
        articleId = "" + commentMessage.getArticleId();
        String text = "回复 " + commentMessage.getDisplayName() + "：";
        // With css, the "回复 name：" prefix is only a hint, so getText() returns just what the user
        // typed. Otherwise the prefix is written into the field and the cursor is placed after it.
        if (css) {
            commentEdit.setHint(text);
        } else {
            setText(text);
            commentEdit.setSelection(text.length());
        }
        commentEdit.requestFocus();
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public String getArticleId() {
        return articleId;
    }

}
