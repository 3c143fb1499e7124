/*
 * Posts a submission draft in two stages. Each image that has a path is uploaded in list order,
 * and its returned message is added to an image text block that is appended to the post text. A
 * draft with a non-blank item id then goes to the item-based post call along with the contact
 * name, address and phone. Any other draft goes to the call that takes the first image id,
 * location, target, a contact flag and a tag id. Both uploaders are built once, in the
 * constructor.
 */
package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.ImagePostResult;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.image.DraftImageUploader;

import java.util.List;

public class TougaoActionImpl implements DraftAction<ActionMessage> {
    ZhiyueModel zhiyueModel;
    SyncImageUploader syncImageUploader;
    SyncPostArticle syncPostArticle;

    public TougaoActionImpl(ZhiyueModel zhiyueModel) {
        this.zhiyueModel = zhiyueModel;
        this.syncImageUploader = new SyncImageUploader(zhiyueModel.getSystemManagers().getAppImageDir().getAbsolutePath(), new DraftImageUploader(zhiyueModel));
        this.syncPostArticle = new SyncPostArticle(zhiyueModel);
    }

    @Override
    public ActionMessage upload(Draft draft) {
        TougaoDraft tougaoDraft = (TougaoDraft) draft;
        List<ImageDraftImpl> images = tougaoDraft.getImages();
        String uploadImageInfo = null;
        String imageId = null;
        String imageText = "";
        if (images != null) {
            // Images without a path are skipped. Each success adds one line, so a returned message
            // abc adds "[image=abc]\n", and only the first success sets imageId.
            for (ImageDraftImpl imageDraft : images) {
                uploadImageInfo = imageDraft.getPath();
                if (uploadImageInfo != null) {
                    ImagePostResult postResult = syncImageUploader.execute(imageDraft).postResult;
                    if (postResult != null && postResult.getActionMessage().getCode() == 0) {
                        imageText += "[image=" + postResult.getActionMessage().getMessage() + "]" + "\n";
                        if (imageId == null) {
                            imageId = postResult.getActionMessage().getMessage();
                        }
                    } else {
                        // An image whose result does not carry code 0 stops the loop, and its
                        // message is returned, so later images and the post itself are never sent.
                        return postResult.getActionMessage();
                    }
                }
            }
        }

        String postText = tougaoDraft.getPostText();

        ActionMessage message = null;

        if (StringUtils.isNotBlank(tougaoDraft.getItemId())) {
            String contactName = "";
            String contactAddress = "";
            String contactPhone = "";
            // Without a contact, all three contact fields are sent as empty strings.
            if (tougaoDraft.getContact() != null) {
                contactName = tougaoDraft.getContact().getName();
                contactAddress = tougaoDraft.getContact().getAddress();
                contactPhone = tougaoDraft.getContact().getPhone();
            }
            message = syncPostArticle.execute(tougaoDraft.getItemId(), tougaoDraft.getTitle(), postText + imageText, contactName, contactAddress, contactPhone);
        } else {
            // Only a contact with a non-blank name sets the flag to 1; a missing contact or a
            // blank name sends 0.
            boolean needContact = false;
            if (tougaoDraft.getContact() != null) {
                needContact = StringUtils.isNotBlank(tougaoDraft.getContact().getName());
            }
            message = syncPostArticle.execute(imageId, postText + imageText, "0", tougaoDraft.getTitle(), "", tougaoDraft.getLoc(), tougaoDraft.getTarget(), needContact ? 1 : 0, tougaoDraft.getTagId());
        }
        return message;
    }
}
