/*
 * Fetches an article's detail JSON by id through the shared ZhiyueModel, and parses such JSON into
 * a VoArticleDetail with a parser the instance keeps; a caller gets the text from getArticleJson
 * and then passes it to loadArticle.
 */
package com.dormevio.zhiyue.android.service;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import org.apache.http.HttpException;

public class ArticleInfoLoader {

	private final ZhiyueModel zhiyueModel;

	private final MetaParser metaParser = new MetaParser(new JsonParser());

	public ArticleInfoLoader(ZhiyueModel zhiyueModel) {
		super();
		this.zhiyueModel = zhiyueModel;
	}

	public VoArticleDetail loadArticle(String articleJson)
			throws DataParserException {

		VoArticleDetail detail = null;

		// Null or empty text gives null without parsing, so a null from getArticleJson passes
		// through as a null detail.
		if (articleJson != null && articleJson.length() > 0) {
			detail = metaParser.toArticleDetail(articleJson);
		}

		return detail;

	}

	public String getArticleJson(String articleId) {

		// HTTP and parse failures are printed and turned into a null return instead of being
		// thrown.
		try {
			return zhiyueModel.getArticleDetailJSONFromId(articleId);
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (DataParserException e) {
			e.printStackTrace();
		}
		return null;
	}

}
