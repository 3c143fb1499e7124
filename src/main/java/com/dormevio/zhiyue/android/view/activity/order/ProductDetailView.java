/*
 * Fills an already inflated product detail screen by looking up the host Activity's views by id
 * and writing product, shop, recommender, customer review, message, image gallery and group-buy
 * data into them. initView is the entry point: it writes the plain product fields first and then
 * calls the private helpers, and for group-buy products it overwrites the price fields afterwards.
 * The review and message tab listeners it installs re-run showComments with the lists captured at
 * that call, so switching tabs never fetches new data. Group-buy countdown digits are worked out
 * once from the device clock when the method runs. Images load through the given scoped fetcher,
 * onDetroy recycles the bitmaps held in several containers, and the public setters rewire the shop
 * and buy controls later on.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvo;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.ProductRecommendInfoMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.widget.PagerImages;
import com.dormevio.zhiyue.android.view.widget.VerticalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no view references of its own; every access goes through activity.findViewById, so any
 * method works only while the Activity's content view holds all of these ids.
 */
public class ProductDetailView {
    /**
     * Seconds per day, hour and minute, used to split a countdown in seconds into day, hour,
     * minute and second fields.
     */
    final static long DayToSecond = 60 * 60 * 24;
    final static long HourToSecond = 60 * 60;
    final static long MiniteToSecond = 60;
    String productId;
    Activity activity;
    ZhiyueScopedImageFetcher imageFetcher;
    /**
     * Created again at the end of every initView call, so each call replaces the previous
     * controller.
     */
    ProductScrollController scrollController;
    /**
     * Screen metrics from the application; their widthPixels sets both the width and the height of
     * the product gallery.
     */
    DisplayMetrics displayMetrics;

    /**
     * The cast means the Activity's Application must be a ZhiyueApplication; any other class
     * throws ClassCastException here.
     */
    public ProductDetailView(String productId, Activity activity, ZhiyueScopedImageFetcher imageFetcher) {
        this.activity = activity;
        this.productId = productId;
        this.imageFetcher = imageFetcher;
        displayMetrics = ((ZhiyueApplication) activity.getApplication()).getDisplayMetrics();
    }

