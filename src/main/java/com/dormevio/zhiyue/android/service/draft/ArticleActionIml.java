/*
 * Publishes an article draft in two synchronous steps. First each image that has a path is
 * uploaded in list order. Then one article post is made that carries the uploaded ids. The first
 * failed image upload aborts the whole action before anything is posted.
 */
package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.ImagePostResult;
import com.dormevio.zhiyue.android.utils.image.DraftImageUploader;

import java.util.List;

public class ArticleActionIml implements DraftAction<ActionMessage> {

    ZhiyueModel zhiyueModel;
    SyncImageUploader syncImageUploader;
    SyncPostArticle syncPostArticle;

    public ArticleActionIml(ZhiyueModel zhiyueModel) {
        this.zhiyueModel = zhiyueModel;
        // Compressed temporary copies of the images are written into the app image directory.
        this.syncImageUploader = new SyncImageUploader(zhiyueModel.getSystemManagers().getAppImageDir().getAbsolutePath(), new DraftImageUploader(zhiyueModel));
        this.syncPostArticle = new SyncPostArticle(zhiyueModel);
    }

    @Override
    public ActionMessage upload(Draft draft) {

        ArticleDraft articleDraft = (ArticleDraft) draft;
        String imageId = null;

        List<ImageDraftImpl> images = articleDraft.getImages();
        String imageText = "";
        if(images != null) {
            for (ImageDraftImpl image : images) {

                String file = image.getPath();
                if (file == null)     //可上传数据时赋值
                    continue;

                // Any nonzero code stops the loop and returns that upload's message, so images
                // after it are not uploaded.
                ImagePostResult result = syncImageUploader.execute(image).postResult;
                if (result == null || result.getActionMessage().getCode() != 0)
                    return result.getActionMessage();

                // On success the message is the image id. For example, ids a1 and b2 append
                // "[image=a1]\n[image=b2]\n" after the post text.
                imageText += "[image=" + result.getActionMessage().getMessage() + "]" + "\n";

                // Only the first uploaded id is passed separately as imageId. It stays null when
                // no image had a path.
                if (imageId == null)
                    imageId = result.getActionMessage().getMessage();
            }
        }

        String postText = articleDraft.getPostText();
        // The result is whatever SyncPostArticle returns, including its -1 and -2 error messages.
        ActionMessage result = syncPostArticle.execute(imageId, postText + imageText , articleDraft.getClipId(), articleDraft.getTitle(), articleDraft.getNote(), articleDraft.getLoc(), articleDraft.getTarget(), articleDraft.getTagId());

        return result;
    }
}
