/*
 * Shows another user's profile. It first renders the avatar, name, region and address passed in
 * the launching intent, then fetches the user through UserInfoLoader and re-renders only if those
 * fields differ from the intent values. After the fetch it fills in level and description, and for
 * non-anonymous viewers it shows the send-message and block buttons. Block state is kept in two
 * fields: the state loaded from the server and the state after any toggles here. finish() reports
 * a result when the two differ. When ordering is enabled it also loads the user's shops into a
 * list through OrderAsyncTask and UserShopsCallback.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderShopAdapterViewHolder;
import com.dormevio.zhiyue.android.view.ayncio.AuthBlockList;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UserInfoLoader;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;

public class UserInfoActivity extends FrameActivityBase {

    /**
     * Result code set by finish only when the block state changed during this visit; otherwise no
     * result is set here.
     */
    public static final int MODIFIED_BLOCK_STAT = 1;

    /**
     * Created only when ordering is enabled, in the same branch that registers UserShopsCallback,
     * so the callback never runs while this is null.
     */
    GenericListController<OrderItemMeta> listController;
    /**
     * Block state as first reported by the server; stays false if the user info never loads.
     */
    private boolean oldBlockedStat = false;
    /**
     * Current block state, updated by setBlocked after each successful block or unblock.
     */
    private boolean newBlockedStat = false;

    @Override
    public void finish() {
        // Example: loaded as blocked (old true), user unblocks (new false), so the result is
        // MODIFIED_BLOCK_STAT; blocking and unblocking again leaves both true and sets no result.
        if (oldBlockedStat != newBlockedStat) {
            setResult(MODIFIED_BLOCK_STAT);
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info);
        initSlidingMenu();
        final ZhiyueApplication application = (ZhiyueApplication) getApplication();
        final ZhiyueModel zhiyueModel = application.getZhiyueModel();
        final String userId = UserInfoActivityFactory.getUserId(getIntent());

        final Button sendView = (Button) findViewById(R.id.send);
		final Button forbidView = (Button) findViewById(R.id.forbid);
        // Kept hidden until the server load succeeds, so they cannot be pressed before the block
        // state is known and their listeners are attached.
        sendView.setVisibility(View.GONE);
        forbidView.setVisibility(View.GONE);

        // If the text is blank the address label keeps its layout text.
        String addrText = application.getAddrText();
        if (!StringUtils.isBlank(addrText)) {
            TextView user_addr_title = (TextView) findViewById(R.id.user_addr_title);
            user_addr_title.setText(addrText + getString(R.string.char_colon));
        }

        // The loader's reply is compared with the intent extras, not with the screen, so
        // setUserInfo below renders the intent values and the reply re-renders only on a
        // difference.
        loadUserInfo(zhiyueModel, userId);

        findViewById(R.id.btn_header_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // CLEAR_TOP with SINGLE_TOP brings back the existing main activity and drops
                // everything above it instead of stacking a new instance.
                Intent i = new Intent(getActivity(), application.getCurMainActivity());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
            }
        });
        final String avatar = UserInfoActivityFactory.getAvatar(getIntent());
        final String userName = UserInfoActivityFactory.getUserName(getIntent());
        // Level 0 is a placeholder until the server reply sets the real level.
        setUserInfo(userId, avatar, userName, UserInfoActivityFactory.getRegionname(getIntent()), UserInfoActivityFactory.getAddr(getIntent()), 0);
        initUserShopList(userId);
    }

    private void initUserShopList(String userId) {
        // When ordering is disabled the shop list stays unbound and no shop request is made.
        if(((ZhiyueApplication) getApplication()).getAppContext().isOrderEnabled()) {
            final ZhiyueScopedImageFetcher imageFetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();
            // Each row is bound through a fresh OrderShopAdapterViewHolder; a null item leaves the
            // recycled view unchanged.
            listController = new GenericListController<OrderItemMeta>(getActivity(), R.layout.shop_list_item, null, null, (ListView) findViewById(R.id.list_user_shop), new GenericListController.SetViewCallBack<OrderItemMeta>() {
                @Override
                public void setData(View convertView, OrderItemMeta data) {
                    if (data != null) {
                        OrderShopAdapterViewHolder holder = new OrderShopAdapterViewHolder(convertView);
                        holder.setData(data, getActivity(), false, imageFetcher);
                    }
                }
            });
            new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).loadUserShops(userId, true, true, new UserInfoActivity.UserShopsCallback());
        }
    }

    /**
     * Renders the header from the given values. It is called from onCreate with intent data and
     * again from the loader callback when server data differs, and it re-attaches the click
     * listeners so they capture the latest name.
     */
    private void setUserInfo(final String userId, final String avatar, final String userName, final String regionName, final String addr, int level) {
        final ZhiyueApplication application = (ZhiyueApplication) getApplication();
        ZhiyueScopedImageFetcher fetcher = application.createScopedImageFetcher();
        final ZhiyueModel zhiyueModel = application.getZhiyueModel();

        ImageView userAvatar = (ImageView) findViewById(R.id.user_avatar);
        // INVISIBLE rather than GONE keeps the avatar's space so the header layout does not shift.
        if(StringUtils.isNotBlank(avatar)) {
            userAvatar.setVisibility(View.VISIBLE);
            fetcher.loadCroppedAvatar(avatar, 0, 0, userAvatar);
        } else {
            userAvatar.setVisibility(View.INVISIBLE);
        }

        TextView userNameView = (TextView) findViewById(R.id.user_name);
        if (StringUtils.isNotBlank(userName)) {
            userNameView.setText(userName);
            // Listeners are attached only when a name is known, because every title is built from
            // it; with a blank name the rows keep whatever listeners an earlier call attached, or
            // none.
            findViewById(R.id.like).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Title is the user name followed by a fixed suffix.
                    String title = userName + "喜欢的文章";
                    // Opens the liked-articles data type filtered to userId.
                    new Reloader(getActivity()).load(application.getDefaultShowType(), title, IReLoadableMainActivity.DataType.CUTT_USER_DATA_LIKE, null, ClipMeta.SubType.NO_SUB.ordinal(), false, false, true, null, userId);
                }
            });
            findViewById(R.id.comments).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String title = userName + "的评论";
                    VipMessageActivity.start(getActivity(), PersonalAdapter.Type.user_comment, title, userId);
                }
            });
            View discuss = findViewById(R.id.discuss);
            discuss.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String title = userName + "的讨论区发言";
                    CommunityActivityFactory.start(getActivity(), title, true, false, true, userId, ContribProvider.ContribType.CONTRIB_BY_USER, false);
                }

            });
            findViewById(R.id.lay_user_posts).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String title = userName + "发布的文章";
                    new Reloader(getActivity()).load(application.getDefaultShowType(), title, IReLoadableMainActivity.DataType.CUTT_USER_DATA_POST, null, ClipMeta.SubType.NO_SUB.ordinal(), false,
                            false, true, null, userId);
                }
            });
        } else {
            userNameView.setText("");
        }
        // The discussion row is hidden when app clips are not loaded or contributions are
        // forbidden; nothing here shows it again.
        if (zhiyueModel.getAppClips() == null || zhiyueModel.getAppClips().isForbidContrib()) {
            findViewById(R.id.lay_discuss).setVisibility(View.GONE);
        }
        initUserRegion(regionName);
        initUserAddr(addr);
        ((TextView) findViewById(R.id.user_level)).setText("Lv." + level);
    }

    /**
     * Shows the region row only for a non-blank name and hides it otherwise, so a second call can
     * hide a row the first call showed.
     */
    private void initUserRegion(String regionName) {
        TextView user_region = (TextView) findViewById(R.id.user_region);
        if (StringUtils.isNotBlank(regionName)) {
            user_region.setText(regionName);
            findViewById(R.id.lay_user_region).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.lay_user_region).setVisibility(View.GONE);
        }
    }

    /**
     * Same show-or-hide rule as the region row, applied to the address.
     */
    private void initUserAddr(String addr) {
        TextView user_addr = (TextView) findViewById(R.id.user_addr);
        if (StringUtils.isNotBlank(addr)) {
            user_addr.setText(addr);
            findViewById(R.id.lay_user_addr).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.lay_user_addr).setVisibility(View.GONE);
        }
    }

    /**
     * True if any of the four values differs from the matching intent extra; level is not
     * compared.
     */
    private boolean isUserInfoChanged(String avatar, String userName, String regionName, String addr) {
        return !StringUtils.equals(avatar, UserInfoActivityFactory.getAvatar(getIntent())) ||
                !StringUtils.equals(userName, UserInfoActivityFactory.getUserName(getIntent())) ||
                !StringUtils.equals(regionName, UserInfoActivityFactory.getRegionname(getIntent())) ||
                !StringUtils.equals(addr, UserInfoActivityFactory.getAddr(getIntent()));
    }

    /**
     * Starts the server fetch, toggling the progress view, and fills the rest of the screen from
     * the reply.
     */
    private void loadUserInfo(final ZhiyueModel zhiyueModel, final String userId) {
        final TextView descView = (TextView) findViewById(R.id.user_desc);

        // Two blank lines give the description area some height while loading.
        descView.setText("\n\n");
        final View progeress = findViewById(R.id.desc_progress);
        new UserInfoLoader(zhiyueModel, userId).setCallback(new UserInfoLoader.Callback() {
            @Override
            public void onBeginLoad() {
                progeress.setVisibility(View.VISIBLE);
            }

            @Override
            public void handle(Exception e, User user) {
                progeress.setVisibility(View.GONE);
                // An exception or null user gives a generic failure notice; a user with a null or
                // "0" ID gives a data-format notice. In both cases the buttons stay hidden.
                if (e == null && user != null) {
                    if (user.getId()==null||user.getId().equals("0")) {
                        Notice.notice(getActivity(), R.string.error_data_format);
                    } else {
                        // The header is redrawn only on a difference, so level is set
                        // unconditionally below because the comparison ignores it.
                        if (isUserInfoChanged(user.getAvatar(), user.getName(), user.getRegion() == null ? null : user.getRegion().getName(), user.getAddr())) {
                            setUserInfo(userId, user.getAvatar(), user.getName(), user.getRegion() == null ? null : user.getRegion().getName(), user.getAddr(), user.getLevel());
                        }
                        ((TextView) findViewById(R.id.user_level)).setText("Lv." + user.getLevel());

                        descView.setText(StringUtils.isBlank(user.getDesc()) ? "" : user.getDesc());
                        // A blank description hides its whole row rather than showing an empty
                        // box.
                        if (StringUtils.isBlank(user.getDesc())) {
                            findViewById(R.id.lay_user_desc).setVisibility(View.GONE);
                        }

                        // When set, pressing send closes this screen instead of opening a chat.
                        final boolean sendAsFinish = UserInfoActivityFactory.getSendAsFinish(getIntent());
                        boolean blocked = user.isBlock();
                        final Button forbidView = (Button) findViewById(R.id.forbid);
                        final Button sendView= (Button) findViewById(R.id.send);

                        // 匿名用户没有发私信屏蔽这些功能
                        if (!zhiyueModel.isUserAnonymous())
                        {
                            sendView.setVisibility(View.VISIBLE);
                            forbidView.setVisibility(View.VISIBLE);
                        }

                        // The chat name comes from the intent, not from the server reply.
                        final String userName = UserInfoActivityFactory.getUserName(getIntent());
                        // Both fields are set to the loaded state before setBlocked, so finish
                        // later compares any toggles against what the server reported.
                        oldBlockedStat = blocked;
                        newBlockedStat = oldBlockedStat;
                        setBlocked(sendAsFinish, blocked, zhiyueModel, userId, userName, sendView, forbidView);
                    }
                } else {
                    Notice.notice(getActivity(), "加载失败");
                }
            }
        }).execute();
    }

    /**
     * Records the state, applies the matching theme and installs listeners for it. After a
     * successful server toggle it calls itself with the opposite state, so the buttons always act
     * on the state they show.
     */
    private void setBlocked(final boolean sendAsFinish, boolean blocked, final ZhiyueModel zhiyueModel, final String userId, final String userName,
                            final Button sendView, final Button forbidView) {
        newBlockedStat = blocked;

        if (blocked) {
			setBlockedTheme(sendView, forbidView);

            forbidView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new AuthBlockList(zhiyueModel).removeBlockAuth(userId, new AuthBlockList.CommitCallback() {
                        @Override
                        public void handle(AuthBlockList.CommitResult result) {
                            // Unblock counts as successful only when the reply message has code 0;
                            // otherwise the reply's error text is shown, or a generic one if it is
                            // blank.
                            if (result.message != null && result.message.getCode() == 0) {
                                Notice.notice(getActivity(), "取消屏蔽成功");
                                setBlocked(sendAsFinish, false, zhiyueModel, userId, userName, sendView, forbidView);
                            } else {
                                String errMsg = result.errorMsg();
                                if (StringUtils.isNotBlank(errMsg)) {
                                    Notice.notice(getActivity(), errMsg);
                                } else {
                                    Notice.notice(getActivity(), "未知错误");
                                }
                            }
                        }
                    });
                }
            });
            // In the blocked state the send button has no listener and is also made unclickable by
            // the theme.
            sendView.setOnClickListener(null);

		} else {
			setUnBlockedTheme(sendView, forbidView);
                        
			forbidView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
					AuthBlockList.blockAuth(zhiyueModel, userId, new AuthBlockList.CommitCallback() {
                        @Override
                        public void handle(final AuthBlockList.CommitResult result) {
                                // Block success needs no exception, a non-null message and code 0;
                                // otherwise the server's message is shown if present, else a fixed
                                // retry notice.
                                if (result.e == null && result.message != null && result.message.getCode() == 0) {
                                    Notice.notice(getActivity(), "屏蔽成功。你不会再看到该作者的帖子和消息。");
                                    setBlocked(sendAsFinish, true, zhiyueModel, userId, userName, sendView, forbidView);
                                } else if (result.message != null && StringUtils.isNotBlank(result.message.getMessage())) {
                                    Notice.notice(getActivity(), result.message.getMessage());
                                } else {
                                    Notice.notice(getActivity(), "屏蔽失败。请稍后重试。");
                                }
                        }
                                
					});
				}
			});

            sendView.setOnClickListener(new View.OnClickListener() {

				@Override
                public void onClick(View v) {
                    // Sending to one's own ID is refused with a notice.
                    String id = zhiyueModel.getUser().getId();
                    if (StringUtils.equals(userId, id)) {
						Notice.notice(getActivity(), R.string.error_dont_send_to_self);
					} else {
                        // Otherwise either closes this screen or opens a user chat with the
                        // intent's name and this userId.
                        if (sendAsFinish) {
                            finish();
                        } 
                        else {
                            ChattingActivityFactory.startChatting(getActivity(), userName, userId, ChattingTask.TaskType.USER.ordinal());
                        }
                    }
				}
			});
		}
	}

    /**
     * Theme for the unblocked state: send is clickable and styled active, and the block button
     * offers blocking.
     */
    private void setUnBlockedTheme(Button sendView, Button forbidView) {
		sendView.setClickable(true);
		sendView.setBackgroundResource(R.drawable.user_info_btn_send);
        sendView.setTextColor(getResources().getColor(R.color.bg_white));
		forbidView.setBackgroundResource(R.drawable.user_info_btn_un_forbid);
		forbidView.setTextColor(getResources().getColor(R.color.user_info_btn_forbid_text));
		forbidView.setText(R.string.user_info_forbid);
	}

    /**
     * Theme for the blocked state: send is unclickable and greyed, and the block button offers to
     * cancel the block.
     */
    private void setBlockedTheme(Button sendView, Button forbidView) {
		sendView.setClickable(false);
		sendView.setBackgroundResource(R.drawable.user_info_btn_forbid_send);
        sendView.setTextColor(getResources().getColor(R.color.font_gray));
		forbidView.setBackgroundResource(R.drawable.user_info_btn_forbid);
        forbidView.setTextColor(getResources().getColor(R.color.bg_white));
		forbidView.setText(R.string.user_info_cancel_forbid);
	}

    /**
     * Receives the user's shops and feeds them to listController, showing the header progress
     * while the request runs.
     */
    class UserShopsCallback implements GenericAsyncTask.Callback<OrderItemMetas> {

        @Override
        public void onBegin() {
            findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
        }

        @Override
        public void handle(Exception e, OrderItemMetas result, int newCount) {
            findViewById(R.id.header_progress).setVisibility(View.GONE);
            // A null result only shows a failure notice and leaves the shop section's visibility
            // as it was.
            if (result == null) {
                notice(R.string.get_fail);
            } else {
                // An empty result hides the whole section, but the empty list is still passed to
                // the controller.
                if (result.size() == 0) {
                    findViewById(R.id.lay_user_shop).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.lay_user_shop).setVisibility(View.VISIBLE);
                }
                listController.setData(result.getItems());
            }
        }
    }
}
