/*
 * Shows the user's saved drafts and lets them re-edit, retry or delete each one. The list is
 * loaded off the main thread from the draft manager on every resume, and again whenever a
 * broadcast with the registered action arrives. Tapping a row stores its index in offset and opens
 * a three-action dialog. Edit and retry run a permission check first: article drafts need admin
 * rights, and all other drafts need a logged-in user. The check's callback then opens an editor or
 * restarts the upload service. Delete and clear-all change uploads, the list the adapter also
 * holds, and then a background task persists it, refreshes the rows and updates the notification
 * and badge.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.AudioCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.ImageResult;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.PostNewActivityBaseFactory;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.commen.CommentAudioView;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.CuttListDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DraftActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {
    /**
     * Request codes that the anonymity callbacks hand back when a login screen is needed;
     * onActivityResult uses them to decide which callback to replay once login succeeds.
     */
    private static final int REQUEST_LOGIN_FOR_RETRY_DRAFT = 1;
    private static final int REQUEST_LOGIN_FOR_EDIT_DRAFT = 2;

    ZhiyueApplication zhiyueApplication;
    ZhiyueModel zhiyueModel;
    ZhiyueScopedImageFetcher imageFetcher;
    LayoutInflater inflater;
    ListView listView;
    DraftListAdapter adapter;
    PostUpdateEventReceiver postUpdateEventReceiver;
    /**
     * Drafts currently shown, and the same list instance the adapter renders after each load, so
     * in-place removals here show up after notifyDataSetChanged. Becomes null if the manager
     * returns null.
     */
    List<Draft> uploads;
    private DraftManager draftManager;
    /**
     * Index of the last tapped row, -1 until the first tap. It is not reset after an action, so
     * later readers bounds-check it against uploads.
     */
    int offset = -1;
    private Dialog processDialog, clearDialog;
    /**
     * One static formatter shared by every row; it is used only from getView on the main thread.
     */
    private static final DateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss");

    /**
     * Audio players shared by all audio rows; they are released in onPause.
     */
    private AudioPlayMap players = new AudioPlayMap();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.draft);
        uploads = new ArrayList<Draft>();
        // The action dialog is built before any row exists, so processDialog is ready for the
        // first row click.
        initListDialog();
        // notifyChange needs this manager, and it runs after every load and every clear.
        mNotificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        inflater = getLayoutInflater();
        zhiyueApplication = (ZhiyueApplication) getApplication();
        imageFetcher = zhiyueApplication.createScopedImageFetcher();
        zhiyueModel = zhiyueApplication.getZhiyueModel();
        draftManager = zhiyueApplication.getDraftManager();
        listView = (ListView) findViewById(R.id.list);
        super.initSlidingMenu();
        // The receiver lives from here until onDestroy unregisters it; each matching broadcast
        // reloads the list.
        postUpdateEventReceiver = new PostUpdateEventReceiver();
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("post.intent.action.UiUpdateService");
        intentfilter.setPriority(1000);
        this.registerReceiver(postUpdateEventReceiver, intentfilter);
        // Retry for non-article drafts. It runs after the anonymity check passes, or from
        // onActivityResult after a login, and restarts the upload of the given draft. Null data
        // does nothing.
        retryDraft = new VenderLoader.AnonymousCheckCallback2() {

            @Override
            public void onNotAnonymous(Object data) {
                if (data != null) {
                    Draft draft = (Draft) data;
                    DraftUploadService.start(DraftActivity.this, draft, false);
                }
            }

            @Override
            public int getAnonymousRequestCode(Object data) {
                return REQUEST_LOGIN_FOR_RETRY_DRAFT;
            }

        };

        // Admin-checked retry, used only for article drafts; non-admins get a notice and nothing
        // is uploaded.
        retryAdminDraft = new VenderLoader.AdminCheckCallback() {
            @Override
            public void onAdmin(Object data) {
                if (data != null) {
                    Draft draft = (Draft) data;
                    DraftUploadService.start(DraftActivity.this, draft, false);
                }
            }

            @Override
            public void onNotAdmin(Object data) {
                notice("没有管理员权限");
            }
        };

        // Admin-checked edit for article drafts. ArticlePostDraft is tested before ArticleDraft,
        // so a draft matching both opens the post editor. A JsonFormaterException is only logged
        // and no screen opens.
        editAdminDraft = new VenderLoader.AdminCheckCallback() {
            @Override
            public void onAdmin(Object data) {
                if (data != null) {
                    Draft draft = (Draft) data;
                    if (draft instanceof ArticlePostDraft) {
                        ArticlePostDraft ad = (ArticlePostDraft) draft;
                        try {
                            PublishActivityFactory.startArticlePostDraft(DraftActivity.this, ad);
                        } catch (JsonFormaterException e) {
                            Log.e("FrameActivity", "failed to start PublishActivity, json error");
                        }
                    } else if (draft instanceof ArticleDraft) {
                        ArticleDraft ad = (ArticleDraft) draft;
                        try {
                            PublishActivityFactory.startArticleDraft(DraftActivity.this, ad);
                        } catch (JsonFormaterException e) {
                            Log.e("FrameActivity", "failed to start PublishActivity, json error");
                        }
                    }
                }
            }

            @Override
            public void onNotAdmin(Object data) {
                notice("没有管理员权限");
            }
        };

        // Edit for non-article drafts. PostDraft opens the post editor and TougaoDraft the publish
        // screen; any other type only shows a notice.
        editDraft = new VenderLoader.AnonymousCheckCallback2() {

            @Override
            public void onNotAnonymous(Object data) {
                if (data != null) {
                    Draft draft = (Draft) data;
                    if (draft instanceof PostDraft) {
                        PostDraft ad = (PostDraft) draft;
                        PostNewActivityBaseFactory.startActitity(DraftActivity.this, zhiyueApplication, ad);
                    } else if (draft instanceof TougaoDraft) {
                        TougaoDraft td = (TougaoDraft) draft;
                        try {
                            PublishActivityFactory.startTougaoDraft(DraftActivity.this, td);
                        } catch (JsonFormaterException e) {
                            Log.e("FrameActivity", "failed to start PublishActivity, json error");
                        }
                    } else {
                        notice("评论暂时不能编辑");
                        return;
                    }
                }
            }

            @Override
            public int getAnonymousRequestCode(Object data) {
                return REQUEST_LOGIN_FOR_EDIT_DRAFT;
            }
        };
    }

    /**
     * Each call starts a fresh loader, so a resume and a broadcast arriving close together can run
     * two loads whose results land in either order.
     */
    private void onRefresh() {
        new PostLoader().execute();
    }

    /**
     * Reads the draft list in the background, then swaps in a new adapter on the main thread. On a
     * null result uploads becomes null, the old adapter stays attached, and notifyChange treats
     * the list as empty.
     */
    private class PostLoader extends AsyncTask<Void, Void, List<Draft>> {
        @Override
        protected List<Draft> doInBackground(Void... params) {
            return draftManager.getViewDraftList();
        }

        @Override
        protected void onPostExecute(List<Draft> result) {
            super.onPostExecute(result);
            uploads = result;
            if (result != null) {
                adapter = new DraftListAdapter(result);
                listView.setAdapter(adapter);
            }
            notifyChange();
        }
    }

    /**
     * Hands the edited uploads list to the draft manager's settle, then refreshes the shared
     * adapter and sends a draft badge built from the manager's failed count.
     */
    private class PostClear extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            draftManager.settle(uploads);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            notifyChange();

            BadgeRequestFactory.sendBadge(DraftActivity.this, draftManager.getFailed(), BadgeRequestFactory.Type.draft);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver in onCreate.
        unregisterReceiver(postUpdateEventReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        onRefresh();
    }

    @Override
    protected void onPause() {
        // Players are released before super.onPause, so audio does not keep playing after the
        // screen is left.
        players.recycle();
        super.onPause();
    }

    class DraftListAdapter extends BaseAdapter {
        private List<Draft> list;

        public DraftListAdapter(List<Draft> list) {
            this.list = list;
        }

        /**
         * Uses a view holder kept as the row's tag. Every bind resets the image frame, title and
         * audio visibility, so a recycled row never keeps another draft's state.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Draft draft = list.get(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.draft_item, null);
                convertView.setTag(new DraftListItemView(convertView));
            }

            DraftListItemView itemView = (DraftListItemView) convertView.getTag();
            itemView.getDraft_item_clip().setText(draft.clipTagName());
            // TougaoDraft shows its own title; every other draft shows its post text.
            if (draft instanceof TougaoDraft) {
                itemView.getDraft_item_title().setText(((TougaoDraft) draft).getTitle());
            } else {
                itemView.getDraft_item_title().setText(draft.viewPostText());
            }

            // Only UPLOAD_FAILED gets the failure label; every other upload state shows the
            // new-draft label.
            itemView.getUpload_status_text().setText(
                    draft.getUploadStat() == UploadStat.UPLOAD_FAILED ? "失败"
                            : "新草稿");

            ImageResult ir = draft.imageResult();
            // The image block appears only when the count is above zero; a count of 3 shows "3图".
            // The thumbnail is requested at 120x120 from a local path or through the network
            // loader, depending on isLocal.
            if (ir != null && ir.getCount() > 0) {
                itemView.getDraft_item_image_frame().setVisibility(View.VISIBLE);
                if (StringUtils.isNotBlank(ir.getImage())) {
                    if (ir.isLocal()) {
                        imageFetcher.loadLocalImage(ir.getImage(), 120, 120, itemView.getDraft_item_image(), null);
                    } else {
                        imageFetcher.loadImage(ir.getImage(), 120, 120, itemView.getDraft_item_image());
                    }

                }
                itemView.getDraft_item_image_count().setText(ir.getCount() + "图");
            } else {
                itemView.getDraft_item_image_frame().setVisibility(View.GONE);
            }

            // Date treats getPost_time as milliseconds since the epoch.
            itemView.getDraft_item_time().setText(formatter.format(new Date(draft.getPost_time())));

            // Audio comment drafts hide the title and show the audio block in its place; all
            // others do the reverse.
            if (draft instanceof AudioCommentDraft) {
                AudioCommentDraft d = (AudioCommentDraft) draft;
                itemView.getDraft_item_title().setVisibility(View.GONE);
                setAudioContent(itemView.getCommentAudioView(), d);
                itemView.audioView.setVisibility(View.VISIBLE);
            } else {
                itemView.getDraft_item_title().setVisibility(View.VISIBLE);
                itemView.audioView.setVisibility(View.GONE);
            }

            // A new listener on each bind captures this row's position. It is checked against
            // uploads because a delete can shrink that list before the rows rebind.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position < uploads.size()) {
                        processDialog.show();
                        // The dialog's click handler and onActivityResult both read this index
                        // later.
                        offset = position;
                    }
                }

            });
            return convertView;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // Row ids are just positions, so an id does not stay with a draft after a delete.
            return arg0;
        }

        /**
         * Holds the child views that are looked up once per inflated row.
         */
        private class DraftListItemView {
            TextView draft_item_clip;
            TextView draft_item_title;
            ImageView draft_item_image;
            TextView draft_item_image_count;
            View draft_item_image_frame;
            TextView upload_status_text;
            TextView draft_item_time;
            CommentAudioView commentAudioView;
            View audioView;

            public DraftListItemView(View convertView) {
                this.draft_item_clip = (TextView) convertView.findViewById(R.id.draft_item_clip);
                this.draft_item_title = (TextView) convertView.findViewById(R.id.draft_item_title);
                this.draft_item_time = (TextView) convertView.findViewById(R.id.draft_item_time);
                this.draft_item_image = (ImageView) convertView.findViewById(R.id.draft_item_image);
                this.draft_item_image_count = (TextView) convertView
                        .findViewById(R.id.draft_item_image_count);
                this.draft_item_image_frame = convertView
                        .findViewById(R.id.draft_item_image_frame);
                this.upload_status_text = (TextView) convertView
                        .findViewById(R.id.upload_status_text);
                this.audioView = convertView.findViewById(R.id.voice_field);
                // The audio view wrapper is built from the whole row view.
                this.commentAudioView = new CommentAudioView(convertView);
            }

            public TextView getDraft_item_clip() {
                return draft_item_clip;
            }

            public TextView getDraft_item_title() {
                return draft_item_title;
            }

            public TextView getDraft_item_time() {
                return draft_item_time;
            }

            public CommentAudioView getCommentAudioView() {
                return commentAudioView;
            }

            public ImageView getDraft_item_image() {
                return draft_item_image;
            }

            public TextView getDraft_item_image_count() {
                return draft_item_image_count;
            }

            private View getDraft_item_image_frame() {
                return draft_item_image_frame;
            }

            private TextView getUpload_status_text() {
                return upload_status_text;
            }
        }
    }

    /**
     * These four callbacks are assigned in onCreate and are null before it runs.
     */
    VenderLoader.AnonymousCheckCallback2 retryDraft;
    VenderLoader.AnonymousCheckCallback2 editDraft;
    VenderLoader.AdminCheckCallback retryAdminDraft;
    VenderLoader.AdminCheckCallback editAdminDraft;

    @Override
    public void btnActionHeaderRight0(View v) {
        CuttDialog.createDeleteDialog(getActivity(), getLayoutInflater(), getString(R.string.btn_clr_draft), "", getString(R.string.btn_ok), new CuttDialog.ConfirmCallback() {
            @Override
            public void onClick(View v) {
                uploads.clear();
                handleChange();
            }
        });
    }

    private void handleChange() {
        new PostClear().execute();
    }

    private NotificationManager mNotificationMgr;

    /**
     * Cancels the notification with this tag and id only when no drafts are left; while any draft
     * remains, it is left alone.
     */
    private void notifyChange() {
        if (uploads == null || uploads.isEmpty()) {
            mNotificationMgr.cancel("10001", 10001);
        }
    }

    /**
     * The duration string is parsed as a long and divided by 10, so "250" gives 25. A non-numeric
     * value makes Long.parseLong throw NumberFormatException.
     */
    private void setAudioContent(CommentAudioView cA, AudioCommentDraft d) {
        cA.setAudioLength(Long.parseLong(d.getDuration()) / 10);
        cA.setTextVoiceReply(d.getPostText());
        final String livePath = d.getAudioFile();
        // The row's audio file path is registered with the shared players map so that it can be
        // played.
        cA.getView().registePlayEvent(this, players, livePath, null, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // result code 1 means the user has logged in
        if (resultCode != 1) {
            return;
        }

        // offset can be stale after a delete or a reload, so the draft is fetched only when it is
        // still in range.
        if (offset < 0 || uploads == null || offset >= uploads.size()) {
            return;
        }

        // The same callback runs again for the remembered draft, now that the user is logged in.
        if (requestCode == REQUEST_LOGIN_FOR_RETRY_DRAFT) {
            retryDraft.onNotAnonymous(uploads.get(offset));
        } else if (requestCode == REQUEST_LOGIN_FOR_EDIT_DRAFT) {
            editDraft.onNotAnonymous(uploads.get(offset));
        }
    }

    private void initListDialog() {
        // The switch below depends on this order: index 0 is re-edit, 1 is retry and 2 is delete.
        CharSequence[] actions = {getString(R.string.btn_reedit), getString(R.string.btn_retry), getString(R.string.btn_delete)};
        processDialog = CuttListDialog.createDialog(getActivity(), this.getLayoutInflater(), getString(R.string.btn_draft_next), actions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // This guards against no row having been tapped yet, and against a list that
                // shrank after the tap.
                if (offset != -1 && offset < uploads.size()) {
                    Draft draft = uploads.get(offset);
                    switch (item) {
                        case 0://edit
                            // Article drafts go through the admin check; every other type goes
                            // through the anonymity check, which may open login and come back
                            // through onActivityResult.
                            if (draft instanceof ArticlePostDraft || draft instanceof ArticleDraft) {
                                VenderLoader.checkAdmin(zhiyueModel, editAdminDraft, draft, zhiyueApplication.isNav(), zhiyueApplication.isFixNav());
                            } else {
                                VenderLoader.checkAnonymous(zhiyueModel, DraftActivity.this, editDraft, draft, zhiyueApplication.isNav(), zhiyueApplication.isFixNav());
                            }
                            processDialog.dismiss();
                            break;
                        case 1://retry
                            if (draft instanceof ArticlePostDraft || draft instanceof ArticleDraft) {
                                VenderLoader.checkAdmin(zhiyueModel, retryAdminDraft, draft, zhiyueApplication.isNav(), zhiyueApplication.isFixNav());
                            } else {
                                VenderLoader.checkAnonymous(zhiyueModel, DraftActivity.this, retryDraft, draft, zhiyueApplication.isNav(), zhiyueApplication.isFixNav());
                            }
                            processDialog.dismiss();
                            break;
                        case 2://delete
                            // Because offset is an int, this calls List.remove(int index) and
                            // removes by position, not by object. The adapter shares this list, so
                            // PostClear's refresh removes the row.
                            DraftActivity.this.uploads.remove(offset);
                            handleChange();
                            processDialog.dismiss();
                            break;
                    }
                }
            }
        });
    }

    public class PostUpdateEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only this action; the check repeats that condition before
            // reloading.
            if (intent.getAction().equals("post.intent.action.UiUpdateService")) {
                DraftActivity.this.onRefresh();
            }
        }
    }
}
