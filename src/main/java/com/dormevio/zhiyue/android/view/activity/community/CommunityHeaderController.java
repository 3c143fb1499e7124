/*
 * Wires a two-button header: cancel finishes the host activity and post runs the listener given at
 * construction.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

public class CommunityHeaderController {
    private final Button btnCancel;
    private final Button btnPost;
    private final View.OnClickListener postLinsener;
    private final Activity activity;

    public CommunityHeaderController(Activity activity, Button btnCancel, Button btnPost,
            View.OnClickListener postLinsener) {
        super();
        this.activity = activity;
        this.btnCancel = btnCancel;
        this.btnPost = btnPost;
        this.postLinsener = postLinsener;
    }

    /**
     * No listener is attached until this runs, so it must be called after construction for either
     * button to respond.
     */
    public void bindListener() {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        btnPost.setOnClickListener(postLinsener);
    }
}
