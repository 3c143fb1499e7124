/*
 * Fills the order preview's shared widgets in the host activity: title, memo, an optional publish
 * date and one picture. Each widget is looked up by id on the activity at every call, so the
 * activity's layout must already hold them. The picture comes either from a remote image id or
 * from a local draft path, loaded through the given fetcher at a width derived from screen metrics
 * read once in the constructor. When the bitmap arrives, a callback resizes the image view to keep
 * the bitmap's aspect ratio. recycleView releases the frame's images afterwards.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

public class OrderPreviewBasicView {

    Activity activity;

    /**
     * 是否显示发布时间
     */
    boolean needTime;

    /**
     * Screen metrics from the application object, used to size pictures to the screen width less a
     * side margin.
     */
    DisplayMetrics displayMetrics;

    ZhiyueScopedImageFetcher imageFetcher;


    public OrderPreviewBasicView(Activity activity, boolean needTime, ZhiyueScopedImageFetcher imageFetcher) {
        this.activity = activity;
        this.needTime = needTime;
        this.imageFetcher = imageFetcher;
        displayMetrics = ((ZhiyueApplication) activity.getApplication()).getDisplayMetrics();
    }

    public void initView(String orderTitle, String orderMemo, long createTime, long updateTime) {

        ((TextView) activity.findViewById(R.id.text_order_item_title)).setText(orderTitle);
        ((TextView) activity.findViewById(R.id.text_order_item_memo)).setText(orderMemo);
        // Only createTime is shown; when needTime is false the date view is hidden rather than
        // left blank.
        if (needTime) {
            ((TextView) activity.findViewById(R.id.publish_date)).setVisibility(View.VISIBLE);
            ((TextView) activity.findViewById(R.id.publish_date))
                    .setText(DateUtils.format(createTime));
        } else {
            ((TextView) activity.findViewById(R.id.publish_date)).setVisibility(View.GONE);
        }
    }


    public void recycleView() {
        View frameView = activity.findViewById(R.id.img_frame);
        // Skips recycling when the frame is GONE, as the initImageView methods leave it when there
        // is no picture.
        if (frameView.getVisibility() != View.GONE) {
            ImageWorker.recycleImageViewChilds(frameView);
        }
    }

    // 显示图片
    public void initImageView(String imgId) {
        // A blank id hides the whole picture frame instead of loading anything.
        if (StringUtils.isBlank(imgId)) {
            activity.findViewById(R.id.img_frame).setVisibility(View.GONE);
        } else {
            activity.findViewById(R.id.img_frame).setVisibility(View.VISIBLE);
            final ImageView imageView = (ImageView) activity.findViewById(R.id.order_pic);

            // 加载远程图片
            final int needWidth = (int) (displayMetrics.widthPixels - 40 * displayMetrics.density);
            String url = ZhiyueUrl.genImageUrl0(imgId, needWidth, 0);
            imageFetcher.loadImageByUrl(url, imageView, new ImageWorker.ImageQuery.Callback() {
                @Override
                public void handle(ImageWorker.ImageQuery query, Bitmap result) {
                    // A null bitmap leaves the view's layout size as it was. Height follows the
                    // bitmap's ratio, multiplying before dividing so integer division loses
                    // little: a 960-wide draw of an 800x600 bitmap gives 960*600/800 = 720.
                    if (result != null) {
                        int imageDrawWidth = ImageUtils.getImageDrawWidth(needWidth,
                                result.getWidth());
                        imageView.getLayoutParams().width = imageDrawWidth;
                        imageView.getLayoutParams().height = imageDrawWidth * result.getHeight()/ result.getWidth();
                    }
                }
            });
        }
    }

    // 显示图片
    public void initImageView(ImageDraftImpl image) {
        // A null draft or a blank path hides the whole frame.
        if (image == null || StringUtils.isBlank(image.getPath())) {
            activity.findViewById(R.id.img_frame).setVisibility(View.GONE);
        } else {
            activity.findViewById(R.id.img_frame).setVisibility(View.VISIBLE);
            // Only local draft images are loaded here, using the same width rule and resize
            // callback as the remote path.
            if (image.isLocal()) {
                //本地图片
                final ImageView imageView = (ImageView) activity.findViewById(R.id.order_pic);
                final int needWidth = (int) (displayMetrics.widthPixels - 40 * displayMetrics.density);
                imageFetcher.loadLocalImage(image.getPath(), needWidth, 0, imageView, new ImageWorker.ImageQuery.Callback() {
                    @Override
                    public void handle(ImageWorker.ImageQuery query, Bitmap result) {
                        if (result != null) {
                            int imageDrawWidth = ImageUtils.getImageDrawWidth(needWidth,
                                    result.getWidth());
                            imageView.getLayoutParams().width = imageDrawWidth;
                            imageView.getLayoutParams().height = imageDrawWidth * result.getHeight()/ result.getWidth();
                        }
                    }
                });

            }
        }
    }


}
