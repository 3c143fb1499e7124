/*
 * Shows one discovery category's list of groups and pages through it with a load-more footer. The
 * activity reads the category from its launching intent and gets that category's
 * DiscoverGroupManager from the app model. It reuses groups the manager already holds, and
 * otherwise starts a DiscoverGroupLoader whose callback refills the adapter from the manager and
 * rebuilds the footer. The manager is shared by onCreate, the paging callbacks and
 * onActivityResult, which passes visibility changes returned by the group info screen back into
 * it.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.manager.DiscoverGroupManager;
import com.dormevio.zhiyue.android.model.manager.DiscoverGroupManagers;
import com.dormevio.zhiyue.android.model.meta.chatting.DiscoverType;
import com.dormevio.zhiyue.android.model.meta.chatting.GroupMeta;
import com.dormevio.zhiyue.android.model.meta.chatting.GroupMetas;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.ZhiyueSlideActivity;
import com.dormevio.zhiyue.android.view.ayncio.DiscoverGroupLoader;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

public class DiscoverGroupActivity extends ZhiyueSlideActivity {
    /**
     * Request code used when a row opens the group info screen; onActivityResult only reacts to
     * results carrying this code.
     */
    public static int REQUEST_SHOW_GROUP = 1;

    /**
     * Assigned in onCreate before any result can arrive, so onActivityResult can rely on it being
     * set.
     */
    DiscoverGroupManager discoverGroupManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_group);
        initSlidingMenu();
        Intent intent = getIntent();
        // The category drives the title, the footer label and the key under which the manager is
        // fetched.
        final DiscoverType discoverType = DiscoverActivityFactory.getDiscoverType(intent);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(discoverType.getName());

        final LoadMoreListView listView = (LoadMoreListView) findViewById(R.id.dt);
        listView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
        listView.cleareScrollListener();

        // The label depends only on the show type: SWAP gets one fixed text and every other type
        // gets the other.
        final String footerText = getFooterText(discoverType.showType());
        listView.setLoadMoreText(footerText);

        listView.setNoDataText(getActivity().getString(R.string.find_group_no_data));

        final ZhiyueApplication app = (ZhiyueApplication) getApplication();
        LayoutInflater layoutInflater = getLayoutInflater();
        ZhiyueScopedImageFetcher scopedImageFetcher = app.createScopedImageFetcher();

        // The same pixel size is used for both the width and the height of each cropped avatar.
        final int imgSize = app.getSystemManager().getDimensionPixelSize(R.dimen.chatting_task_item_img_size);

        DiscoverGroupManagers managers = app.getZhiyueModel().getDiscoverGroupManagers();
        // Managers are looked up by the category id as a string together with its show type, so an
        // id of 7 is looked up as "7".
        discoverGroupManager = managers.grab("" + discoverType.getId(), discoverType.showType());

        GroupMetas groupMetas = discoverGroupManager.getGroups();
        // A manager that already holds groups is shown directly and only the footer is set up.
        // Otherwise the adapter starts with a null list, which gives a count of 0, and a load is
        // started at once.
        if (groupMetas == null || groupMetas.getItems() == null || groupMetas.getItems().size() <= 0) {
            final DiscoverGroupAdapter discoverGroupAdapter = new DiscoverGroupAdapter(getActivity(), layoutInflater, scopedImageFetcher,
                    null, imgSize);
            listView.setAdapter(discoverGroupAdapter);
            load(listView, discoverGroupAdapter, discoverGroupManager, discoverType);
        } else {
            final DiscoverGroupAdapter adapter = new DiscoverGroupAdapter(getActivity(), layoutInflater, scopedImageFetcher,
                    groupMetas.getItems(), imgSize);
            listView.setAdapter(adapter);
            resetFooter(listView, adapter, discoverGroupManager, discoverType);
        }

    }

    /**
     * Picks the footer text with a switch on the show type, where any value other than SWAP falls
     * to the default branch.
     */
    private String getFooterText(DiscoverType.ShowType showType) {
        String footerText;
        switch (showType) {
            case SWAP:
                footerText = "换一批";
                break;
            default:
                footerText = "下一批";
                break;

        }
        return footerText;
    }

    /**
     * Each call starts a new DiscoverGroupLoader. The callback shows the header spinner while
     * loading, replaces the adapter's whole list from the manager rather than appending to it, and
     * always rebuilds the footer at the end.
     */
    private void load(final LoadMoreListView listView, final DiscoverGroupAdapter adapter, final DiscoverGroupManager discoverGroupManager, final DiscoverType discoverType) {
        new DiscoverGroupLoader(discoverGroupManager, discoverType).setCallback(new DiscoverGroupLoader.Callback() {

            @Override
            public void onBeginLoad() {
                findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                listView.setLoadingData();
            }

            @Override
            public void handle(Exception e, int skip) {
                findViewById(R.id.header_progress).setVisibility(View.GONE);
                if (e == null) {
                    if (skip > 0) {
                        adapter.setGroups(discoverGroupManager.getGroups().getItems());
                        // In SWAP mode the old batch is replaced, so the list jumps back to the
                        // top; other modes keep their scroll position.
                        if (discoverType.showType() == DiscoverType.ShowType.SWAP)
                            listView.setSelection(0);
                    } else {
                        notice("没了");
                    }
                } else {
                    notice("加载失败");
                }
                // Runs after success, empty result and failure alike, so the footer always
                // reflects the manager's current groups and its noMore flag.
                resetFooter(listView, adapter, discoverGroupManager, discoverType);
            }
        }).execute();
    }

    /**
     * Sets the footer to one of three states. A null or empty group list gives no-data, a manager
     * reporting noMore gives no-more-data, and anything else installs a load-more listener.
     */
    private void resetFooter(final LoadMoreListView listView, final DiscoverGroupAdapter adapter, final DiscoverGroupManager discoverGroupManager, final DiscoverType discoverType) {
        GroupMetas groupMetas = discoverGroupManager.getGroups();
        if (groupMetas == null) {
            listView.setNoData();
            return;
        }

        List<GroupMeta> groupMetaList = groupMetas.getItems();
        if (groupMetaList == null || groupMetaList.size() <= 0) {
            listView.setNoData();
            return;
        }

        if (discoverGroupManager.noMore()) {
            listView.setNoMoreData();
        } else {
            listView.setMore(new LoadMoreListView.OnLoadMoreListener() {

                @Override
                public boolean onLoadMore() {
                    // Blocks a second load while one is running. Returning true reports that a
                    // load was started, and false reports that the request was ignored.
                    if (!listView.isLoadingMore()) {
                        load(listView, adapter, discoverGroupManager, discoverType);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Applies changes from the group info screen. It only acts on REQUEST_SHOW_GROUP with
     * RESULT_OK, a non-blank "groupid" and a true "visiblechange".
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SHOW_GROUP && resultCode == Activity.RESULT_OK) {
            String groupId = data.getStringExtra("groupid");
            boolean visibleChange = data.getBooleanExtra("visiblechange", false);
            if (StringUtils.isNotBlank(groupId) && visibleChange) {
                // Any of these three extras that is missing is read as -1.
                int visible = data.getIntExtra("visible", -1);
                int apply = data.getIntExtra("apply", -1);
                int push = data.getIntExtra("push", -1);
                // The values are passed in the order visible, push, apply, which differs from the
                // order they were read.
                discoverGroupManager.updateVisible(groupId, visible, push, apply);
            }
        }
    }

    /**
     * Binds GroupMeta items to rows showing name, description and avatar. Tapping either the text
     * area or the avatar opens the group info screen for a result.
     */
    static class DiscoverGroupAdapter extends BaseAdapter {
        final ZhiyueScopedImageFetcher scopedImageFetcher;
        final Activity context;
        final LayoutInflater layoutInflater;
        final int avatarSize;
        /**
         * This list may be null. It is not final because setGroups swaps it out when a load
         * finishes.
         */
        List<GroupMeta> groups;

        DiscoverGroupAdapter(Activity context, LayoutInflater layoutInflater,
                ZhiyueScopedImageFetcher scopedImageFetcher, List<GroupMeta> groups, int avatarSize) {
            this.context = context;
            this.layoutInflater = layoutInflater;
            this.scopedImageFetcher = scopedImageFetcher;
            this.avatarSize = avatarSize;
            this.groups = groups;
        }

        public void setGroups(List<GroupMeta> groups) {
            this.groups = groups;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list shows no rows before the first load.
            return null == groups ? 0 : groups.size();
        }

        @Override
        public Object getItem(int i) {
            return groups.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids are not stable when setGroups replaces the
            // list.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final GroupMeta group = groups.get(i);
            View v;
            // A recycled row first has its image views cleared through ImageWorker before the new
            // group is bound. A new row is built by createView, which attaches its ViewHolder.
            if (view != null) {
                v = view;
                ImageWorker.recycleImageViewChilds(v);
            } else {
                v = createView();
            }

            // Every row comes from createView, so its tag is always a ViewHolder.
            ViewHolder viewHolder = (ViewHolder) v.getTag();
            setView(viewHolder, group);

            return v;
        }

        private void setView(ViewHolder viewHolder, final GroupMeta group) {
            viewHolder.name.setText(group.getName());
            viewHolder.desc.setText(group.getDesc());

            // With no image id the avatar falls back to a local drawable. Otherwise the image is
            // fetched and cropped to avatarSize on both sides.
            if (StringUtils.isNotBlank(group.getImageId())) {
                scopedImageFetcher.loadCroppedAvatar(group.getImageId(),
                        avatarSize, avatarSize, viewHolder.avatar);
            } else {
                viewHolder.avatar.setImageResource(R.drawable.texture_dark);
            }

            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Before opening the info screen, a push value of 0 on the group object is
                    // changed to -1; other values are passed unchanged.
                    if (group.getPush() == 0) {
                        group.setPush(-1);
                    }

                    GroupInfoActivityFactory.startForResult(context, group, REQUEST_SHOW_GROUP);
                }
            };

            viewHolder.userDescRoot.setOnClickListener(listener);
            viewHolder.avatar.setOnClickListener(listener);
        }

        /**
         * Inflates a row without a parent and stores a ViewHolder in its tag, so later binds skip
         * findViewById.
         */
        private View createView() {
            View v = layoutInflater.inflate(R.layout.find_group_item, null);

            ViewHolder viewHolder = new ViewHolder(v);
            v.setTag(viewHolder);

            return v;
        }

        /**
         * Holds the row's child views, looked up once when the row is created.
         */
        private class ViewHolder {
            final View root;
            final ImageView avatar;
            final TextView name;
            final TextView desc;
            final View userDescRoot;

            private ViewHolder(View root) {
                this.root = root;
                avatar = (ImageView) root.findViewById(R.id.img);
                name = (TextView) root.findViewById(R.id.name);
                desc = (TextView) root.findViewById(R.id.text);
                userDescRoot = root.findViewById(R.id.user_desc);
            }
        }
    }
}
