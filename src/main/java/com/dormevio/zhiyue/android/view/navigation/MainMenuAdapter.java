/*
 * Backs the sliding-menu list with a private copy of a ClipMeta list and builds one MenuItemView
 * for each entry. It also tracks which position is selected. The constructor picks the starting
 * selection by id. getView reuses a recycled view only when its item type matches, and setData
 * fills the title, description and badge. setClick wires a click handler that updates the
 * selection and calls the MenuAction method for the entry's column type. The selected index is
 * kept in step with MenuView, which is told the highlighted item view both when the selected row
 * is bound and when a row is clicked. Feed, user and default clicks also close the menu through
 * MainMenuController.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta.ColumnType;
import com.dormevio.zhiyue.android.model.meta.personal.UserOtherCount;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.ShareAppController;
import com.dormevio.zhiyue.android.view.badge.BadgeRegister;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.navigation.utils.MenuUtil;
import com.dormevio.zhiyue.android.view.widget.MenuItemView;
import com.dormevio.zhiyue.android.view.widget.MenuView;

import java.util.ArrayList;
import java.util.List;

public class MainMenuAdapter extends BaseAdapter {
    /**
     * Index into clipMetaList of the highlighted row; it starts at 0 and is moved only by the
     * constructor's id search and by clicks on types other than contrib, chatting, search and
     * plugin.
     */
    int selected = 0;
    MenuView menuView;
    Context context;
    List<ClipMeta> clipMetaList;
    MenuAction menuAction;
    ZhiyueApplication application;
    MainMenuController controller;

    public MainMenuAdapter(Context context, List<ClipMeta> clipMetas, MenuView menuView,
            MenuAction menuAction, MainMenuController controller) {
        this.context = context;
        // filter copies the list, so later changes to the caller's list do not reach the adapter,
        // and a null list becomes an empty one.
        clipMetaList = filter(clipMetas);
        application = (ZhiyueApplication) context.getApplicationContext();
        this.menuView = menuView;
        this.menuAction = menuAction;
        this.controller = controller;

        // 默认选中 id 为 1001 的栏目
        for (int i = 0; i < clipMetaList.size(); i++) {
            ClipMeta clip = clipMetaList.get(i);
            // The first match wins because of the break; if nothing matches, selected stays 0.
            if (StringUtils.equals(clip.getId(), "1001")) {
                selected = i;
                break;
            }
        }
    }

    /**
     * Returns a fresh ArrayList copy, or an empty list for null, so getCount and getView never see
     * a null list.
     */
    private List<ClipMeta> filter(List<ClipMeta> clipMetaList) {
        if (clipMetaList == null)
            return new ArrayList<ClipMeta>(0);
        return new ArrayList<ClipMeta>(clipMetaList);
    }

    /**
     * Stores the caller's list as is; the notifyDataSetChanged override then swaps it for a copy.
     * selected is not adjusted, so it keeps the same index in the new list.
     */
    public void resetClipMetas(List<ClipMeta> clipMetas) {
        clipMetaList = clipMetas;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Copying again on every refresh means even resetClipMetas(null) leaves a non-null list.
        clipMetaList = filter(clipMetaList);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return clipMetaList.size();
    }

    @Override
    public Object getItem(int position) {
        return clipMetaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItemView menuView = null;
        ClipMeta clipMeta = clipMetaList.get(position);
        ColumnType curType = clipMeta.getColumnType();
        if (convertView == null) {
            menuView = createView(clipMeta, curType);
        } else {
            // Relies on every view's tag being the ClipMeta it was last bound to, which createView
            // and the reuse branch both set.
            ClipMeta convertTageClipMeta = (ClipMeta) convertView.getTag();
            ColumnType tempType = convertTageClipMeta.getColumnType();
            // A recycled view is reused only if its old item is not at the selected index and both
            // column types map to the same menu item type, so the view MenuView holds as
            // highlighted is never rebound to another row. Example: with selected = 2 and a
            // convertView tagged with the item at index 2, a new view is built even though the
            // types match. If the old item has left the list, indexOf gives -1, which never equals
            // selected.
            if (clipMetaList.indexOf(convertTageClipMeta) != selected
                    && MenuUtil.getMenuItemTypeByClip(curType) == MenuUtil.getMenuItemTypeByClip(tempType)) {
                menuView = (MenuItemView) convertView;
                menuView.setTitle(clipMeta.getName());
                menuView.setDescription(clipMeta.getDesc());
                menuView.setTag(clipMeta);
            } else {
                menuView = createView(clipMeta, curType);
            }
        }
        setData(menuView, clipMeta, position);
        return menuView;
    }

    private MenuItemView createView(ClipMeta clipMeta, ColumnType curType) {
        // The layout variant is fixed when the view is constructed, which is why getView compares
        // types before reusing a view.
        MenuItemView menuItemView = new MenuItemView(context, MenuUtil.getMenuItemTypeByClip(curType));
        menuItemView.setTag(clipMeta);
        return menuItemView;
    }

    private void registerBadge(MenuItemView menuItemView, ClipMeta clipMeta) {
        BadgeRegister.registerMenuItemBadge(context, menuItemView, clipMeta);
    }

    private void setData(MenuItemView menuItemView, ClipMeta clipMeta, int position) {
        // The badge is registered on each bind, so a reused view gets the badge for its new clip.
        registerBadge(menuItemView, clipMeta);
        menuItemView.setTitle(clipMeta.getName());
        String desc = clipMeta.getDesc();
        // A blank description hides the description area instead of showing empty text.
        if (StringUtils.isNotBlank(desc)) {
            menuItemView.showDesc();
            menuItemView.setDescription(desc);
        } else {
            menuItemView.hideDesc();
        }
        setClick(menuItemView, clipMeta, position);
    }

    private void setClick(final MenuItemView menuItemView, final ClipMeta clipMeta, final int position) {
        // Setting the selection again on bind keeps MenuView's highlighted view correct after rows
        // are redrawn or rebuilt.
        if (position == selected) {
            menuView.setSelectedMenu(menuItemView);
        }
        // 分隔符和未定义类型的栏目不响应点击
        final ColumnType columnType = clipMeta.getColumnType();
        if (columnType == null || columnType == ColumnType.splitter) {
            return;
        }
        menuItemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                application.getZhiyueModel().getAppCountsManager();

                // These four types navigate without moving the highlight, so the row selected
                // before stays marked.
                if (columnType != ColumnType.contrib && columnType != ColumnType.chatting
                        && columnType != ColumnType.search && columnType != ColumnType.plugin) {
                    menuView.setSelectedMenu(menuItemView);
                    selected = position;
                }
                // Feed, user and the default branch close the menu before navigating; the other
                // cases leave the menu as it is.
                switch (clipMeta.getColumnType()) {

                case contrib:
                    menuAction.gotoContriblist(clipMeta, isRemoteContriblist());
                    break;
                case chatting:
                    menuAction.gotoChatting(null);
                    break;
                case feed:
                    controller.closeMenu();
                    menuAction.gotoUserFeed(clipMeta, true);
                    break;
                case user:
                    controller.closeMenu();
                    menuAction.gotoMyLike(clipMeta, true);
                    break;
                case search:
                    menuAction.gotoSearch();
                    break;
                case post:
                    menuAction.gotoTougao();
                    break;
                case order:
                    menuAction.gotoPublishOrder();
                    break;
                case sp:
                    menuAction.gotoSp(clipMeta.getItemId(), clipMeta.getName());
                    break;
                case shareApp:
                    menuAction.gotoShareApp(new ShareAppController((Activity) context, 1, 2, 3));
                    break;
                default:
                    controller.closeMenu();
                    menuAction.gotoClip(clipMeta, true);
                    break;
                }
            }
        });
    }

    /**
     * Looks up the cached AppCounts for the current user id and returns true only when the contrib
     * count built from it is above zero. Anonymous users and a missing counts entry give false.
     * Example: a contribNewCount of 3 gives true, and 0 gives false.
     */
    private boolean isRemoteContriblist() {
        ZhiyueModel zhiyueModel = application.getZhiyueModel();
        if (!zhiyueModel.isUserAnonymous()) {
            AppCounts appCount = zhiyueModel.getAppCountsManager().getAppCounts(zhiyueModel.getUserId());
            if (appCount != null) {
                UserOtherCount other = new UserOtherCount(appCount.getMpNewCount(), appCount.getContribNewCount());
                if (other.getContribs() > 0) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }
}
