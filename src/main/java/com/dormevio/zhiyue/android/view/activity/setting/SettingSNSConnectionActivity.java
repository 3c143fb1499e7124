/*
 * Shows the user's social-network vendor bindings in a list and handles the results of binding
 * attempts made from that list. SNSBindAdapter fills the list from the vendors held in ZhiyueModel
 * and launches the binding browser with one of four request codes; onActivityResult matches those
 * codes, refreshes the list and starts a remote reload through InnerVenderLoader. When the screen
 * was opened with startForResult, a successful bind followed by the reload closes it. finish()
 * then reports to the caller whether any vendor is bound.
 */
package com.dormevio.zhiyue.android.view.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.InternalBrowser;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.sns.SNSBindAdapter;
import com.dormevio.zhiyue.android.view.activity.vip.AuthDeduplicateDialog;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

public class SettingSNSConnectionActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {

    /**
     * Launches without the AUTO_CLOSE extra, so the screen stays open after a successful bind and
     * reload.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SettingSNSConnectionActivity.class);
        context.startActivity(intent);
    }

    /**
     * Sets AUTO_CLOSE so that a successful bind plus remote reload finishes the screen; the caller
     * then gets HAS_BINDED or NO_BINDED as its resultCode.
     */
    public static void startForResult(Activity activity, int activityResultCode) {
        Intent intent = new Intent();
        intent.setClass(activity, SettingSNSConnectionActivity.class);
        intent.putExtra(AUTU_CLOSE, true);
        activity.startActivityForResult(intent, activityResultCode);
    }

    /**
     * Extra key shared by startForResult and autoClose; both must use this same constant.
     */
    static final String AUTU_CLOSE = "AUTO_CLOSE";

    /**
     * Returns false when the extra is absent, which is the case for launches made through start().
     */
    public static boolean autoClose(Intent intent) {
        return intent.getBooleanExtra(AUTU_CLOSE, false);
    }

    /**
     * Result codes set in finish(); they differ from RESULT_OK (-1) and RESULT_CANCELED (0), so
     * callers must compare against these constants.
     */
    public static final int HAS_BINDED = 0x2;
    public static final int NO_BINDED = 0x3;

    private static final String TAG = SettingSNSConnectionActivity.class.getSimpleName();

    private TextView vHeaderTitle;

    private ZhiyueApplication zhiyueApplication;
    private ZhiyueModel zhiyueModel;
    private ListView listView;

