/*
 * Binds the header's cancel and confirm buttons. Cancel finishes the activity with
 * RESULT_CANCELED, while confirm delegates to a Jumper so the activity decides how to return its
 * selection.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.album;

import android.app.Activity;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;

import java.util.List;

class AlbumHeaderController {

    public AlbumHeaderController(final Activity activity, final List<ImageDraftImpl> selectImgs, final Jumper jumper) {
        activity.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
        });
        activity.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                jumper.to();
            }
        });
    }

    /**
     * Action run when the confirm button is tapped.
     */
    public static interface Jumper {
        void to();
    }

}
