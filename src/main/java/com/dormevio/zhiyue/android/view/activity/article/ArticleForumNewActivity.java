/*
 * Shows one forum article with its comment thread, a comment box, like and share controls and a
 * "more" dialog. The Article held in curAtom fills the header, body, like and comment counters,
 * and a ForumPostController loads the comment list with the article view as its list header.
 * Posting, deleting or reloading comments goes through the comment-input and post controllers.
 * Flags set along the way (deleted, commented, sellStateChanged, isReverseChanged) are read later:
 * finish() picks the activity result from them and onDestroy() decides whether to persist the
 * reverse-order preference. Draft text, images, reply target and dialog state survive recreation
 * through the saved-instance Bundle.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmoticonGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmotionInputFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.StickerGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewController;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2Controller;
import com.dormevio.zhiyue.android.view.activity.article.forum.ForumPostController;
import com.dormevio.zhiyue.android.view.activity.article.forum.ForumPostItemMoreDialog;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeView;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeViewController;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.utils.ForumHeaderView;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask;
import com.dormevio.zhiyue.android.view.ayncio.AuthBlockList;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.InformCommentTask;
import com.dormevio.zhiyue.android.view.ayncio.TradeForum;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import java.io.IOException;
import java.util.List;

/**
 * 论坛文章详情页面
 */
public class ArticleForumNewActivity extends ArticleActivityView implements EmoticonGridFragment.OnEmojiconClickedListener, EmotionInputFragment.OnEmoticonBackspaceClickedListener, StickerGridFragment.OnStickerClickedListener {
    /**
     * Bundle key for the draft images, stored as a JSON array of ImageDraftImpl and only written
     * when at least one image is attached.
     */
    private static final String BUNDLE_COMMENT_IMAGES = "bundle_comment_images";
    /**
     * Bundle keys for the reply target: the comment id and its hint text are saved only when a
     * reply to a specific comment is in progress.
     */
    private static final String BUNDLE_COMMENT_ID = "bundle_comment_id";
    private static final String BUNDLE_COMMENT_RESEVED_TEXT = "bundle_comment_reseved_text";
    /**
     * Bundle key for the raw comment text, which is handed to CommentInputViewV2 at construction
     * rather than to the controller.
     */
    private static final String BUNDLE_COMMENT_STATE = "bundle_comment_state";
    /**
     * Bundle key that carries the commented flag across recreation, so finish() still reports the
     * changed comment list afterwards.
     */
    private static final String BUNDLE_COMMENTED = "bundle_commented";

    // 回复信息
    CommentInputViewV2Controller commentInputViewController;

    // 论坛post列表
    ForumPostController forumPostController;
    /**
     * Set once a delete request succeeds; finish() then returns result code 2.
     */
    private boolean deleted = false;
    /**
     * Set when a comment is posted or deleted; finish() then returns result code 5 with the
     * current comment list and count.
     */
    private boolean commented = false;

    /**
     * Read and written nowhere in this class.
     */
    private boolean blockUser = false;
    /**
     * Set after a successful trade open or close; like deleted, it makes finish() return result
     * code 2.
     */
    private boolean sellStateChanged = false;
    /**
     * Flips on every order change in the dialog, so after two changes it is false again and
     * onDestroy() skips saving a preference that ended where it started.
     */
    private boolean isReverseChanged = false;
    /**
     * Which trade button the dialog offers: CAN_NOT_OPERATE hides both, OPENED offers closing,
     * CLOSED offers reopening.
     */
    public enum SellStateType {
        CAN_NOT_OPERATE, OPENED, CLOSED
    }

    /**
     * Built in onCreate after the permission checks; the dialog views inside it stay null until
     * show() runs the first time.
     */
    MoreActions moreActions = null;

    /**
     * Inflated article layout that becomes the header item of the comment list, so its views are
     * reached through articleViewItem.findViewById rather than the activity.
     */
    View articleViewItem;
    ForumHeaderView forumHeaderView;
    LikeView likeView = null;

    /**
     * Shared with ForumPostController for audio in comments and recycled on every pause.
     */
    AudioPlayMap audioPlayMap;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // curAtom is read right after the super call, so the article must be in place by then.
        super.onCreate(savedInstanceState);
        
        // With no article data the activity only shows an error and returns before setting any
        // layout, leaving every other field null.
        if (curAtom == null) {
            notice(R.string.error_article_data);
            return;
        }
        
        setContentView(R.layout.article_forum_new);
        
