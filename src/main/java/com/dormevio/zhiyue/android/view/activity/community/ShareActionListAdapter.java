/*
 * Lays out a flat list of share actions in rows of four for a list shown inside the share dialog.
 * getCount gives the number of rows, rounded up, and getItem slices that row's four actions into
 * an ActionsListItem, with null for slots past the end. getView binds that group through a
 * ViewHolder stored in the row's tag. Each filled slot shows the action's icon and text, and a tap
 * runs its function, if any, then dismisses the dialog.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;

import java.util.List;

public class ShareActionListAdapter extends BaseAdapter {

    private List<ShareAction.ShareActionItem> listActions;
    private LayoutInflater layoutInflater;
    private Dialog shareActionDialog;

    public ShareActionListAdapter(List<ShareAction.ShareActionItem> listActions,
            LayoutInflater layoutInflater,
            Dialog shareActionDialog) {
        this.listActions = listActions;
        this.layoutInflater = layoutInflater;
        this.shareActionDialog = shareActionDialog;
    }

    @Override
    public int getCount() {
        // Rounds up to whole rows: 9 actions give (9+3)/4 = 3 rows, and 0 actions give 0.
        return (listActions.size() + 3) / 4;
    }

    @Override
    public Object getItem(int position) {

        ShareAction.ShareActionItem actionItem1 = null;
        // Row position covers indices position*4 to position*4+3; for example, with 9 actions row
        // 2 gets index 8 followed by three nulls.
        if (listActions.size() <= position * 4) {
            actionItem1 = null;
        } else {
            actionItem1 = listActions.get(position * 4);
        }
        ShareAction.ShareActionItem actionItem2 = null;
        if (listActions.size() <= position * 4 + 1) {
            actionItem2 = null;
        } else {
            actionItem2 = listActions.get(position * 4 + 1);
        }
        ShareAction.ShareActionItem actionItem3 = null;
        if (listActions.size() <= position * 4 + 2) {
            actionItem3 = null;
        } else {
            actionItem3 = listActions.get(position * 4 + 2);
        }
        ShareAction.ShareActionItem actionItem4 = null;
        if (listActions.size() <= position * 4 + 3) {
            actionItem4 = null;
        } else {
            actionItem4 = listActions.get(position * 4 + 3);
        }

        // A new group is built on every call, so nothing is cached between binds.
        ActionsListItem actionsListItem = new ActionsListItem(actionItem1, actionItem2, actionItem3, actionItem4);

        return actionsListItem;
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        // 获取内容
        ActionsListItem actionsListItem = (ActionsListItem) getItem(position);

        if (convertView != null) {
            // A reused row is handed to ImageWorker.recycleImageViewChilds before it is rebound.
            ImageWorker.recycleImageViewChilds(convertView);
        }

        // 创建界面
        if (convertView == null || convertView.getTag() == null) {
            convertView = this.createView();
        }

        // 获取视图保存结构
        ViewHolder vHolder = (ViewHolder) convertView.getTag();

        // 按照内容显示
        vHolder.setData(actionsListItem);

        return convertView;
    }

    /**
     * Holds one row's four slots; null marks a slot past the end of the action list.
     */
    class ActionsListItem {

        ShareAction.ShareActionItem actionItem1;
        ShareAction.ShareActionItem actionItem2;
        ShareAction.ShareActionItem actionItem3;
        ShareAction.ShareActionItem actionItem4;

        public ActionsListItem(ShareAction.ShareActionItem actionItem1, ShareAction.ShareActionItem actionItem2,
                ShareAction.ShareActionItem actionItem3, ShareAction.ShareActionItem actionItem4) {

            this.actionItem1 = actionItem1;
            this.actionItem2 = actionItem2;
            this.actionItem3 = actionItem3;
            this.actionItem4 = actionItem4;
        }
    }

    private View createView() {

        // Inflated without a parent and tagged with its holder so later binds can find its child
        // views.
        View v = layoutInflater.inflate(R.layout.share_action_list_item, null);
        ViewHolder holder = new ViewHolder(v);
        v.setTag(holder);
        return v;
    }

    /**
     * Stores the four slot layouts, icons and labels so rebinding a reused row skips findViewById.
     */
    class ViewHolder {

        View view;
        LinearLayout lay_action_1;
        LinearLayout lay_action_2;
        LinearLayout lay_action_3;
        LinearLayout lay_action_4;
        TextView text_action_1;
        TextView text_action_2;
        TextView text_action_3;
        TextView text_action_4;
        ImageView image_action_1;
        ImageView image_action_2;
        ImageView image_action_3;
        ImageView image_action_4;

        public ViewHolder(View view) {

            this.view = view;

            lay_action_1 = (LinearLayout) view.findViewById(R.id.lay_action_1);
            lay_action_2 = (LinearLayout) view.findViewById(R.id.lay_action_2);
            lay_action_3 = (LinearLayout) view.findViewById(R.id.lay_action_3);
            lay_action_4 = (LinearLayout) view.findViewById(R.id.lay_action_4);

            text_action_1 = (TextView) view.findViewById(R.id.text_action_1);
            text_action_2 = (TextView) view.findViewById(R.id.text_action_2);
            text_action_3 = (TextView) view.findViewById(R.id.text_action_3);
            text_action_4 = (TextView) view.findViewById(R.id.text_action_4);

            image_action_1 = (ImageView) view.findViewById(R.id.image_action_1);
            image_action_2 = (ImageView) view.findViewById(R.id.image_action_2);
            image_action_3 = (ImageView) view.findViewById(R.id.image_action_3);
            image_action_4 = (ImageView) view.findViewById(R.id.image_action_4);
        }

        public void setData(ActionsListItem actionsListItem) {

            setData(actionsListItem.actionItem1, lay_action_1, image_action_1, text_action_1);
            setData(actionsListItem.actionItem2, lay_action_2, image_action_2, text_action_2);
            setData(actionsListItem.actionItem3, lay_action_3, image_action_3, text_action_3);
            setData(actionsListItem.actionItem4, lay_action_4, image_action_4, text_action_4);
        }

        /**
         * The click listener is set again on each bind, so a reused slot runs its current action.
         * INVISIBLE rather than GONE keeps an empty slot's space, so the remaining slots in a
         * partial last row don't shift.
         */
        private void setData(final ShareAction.ShareActionItem actionItem, LinearLayout lay, ImageView img, TextView text) {

            if (actionItem != null) {
                lay.setVisibility(View.VISIBLE);
                text.setText(actionItem.getActionDesc());
                img.setImageResource(actionItem.getActionIcon());
                lay.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        ShareAction.ShareActionFunc func = actionItem.getActionFunc();
                        if (func != null) {
                            func.onClick();
                        }
                        // The dialog is dismissed after every tap, even when the action has no
                        // function.
                        shareActionDialog.dismiss();
                    }
                });
            } else {
                lay.setVisibility(View.INVISIBLE);
            }

        }
    }
}
