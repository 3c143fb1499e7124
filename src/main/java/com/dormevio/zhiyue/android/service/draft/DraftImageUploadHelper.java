/*
 * Uploads draft images in list order and builds the text that refers to them. The results go into
 * the public fields imageId and imageText, which the caller reads once a method returns null. An
 * upload whose code is nonzero makes the method return that upload's message instead. The fields
 * are never reset, so calling again on the same instance appends to the earlier text.
 */
package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.ImagePostResult;
import com.dormevio.zhiyue.android.utils.image.DraftImageUploader;

import java.util.List;

public class DraftImageUploadHelper {

    /**
     * Holds the id of the first image uploaded by this instance.
     */
    public String imageId = null;
    public String imageText = "";

    public ActionMessage uploadAndGenText(ZhiyueModel zhiyueModel, List<ImageDraftImpl> images){

        if(images != null) {

            // The uploader is created only when there is a list to process.
            SyncImageUploader syncImageUploader = new SyncImageUploader(zhiyueModel.getSystemManagers().getAppImageDir().getAbsolutePath(), new DraftImageUploader(zhiyueModel));

            for (ImageDraftImpl image : images) {

                String file = image.getPath();
                if (file == null)     //可上传数据时赋值
                    continue;

                ImagePostResult result = syncImageUploader.execute(image).postResult;
                if (result == null || result.getActionMessage().getCode() != 0)
                    return result.getActionMessage();


                // For example, ids a1 and b2 give "[image=a1]\n[image=b2]\n".
                imageText += "[image=" + result.getActionMessage().getMessage() + "]" + "\n";

                if (imageId == null)
                    imageId = result.getActionMessage().getMessage();
            }
        }

        // Null signals success, including when images is null.
        return null;
    }

    /**
     * Same upload loop as uploadAndGenText, but it produces a semicolon-separated id list instead
     * of tagged lines.
     */
    public ActionMessage uploadAndGenSimpleText(ZhiyueModel zhiyueModel, List<ImageDraftImpl> images){

        if(images != null) {

            SyncImageUploader syncImageUploader = new SyncImageUploader(zhiyueModel.getSystemManagers().getAppImageDir().getAbsolutePath(), new DraftImageUploader(zhiyueModel));

            for (ImageDraftImpl image : images) {

                String file = image.getPath();
                if (file == null)     //可上传数据时赋值
                    continue;

                ImagePostResult result = syncImageUploader.execute(image).postResult;
                if (result == null || result.getActionMessage().getCode() != 0)
                    return result.getActionMessage();


                // For example, ids a1 and b2 first give "a1;b2;", which the step below trims to
                // "a1;b2".
                imageText += result.getActionMessage().getMessage() + ";";

                if (imageId == null)
                    imageId = result.getActionMessage().getMessage();
            }
        }

        // Only one trailing separator is removed. When nothing was uploaded, the text stays empty.
        if(imageText.endsWith(";"))
            imageText = imageText.substring(0, imageText.length()-1);

        return null;
    }
}
