/*
 * Binds one product review into a list row: the reviewer's name and cropped avatar, the rating,
 * the formatted time, optional review text and up to eight image thumbnails. The constructor looks
 * up the child views once, and setItemView fills them for each review. When images exist,
 * setItemView calls initShopPics, which fills the visible slots through showImage. showImage loads
 * each square thumbnail and, on tap, opens a pager over all of the review's images.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMeta;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.widget.PagerImagesDialog;

import java.util.ArrayList;
import java.util.List;

public class ProductCommentViewHolder {
    final ImageView avatar;
    final TextView userName;
    final RatingBar score;
    final TextView reviewTime;
    final TextView reviewText;
    final View reviewImgs;
    /**
     * Set from the constructor, but the binding methods use the Activity passed to them as an
     * argument instead.
     */
    Activity activity;

    public ProductCommentViewHolder(View view, Activity activity) {
        avatar = (ImageView) view.findViewById(R.id.avatar_user);
        userName = (TextView) view.findViewById(R.id.ueser_name);
        score = (RatingBar) view.findViewById(R.id.product_comment_score);
        reviewTime = (TextView) view.findViewById(R.id.comment_time);
        reviewText = (TextView) view.findViewById(R.id.product_comment_text);
        reviewImgs = view.findViewById(R.id.comment_pic);
        this.activity = activity;
    }

    /**
     * Every branch sets visibility explicitly, so a reused holder never keeps the text or images
     * of the previous review. The last check hides both parts again when the review has no text
     * and no images.
     */
    public void setItemView(ProductReviewMeta meta, ZhiyueScopedImageFetcher imageFetcher, Activity activity) {
        userName.setText(meta.getCreator().getName());
        imageFetcher.loadCroppedAvatar(meta.getCreator().getAvatar(), 0, 0, avatar);
        score.setRating(meta.getRating());
        reviewTime.setText(DateUtils.dateFormat1(meta.getCreateTime()));
        if (StringUtils.isBlank(meta.getReview())) {
            reviewText.setVisibility(View.GONE);
        } else {
            reviewText.setVisibility(View.VISIBLE);
            reviewText.setText(meta.getReview());
        }
        if (meta.getImages() != null && meta.getImages().size() != 0) {
            reviewImgs.setVisibility(View.VISIBLE);
            initShopPics(meta.getImages(), reviewImgs, imageFetcher, activity);
        } else {
            reviewImgs.setVisibility(View.GONE);
        }
        if (StringUtils.isBlank(meta.getReview()) && (meta.getImages() == null || meta.getImages().size() == 0)) {
            reviewImgs.setVisibility(View.GONE);
            reviewText.setVisibility(View.GONE);
        }
    }

    /**
     * itemView is the comment_pic container itself, and findViewById matches a view's own id
     * first, so these calls toggle that container.
     */
    private void initShopPics(List<ImageInfo> imgs, View itemView, ZhiyueScopedImageFetcher imageFetcher, Activity activity) {
        if (imgs == null || imgs.size() == 0) {
            itemView.findViewById(R.id.comment_pic).setVisibility(View.GONE);
            return;
        }
        itemView.findViewById(R.id.comment_pic).setVisibility(View.VISIBLE);
        int[] picIds= { R.id.comment_pics_inc1,
                R.id.comment_pics_inc2,R.id.comment_pics_inc3,
                R.id.comment_pics_inc4,R.id.comment_pics_inc5,
                R.id.comment_pics_inc6,R.id.comment_pics_inc7,
                R.id.comment_pics_inc8
        };


        // Every ImageInfo is wrapped, including any beyond the eighth, so the pager dialog can
        // page through the full list.
        List<ImageDraftImpl> draftImgs = new ArrayList<ImageDraftImpl>();
        for (ImageInfo imgInfo : imgs) {
            ImageDraftImpl im = new ImageDraftImpl(imgInfo);
            draftImgs.add(im);
        }
        // All eight slots are hidden first. For example, binding 3 images into a row that last
        // showed 5 leaves slots 4 and 5 hidden.
        for (int i=0;i<picIds.length;i++){
            itemView.findViewById(picIds[i]).setVisibility(View.GONE);
        }
        // Stops at whichever runs out first, so a review with 10 images fills only the eight
        // slots.
        for (int j = 0; j < draftImgs.size() && j < picIds.length; j++) {

            int picId=picIds[j];
            ImageDraftImpl draftImg = draftImgs.get(j);
            showImage(itemView.findViewById(picId),j,draftImg,draftImgs,imageFetcher,activity);
        }
    }

    /**
     * index is both the slot position and the page the dialog opens at.
     */
    private void showImage(View viewRoot, final int index,  ImageDraftImpl draftImg, final List<ImageDraftImpl> imgs,  ZhiyueScopedImageFetcher imageFetcher, final Activity activity) {
        viewRoot.setVisibility(View.VISIBLE);
        final View viewRootFinal=viewRoot;


        // thumbnail edge of 50dp in pixels
        int size = (int) (((ZhiyueApplication) activity.getApplication()).getDisplayMetrics().density * 50.0F);

        viewRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PagerImagesDialog.createDialog(activity, activity.getLayoutInflater(), imgs, index, null);
            }
        });
        ImageView imageView = (ImageView) viewRoot.findViewById(R.id.shop_pics1);
        // The same pixel size is used for width and height. For example, a density of 2.0 gives a
        // 100×100 request. The progress bar is cleared only when a bitmap arrives, so it stays
        // visible if the load yields null.
        imageFetcher.loadImage(draftImg.getPath(), size, size, imageView, new ImageWorker.ImageQuery.Callback() {
            @Override
            public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
                if (bitmap!=null){
                    viewRootFinal.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                }
            }
        });
    }
}
