/*
 * Runs one community-clip list screen inside the main frame: it inflates a pull-to-refresh,
 * load-more list, binds a CommunityClipAdapter to it, and relays list events to the frame and to
 * other activities. setData or notifyDataSetChanged(CardLink, …) pass the data to resetListData,
 * which refills the adapter, installs the click, long-click and refresh handlers and sets the
 * footer by the data's size and noMore flag. Pulling and loading more only ask IMainFrameEvent for
 * work; the caller later reports back through onRefreshComplete, onLoadMoreComplete or
 * notifyDataSetChanged. Items opened from the list are kept in curViewedCommunityItem so that the
 * onActivityResult* methods can delete them or block their creator. The sliding menu's touch mode
 * follows the scroll position and the headline's paging.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.LastUpdateTime;
import com.dormevio.zhiyue.android.model.meta.contrib.CommunityItem;
import com.dormevio.zhiyue.android.utils.LayoutParams;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.community.ArticleShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.CommunityItemImageSize;
import com.dormevio.zhiyue.android.view.activity.community.CommunityItemView;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.clip.CommunityClipAdapter;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkDeleter;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.MainListHeadLine;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.slidingmenu.lib.SlidingMenu;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 社区专题处理控制器
 */
public class CommunityClipListViewController {

    static final String TAG = "OrderListViewController";

    /**
     * Supplies the inflater, the application, the host activity and the image fetchers used
     * throughout.
     */
    final MainFrameContext context;
    final MainMeta metaData;
    final IMainFrameEvent frameEvent;
    final IMainFrameStatus frameStatus;
    final ViewGroup viewParent;

    final SlidingMenu slidingMenu;
    /**
     * Not final: setDefaultTouchModel can change it, and setSlidingMenuTouchMode compares each
     * requested mode with it.
     */
    int defaultTouchModel;
    final int headLineTouchModel;

    final LoadMoreListView listView;

    final CommunityItemView.Context itemViewContext;

    final CommunityClipAdapter listAdapter;

    /**
     * True while the last mode passed to setSlidingMenuTouchMode differed from defaultTouchModel,
     * so the scroll listener resets the mode once and not on every scroll event.
     */
    private boolean isSlidingMenuTouchModeChanged = false;

    /**
     * Request codes given by the caller for startActivityForResult; the caller matches returned
     * codes against the same values and calls the onActivityResult* methods.
     */
    private final int REQUEST_COMMUNITY_CLIP_FOR_VIEW;
    private final int REQUEST_COMMUNITY_CLIP_FOR_BIND_SINA;
    private final int REQUEST_COMMUNITY_CLIP_FOR_BIND_QQ_WEIBO;
    private final int REQUEST_COMMUNITY_CLIP_FOR_BIND_RENREN;
    private final int REQUEST_COMMUNITY_CLIP_FOR_COMMENT;
    private final int REQUEST_COMMUNITY_CLIP_FOR_LOGIN;

