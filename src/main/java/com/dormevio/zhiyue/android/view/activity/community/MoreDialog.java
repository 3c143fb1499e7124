/*
 * Builds a list dialog of actions for one detail-list item and runs the one the user picks. The
 * constructor stores the item's ids, author, summary and images. createMoreDialog then reads the
 * current user from the model to decide whether the viewer is the author or an admin, and
 * initMoreDialog turns that into an ordered list of Action entries whose names become the dialog
 * rows. A tapped row index is mapped back through that same list to an ActionType, which
 * DialogAction dispatches to reporting, publishing, editing, deleting, blocking the author or
 * saving the current image. Delete opens a second confirmation dialog, which then deletes either
 * by itemId or by contribId.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.service.draft.DestoryPostAsyncTask;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.PostNewActivityBaseFactory;
import com.dormevio.zhiyue.android.view.ayncio.AuthBlockList;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkDeleter;
import com.dormevio.zhiyue.android.view.ayncio.InformCommentTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.CuttListDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * detailList列表项的更多功能
 */
public class MoreDialog {
    static final String TAG = "MoreDialog";
    /**
     * Value of currentImageIndex meaning no image is selected; the shorter constructor passes it,
     * which keeps the save-image action out of the menu.
     */
    static int INVALID_IMAGE_INDEX = -1;
    /**
     * Shared Action entries whose name strings are the labels shown in the dialog rows; the order
     * in which initMoreDialog adds them sets the row order.
     */
    static Action ACTION_REPORT = new Action(ActionType.REPORT, "举报");
    static Action ACTION_POST = new Action(ActionType.POST, "发布");
    static Action ACTION_UPDATE = new Action(ActionType.UPDATE, "编辑");
    static Action ACTION_DELETE = new Action(ActionType.DELETE, "删除");
    static Action ACTION_BLOCK_AUTH = new Action(ActionType.BLOCK_AUTH, "屏蔽该作者");
    static Action ACTION_SAVE_IMAGE = new Action(ActionType.SAVE_IMAGE, "下载该图片");

    /*
     * callback when the author of post is blocked
     */
    public interface BlockUserCallback {
        /**
         * called after the author has been blocked
         * 
         * @param createrId
         *            the post author id
         */
        public void onBlockUser(String createrId);
    }

    final Context context;
    final ZhiyueModel zhiyueModel;

    final String itemId;
    final String clipId;
    final String tagId;
    final String contribId;
    final String creater;
    final String summary;
    final List<ImageInfo> imageInfo;
    /**
     * Index into imageInfo of the image the save action stores; INVALID_IMAGE_INDEX turns that
     * action off.
     */
    final int currentImageIndex;
    final CardMetaAtom.ArticleType articleType;
    /**
     * Receives the ActionMessage from either delete path and is called there without a null check,
     * so it must be non-null whenever the delete action can appear (author or admin on a community
     * item).
     */
    final DestoryPostAsyncTask.Callback deleteCacllback;
    final BlockUserCallback blockUserCallback;

    private enum ActionType {
        REPORT, POST, UPDATE, DELETE, BLOCK_AUTH, SAVE_IMAGE
    }

    private static class Action {
        final ActionType type;
        final String name;

