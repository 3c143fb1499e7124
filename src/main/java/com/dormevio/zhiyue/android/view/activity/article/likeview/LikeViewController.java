/*
 * Sends like and unlike requests for an article to the model off the main thread and shows the
 * outcome on a LikeView. The first like() overload asks VenderLoader whether the user is
 * anonymous. If so, it reports that the account is not bound; otherwise it goes on to the second
 * overload. That overload reads the article's current like state and starts a LikeCommiter, whose
 * background step calls the model and turns exceptions into negative codes. Back on the main
 * thread, the task either redraws the view and calls the Callback, or shows a failure notice and
 * records a trace event.
 */
package com.dormevio.zhiyue.android.view.activity.article.likeview;

import android.content.Context;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

import org.apache.http.HttpException;

public class LikeViewController {
    /**
     * @param liked
     *            true-liked <br/>
     *            false-not liked
     */
    public interface Callback {
        public void handle(boolean liked);
    }

    final Context context;
    final LikeView likeView;
    final ZhiyueModel zhiyueModel;

    public LikeViewController(Context context, LikeView likeView,
            ZhiyueModel zhiyueModel) {
        super();
        this.context = context;
        this.likeView = likeView;
        this.zhiyueModel = zhiyueModel;
    }

    public void like(final Article article, final boolean share,
            final VenderLoader.UserNotBindCallback notBindCallback) {
        // Anonymous users only reach the not-bound callback, which may be null; other users go
        // straight to the like request.
        VenderLoader.AnonymousCheckCallback callbak = new VenderLoader.AnonymousCheckCallback() {

            @Override
            public void onAnonymous(Object context) {
                if (notBindCallback != null) {
                    notBindCallback.onNotBinded();
                }
            }

            @Override
            public void onNotAnonymous(Object context) {
                // The cast selects the Callback overload, because a bare null would match both
                // three-parameter like() methods.
                like(article, share, (Callback) null);
            }
        };

        ZhiyueApplication application = (ZhiyueApplication) context
                .getApplicationContext();
        VenderLoader.checkAnonymous(zhiyueModel, ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, 1,
                callbak, null, application.isNav(), application.isFixNav());
    }

    public void like(final Article article1, final boolean share,
            Callback callback1) {
        final Callback callback = callback1;
        final Article article = article1;

        UserStat userStat = article.getUserStat();
        int cliked = userStat.getLiked();

        // States -1 and 0 both send a like (action 1) and state 1 sends a reset (action 0). Any
        // other state starts no request, so the callback is never called.
        switch (cliked) {
            case -1:
            case 0:
                // 赞
                LikeCommiter likeCommiter = new LikeCommiter(article, share, 1,
                        callback);
                likeCommiter.execute();
                break;
            case 1:
                // 取消赞
                LikeCommiter c = new LikeCommiter(article, share, 0, callback);
                c.execute();
                break;
        }
    }

    private class LikeCommiter extends AsyncTask<Void, Void, Integer> {
        final Article article;
        final boolean share;
        /**
         * The requested action, which doInBackground dispatches on: 1 likes, 0 resets, -1
         * dislikes.
         */
        final int like;
        final Callback callback;

        public LikeCommiter(Article article, boolean share, int like,
                Callback callback) {
            super();
            this.article = article;
            this.share = share;
            this.like = like;
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Model results pass through unchanged. DataParserException becomes -2, HttpException
            // becomes -1, and an action value not in the switch gives -3.
            try {
                switch (like) {
                    // 取消
                    case 0:
                        return zhiyueModel.resetArticle(article);
                    case -1:
                        return zhiyueModel.dislikeArticle(article);
                    // 赞
                    case 1:
                        return zhiyueModel.likeArticle(article, share);

                    default:
                        break;
                }
            } catch (DataParserException e) {
                e.printStackTrace();
                return -2;
            } catch (HttpException e) {
                e.printStackTrace();
                return -1;
            }
            return -3;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Only 0 counts as success. Any result other than 0, -1 or -2, including a positive
            // value returned by the model, ends in the default unknown-error branch.
            switch (result) {
                case 0:
                    // The count is read from article.getStat() after the model call, so the label
                    // shows whatever that stat holds at this point. If likeView is null, only the
                    // callback runs.
                    switch (like) {
                        case 0:
                            if (likeView != null)
                                likeView.reset();
                            ArticleStat articleStat = article.getStat();
                            if (likeView != null)
                                likeView.setLikeCount(articleStat.getLikeCount());

                            if (callback != null)
                                callback.handle(false);
                            break;
                        case 1:
                            if (likeView != null)
                                likeView.setLiked();
                            ArticleStat articleStat1 = article.getStat();
                            if (likeView != null)
                                likeView.setLikeCount(articleStat1.getLikeCount());

                            if (callback != null)
                                callback.handle(true);
                            break;
                    } ;
                    break;
                // Each failure shows a notice on the controller's context and records a
                // failed-like trace event; the callback is not called.
                case -1:
                    Notice.notice(context, "网络不给力，提交失败");
                    ZhiyueEventTrace.commitLikeFailed(context);
                    break;
                case -2:
                    Notice.notice(context, "数据错误");
                    ZhiyueEventTrace.commitLikeFailed(context);
                    break;
                case -3:
                default:
                    Notice.notice(context, "未知错误");
                    ZhiyueEventTrace.commitLikeFailed(context);
                    break;
            }
        }

    }
}
