/*
 * Uploads a text comment draft by passing its article id, comment id, post text, share flag and
 * comment type to the model's comment call. HTTP and parse failures are printed and end in a null
 * result, which the uploader counts as a failed attempt.
 */
package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.TextCommentDraft;

import org.apache.http.HttpException;

public class TextCommentActionImpl implements DraftAction<ActionMessage> {
    private final ZhiyueModel zhiyueModel;

    public TextCommentActionImpl(ZhiyueModel zhiyueModel) {
        this.zhiyueModel = zhiyueModel;
    }

    @Override
    public ActionMessage upload(Draft draft) {
        TextCommentDraft audioCommentDraft = (TextCommentDraft) draft;
        try {
            // The fifth argument is the image text; a plain text comment sends an empty string for
            // it.
            return zhiyueModel.commentArticle(audioCommentDraft.getArticleId(), audioCommentDraft.getCommentId(), (audioCommentDraft).getPostText(), audioCommentDraft.isShare(), "", audioCommentDraft.getCommentType());
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (DataParserException e) {
            e.printStackTrace();
        }
        return null;
    }
}
