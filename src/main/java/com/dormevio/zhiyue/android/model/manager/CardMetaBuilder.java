/*
 * Turns feed pages and clip pages into the card and article lists shown to the user. Each feed
 * item becomes one single-atom CardMeta. Its article is built with ArticleBuilder, and its clip
 * metadata is resolved from the given app clips, then from AppClipManager, or else built from the
 * item's clip info. Items whose article is null or throws are dropped. buildClipAndArticles pairs
 * a Clip carrying the page's next id with the page's articles, and the second buildCardMetaList
 * wraps already built articles for one clip.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ArticleWithNoteBvo;
import com.dormevio.zhiyue.android.api.model.meta.ClipInfo;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.model.meta.FeedItemBvo;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMeta;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

public class CardMetaBuilder {
	static final String TAG = "CardMetaBuilder";

	final ArticleAbstractTransform articleAbstractTransform;
	final HtmlParserImpl htmlParserImpl;
	final ArticleManager articleManager;
	final AppClipManager appClipManager;
	final ClipManager clipManager;
	/**
	 * Forwarded to ArticleBuilder for every article built here.
	 */
	int maxArticleImageWidthPixels;

	public CardMetaBuilder(ArticleManager articleManager, AppClipManager appClipManager,
						   ClipManager clipManager, ArticleAbstractTransform articleAbstractTransform,
						   HtmlParserImpl htmlParserImpl, final int imageWidth) {
		this.articleManager = articleManager;
		this.appClipManager = appClipManager;
		this.clipManager = clipManager;
		this.articleAbstractTransform = articleAbstractTransform;
		this.htmlParserImpl = htmlParserImpl;
		this.maxArticleImageWidthPixels = imageWidth;
	}

	public static class Result {
		final Clip clip;
		final ArrayList<Article> articles;
		final List<HeadLine> headLines;

		Result(Clip clip, ArrayList<String> articleIds,
			   List<HeadLine> headLines, ArrayList<Article> articles) {
			this.clip = clip;
			this.headLines = headLines;
			this.articles = articles;
		}

		public ArrayList<Article> getArticles() {
			return articles;
		}

		public List<HeadLine> getHeadLines() {
			return headLines;
		}

		public Clip getClip() {
			return clip;
		}
	}

	/*
	获得CardMeta
	 */
	public ArrayList<CardMeta> buildCardMetaList(List<FeedItemBvo> feedItems, List<ClipMeta> appClips,
												 boolean needSummary/*是否需要摘要*/, String currentTagId) {

		// Clips passed in by the caller are checked first. They are keyed by item id, which is
		// then looked up with each feed item's clip id.
		HashMap<String, ClipMeta> appClipMap = new HashMap<String, ClipMeta>(appClips != null ? appClips.size() : 0);

		if (appClips != null) {
			// enumerate all clips
			for (ClipMeta clip : appClips) {
				appClipMap.put(clip.getItemId(), clip);
			}
		}

		// feedItems must not be null.
		ArrayList<CardMeta> cardMetaList = new ArrayList<CardMeta>(feedItems.size());

		for (FeedItemBvo feedItemBvo : feedItems) {
			ArticleWithNoteBvo articleWithNoteBvo = feedItemBvo.getArticle();

			Article article;

			try {
				// The summary transform is passed only when needSummary is set. A null article
				// means an unsupported type and is skipped. Any exception is reported to event
				// tracing and the item is skipped, so one bad article does not abort the whole
				// list.
				article = ArticleBuilder.make(articleWithNoteBvo,
						needSummary ? articleAbstractTransform : null, htmlParserImpl,
						maxArticleImageWidthPixels);
				if (article == null) // 不支持的文章类型
					continue;
			} catch (Exception e) {
				// 防止bug影响用户阅读
				if (articleWithNoteBvo != null)
					ZhiyueEventTrace.foundArticleMakeException(articleWithNoteBvo.getId(), e);
				continue;
			}

			ClipInfo clipInfo = feedItemBvo.getClip();
			// Clip metadata is resolved in order: the caller's app clips, then AppClipManager's
			// clips, then a new meta built from the feed's clip info.
			ClipMeta clipMetaInApp = appClipMap.get(clipInfo.getClipId());
			if (clipMetaInApp == null) {
				clipMetaInApp = appClipManager.getAppClips().getClip(clipInfo.getClipId());
				if (clipMetaInApp == null)
					clipMetaInApp = ClipBuilder.build(clipInfo);
			}

			// An existing Clip for this id and tag is reused; otherwise a new one is made with no
			// next id. A reused clip whose meta is not the same object as the resolved one gets
			// the resolved meta.
			Clip clipInApp = clipManager.getClip(clipInfo.getClipId(), currentTagId);
			if (clipInApp == null) {
				clipInApp = new Clip(clipMetaInApp, null);
			}

			// check clip meta change
			if (clipInApp.getMeta() != clipMetaInApp && clipMetaInApp != null)
				clipInApp.setMeta(clipMetaInApp);

			// 每个条目一个CardMeta
			CardMeta cardMeta = new CardMeta(1);

			// Any nonzero hot value marks the card as hot, and the feed id becomes the atom id.
			CardMetaAtom cardMetaAtom = new CardMetaAtom(feedItemBvo.getHot() == 0 ? false : true,
					feedItemBvo.getFeedId(), article, clipInApp,
					CardMetaAtom.ArticleType.ARTICLE);
			cardMeta.add(cardMetaAtom);
			cardMetaList.add(cardMeta);
		}

		return cardMetaList;
	}


	/**
	 * Null entries are skipped. Each card uses the article's item id and is never marked hot.
	 */
	public ArrayList<CardMeta> buildCardMetaList(Clip clip, ArrayList<Article> articles) throws DataParserException, HttpException {

		ArrayList<CardMeta> cardMetaList = new ArrayList<CardMeta>(articles.size());
		for (Article article : articles) {
			if (article != null) {
				CardMeta cardMeta = new CardMeta(1);
				CardMetaAtom cardMetaAtom = new CardMetaAtom(false,
						article.getItemId(), article,
						clip, CardMetaAtom.ArticleType.ARTICLE);
				cardMeta.add(cardMetaAtom);
				cardMetaList.add(cardMeta);
			}
		}
		return cardMetaList;
	}

	/*
	获得Clip
	 */
	public Result buildClipAndArticles(ClipItemPage clipResult, String clipId, final boolean needSummary,
									   String currentTagId) {
		// When the page carries no clip info, the meta comes from the cached clip for this id and
		// tag, and stays null if none exists.
		ClipMeta clipMeta = null;
		// find the clip meta
		ClipInfo clipInfo = clipResult.getClip();
		if (clipInfo == null) {
			Clip clip = clipManager.getClip(clipId, currentTagId);
			if (clip != null)
				clipMeta = clip.getMeta();
		} else {
			clipMeta = ClipBuilder.build(clipInfo);
		}

		String nextId = clipResult.getNext();
		Clip clip = new Clip(clipMeta, nextId);

		//取出当前页面的文章
		List<VoArticleDetail> articles = clipResult.getArticles();

		ArrayList<String> articleIds = new ArrayList<String>(articles != null ? articles.size() : 0);
		ArrayList<Article> articleList = new ArrayList<Article>(articles != null ? articles.size() : 0);
		if (articles != null) {
			for (VoArticleDetail articleDetail : articles) {
				// Ids are recorded before building, so an article that throws still has its id
				// listed but is left out of the article list. A null result from make is added to
				// the list as is.
				articleIds.add(articleDetail.getId());
				Article article;
				try {
					article = ArticleBuilder.make(articleDetail, needSummary ? articleAbstractTransform : null,
							htmlParserImpl, maxArticleImageWidthPixels);
				} catch (Exception e) {
					// 防止bug影响用户阅读
					if (articleDetail != null)
						ZhiyueEventTrace.foundArticleMakeException(articleDetail.getId(), e);
					continue;
				}

				articleList.add(article);
			}
		}

		return new Result(clip, articleIds, clipResult.getHeadlines(), articleList);
	}

}
