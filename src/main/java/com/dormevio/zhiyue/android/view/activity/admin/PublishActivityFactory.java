/*
 * Builds the Intents that open the draft editing screens and reads their extras back on the
 * receiving side. Each start method serializes its draft to JSON with JsonWriter and stores it
 * under the "json" extra. The article variants target PublishActivity and also store an
 * AdminSource ordinal under "source", so the receiver can tell the draft kinds apart through
 * getSource. The tougao variants target TougaoActivity and may add clip and tag ids. The getters
 * and has-checks only work because they use the same key constants as the start methods.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

public class PublishActivityFactory {

    // 字段名称
    private static final String SOURCE = "source";
    private static final String JSON = "json";
    private static final String CLIPID = "clipId";
    private static final String TAGID = "tagId";

    /**
     * 文章草稿来源
     */
    public enum AdminSource {
        article,
        article_post,
    }

    ;

    public static int getSource(Intent intent) {
        // A missing source extra yields 0, which is the ordinal of article, so an intent without
        // it reads as an article draft.
        return intent.getIntExtra(SOURCE, 0);
    }

    public static String getJson(Intent intent) {
        return intent.getStringExtra(JSON);
    }

    public static String getClipId(Intent intent) {
        return intent.getStringExtra(CLIPID);
    }

    public static boolean hasClipId(Intent intent) {
        return intent.hasExtra(CLIPID);
    }

    public static String getTagId(Intent intent) {
        return intent.getStringExtra(TAGID);
    }

    public static boolean hasTagId(Intent intent) {
        return intent.hasExtra(TAGID);
    }

    /**
     * 启动文章Article草稿
     */
    public static void startArticleDraft(Context context, ArticleDraft postDraft) throws JsonFormaterException {
        Intent intent = new Intent(context, PublishActivity.class);
        // Only the ordinal is stored, so reordering the AdminSource constants changes the number
        // that getSource returns for each draft kind.
        intent.putExtra(SOURCE, AdminSource.article.ordinal());
        intent.putExtra(JSON, JsonWriter.writeValue(postDraft));
        context.startActivity(intent);
    }

    /**
     * 启动文章ArticlePost草稿
     */
    public static void startArticlePostDraft(Context context, ArticlePostDraft postDraft) throws JsonFormaterException {
        Intent intent = new Intent(context, PublishActivity.class);
        intent.putExtra(SOURCE, AdminSource.article_post.ordinal());
        intent.putExtra(JSON, JsonWriter.writeValue(postDraft));
        context.startActivity(intent);
    }

    // 启动投稿草稿
    public static void startTougaoDraft(Context context, TougaoDraft tougaoDraft) throws JsonFormaterException {
        Intent intent = new Intent(context, TougaoActivity.class);
        intent.putExtra(JSON, JsonWriter.writeValue(tougaoDraft));
        context.startActivity(intent);
    }

    public static void startTougaoDraftToClip(Context context, TougaoDraft tougaoDraft, String clipId, String tagId) throws JsonFormaterException {
        Intent intent = new Intent(context, TougaoActivity.class);
        intent.putExtra(JSON, JsonWriter.writeValue(tougaoDraft));
        intent.putExtra(CLIPID, clipId);
        // clipId is put even when null, so hasClipId is true after this call, while tagId is only
        // stored when non-null, so hasTagId tells the receiver whether one was given.
        if (tagId != null) {
            intent.putExtra(TAGID, tagId);
        }
        context.startActivity(intent);
    }
}
