/*
 * Drives a drop-down dialog of community post filters under a filter view whose arrow animates
 * open and closed. Tapping the filter view toggles the dialog. Tapping an item records its index,
 * maps it to a ContribType, reports it to an optional OnSwitchListener and closes the dialog. The
 * previous and current indices are kept so the dialog's show listener can move the highlight.
 * Static helpers translate between list indices, ContribType values and labels.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.system.SystemManagers;

public class CommunityFilterDialogController {

    final Context context;
    final CommunityFilterDialog filterDialog;
    final FilterDialogAdapter adapter;
    final ZhiyueModel zhiyueModel;
    /**
     * Filter labels by index; positions must stay in step with mapContriType and mapFilterName,
     * which both address entries by number.
     */
    private static String[] filterList = new String[] { "活跃讨论", "全部帖子", "只看精华", "我发布的", "我参与的", "全部动态", "黑名单" };

    final Animation openAnimation;
    final Animation closeAnimation;
    final View filter;

    /**
     * Index highlighted before the last switch, so onShow can reset its background; both indices
     * start at 1, the ALL entry.
     */
    int preSelectedIdx;
    int selectedIdx;
    OnSwitchListener onSwitchListener;

    class FilterDialogAdapter implements CommunityFilterDialog.Builder.Adapter {

        @Override
        public View getView(final int i) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = layoutInflater.inflate(R.layout.dialog_community_filter_item, null);
            Button btn = (Button) v.findViewById(R.id.btn_item);
            btn.setText(filterList[i]);
            btn.setBackgroundResource(R.drawable.btn_comment_filter_dialog);
            btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Records and reports the choice first, then closes the dialog and turns the
                    // arrow back; click is always false here.
                    switch2filter(i, false);
                    filterDialog.cancel();
                    setFilterStyle(false);
                }

            });
            return v;
        }

        /**
         * Items are requested by index from 0, so the three shown to anonymous or signed-out users
         * map to ACTIVE, ALL and ESSENCE; others see all seven.
         */
        @Override
        public int getCount() {
            // anonymous users only get the first three filters
            return isUserAnonymous() ? 3 : getFilterList().length;
        }

    }

    public interface OnSwitchListener {

        public void onSwitch(ContribType type, boolean click);
    }

    public CommunityFilterDialogController(Context context, final View filter, ZhiyueModel zhiyueModel) {
        super();
        this.context = context;
        this.zhiyueModel = zhiyueModel;

        openAnimation = AnimationUtils.loadAnimation(context, R.anim.comment_filter_open);
        closeAnimation = AnimationUtils.loadAnimation(context, R.anim.comment_filter_close);

        Animation.AnimationListener anim_listener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Both animations share this listener, so whichever one ends, the arrow's
                // animation is cleared.
                filter.findViewById(R.id.filter_arrow).clearAnimation();
            }
        };

        openAnimation.setAnimationListener(anim_listener);
        closeAnimation.setAnimationListener(anim_listener);

        adapter = new FilterDialogAdapter();

        filterDialog = new CommunityFilterDialog.Builder()
                .setAdapter(adapter)
                .setMarginTop(SystemManagers.getDimensionPixelSize(context, R.dimen.banner_height))
                .create(context);
        filterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // The arrow style is resynced whenever the dialog goes away, including through a
                // touch outside it.
                setFilterStyle(filterDialog.isShowing());
            }
        });

        filterDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // Each time the dialog opens, the old item gets the normal background and the
                // current one the active background; if both indices are equal, the active one is
                // applied last and stays.
                View preView = filterDialog.getItemView(preSelectedIdx);
                preView.findViewById(R.id.btn_item).setBackgroundResource(R.drawable.btn_comment_filter_dialog);

                View curView = filterDialog.getItemView(selectedIdx);
                curView.findViewById(R.id.btn_item).setBackgroundResource(R.drawable.btn_comment_filter_dialog_active);
            }
        });

        filterDialog.setCanceledOnTouchOutside(true);

        this.filter = filter;
        this.filter.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap while open closes the dialog with the close animation; otherwise it opens
                // it with the open animation.
                if (filterDialog.isShowing()) {
                    filterDialog.cancel();
                    setFilterStyle(false);
                } else {
                    filterDialog.show();
                    setFilterStyle(true);
                }
            }
        });

        onSwitchListener = null;

        preSelectedIdx = 1;
        selectedIdx = 1;
    }

    /**
     * After this the filter view no longer opens the dialog and its arrow is hidden.
     */
    public void forbidFilter() {
        this.filter.setClickable(false);
        this.filter.setOnClickListener(null);
        this.filter.findViewById(R.id.filter_arrow).setVisibility(View.GONE);
    }

    public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
        this.onSwitchListener = onSwitchListener;
    }

    /**
     * Goes through switch2filter, so the listener may be told and the highlight moves on the next
     * show; with a listener set, an index outside 0 to 6 throws.
     */
    public void setSelectedIdx(int selectedIdx) {
        switch2filter(selectedIdx, false);
    }

    /**
     * Reports a type straight to the listener without touching the selected indices, so the
     * highlight stays where it was.
     */
    public void switchTo(ContribType contribType, final boolean click) {
        if (onSwitchListener != null) {
            onSwitchListener.onSwitch(contribType, click);
        }
    }

    private void setFilterStyle(boolean isFilterOpened) {
        if (isFilterOpened) {
            filter.findViewById(R.id.filter_arrow).startAnimation(openAnimation);
        } else {
            filter.findViewById(R.id.filter_arrow).startAnimation(closeAnimation);
        }
    }

    private final String[] getFilterList() {
        return filterList;
    }

    private final boolean isUserAnonymous() {
        User user = zhiyueModel.getUser();
        return user == null || user.isAnonymous();
    }

    /**
     * Shifts the current index into preSelectedIdx before storing the new one. Example: from index
     * 1 (ALL), choosing 2 reports ESSENCE, while choosing 1 again reports nothing because the type
     * is unchanged.
     */
    private void switch2filter(int which, boolean click) {
        ContribType typeOld = mapContriType(selectedIdx);
        preSelectedIdx = selectedIdx;
        selectedIdx = which;
        if (onSwitchListener != null) {
            ContribType type = mapContriType(which);
            switch (type) {
            // ALL_MESSAGE and BLACK_LIST are reported even when reselected; a null type from an
            // index outside 0 to 6 makes the switch throw NullPointerException.
            case ALL_MESSAGE:
            case BLACK_LIST:
                onSwitchListener.onSwitch(type, click);
                break;
            default:
                if (type != typeOld) {
                    onSwitchListener.onSwitch(type, click);
                }
            }
        }
    }

    /**
     * Returns the label for a type, or supperTitle for types with no case, such as ALL:
     * mapFilterName(ALL, "x") gives "x".
     */
    public static String mapFilterName(ContribType type, final String supperTitle) {
        String title = supperTitle;
        switch (type) {
        case ALL_MESSAGE:
            title = filterList[5];
            break;
        case ACTIVE:
            title = filterList[0];
            break;
        case ESSENCE:
            title = filterList[2];
            break;
        case MYPARTAKE:
            title = filterList[4];
            break;
        case MYPOST:
            title = filterList[3];
            break;
        case BLACK_LIST:
            title = filterList[6];
            break;
        }
        return title;
    }

    /**
     * Maps list index 0 to 6 to a ContribType in label order, and anything else to null.
     */
    private static ContribType mapContriType(int whichFilter) {
        ContribType type = null;
        switch (whichFilter) {
        case 0:
            type = ContribType.ACTIVE;
            break;
        case 1:
            type = ContribType.ALL;
            break;
        case 2:
            type = ContribType.ESSENCE;
            break;
        case 3:
            type = ContribType.MYPOST;
            break;
        case 4:
            type = ContribType.MYPARTAKE;
            break;
        case 5:
            type = ContribType.ALL_MESSAGE;
            break;
        case 6:
            type = ContribType.BLACK_LIST;
            break;
        }
        return type;
    }

}
