package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.SafeDialog;

/**
 * Level-up dialog that tries to close itself 2 seconds after being shown.
 */
public class GradeDialog {
    private int FLAG_DISMISS = 1;

    Handler handler;
    private boolean flag = true;
    private  int grade =1;
    private int experience = 500;


    final Activity activity;
    final SafeDialog dialog;

    public GradeDialog(Activity activity) {
        this.activity = activity;
        dialog = new SafeDialog(activity, R.style.signin_dialog);
    }

    /**
     * The parameters shadow the grade and experience fields, and this method does not change those
     * fields.
     */
    public void show(int grade, int experience) {
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        final View root = View.inflate(activity, R.layout.dialog_grade, null);
        ((TextView) root.findViewById(R.id.text_grade)).setText(String.format(activity.getString(R.string.profile_user_level), Integer.toString(grade)));
        ((TextView) root.findViewById(R.id.text_experience)).setText(String.format(activity.getString(R.string.level_up_dialog_gap_info), Integer.toString(experience)));


        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // new Handler() binds to the calling thread's Looper, so show() must run on a thread that
        // has one.
        handler = new Handler();

        // 2 * 1000 = 2000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 2 * 1000);

    }

    /**
     * Closes only while the app is in use. Otherwise a tap on lay_dialog retries, so a dialog
     * whose timer fired in the background stays until tapped.
     */
    public void dismiss() {
        if (((ZhiyueApplication) activity.getApplication()).isAppInUse()) {
            dialog.dismiss();
            flag = false;
        } else {
            dialog.findViewById(R.id.lay_dialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                            dismiss();
                }
            });
        }
    }

}