        private Action(ActionType type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    /**
     * Runs one menu choice. A new instance is made per click and reads the enclosing dialog's
     * fields, so each handler works on the same item data that built the menu.
     */
    private class DialogAction {
        public void onAction(ActionType action) {
            switch (action) {
            case REPORT:
                this.report();
                break;
            case POST:
                this.post();
                break;
            case UPDATE:
                this.update();
                break;
            case DELETE:
                this.delete();
                break;
            case BLOCK_AUTH:
                this.blockAuth();
                break;
            case SAVE_IMAGE:
                this.save();
                break;
            }
        }

        /**
         * Success needs no exception, a non-null message and code 0; any other combination is
         * reported as failure. On success the callback gets the author id so the caller can react
         * to the block.
         */
        private void blockAuth() {
            new AuthBlockList(zhiyueModel).blockAuth(creater, new AuthBlockList.CommitCallback() {
                @Override
                public void handle(AuthBlockList.CommitResult result) {
                    if (result.e == null && result.message != null && result.message.getCode() == 0) {
                        Notice.notice(context, "屏蔽成功。你不会再看到该作者的帖子。");
                        if (blockUserCallback != null) {
                            blockUserCallback.onBlockUser(creater);
                        }
                    } else {
                        Notice.notice(context, "屏蔽失败。请稍后重试。");
                    }
                }
            });
        }

        private void update() {
            // A blank clipId marks a community post: its images are rewrapped as drafts that keep
            // width and height, the summary becomes the text, and contribId is passed along with
            // them. Otherwise the item is reopened as a clip submission draft keyed by itemId,
            // clipId and tagId.
            if (StringUtils.isBlank(clipId)) { // 更新社区帖
                List<ImageDraftImpl> images = new ArrayList<ImageDraftImpl>();
                if (imageInfo != null) {
                    for (ImageInfo imageInfoItem : imageInfo) {
                        images.add(new ImageDraftImpl(imageInfoItem.getImageId(), 0, false, imageInfoItem.getWidth(),
                                imageInfoItem.getHeight()));
                    }
                }
                PostDraft postDraft = new PostDraft(System.currentTimeMillis(), "", summary, images, UploadStat.UN_PROCESS,
                        contribId);
                PostNewActivityBaseFactory.startActitity(context, (ZhiyueApplication) context.getApplicationContext(), postDraft);
            } else { // 投稿
                try {
                    PublishActivityFactory.startTougaoDraftToClip(context, new TougaoDraft(System.currentTimeMillis(), "",
                            UploadStat.UN_PROCESS, "", null, itemId), clipId, tagId);
                } catch (JsonFormaterException e) {
                }
            }
            // Closes the menu after either branch, including when starting the submission draft
            // throws JsonFormaterException.
            moreDialog.dismiss();
        }

        /**
         * Only the confirmation dialog is created here; the deletion itself runs from its confirm
         * button.
         */
        private void delete() {
            initDeletePostDialog();
            moreDialog.dismiss();
        }

        /**
         * Offered only to admins on community items with a blank clipId. Builds an article draft
         * from the summary, contribId and the original ImageInfo list for the publish screen.
         */
        private void post() {
            ArticlePostDraft articlePostDraft = new ArticlePostDraft(System.currentTimeMillis(), summary, null, "", contribId,
                    imageInfo, UploadStat.UN_PROCESS);

            try {
                PublishActivityFactory.startArticlePostDraft(context, articlePostDraft);
            } catch (JsonFormaterException e) {
                Log.e(TAG, "failed to start PublishActivity, json error");
            }

            moreDialog.dismiss();
        }

        private void report() {
            // Community items are reported by contribId, passing 1; other items are reported by
            // itemId, passing 3. A result code of 0 shows success and any other code shows
            // failure.
            if (articleType == CardMetaAtom.ArticleType.COMMUNITY) {
                new InformCommentTask(context, contribId, 1, zhiyueModel).setCallbak(
                        new InformCommentTask.Callbak() {

                            @Override
                            public void handle(Integer resultCode) {
                                String message = ((resultCode != 0) ? "举报失败" : "举报成功");
                                Notice.notice(context, message);
                            }
                        }).execute();
            } else {
                new InformCommentTask(context, itemId, 3, zhiyueModel).setCallbak(
                        new InformCommentTask.Callbak() {

                            @Override
                            public void handle(Integer resultCode) {
                                String message = ((resultCode != 0) ? "举报失败" : "举报成功");
                                Notice.notice(context, message);
                            }
                        }).execute();
            }

            moreDialog.dismiss();
        }

        /**
         * Runs only when external storage is mounted. The image URL is rebuilt from the image id,
         * mapped to a local file name, and handed to the image save storage under a title made
         * from the current millisecond time.
         */
        private void save() {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                // 保存到本地
                ImageInfo imageInfoItem = imageInfo.get(currentImageIndex);

                ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
                ArticleContentTransform articleContentTransform = application.getArticleContentTransform();

                String imgUrl = articleContentTransform.getImageUrl(imageInfoItem.getImageId(), imageInfoItem);
                String srcFilename = articleContentTransform.getLocalImageFileName(imgUrl);

                String title = "" + System.currentTimeMillis();
                application.getAppContext().getImageSaveStorage().save(context, srcFilename, title);
            } else {
                Notice.notice(context, "没检查到存储卡");
            }

        }
    }

    /**
     * Built once by the constructor; show and every handler reuse this instance.
     */
    private Dialog moreDialog;

    /**
     * @param creater
     *            创建人Id
     * @param summary
     *            文章题目、摘要
     */
    public MoreDialog(Context context, ZhiyueModel zhiyueModel, String itemId, String clipId, String tagId, String contribId,
            String creater, String summary, List<ImageInfo> imageInfo, CardMetaAtom.ArticleType articleType,
            DestoryPostAsyncTask.Callback deleteCacllback, BlockUserCallback blockUserCallback) {
        // Delegates with INVALID_IMAGE_INDEX, so menus built through this constructor never
        // include the save-image action.
        this(context, zhiyueModel, itemId, clipId, tagId, contribId, creater, summary, imageInfo, INVALID_IMAGE_INDEX,
                articleType, deleteCacllback, blockUserCallback);
    }

