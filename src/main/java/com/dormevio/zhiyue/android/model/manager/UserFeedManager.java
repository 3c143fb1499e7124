/*
 * Keeps one user feed as a CardLink under the clip id "user_feeds_clip_id", together with the
 * next-page cursor userFeedNext; both are guarded by a read-write lock. getNew and getNewRemote
 * reset the cursor and replace the list with the first page. getMore appends the next page.
 * ifNullThenSetUserFeed seeds the list from feeds already at hand, but only when nothing is loaded
 * yet. Each fetch turns items into cards through CardMetaBuilder and may also advance the stored
 * update time of clip "1001" for the current user.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.FeedItemBvo;
import com.dormevio.zhiyue.android.api.model.meta.VoUserFeeds;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMeta;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class UserFeedManager {
    /**
     * Guards cardLink and userFeedNext. Each public method that fetches or changes them holds the
     * write lock for the whole call, including the API request, so fetches for this feed run one
     * at a time.
     */
    ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
    final ZhiyueApi api;
    final ClipManager clipManager;
    final ArticleManager articleManager;
    boolean needSummary;
    CardMetaBuilder cardMetaBuilder;

    public UserFeedManager(ZhiyueApi api, AppClipManager appClipManager, ClipManager clipManager,
                           ArticleManager articleManager, ArticleAbstractTransform articleAbstractTransform,
                           HtmlParserImpl htmlParserImpl, int maxArticleImageWidthPixels, boolean needSummary) {
        this.api = api;
        this.clipManager = clipManager;
        this.articleManager = articleManager;
        this.needSummary = needSummary;
        this.cardMetaBuilder = new CardMetaBuilder(this.articleManager, appClipManager, this.clipManager, articleAbstractTransform, htmlParserImpl, maxArticleImageWidthPixels);
    }

    /**
     * Creates the link on first use and reuses it afterwards; getData returns null until something
     * has called this.
     */
    private CardLink grabCardLink() {
        if (cardLink == null) {
            cardLink = new CardLink("user_feeds_clip_id");
        }

        return cardLink;
    }

    CardLink cardLink = null;

    public CardLink getData() {
        try {
            rwLocker.readLock().lock();
            return cardLink;
        } finally {
            rwLocker.readLock().unlock();
        }
    }

    /**
     * Cursor for the next page: null means start from the first page, and "-1" means no more pages
     * exist.
     */
    String userFeedNext = null;

    /**
     * Seeds only while no cursor is held and the list has no first card, so feeds passed in after
     * a successful load are ignored.
     */
    public void ifNullThenSetUserFeed(VoUserFeeds voUserFeeds) {
        try {
            rwLocker.writeLock().lock();
            if (userFeedNext == null
                    && grabCardLink().first() == null) {
                appendUserFeeds(voUserFeeds, false);
            }
        } finally {
            rwLocker.writeLock().unlock();
        }
    }

    public CardLink getNew(ContentProviderTemplateMethod.ExcuteTrace trace) throws DataParserException, HttpException, NetworkUnusableException, IOException {
        try {
            rwLocker.writeLock().lock();
            return getNew(ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST, trace);
        } finally {
            rwLocker.writeLock().unlock();
        }
    }

    /**
     * Performs the same remote-first head fetch as getNew.
     */
    public CardLink getNewRemote(ContentProviderTemplateMethod.ExcuteTrace trace) throws DataParserException, HttpException, NetworkUnusableException, IOException {
        try {
            rwLocker.writeLock().lock();
            return getNew(ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST, trace);
        } finally {
            rwLocker.writeLock().unlock();
        }
    }

    /**
     * Returns -1 when the cursor is "-1", otherwise the number of cards gained. Example: 20 cards
     * before and 32 after the remote-only fetch gives 12; a page with no items gives 0.
     */
    public int getMore(ContentProviderTemplateMethod.ExcuteTrace trace) throws DataParserException, HttpException, NetworkUnusableException, IOException {
        try {
            rwLocker.writeLock().lock();
            if (userFeedNext != null && userFeedNext.equals("-1"))
                return -1; // 特殊的next表示结束
            int start = grabCardLink().size();
            int end = getUserFeed(true, ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, trace).size();
            return end - start;
        } finally {
            rwLocker.writeLock().unlock();
        }
    }

    /**
     * Clearing the cursor makes getUserFeed request the first page, and passing tail as false
     * makes the result replace the list instead of extending it.
     */
    private CardLink getNew(ContentProviderTemplateMethod.ExcuteType type, ContentProviderTemplateMethod.ExcuteTrace trace) throws DataParserException, HttpException, NetworkUnusableException, IOException {
        userFeedNext = null;
        return getUserFeed(false, type, trace);
    }

    private CardLink getUserFeed(boolean tail, ContentProviderTemplateMethod.ExcuteType type, ContentProviderTemplateMethod.ExcuteTrace trace) throws HttpException, DataParserException, NetworkUnusableException, IOException {
        checkCardLink();
        // Once no more pages exist, no request is made; the link's next is set to "-1" and the
        // current list is returned.
        if (userFeedNext != null && userFeedNext.equals("-1")) {
            grabCardLink().setNext(userFeedNext);
            return grabCardLink();
        }

        VoUserFeeds userFeeds = api.getUserFeeds(userFeedNext, type, trace);

        // 更新到最新时间
        if (userFeeds != null && userFeeds.getLastUpdate() > 0) {

            // The feed's lastUpdate advances clip "1001"'s stored time only if it is newer than
            // the stored time and a user is cached; the update is recorded under that user's id.
            String clipId = "1001";
            if (clipManager.appCountsManager.getOldClipUpdateTime(clipId) < userFeeds.getLastUpdate() && clipManager.userManager.getUser() != null)
                clipManager.appCountsManager.updateClipTime(clipManager.userManager.getUser().getId(), clipId, "" + userFeeds.getLastUpdate());
        }

        appendUserFeeds(userFeeds, tail);
        checkCardLink();
        return grabCardLink();
    }

    /**
     * The cursor and cards change only when the page has items. On a head load, reset clears the
     * list before the new cards are added in front. Headlines are replaced on every head load, and
     * next is set from the page even when it has no items.
     */
    private void appendUserFeeds(VoUserFeeds voUserFeeds, boolean tail) {
        if (voUserFeeds != null) {
            List<FeedItemBvo> items = voUserFeeds.getItems();
            if (items != null && items.size() > 0) {
                userFeedNext = voUserFeeds.getNext();

                ArrayList<CardMeta> list = cardMetaBuilder.buildCardMetaList(items, voUserFeeds.getColumns(), needSummary, null);
                if (tail) {
                    grabCardLink().append(list);
                } else {
                    grabCardLink().articleIds();
                    grabCardLink().reset();
                    grabCardLink().addBeforeHead(list);
                }
            }

            if (!tail) {
                grabCardLink().setHeadLines(voUserFeeds.getHeadlines());
            }

            grabCardLink().setNext(voUserFeeds.getNext());

        }
    }

    /**
     * Runs the link's own check, and only when a link already exists; getUserFeed calls it before
     * and after each fetch.
     */
    private void checkCardLink() {
        if (cardLink != null)
            cardLink.check();
    }
}