        super.initSlidingMenu(false);
        setTitleView(ArticleActivityFactory.getInputTitle(getIntent()));
        imageLoader = new ArticleImageLoader(imageFetcher);
        articleViewItem = getLayoutInflater().inflate(R.layout.forum_article_item, null);
        // An ad is set up only when the app allows ads and the launching intent asked for one;
        // only the BAIDU type gets a container here.
        if (zhiyueApplication.showAd() && ArticleActivityFactory.getInputNeedAd(getIntent())) {
            if (zhiyueApplication.getAdType().equals(AppParams.AdType.UMENG)) {

            } else if (zhiyueApplication.getAdType().equals(AppParams.AdType.BAIDU)) {
                RelativeLayout adViewContainer = (RelativeLayout) articleViewItem.findViewById(R.id.lay_ad_baidu);
                initBaiduAd(adViewContainer, zhiyueApplication.getAdSlot());
            }
        }
        // The jumper receives the same need-ad flag as the ad block above.
        articleJumper = new ArticleJumper(this, ArticleActivityFactory.getInputNeedAd(getIntent()));
        
        forumHeaderView = new ForumHeaderView(articleViewItem.findViewById(R.id.creator_field));
        
        likeView = new LikeView(articleViewItem.findViewById(R.id.lay_like), 
                ((ImageButton) articleViewItem.findViewById(R.id.btn_like)),
                ((TextView) articleViewItem.findViewById(R.id.text_like_count)), 
                R.drawable.forum_article_btn_like_icon, 
                R.drawable.forum_article_btn_like_active_icon,
                true);

        // Runs after articleViewItem is inflated, because the base class is given that view.
        super.init(articleViewItem);
        
        Article article = curAtom.getArticle();
        ArticleStat stat = article.getStat();
        
        ((TextView) articleViewItem.findViewById(R.id.article_title_field)).setText(article.getTitle());
        // The title is set directly while the body is rendered by articleView from the article
        // content.
        articleView.setData(article, article.getContent());
        
        final UserInfo userInfo = article.getCreator();
        UserStat userStat = article.getUserStat();
        
        // Per-article order preference; it sets both the initial list order below and
        // moreActions.isReverse.
        boolean isReverse = zhiyueModel.getMyArticleReverseManager().isArticleReverse(article.getId());
        
        // Delete is allowed for admins or the creator; block and report stay allowed unless the
        // logged-in user is the creator.
        boolean canDelete = false, canBlockOrInform = true;
        User user = zhiyueModel.getUser();
        if (article != null && user != null) {
            // With no logged-in user canDelete stays false and canBlockOrInform stays true.
            canDelete = user.isAdmin() || (userInfo != null && StringUtils.equals(user.getId(), userInfo.getUserId()));
        }
        
        // Trade buttons appear only for the creator viewing through a trade intent; e.g. a creator
        // whose article isTradeClosed() gets CLOSED, so the dialog offers reopening.
        SellStateType sellStateType = SellStateType.CAN_NOT_OPERATE;
        if (user != null && userInfo != null && StringUtils.equals(user.getId(), userInfo.getUserId())) {
            canBlockOrInform = false;
            if (ArticleActivityFactory.getInputIsTrade(getIntent())) { // trade转过来的，或者商品文章，才需要有“出售中”“已出售”标记。
                sellStateType = SellStateType.OPENED;
                if (article.isTradeClosed())
                    sellStateType = SellStateType.CLOSED;
            }
        }
        
        // The first argument is the creator's user id, later used for the owner-only filter and
        // for blocking; without a creator it is null. The like state counts as liked only when
        // userStat.getLiked() is above zero.
        moreActions = new MoreActions(userInfo != null ? userInfo.getUserId() : null, userStat != null ? userStat.getLiked() > 0 : false, isReverse, canDelete, canBlockOrInform, sellStateType, article);
        