    /**
     * @param creater
     *            创建人Id
     * @param summary
     *            文章题目、摘要
     */
    public MoreDialog(Context context, ZhiyueModel zhiyueModel, String itemId, String clipId, String tagId, String contribId,
            String creater, String summary, List<ImageInfo> imageInfo, int currentImageIndex, CardMetaAtom.ArticleType articleType,
            DestoryPostAsyncTask.Callback deleteCacllback, BlockUserCallback blockUserCallback) {
        this.context = context;
        this.zhiyueModel = zhiyueModel;
        this.itemId = itemId;
        this.clipId = clipId;
        this.tagId = tagId;
        this.contribId = contribId;
        this.creater = creater;
        this.summary = summary;
        this.imageInfo = imageInfo;
        this.currentImageIndex = currentImageIndex;
        this.articleType = articleType;
        this.deleteCacllback = deleteCacllback;
        this.blockUserCallback = blockUserCallback;
        // Must run after all assignments above, because initMoreDialog reads those fields.
        createMoreDialog();
    }

    public void show() {
        moreDialog.show();
    }

    /**
     * An absent or anonymous user gets neither author nor admin rights, so only report, block
     * author (when creater is set) or save image can appear. Example: a logged-in user whose id
     * equals creater gets myPost true.
     */
    private void createMoreDialog() {
        User user = zhiyueModel.getUser();
        if (user != null && !user.isAnonymous()) {
            boolean myPost = StringUtils.equals(creater, user.getId());
            boolean admin = user.isAdmin();
            initMoreDialog(myPost, admin);
        } else {
            // 用户未登录
            initMoreDialog(false, false);
        }
    }

    private void initMoreDialog(boolean myPost, boolean admin) {
        // Report always comes first. Community items may then add post, update, delete and block
        // author in that order; other items can add only save image. Example: an admin viewing
        // someone else's community post with a blank clipId and a set creater gets report, post,
        // delete, block author.
        final List<Action> actions = new ArrayList<Action>(5);
        actions.add(ACTION_REPORT);
        if (articleType == CardMetaAtom.ArticleType.COMMUNITY) {
            if (admin && StringUtils.isBlank(clipId)) {
                actions.add(ACTION_POST);
            }
            if (myPost) {
                actions.add(ACTION_UPDATE);
            }
            if (myPost || admin) {
                actions.add(ACTION_DELETE);
            }
            if (!myPost && StringUtils.isNotBlank(creater)) {
                actions.add(ACTION_BLOCK_AUTH);
            }
        } else {
            // Needs a selected index below the list size; imageInfo must be non-null whenever an
            // index other than INVALID_IMAGE_INDEX is passed.
            if (currentImageIndex != INVALID_IMAGE_INDEX && currentImageIndex < imageInfo.size()) {
                actions.add(ACTION_SAVE_IMAGE);
            }
        }

        // names[i] mirrors actions[i], so the clicked row position indexes actions directly.
        CharSequence[] names = new CharSequence[actions.size()];
        for (int index = 0; index < names.length; index++) {
            names[index] = actions.get(index).name;
        }

        String title;
        if (articleType == CardMetaAtom.ArticleType.COMMUNITY) {
            title = context.getString(R.string.btn_edit_post);
        } else {
            title = context.getString(R.string.article_more_dialog_title);
        }

        moreDialog = CuttListDialog.createDialog(context, (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                title, names, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ignores positions past the end of the action list instead of throwing.
                        if (which < actions.size()) {
                            new DialogAction().onAction(actions.get(which).type);
                        }
                    }
                });
    }

    private void initDeletePostDialog() {
        CuttDialog.createDeleteDialog(context, (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                context.getString(R.string.btn_delete_post), "", new CuttDialog.ConfirmCallback() {

                    @Override
                    public void onClick(View view) {
                        // A non-blank itemId deletes the card link; otherwise the post is
                        // destroyed by contribId on an async task. An exception from the deleter
                        // is replaced by a message with code -1, so the callback always receives a
                        // message.
                        if (StringUtils.isNotBlank(itemId)) {
                            CardLinkDeleter deleter = new CardLinkDeleter(zhiyueModel, itemId);
                            deleter.delete(new CardLinkDeleter.Callback() {
                                @Override
                                public void handle(Exception e, ActionMessage message) {
                                    if (e != null) {
                                        message = new ActionMessage(-1, "数据错误");
                                    }
                                    deleteCacllback.handle(message);
                                }
                            });
                        } else {
                            new DestoryPostAsyncTask(zhiyueModel).setCallback(deleteCacllback).execute(contribId);
                        }
                    }
                });
    }
}
