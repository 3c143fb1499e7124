/*
 * Shows the discovery entry screen with two lists of DiscoverType entries: people categories, and
 * group categories in a section of their own. Both lists come from the current user's
 * ChattingTasksWithDiscover. Tapping any row hands its DiscoverType to DiscoverActivityFactory,
 * which opens the matching screen.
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
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManagers;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTasksWithDiscover;
import com.dormevio.zhiyue.android.model.meta.chatting.DiscoverType;
import com.dormevio.zhiyue.android.utils.ThemeUtils;
import com.dormevio.zhiyue.android.view.activity.ZhiyueSlideActivity;

import java.util.List;

public class DiscoverListActivity extends ZhiyueSlideActivity {
    /**
     * Opens this screen for a result using the caller's request code.
     */
    public static void start(Activity context, int requestCode) {
        Intent intent = new Intent(context, DiscoverListActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find);

        initSlidingMenu();

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        final ZhiyueApplication app = (ZhiyueApplication) getApplication();
        ZhiyueModel model = app.getZhiyueModel();
        String userId = model.getUserId();

        // The message managers are looked up by the current user's id, so each user sees their own
        // discovery categories.
        ChattingMessageManagers managers = model.getChattingMessageManagers().getManagers(userId);

        ChattingTasksWithDiscover chattingTasks = managers.getChattingTasks();
        ListView listView = (ListView) findViewById(R.id.dt);
        // Without chatting tasks the people list stays null, and the adapter shows it as empty.
        List<DiscoverType> discoverPepoleTypes = null;
        if (null != chattingTasks) {
            discoverPepoleTypes = chattingTasks.getPepoleDiscoverTypes();
        }
        listView.setAdapter(new DiscoverAdapter(discoverPepoleTypes));
        // The group section is only configured when chatting tasks exist. Its container is shown
        // for one or more group categories and hidden when there are none.
        if (null != chattingTasks) {
            List<DiscoverType> discoverGroupTypes = chattingTasks.getGroupDiscoverTypes();
            ViewGroup barLayer = (ViewGroup) findViewById(R.id.layoutGroup);
            if (discoverGroupTypes.size() >= 1) {
                barLayer.setVisibility(View.VISIBLE);
                final ListView listViewGroup = (ListView) findViewById(R.id.groupDt);
                listViewGroup.setAdapter(new DiscoverGroupAdapter(discoverGroupTypes));
            } else {
                barLayer.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Builds the people category rows. Each row shows the category name and an icon chosen by its
     * id.
     */
    private class DiscoverAdapter extends BaseAdapter {
        final List<DiscoverType> discoverTypes;

        public DiscoverAdapter(List<DiscoverType> discoverTypes) {
            this.discoverTypes = discoverTypes;
        }

        @Override
        public int getCount() {
            return null == discoverTypes ? 0 : discoverTypes.size();
        }

        @Override
        public Object getItem(int i) {
            return discoverTypes.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final DiscoverType discoverType = discoverTypes.get(i);
            int id = discoverType.getId();
            LayoutInflater layoutInflater = getLayoutInflater();
            // A new row is inflated on every call, and the recycled view argument is not used.
            View v = layoutInflater.inflate(R.layout.find_item, null);

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    DiscoverActivityFactory.start(getActivity(), discoverType);
                }
            });

            ImageView imageView = (ImageView) v.findViewById(R.id.img);

            // Id 2 gets one themed icon and every other id gets the other, so id 1 and id 5 look
            // the same.
            if (id == 2) {
                imageView.setImageResource(ThemeUtils.themingResInFrame(getActivity(), R.drawable.find_near));
            } else {
                imageView.setImageResource(ThemeUtils.themingResInFrame(getActivity(), R.drawable.find_interest_recommend));

            }
            TextView desc = (TextView) v.findViewById(R.id.desc);
            desc.setText(discoverType.getName());

            return v;
        }

    }

    /**
     * Builds the group category rows. It works like DiscoverAdapter, except every row uses the
     * same themed icon whatever its id.
     */
    private class DiscoverGroupAdapter extends BaseAdapter {
        List<DiscoverType> discoverTypes;

        public DiscoverGroupAdapter(List<DiscoverType> discoverTypes) {
            this.discoverTypes = discoverTypes;
        }

        @Override
        public int getCount() {
            return null == discoverTypes ? 0 : discoverTypes.size();
        }

        @Override
        public Object getItem(int i) {
            return discoverTypes.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final DiscoverType discoverType = discoverTypes.get(i);
            discoverType.getId();

            LayoutInflater layoutInflater = getLayoutInflater();
            View v = layoutInflater.inflate(R.layout.find_item, null);

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    DiscoverActivityFactory.start(getActivity(), discoverType);
                }
            });

            ImageView imageView = (ImageView) v.findViewById(R.id.img);

            imageView.setImageResource(ThemeUtils.themingResInFrame(getActivity(), R.drawable.find_interest_recommend));

            TextView desc = (TextView) v.findViewById(R.id.desc);
            desc.setText(discoverType.getName());

            return v;
        }

    }
}
