/*
 * Computes pixel sizes for post images from the screen width and dimension resources, capping each
 * at a configured maximum.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.content.Context;
import android.util.DisplayMetrics;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.system.SystemManagers;

public class CommunityItemImageSize {

    /**
     * Splits the usable width into three columns with two gaps. Example: usable 1020, paddings 10
     * and 10, gap 5 gives 1020 - 20 - 10 = 990, so 330 each unless the maximum is smaller.
     */
    public static int getMultiImageSize(Context context) {
        int width = getImageRangeWidth(context);

        int imagePaddingLeft = SystemManagers.getDimensionPixelSize(context, R.dimen.community_muti_image_padding_left);
        int imagePaddingRight = SystemManagers.getDimensionPixelSize(context,
                R.dimen.community_muti_image_padding_right);
        int imageHorizontalSpace = SystemManagers.getDimensionPixelSize(context,
                R.dimen.community_muti_image_horizontal_space);
        int freeSpace = width - imagePaddingLeft - imagePaddingRight - imageHorizontalSpace * 2;
        // Integer division drops any leftover pixels.
        int p_v_width = freeSpace / 3;
        int max_width = SystemManagers.getDimensionPixelSize(context, R.dimen.community_muti_image_size);
        return Math.min(p_v_width, max_width);
    }

    /**
     * A single image spans the usable width minus its own frame insets, again capped by a maximum.
     */
    public static int getSingleImageSize(Context context) {
        int width = getImageRangeWidth(context);
        int imageFrameLeft = SystemManagers.getDimensionPixelSize(context, R.dimen.img_frame_left);
        int imageFrameRight = SystemManagers.getDimensionPixelSize(context, R.dimen.img_frame_right);
        int p_v_width = width - imageFrameLeft - imageFrameRight;
        int max = SystemManagers.getDimensionPixelSize(context, R.dimen.community_single_image_size);
        return Math.min(p_v_width, max);
    }

    private static int getImageRangeWidth(Context context) {
        int imageFrameLeft = SystemManagers.getDimensionPixelSize(context, R.dimen.image_frame_left);
        int imageFrameRight = SystemManagers.getDimensionPixelSize(context, R.dimen.image_frame_right);
        int padding = SystemManagers.getDimensionPixelSize(context, R.dimen.post_item_padding);
        DisplayMetrics dm = SystemManagers.getDisplayMetrics(context);
        // Screen width minus both frame insets and the item padding on each side; for example 1080
        // - 10 - 10 - 2 * 20 gives 1020.
        int width = dm.widthPixels - imageFrameLeft - imageFrameRight - 2 * padding;
        return width;
    }
}
