/*
 * Drives a dropdown filter. Clicking the filter view toggles a CommunityFilterDialog and turns its
 * arrow with open and close animations. The dialog lists a leading entry titled with the given
 * title and a null id, followed by the supplied tags. Choosing an item shifts the selection
 * indexes, notifies the OnSwitchListener only when the index changed, cancels the dialog and turns
 * the arrow back. Each time the dialog shows, the previous item gets the normal background and the
 * selected one the active background.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.view.activity.community.CommunityFilterDialog;

import java.util.ArrayList;
import java.util.List;

public class FilterDialogController {

    /**
     * The tag passed in may be the leading title entry, whose id is null.
     */
    public static interface OnSwitchListener {
        void onSwitch(ClipMeta.Tag ClipId);
    }

    final Context context;
    final View filter;
    final Animation openAnimation;
    final Animation closeAnimation;
    final CommunityFilterDialog filterDialog;
    /**
     * Both indexes are positions in the adapter list, where position 0 is the title entry.
     */
    int preSelectedIdx;
    int selectedIdx;
    OnSwitchListener switchListener;

    public FilterDialogController(Context context, View filterViewGroup, final List<ClipMeta.Tag> tags, final String title) {
        super();
        this.context = context;
		this.filter = filterViewGroup;
        this.openAnimation = AnimationUtils.loadAnimation(context, R.anim.comment_filter_open);
        this.closeAnimation = AnimationUtils.loadAnimation(context, R.anim.comment_filter_close);

        // Both animations share this listener, which clears the arrow's animation when either one
        // ends.
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                filter.findViewById(R.id.filter_arrow).clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        openAnimation.setAnimationListener(listener);
        closeAnimation.setAnimationListener(listener);
        // filterDialog is assigned further down, but clicks can only arrive after the constructor
        // returns, so it is set by then.
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterDialog.isShowing()) {
                    filterDialog.cancel();

                    setFilterStyle(false);
                } else {
                    filterDialog.show();

                    setFilterStyle(true);
                }
            }
        });

        filterDialog = new CommunityFilterDialog.Builder().setAdapter(new FilterDialogAdapter(tags, title))
                .setMarginTop(SystemManagers.getDimensionPixelSize(context, R.dimen.banner_height)).create(context);
        // Dismissal also drives the arrow, reading isShowing instead of assuming the dialog is
        // closed.
        filterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setFilterStyle(filterDialog.isShowing());
            }
        });
        filterDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Only two buttons are restyled. When both indexes are equal, as at first when
                // both are 0, the active background is applied last and wins.
                View preSelectedView = filterDialog.getItemView(preSelectedIdx);
                preSelectedView.findViewById(R.id.btn_item).setBackgroundResource(R.drawable.btn_comment_filter_dialog);
                View curSelecteView = filterDialog.getItemView(selectedIdx);
                curSelecteView.findViewById(R.id.btn_item).setBackgroundResource(
                        R.drawable.btn_comment_filter_dialog_active);
            }
        });

        // Starts with the title entry selected.
        preSelectedIdx = 0;
        selectedIdx = 0;
    }

    /**
	 * 切换文章问题按钮的箭头方向
	 * 
	 * @param isShow
	 *            true：up，false:down
	 */
	private void setFilterStyle(boolean isShow) {
		// true plays the open animation on the arrow, and false plays the close animation.
		if (isShow) {
			filter.findViewById(R.id.filter_arrow).startAnimation(openAnimation);
		} else {
			filter.findViewById(R.id.filter_arrow).startAnimation(closeAnimation);
		}
	}

    public void setSwitchListener(OnSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    /**
     * The given position becomes selectedIdx and the old selectedIdx moves to preSelectedIdx.
     * Starting at 0 and picking 2 gives 0 and 2 and notifies; picking 2 again gives 2 and 2 and
     * stays silent.
     */
    private void switch2filter(int preSelected, ClipMeta.Tag clip) {
        this.preSelectedIdx = this.selectedIdx;
        this.selectedIdx = preSelected;
        if (this.preSelectedIdx != this.selectedIdx) {
            if (this.switchListener != null) {
                this.switchListener.onSwitch(clip);
            }
        }
    }

    class FilterDialogAdapter implements CommunityFilterDialog.Builder.Adapter {

        final List<ClipMeta.Tag> tags;

        public FilterDialogAdapter(List<ClipMeta.Tag> tags, String supperTitle) {
            super();
            // One extra slot holds the title entry. With null tags the list holds only that entry.
            int size = null == tags ? 1 : tags.size() + 1;
            this.tags = new ArrayList<ClipMeta.Tag>(size);
            ClipMeta.Tag first = new ClipMeta.Tag();
            first.setId(null);
            first.setName(supperTitle);
            this.tags.add(first);
            if (null != tags) {
                this.tags.addAll(tags);
            }
        }

        /**
         * Inflates a new item view on every call. Position indexes directly into the list that
         * starts with the title entry.
         */
        @Override
        public View getView(final int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_community_filter_item, null);
            Button btn = (Button) view.findViewById(R.id.btn_item);
            btn.setText(tags.get(position).getName());
            btn.setBackgroundResource(R.drawable.btn_comment_filter_dialog);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured here is the one reported to switch2filter when this
                    // button is tapped.
                    final int filterPosition = position;
                    switch2filter(filterPosition, tags.get(filterPosition));
                    filterDialog.cancel();

                    setFilterStyle(false);
                }
            });
            return view;
        }

        /**
         * Counts the title entry too, so 3 tags give 4 items.
         */
        @Override
        public int getCount() {
            return null == tags ? 0 : tags.size();
        }
    }

}
