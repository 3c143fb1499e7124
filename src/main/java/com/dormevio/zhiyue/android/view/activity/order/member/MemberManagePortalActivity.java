/*
 * Entry screen for the member feature of one item, drawn in one of two layouts depending on
 * whether the feature is enabled. show() fills the layout and wires click handlers from the
 * enabled and desc fields. Both edit and open start MemberFunctionActivity for a result, and
 * onActivityResult writes the returned description and enabled flag back into those fields. Those
 * two fields survive recreation through the saved state bundle, while the item id is always reread
 * from the launch intent.
 */
package com.dormevio.zhiyue.android.view.activity.order.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;

public class MemberManagePortalActivity extends FrameActivityBase {

    static final String ENABLED = "ENABLED";
    static final String DESC = "DESC";
    static final String ITEMID = "ITEMID";
    static final String TYPE = "TYPE";

    /**
     * Request codes that tell onActivityResult whether the function screen was opened to edit an
     * enabled feature or to turn it on.
     */
    static final int REQUEST_EDIT = 1;
    static final int REQUEST_OPEN = 2;

    boolean enabled;
    String desc;

    public static void start(Activity activity, String itemId, boolean enabled,
                             String desc) {
        Intent intent = new Intent(activity, MemberManagePortalActivity.class);
        intent.putExtra(ITEMID, itemId);
        intent.putExtra(ENABLED, enabled);
        intent.putExtra(DESC, desc);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_manage);
        initSlidingMenu(true);
        ((TextView) findViewById(R.id.text_header_title)).setText(R.string.member_func);
        findViewById(R.id.header_progress).setVisibility(View.GONE);

        // Saved state takes precedence over the intent, so values changed by onActivityResult are
        // kept across recreation.
        if (savedInstanceState != null) {
            enabled = savedInstanceState.getBoolean(ENABLED);
            desc = savedInstanceState.getString(DESC);
        } else {
            enabled = getIntent().getBooleanExtra(ENABLED, false);
            desc = getIntent().getStringExtra(DESC);
        }

        show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(DESC, desc);
        outState.putBoolean(ENABLED, enabled);
    }

    private void show() {
        final String itemId = getIntent().getStringExtra(ITEMID);
        ZhiyueApplication application = (ZhiyueApplication) getApplication();
        // When enabled, the screen shows the edit area with links to the function editor and the
        // member list; otherwise it shows only the open area with a single action.
        if (enabled) {
            ((TextView) findViewById(R.id.text_guide)).setText(R.string.member_guide_yes);

            findViewById(R.id.lay_edit).setVisibility(View.VISIBLE);
            findViewById(R.id.lay_open).setVisibility(View.GONE);

            findViewById(R.id.lay_function).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // enabled and desc are fields read at click time, so a description updated by
                    // an edit result is passed on the next tap without rerunning show().
                    MemberFunctionActivity.startForResult(getActivity(), itemId, enabled, desc, REQUEST_EDIT);
                }
            });
            findViewById(R.id.lay_member).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MemberListActivity.start(getActivity(), itemId);
                }
            });
        } else {
            findViewById(R.id.lay_edit).setVisibility(View.GONE);
            findViewById(R.id.lay_open).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.text_guide)).setText(R.string.member_guide_no);

            findViewById(R.id.lay_open).findViewById(R.id.text_action_name).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MemberFunctionActivity.startForResult(getActivity(), itemId, enabled, desc, REQUEST_OPEN);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_EDIT:
                // A cancelled or failed result changes nothing.
                if (resultCode != RESULT_OK)
                    return;

                if (data != null) {
                    // Only the description changes here; the layout stays on the enabled branch,
                    // so show() is not called.
                    desc = data.getStringExtra(DESC);
                }
                break;
            case REQUEST_OPEN:
                if (resultCode != RESULT_OK)
                    return;

                if (data != null) {
                    // If the result lacks the flag, it falls back to the flag from the launch
                    // intent. The screen changes only when the resulting flag is true; then the
                    // new description is taken and show() redraws the enabled layout.
                    boolean oldEnable = getIntent().getBooleanExtra(ENABLED, false);
                    boolean enable = data.getBooleanExtra(ENABLED, oldEnable);

                    if (enable) {
                        desc = data.getStringExtra(DESC);
                        enabled = enable;
                        show();
                    }
                }
                break;
        }
    }

}
