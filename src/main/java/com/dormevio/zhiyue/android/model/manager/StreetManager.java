/*
 * Caches street listings per type string in a TreeMap guarded by a read-write lock. When nothing
 * with products is cached for a type, the first page is loaded from the API; later pages are
 * appended using the stored next cursor. After each load the listing is filtered. On the first
 * load its headline items are also turned into HeadLine objects, each carrying a HEADLINE card
 * built from its article detail. loadMore falls back to loadNew when nothing is cached for the
 * type, so callers can page without calling loadNew first.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.api.model.meta.HeadLineBvo;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.exception.GetClipFailedException;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.order.StreetMeta;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class StreetManager {
    public final static String APP_STREET_TYPE_SELECTED = "1";// 精选
    public final static String APP_STREET_TYPE_GROUP = "2";// 拼团
    final int maxArticleImageWidthPixels;
    /**
     * Guards data. getItems takes the read lock, while clear(String), the store in loadNew and the
     * merge in loadMore take the write lock.
     */
    ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
    final ZhiyueApi api;

    public StreetManager(ZhiyueApi api,
                         ArticleAbstractTransform articleAbstractTransform,
                         HtmlParserImpl htmlParserImpl, int maxArticleImageWidthPixels) {
        this.api = api;
        this.articleAbstractTransform = articleAbstractTransform;
        this.htmlParserImpl = htmlParserImpl;
        this.maxArticleImageWidthPixels = maxArticleImageWidthPixels;
    }

    final ArticleAbstractTransform articleAbstractTransform;
    final HtmlParserImpl htmlParserImpl;
    /**
     * Keyed by type string; a blank type is never stored or looked up.
     */
    final Map<String, StreetMeta> data = new TreeMap<String, StreetMeta>();

    /**
     * Empties the cache for every type at once, so the next loadNew for any type goes to the API.
     */
    public void clear() {
        data.clear();
    }

    public void clear(String type) {
        rwLocker.writeLock().lock();
        try {
            if (!StringUtils.isBlank(type)) {
                data.remove(type);
            }
        } finally {
            rwLocker.writeLock().unlock();
        }
    }

    /**
     * Returns the cached listing when it has at least one product. Otherwise it fetches page "0",
     * remote-first or local-first as isRemote says, then filters it and builds its headlines. The
     * result is cached only if it still has products after filtering, so an empty page is returned
     * but fetched again on the next call. The fetch runs before the write lock is taken, so two
     * callers may both fetch, and the later store wins.
     */
    public StreetMeta loadNew(String type, String city, String loc, boolean isRemote,
                              ContentProviderTemplateMethod.ExcuteTrace trace)
            throws NetworkUnusableException, IOException,
            GetClipFailedException, DataParserException, HttpException {
        StreetMeta items = getItems(type);
        // 没有已缓存的数据时重新加载
        if (items == null || items.getProducts() == null
                || items.getProducts().size() <= 0) {
            if (isRemote) {
                items = api.getAppStreet(
                        type, "0", city, loc, ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST, trace);
            } else {
                items = api.getAppStreet(
                        type, "0", city, loc, ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, trace);
            }

            /** 过滤数据 */
            items.filter();
            genHeadLineList(items);

            try {
                // Any Throwable raised while storing is discarded, so the caller still gets the
                // fetched items even when caching them fails.
                rwLocker.writeLock().lock();
                if (items != null && items.getProducts() != null
                        && items.getProducts().size() > 0) {
                    putItems(type, items);
                }
            } catch (Throwable e1) {
            } finally {
                rwLocker.writeLock().unlock();
            }
        }

        return items;
    }

    /**
     * A blank type yields null, which loadNew and loadMore both treat as nothing cached.
     */
    public StreetMeta getItems(String type) {
        try {
            rwLocker.readLock().lock();
            if (StringUtils.isBlank(type))
                return null;
            return data.get(type);
        } finally {
            rwLocker.readLock().unlock();
        }
    }

    /**
     * Takes no lock itself; loadNew calls it while holding the write lock.
     */
    public void putItems(String type, StreetMeta items) {
        if (StringUtils.isBlank(type))
            return;
        data.put(type, items);
    }

    /**
     * Returns the total product count of the listing after the call, not the number added.
     * Example: with 20 cached and a next page of 10 products, the result is 30, less whatever
     * filter removes. With nothing cached, it loads the first page remote-first and returns that
     * page's size. If getLongNext() is zero or less, no request is made and 0 is returned.
     */
    public int loadMore(String type, String city, String loc,
                        ContentProviderTemplateMethod.ExcuteTrace trace) throws NetworkUnusableException, IOException,
            GetClipFailedException, DataParserException, HttpException {
        StreetMeta items = getItems(type);
        int num = 0;
        if (items == null) {
            items = loadNew(type, city, loc, true, trace);
            num = (items != null && items.getProducts() != null ? items
                    .getProducts().size() : 0);
        } else if (items.getLongNext() > 0) {
            StreetMeta loadmore = api.getAppStreet(type,
                    items.getNext(), city, loc, ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, trace);
            try {

                rwLocker.writeLock().lock();
                // The page is merged when it has products or a non-blank next cursor, so a page
                // carrying only a cursor still advances next. An empty page with no cursor leaves
                // items untouched.
                if (loadmore != null
                        && ((loadmore.getProducts() != null
                        && loadmore.getProducts().size() > 0)
                        || StringUtils
                        .isNotBlank(loadmore.getNext()))) {
                    if (loadmore.getProducts() != null) {
                        items.getProducts().addAll(loadmore.getProducts());
                    }
                    items.setNext(loadmore.getNext());
                }

                /** 过滤数据 */
                items.filter();

                // Counted after the whole merged list has been filtered again, so entries the
                // filter drops reduce the total.
                num = (items != null && items.getProducts() != null ? items
                        .getProducts().size() : 0);
            } finally {
                rwLocker.writeLock().unlock();
            }
        }
        return num;
    }

    /**
     * Always sets a headline list, which is empty when the listing has no headline items.
     */
    private void genHeadLineList(StreetMeta streetMeta) {
        List<HeadLineBvo> hl = streetMeta.getHl();
        ArrayList<HeadLine> tmp = new ArrayList<>();
        if (hl != null) {
            for (HeadLineBvo bvo : hl) {
                tmp.add(build(bvo));
            }
        }
        streetMeta.setHeadlineBuilded(tmp);
    }

    /**
     * The display fields are copied first, so the HeadLine is still returned when building the
     * article fails. In that case the exception from ArticleBuilder or the card constructor is
     * discarded and the atom stays unset.
     */
    private HeadLine build(HeadLineBvo item) {
        HeadLine result = new HeadLine();
        result.setItemId(item.getItemId());
        result.setImageId(item.getImageId());
        result.setTitle(item.getTitle());
        result.setImageInfo(item.getImageInfo());
        VoArticleDetail detail = item.getArticle();
        try {
            Article article = ArticleBuilder.make(detail, articleAbstractTransform,
                    htmlParserImpl, maxArticleImageWidthPixels);
            CardMetaAtom atom = new CardMetaAtom(article.getItemId(), article, null, CardMetaAtom.ArticleType.HEADLINE);
            result.setAtom(atom);
        } catch (Exception e) {
        }
        return result;
    }
}
