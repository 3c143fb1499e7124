/*
 * Wires a CommentInputView's touch, keyboard-action and post listeners so that each attempt to
 * comment is first checked for login and block status, then turned into a text or audio draft
 * built from the current replyMeta and commentType. A keyboard submit hands a text draft to
 * DraftUploadService, while the post listener runs a DraftUploaderTask directly and reports
 * success through Callback. replyMeta starts as defaultReplyMeta, is switched by beginReplyMeta,
 * and falls back to the default after each post. isNotAnonymous is shared by every path and, for a
 * missing or anonymous user, sets snsBindShow and opens the login screen for a result.
 */
package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.draft.AudioCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.CommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TextCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.DraftUploaderTask;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

import org.apache.http.HttpException;

public class CommentInputViewController {
    
    final Context context;
    
    final CommentInputView commentInputView;
    
    /**
     * Request code handed to VipLoginActivity.startForResult, so the host activity can recognise
     * the login result.
     */
    final int LOGIN_FOR_COMMENT_FLAG;
    
    /**
     * When false, setVisible ignores requests to hide and keeps the view shown.
     */
    final boolean needHide;
    
    final ZhiyueModel zhiyueModel;
    
    /**
     * Target restored after every post and when a blocked user begins a reply; isDefaultReplayMeta
     * compares against it by reference.
     */
    final ReplyMeta defaultReplyMeta;

    /**
     * Set true by isNotAnonymous when login is demanded; while true the touch listener returns
     * false, and only setSnsBindShow clears it.
     */
    boolean snsBindShow = false;
    
    /**
     * Read when each draft is built, at event time rather than at construction; assigned at the
     * end of the constructor.
     */
    ReplyMeta replyMeta = null;

    Callback callback = null;
    
    /**
     * Copied into every draft; the five-argument constructor replaces it.
     */
    String commentType = CommentDraft.COMMENT_TYPE_ARTICLE;
    
