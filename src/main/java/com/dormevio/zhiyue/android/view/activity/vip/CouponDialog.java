package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.SafeDialog;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.coupon.MyCouponActivity;

/**
 * Full-screen dialog announcing a coupon. Confirming opens MyCouponActivity and closes the dialog.
 */
public class CouponDialog {

    final Activity activity;
    final SafeDialog dialog;

    ZhiyueScopedImageFetcher imageFetcher;

    public CouponDialog(Activity activity, ZhiyueApplication app) {
        this.activity = activity;
        dialog = new SafeDialog(activity, R.style.signin_dialog);
        // Each dialog gets its own scoped image fetcher from the application.
        imageFetcher = app.createScopedImageFetcher();
    }

    public void show(String hint, String couponName, String couponPic,
                     String begin, String end) {
        // The window size is set before the content view, and it fills the screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        final View root = View.inflate(activity, R.layout.dialog_coupon, null);

        ((TextView) root.findViewById(R.id.text_dia_coupon)).setText(hint);
        ((TextView) root.findViewById(R.id.coupon_name)).setText(couponName);
        String time;
        // When both dates are blank, the whole-period text is shown. If only one is blank, the
        // range form is still used and that side is printed as it is.
        if (StringUtils.isBlank(begin) && StringUtils.isBlank(end)) {
            time = activity.getString(R.string.coupon_valid_time_all);
        } else {
            time = begin + activity.getString(R.string.coupon_valid_time_to)
                    + end;
        }
        ((TextView) root.findViewById(R.id.coupon_dia_time)).setText(time);

        if (StringUtils.isNotBlank(couponPic)) {
            // Loads the picture at 90x90. The spinner is hidden only when the load callback fires.
            imageFetcher.loadImage(couponPic, 90, 90,
                    (ImageView) root.findViewById(R.id.img_dia_coupon),
                    new ImageWorker.ImageQuery.Callback() {
                        @Override
                        public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
                            root.findViewById(R.id.coupon_progress_bar)
                                    .setVisibility(View.GONE);
                        }
                    });
        } else {
            // With no picture URL, the spinner is hidden at once and a placeholder image is shown.
            root.findViewById(R.id.coupon_progress_bar).setVisibility(View.GONE);
            ((ImageView) root.findViewById(R.id.img_dia_coupon)).setImageResource(R.drawable.coupon_nophoto);

        }

        root.findViewById(R.id.btn_sure_coupon).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyCouponActivity.start(activity);
                        dismiss();
                    }
                });
        root.findViewById(R.id.btn_cancle_dia).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        dialog.setContentView(root);
        // Touching outside the dialog cancels it without opening the coupon list.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

}
