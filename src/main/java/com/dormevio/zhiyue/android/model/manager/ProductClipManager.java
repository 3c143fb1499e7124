/*
 * Caches pages of product clip entries per clip and optional order in a TreeMap. The key is the
 * clip alone when the order is blank, otherwise clip + "_" + order, so clip "c" with order "new"
 * uses "c_new". loadNew fetches the first page only when the key has no cached items, and loadMore
 * fetches following pages from the cached next marker and appends them. Both filter the list and
 * then rebuild its headline objects. Each headline becomes a HeadLine carrying an article card
 * built by ArticleBuilder with the shared transforms and maximum image width.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.api.model.meta.HeadLineBvo;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.order.ProductClipMetas;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class ProductClipManager {

    final ZhiyueApi api;
    final ArticleAbstractTransform articleAbstractTransform;
    final HtmlParserImpl htmlParserImpl;
    final int maxArticleImageWidthPixels;

    ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
    final Map<String, ProductClipMetas> data = new TreeMap<String, ProductClipMetas>();

    public ProductClipManager(ZhiyueApi api, ArticleAbstractTransform articleAbstractTransform, HtmlParserImpl htmlParserImpl, int maxArticleImageWidthPixels) {
        this.api = api;
        this.articleAbstractTransform = articleAbstractTransform;
        this.htmlParserImpl = htmlParserImpl;
        this.maxArticleImageWidthPixels = maxArticleImageWidthPixels;
    }

    /**
     * Drops every cached clip at once.
     */
    public void clear() {
        data.clear();
    }

    /**
     * Removes one cache entry using the same key rule as getItems; a blank clip removes nothing.
     */
    public void clear(String clip, String order) {
        rwLocker.writeLock().lock();
        if (!StringUtils.isBlank(clip)) {
            if (StringUtils.isBlank(order)) {
                data.remove(clip);
            } else {
                data.remove(clip + "_" + order);
            }
        }
        rwLocker.writeLock().unlock();
    }

    /**
     * A cached entry with items skips the request. Otherwise the first page at offset "0" is
     * fetched, filtered and given built headlines before it is stored. An empty or null response
     * is returned but not cached, so the next call requests again.
     */
    public ProductClipMetas loadNew(String clip, String order, String lbs,
                                String size, String productType, String nextStatus) throws HttpException,
            DataParserException {
        ProductClipMetas rets = getItems(clip, order);
        if (rets != null && rets.size() > 0) {

        } else {
            rets = api.getProductClip(clip, order, lbs, "0", size, productType, nextStatus);
            if (rets != null) {
                rets.filter();
                genHeadLineList(rets);
            }
            try {
                rwLocker.writeLock().lock();
                if (rets != null && rets.size() > 0) {
                    putItems(clip, order, rets);
                }
            } catch (Throwable e) {
                rwLocker.writeLock().unlock();
                return rets;
            }
            rwLocker.writeLock().unlock();
        }
        return rets;
    }

    /**
     * Returns null for a blank clip; a blank order selects the entry stored under the clip alone.
     */
    public ProductClipMetas getItems(String clip, String order) {
        try {
            rwLocker.readLock().lock();
            if (StringUtils.isBlank(clip)) {
                return null;
            }
            if (StringUtils.isBlank(order)) {
                return data.get(clip);
            } else {
                return data.get(clip + "_" + order);
            }
        } finally {
            rwLocker.readLock().unlock();
        }
    }

    /**
     * Stores without taking rwLocker; loadNew calls it while already holding the write lock. A
     * blank clip stores nothing.
     */
    public void putItems(String clip, String order,
                         ProductClipMetas items) {
        if (StringUtils.isBlank(clip)) {
        } else {
            if (StringUtils.isBlank(order)) {
                data.put(clip, items);
            } else {
                data.put(clip + "_" + order, items);
            }
        }
    }

    /**
     * With nothing cached, this falls back to loadNew with next status "0" and returns its size.
     * With a next marker at or below zero, it returns 0 without a request. Otherwise the next page
     * is appended to the cached entry, and only the count of that page is returned.
     */
    public int loadMore(String clip, String order, String lbs, String size,
                        String productType, String nextStatus) throws HttpException,
            DataParserException {
        int ret = 0;
        ProductClipMetas cur = getItems(clip, order);
        if (cur == null) {
            ProductClipMetas loaded = loadNew(clip, order, lbs, size, productType, "0");
            ret = loaded == null ? 0 : loaded.size();
        } else if (cur.getLongNext() <= 0) {
        } else {
            ProductClipMetas rets = api.getProductClip(clip, order, lbs, cur.getNext(),
                    size, productType, nextStatus);
            try {
                rwLocker.writeLock().lock();
                cur = getItems(clip, order);
                // A page is merged when it has items or at least a non-blank next marker, so the
                // marker can still advance past an empty page.
                if (rets != null
                        && (rets.size() > 0 || StringUtils.isNotBlank(rets
                        .getNext()))) {
                    cur.getItems().addAll(rets.getItems());
                    cur.setNext(rets.getNext());
                }
                // Filtering and the headline rebuild run over the whole merged list on every call,
                // even when nothing was appended.
                cur.filter();
                genHeadLineList(cur);
                ret = rets == null ? 0 : rets.size();
            } finally {
                rwLocker.writeLock().unlock();
            }
        }
        return ret;
    }

    /**
     * Replaces the built headline list each time, with an empty list when the response has no
     * headlines.
     */
    private void genHeadLineList(ProductClipMetas rets) {
        List<HeadLineBvo> items = rets.getHeadline();
        ArrayList<HeadLine> list = new ArrayList<>();

        if (items != null) {
            for (HeadLineBvo item : items) {
                list.add(build(item));
            }
        }
        rets.setHeadlineBuilded(list);
    }

    /**
     * Copies the plain fields first; if building the article or card throws, the headline is still
     * returned, without an atom.
     */
    private HeadLine build(HeadLineBvo headlineBvo) {
        HeadLine headLine = new HeadLine();
        headLine.setItemId(headlineBvo.getItemId());
        headLine.setImageId(headlineBvo.getImageId());
        headLine.setTitle(headlineBvo.getTitle());
        headLine.setImageInfo(headlineBvo.getImageInfo());
        VoArticleDetail articleDetail = headlineBvo.getArticle();
        try {
            Article article = ArticleBuilder.make(articleDetail,
                    articleAbstractTransform, htmlParserImpl, maxArticleImageWidthPixels);
            CardMetaAtom cardMetaAtom = new CardMetaAtom(article.getItemId(),
                    article, null, CardMetaAtom.ArticleType.HEADLINE);
            headLine.setAtom(cardMetaAtom);
        } catch (Exception e) {
        }

        return headLine;
    }
}
