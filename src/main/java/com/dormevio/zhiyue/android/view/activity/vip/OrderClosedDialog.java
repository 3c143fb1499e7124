/*
 * Builds and shows a full-screen dialog in which a shop cancels an order by picking a reason and
 * typing an optional note of up to 100 characters. show() inflates the layout and fills a radio
 * group with cancel reasons fetched through OrderAsyncTask. It also wires the commit, close and
 * tap-to-hide-keyboard handlers. On commit, the checked reason text and the trimmed note go out
 * with the order id. ApplyOrderCallback then closes the loading dialog and either re-enables
 * commit and shows the error, or reports success, runs the optional CloseCallback and dismisses.
 * show() must run first, because it sets root and the commit handler sets loadingDialog, and the
 * callback uses both.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.SafeDialog;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.List;

public class OrderClosedDialog {

    /**
     * Invoked only after a cancel request succeeds with code 0, just before the dialog dismisses
     * itself.
     */
    public interface CloseCallback {
        void onClosed();
    }
    
    final Activity activity;

    final SafeDialog dialog;

    View root;
    
    RadioGroup reasonGroup;
    
    Dialog loadingDialog;
    
    List<String> reasons;
    
    String reason;
    
    String message;
    
    OrderOrderMeta meta;

    public final static String SHOP_MESSAGE = "SHOP_MESSAGE";
    
    CloseCallback callback;
    
    /**
     * With the two-argument constructor the callback stays null, and handle() checks for that
     * before calling it.
     */
    public OrderClosedDialog(Activity activity, OrderOrderMeta meta, CloseCallback callback) {
        this(activity, meta);
        this.callback = callback;
    }

    public OrderClosedDialog(Activity activity, OrderOrderMeta meta) {
        this.activity = activity;
        this.meta = meta;
        dialog = new SafeDialog(activity, R.style.signin_dialog);
    }

    public void show() {
        dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        root = View.inflate(activity, R.layout.dialog_order_close, null);
        final EditText shopMessages = (EditText) root.findViewById(R.id.order_to_customer_message);
        ((TextView) root.findViewById(R.id.text_appeal_reasion_hint)).setText("0/100");
        try {
            // The reasons are fetched inline here. Any exception from this call or from the loop
            // below is only printed, so the dialog still shows, possibly with no reasons or only
            // some of them.
            reasons = new OrderAsyncTask(((ZhiyueApplication)activity.getApplication()).getZhiyueModel()).getCancelReasons();
            reasonGroup = ((RadioGroup)root.findViewById(R.id.colsed_reason));
            for(int i=0; i < reasons.size(); i++) {
                
                RadioButton radio = new RadioButton(activity);
                reasonGroup.addView(radio);
                String reasonText = reasons.get(i);
                radio.setText(reasonText);
                radio.setBackgroundDrawable(null);
                // Radio ids equal list indexes, so the first reason (id 0) is checked by default.
                // With an empty list nothing is checked, and on commit the reason field keeps its
                // earlier value, which is null the first time.
                radio.setId(i);
                if(i ==0) {
                    reasonGroup.check(radio.getId());
                }
                
                radio.setButtonDrawable(android.R.color.transparent);
                radio.setCompoundDrawablePadding(dipToPixels(10));
                radio.setBackgroundResource(activity.getResources().getColor(R.color.transparent));
                Drawable drawable = activity.getResources().getDrawable(R.drawable.bg_radiogroup_dialog_order_close);
                // The bounds must be set by hand because setCompoundDrawables uses the drawable's
                // current bounds. Here they form a 25dp square.
                drawable.setBounds(0, 0, dipToPixels(25), dipToPixels(25));

                radio.setCompoundDrawables(drawable, null, null, null);
                radio.setTextSize(14);
                radio.setTextColor(activity.getResources().getColor(R.color.iOS7_a));
                // getLayoutParams is non-null only because the radio was added to the group above,
                // and adding it gave it default params. Moving addView below this line would break
                // it.
                radio.getLayoutParams().height = dipToPixels(40);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any ACTION_DOWN on the root container hides the keyboard. Returning false lets the touch
        // still reach the child views.
        root.findViewById(R.id.dialog_order_close).setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ViewUtils.hideSoftInputMode(v, activity.getApplicationContext(), true);
                }
                return false;
            }
        });
        // Keeps the "0/100" hint set above in step with the message length, against the same 100
        // limit.
        ViewUtils.addTextCountUpdater(shopMessages, (TextView) root.findViewById(R.id.text_appeal_reasion_hint), 100, activity);
        root.findViewById(R.id.close_reason_commit).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                
                // Scans every child for the checked one. RadioGroup keeps at most one checked, so
                // at most one text is taken.
                for(int i=0; i < reasonGroup.getChildCount(); i++) {
                    RadioButton radioButton = (RadioButton)reasonGroup.getChildAt(i);
                    if(radioButton.isChecked()) {
                        reason = radioButton.getText().toString();
                    }
                }
                message = shopMessages.getText().toString().trim();
                // The loading dialog appears before the request starts, and handle() dismisses it
                // whether the request fails or succeeds.
                showLoadingDialog(R.string.order_dealing_refund_text);
                new OrderAsyncTask(((ZhiyueApplication) activity.getApplication()).getZhiyueModel())
                .orderCancel(meta.getOrderId(), reason, message, 
                        new ApplyOrderCallback(R.string.order_cancel_success_text));
                
            }
        });
        
        
        root.findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(root);
        // Closing by an outside touch or the close button does not call the callback.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
    
    /**
     * dp转px
     */
    private int dipToPixels(int value) {
        // Converts dp to pixels with the screen density and truncates the result. For example,
        // 25dp at density 1.5 gives 37.5f, which becomes 37.
        Resources r = activity.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, r.getDisplayMetrics());
        return (int)px;
    }

    /**
     * 提交订单支持提示框
     */
    private void showLoadingDialog(int text) {
        // Each commit replaces loadingDialog, and handle() dismisses whichever one was created
        // last.
        loadingDialog = CuttDialog.createLoadingDialog(activity, activity.getLayoutInflater(), text);
        loadingDialog.show();
    }
    
    class ApplyOrderCallback implements GenericAsyncTask.Callback<ActionMessage> {

        int noticeText;

        public ApplyOrderCallback(int noticeText) {
            this.noticeText = noticeText;
        }

        public void onBegin() {
            // Disables commit while the request runs, so the same cancel cannot be sent twice. It
            // is re-enabled only on failure.
            root.findViewById(R.id.close_reason_commit).setEnabled(false);
        }

        public void handle(Exception e, ActionMessage result, int jumpPer) {

            loadingDialog.dismiss();
            // Failure covers a thrown exception, a missing result, or any code other than 0. The
            // shown text joins the exception message and the server message, using an empty string
            // for whichever is absent.
            if (e != null || result == null || result.getCode() != 0) {
                root.findViewById(R.id.close_reason_commit).setEnabled(true);
                Notice.notice(activity,
                        "2131361850:" + (e != null ? e.getMessage() : "") + (result != null ? result.getMessage() : ""));

            } else {
                Notice.notice(activity, R.string.order_canceled_success_text);
                
                if(callback != null) {
                    callback.onClosed();
                }
                dismiss();
            }
        }
    }
}
