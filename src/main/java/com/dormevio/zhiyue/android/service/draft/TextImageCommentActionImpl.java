/*
 * Uploads a comment draft that carries images. The images go through the upload helper first, and
 * the comment is then posted with the helper's image text. HTTP and parse failures end in a null
 * result.
 */
package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.TextImageCommentDraft;

import org.apache.http.HttpException;

public class TextImageCommentActionImpl implements DraftAction<ActionMessage> {
    private final ZhiyueModel zhiyueModel;

    public TextImageCommentActionImpl(ZhiyueModel zhiyueModel) {
        this.zhiyueModel = zhiyueModel;
    }

    @Override
    public ActionMessage upload(Draft draft) {
        TextImageCommentDraft cd = (TextImageCommentDraft) draft;
        DraftImageUploadHelper imageUploadHelper;
        try {
            imageUploadHelper = new DraftImageUploadHelper();
            ActionMessage actionMessage = imageUploadHelper.uploadAndGenSimpleText(zhiyueModel, cd.getImages());
            // Any message from the image step is returned in place of posting, so the comment is
            // sent only when the helper returns null.
            if (actionMessage != null) {
                return actionMessage;
            }
            // Sharing is always off for this draft type, and the helper's imageText is read only
            // after uploadAndGenSimpleText has run.
            return zhiyueModel.commentArticle(cd.getArticleId(), cd.getCommentId(), cd.getPostText(), false, imageUploadHelper.imageText, cd.getCommentType());
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (DataParserException e) {
            e.printStackTrace();
        }
        return null;
    }
}
