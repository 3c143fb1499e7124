/*
 * Lists the signed-in user's membership cards and opens a card's detail screen for a result.
 * Loading goes through OrderAsyncTask.myMember: loadNew passes true and loadMore passes false.
 * Every response arrives in MyMemberCallback, which updates the progress indicator, the
 * empty-state text, the rows and the footer. When the detail screen reports that the user has
 * left, onActivityResult refills the list from the model's cached member-card data instead of
 * sending a new request.
 */
package com.dormevio.zhiyue.android.view.activity.order.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import java.util.List;

/**
 * 我的会员卡
 *
 */
public class MyMemberCardActivity extends FrameActivityBase {

    /**
     * Request code for the card detail screen; the literal 1 passed when a row is tapped has the
     * same value, so that result arrives under this case.
     */
    static final int REQUEST_VIEW = 1;
    GenericLoadMoreListController<OrderItemMeta> listController;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MyMemberCardActivity.class);
        activity.startActivity(intent);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch (requestCode) {
		case REQUEST_VIEW:
			if (resultCode == RESULT_OK && data!=null) {
				// A missing JOINED extra counts as still joined and leaves the list alone; only an
				// explicit false triggers the refill.
				boolean joined = data.getBooleanExtra("JOINED", true);//是否加入
				if (!joined) {
					data.getStringExtra("ITEMID");
					// Rows are replaced with the items currently held by the model's member-card
					// manager, without a network request.
					listController.setData(((ZhiyueApplication) getApplication()).getZhiyueModel()
							.getMyExtensionDataManager().getMyMemberCardManager().getData().getItems());
				}
			}
			break;
		}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list);
        initSlidingMenu(true);
        findViewById(R.id.header_progress).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.text_header_title)).setText(R.string.member_my_card);

        final ZhiyueApplication application = (ZhiyueApplication) getApplication();

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

        // setMargins takes pixels, so this is a fixed 50-pixel top gap; setLayoutParams replaces
        // the params the layout gave the list.
        lp.setMargins(0, 50, 0,0);

        findViewById(R.id.list).setLayoutParams(lp);
        listController = new GenericLoadMoreListController<OrderItemMeta>(getActivity(),
                R.layout.member_card_item,
                (LoadMoreListView) findViewById(R.id.list), null,
                new GenericListController.SetViewCallBack<OrderItemMeta>() {
                    @Override
                    public void setData(View v, OrderItemMeta data) {
                        if (data != null) {
                            final OrderItemMeta user = data;
                            ((TextView) v.findViewById(R.id.text_shop_name)).setText(user.getTitle());

                            // memberIntro from the item's params map is shown on the row and also
                            // passed to the detail screen. A blank value sets empty text rather
                            // than leaving the view untouched.
                            final String intro = user.getParams().get("memberIntro");


                            if (StringUtils.isNotBlank(intro))
                                ((TextView) v.findViewById(R.id.text_member_intro))
                                        .setText(intro);
                            else
                                ((TextView) v.findViewById(R.id.text_member_intro))
                                        .setText("");

                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Passes the item id, two true flags, the intro, the title and
                                    // the owner's phone, and the final 1 is the request code
                                    // handled as REQUEST_VIEW.
                                    MemberFunctionViewActivity.startForResult(getActivity(), user.getItemId(), true, true,
                                    		intro, user.getTitle(), user.getOwnerTel(), 1);
                                }
                            });
                        }
                    }
                }, new GenericLoadMoreListController.LoadCallBack() {
            @Override
            public void loadNew(boolean forceRefresh) {
                new OrderAsyncTask(application.getZhiyueModel()).myMember(true,
                        new MyMemberCallback());
            }

            @Override
            public void loadMore(List<Object> orginalData) {
                new OrderAsyncTask(application.getZhiyueModel()).myMember(false,
                        new MyMemberCallback());
            }
        });

        // The footer stays hidden until a response reports more.
        listController.resetFooter(false);

    }

    class MyMemberCallback implements OrderAsyncTask.DefinedOrderListCallback {

        @Override
        public void handle(Exception ex, OrderItemMetas result, int fromLocalLen,
                           boolean more) {
            findViewById(R.id.header_progress).setVisibility(View.GONE);
            listController.destoryLoading();
            // A null result alone counts as failure: a notice is shown and the rows stay as they
            // were.
            if (result == null) {
                MyMemberCardActivity.this.notice(R.string.get_fail);
            } else {
                // An empty but successful result shows the no-content text; any other result hides
                // it again.
                if (result.size() == 0) {
                    MyMemberCardActivity.this.findViewById(R.id.text_no_any).setVisibility(View.VISIBLE);
                } else {
                    MyMemberCardActivity.this.findViewById(R.id.text_no_any).setVisibility(View.GONE);
                }
                // The rows are replaced with the returned items on both fresh and load-more
                // responses, and the footer follows the more flag.
                listController.setData(result.getItems());
                if (more) {
                    listController.resetFooter(true);
                } else {
                    listController.resetFooter(false);
                }
            }
        }

        @Override
        public void onBegin() {
        	// Progress is shown when a request starts and is hidden first thing in handle, on both
        	// success and failure.
        	MyMemberCardActivity.this.findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
        }

    }
}
