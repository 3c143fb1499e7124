/*
 * Maps each DraftType to the draft class its JSON is read into; DraftUploadService passes the
 * result to JsonParser.getValue to rebuild a draft from its intent extra.
 */
package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.AudioCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.DraftType;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TextCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TextImageCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;

/**
 * 每种草稿对应的类，用于从 json 读回草稿
 */
public class DraftTypeFactory {

    public static Class<? extends Draft> getClazz(DraftType draftType) {
        // A null type returns null instead of throwing from the switch.
        if (draftType == null) {
            return null;
        }
        switch (draftType) {
            // Seven types are mapped; an unmapped constant reaches default and gets null, so a new
            // DraftType needs a case here before its drafts can be read back.
            case post:
                return PostDraft.class;
            case text_comment:
                return TextCommentDraft.class;
            case text_image_comment:
                return TextImageCommentDraft.class;
            case audio_comment:
                return AudioCommentDraft.class;
            case article_post:
                return ArticlePostDraft.class;
            case article:
                return ArticleDraft.class;
            case tougao:
                return TougaoDraft.class;
            default:
                return null;
        }
    }
}
