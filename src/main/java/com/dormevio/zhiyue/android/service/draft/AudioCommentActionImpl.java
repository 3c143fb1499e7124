/*
 * Uploads an audio comment draft with ZhiyueModel.uploadAudio, passing the audio file, comment
 * type, duration, article id, comment id and text, and returns the created comment.
 */
package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.draft.AudioCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;

import org.apache.http.HttpException;

public class AudioCommentActionImpl implements DraftAction<ArticleComment> {

    private final ZhiyueModel zhiyueModel;

    public AudioCommentActionImpl(ZhiyueModel zhiyueModel) {
        this.zhiyueModel = zhiyueModel;
    }

    @Override
    public ArticleComment upload(Draft draft) {
        // The cast fails with ClassCastException for any other draft type.
        AudioCommentDraft audioCommentDraft = (AudioCommentDraft) draft;
        try {
            return zhiyueModel.uploadAudio(audioCommentDraft.getAudioFile(), audioCommentDraft.getCommentType(), audioCommentDraft.getDuration(),
                    audioCommentDraft.getArticleId(), audioCommentDraft.getCommentId(), audioCommentDraft.getPostText());
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (DataParserException e) {
            e.printStackTrace();
        }
        // Reached only after an HttpException or DataParserException, so callers get null for a
        // failed upload.
        return null;
    }
}
