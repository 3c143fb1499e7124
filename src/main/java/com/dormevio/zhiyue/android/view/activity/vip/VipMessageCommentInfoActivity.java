/*
 * Shows one VIP message-center comment and lets the user reply to it or open the article or
 * contribution it points to. The comment includes the sender's avatar, name, level and time, plus
 * a voice clip, text or images. The static start method passes the Message as a JSON intent extra,
 * and onCreate parses it back, builds the image fetcher and audio map, then has the inner
 * CommentView fill the layout and wire its handlers. Replies go through a
 * CommentInputViewController that stays hidden until the reply button is tapped, and the emoticon
 * and backspace events from the input fragments are forwarded to it. The footer button bar is made
 * invisible when the reply input opens and shown again when a comment is posted or the body is
 * touched.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.meta.message.Message;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmoticonGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmotionInputFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.StickerGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonTextView;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputView;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewController;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.widget.AudioView;

import java.util.ArrayList;
import java.util.List;

public class VipMessageCommentInfoActivity extends FrameActivity implements EmoticonGridFragment.OnEmojiconClickedListener, EmotionInputFragment.OnEmoticonBackspaceClickedListener, StickerGridFragment.OnStickerClickedListener {

    /**
     * Intent extra key holding the Message serialized as JSON by start and parsed back in
     * onCreate.
     */
    static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    ZhiyueApplication application;
    ZhiyueScopedImageFetcher zhiyueScopedImageFetcher;
    CommentInputViewController commentInputController;
    /**
     * Request code that onActivityResult answers by turning on the input controller's sns-bind
     * display.
     */
    static final int LOGIN_FOR_COMMENT_FLAG = 1;
    /**
     * Play state for this screen's voice clip; it is registered with CommentView and recycled in
     * onPause.
     */
    AudioPlayMap audioPlayMap;

    /**
     * A null message, or one that fails to serialize, still starts the activity, just without the
     * extra.
     */
    public static void start(Context context, Message message) {
        Intent intent = new Intent(context, VipMessageCommentInfoActivity.class);
        if (null != message) {
            try {
                String mess = JsonWriter.writeValue(message);
                intent.putExtra(EXTRA_MESSAGE, mess);
            } catch (Exception e) {
                e.getMessage();
            }
        }
        context.startActivity(intent);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login request code is handled here; any other result goes only to the
        // superclass.
        switch (requestCode) {
            case LOGIN_FOR_COMMENT_FLAG: {
                commentInputController.setSnsBindShow(true);
            }
            break;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initSlidingMenu and before any findViewById lookup below
        // or in CommentView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_message_center_comment_info);
        initSlidingMenu();
        menu.setTouchModeAbove(0);

        // If parsing throws, finish() is requested but onCreate keeps going with a null message;
        // CommentView.initView then sees null, calls finish again and returns before touching any
        // view.
        Message message = null;
        try {
            String stringExtra = getIntent().getStringExtra(EXTRA_MESSAGE);
            message = JsonParser.getValueEx(stringExtra, Message.class);
        } catch (Exception e) {
            finish();
        }
        // These must exist before CommentView is created, because its field initializer reads
        // application and initView uses the fetcher and audioPlayMap.
        application = (ZhiyueApplication) getActivity().getApplication();
        zhiyueScopedImageFetcher = application.createScopedImageFetcher();
        audioPlayMap = new AudioPlayMap();
        new CommentView().initView(message);

        View comment = findViewById(R.id.start_comment);
        // The input view gets an empty article id; the real target id is handed over per reply
        // through ReplyMeta when the reply button is tapped.
        String articleId = "";
        RelativeLayout start_record = (RelativeLayout) findViewById(R.id.lay_start_record);
        RelativeLayout lay_cancel_record = (RelativeLayout) findViewById(R.id.lay_cancel_record);

        CommentInputView commentInputView = new CommentInputView(comment, articleId, start_record, lay_cancel_record);
        commentInputController = new CommentInputViewController(commentInputView, 1, true, null);
        // The input starts hidden so the footer button bar is what the user sees first.
        commentInputController.setVisible(false);
        commentInputController.setCallback(new CommentInputViewController.Callback() {
            @Override
            public void onNewComment(ActionMessage articleActionReplyBvo) {
                // After a comment is posted the footer bar is brought back; the input controller's
                // own visibility is not changed here.
                findViewById(R.id.lay_footer_btn).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Recycling the shared play map on pause ties audio resources to the foreground lifetime
        // of this screen.
        audioPlayMap.recycle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the bitmaps that CommentView loaded into the avatar and into every image child
        // of post_images.
        ImageWorker.recycleImageView((ImageView) findViewById(R.id.creatorAvatar));
        ImageWorker.recycleImageViewChilds(findViewById(R.id.post_images));
    }

    @Override
    public boolean needSticker() {
        // Stickers are not offered on this screen, which matches the empty onStickerClicked
        // handler.
        return false;
    }

    @Override
    public void onEmojiconClicked(Emoticon emoticon) {
        // Emoticon picks and backspaces from the input fragments are passed straight to the
        // comment controller, which owns the text field.
        commentInputController.onEmojiconClicked(emoticon);
    }

    @Override
    public void onStickerClicked(Sticker sticker) {
    }

    @Override
    public void onEmoticonBackspaceClicked(View view) {
        commentInputController.onEmoticonBackspaceClicked(view);
    }

    /**
     * Binds the AudioView play, pause, continue, length and progress widgets to the layout's voice
     * section. As an inner class it reads the activity's application, fetcher, audio map and input
     * controller directly.
     */
    class CommentView extends AudioView {

        /**
         * Built when CommentView is constructed, so application must already be set, which
         * onCreate does first.
         */
        ArticleJumper articleJumper = new ArticleJumper(getActivity(), application.showAd());

        CommentView() {

            // The inherited widget fields must be bound before initDefaultAnimation and before
            // registePlayEvent resets the player state.
            root = findViewById(R.id.post_voice);
            playButton = (ImageView)findViewById(R.id.btn_play);
            pauseButton = (ImageView)findViewById(R.id.btn_pause);
            continueButton = (ImageView)findViewById(R.id.btn_continue);
            audioSecond = (EmoticonTextView)findViewById(R.id.comment_length);
            progressBar = (ProgressBar)findViewById(R.id.progressBar);

            initDefaultAnimation(getActivity());
        }

        private void initView(final Message message) {
            if (message == null) {
                finish();
                return;
            }
            // The avatar is loaded only for a non-blank URL; otherwise the layout's default image
            // stays.
            if (StringUtils.isNotBlank(message.getUser().getAvatar())){
                zhiyueScopedImageFetcher.loadCroppedAvatar(message.getUser().getAvatar(), 0, 0, (ImageView) findViewById(R.id.creatorAvatar));
            }
            ((TextView) findViewById(R.id.creatorName)).setText(message.getUser().getName());
            ((TextView) findViewById(R.id.owner_user_level)).setText(String.format(getString(R.string.level_text), message.getUser().getLevel()));
            ((TextView) findViewById(R.id.creatorFlag)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.publish_date)).setText(DateUtils.friendDate(message.getTime()));
            final EmoticonTextView post_text = (EmoticonTextView) findViewById(R.id.post_text);
            LinearLayout post_voice = (LinearLayout) findViewById(R.id.post_voice);
            LinearLayout post_images = (LinearLayout) findViewById(R.id.post_images);
            // An audio message never shows images. On API 12 (HONEYCOMB_MR1) and later the player
            // replaces the text; older devices get a notice string in the text view instead.
            if (null != message.getAudio()) {
                post_images.setVisibility(View.GONE);

                int sdkVersion = SystemManagers.sdkVersion();
                if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR1) {

                    // No press key and a non-temporary clip: the player is keyed only by the audio
                    // id within audioPlayMap.
                    registePlayEvent(getActivity(), audioPlayMap, null, message.getAudio().getId(), false);
                    post_text.setVisibility(View.GONE);
                    post_voice.setVisibility(View.VISIBLE);
                    setAudioLength(AudioRecorder.formatSecond(message.getAudio().getSeconds()));
                } else {
                    post_text.setVisibility(View.VISIBLE);
                    post_voice.setVisibility(View.GONE);
                    post_text.setText(R.string.voice_view_system_version_too_low);
                }
            } else {
                // For non-audio messages, a blank msg hides the text view entirely rather than
                // showing an empty line.
                if (StringUtils.isNotBlank(message.getMsg())) {
                    post_text.setText(message.getMsg());
                    post_text.setVisibility(View.VISIBLE);
                } else {
                    post_text.setVisibility(View.GONE);
                }
                post_voice.setVisibility(View.GONE);

                // Images appear only when the application allows article images. The images field
                // is a ";"-separated list of ids, e.g. "a;b" gives two screen-width URLs that open
                // the viewer at positions 0 and 1.
                boolean isArticleNeedImage = application.isArticleNeedImage();
                if (isArticleNeedImage) {
                    String[] uuids = null;
                    if (StringUtils.isNotBlank(message.getImages())) {
                        uuids = StringUtils.split(message.getImages(), ";");
                    }
                    if (uuids != null && uuids.length > 0) {
                        // The full URL list is built before any thumbnail so that each thumbnail's
                        // click can open the viewer on the whole set at its own index.
                        final List<String> imageUrls = new ArrayList<String>(uuids.length);
                        for (String uuid : uuids) {
                            imageUrls.add(ZhiyueUrl.genImageUrl0(uuid, application.getSystemManager().getDisplayMetrics().widthPixels, 0));
                        }
                        int offset = 0;
                        for (String uuid : uuids) {
                            // A final copy is needed because the anonymous listener cannot capture
                            // offset, which keeps changing in the loop.
                            final int finalOffset = offset;
                            ImageView imageView = inflateImageView(uuid);
                            imageView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    ImgViewerActivityFactory.start(getActivity(), imageUrls, finalOffset, null, null, null,false);
                                }
                            });
                            post_images.addView(imageView);
                            ++offset;
                        }
                    }

                    // The container is made visible even when the message has no image ids, in
                    // which case it simply stays empty.
                    post_images.setVisibility(View.VISIBLE);
                } else {
                    post_images.setVisibility(View.GONE);
                }
            }

            // On each finger-down in the body, the keyboard and reply input are hidden and the
            // footer bar returns. Returning false lets the touch still reach the views underneath.
            findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                        ViewUtils.hideSoftInputMode(view , getActivity() , true);
                        commentInputController.setVisible(false);
                        findViewById(R.id.lay_footer_btn).setVisibility(View.VISIBLE);
                    }
                    return false;
                }
            });

            findViewById(R.id.text_begin_reply).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Long names are cut for the reply hint, e.g. a 12-character name keeps its
                    // first 10 characters followed by "..".
                    String text = message.getUser().getName();
                    if (text.length() > 10) {
                        text = text.substring(0, 10) + "..";
                    }
                    String hint = "回复 " + text + "：";
                    String articleId = "";
                    // A contribution takes precedence over an article; with neither, the reply is
                    // sent with an empty article id.
                    if (null != message.getContrib()) {
                        articleId = message.getContrib().getId();
                    } else if (null != message.getArticle()) {
                        articleId = message.getArticle().getId();
                    }
                    commentInputController.setVisible(true);
                    commentInputController.beginReplyMeta(new CommentInputViewController.ReplyMeta(hint, articleId, message.getId()));
                    // INVISIBLE hides the footer but keeps its layout space, so the content above
                    // does not shift.
                    findViewById(R.id.lay_footer_btn).setVisibility(View.INVISIBLE);
                }
            });

            findViewById(R.id.text_goto_article).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A contribution opens through gotoOri with the current user's block-comment
                    // value; otherwise an article opens by id through the jumper; with neither,
                    // the tap does nothing.
                    if (null != message.getContrib()) {
                        gotoOri(getActivity(), message.getContrib(), application.getZhiyueModel().getUser().getBlockComment());
                    } else if (null != message.getArticle()) {
                        String aid = message.getArticle().getId();
                        articleJumper.gotoArticleAction(aid);
                    }
                }

            });
        }


        private ImageView inflateImageView(final String uuid) {

            // Each thumbnail starts as a square of screen width minus 70dp, with height capped at
            // twice that. For example, 1080px at density 3 gives 870x870 and a cap of 1740.
            DisplayMetrics metrics = application.getDisplayMetrics();
            final int widthHeight = (int) (metrics.widthPixels - 70 * metrics.density);
            final int limitHeight = widthHeight * 2;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthHeight, widthHeight);
            params.setMargins(0, (int) (5 * metrics.density), 0, 0);

            final ImageView imageShow = new ImageView(getActivity());
            imageShow.setLayoutParams(params);
            imageShow.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageShow.setFocusable(false);
            zhiyueScopedImageFetcher.loadImage(uuid, widthHeight, limitHeight, imageShow, new ImageWorker.ImageQuery.Callback() {
                @Override
                public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
                    if (bitmap != null) {
                        imageShow.getLayoutParams().width = widthHeight;
                        // Height follows the bitmap's aspect ratio at the fixed width, e.g. a
                        // 1000x2500 bitmap gives 870*2500/1000 = 2175, which the cap cuts to 1740.
                        // A null bitmap keeps the square size.
                        int computeHeight = widthHeight * bitmap.getHeight() / bitmap.getWidth();
                        if (computeHeight > limitHeight) {
                            computeHeight = limitHeight;
                        }
                        imageShow.getLayoutParams().height = computeHeight;
                    }
                }
            });
            return imageShow;
        }

        /**
         * Replaces the play metadata with one for this clip and resets the controls so they start
         * in their initial state.
         */
        @Override
        public void registePlayEvent(Context context, AudioPlayMap playMap, String pressKey, String audioId, boolean isTem) {
            super.playMeta = new AudioPlayMeta(context, playMap, pressKey, audioId, isTem);
            resetState();
        }

        /**
         * A contribution with no user builds with an empty name and avatar and level 0. If
         * toArticle yields null nothing opens; otherwise like and share are enabled when their
         * article flags equal 1.
         */
        private void gotoOri(Activity activity, ContribBvo contribBvo, int n) {
            String creatorName = "";
            String creatorAvatar = "";
            int creatorLevel = 0;
            if (contribBvo.getUser() != null) {
                if (StringUtils.isNotBlank(contribBvo.getUser().getName())) {
                    creatorName = contribBvo.getUser().getName();
                }
                if (StringUtils.isNotBlank(contribBvo.getUser().getAvatar())) {
                    creatorAvatar = contribBvo.getUser().getAvatar();
                }
                creatorLevel = contribBvo.getUser().getLevel();
            }
            ContribItem contrib = ContribItem.build(contribBvo, application.getHtmlParserImpl(), creatorName, creatorLevel, creatorAvatar, n, 0);
            Article article = contrib.toArticle();
            if (article != null) {
                CardMetaAtom atom = new CardMetaAtom(article.getItemId(), article, null, CardMetaAtom.ArticleType.COMMUNITY);
                ArticleActivityFactory.start(activity, article.getTitle(), atom, article.getLikeAble() == 1, article.getShare() == 1, false, true, false, ArticleActivityFactory.ShowType.NORMAL, article.getAction());
            }
        }
    }
}
