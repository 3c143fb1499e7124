/*
 * Turns a push notice JSON into a PushVO and routes it by its notice type. Article notices are
 * loaded, built into an Article and handed to the subclass through gotoArticle(CardMetaAtom).
 * Chat, system message, comment reply, coupon and contribution notices all go through the same
 * anonymous-user check. Order, shopper and group product notices open detail screens, using the
 * push's aid as the id. A parse failure, a null PushVO, a null notice type or a type the switch
 * does not list ends processing silently.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.service.ArticleInfoLoader;
import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacedDetailActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductDetailInfoActivity;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

/**
 * Subclasses supply only the article step; every other route is started from the held activity.
 */
public abstract class AttachedEventProcess {
    MetaParser metaParser;
    ZhiyueApplication application;
    Activity activity;
    /**
     * Gets the push directly when the current user is signed in and not anonymous, and is passed
     * to VenderLoader.checkAnonymous otherwise.
     */
    VenderLoader.AnonymousCheckCallback2 checkCallback2;

    public AttachedEventProcess(MetaParser metaParser, Activity activity, ZhiyueApplication application,
            VenderLoader.AnonymousCheckCallback2 checkCallback2) {
        super();
        this.metaParser = metaParser;
        this.application = application;
        this.activity = activity;
        this.checkCallback2 = checkCallback2;
    }

    public void process(String notice_json) {
        PushVO push = null;
        try {
            // A DataParserException is swallowed, so push stays null and the whole method becomes
            // a no-op.
            push = metaParser.toPushVo(notice_json);
        } catch (DataParserException e) {
            // do nothing
        }
        if (push != null) {
            // A null result is skipped, so notices of unknown type are dropped.
            NoticeType noticeType = NoticeType.getNoticeType(push.getType());
            if (noticeType != null) {
                switch (noticeType) {
                case ARTICLE:
                    gotoArticle(push.getArticleContent());
                    break;
                case CHATTING:
                    gotoChatting(push);
                    break;
                // 进入个人中心
                case SYSTEM_MESSAGE:
                case SYSTEM_COMMENT_REPLY:
                case COUPON:
                    gotoUserCenter(push);
                    break;
                // 我要投稿
                case CONTRIB:
                    gotoContrib(push);
                    break;
                case ORDER:
                    // ORDER and SHOPER open the same order screen and differ only in the type
                    // string, "1" here and "0" below.
                    gotoOrder(push, "1");
                    break;
                case SHOPER:
                    gotoOrder(push, "0");
                    break;
                case GROUP_PRODUCT_NOTICE:
                    gotoProduct(push);
                    break;
                }
            }
        }
    }

    private void gotoContrib(PushVO push) {
        gotoCheckVender(push);
    }

    private void gotoUserCenter(PushVO push) {
        gotoCheckVender(push);
    }

    private void gotoChatting(PushVO push) {
        gotoCheckVender(push);
    }

    private void gotoOrder(PushVO pushMsg, String type) {
        // The push's aid is reused as the order id, so an aid of 42 opens order "42".
        String orderId = Long.toString(pushMsg.getAid());
        if (StringUtils.isNotBlank(orderId)) {
            OrderPlacedDetailActivity.start(activity, orderId, type);
        }

    }

    private void gotoProduct(PushVO pushMsg) {
        String productId = Long.toString(pushMsg.getAid());
        if (StringUtils.isNotBlank(productId)) {
            OrderProductDetailInfoActivity.start(activity, productId, false, false);
        }
    }

    /**
     * A signed-in, non-anonymous user continues straight to the callback. A null user or an
     * anonymous one is first checked by VenderLoader using the app's nav and fixed-nav flags.
     */
    private void gotoCheckVender(PushVO push) {
        ZhiyueModel model = application.getZhiyueModel();
        User user = model.getUser();
        if (user != null && !user.isAnonymous()) {
            checkCallback2.onNotAnonymous(push);
        } else {
            VenderLoader.checkAnonymous(model, activity, checkCallback2, null, application.isNav(), application.isFixNav());
        }
    }

    /**
     * Loads the article detail for the notice's URL, builds an Article sized to the model's
     * maximum image width, and wraps it in a CardMetaAtom of type ARTICLE keyed by its item id. A
     * null detail, a parse error, a null Article or any build exception stops without navigating.
     */
    private void gotoArticle(final String finalUrl) {
        final ArticleInfoLoader articleLoader;
        final VoArticleDetail voArticle;

        try {
            articleLoader = new ArticleInfoLoader(application.getZhiyueModel());
            voArticle = articleLoader.loadArticle(finalUrl);
            if (null == voArticle)
                return;
        } catch (DataParserException e) {
            return;
        }

        final Article article;
        try {
            article = ArticleBuilder.make(voArticle, null, application.getHtmlParserImpl(), application.getZhiyueModel()
                    .getMaxArticleImageWidth());
            if (null == article)
                return;
        } catch (Exception e) {
            // Build failures are traced with the detail's id before giving up.
            if (null != voArticle) {
                ZhiyueEventTrace.foundArticleMakeException(voArticle.getId(), e);
            }
            return;
        }

        final CardMetaAtom atom = new CardMetaAtom(article.getItemId(), article, null, CardMetaAtom.ArticleType.ARTICLE);
        gotoArticle(atom);
    }

    /**
     * Called only after an Article was built successfully.
     */
    public abstract void gotoArticle(CardMetaAtom atom);

}