    /**
     * Passed to SNSBindAdapter, which picks one per vendor id when opening the binding browser;
     * onActivityResult dispatches on the same values, so the four must stay distinct.
     */
    private static final int ACTIVITY_REQUESTCODE_BIND_SINA_WEIBO = 0x1;
    private static final int ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO = 0x2;
    private static final int ACTIVITY_REQUESTCODE_BIND_QQ = 0x3;
    private static final int ACTIVITY_REQUESTCODE_BIND_RENREN = 0x4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_sns_connection);
        super.setHeaderTitle(R.string.title_activity_setting_sns_connection);
        super.initSlidingMenu();
        listView = (ListView) findViewById(R.id.sns_list);
        listView.setVisibility(View.VISIBLE);
        zhiyueApplication = (ZhiyueApplication) getApplication();
        this.zhiyueModel = this.zhiyueApplication.getZhiyueModel();
        // With vendors already in the model the list is filled at once. Otherwise a LOCAL_FIRST
        // load runs with closeWindowOnSuccess false, so its completion only fills the list and
        // never closes the screen.
        Vendors vendors = zhiyueModel.getVendors();
        if (vendors != null) {
            SNSBindAdapter adapter = new SNSBindAdapter(zhiyueApplication, zhiyueModel, getActivity(),
                    ACTIVITY_REQUESTCODE_BIND_SINA_WEIBO, ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO,
                    ACTIVITY_REQUESTCODE_BIND_QQ, ACTIVITY_REQUESTCODE_BIND_RENREN, null);
            listView.setAdapter(adapter);
        } else {
            InnerVenderLoader loadTask = new InnerVenderLoader(ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, false);
            loadTask.execute();
        }

        // The text links to the usage agreement, which opens in the in-app browser when tapped.
        TextView agreement = (TextView) findViewById(R.id.bind_sns_agree);
        agreement.setText(Html.fromHtml("绑定账号的行为表明您同意我们的<font color='#0000FF'><u>使用协议</u></font>"));
        agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InternalBrowserFactory.start(SettingSNSConnectionActivity.this, "使用协议", "http://service.example/app/mp",
                        false, false, null, true);
            }
        });
    }


    @Override
    public void finish() {
        // The result has to be set before super.finish() for the caller to receive it; a model
        // without vendors counts as not bound.
        Vendors vendors = zhiyueModel.getVendors();
        if (vendors != null) {
            setResult(vendors.hasBinded() ? HAS_BINDED : NO_BINDED);
        } else {
            setResult(NO_BINDED);
        }
        super.finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The four branches are identical apart from the request code they match, and any other
        // request code is ignored.
        if (requestCode == ACTIVITY_REQUESTCODE_BIND_SINA_WEIBO) {
            if (resultCode == RESULT_OK) {
                // The adapter is still null when onCreate found no vendors and the local load has
                // not yet produced any. It is created now if vendors have appeared;
                // notifyDataSetChanged makes it reread the model.
                SNSBindAdapter adapter = (SNSBindAdapter) listView.getAdapter();
                if (null == adapter && zhiyueModel.getVendors() != null) {
                    adapter = new SNSBindAdapter(zhiyueApplication, zhiyueModel, getActivity(),
                            ACTIVITY_REQUESTCODE_BIND_SINA_WEIBO, ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO,
                            ACTIVITY_REQUESTCODE_BIND_QQ, ACTIVITY_REQUESTCODE_BIND_RENREN, null);
                    listView.setAdapter(adapter);
                }
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
                // Reloads vendor state from the server with closeWindowOnSuccess true. In a
                // startForResult launch the loader then finishes the screen, so finish() reports
                // the refreshed binding state rather than a stale one.
                InnerVenderLoader loadTask = new InnerVenderLoader(ContentProviderTemplateMethod.ExcuteType.REMOTE, true);
                loadTask.execute();
                notice(R.string.bind_success);
                ((ZhiyueApplication) getApplication()).onUserChanged();
            } else if (resultCode == InternalBrowser.RESULT_AUTH_DUPLICATE) {
                // RESULT_AUTH_DUPLICATE comes back from the binding browser and gets its own
                // dialog instead of the failure notice.
                new AuthDeduplicateDialog(getActivity()).show();
            } else {
                // Every other result code, cancellation included, shows the failure notice.
                notice("绑定失败");
            }

        } else if (requestCode == ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO) {
            if (resultCode == RESULT_OK) {
                SNSBindAdapter adapter = (SNSBindAdapter) listView.getAdapter();
                if (null == adapter && zhiyueModel.getVendors() != null) {
                    adapter = new SNSBindAdapter(zhiyueApplication, zhiyueModel, getActivity(),
                            ACTIVITY_REQUESTCODE_BIND_SINA_WEIBO, ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO,
                            ACTIVITY_REQUESTCODE_BIND_QQ, ACTIVITY_REQUESTCODE_BIND_RENREN, null);
                    listView.setAdapter(adapter);
                }
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
                InnerVenderLoader loadTask = new InnerVenderLoader(ContentProviderTemplateMethod.ExcuteType.REMOTE, true);
                loadTask.execute();
                notice(R.string.bind_success);
                ((ZhiyueApplication) getApplication()).onUserChanged();
            } else if (resultCode == InternalBrowser.RESULT_AUTH_DUPLICATE) {
                new AuthDeduplicateDialog(getActivity()).show();
            } else {
                notice("绑定失败");
            }

        } else if (requestCode == ACTIVITY_REQUESTCODE_BIND_QQ) {
            if (resultCode == RESULT_OK) {
                SNSBindAdapter adapter = (SNSBindAdapter) listView.getAdapter();
                if (null == adapter && zhiyueModel.getVendors() != null) {
                    adapter = new SNSBindAdapter(zhiyueApplication, zhiyueModel, getActivity(),
                            ACTIVITY_REQUESTCODE_BIND_SINA_WEIBO, ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO,
                            ACTIVITY_REQUESTCODE_BIND_QQ, ACTIVITY_REQUESTCODE_BIND_RENREN, null);
                    listView.setAdapter(adapter);
                }
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
                InnerVenderLoader loadTask = new InnerVenderLoader(ContentProviderTemplateMethod.ExcuteType.REMOTE, true);
                loadTask.execute();
                notice(R.string.bind_success);
                ((ZhiyueApplication) getApplication()).onUserChanged();
            } else if (resultCode == InternalBrowser.RESULT_AUTH_DUPLICATE) {
                new AuthDeduplicateDialog(getActivity()).show();
            } else {
                notice("绑定失败");
            }

        } else if (requestCode == ACTIVITY_REQUESTCODE_BIND_RENREN) {
            if (resultCode == RESULT_OK) {
                SNSBindAdapter adapter = (SNSBindAdapter) listView.getAdapter();
                if (null == adapter && zhiyueModel.getVendors() != null) {
                    adapter = new SNSBindAdapter(zhiyueApplication, zhiyueModel, getActivity(),
                            ACTIVITY_REQUESTCODE_BIND_SINA_WEIBO, ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO,
                            ACTIVITY_REQUESTCODE_BIND_QQ, ACTIVITY_REQUESTCODE_BIND_RENREN, null);
                    listView.setAdapter(adapter);
                }
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
                InnerVenderLoader loadTask = new InnerVenderLoader(ContentProviderTemplateMethod.ExcuteType.REMOTE, true);
                loadTask.execute();
                notice(R.string.bind_success);
                ((ZhiyueApplication) getApplication()).onUserChanged();
            } else if (resultCode == InternalBrowser.RESULT_AUTH_DUPLICATE) {
                new AuthDeduplicateDialog(getActivity()).show();
            } else {
                notice("绑定失败");
            }

        }
    }

    /**
     * Kept non-static so the constructor can pass the outer model and the application's nav flags
     * to VenderLoader, and so completion can reach the outer list.
     */
    public class InnerVenderLoader extends VenderLoader {

        /**
         * True only for the reload started after a successful bind; the initial LOCAL_FIRST load
         * passes false.
         */
        final boolean closeWindowOnSuccess;

        public InnerVenderLoader(ContentProviderTemplateMethod.ExcuteType type, boolean closeWindowOnSuccess) {
            super(zhiyueModel, type, zhiyueApplication.isNav(), zhiyueApplication.isFixNav());
            this.closeWindowOnSuccess = closeWindowOnSuccess;
        }


        @Override
        protected void onPostExecute(Vendors voVendors) {
            // The base handling runs first, and only afterwards is the model checked for vendors.
            super.onPostExecute(voVendors);

            // Closes only when both hold. Example: a REMOTE reload after a bind (true) in a
            // startForResult launch (AUTO_CLOSE true) calls finish(). In a plain start() launch
            // autoClose is false, so the list is refreshed instead.
            if (closeWindowOnSuccess && autoClose(SettingSNSConnectionActivity.this.getIntent())) {
                SettingSNSConnectionActivity.this.finish();
            } else {
                SNSBindAdapter adapter = (SNSBindAdapter) SettingSNSConnectionActivity.this.listView.getAdapter();
                // If there is still no adapter and the model still has no vendors, nothing happens
                // and the list stays empty.
                if (adapter == null && SettingSNSConnectionActivity.this.zhiyueModel.getVendors() != null) {
                    adapter = new SNSBindAdapter(SettingSNSConnectionActivity.this.zhiyueApplication,
                            SettingSNSConnectionActivity.this.zhiyueModel, SettingSNSConnectionActivity.this.getActivity(),
                            ACTIVITY_REQUESTCODE_BIND_SINA_WEIBO, ACTIVITY_REQUESTCODE_BIND_TENGXUN_WEIBO,
                            ACTIVITY_REQUESTCODE_BIND_QQ, ACTIVITY_REQUESTCODE_BIND_RENREN, null);
                    SettingSNSConnectionActivity.this.listView.setAdapter(adapter);
                } else if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }

    }

}
