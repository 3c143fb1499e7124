/*
 * Turns a server resource object into an AppResource. Each headline's item id, image id, title and
 * image info are copied into a new HeadLine. When the headline carries an article, it is built
 * through ArticleBuilder.make using the transform, parser and width held in the fields. A failure
 * while building one article is sent to the event trace and leaves only that headline without an
 * atom, so the rest of the list is still built.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.model.meta.AppResource;
import com.dormevio.zhiyue.android.api.model.meta.AppResourceBvo;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.api.model.meta.HeadLineBvo;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;

import java.util.ArrayList;
import java.util.List;

/**
 * 把服务器给的应用资源转成界面用的：头条的文章转成卡片
 */
public class AppResBuilder {

	final ArticleAbstractTransform articleAbstractTransform;
	final HtmlParserImpl htmlParserImpl;
	final int maxWidthPixels;

	public AppResBuilder(ArticleAbstractTransform articleAbstractTransform, HtmlParserImpl htmlParserImpl,
			int maxWidthPixels) {
		this.articleAbstractTransform = articleAbstractTransform;
		this.htmlParserImpl = htmlParserImpl;
		this.maxWidthPixels = maxWidthPixels;
	}

	/**
	 * A null headline list on the input stays null in the result rather than becoming an empty
	 * list; an empty input list gives an empty result list.
	 */
	public AppResource build(AppResourceBvo appResourceBvo) {
		List<HeadLine> headLines = null;
		List<HeadLineBvo> hl = appResourceBvo.getHl();
		if (hl != null) {
			headLines = new ArrayList<HeadLine>(hl.size());
			for (HeadLineBvo bvo : hl) {
				HeadLine headLine = new HeadLine();
				headLine.setItemId(bvo.getItemId());
				headLine.setImageId(bvo.getImageId());
				headLine.setTitle(bvo.getTitle());
				headLine.setImageInfo(bvo.getImageInfo());
				if (bvo.getArticle() != null) {
					try {
						// A built article is wrapped as an ARTICLE card atom keyed by the
						// headline's item id. A null result from make leaves the atom unset, and
						// the headline is still added below.
						Article article = ArticleBuilder.make(bvo.getArticle(), articleAbstractTransform,
								htmlParserImpl, maxWidthPixels);
						if (article != null) {
							headLine.setAtom(new CardMetaAtom(bvo.getItemId(), article, null,
									CardMetaAtom.ArticleType.ARTICLE));
						}
					} catch (Exception e) {
						// 防止bug影响用户阅读
						ZhiyueEventTrace.foundArticleMakeException(bvo.getArticle().getId(), e);
					}
				}
				headLines.add(headLine);
			}
		}
		return new AppResource(appResourceBvo, headLines);
	}
}
