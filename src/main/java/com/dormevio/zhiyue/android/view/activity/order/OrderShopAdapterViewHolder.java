/*
 * Fills one shop row of an order list from an OrderItemMeta: the constructor looks up the child
 * views once, and setData writes the texts, the coupon and member badges, the call counter and the
 * click handlers, then loads the shop icon asynchronously. The isLikedList and isShoperList flags
 * decide which click handlers are attached and whether the call button shows. When the call button
 * is pressed, onCall asks for confirmation, dials the shop's number, reports the call and, if the
 * report succeeds, raises the count held in the same OrderItemMeta and updates the counter label.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

/**
 * Keeps references to the row's child views so that each rebind through setData reuses them
 * instead of searching the view tree again.
 */
public class OrderShopAdapterViewHolder {
    ImageView image_shop_icon;
    ProgressBar shop_icon_progress_bar;
    View btn_call;
    TextView text_call_count;
    TextView text_shop_name;
    TextView text_shop_desc;
    TextView text_shop_hours_begin;
    TextView text_shop_hours_end;
    LinearLayout lay_shop_info;
    FrameLayout lay_shop_icon;
    ImageView image_shop_coupon;
    ImageView image_shop_member;
    LinearLayout orderWaitConfirm;
    View view;

    /**
     * The given view must be inflated from a layout that contains every id below, because
     * findViewById returns null for a missing id and setData would then fail on that field. The
     * call counter comes from R.id.text_callcount and the wait-confirm bar from
     * R.id.lay_wait_confirm.
     */
    public OrderShopAdapterViewHolder(View view) {
        this.view = view;
        image_shop_icon = (ImageView) view.findViewById(R.id.image_shop_icon);
        shop_icon_progress_bar = (ProgressBar) view.findViewById(R.id.shop_icon_progress_bar);
        btn_call = view.findViewById(R.id.btn_call);
        text_call_count = (TextView) view.findViewById(R.id.text_callcount);
        text_shop_name = (TextView) view.findViewById(R.id.text_shop_name);
        text_shop_desc = (TextView) view.findViewById(R.id.text_shop_desc);
        text_shop_hours_begin = (TextView) view.findViewById(R.id.text_shop_hours_begin);
        text_shop_hours_end = (TextView) view.findViewById(R.id.text_shop_hours_end);
        lay_shop_info = (LinearLayout) view.findViewById(R.id.lay_shop_info);
        lay_shop_icon = (FrameLayout) view.findViewById(R.id.lay_shop_icon);
        image_shop_coupon = (ImageView) view.findViewById(R.id.image_shop_coupon);
        image_shop_member = (ImageView) view.findViewById(R.id.image_shop_member);
        orderWaitConfirm = (LinearLayout) view.findViewById(R.id.lay_wait_confirm);

    }

    /**
     * Binds the row as a normal or liked-list entry rather than a shop-owner entry, so the request
     * code is never used and 0 is passed.
     */
    public void setData(final OrderItemMeta orderItemMeta, final Activity activity, boolean isLikedList, final ZhiyueScopedImageFetcher imageFetcher) {
        setData(orderItemMeta, activity, isLikedList, imageFetcher, false, 0);

    }