    /**
     * The price and groupPrice strings must not be null because contains is called on them;
     * groupPrice is only read when type is 1 or 2 and showAsNormalProduct is false. The writes run
     * in order: base product, shop, recommender, comments, buy button colour, images, then
     * group-buy fields that overwrite the price shown.
     */
    public void initView(String name, final String desc, String price, String originalPrice, String salesVolume,
                         String payedVolume, String score, String shopImageId, String shopName, String shopSalesVolume, String shopScore, String shopAdrr,
                         final int reviews, final int comments, final List<ProductReviewMeta> reviewList, List<ImageInfo> imageInfoList, final List<CommentBvo> commentsList,
                         List<ImageDraftImpl> imageDraftList, boolean isReload, boolean preview, boolean showReview, int type,
                         String groupPrice, String start, String close, int minAmount, String groupNotice, int status, int groupWantAmount,
                         int groupSellAmount, long clientStartTime, long clientEndTime, ProductRecommendInfoMeta recommend,
                         boolean showAsNormalProduct, final boolean fromStreet) {
        // 产品信息
        ((TextView) activity.findViewById(R.id.text_product_name)).setText(name);
        ((TextView) activity.findViewById(R.id.text_product_desc)).setText(desc);
        // Splits the price at its first dot so the integer part is drawn larger than the decimals.
        // For "12.50" index is 2, so "12" gets 50 px and ".50" gets 34 px; a price with no dot
        // keeps the TextView's default size.
        if (price.contains(".")) {
            int index = price.indexOf(".");
            Spannable span = new SpannableString(price);
            span.setSpan(new AbsoluteSizeSpan(50), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new AbsoluteSizeSpan(34), index, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) activity.findViewById(R.id.text_product_price)).setText(span);
        } else {
            ((TextView) activity.findViewById(R.id.text_product_price)).setText(price);
        }
        ((TextView) activity.findViewById(R.id.text_product_original_price)).setText(String.format(activity.getString(R.string.order_shop_amount), originalPrice));
        // The original price shows only when it is not blank and differs from the selling price as
        // a string, so "12" and "12.00" still count as different. setFlags replaces the paint's
        // flags with the strike-through flag alone.
        if (!StringUtils.equals(price, originalPrice) && !StringUtils.isBlank(originalPrice)) {
            ((TextView) activity.findViewById(R.id.text_product_original_price)).setVisibility(View.VISIBLE);
            ((TextView) activity.findViewById(R.id.text_product_original_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            ((TextView) activity.findViewById(R.id.text_product_original_price)).setVisibility(View.GONE);
        }
        ((TextView) activity.findViewById(R.id.text_product_sales_volume)).setText(salesVolume);
        ((TextView) activity.findViewById(R.id.text_product_payed_volume)).setText(payedVolume);
        // A blank score empties the number field and switches the title to the "no score" text
        // instead of leaving the old score on screen.
        if (StringUtils.isBlank(score)) {
            ((TextView) activity.findViewById(R.id.text_product_score)).setText("");
            ((TextView) activity.findViewById(R.id.text_product_score_title)).setText(R.string.product_none_score);
        } else {
            ((TextView) activity.findViewById(R.id.text_product_score)).setText(score);
            ((TextView) activity.findViewById(R.id.text_product_score_title)).setText(R.string.product_score_title);
        }
        // 店铺信息
        initShopImageView(shopImageId);
        ((TextView) activity.findViewById(R.id.text_shop_name)).setText(shopName);
        ((TextView) activity.findViewById(R.id.text_shop_sales_volume)).setText(String.format(activity
                .getString(R.string.product_sales_volume), shopSalesVolume));

        // A blank shop score shows the "none" text; otherwise the score is put into the vip_score
        // format string.
        if (StringUtils.isBlank(shopScore)) {
            ((TextView) activity.findViewById(R.id.text_shop_score)).setText(R.string.no_any);
        } else {
            ((TextView) activity.findViewById(R.id.text_shop_score)).setText(String.format(activity
                    .getString(R.string.vip_score), shopScore));
        }

        // The recommender block is shown only when a recommendation object is given; a null one
        // hides it completely.
        if (recommend != null) {
            ((LinearLayout) activity.findViewById(R.id.lay_product_recommend)).setVisibility(View.VISIBLE);
            // Bitmaps in the block are recycled before showRecommend loads a new avatar, so a
            // repeated initView does not keep the previous avatar's bitmap.
            ImageWorker.recycleImageViewChilds(activity.findViewById(R.id.lay_product_recommend));
            showRecommend(recommend);
        } else {
            ((LinearLayout) activity.findViewById(R.id.lay_product_recommend)).setVisibility(View.GONE);
        }

        // review消息
        showComments(showReview, reviews, reviewList, comments, commentsList, fromStreet);
        // 顾客评论
        activity.findViewById(R.id.title_review).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Review tab click: re-renders from the lists captured when initView ran, so later
                // changes need a new initView call.
                showComments(true, reviews, reviewList, comments, commentsList, fromStreet);
            }

        });
        // 交流消息
        activity.findViewById(R.id.title_message).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Message tab click: same captured data, with the message branch chosen.
                showComments(false, reviews, reviewList, comments, commentsList, fromStreet);
            }

        });
        // Preview uses the same iOS7_c background that setBuyButtonEnable(false) applies, and
        // otherwise iOS7_d0, the enabled colour; clickability is not changed here.
        if (preview) {
            activity.findViewById(R.id.btn_buy).setBackgroundResource(R.color.iOS7_c);
        } else {
            activity.findViewById(R.id.btn_buy).setBackgroundResource(R.color.iOS7_d0);
        }
        // 产品图片
        if (!isReload) {
            // Gallery setup is skipped when isReload is true, because initProductImageView only
            // appends a pager to images_root and a second run would add a second gallery. Server
            // image info, if any, replaces the passed draft list; otherwise the passed drafts are
            // used as they are.
            if (imageInfoList != null && imageInfoList.size() > 0) {
                imageDraftList = toImageDraft(imageInfoList);
            }
            if (imageDraftList != null && imageDraftList.size() > 0) {
                // Height equals screen width, so the gallery is square: a 1080 px wide screen
                // gives a 1080 x 1080 pager.
                int height = displayMetrics.widthPixels;
                initProductImageView((LinearLayout) activity.findViewById(R.id.images_root), imageDraftList,
                        displayMetrics.widthPixels, height);
                activity.findViewById(R.id.images_none).setVisibility(View.GONE);
            } else {
                // With no images the gallery container is hidden and the placeholder is shown in
                // its place.
                activity.findViewById(R.id.images_root).setVisibility(View.GONE);
                activity.findViewById(R.id.images_none).setVisibility(View.VISIBLE);
                // The placeholder gets the same square height so the layout below sits where it
                // would with a gallery; the new height is set on the existing layout params object
                // and is not followed by requestLayout here.
                activity.findViewById(R.id.images_none).getLayoutParams().height = displayMetrics.widthPixels;
            }
        }
        // Group-buy path for types 1 and 2; showAsNormalProduct makes such a product render like a
        // normal one. It overwrites the price text written above.
        if ((type == 2 || type == 1)
                && !showAsNormalProduct) {
            // 如果是团购产品
            if (groupPrice.contains(".")) {
                // Same size split as the normal price: "8.80" gives "8" at 50 px and ".80" at 34
                // px.
                int index = groupPrice.indexOf(".");
                Spannable span = new SpannableString(groupPrice);
                span.setSpan(new AbsoluteSizeSpan(50), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new AbsoluteSizeSpan(34), index, groupPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) activity.findViewById(R.id.text_product_price)).setText(span);
            } else {
                ((TextView) activity.findViewById(R.id.text_product_price)).setText(groupPrice);
            }
            // For type 1 the struck-through comparison uses the normal price in place of the
            // original price. This reassignment feeds only the visibility check below; the
            // original price text was already formatted from the argument earlier.
            if (type == 1) {
                originalPrice = price;
            }
            // Shown only when it differs from the group price and is not blank, in the same way as
            // the normal price check.
            if (!StringUtils.equals(groupPrice, originalPrice) && !StringUtils.isBlank(originalPrice)) {
                ((TextView) activity.findViewById(R.id.text_product_original_price)).setVisibility(View.VISIBLE);
                ((TextView) activity.findViewById(R.id.text_product_original_price)).getPaint().setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                ((TextView) activity.findViewById(R.id.text_product_original_price)).setVisibility(View.GONE);
            }
            // Status panels apply to both group types; the start, close and notice block below is
            // for type 2 only.
            initGroupStatusInfo(status, groupWantAmount, groupSellAmount, clientStartTime, clientEndTime);
            if (type == 2) {
                initGroupInfo(start, close, minAmount, groupNotice);
            }
        }

        // 自动滚动类监听
        scrollController = new ProductScrollController((ViewGroup) activity.findViewById(R.id.header),
                (VerticalScrollView) activity.findViewById(R.id.product_detail));
    }

    /**
     * Fills the recommender avatar, name, region and reason; called only from initView with a
     * non-null recommendation.
     */
    private void showRecommend(ProductRecommendInfoMeta recommend) {
        String avatar = recommend.getAvatar();
        if (StringUtils.isNotBlank(avatar)) {
            // A blank avatar URL falls back to the bundled default avatar instead of leaving
            // whatever image the view held before.
            imageFetcher.loadCroppedImage(avatar, 0, 0, ((ImageView) activity.findViewById(R.id.avatar_recommender)));
        } else {
            ((ImageView) activity.findViewById(R.id.avatar_recommender)).setImageResource(R.drawable.default_avatar_v1);
        }
        ((TextView) activity.findViewById(R.id.name_recommender)).setText(recommend.getName());
        ((TextView) activity.findViewById(R.id.addr_recommender)).setText(recommend.getRegionName());
        // The prefix is four characters plus a colon, five in all, so the spans over 0 to 5 cover
        // exactly the label and leave the words in normal style.
        String str = "推荐理由:" + recommend.getWords();
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        // The colour span is exclusive-inclusive, so text inserted right after the label would
        // also be coloured; the bold span stays exclusive at both ends.
        style.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.iOS7_d0)), 0, 5,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) activity.findViewById(R.id.recommend_reason)).setText(style);
    }

    /**
     * Both tabs render into the same lay_review_root container, so each call clears it first.
     * showReview picks which tab is highlighted and filled; the counts are written at the end
     * whichever tab was chosen.
     */
    private void showComments(boolean showReview, final int reviews, final List<ProductReviewMeta> reviewList,
                              final int comments, final List<CommentBvo> commentsList, final boolean fromStreet) {
        if (showReview) {
            // Swapping these two backgrounds is the only mark of the active tab.
            activity.findViewById(R.id.title_review).setBackgroundResource(R.color.iOS7_a0);
            activity.findViewById(R.id.title_message).setBackgroundResource(R.color.iOS7_e0);
            // Rows are drawn only when the count is positive and the list is non-empty; a positive
            // count with an empty or null list falls to the empty state.
            if (reviews > 0 && reviewList != null && reviewList.size() > 0) {
                activity.findViewById(R.id.lay_review).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.lay_review_more).setVisibility(View.VISIBLE);
                // The write-comment footer belongs to the message tab, so it is hidden while
                // reviews are shown.
                activity.findViewById(R.id.footer_product_comment).setVisibility(View.GONE);
                // Recycling comes before removeAllViews because the rows must still be attached to
                // be found and have their bitmaps freed.
                ImageWorker.recycleImageViewChilds(activity.findViewById(R.id.lay_review_root));
                ((LinearLayout) activity.findViewById(R.id.lay_review_root)).removeAllViews();
                for (ProductReviewMeta meta : reviewList) {
                    // Inflated with a null parent, so the item root's layout_ params are ignored
                    // and addView gives it default LinearLayout params.
                    View reviewView = activity.getLayoutInflater().inflate(R.layout.product_comment_list_item, null);
                    ProductCommentViewHolder holder = new ProductCommentViewHolder(reviewView, activity);
                    holder.setItemView(meta, imageFetcher, activity);
                    ((LinearLayout) activity.findViewById(R.id.lay_review_root)).addView(reviewView);
                }
                activity.findViewById(R.id.lay_review_none).setVisibility(View.GONE);
                ((TextView) activity.findViewById(R.id.text_review_more)).setText(String.format(activity
                        .getString(R.string.product_review_more_title), "" + reviews));
                // The "more" row opens the full review list for this productId and shows the total
                // count, not the number of rows drawn.
                activity.findViewById(R.id.lay_review_more).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ProductCommentListActivity.start(activity, productId, 10);
                    }
                });
            } else {
                // Empty review state: the jump link is hidden because reviews cannot be written
                // from here.
                activity.findViewById(R.id.lay_review_none).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.text_jump_comment).setVisibility(View.GONE);
                ((TextView) activity.findViewById(R.id.text_product_none)).setText(R.string.product_review_none);
                activity.findViewById(R.id.lay_review).setVisibility(View.GONE);
            }
        } else {
            activity.findViewById(R.id.title_review).setBackgroundResource(R.color.iOS7_e0);
            activity.findViewById(R.id.title_message).setBackgroundResource(R.color.iOS7_a0);
            // The message branch checks only the list and ignores the comments count, unlike the
            // review branch.
            if (commentsList != null && commentsList.size() > 0) {
                activity.findViewById(R.id.lay_review).setVisibility(View.VISIBLE);
                // The "more" row is review-only; messages use the footer below.
                activity.findViewById(R.id.lay_review_more).setVisibility(View.GONE);
                ImageWorker.recycleImageViewChilds(activity.findViewById(R.id.lay_review_root));
                ((LinearLayout) activity.findViewById(R.id.lay_review_root)).removeAllViews();
                // Converts the API comment objects into the article comment model that the row
                // holder expects.
                List<ArticleComment> commentlist = ArticleBuilder.transform(commentsList);
                for (ArticleComment comment : commentlist) {
                    View messageView = activity.getLayoutInflater().inflate(R.layout.product_message_list_item, null);
                    ProductMessageListItemViewHolder holder = new ProductMessageListItemViewHolder(activity,
                            messageView, ((ZhiyueApplication) activity.getApplication()).getZhiyueModel());
                    holder.setItem(comment, imageFetcher);
                    // Every row gets its divider line, the last one included.
                    holder.showItemLine(true);
                    ((LinearLayout) activity.findViewById(R.id.lay_review_root)).addView(messageView);
                }
                activity.findViewById(R.id.lay_review_none).setVisibility(View.GONE);
                activity.findViewById(R.id.footer_product_comment).setVisibility(View.VISIBLE);
                // true and false tell ProductMessageListActivity whether to open for writing (this
                // one) or only for viewing (next one).
                activity.findViewById(R.id.lay_write_comment).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ProductMessageListActivity.start(activity, productId, true);
                    }
                });
                activity.findViewById(R.id.lay_show_comment).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ProductMessageListActivity.start(activity, productId, false);
                    }
                });
            } else {
                // Empty message state: the jump link is shown and opens the message list for
                // writing, the same as the write footer.
                activity.findViewById(R.id.lay_review_none).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.text_jump_comment).setVisibility(View.VISIBLE);
                ((TextView) activity.findViewById(R.id.text_product_none)).setText(R.string.product_comments_none);
                ((TextView) activity.findViewById(R.id.text_jump_comment)).setText(R.string.product_comment_jump);
                activity.findViewById(R.id.lay_review).setVisibility(View.GONE);
                activity.findViewById(R.id.text_jump_comment).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ProductMessageListActivity.start(activity, productId, true);
                    }
                });
            }
            // fromStreet is captured, so this runs each time the message tab is rendered, not only
            // the first time. Posting to the Handler delays fullScroll until after the rows added
            // above have gone through layout, so the scroll reaches the real bottom.
            if (fromStreet) {
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        ((VerticalScrollView) activity.findViewById(R.id.product_detail)).fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        }
        // A zero count hides the badge; a positive count only sets text and does not call
        // setVisibility.
        if (reviews > 0) {
            ((TextView) activity.findViewById(R.id.count_reviews)).setText(String.format(
                    activity.getString(R.string.count_show), "" + reviews));
        } else {
            activity.findViewById(R.id.count_reviews).setVisibility(View.GONE);
        }
        if (comments > 0) {
            ((TextView) activity.findViewById(R.id.count_messages)).setText(String.format(
                    activity.getString(R.string.count_show), "" + comments));
        } else {
            activity.findViewById(R.id.count_messages).setVisibility(View.GONE);
        }
    }

    /**
     * Exactly one of the waiting, running and closed panels is shown for status 1, 2 or 3; any
     * other status hides all three while lay_group_status itself stays visible.
     */
    public void initGroupStatusInfo(int status, int groupWantAmount, int groupSellAmount, long clientStartTime,
                                    long clientEndTime) {
        activity.findViewById(R.id.lay_group_status).setVisibility(View.VISIBLE);
        // Read once, so the digits are a snapshot at call time; nothing here refreshes them.
        long current = System.currentTimeMillis();
        // 等待阶段
        if (status == 1) {
            activity.findViewById(R.id.lay_group_waiting).setVisibility(View.VISIBLE);
            ((TextView) activity.findViewById(R.id.text_want_amount)).setText(String.format(
                    activity.getString(R.string.group_state_want_amount), groupWantAmount + ""));
            // Seconds until the client start time. For 90061 s: day = 1, hour = 90061 % 86400 /
            // 3600 = 1, minute = 1, second = 1, shown as "01" each. If the start has passed, the
            // value is negative and Java's truncating division gives negative parts, each below 10
            // and so prefixed with "0".
            long second = (clientStartTime - current) / 1000;
            // 天
            long day = second / DayToSecond;
            // 小时
            long hour = second % DayToSecond / HourToSecond;
            // 分钟
            long minite = second % HourToSecond / MiniteToSecond;
            // 秒
            long lastSecond = second % MiniteToSecond;
            ((TextView) activity.findViewById(R.id.text_wait_day)).setText(day < 10 ? "0" + Long.toString(day) : Long
                    .toString(day));
            ((TextView) activity.findViewById(R.id.text_wait_hour)).setText(hour < 10 ? "0" + Long.toString(hour) : Long
                    .toString(hour));
            ((TextView) activity.findViewById(R.id.text_wait_minite))
                    .setText(minite < 10 ? "0" + Long.toString(minite) : Long.toString(minite));
            ((TextView) activity.findViewById(R.id.text_wait_second))
                    .setText(lastSecond < 10 ? "0" + Long.toString(lastSecond) : Long.toString(lastSecond));
        } else {
            // Hidden for every status other than 1 so an earlier state's panel does not stay on
            // screen.
            activity.findViewById(R.id.lay_group_waiting).setVisibility(View.GONE);
        }
        // 进行中的订单
        if (status == 2) {
            activity.findViewById(R.id.lay_group_doing).setVisibility(View.VISIBLE);
            ((TextView) activity.findViewById(R.id.text_sell_amount)).setText(String.format(
                    activity.getString(R.string.group_state_sold), groupSellAmount + ""));
            // Same breakdown as the waiting panel, but counting down to the client end time; a day
            // count of 100 or more shows three digits.
            long second = (clientEndTime - current) / 1000;
            // 天
            long day = second / DayToSecond;
            // 小时
            long hour = second % DayToSecond / HourToSecond;
            // 分钟
            long minite = second % HourToSecond / MiniteToSecond;
            // 秒
            long lastSecond = second % MiniteToSecond;
            ((TextView) activity.findViewById(R.id.text_doing_day)).setText(day < 10 ? "0" + Long.toString(day) : Long
                    .toString(day));
            ((TextView) activity.findViewById(R.id.text_doing_hour)).setText(hour < 10 ? "0" + Long.toString(hour) : Long
                    .toString(hour));
            ((TextView) activity.findViewById(R.id.text_doing_minite)).setText(minite < 10 ? "0" + Long.toString(minite)
                    : Long.toString(minite));
            ((TextView) activity.findViewById(R.id.text_doing_second))
                    .setText(lastSecond < 10 ? "0" + Long.toString(lastSecond) : Long.toString(lastSecond));
        } else {
            // Hidden for every status other than 2.
            activity.findViewById(R.id.lay_group_doing).setVisibility(View.GONE);
        }
        // 团购完成
        if (status == 3) {
            // Closed state shows only the final sold amount and no countdown.
            activity.findViewById(R.id.lay_group_closed).setVisibility(View.VISIBLE);
            ((TextView) activity.findViewById(R.id.text_sell_amount_close)).setText(String.format(
                    activity.getString(R.string.group_state_sell_amount), groupSellAmount + ""));
        } else {
            activity.findViewById(R.id.lay_group_closed).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the start, close, minimum amount and optional notice block; called only for type 2
     * group buys.
     */
    private void initGroupInfo(String start, String close, int minAmount, String groupNotice) {
        activity.findViewById(R.id.lay_product_notice).setVisibility(View.VISIBLE);
        ((TextView) activity.findViewById(R.id.text_group_start)).setText(String.format(
                activity.getString(R.string.group_notice_start), start));
        ((TextView) activity.findViewById(R.id.text_group_close)).setText(String.format(
                activity.getString(R.string.group_notice_close), close));
        ((TextView) activity.findViewById(R.id.text_group_min_amount)).setText(String.format(
                activity.getString(R.string.group_notice_min_amount), minAmount + ""));
        // A blank notice hides the view and clears its text, so a reused layout shows nothing left
        // over from before.
        if (StringUtils.isNotBlank(groupNotice)) {
            ((TextView) activity.findViewById(R.id.text_group_notice)).setVisibility(View.VISIBLE);
            ((TextView) activity.findViewById(R.id.text_group_notice)).setText(groupNotice);
        } else {
            ((TextView) activity.findViewById(R.id.text_group_notice)).setVisibility(View.GONE);
            ((TextView) activity.findViewById(R.id.text_group_notice)).setText("");
        }
    }

    /**
     * A blank image id skips loading, so the image view and its progress bar stay as the layout
     * left them.
     */
    public void initShopImageView(String imageId) {
        if (!StringUtils.isBlank(imageId)) {
            // 50 is passed as both the requested width and height to the fetcher.
            int picHeight = 50;
            final ImageView imageView = (ImageView) activity.findViewById(R.id.image_shop_icon);
            imageFetcher.loadImage(imageId, picHeight, picHeight, imageView, new ImageWorker.ImageQuery.Callback() {
                @Override
                public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
                    // A null bitmap leaves the progress bar visible and the view unchanged.
                    if (bitmap != null) {
                        // Uses the cropped copy when one is produced and recycles the source
                        // bitmap, since only the copy is kept; if cropping returns null, the
                        // source is shown as it is.
                        Bitmap b = ImageResizer.getCroppedBitmap(bitmap);
                        // Frees the bitmap already in the view before the new one is set.
                        ImageWorker.recycleImageViewChilds(imageView);
                        if (b != null) {
                            imageView.setImageBitmap(b);
                            bitmap.recycle();
                        } else {
                            imageView.setImageBitmap(bitmap);
                        }
                        activity.findViewById(R.id.shop_icon_progress_bar).setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * The pager gets a new scoped fetcher from the application rather than this object's
     * imageFetcher. It is appended to the container, which is not cleared first.
     */
    private void initProductImageView(LinearLayout imageView, final List<ImageDraftImpl> imageDraftList, int needWidth,
                                      int needHeight) {
        PagerImages pagerImage = new PagerImages(activity.getApplicationContext(), needWidth, needHeight,
                ((ZhiyueApplication) activity.getApplication()).createScopedImageFetcher(), null, new PagerImages.Listerner() {
            @Override
            public void onPageScrollStateChanged(int state, int currentPosition) {
            }

            @Override
            public void onPageClick(int index) {
                // Opens the full-screen viewer on the tapped page index, with the whole draft list
                // and the screen width from the system manager.
                ImgViewerActivityFactory.start(activity, imageDraftList, index, null, null, null, false,
                        ((ZhiyueApplication) activity.getApplication()).getSystemManager().getDisplayMetrics().widthPixels);
            }

            @Override
            public void onContactClick() {
            }
        }, false);
        // Data goes in before the pager view is added to the container.
        pagerImage.setData(imageDraftList);
        imageView.addView(pagerImage.getView());
    }

    /**
     * Null input gives null and null entries are skipped, so the result can be shorter than the
     * input; an empty list gives an empty list, which initView then treats as having no images.
     */
    private List<ImageDraftImpl> toImageDraft(List<ImageInfo> images) {
        if (images == null) {
            return null;
        }

        List<ImageDraftImpl> imageDrafts = new ArrayList<>(images.size());
        for (ImageInfo image : images) {
            if (image == null) {
                continue;
            }

            ImageDraftImpl imageDraft = new ImageDraftImpl(image);

            imageDrafts.add(imageDraft);
        }

        return imageDrafts;
    }

    /**
     * Recycles image bitmaps under the gallery, the review rows, the shop icon and
     * lay_other_product, which is not filled anywhere in this class. Views already hidden or never
     * filled are passed along too.
     */
    public void onDetroy() {
        ImageWorker.recycleImageViewChilds(activity.findViewById(R.id.images_root));
        ImageWorker.recycleImageViewChilds(activity.findViewById(R.id.lay_review_root));
        ImageWorker.recycleImageViewChilds(activity.findViewById(R.id.lay_shop_icon));
        ImageWorker.recycleImageViewChilds(activity.findViewById(R.id.lay_other_product));
    }

    /**
     * Only one listener is kept per view, so each call replaces the previous shop listener.
     */
    public void setShopInfoListener(OnClickListener listener) {
        activity.findViewById(R.id.lay_shop).setOnClickListener(listener);
    }

    /**
     * Replaces any earlier buy listener; initView sets only the background of this button.
     */
    public void setBuyButtonListener(OnClickListener listener) {
        activity.findViewById(R.id.btn_buy).setOnClickListener(listener);
    }

    public void setBuyButtonText(String content) {
        ((Button) activity.findViewById(R.id.btn_buy)).setText(content);
    }

    /**
     * setClickable(false) blocks taps but leaves the view enabled. The colours match those
     * initView picks: iOS7_d0 for enabled, iOS7_c for disabled, the same as preview.
     */
    public void setBuyButtonEnable(boolean enable) {
        ((Button) activity.findViewById(R.id.btn_buy)).setClickable(enable);
        if (enable) {
            activity.findViewById(R.id.btn_buy).setBackgroundResource(R.color.iOS7_d0);
        } else {
            activity.findViewById(R.id.btn_buy).setBackgroundResource(R.color.iOS7_c);
        }
    }

}
