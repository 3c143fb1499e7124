/*
 * Bundles everything a main-screen frame needs into one holder that is built once and read through
 * getters: the context, application, image fetcher, inflater, model, resources, loading view and
 * menu controller. The system managers are taken from the application at construction, and
 * display-metrics lookups go through them. gotoArticle holds the only real logic. It reads flags
 * from a card atom's article and picks a show type from the frame's MainMeta. For a NORMAL
 * article, the template of the article's clip can override that show type. It then opens the
 * article screen through ArticleActivityFactory, and each failure path shows the same error
 * notice.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory.ShowType;
import com.dormevio.zhiyue.android.view.navigation.MainMenuController;

public class  MainFrameContext {

    public final Context context;
    final ZhiyueApplication application;
    final ZhiyueScopedImageFetcher imageFetcher;
    final LayoutInflater inflater;
    final ZhiyueModel zhiyueModel;
    final Resources resources;
    final IFrameLoadingView loadingView;
    final SystemManagers systemManagers;
    /**
     * Passed as the last argument of each ArticleActivityFactory.startForResult call in
     * gotoArticle; the plain start path never receives it.
     */
    final int ARTICLE_STATUS_CHANGE;
    final MainMenuController menuController;

    public MainFrameContext(Context context, ZhiyueApplication application, ZhiyueScopedImageFetcher imageFetcher, LayoutInflater inflater,
                            ZhiyueModel zhiyueModel, Resources resources, int article_status_change,
                            MainMenuController menuController,
                            IFrameLoadingView loadingView) {
        super();
        this.context = context;
        this.application = application;
        this.imageFetcher = imageFetcher;
        this.inflater = inflater;
        this.zhiyueModel = zhiyueModel;
        this.resources = resources;
        this.loadingView = loadingView;
        // Fetched from the application once, here; getDisplayMetrics and getSystemManagers both go
        // through this stored reference.
        this.systemManagers = application.getSystemManager();
        ARTICLE_STATUS_CHANGE = article_status_change;
        this.menuController = menuController;
    }

    /**
     * Forwards straight to the loading view given at construction; no count of nested begins is
     * kept here, so pairing begins with ends is left to the loading view.
     */
    public void onBeginLoading() {
        loadingView.onBeginLoading();
    }

    public void onEndLoading() {
        loadingView.onEndLoading();
    }

    public MainMenuController getMenuController() {
        return menuController;
    }

    public DisplayMetrics getDisplayMetrics() {
        return systemManagers.getDisplayMetrics();
    }
    public SystemManagers getSystemManagers() {
        return systemManagers;
    }
    public Context getContext() {
        return context;
    }
    public ZhiyueApplication getApplication() {
        return application;
    }

    public ZhiyueScopedImageFetcher getImageFetcher() {
        return imageFetcher;
    }
    public LayoutInflater getInflater() {
        return inflater;
    }
    public ZhiyueModel getZhiyueModel() {
        return zhiyueModel;
    }
    public Resources getResources() {
        return resources;
    }

    /**
     * Opens the article behind a card atom. A null atom, or an atom without an article, only shows
     * the error_article_data notice. metaData must not be null, because its showType and dataType
     * are read without a check. context must be an Activity, because it is cast for every factory
     * call.
     */
    public void gotoArticle(CardMetaAtom atom,MainMeta metaData) {
        if (atom != null && atom.getArticle() != null) {
            // The integer fields map to flags in two ways: href, comments and likes are on only
            // when the value is exactly 1, while share is on for any non-zero value, so share 2
            // counts as on but href 2 does not.
            boolean href = atom.getArticle().getHref() == 1;
            boolean share = atom.getArticle().getShare() != 0;
            boolean cmtable = atom.getArticle().getCmtAble() == 1;
            boolean like = atom.getArticle().getLikeAble() == 1;

            ShowType articleShowType = ShowType.getArticleShowType(metaData.showType);
            int action = atom.getArticle().getAction();

            // Only a NORMAL show type can be overridden. The article's clip id is used, or the
            // atom's own clip meta id when that is blank. If the id names a clip in the app's clip
            // list, that clip's template decides the show type, with the application's default
            // show type as the fallback.
            if (articleShowType==ShowType.NORMAL) {
                String clipId = atom.getArticle().getClipId();
                if (StringUtils.isBlank(clipId) && atom.getClip() != null && atom.getClip().getMeta() != null) {
                    clipId = atom.getClip().getMeta().getId();
                }

                if (StringUtils.isNotBlank(clipId)) {
                    ClipMetaList list = getApplication().getZhiyueModel().getAppClips();
                    ClipMeta clip = (list == null) ? null : list.getClip(clipId);
                    if (clip != null) {
                        CardLink.ShowType showtype = CardLink.ShowType.getType(clip.getTemplate(), application.getDefaultShowType());
                        articleShowType = ShowType.getArticleShowType(showtype);
                    }
                }
            }

            // Liked-feed articles always open for a result, whatever their show type, with the
            // frame's title as the screen title.
            if (metaData.dataType == IReLoadableMainActivity.DataType.MYLIKE_FEED) {
                boolean bStarted=ArticleActivityFactory.startForResult((Activity)context, metaData.title, atom, like, share, href, cmtable, true, true, action
                        , articleShowType, ARTICLE_STATUS_CHANGE);

                if (!bStarted) {
                    Notice.notice(context, R.string.error_article_data);
                }
            } else {

                // In other feeds, only a non-NORMAL show type opens for a result. A NORMAL article
                // opens with a plain start titled with the application's channel name, and that
                // call takes one fewer boolean flag.
                if (articleShowType != ShowType.NORMAL) {
                    boolean bStarted=ArticleActivityFactory.startForResult((Activity)context, metaData.title, atom, like, share, href, cmtable, true, true, action
                            , articleShowType, ARTICLE_STATUS_CHANGE);

                    if (!bStarted) {
                        Notice.notice(context, R.string.error_article_data);
                    }
                } else {
                    boolean bStarted= ArticleActivityFactory.start((Activity)context, application.getAppChName(), atom, like, share, href, cmtable, true,
                            articleShowType,action);

                    if (!bStarted) {
                        Notice.notice(context, R.string.error_article_data);
                    }
                }
            }
        } else {
            Notice.notice(context, R.string.error_article_data);
        }
    }

}