        // Without stats the whole creator header is hidden, and the like and comment counters are
        // left unset.
        if (stat == null || userStat == null) {
            articleViewItem.findViewById(R.id.creator_field).setVisibility(View.GONE);
        } else {
            // Tapping the user area opens the creator's profile; an article with no creator is
            // shown under the admin name with no avatar and level 0.
            if (userInfo != null) {
                forumHeaderView.setDataOwner(imageFetcher, userInfo.getName(), userInfo.getAvatar(), DateUtils.friendDate(article.getArticleTime()), userInfo.getRegion(), userInfo.getAddr(), userInfo.getLevel());
                articleViewItem.findViewById(R.id.lay_user_info).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserInfoActivityFactory.start(getActivity(), userInfo.getUserId(), userInfo.getAvatar(), userInfo.getName(), false);
                    }
                });
            } else {
                forumHeaderView.setDataOwner(imageFetcher, getString(R.string.admin_name), null, DateUtils.friendDate(article.getArticleTime()), null, null, 0);
            }
            
            likeView.setLikeCount(stat.getLikeCount());
            // Only one of the two like backgrounds is visible at a time; the like click handler
            // below keeps the same pairing.
            if (userStat.getLiked() > 0) {
                likeView.setLiked();
                articleViewItem.findViewById(R.id.lay_like_background_active).setVisibility(View.VISIBLE);
                articleViewItem.findViewById(R.id.lay_like_background).setVisibility(View.GONE);
            } else {
                articleViewItem.findViewById(R.id.lay_like_background).setVisibility(View.VISIBLE);
                articleViewItem.findViewById(R.id.lay_like_background_active).setVisibility(View.GONE);
            }
            
            setCommentCount(stat.getCommentCount());
        }
        
        // The sold-out label needs both the trade intent and a closed trade, independent of who is
        // viewing.
        if (ArticleActivityFactory.getInputIsTrade(getIntent()) && getArticle().isTradeClosed())
            articleViewItem.findViewById(R.id.text_sell_out).setVisibility(View.VISIBLE);
        
        // On first creation the input box starts with an empty string; after recreation it gets
        // the saved text.
        String savedTextComment = "";
        View footer = findViewById(R.id.footer);
        if (savedInstanceState != null)
            savedTextComment = savedInstanceState.getString(BUNDLE_COMMENT_STATE);
        RelativeLayout layStartRecord = (RelativeLayout) findViewById(R.id.lay_start_record);
        RelativeLayout layCancelRecord = (RelativeLayout) findViewById(R.id.lay_cancel_record);
        CommentInputViewV2 commentInputView = new CommentInputViewV2(footer,savedTextComment,layStartRecord,layCancelRecord);
        // The default reply target has empty hint text and a null comment id, so it replies to the
        // article itself; onSaveInstanceState relies on that null id to skip saving it.
        commentInputViewController = new CommentInputViewV2Controller(this, commentInputView, LOGIN_FOR_COMMENT_FLAG, false, new CommentInputViewController.ReplyMeta("", article.getId(), null), TAKE_PICTURE_FLAG,
                PEEK_PICTURE_FLAG);
        commentInputViewController.setVisible(true);
        
        audioPlayMap = new AudioPlayMap();
        // The post controller shares the comment-input controller, so reply actions from list
        // items go to the same input box.
        forumPostController = new ForumPostController(getActivity(), (LoadMoreListView) findViewById(R.id.list), articleViewItem, commentInputViewController, article.getId(),article.getCreator(), new ForumPostItemMoreDialog.OnReplyClickListener() {
            @Override
            public void onReply(String commentId, String userName) {
                // Long names are cut for the hint: a 12-character name becomes its first 10
                // characters plus "..", giving "回复 <name>：".
                String nameInHint = userName;
                if (nameInHint.length() > 10) {
                    nameInHint = nameInHint.substring(0, 10) + "..";
                }
                String infoText = "回复 " + nameInHint + "：";
                commentInputViewController.beginReplyMeta(new CommentInputViewController.ReplyMeta(infoText, article.getId(), commentId));
            }
        }, new ForumPostItemMoreDialog.OnDeletedCommentCallback() {
            @Override
            public void onDeletedComment() {
                // Deleting counts as a comment change for finish(); the stored count is clamped at
                // zero.
                commented = true;
                if (curAtom.getArticle().getStat() != null) {
                    int commentCount = curAtom.getArticle().getStat().getCommentCount() - 1;
                    curAtom.getArticle().getStat().setCommentCount(commentCount >= 0 ? commentCount : 0);
                    setCommentCount(commentCount);
                }
            }
        }, audioPlayMap, isReverse ? 0 : 1, // 0 逆序，1 顺序
                1,
                getString(R.string.forum_none_comment), getString(R.string.forum_no_more_comment));
        
        // Restore runs after forumPostController exists because moreActions.onRestoreInstanceState
        // calls reload(), which uses it. Any exception ends the restore quietly, so later items
        // may be skipped.
        if (savedInstanceState != null) {
            try {
                commented = savedInstanceState.getBoolean(BUNDLE_COMMENTED, false);
                
                String jsonArray = savedInstanceState.getString(BUNDLE_COMMENT_IMAGES);
                if (StringUtils.isNotBlank(jsonArray)) {
                    // A non-empty image list reopens the extra panel so the restored images are
                    // visible.
                    List<ImageDraftImpl> imageList = JsonParser.getArrayEx(jsonArray, ImageDraftImpl.class);
                    if (imageList != null) {
                        commentInputViewController.setImageList(imageList);
                        commentInputViewController.setMoreViewPanelVisible(true);
                    }
                }
                
                String commentId = savedInstanceState.getString(BUNDLE_COMMENT_ID);
                // Only a reply to a specific comment was saved, so a blank id leaves the default
                // reply target in place.
                if (StringUtils.isNotBlank(commentId)) {
                    String resevedText = savedInstanceState.getString(BUNDLE_COMMENT_RESEVED_TEXT);
                    commentInputViewController.beginReplyMeta(new CommentInputViewController.ReplyMeta(resevedText, article.getId(), commentId));
                }
                
                moreActions.onRestoreInstanceState(savedInstanceState);
            } catch (Exception e) {
            }
        }
        
        // Called after a comment is posted; the list update depends on the current order.
        commentInputViewController.setCallback(new CommentInputViewController.Callback() {
            
            @Override
            public void onNewComment(ActionMessage actionMessage) {
                // In reverse order the posted comment is parsed from the message extra, given the
                // current user, and added locally; in normal order the whole list is refreshed. A
                // parse failure adds nothing but the counter still rises.
                if (moreActions.isReverse) {
                    if (StringUtils.isNotBlank(actionMessage.getExtra())) {
                        try {
                            ArticleComment comment = JsonParser.getValueEx(actionMessage.getExtra(), ArticleComment.class);
                            if (comment != null)
                                comment.setUser(new UserInfo(zhiyueModel.getUser()));
                            forumPostController.addNewComment(comment);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    forumPostController.refresh();
                }
                
                commented = true;
                
                // Counter and stored stat go up by one, e.g. 99 becomes 100 and the label shows
                // "99+".
                if (curAtom.getArticle().getStat() != null) {
                    int commentCount = curAtom.getArticle().getStat().getCommentCount() + 1;
                    curAtom.getArticle().getStat().setCommentCount(commentCount);
                    setCommentCount(commentCount);
                }
                notice(R.string.forum_comment_post_success);
            }
        });
        
        // 更多dialog
        findViewById(R.id.header_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreActions.show();
            }
        });

        // 完全转发它的点击事件
        articleViewItem.findViewById(R.id.lay_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClick(v);
            }
        });
        // 底部评论点击事件
        articleViewItem.findViewById(R.id.lay_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reply to a specific comment is cleared first, so tapping the comment button
                // always goes back to replying to the article.
                if (!commentInputViewController.isDefaultReplayMeta()) {
                    commentInputViewController.clearReplyComment();
                }
                commentInputViewController.beginReplyMeta(commentInputViewController.getDefaultReplayMeta());
            }
        });
        // 底部like点击事件
        articleViewItem.findViewById(R.id.lay_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null as the source view; the callback syncs the dialog's like buttons
                // through setLike and swaps the two like backgrounds.
                onLikeClick(null, new LikeViewController.Callback() {
                    
                    @Override
                    public void handle(boolean isLike) {
                        moreActions.setLike(isLike);

                        articleViewItem.findViewById(R.id.lay_like_background).setVisibility(
                                View.GONE);
                        articleViewItem.findViewById(R.id.lay_like_background_active)
                                .setVisibility(View.GONE);
                        if (isLike) {
                            articleViewItem.findViewById(R.id.lay_like_background_active)
                                    .setVisibility(View.VISIBLE);
                        } else {
                            articleViewItem.findViewById(R.id.lay_like_background)
                                    .setVisibility(View.VISIBLE);
                        }

                    }
                });
            }
        });

        // Any touch-down on the article item hides the keyboard and cancels a pending reply;
        // returning false lets the touch reach child views.
        articleViewItem.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ViewUtils.hideSoftInputMode(v, getActivity(), true);
                    commentInputViewController.onCancelReplyComment();
                }
                return false;
            }
        }); // 点击任何地方让软键盘消失

        // 生成本地css文件
        try {
            // A failure to generate the CSS file is only logged, and the page still loads.
            zhiyueApplication.getZhiyueModel().genLocalCssFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Caps the label: 42 shows "42", 150 shows "99+"; values are not clamped here.
     */
    private void setCommentCount(int commentCount) {
        String strCommentCount = commentCount + "";
        if (commentCount > 99) {
            strCommentCount = "99+";
        }

        ((TextView) articleViewItem.findViewById(R.id.text_comment_cnt))
                .setText(strCommentCount);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        findViewById(R.id.list);
        ImageWorker.recycleImageViewChilds(findViewById(R.id.article_root));
        ImageWorker.recycleImageViewChilds(articleViewItem);

        // Only a net change of order is saved, in the background, since the activity is going
        // away.
        if (isReverseChanged) {
            new GenericAsyncTask<Boolean>() {
                
                @Override
                protected void query(GenericAsyncTask<Boolean>.Result result) throws Exception {
                    zhiyueModel.getMyArticleReverseManager().saveMyArticleReverse();
                }
            }.execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share-binding results go to the base class handler, a login for commenting re-enables
        // SNS bind display, and camera or gallery results go to the comment controller; other
        // codes are ignored here.
        switch (requestCode) {
            case BIND_SINA_FOR_SHARE_FLAG:
            case BIND_QQ_WEIBO_FOR_SHARE_FLAG:
            case BIND_RENREN_FOR_SHARE_FLAG:
                onShareBindActivityResult(requestCode, resultCode, data, getArticle());
                break;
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
        com.dormevio.zhiyue.android.utils.Log.d("ArticleActivityView", "onPause(), cancel all");
        super.onPause();

        // Audio playback is released on every pause, not only on destroy.
        audioPlayMap.recycle();
    }

    public void onFinishClick(View v) {
        // Goes through the overridden finish(), so the result code is still set.
        finish();
    }

    public void onLinkClick(View v) {
        // Opens the article's URL in the internal browser with its title; nothing happens without
        // article data.
        if (curAtom != null) {
            InternalBrowserFactory.start(getActivity(), curAtom.getArticleTitle(),
                    curAtom.getArticle().getUrl(), false, true, null, true);
        }
    }

    @Override
    public void finish() {
        com.dormevio.zhiyue.android.utils.Log.d("ArticleActivityView", "finish()");
        // Delete or trade changes win over comment changes: result 2 with no data; otherwise
        // result 5 carries the article id, the comment list placed in ZhiyueBundle and the comment
        // count.
        if (deleted || sellStateChanged)
            setResult(2);
        else if (commented) {
            Intent mIntent = new Intent();
            mIntent.putExtra("ARTICLE_ID", getArticle().getId());
            mIntent.putExtra("BUNDLE_COMMENT_LIST", ZhiyueBundle.getInstance().put(forumPostController.getComments()));
            if (getArticle().getStat() != null)
                mIntent.putExtra("BUNDLE_COMMENT_COUNT", getArticle().getStat().getCommentCount());
            setResult(5, mIntent);
        }
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // The draft is read from the R.id.text EditText; any exception in this method drops
            // the rest of the saved state silently.
            EditText editText = (EditText) findViewById(R.id.text);
            outState.putString(BUNDLE_COMMENT_STATE, editText.getText().toString());
            outState.putBoolean(BUNDLE_COMMENTED, commented);
            
            if (commentInputViewController != null) {
                if (commentInputViewController.getImageInfos() != null && commentInputViewController.getImageInfos().size() > 0) {
                   String strImageDraftImpl = JsonWriter.writeValue(commentInputViewController.getImageInfos());
                   outState.putString(BUNDLE_COMMENT_IMAGES, strImageDraftImpl);
                }
            }

            /******* 保存回复他人状态信息 ***********/
            CommentInputViewController.ReplyMeta replyMeta = commentInputViewController.getReplyMeta();
            // Only a reply to a specific comment is saved; the default article reply has a null id
            // and is rebuilt in onCreate.
            if (replyMeta != null && StringUtils.isNotBlank(replyMeta.getCommentId())) {
                outState.putString(BUNDLE_COMMENT_ID, replyMeta.getCommentId());
                outState.putString(BUNDLE_COMMENT_RESEVED_TEXT, replyMeta.getResevedText());
            }
            /******* end : 保存回复他人状态信息 ***********/
            
            moreActions.onSaveInstanceState(outState);
        } catch (Exception e) {
        }
    }
    
    /**
     * State and views of the "more" dialog: owner-only filter, order, like, delete, block, report
     * and trade open or close. Flags persist between shows and drive which buttons are visible.
     */
    class MoreActions {
        /**
         * Holds the creator's user id passed from onCreate, not a display name; it is the filter
         * value and the block target.
         */
        String ownerName;
        boolean isLike, isOwner;
        /**
         * Public because the new-comment callback reads it to pick between adding a comment
         * locally and refreshing.
         */
        public boolean isReverse;
        boolean canDelete, canBlockOrInform;
        SellStateType sellState;
        Article article;
        /**
         * Bound on each show(), so they point at the views of the latest dialog.
         */
        View owner, ownerCancel, reverse, reverseCancel, like, likeCancel, delete, replaceMent1, replaceMent2, block, inform, open, close;
        private static final String BUNDLE_IS_OWNER = "bundle_is_owner";
        private static final String BUNDLE_IS_REVERSE = "bundle_is_reverse";

        MoreActions(String ownerName, boolean isLike, boolean isReverse, boolean canDelete, boolean canBlockOrInform, SellStateType sellState, Article article) {
            this.ownerName = ownerName;
            this.isLike = isLike;
            this.isOwner = false;
            this.isReverse = isReverse;
            this.canDelete = canDelete;
            this.canBlockOrInform = canBlockOrInform;
            this.sellState = sellState;
            this.article = article;
        }

        /**
         * Saves only the owner filter and order; like state is recomputed from article data in
         * onCreate.
         */
        public void onSaveInstanceState(Bundle outState) {
            try {
                outState.putBoolean(BUNDLE_IS_OWNER, isOwner);
                outState.putBoolean(BUNDLE_IS_REVERSE, isReverse);
            } catch (Exception e) {
            }

        }

        /**
         * Restoring reapplies the saved filter and order at once through reload(0).
         */
        public void onRestoreInstanceState(Bundle savedInstanceState) {
            if (savedInstanceState != null) {
                try {
                    isOwner = savedInstanceState.getBoolean(BUNDLE_IS_OWNER, false);
                    isReverse = savedInstanceState.getBoolean(BUNDLE_IS_REVERSE, false);
                    
                    reload(0);
                } catch (Exception e) {
                }
            }
        }

        /**
         * The dialog fills the display and is dismissed through taps on the full-size
         * lay_more_action background, which is why touching outside is turned off.
         */
        public void show() {
            final Dialog dialog = new Dialog(getActivity(),
                    R.style.common_dialog);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);

            final View moreRoot = inflater.inflate(R.layout.article_more_action, null);
            moreRoot.findViewById(R.id.lay_more_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Image views in this dialog are recycled each time it closes, and a new view
                    // tree is inflated on the next show.
                    ImageWorker.recycleImageViewChilds(moreRoot);
                }
            });

            Window dialogWindow = dialog.getWindow();
            WindowManager m = getActivity().getWindowManager();
            Display d = m.getDefaultDisplay();

            ((LinearLayout) moreRoot.findViewById(R.id.lay_more_action)).setMinimumHeight(d
                    .getHeight());
            ((LinearLayout) moreRoot.findViewById(R.id.lay_more_action)).setMinimumWidth(d
                    .getWidth());

            // Listeners and visibility are set up before the view becomes the dialog content.
            initView(dialog, moreRoot);
            dialog.setContentView(moreRoot);

            dialog.setCanceledOnTouchOutside(false);
            // 设置窗口宽度为充满全屏
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            p.width = d.getWidth();
            p.height = d.getHeight();
            dialogWindow.setAttributes(p);
            // 显示对话框
            dialog.show();

        }

        private void initView(final Dialog dialog, View moreRoot) {
            owner = moreRoot.findViewById(R.id.lay_owner);
            ownerCancel = moreRoot.findViewById(R.id.lay_owner_cancel);
            reverse = moreRoot.findViewById(R.id.lay_order);
            reverseCancel = moreRoot.findViewById(R.id.lay_order_cancel);
            like = moreRoot.findViewById(R.id.lay_like);
            likeCancel = moreRoot.findViewById(R.id.lay_like_cancel);
            delete = moreRoot.findViewById(R.id.lay_delete);
            replaceMent1 = moreRoot.findViewById(R.id.lay_replacement_1);
            replaceMent2 = moreRoot.findViewById(R.id.lay_replacement_2);
            block = moreRoot.findViewById(R.id.lay_block);
            inform = moreRoot.findViewById(R.id.lay_inform);
            open = moreRoot.findViewById(R.id.lay_open);
            close = moreRoot.findViewById(R.id.lay_close);

            // 设置只看楼主的OnClick
            owner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isOwner = true;
                    reload(0);
                    dialog.dismiss();
                }
            });

            ownerCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isOwner = false;
                    reload(0);
                    dialog.dismiss();
                }
            });

            // 设置逆序查看
            reverse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isReverse = true;
                    reload(2);
                    dialog.dismiss();
                    // The order preference is changed in memory right away; onDestroy writes it
                    // out only if isReverseChanged ends up true.
                    zhiyueModel.getMyArticleReverseManager().setArticleReverse(getArticle().getId());
                    // 兼容逆序、顺序类似于反选的方法
                    if (isReverseChanged) {
                        isReverseChanged = false;
                    } else {
                        isReverseChanged = true;
                    }
                }
            });

            reverseCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isReverse = false;
                    reload(2);
                    dialog.dismiss();
                    zhiyueModel.getMyArticleReverseManager().resetArticleReverse(getArticle().getId());
                    // 兼容逆序、顺序类似于反选的方法
                    if (isReverseChanged) {
                        isReverseChanged = false;
                    } else {
                        isReverseChanged = true;
                    }
                }
            });

            // Shared by both like buttons: syncs the dialog buttons and the background pair in the
            // article item with the new like state.
            final LikeViewController.Callback callbak = new LikeViewController.Callback() {

                @Override
                public void handle(boolean isLike) {
                    MoreActions.this.isLike = isLike;
                    like.setVisibility(View.GONE);
                    likeCancel.setVisibility(View.GONE);
                    if (isLike) {
                        likeCancel.setVisibility(View.VISIBLE);
                    } else {
                        like.setVisibility(View.VISIBLE);
                    }

                    articleViewItem.findViewById(R.id.lay_like_background).setVisibility(View.GONE);
                    articleViewItem.findViewById(R.id.lay_like_background_active).setVisibility(View.GONE);
                    if (isLike) {
                        articleViewItem.findViewById(R.id.lay_like_background_active).setVisibility(View.VISIBLE);
                    } else {
                        articleViewItem.findViewById(R.id.lay_like_background).setVisibility(View.VISIBLE);
                    }
                }
            };
            like.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Both buttons pass the like view and the same callback; the base class
                    // decides whether the action likes or unlikes.
                    onLikeClick(like, callbak);
                }
            });
            likeCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onLikeClick(like, callbak);
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Server code 0 means success: deleted is set before finish() so the
                    // overridden finish returns code 2.
                    deleteArticle(article.getItemId(), article.getTitle(), new ActionTask.ActionCallback() {
                        @Override
                        public void onBegin() {
                            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void handle(Exception e, ActionMessage message) {
                            findViewById(R.id.progress_bar).setVisibility(View.GONE);
                            if (e != null || message == null) {
                                Notice.noticeException(getActivity(), e);
                            } else if (message.getCode() != 0) {
                                Notice.notice(getActivity(), message.getMessage());
                            } else {
                                deleted = true;
                                Notice.notice(getActivity(), "删除成功");
                                finish();
                            }
                        }
                    });
                    dialog.dismiss();
                }
            });

            block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blocks by the creator's user id; an exception, a missing message or a
                    // non-zero code all count as failure.
                    new AuthBlockList(zhiyueModel).blockAuth(ownerName, new AuthBlockList.CommitCallback() {
                        @Override
                        public void handle(AuthBlockList.CommitResult result) {
                            if (result.e != null || result.message == null || result.message.getCode() != 0) {
                                Notice.notice(getActivity(), "屏蔽失败。请稍后重试。");
                            } else {
                                Notice.notice(getActivity(), "屏蔽成功。你不会再看到该作者的帖子。");
                            }
                        }
                    });
                    dialog.dismiss();
                }
            });

            inform.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the article by its item id; a result code of 0 counts as success.
                    new InformCommentTask(getActivity(), getArticle().getItemId(), 3, zhiyueModel).setCallbak(new InformCommentTask.Callbak() {

                        @Override
                        public void handle(Integer resultCode) {
                            Notice.notice(getActivity(), resultCode == 0 ? "举报成功" : "举报失败");
                        }
                    }).execute();
                    dialog.dismiss();
                }
            });

            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // False asks for reopening; success requires a result whose trade is no longer
                    // closed, while a mismatch or null result without an exception shows an
                    // unknown error and stops.
                    new TradeForum(zhiyueModel).tradeArticle(getArticle(), false, new GenericAsyncTask.Callback<ArticleBvo>() {

                        @Override
                        public void onBegin() {
                            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void handle(Exception e, ArticleBvo result, int newCount) {
                            findViewById(R.id.progress_bar).setVisibility(View.GONE);
                            if (e != null) {
                                Notice.noticeException(getActivity(), e);
                            } else if (result != null && !result.isTradeClosed()) {
                                // 已打开
                            } else {
                                notice(R.string.error_unknown);
                                return;
                            }
                            if (result == null) {
                                return;
                            }
                            open.setVisibility(View.GONE);
                            close.setVisibility(View.VISIBLE);
                            articleViewItem.findViewById(R.id.text_sell_out).setVisibility(View.GONE);
                            // The closed state is copied onto the held article first, so it is
                            // updated even if rebuilding fails below.
                            article.setClosed(result.getClosed()); // update current models.

                            notice(R.string.forum_trade_opened);
                            sellStateChanged = true;
                            sellState = SellStateType.OPENED;
                            
                            try { 
                                // Rebuilds the Article from the server result and swaps it into
                                // curAtom and the article view; rebuild failures are ignored.
                                Article newArticle = ArticleBuilder.make(result, null, zhiyueApplication.getHtmlParserImpl(), zhiyueModel.getMaxArticleImageWidth());
                                curAtom.setArticle(newArticle);
                                articleView.setData(newArticle, newArticle.getContent());
                            } catch (Exception e2) {
                            }
                        }
                    });
                    dialog.dismiss();
                }
            });

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // True asks for closing; the result must report the trade as closed before the
                    // buttons, the sold-out label and sellState change.
                    new TradeForum(zhiyueModel).tradeArticle(getArticle(), true, new GenericAsyncTask.Callback<ArticleBvo>() {

                        @Override
                        public void onBegin() {
                            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void handle(Exception e, ArticleBvo result, int newCount) {
                            findViewById(R.id.progress_bar).setVisibility(View.GONE);
                            if (e != null) {
                                Notice.noticeException(getActivity(), e);
                            } else if (result != null && result.isTradeClosed()) {
                                // 已结束
                            } else {
                                notice(R.string.error_unknown);
                                return;
                            }
                            if (result == null) {
                                return;
                            }
                            close.setVisibility(View.GONE);
                            open.setVisibility(View.VISIBLE);
                            articleViewItem.findViewById(R.id.text_sell_out).setVisibility(View.VISIBLE);
                            // Keeps the held article in step with the server state before the
                            // rebuild below, which may fail silently.
                            article.setClosed(result.getClosed()); // update current models.

                            notice(R.string.forum_trade_closed);
                            sellStateChanged = true;
                            sellState = SellStateType.CLOSED;
                        
                            try { 
                                Article newArticle = ArticleBuilder.make(result, null, zhiyueApplication.getHtmlParserImpl(), zhiyueModel.getMaxArticleImageWidth());
                                curAtom.setArticle(newArticle);
                                articleView.setData(newArticle, newArticle.getContent());
                            } catch (Exception e2) {
                            }                            
                        }
                    });
                    dialog.dismiss();
                }
            });

            // 更多布局页显示性调整
            if (isOwner) {
                owner.setVisibility(View.GONE);
                ownerCancel.setVisibility(View.VISIBLE);
            } else {
                owner.setVisibility(View.VISIBLE);
                ownerCancel.setVisibility(View.GONE);
            }

            if (isReverse) {
                reverse.setVisibility(View.GONE);
                reverseCancel.setVisibility(View.VISIBLE);
            } else {
                reverse.setVisibility(View.VISIBLE);
                reverseCancel.setVisibility(View.GONE);
            }

            if (isLike) {
                like.setVisibility(View.GONE);
                likeCancel.setVisibility(View.VISIBLE);
            } else {
                like.setVisibility(View.VISIBLE);
                likeCancel.setVisibility(View.GONE);
            }

            // Counts visible buttons in the second row: delete adds 1, block and report add 2, a
            // trade button adds 1, up to 4.
            int line2BtnCount = 0;
            if (canDelete) {
                delete.setVisibility(View.VISIBLE);
                ++line2BtnCount;
            } else
                delete.setVisibility(View.GONE);
            if (canBlockOrInform) {
                block.setVisibility(View.VISIBLE);
                inform.setVisibility(View.VISIBLE);
                line2BtnCount += 2;
            } else {
                block.setVisibility(View.GONE);
                inform.setVisibility(View.GONE);
            }
            switch (sellState) {
                case CAN_NOT_OPERATE:
                    open.setVisibility(View.GONE);
                    close.setVisibility(View.GONE);
                    break;
                case OPENED:
                    open.setVisibility(View.GONE);
                    close.setVisibility(View.VISIBLE);
                    ++line2BtnCount;
                    break;
                case CLOSED:
                    open.setVisibility(View.VISIBLE);
                    close.setVisibility(View.GONE);
                    ++line2BtnCount;
                    break;
            }

            // Placeholders fill empty slots: e.g. delete only gives 1, showing both placeholders;
            // delete plus close gives 2, showing one; 0 leaves them as laid out.
            if (line2BtnCount >= 3) {
                replaceMent1.setVisibility(View.GONE);
                replaceMent2.setVisibility(View.GONE);
            } else if (line2BtnCount == 2) {
                replaceMent1.setVisibility(View.VISIBLE);
                replaceMent2.setVisibility(View.GONE);
            } else if (line2BtnCount == 1) {
                replaceMent1.setVisibility(View.VISIBLE);
                replaceMent2.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Called by the article's own like button; the dialog buttons are updated only if show()
         * has already bound them.
         */
        public void setLike(boolean isLike) {
            this.isLike = isLike;
            if (like == null || likeCancel == null)
                return;
            if (isLike) {
                like.setVisibility(View.GONE);
                likeCancel.setVisibility(View.VISIBLE);
            } else {
                like.setVisibility(View.VISIBLE);
                likeCancel.setVisibility(View.GONE);
            }
        }

        /**
         * The owner filter passes the creator id or null, the order flag maps to 0 or 1, and the
         * selection value goes through unchanged.
         */
        private void reload(int selection) {
            forumPostController.reload(isOwner ? ownerName : null, isReverse ? 0 : 1, // 0 逆序，1 顺序
                    1,
                    selection);
        }

    }

    /**
     * Gives the base class the like view built in onCreate.
     */
    @Override
    protected LikeView getLikeView() {
        return likeView;
    }
    
    /**
     * The share image index is fixed at 0.
     */
    @Override
    protected int getShareImageIndex() {
        return 0;
    }

    /**
     * Emoticon input events are forwarded to the comment controller, which owns the text box.
     */
    @Override
    public void onEmojiconClicked(Emoticon emoticon) {
        commentInputViewController.onEmojiconClicked(emoticon);
    }

    @Override
    public void onEmoticonBackspaceClicked(View v) {
        commentInputViewController.onEmoticonBackspaceClicked(v);
    }
    
    /**
     * Stickers are turned off for this page.
     */
    @Override
    public boolean needSticker() {
        return false;
    }
    
    @Override
    public void onStickerClicked(Sticker sticker) {
    }
}
