/*
 * Publishes a community post draft in two phases: each image is uploaded synchronously through
 * SyncImageUploader, and the returned ids are then sent with the text and targets to update an
 * existing post or create a new one.
 */
package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.ImagePostResult;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.image.DraftImageUploader;

import org.apache.http.HttpException;

/**
 * 社区帖子：先传图片，再发帖或修改帖子
 */
public class PostActionImpl implements DraftAction<ActionMessage> {

    final ZhiyueModel zhiyueModel;
    final SyncImageUploader syncImageUploader;

    public PostActionImpl(ZhiyueModel zhiyueModel) {
        this.zhiyueModel = zhiyueModel;
        // Images are handled with the app image directory path and a DraftImageUploader built on
        // the same model.
        this.syncImageUploader = new SyncImageUploader(zhiyueModel.getSystemManagers().getAppImageDir().getAbsolutePath(), new DraftImageUploader(zhiyueModel));
    }

    @Override
    public ActionMessage upload(Draft draft) {
        PostDraft postDraft = (PostDraft) draft;
        String imageId = "";
        if (postDraft.getImages() != null) {
            for (ImageDraftImpl imageDraft : postDraft.getImages()) {
                ImagePostResult result = syncImageUploader.execute(imageDraft).postResult;
                // The first image that returns no result or a nonzero code stops the upload with
                // code 1, and nothing is posted.
                if (result == null || result.getActionMessage().getCode() != 0) {
                    return new ActionMessage(1, "图片上传失败");
                }
                // The message of a successful upload is used as the image id; ids are joined with
                // a trailing ';', e.g. "a;b;", and the string stays empty without images.
                imageId += result.getActionMessage().getMessage() + ";";
            }
        }
        try {
            // A non-blank draft id means an edit of that post; otherwise a new post is created.
            if (StringUtils.isNotBlank(postDraft.getId())) {
                return zhiyueModel.updateContribute(postDraft.getId(), postDraft.getPostText(), imageId, postDraft.getTargets());
            }
            return zhiyueModel.postContribute(postDraft.getPostText(), imageId, postDraft.getTargets());
        } catch (HttpException e) {
            e.printStackTrace();
            return new ActionMessage(-1, "网络错误");
        } catch (DataParserException e) {
            e.printStackTrace();
            return new ActionMessage(-2, "数据错误");
        }
    }
}
