/*
 * Shows the members of one order item in a load-more list, paging through the server with a cursor
 * string. The list controller calls loadNew or loadMore, and each starts a MemberListTask. The
 * task copies the shared offset field when it is constructed and fetches one page off the main
 * thread. Back on the main thread it stores the returned next cursor and either replaces or
 * appends rows. The offset survives recreation through the saved state bundle, and a header button
 * opens the group notice screen for the same item.
 */
package com.dormevio.zhiyue.android.view.activity.order.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderMemberMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderMemberMetas;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import java.util.List;

/**
 * 会员列表
 */
public class MemberListActivity extends FrameActivityBase {

    /**
     * Keys for the extras and saved state: ITEMID carries the item whose members are listed, and
     * OFFSET carries the paging cursor.
     */
    static final String ITEMID = "ITEMID";
    static final String OFFSET = "OFFSET";

    String itemId;
    View topView;
    /**
     * Cursor for the next page. Null or blank means the first page; it is set from each successful
     * response and cleared by loadNew.
     */
    String offset;
    GenericLoadMoreListController<OrderMemberMeta> listController;

    /**
     * The item id is read back in onCreate and used for every page request and for the group
     * notice screen.
     */
    public static void start(Activity activity, String itemId) {
        Intent intent = new Intent(activity, MemberListActivity.class);
        intent.putExtra(ITEMID, itemId);
        activity.startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A blank cursor is not saved, so after recreation offset stays null and the next load
        // starts from the top.
        if (StringUtils.isNotBlank(offset))
            outState.putString(OFFSET, offset);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list);
        initSlidingMenu(true);
        findViewById(R.id.header_progress).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.text_header_title)).setText(R.string.member_list);
        itemId = getIntent().getStringExtra(ITEMID);

        final ZhiyueApplication application = (ZhiyueApplication) getApplication();
        final ZhiyueScopedImageFetcher imageFetcher = application.createScopedImageFetcher();

        // Header row above the list that shows the member count from each response; its text is
        // hidden when a load fails.
        topView = getLayoutInflater().inflate(R.layout.text_item_left, null);

        // This runs only on recreation; a fresh launch leaves offset null.
        if (savedInstanceState != null)
            offset = savedInstanceState.getString(OFFSET);

        listController = new GenericLoadMoreListController<OrderMemberMeta>(getActivity(), R.layout.member_item,
                (LoadMoreListView) findViewById(R.id.list), topView,
                new GenericListController.SetViewCallBack<OrderMemberMeta>() {
                    @Override
                    public void setData(View v, OrderMemberMeta data) {
                        if (data != null) {
                            final OrderMemberMeta user = data;

                            imageFetcher.loadCroppedAvatar(user.getAvatar(), 0,
                                    0, (ImageView) v.findViewById(R.id.image_member));
                            ((TextView) v.findViewById(R.id.member_name)).setText(user.getName());
                            ((TextView) v.findViewById(R.id.member_status)).setText(String.format(
                                    MemberListActivity.this.getString(R.string.member_join_time),
                                    DateUtils.dateFormat1(user.getTime())));
                            // Compares the signed-in user's id with this member's id, so a user
                            // cannot open a chat with themselves; a match shows an error notice
                            // instead.
                            v.findViewById(R.id.btn_member_msg).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String userId = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUserId();
                                    if (StringUtils.equals(userId, user.getUserId())) {
                                        MemberListActivity.this.notice(R.string.error_dont_send_to_self);
                                    } else {
                                        ChattingActivityFactory.startChatting(MemberListActivity.this.getActivity(), user.getName(), user.getUserId());
                                    }
                                }
                            });
                            // Tapping the avatar or the info area opens the same profile screen
                            // for this member.
                            v.findViewById(R.id.image_member).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UserInfoActivityFactory.start(getActivity(), user.getUserId(), false);
                                }
                            });
                            v.findViewById(R.id.info_member).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UserInfoActivityFactory.start(getActivity(), user.getUserId(), false);
                                }
                            });
                        }
                    }
                }, new GenericLoadMoreListController.LoadCallBack() {
            @Override
            public void loadNew(boolean forceRefresh) {
                // The cursor must be cleared before the task is built, because the task copies
                // offset at construction. Clearing it makes the request start from the first page
                // and makes onPostExecute replace the list rather than append to it.
                offset = null;
                new MemberListTask().execute();
            }

            @Override
            public void loadMore(List<Object> orginalData) {
                // Reuses the cursor left by the last successful page, so the task appends the next
                // page.
                new MemberListTask().execute();
            }
        });

        // The load-more footer stays hidden until a response reports a further page.
        listController.resetFooter(false);

        ((Button) findViewById(R.id.btn_header_right_in_generic)).setText(R.string.member_group_notice_btn);
        findViewById(R.id.btn_header_right_in_generic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MemberGroupNoticeActivity.start(getActivity(), itemId);
            }
        });
        findViewById(R.id.btn_header_right_in_generic).setVisibility(View.VISIBLE);
    }

    class MemberListTask extends AsyncTask<Void, Void, OrderMemberMetas> {
        /**
         * Copied when the task is created, so a later change to offset does not alter which page
         * this task asked for or whether its rows are appended.
         */
        final String requestOffset = offset;

        @Override
        protected OrderMemberMetas doInBackground(Void... params) {
            ZhiyueApplication app = (ZhiyueApplication) getApplication();
            OrderMemberMetas metas = null;
            try {
                // Any exception is swallowed and leaves metas null, which onPostExecute treats as
                // a failed load.
                metas = app.getZhiyueModel().orderMembers(itemId, requestOffset);
            } catch (Exception ex) {
            }
            return metas;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(OrderMemberMetas result) {
            super.onPostExecute(result);
            findViewById(R.id.header_progress).setVisibility(View.GONE);
            listController.destoryLoading();
            // On failure the cursor is left unchanged, so loading more asks for the same page
            // again.
            if (result == null) {
                notice(R.string.get_fail);
                topView.findViewById(R.id.text_msg_left).setVisibility(View.GONE);
            } else {
                // Example: a first load with offset null returns next "20". setData fills the list
                // and offset becomes "20", so the following loadMore sends "20" and appends.
                offset = result.getNext();
                ((TextView) topView.findViewById(R.id.text_msg_left)).setText(String.format(getString(R.string.member_count), result.size()));

                // A non-blank requestOffset means a follow-up page, whose rows are appended; a
                // blank one means a fresh load, whose rows replace the list.
                if (StringUtils.isNotBlank(requestOffset))
                    listController.appendData(result.getItems());
                else
                    listController.setData(result.getItems());
                // The footer stays only while the numeric form of the next cursor is positive;
                // zero or less ends paging.
                listController.resetFooter(result.getLongNext() > 0);
            }
        }
    }

}