    public CommunityClipListViewController(MainFrameContext context, MainMeta metaData,
            SlidingMenu slidingMenu, final IMainFrameEvent frameEvent,
            final IMainFrameStatus frameStatus, ViewGroup viewParent, final int defaultTouchModel,
            final int headLineTouchModel, int clipsRefreshCode,
            int REQUEST_COMMUNITY_CLIP_FOR_BIND_SINA, int REQUEST_COMMUNITY_CLIP_FOR_BIND_QQ_WEIBO,
            int REQUEST_COMMUNITY_CLIP_FOR_BIND_RENREN, int REQUEST_COMMUNITY_CLIP_FOR_COMMENT,
            int REQUEST_COMMUNITY_CLIP_FOR_LOGIN) {
        this.context = context;
        this.metaData = metaData;
        this.frameEvent = frameEvent;
        this.frameStatus = frameStatus;
        this.viewParent = viewParent;
        this.slidingMenu = slidingMenu;
        this.defaultTouchModel = defaultTouchModel;
        this.headLineTouchModel = headLineTouchModel;
        // The clipsRefreshCode argument is the request code used when an article is opened from
        // this list.
        this.REQUEST_COMMUNITY_CLIP_FOR_VIEW = clipsRefreshCode;
        this.REQUEST_COMMUNITY_CLIP_FOR_BIND_SINA = REQUEST_COMMUNITY_CLIP_FOR_BIND_SINA;
        this.REQUEST_COMMUNITY_CLIP_FOR_BIND_QQ_WEIBO = REQUEST_COMMUNITY_CLIP_FOR_BIND_QQ_WEIBO;
        this.REQUEST_COMMUNITY_CLIP_FOR_BIND_RENREN = REQUEST_COMMUNITY_CLIP_FOR_BIND_RENREN;
        this.REQUEST_COMMUNITY_CLIP_FOR_COMMENT = REQUEST_COMMUNITY_CLIP_FOR_COMMENT;
        this.REQUEST_COMMUNITY_CLIP_FOR_LOGIN = REQUEST_COMMUNITY_CLIP_FOR_LOGIN;

        // Inflated with no parent; setData adds it to viewParent later.
        listView = (LoadMoreListView) context.getInflater().inflate(R.layout.main_list, null);

        // The same multi-image size is computed twice and passed for both image size arguments.
        itemViewContext = new CommunityItemView.Context(metaData.getTitle(), new AudioPlayMap(),
                context.getContext(), context.getApplication().getZhiyueModel(), context
                        .getApplication().createScopedImageFetcher(), context
                        .getApplication().getSystemManager().getDisplayMetrics(),
                context.getContext().getApplicationContext(), context.getApplication()
                        .getArticleContentTransform(), CommunityItemImageSize
                        .getMultiImageSize(context.getContext()), CommunityItemImageSize
                        .getMultiImageSize(context.getContext()));

        // Starts with no data; resetContribList fills the adapter later through resetListData.
        listAdapter = new CommunityClipAdapter(null, metaData, itemViewContext,
                context.getDisplayMetrics(), new MainListHeadLineListerner());
        initAdapter();

        // The split boundary is a fraction of the screen width, e.g. 1080 px wide gives (int)(1080
        // × 0.5625) = 607 px.
        this.slidingMenu.setSplitTouchModeHeightBoundry((int) (context.getDisplayMetrics().widthPixels * 0.5625f));
        listView.setOnScrollListener(new LoadMoreListView.ScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // These branches read the constructor's defaultTouchModel argument, not the field, so
            // setDefaultTouchModel does not change what is passed here; setSlidingMenuTouchMode
            // itself still compares with the field.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // While the first visible row is 0 or 1 (header rows included) the menu uses the
                // headline touch mode; further down it returns to the default only if it had been
                // switched away.
                if (firstVisibleItem <= 1) {
                    setSlidingMenuTouchMode(headLineTouchModel);
                } else if (isSlidingMenuTouchModeChanged) {
                    setSlidingMenuTouchMode(defaultTouchModel);
                }

                // The headline is paused once the first visible row is 2 or more and resumed when
                // the list is scrolled back to the top.
                if (firstVisibleItem > 1) {
                    listAdapter.pauseHeadLine();
                } else {
                    listAdapter.resumeHeadLine();
                }
            }
        });
    }

    public void setDefaultTouchModel(int temp) {
        this.defaultTouchModel = temp;
    }

    public void pauseHeadLine() {
        if (listAdapter != null) {
            listAdapter.pauseHeadLine();
        }
    }

    public void resumeHeadLine() {
        if (listAdapter != null) {
            listAdapter.resumeHeadLine();
        }
    }

    /**
     * Wires the adapter's row callbacks to login, comment, share-binding, article and image-viewer
     * activities; it runs once, from the constructor.
     */
    private void initAdapter() {
        listAdapter.setLikeOnNotBindedCallback(new CommunityItemView.LikeOnNotBindedListener() {
            @Override
            public void onNotBind(CommunityItem communityItem) {
                // A like by a user with no bound account opens login; its result comes back with
                // REQUEST_COMMUNITY_CLIP_FOR_LOGIN.
                VipLoginActivity
                        .startForResult((Activity) context.context,
                                REQUEST_COMMUNITY_CLIP_FOR_LOGIN);
            }

            @Override
            public void likeOnBind() {
            }

            @Override
            public void cancelLikeOnBind() {
                // Refreshes the list and footer only when curType is MYLIKE; in any other case an
                // unlike leaves the list as it is.
                if (curType == ContribProvider.ContribType.MYLIKE) {
                    listAdapter.notifyDataSetChanged();
                    resetFooter(listAdapter.getCardData());
                }
            }
        });

        listAdapter.setCommentOnVenderCheckCallBack(new VenderLoader.AnonymousCheckCallback() {
            @Override
            public void onAnonymous(Object context) {
                // Anonymous users are handled exactly like signed-in ones, so both paths open the
                // comment screen.
                onNotAnonymous(context);
            }

            @Override
            public void onNotAnonymous(Object contextItem) {
                CommunityItem communityItem = (CommunityItem) contextItem;
                List<ArticleComment> comments = communityItem.getComments();
                UserStat userStat = communityItem.getUserStat();
                String attachedCardItemId = communityItem.getId();
                ArticleStat stat = communityItem.getStat();
                // A nonzero blocked value is passed as true to the comment screen.
                CommentActivityFactory.startForResult((Activity) context.context, comments,
                        userStat, attachedCardItemId, stat,
                        communityItem.getBlocked() != 0,
                        REQUEST_COMMUNITY_CLIP_FOR_COMMENT);
            }
        });

        listAdapter
                .setWeiboNotBindOnShareOnShareCallback(new ShareAction.WeiboNotBindOnShareCallback() {
                    @Override
                    public void onNotBind(ShareInfo shareInfo,
                            String shareTypeOnNoBind) {
                        // Kept so onActivityResultBindSnsForShare can finish the share once the
                        // account-binding activity returns.
                        info4BindSnsForShare = shareInfo;
                        ShareAction.gotoBindSns((Activity) context.context,
                                shareTypeOnNoBind, REQUEST_COMMUNITY_CLIP_FOR_BIND_SINA,
                                REQUEST_COMMUNITY_CLIP_FOR_BIND_QQ_WEIBO,
                                REQUEST_COMMUNITY_CLIP_FOR_BIND_RENREN);
                    }
                });

        listAdapter.setContentOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row view's tag must be the CommunityItem; a toArticle() result of null makes
                // the click do nothing.
                CommunityItem communityItem = (CommunityItem) v.getTag();
                Article article = communityItem.toArticle();
                Log.d(TAG, "article = " + article);
                if (article != null) {
                    // The card atom carries the article and the clip the clip manager returns for
                    // this list's clip id and tag.
                    CardMetaAtom cardMetaAtom = new CardMetaAtom(
                            article.getItemId(), article, context.getApplication()
                                    .getZhiyueModel().getClipManager()
                                    .getClip(metaData.getClipId(), metaData.getTag()),
                            CardMetaAtom.ArticleType.ARTICLE);
                    int action = article.getAction();
                    String title = article.getTitle();
                    // Like and share are offered only when the article's flags equal 1; binding is
                    // allowed only when the item's blocked value is 0; comments are always on and
                    // ordering always off.
                    boolean needLike = article.getLikeAble() == 1;
                    boolean needShare = article.getShare() == 1;
                    boolean isOrderable = false;
                    boolean bind = communityItem.getBlocked() == 0;

                    boolean needComment = true;

                    // Remembered before the article opens so the onActivityResult* methods know
                    // which item to delete or whose creator to block.
                    curViewedCommunityItem = communityItem;
                    ArticleActivityFactory.startForResult((Activity) context.context, title, cardMetaAtom,
                            needLike, needShare, isOrderable, bind, false, needComment, action,
                            REQUEST_COMMUNITY_CLIP_FOR_VIEW);
                }
            }
        });

        listAdapter.setImageOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag holds the item and the index of the tapped image, which becomes the
                // viewer's start offset.
                CommunityItemView.ImageViewTag imageViewTag = (CommunityItemView.ImageViewTag) v.getTag();
                CommunityItem contribItem = imageViewTag.contribItem;
                List<ImageInfo> imageInfos = contribItem.getContent().getImageInfos();
                // Items with a null or empty image list open nothing.
                if (imageInfos != null && imageInfos.size() > 0) {
                    List<String> imageUrls = new ArrayList<String>(imageInfos.size());
                    for (ImageInfo imgInfo : imageInfos) {
                        // One URL per image, sized to the screen width with 0 as the second size;
                        // e.g. three images on a 720 px screen give three 720 px URLs, opened at
                        // the tapped index.
                        imageUrls.add(ZhiyueUrl.genImageUrl0(imgInfo.getImageId(),
                                itemViewContext.getMetrics().widthPixels, 0));
                    }
                    ZhiyueApplication application = (ZhiyueApplication) itemViewContext.getApplicationContext();
                    // The viewer's share view is hidden only when the application's share state is
                    // ALL_CLOSE.
                    boolean showShareView = application.articleShareStat() != AppParams.ArticleShareStat.ALL_CLOSE;
                    ImgViewerActivityFactory.start(context.context, imageUrls, imageViewTag.offset,
                            contribItem.getId(), contribItem.getTitle(), contribItem.getShareUrl(), showShareView);
                }
            }
        });
    }

    public void setRefreshing() {
        Log.d(TAG, "setRefreshing");
        listView.setRefreshing();
    }

    public void setLoadingData() {
        listView.setLoadingData();
    }

    /**
     * Detaches the refresh listener before putting the list into the refreshing state;
     * onRefreshComplete reattaches it.
     */
    public void setRefreshingView() {
        listView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener<ListView>) null);
        setRefreshing();
    }

    public boolean isLoadingMore() {
        return listView.isLoadingMore();
    }

    public boolean isRefreshing() {
        return listView.isRefreshing();
    }

    /**
     * Clears the frame's refreshing flag, ends the pull state and reinstalls refreshListener.
     */
    public void onRefreshComplete() {
        Log.d(TAG, "onRefreshComplete");
        frameStatus.setRefreshing(false);
        listView.onRefreshComplete();
        listView.setOnRefreshListener(refreshListener);
    }

    /**
     * Only the footer is recomputed from the adapter's current data; the adapter is not notified
     * here.
     */
    public void onLoadMoreComplete() {
        resetFooter(listAdapter.getCardData());
    }

    /**
     * Recomputes the footer from the adapter's current data, redraws the rows and returns the menu
     * to the default touch mode.
     */
    public void notifyDataSetChanged() {
        resetFooter(listAdapter.getCardData());
        listAdapter.notifyDataSetChanged();
        restHeadlineTouchModeFlags();
    }

    /**
     * Replaces the list's data and handlers; with refresh set and at least one atom the list jumps
     * back to its first row. showType is not read.
     */
    public void notifyDataSetChanged(CardLink cardLink, CardLink.ShowType showType, boolean refresh) {
        Log.d(TAG, "notifyDataSetChanged(, , )");
        resetListData(cardLink);
        listAdapter.notifyDataSetChanged();
        if (refresh && cardLink.atomSize() > 0) {
            listView.getRefreshableView().setSelection(0);
        }
        restHeadlineTouchModeFlags();
    }

    /**
     * Cancels pending image loads, recycles the list's image views and empties the adapter. With
     * sameShowType the list stays attached showing the no-data footer; otherwise all views are
     * removed from viewParent and setData must be called to add the list again.
     */
    public void clear(boolean sameShowType) {
        context.getImageFetcher().cancelAll();
        restHeadlineTouchModeFlags();
        ImageWorker.recycleImageViewChilds(listView);
        listAdapter.resetContribList(null);
        if (sameShowType) {
            resetFooter(null);
        } else {
            viewParent.destroyDrawingCache();
            viewParent.removeAllViews();
        }
    }

    /**
     * The data and handlers are set before the adapter is attached, then viewParent's children are
     * replaced by the list filling the parent.
     */
    public void setData(CardLink cardLink, CardLink.ShowType showType) {
        Log.d(TAG, "setData()");
        restHeadlineTouchModeFlags();

        resetListData(cardLink);
        listView.setAdapter(listAdapter);

        viewParent.destroyDrawingCache();
        viewParent.removeAllViews();
        viewParent.addView(listView, LayoutParams.MATCH_PARENT_LAYOUT_PARAMS);
    }

    /**
     * Headline paging switches the menu to the headline touch mode; tapping a page opens that
     * page's article through the frame.
     */
    private class MainListHeadLineListerner implements MainListHeadLine.Listerner {
        @Override
        public void onPageScrollStateChanged(int state, int currentPosition) {
            setSlidingMenuTouchMode(headLineTouchModel);
        }

        @Override
        public void onPageClick(CardMetaAtom atom) {
            frameEvent.gotoArticle(atom);
        }
    }

    /**
     * Blank times are ignored; otherwise the time is stored in the application together with the
     * current clock and shown as the pull header's last-updated label.
     */
    public void updateLastUpdateTime(String time) {
        if (StringUtils.isNotBlank(time)) {
            final LastUpdateTime lastUpdateTime = new LastUpdateTime(time, System.currentTimeMillis());
            context.getApplication().restoreLastUpdateTimes(lastUpdateTime);
            listView.getLoadingLayoutProxy().setLastUpdatedLabel(lastUpdateTime.toString());
        }
    }

    // 分享
    ShareInfo info4BindSnsForShare;
    /**
     * Item whose article was last opened from this list; set on content click and cleared by each
     * onActivityResult* method that uses it.
     */
    CommunityItem curViewedCommunityItem;

    /**
     * Does nothing unless a share earlier hit an unbound account. The share is rebuilt from the
     * stored info's article id, share URL, image index and candidate images, with two empty
     * strings, nulls in the remaining slots and the application's appChName() value.
     */
    public void onActivityResultBindSnsForShare(int requestCode, int resultCode, Intent data) {
        if (info4BindSnsForShare != null) {
            ShareInfo shareInfo = new ArticleShareInfo("", "",
                    info4BindSnsForShare.getArticleId(), info4BindSnsForShare.getShareUrl(),
                    info4BindSnsForShare.getShareImageIndex(), null, info4BindSnsForShare.getCandiateImages(),
                    null, context.getApplication().getBaseAppParams().appChName());
            ShareAction.onActivityResult(requestCode, resultCode, data,
                    (Activity) context.getContext(), shareInfo,
                    REQUEST_COMMUNITY_CLIP_FOR_BIND_SINA,
                    REQUEST_COMMUNITY_CLIP_FOR_BIND_QQ_WEIBO,
                    REQUEST_COMMUNITY_CLIP_FOR_BIND_RENREN);
        }
    }

    /**
     * Forwards new comments for one article to the adapter.
     */
    public void updateComment(String articleItemId, List<ArticleComment> comments,
            int updateDefaultUserAdmireZero) {
        listAdapter.updateComment(articleItemId, comments, updateDefaultUserAdmireZero);
    }

    /**
     * Removes the viewed item and then applies the block to its creator; both do nothing when no
     * item was opened first.
     */
    public void onActivityResultBothDeleteAndUserBlocked() {
        if (listAdapter != null && curViewedCommunityItem != null) {

            listAdapter.onDeleted(curViewedCommunityItem);
            listAdapter.onUserBlocked(curViewedCommunityItem.getCreater());

            curViewedCommunityItem = null;
        }
    }

    public void onActivityResultContribDeleted() {
        if (listAdapter != null && curViewedCommunityItem != null) {
            listAdapter.onDeleted(curViewedCommunityItem);
            curViewedCommunityItem = null;
        }
    }

    public void onActivityResultUserBlocked() {
        if (listAdapter != null && curViewedCommunityItem != null) {
            listAdapter.onUserBlocked(curViewedCommunityItem.getCreater());
            curViewedCommunityItem = null;
        }
    }

    /**
     * Forgets the viewed item so a later result can't act on it.
     */
    public void onActivityResultNoChanged() {
        curViewedCommunityItem = null;
    }

    // util

    private void createDialog(String articleTitle, final String cardLinkItemId, final String clipId) {
        // Asks for confirmation and, on confirm, deletes the card link through CardLinkDeleter.
        CuttDialog.createDeleteDialog(context.getContext(),
                context.getInflater(), context.getContext().getString(
                        R.string.ask_article_delete), articleTitle, new CuttDialog.ConfirmCallback() {

                    @Override
                    public void onClick(View view) {
                        new CardLinkDeleter(context.getZhiyueModel(), cardLinkItemId)
                                .delete(new CardLinkDeleter.Callback() {
                                    @Override
                                    public void handle(Exception ex, ActionMessage message) {
                                        // Starts with the failure text. A message with code 0
                                        // turns it into the success text, removes the atom from
                                        // the adapter's data, drops the stored clip and redraws; a
                                        // nonzero code appends the server's message if it has one;
                                        // with no message, the exception's text is appended.
                                        String msg = context.getContext().getString(
                                                R.string.card_link_delete_fail);
                                        if (message != null) {
                                            if (message.getCode() == 0) {
                                                msg = context.getContext().getString(
                                                        R.string.card_link_delete_success);
                                                listAdapter.getCardData().removeAtom(cardLinkItemId);
                                                try {
                                                    context.getZhiyueModel().getClipManager()
                                                            .removeStoredClip(null, clipId, null);
                                                } catch (IOException e) {
                                                    // A failure to drop the stored clip appends the
                                                    // exception text to the success text, and the list
                                                    // is still redrawn.
                                                    msg = msg + ":" + e.getMessage();
                                                }
                                                listAdapter.notifyDataSetChanged();
                                            } else if (message.getMessage() != null) {
                                                msg = msg + ":" + message.getMessage();
                                            }
                                        } else if (ex != null) {
                                            msg = msg + ":" + ex.getMessage();
                                        }
                                        Notice.notice(context.getContext(), msg);
                                    }
                                });
                    }
                });
    }

    /**
     * Called by setData and notifyDataSetChanged(CardLink, …); the listeners built here capture
     * this cardLink, so they read the latest data only after another call.
     */
    private void resetListData(final CardLink cardLink) {
        listAdapter.resetContribList(cardLink);

        listView.setOnRefreshListener(refreshListener);

        listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts the list position to an atom index by removing the header rows and, if
                // present, the headline row; e.g. position 3 with one header and a headline gives
                // atom 1.
                int realPos = position - listView.getRefreshableView().getHeaderViewsCount();
                if (listAdapter.hasHeadLine()) {
                    realPos--;
                }
                // Taps on headers, the footer or anything past the data fall through to logging
                // only.
                if (realPos >= 0 && realPos < cardLink.size()) {
                    frameEvent.gotoArticle(cardLink.getAtom(realPos));
                } else {
                    Log.d(TAG, "unclickable");
                    Log.d(TAG, "listView.getRefreshableView().getHeaderViewsCount() = "
                            + listView.getRefreshableView().getHeaderViewsCount());
                    Log.d(TAG, "position = " + realPos);
                    Log.d(TAG, "cardLink.size() = " + cardLink.size());
                }

            }
        });

        // Long-press delete is wired only when the list has a non-blank clip id.
        if (StringUtils.isNotBlank(metaData.getClipId())) {
            listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    //获取当前用户：判断是否是管理员，是则弹出操作对话框
                    if (context.getZhiyueModel().getUser() != null && context.getZhiyueModel().getUser().isAdmin()) {
                        int realPos = position - listView.getRefreshableView().getHeaderViewsCount();
                        if (listAdapter.hasHeadLine()) {
                            realPos--;
                        }
                        // The atom must have a clip with meta, since the dialog needs its id to
                        // remove the stored clip.
                        if (realPos >= 0 && realPos < cardLink.size()
                                && cardLink.getAtom(realPos).getClip() != null
                                && cardLink.getAtom(realPos).getClip().getMeta() != null) {
                            createDialog(cardLink.getAtom(realPos).getArticleTitle(),
                                    cardLink.getAtom(realPos).getArticle().getItemId(),
                                    cardLink.getAtom(realPos).getClip().getMeta().getId());
                            return true;
                        } else {
                            Log.d(TAG, "unclickable");
                            Log.d(TAG, "listView.getRefreshableView().getHeaderViewsCount() = "
                                    + listView.getRefreshableView().getHeaderViewsCount());
                            Log.d(TAG, "position = " + realPos);
                            Log.d(TAG, "cardLink.size() = " + cardLink.size());
                        }
                    }
                    return false;
                }
            });
        }

        // The footer and touch mode are set after the handlers so they match the new data.
        resetFooter(cardLink);

        restHeadlineTouchModeFlags();
    }

    /**
     * Asks the frame for a refresh unless a load-more is running; then the pull is ended at once
     * so the two requests never overlap.
     */
    PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            if (!listView.isLoadingMore()) {
                frameEvent.refresh(false);
            } else {
                onRefreshComplete();
            }
        }
    };
    ContribProvider.ContribType curType;

    /**
     * A null or empty CardLink shows the no-data footer, a full one with noMore shows the
     * end-of-list footer, and otherwise a load-more listener is installed.
     */
    private void resetFooter(CardLink cardLink) {
        Log.d(TAG, "resetFooter");
        if (cardLink != null) {
            if (cardLink.size() == 0) {
                Log.d(TAG, "resetFooter setNoData() 0");
                listView.setNoData();
            } else {
                if (cardLink.noMore()) {
                    Log.d(TAG, "resetFooter setNoMoreData()");
                    listView.setNoMoreData();
                } else {
                    Log.d(TAG, "resetFooter setMore()");
                    listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
                        @Override
                        public boolean onLoadMore() {
                            // Load-more starts only when neither the frame header, the pull
                            // refresh nor another load-more is running, and returns whether it
                            // started.
                            boolean isOK = false;
                            if (!frameStatus.headRefreshing() && !listView.isRefreshing()
                                    && !listView.isLoadingMore()) {
                                frameEvent.loadMore();
                                isOK = true;
                            }
                            return isOK;
                        }
                    });
                }
            }
        } else {
            Log.d(TAG, "resetFooter setNoData() 1");
            listView.setNoData();
        }
    }

    /**
     * The flag records whether the requested mode differs from the default; when the default is 2
     * the menu gets 2 whatever is requested.
     */
    private void setSlidingMenuTouchMode(int touchMode) {
        isSlidingMenuTouchModeChanged = touchMode != defaultTouchModel;
        if(defaultTouchModel == 2) {
            slidingMenu.setTouchModeAbove(2);
        } else {
            slidingMenu.setTouchModeAbove(touchMode);
        }
    }

    /**
     * Puts the menu back in the default touch mode and clears the changed flag.
     */
    private void restHeadlineTouchModeFlags() {
        setSlidingMenuTouchMode(defaultTouchModel);
    }

}
