/*
 * Wraps ZhiyueModel's article post and update calls so that they return an ActionMessage instead
 * of throwing. HttpException becomes code -1 and DataParserException becomes code -2. Any other
 * result comes straight from the model. The eight-argument form delegates to the nine-argument one
 * with contact 0.
 */
package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

import org.apache.http.HttpException;

public class SyncPostArticle {

    final ZhiyueModel zhiyueModel;

    public SyncPostArticle(ZhiyueModel zhiyueModel) {
        this.zhiyueModel = zhiyueModel;
    }

    protected ActionMessage execute(String imageId, String desc, String clipId, String title, String note, String loc, String target, String tagid) {
        // Calls the nine-argument form with contact set to 0.
        return execute(imageId, desc, clipId, title, note, loc, target, 0, tagid);
    }

    protected ActionMessage execute(String imageId, String desc, String clipId, String title, String note, String loc, String target, int contact, String tagid) {
        ActionMessage actionMessage = null;
        try {
            // The model's post takes desc before imageId, the reverse of this method's parameter
            // order.
            actionMessage = zhiyueModel.postArticle(desc, imageId, clipId, title, note, loc, target, contact, tagid);

        } catch (HttpException e) {
            e.printStackTrace();
            actionMessage = new ActionMessage(-1, "网络错误");
        } catch (DataParserException e) {
            e.printStackTrace();
            actionMessage = new ActionMessage(-2, "数据错误");
        }

        return actionMessage;
    }

    /**
     * Updates an existing item by id through the model instead of creating a new article, with the
     * same mapping of exceptions to error codes.
     */
    protected ActionMessage execute(String itemId, String title, String text, String name, String address, String phone) {

        ActionMessage actionMessage = null;
        try {
            actionMessage = zhiyueModel.updateArticle(itemId, title, text, name, address, phone);
        } catch (HttpException e) {
            e.printStackTrace();
            actionMessage = new ActionMessage(-1, "网络错误");
        } catch (DataParserException e) {
            e.printStackTrace();
            actionMessage = new ActionMessage(-2, "数据错误");
        }

        return actionMessage;
    }
}
