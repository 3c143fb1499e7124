/*
 * Confirms a contribution draft through ZhiyueModel.confirmContrib and reports the outcome as an
 * ActionMessage.
 */
package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;

import org.apache.http.HttpException;

import java.util.List;

/**
 * 审核通过一条投稿，发到栏目
 */
public class ArticlePostActionIml implements DraftAction<ActionMessage> {

    final ZhiyueModel zhiyueModel;

    public ArticlePostActionIml(ZhiyueModel zhiyueModel) {
        this.zhiyueModel = zhiyueModel;
    }

    @Override
    public ActionMessage upload(Draft draft) {
        // The cast fails with ClassCastException for any draft that is not an ArticlePostDraft.
        ArticlePostDraft postDraft = (ArticlePostDraft) draft;
        String inlineImage = "";
        List<ImageDraftImpl> images = postDraft.getImages();
        if (images != null) {
            for (ImageDraftImpl image : images) {
                // Each image becomes an "[image=path]" line appended after the post text, e.g. two
                // images give "[image=a]\n[image=b]\n"; a null image list adds nothing.
                inlineImage += "[image=" + image.getPath() + "]\n";
            }
        }
        try {
            return zhiyueModel.confirmContrib(postDraft.getContribId(), postDraft.getClipId(), postDraft.getTitle(),
                    postDraft.getPostText() + inlineImage, postDraft.getNote(), postDraft.getTagId());
        } catch (HttpException e) {
            e.printStackTrace();
            return new ActionMessage(-1, "网络错误");
        } catch (DataParserException e) {
            e.printStackTrace();
            return new ActionMessage(-2, "数据错误");
        }
    }
}
