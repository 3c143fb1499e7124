/*
 * Wraps the model's tradeArticle call for one article in a GenericAsyncTask, so the ArticleBvo it
 * returns reaches the caller's callback.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.Article;

public class TradeForum {

    final ZhiyueModel zhiyueModel;

    public TradeForum(ZhiyueModel zhiyueModel) {
        this.zhiyueModel = zhiyueModel;
    }

    public void tradeArticle(final Article article, final boolean setClose,
                             GenericAsyncTask.Callback<ArticleBvo> callback) {
        new GenericAsyncTask<ArticleBvo>() {

            @Override
            protected void query(Result result) throws Exception {
                // setClose is passed through unchanged, and any exception thrown here leaves query
                // for GenericAsyncTask to handle.
                result.result = zhiyueModel.tradeArticle(article, setClose);
            }
        }.setCallback(callback).execute();
    }

}