    /**
     * When orderItemMeta is null nothing is written, and the views keep whatever an earlier bind
     * left in them.
     */
    public void setData(final OrderItemMeta orderItemMeta, final Activity activity, boolean isLikedList, final ZhiyueScopedImageFetcher imageFetcher, boolean isShoperList,
                        final int requestCodeShoperEdit) {
        if (orderItemMeta != null) {
            if (orderItemMeta.getParams() != null) {
                int count = 0;
                try {
                    // Integer.valueOf throws when "coupon" is missing or not numeric, and the
                    // empty catch then leaves count at 0. For example "3" shows the coupon badge,
                    // while "abc" or an absent key hides it.
                    count = Integer.valueOf(orderItemMeta.getParams().get("coupon"));
                } catch (Exception e) {
                }
                if (count != 0) {
                    image_shop_coupon.setVisibility(View.VISIBLE);
                } else {
                    image_shop_coupon.setVisibility(View.GONE);
                }
                // The member badge needs both "member" and "member_enabled" to equal "1", so
                // member=1 with member_enabled=0 hides it. When params is null, neither badge's
                // visibility is touched.
                boolean memberEnabled = StringUtils.equals(orderItemMeta.getParams().get("member"), "1");
                boolean memberCanEnable = StringUtils.equals(orderItemMeta.getParams().get("member_enabled"), "1");
                if (memberEnabled && memberCanEnable) {
                    image_shop_member.setVisibility(View.VISIBLE);
                } else {
                    image_shop_member.setVisibility(View.GONE);
                }
            }
            text_shop_name.setText(orderItemMeta.getTitle());
            text_shop_desc.setText(orderItemMeta.getMemo());
            text_shop_hours_begin.setText(orderItemMeta.getOpenTime());
            text_shop_hours_end.setText(orderItemMeta.getCloseTime());

            // 拨打次数
            if (orderItemMeta.getTimes() > 0) {
                text_call_count.setVisibility(View.VISIBLE);
                // Fills the called_count format string with the current count, for example 5 calls
                // becomes that template with 5 in it.
                text_call_count.setText(String.format(activity.getString(R.string.called_count), orderItemMeta.getTimes()));
            } else {
                text_call_count.setVisibility(View.GONE);
            }


            // 非收藏和商户列表时，点击进入预览页
            if (!isLikedList && !isShoperList) {
                // Icon and info taps open the preview only in the plain list. In liked or
                // shop-owner lists no handler is set on these two views here.
                lay_shop_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OrderPreviewActivityFactory.start(activity, orderItemMeta);
                    }
                });
                lay_shop_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OrderPreviewActivityFactory.start(activity, orderItemMeta);
                    }
                });
            }
            // A non-blank owner phone shows the button. Otherwise INVISIBLE hides the button but
            // keeps its space in the layout, unlike GONE.
            if (StringUtils.isNotBlank(orderItemMeta.getOwnerTel())) {
                btn_call.setVisibility(View.VISIBLE);
                btn_call.setClickable(true);
                btn_call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCall(orderItemMeta, text_call_count, activity);
                    }
                });
            } else {
                btn_call.setVisibility(View.INVISIBLE);
            }
            // 商户预约的item
            if (isShoperList) {
                // 不显示拨打按钮
                btn_call.setVisibility(View.GONE);
                // 待确认状态的bar
                if (orderItemMeta.getStatus() == 11) {
                    // Status 11 shows the wait-confirm bar, and tapping the whole row only shows a
                    // notice instead of opening the item.
                    orderWaitConfirm.setVisibility(View.VISIBLE);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Notice.notice(activity, R.string.order_shop_preview_notice);
                        }
                    });
                } else {
                    orderWaitConfirm.setVisibility(View.GONE);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String itemId = orderItemMeta.getItemId();
                            // Opens the item by id through startForList with
                            // requestCodeShoperEdit, so the result comes back to the calling
                            // activity under that code.
                            OrderPreviewActivityFactory.startForList(activity, itemId, requestCodeShoperEdit);
                        }
                    });
                }
            }
            if (StringUtils.isNotBlank(orderItemMeta.getImageId())) {
                image_shop_icon.setVisibility(View.VISIBLE);
                shop_icon_progress_bar.setVisibility(View.VISIBLE);
                // The avatar size dimension is used as both the width and the height, so the icon
                // is requested as a square.
                int picHeight = ((ZhiyueApplication) activity.getApplication()).getSystemManager().getDimensionPixelSize(R.dimen.article_user_avatar_size);
                imageFetcher.loadImage(orderItemMeta.getImageId(), picHeight,
                        picHeight, image_shop_icon, new
                                ImageWorker.ImageQuery.Callback() {

                                    @Override
                                    public void handle(
                                            ImageWorker.ImageQuery query, Bitmap bitmap) {
                                        // A null bitmap leaves the progress bar spinning and the
                                        // icon unchanged.
                                        if (bitmap != null) {
                                            Bitmap framedPhoto = ImageResizer
                                                    .getCroppedBitmap(bitmap);
                                            if (framedPhoto != null) {
                                                image_shop_icon.setImageBitmap(framedPhoto);
                                                // The cropped copy is now displayed, so the
                                                // uncropped bitmap is recycled. If cropping returns
                                                // null, the original is shown and kept.
                                                bitmap.recycle();
                                            } else {
                                                image_shop_icon.setImageBitmap(bitmap);
                                            }
                                            shop_icon_progress_bar.setVisibility(View.GONE);
                                        }
                                    }
                                });
            } else {
                // With no image id, both the icon and its progress bar are removed from the
                // layout.
                shop_icon_progress_bar.setVisibility(View.GONE);
                image_shop_icon.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Shows a confirm dialog whose content holds the owner's phone number. Nothing is dialled
     * unless the user confirms.
     */
    private void onCall(final OrderItemMeta orderItemMeta, final TextView text_call_count, final Activity activity) {
        CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(), activity.getString(R.string.called_action_title),
                String.format(activity.getString(R.string.called_action_content), orderItemMeta.getOwnerTel()),
                activity.getString(R.string.called_action), true, new CuttDialog.ConfirmCallback() {
                    @Override
                    public void onClick(View button) {
                        if (orderItemMeta != null) {
                            ViewUtils.callTelephone(activity, "tel:" + orderItemMeta.getOwnerTel());
                            // The call is dialled before this check, so a blank item id still
                            // places the call but skips the report and the counter update.
                            if (StringUtils.isBlank(orderItemMeta.getItemId())) {
                                return;
                            }
                            // Reports the dialled number and item id. The callback checks both
                            // that no exception occurred and that a message came back before it
                            // changes anything.
                            new UserClickCommiter((ZhiyueApplication) activity.getApplication())
                                    .commitShopTel(orderItemMeta.getOwnerTel()
                                            , orderItemMeta.getItemId()
                                            , new UserClickCommiter.UserClickCommiterCallback() {
                                        @Override
                                        public void handle(Exception e, ActionMessage actionMessage) {
                                            if (e == null && actionMessage != null) {
                                                // The count is raised in the shared OrderItemMeta,
                                                // so later binds of this item show the new value.
                                                // The label is made visible because it was hidden at
                                                // 0, and a first call turns 0 into 1.
                                                orderItemMeta.setTimes(orderItemMeta.getTimes() + 1);
                                                text_call_count.setText(String.format(activity.getString(R.string.called_count), orderItemMeta.getTimes()));
                                                text_call_count.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    });
                        }

                    }
                });
    }

}