    public CommentInputViewController(final CommentInputView commentInputView, final int LOGIN_FOR_COMMENT_FLAG,
                                      boolean needHide, final ReplyMeta _defaultReplyMeta) {
        this.context = commentInputView.getContext();
        this.commentInputView = commentInputView;
        this.LOGIN_FOR_COMMENT_FLAG = LOGIN_FOR_COMMENT_FLAG;
        this.needHide = needHide;
        // The application context is cast to ZhiyueApplication here and again in each post path.
        ZhiyueApplication app = (ZhiyueApplication) context.getApplicationContext();
        this.zhiyueModel = app.getZhiyueModel();
        this.defaultReplyMeta = _defaultReplyMeta;

        // One listener is shared by the edit field and the record control; it returns true only
        // when no binding is pending and the user is logged in and not blocked.
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 如果正在显示绑定，则不响应点击
                if (snsBindShow)
                    return false;

                // 1 未登录的情况下，用户弹出登录注册页面
                if (!isNotAnonymous())
                    return false;

                // 2 已经登陆，但是被限制了
                if (VenderLoader.checkBlocked(zhiyueModel.getUser(), context))
                    return false;

                return true;
            }

        };
        commentInputView.setEditOnTouchListener(onTouchListener);
        commentInputView.setAudioOnRecordListener(onTouchListener);

        commentInputView.setEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 1 未登录的情况下，用户弹出登录注册页面
                boolean isNotAnonymous = isNotAnonymous();
                // An anonymous user gets false, leaving the action unconsumed, while a blocked
                // user (next check) gets true, which consumes it.
                if (!isNotAnonymous)
                    return false;

                // 2 已经登陆，但是被限制了
                if (VenderLoader.checkBlocked(zhiyueModel.getUser(), context))
                    return true;

                // 软键盘的确认键一般在右下角
                boolean isSubmitBtnJustClicked = actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE;
                // Only the send and done actions submit; any other action falls through to return
                // false.
                if (isSubmitBtnJustClicked) {

                    String commentContent = v.getText().toString();// 提交内容
                    // Blank text shows a notice and falls through to return false.
                    if (StringUtils.isNotBlank(commentContent)) {
                        // 如果内容不空，发送评论
                        TextCommentDraft draft = new TextCommentDraft(System.currentTimeMillis(),
                                replyMeta.articleId, replyMeta.commentId, commentContent, false, UploadStat.UN_PROCESS, commentType);
                        // Unlike onPost, this path goes through DraftUploadService, does not call
                        // callback, and leaves replyMeta unchanged.
                        DraftUploadService.start(context, draft, false);
                        return true;

                    } else {
                        // 如果内容为空
                        Notice.notice(context, "评论内容不能为空");
                    }

                }// end if: 按下提交键

                return false;
            }
        });

        // Both overloads follow the same order: check login and block, build a draft, run the
        // task, then hide the view and reset replyMeta whether or not the check passed.
        commentInputView.setOnCommentPostListener(new CommentInputView.OnCommentPostListener() {

            @Override
            public void onPost(final String audio, final long duration, final String content) {
                boolean isNotAnonymous = isNotAnonymous();
                if (isNotAnonymous && !VenderLoader.checkBlocked(zhiyueModel.getUser(), context)) {
                    
                    // The current time is the draft's first argument, the format is fixed to
                    // "m4a", and duration becomes a string by concatenation, e.g. 3500 gives
                    // "3500".
                    final AudioCommentDraft draft = new AudioCommentDraft(System.currentTimeMillis(),
                            replyMeta.articleId, replyMeta.commentId, content,
                            "m4a", audio, duration + "",
                            UploadStat.UN_PROCESS, commentType);
                    
                    ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
                    // 直接发送，不通过草稿
                    new DraftUploaderTask(zhiyueModel, draft, context, application.getDraftManager(), (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE), false, application.getSystemManager(), new DraftUploaderTask.Callback() {

                        @Override
                        public ActionMessage upload() throws HttpException, DataParserException {
                            // A null result from uploadAudio maps to code -1; otherwise code 0,
                            // with the saved comment serialised to JSON in extra.
                            ArticleComment save = zhiyueModel.uploadAudio(draft.getAudioFile(),draft.getCommentType(),draft.getDuration(),draft.getArticleId(),draft.getCommentId(),draft.getPostText());
                            ActionMessage am;
                            if( null == save ){
                                am = new ActionMessage(-1,"上传失败");
                            }else{
                                am = new ActionMessage(0,"上传成功");
                                // A serialisation failure is swallowed, leaving extra unset while
                                // the code stays 0.
                                try {
                                    String extra = JsonWriter.writeValue(save);
                                    am.setExtra(extra);
                                } catch (Exception ignored) {
                                    
                                }
                            }
                            return am;
                        }

                        @Override
                        public void onPostExecute(boolean success, ActionMessage am) {
                            // callback is read when the task completes, so a setCallback after
                            // posting still takes effect; a null callback skips notification.
                            if (success && callback != null)
                                callback.onNewComment(am);
                        }

                    }).execute();
                }// end if: 2 登录并且没有被限制

                // Runs even when the login or block check failed, so the input hides (subject to
                // needHide) and the target reverts.
                setVisible(false);
                replyMeta = defaultReplyMeta;
            }

            @Override
            public void onPost(String content) {
                boolean isNotAnonymous = isNotAnonymous();
                if (isNotAnonymous && !VenderLoader.checkBlocked(zhiyueModel.getUser(), context)) {
                    
                    final TextCommentDraft draft = new TextCommentDraft(System.currentTimeMillis(), replyMeta.articleId,
                            replyMeta.commentId, content, false, UploadStat.UN_PROCESS, commentType);
                    
                    ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
                    // 直接发送，不通过草稿
                    new DraftUploaderTask(zhiyueModel, draft, context, application.getDraftManager(), (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE), false, application.getSystemManager(), new DraftUploaderTask.Callback() {

                        @Override
                        public ActionMessage upload() throws HttpException, DataParserException {
                            // The draft's share flag (false, as built above) and an empty string
                            // are passed through to commentArticle.
                            return zhiyueModel.commentArticle(draft.getArticleId(), draft.getCommentId(), draft.getPostText(), draft.isShare(),"",draft.getCommentType());
                        }

                        @Override
                        public void onPostExecute(boolean success, ActionMessage am) {
                            if (success && callback != null)
                                callback.onNewComment(am);
                        }

                    }).execute();
                }// end if: 2 登录并且没有被限制

                setVisible(false);
                replyMeta = defaultReplyMeta;
            }
        });
        
        // Safe to assign after installing the listeners, because they read the field only when an
        // event arrives.
        this.replyMeta = defaultReplyMeta;
    }
    
    public CommentInputViewController(final CommentInputView commentInputView, final int LOGIN_FOR_COMMENT_FLAG,
            boolean needHide, final ReplyMeta _defaultReplyMeta,String commentType) {
        this(commentInputView,LOGIN_FOR_COMMENT_FLAG,needHide,_defaultReplyMeta);
        // Set after delegation; the listeners read this field at event time, so they use the new
        // type.
        this.commentType = commentType;
    }

    public void setSnsBindShow(boolean snsBindShow) {
        this.snsBindShow = snsBindShow;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Returns false and reverts to the default only for a logged-in, blocked user. For an
     * anonymous user, isNotAnonymous opens login, needCancel is false, and the new target is still
     * applied with true returned.
     */
    public boolean beginReplyMeta(ReplyMeta replyMeta) {
        boolean isNotAnonymous = isNotAnonymous();
        boolean needCancel = isNotAnonymous && (VenderLoader.checkBlocked(zhiyueModel.getUser(), context));// 这个用户被限制了，那么他不能评论，因此重置
        if (needCancel) {// 重置回默认状态
            this.replyMeta = defaultReplyMeta;
            return false;
        } else {
            this.replyMeta = replyMeta;
            // The reserved text goes to the view; CommentInputViewV2 uses non-blank text as the
            // edit hint.
            this.commentInputView.beginReply(replyMeta.resevedText);

            return true;
        }
    }
    
    /**
     * Hides only when needHide is true and visible is false; every other combination shows the
     * view.
     */
    public void setVisible(boolean visible) {
        if (this.needHide && !visible)
            commentInputView.setVisible(visible);
        else
            commentInputView.setVisible(true);
    }

    public void onEmojiconClicked(Emoticon emojicon) {
        commentInputView.onEmojiconClicked(emojicon);
    }

    public void onEmoticonBackspaceClicked(View v) {
        commentInputView.onEmoticonBackspaceClicked(v);
    }
    
    /**
     * Not a pure query: on failure it also sets snsBindShow, shows a notice and starts login.
     */
    protected boolean isNotAnonymous() {
        User user = zhiyueModel.getUser();
        if (user == null || user.isAnonymous()) {
            snsBindShow = true;
            Notice.notice(context, "必须先登录才能评论");
            // Requires context to be an Activity, or the cast throws.
            VipLoginActivity.startForResult((Activity) context, LOGIN_FOR_COMMENT_FLAG);
            return false;

        } else
            return true;

    }

    public ReplyMeta getReplyMeta() {
        return replyMeta;
    }
    
    public boolean isDefaultReplayMeta(){
        // Reference comparison: a separate ReplyMeta with equal values passed to beginReplyMeta
        // does not count as the default.
        return replyMeta == defaultReplyMeta;
    }
    
    public ReplyMeta getDefaultReplayMeta(){
        return defaultReplyMeta;
    }
    
    /**
     * Immutable reply target whose article and comment ids are copied into each draft, and whose
     * resevedText goes to the view's beginReply.
     */
    public static class ReplyMeta {

        public final String resevedText;

        public final String articleId;

        public final String commentId;

        public ReplyMeta(String resevedText, String articleId, String commentId) {
            this.resevedText = resevedText;
            this.articleId = articleId;
            this.commentId = commentId;
        }

        public String getCommentId() {
            return commentId;
        }

        public String getResevedText() {
            return resevedText;
        }

        public String getArticleId() {
            return articleId;
        }
    };

    /**
     * Called only from the post-listener paths on successful upload; the keyboard-submit path
     * never calls it.
     */
    public interface Callback {

        void onNewComment(ActionMessage am);

    }

    public void setInputLimit(int limit){
        this.commentInputView.setInputLimit(limit);
    }
    
}
