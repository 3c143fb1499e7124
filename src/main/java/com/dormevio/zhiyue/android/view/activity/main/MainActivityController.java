/*
 * Runs the main content screen: it reads a MainMeta, chooses a content frame from the clip's sub
 * type and show type, and sets up the header buttons, the sliding menu, the horizontal tag bar and
 * the handling of activity results around that frame. Control flows from onCreate, which clones
 * the meta and builds a MainFrameContext, into reload. reload resets metaData, rebuilds the header
 * through resetHeadTitle, asks getCurFrameEvent for the frame, destroys the previous frame and
 * loads the new one. Frames are created lazily and cached per type, and they share one
 * frameStatus. onCreate must run before onResume, onPause, onDestroy or reload, because those read
 * metaData, context, menu and subColumn, which onCreate sets.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider.Action;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider.Type;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink.ShowType;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta.SubType;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta.Tag;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ThemeUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.ClipSearchActivity;
import com.dormevio.zhiyue.android.view.activity.ClipSearchActivity.ClipSearchType;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivity;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivityFactory;
import com.dormevio.zhiyue.android.view.activity.admin.TougaoActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.AttachedVenderCheckCallback;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivity;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.card.MainCardFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.grid.MainGridFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.list.MainListFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.sub.CommunityClipEvent;
import com.dormevio.zhiyue.android.view.activity.main.sub.CouponEvent;
import com.dormevio.zhiyue.android.view.activity.main.sub.ForumEvent;
import com.dormevio.zhiyue.android.view.activity.main.sub.OrderEvent;
import com.dormevio.zhiyue.android.view.activity.main.sub.ProductEvent;
import com.dormevio.zhiyue.android.view.activity.main.sub.SpEvent;
import com.dormevio.zhiyue.android.view.activity.order.OrderDetailEditActivity;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.utils.LoadingView;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkFetcher;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.badge.BadgeRegister;
import com.dormevio.zhiyue.android.view.navigation.ClipNavigator;
import com.dormevio.zhiyue.android.view.navigation.MainMenuController;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.slidingmenu.lib.SlidingMenu;

import java.util.List;
import java.util.Map;

/**
 * Acts as the reloadable main screen and as the clip navigator, so menu actions and other callers
 * can switch clips or reload content in place.
 */
public class MainActivityController extends ActivityController implements
		IReLoadableMainActivity, ClipNavigator {
	/**
	 * Created in onCreate and handed to the attached-event controller; a successful login for
	 * REQUEST_LOGIN_FOR_CHAT_FLAG calls onNotAnonymous on it.
	 */
	AttachedVenderCheckCallback attachedVenderCheckCallback;

	/**
	 * These defaults hold only for the one-argument constructor; the three-argument constructor
	 * overwrites each one with requestCodeBegin plus the same offset.
	 */
	protected int ARTICLE_STATUS_CHANGE = 1;
	protected int REQUEST_LOGIN_FOR_CHATTING = 2;
	protected int REQUEST_LOGIN_FOR_PUBLISH = 4;
	protected int REQUEST_LOGIN_FOR_TOUGAO = 5;
	protected int REQUEST_FOR_VIPCENTER_FLAG = 6;
	protected int REQUEST_LOGIN_FOR_CHAT_FLAG = 3;
	protected int REQUEST_LOGIN_FOR_GOTOCLIP_FLAG = 7;
	protected int REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG = 8;
	protected int REQUEST_FOR_CONTRIB_FLAG = 9;
	protected int REQUEST_LOGIN_FOR_FOLLOW = 10; //关注的登录

	protected int REQUEST_LOGIN_FOR_ORDER = 11;
	
	//随手拍
	protected int REQUEST_COMMUNITY_CLIP_FOR_VIEW =12;
	protected int REQUEST_COMMUNITY_CLIP_FOR_BIND_SINA =13;
	protected int REQUEST_COMMUNITY_CLIP_FOR_BIND_QQ_WEIBO =14;
	protected int REQUEST_COMMUNITY_CLIP_FOR_BIND_RENREN =15;
	protected int REQUEST_COMMUNITY_CLIP_FOR_COMMENT =16;
	protected int REQUEST_COMMUNITY_CLIP_FOR_LOGIN =17;
	/**
	 * VIEW through POST must stay consecutive and in this order, because onActivityResult sends
	 * any code in the range VIEW..POST to the community clip frame.
	 */
	protected int REQUEST_COMMUNITY_CLIP_FOR_POST =18;
	
	/**
	 * Both codes are passed into frames or order screens and come back through onActivityResult:
	 * CREATE_ORDER refreshes the current frame on RESULT_OK, and VIEW_COUPON is forwarded to the
	 * coupon frame.
	 */
	protected int REQUEST_CREATE_ORDER=19;
	protected int REQUEST_VIEW_COUPON=20;		//查看已购优惠券


	public static final String CLIP_ID = "clipId";
	/**
	 * Static and final, so the constructor never shifts it: with requestCodeBegin 100 the other
	 * codes become 101 to 120 while this stays 21.
	 */
	private static final int REQUEST_LOGIN_FOR_SHAREAPP = 21;

	protected MainAttatchedEventController attatchedEventController;

	protected static final String TAG = "MainActivityController";

	/**
	 * True for the whole of onCreate; reload reads it to force sameShowType to false, so the first
	 * load never counts as a reload of the same frame.
	 */
	private boolean initializing = true;

	ZhiyueModel zhiyueModel;

	protected ImageButton rightHeaderView;

	/**
	 * One status object shared by every frame event; goRefresh only starts a manual refresh when
	 * this object reports that no refresh is running and marks one as running.
	 */
	private IMainFrameStatus frameStatus = new IMainFrameStatus();

	protected MainFrameContext context;
	protected CardLinkFetcher dataFetcher;

	/**
	 * The frame-event fields start null and are filled lazily by getCurFrameEvent, one per sub
	 * type or show type. Each instance is then reused on later reloads, which is how reload
	 * detects that the frame type has not changed.
	 */
	protected MainListFrameEvent listPicLeftFrameEvent = null;
	protected MainListFrameEvent listPicRightFrameEvent = null;
	protected MainListFrameEvent listSpTopicFrameEvent = null;

	protected MainListFrameEvent listPicRightFeedFrameEvent = null;
	protected MainListFrameEvent listSpTopicFeedFrameEvent = null;
	protected CommunityClipEvent communityClipEvent = null;

	protected ForumEvent forumEvent = null;
	protected MainCardFrameEvent cardFrameEvent = null;
	protected MainGridFrameEvent gridFrameEvent = null;

	protected MainGridFrameEvent gridNoTitlteFrameEvent = null;
	protected OrderEvent orderFrameEvent = null;
	protected SpEvent spEvent = null;
	protected SubColumn subColumn = null;

	protected CouponEvent couponEvent = null;

	protected ProductEvent productEvent = null;

	protected ViewGroup contentRoot;

	/**
	 * Kept only so that getCurFrameEvent can pass it to a newly built SpEvent; onDestroy clears
	 * it.
	 */
	Bundle savedInstanceState = null;

	boolean created = false;
	protected LoadingView loadingView;

	public MainActivityController(Activity activity) {
		super(activity, null);
	}

	/**
	 * Shifts every request code by requestCodeBegin. For example, 100 gives ARTICLE_STATUS_CHANGE
	 * 101, CHATTING 102, CHAT_FLAG 103, PUBLISH 104, TOUGAO 105 and so on up to VIEW_COUPON 120,
	 * keeping the relative order that onActivityResult's range check relies on.
	 */
	public MainActivityController(Activity activity, ViewGroup root, int requestCodeBegin) {
		super(activity, root);

		this.ARTICLE_STATUS_CHANGE = requestCodeBegin+1;
		REQUEST_LOGIN_FOR_CHATTING = requestCodeBegin+2;
		REQUEST_LOGIN_FOR_PUBLISH = requestCodeBegin+4;
		REQUEST_LOGIN_FOR_TOUGAO = requestCodeBegin+5;
		REQUEST_FOR_VIPCENTER_FLAG = requestCodeBegin+6;
		REQUEST_LOGIN_FOR_CHAT_FLAG = requestCodeBegin+3;
		REQUEST_LOGIN_FOR_GOTOCLIP_FLAG =requestCodeBegin+7;
		REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG =requestCodeBegin+8;
		REQUEST_FOR_CONTRIB_FLAG =requestCodeBegin+9;
		REQUEST_LOGIN_FOR_FOLLOW = requestCodeBegin+10;

		REQUEST_LOGIN_FOR_ORDER = requestCodeBegin+11;
		
		REQUEST_COMMUNITY_CLIP_FOR_VIEW =requestCodeBegin+12;
		REQUEST_COMMUNITY_CLIP_FOR_BIND_SINA =requestCodeBegin+13;
		REQUEST_COMMUNITY_CLIP_FOR_BIND_QQ_WEIBO =requestCodeBegin+14;
		REQUEST_COMMUNITY_CLIP_FOR_BIND_RENREN =requestCodeBegin+15;
		REQUEST_COMMUNITY_CLIP_FOR_COMMENT =requestCodeBegin+16;
		REQUEST_COMMUNITY_CLIP_FOR_LOGIN =requestCodeBegin+17;
		REQUEST_COMMUNITY_CLIP_FOR_POST =requestCodeBegin+18;
		REQUEST_CREATE_ORDER=requestCodeBegin+19;
		REQUEST_VIEW_COUPON=requestCodeBegin+20;
	}

	/**
	 * Looks the clip up by id in the app's clip list and hands it to the menu action; when the
	 * model has no clip list yet, null is passed as the clip.
	 */
	@Override
	public void gotoClip(String id, boolean firstStart) {
		ClipMetaList clipMetaList = zhiyueModel.getAppClips();
		getMenuAction().gotoClip(clipMetaList == null ? null : clipMetaList.getClip(id), firstStart);
	}

	public boolean isCreated() {
		return created;
	}

	private MainMeta metaData;

	public void setMetaData(MainMeta metaData) {
		this.metaData = metaData;
	}

	public MainMeta getMetaData() {
		return metaData;
	}

	private boolean needHeader = true;
	private boolean needFooter = true;
	private boolean needAppHeader = false;

	public void setNeedAppHeader(boolean needAppHeader) {
		this.needAppHeader = needAppHeader;
	}

	public void setNeedFooter(boolean needFooter) {
		this.needFooter = needFooter;
	}

	public void setNeedHeader(boolean needHeader) {
		this.needHeader = needHeader;
	}

	/**
	 * Turns off dragging the sliding menu from the content area; it does nothing before onCreate
	 * has created the menu.
	 */
	public void clearMenu() {
		if (menu != null)
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}

	/**
	 * Built on first use with the request codes the constructor has already set, then reused, so
	 * menu-driven logins return codes that onActivityResult recognises.
	 */
	public MenuAction getMenuAction() {
		if (menuAction == null)
			menuAction = new MenuAction(getActivity(), this, REQUEST_LOGIN_FOR_CHATTING, REQUEST_LOGIN_FOR_TOUGAO,
					REQUEST_LOGIN_FOR_PUBLISH, REQUEST_FOR_VIPCENTER_FLAG, REQUEST_LOGIN_FOR_GOTOCLIP_FLAG,
					REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG, REQUEST_LOGIN_FOR_ORDER, REQUEST_LOGIN_FOR_SHAREAPP);
		return menuAction;
	}

	/**
	 * Restores margin-only dragging of the menu; resetHeadTitle switches between this and
	 * clearMenu depending on the hideOpenMenu flag.
	 */
	public void recoveMenu() {
		if (menu != null)
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	}

	SlidingMenu menu;

	/**
	 * The order of the steps matters: metaData is needed by nearly everything else, menu and
	 * mainMenuController must exist before the frame context and header, and subColumn must exist
	 * before initHeader, because initHeader calls resetHeadTitle, which resets it.
	 */
	@Override
	public boolean onCreate(Bundle savedInstanceState, Object data) {

		initializing = true;

		this.savedInstanceState = savedInstanceState;

		ZhiyueApplication application = (ZhiyueApplication) getApplication();

		ZhiyueScopedImageFetcher imageFetcher = application.createScopedImageFetcher();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		zhiyueModel = application.getZhiyueModel();

		// reload and the tag-bar callback change metaData in place, while the attached-event
		// controller below receives the original data object passed in.
		metaData = ((MainMeta) data).clone();

		// Only the main screen gets a MainMenuController. On other screens mainMenuController
		// stays null, which is why later code checks isMain or null before using it.
		if (metaData.isMain()) {
			menu = new SlidingMenu(getActivity());
			mainMenuController = new MainMenuController(getActivity(), menu, getMenuAction(), needHeader, needFooter,
					needAppHeader);
		}
		else {
			menu = new MenuSetter(getActivity()).initSlidingMenu();
		}

		// rightHeaderView can still be null at this point; reload calls reloadHeadButton, which
		// looks the button up and gives it to loadingView through setRefreshView.
		loadingView = new LoadingView(rightHeaderView, (ProgressBar) findViewById(R.id.header_progress));
		context = new MainFrameContext(getActivity(), application, imageFetcher, inflater, zhiyueModel,
				getActivity().getResources(), ARTICLE_STATUS_CHANGE, mainMenuController, loadingView);
		dataFetcher = new CardLinkFetcher(zhiyueModel);
		contentRoot = (ViewGroup) findViewById(R.id.main_content);
		// When a tag is tapped, the callback stores the tag id in metaData and reloads the current
		// frame, passing true as the first argument of load so that the same frame is refilled for
		// the new tag.
		subColumn = new SubColumn(activity.getLayoutInflater(), (RelativeLayout) findViewById(R.id.sub_column_layout),
				(ViewGroup) activity.findViewById(R.id.sub_column_root),
				(ImageView) getActivity().findViewById(R.id.sub_column_right_img), new SubColumn.Callback() {
					@Override
					public boolean onClicked(String id) {
						metaData.setTag(id);
						IMainFrameEvent ie = getCurFrameEvent();
						if (ie != null) {
							ie.load(true, false);
						}
						return true;
					}
				});

		// Sets the header from metaData, then the first reload loads content; initializing is
		// still true here, so the frame loads as a fresh one.
		initHeader();
		if (metaData.isMain())
			BadgeRegister.registerMenuHome(context.context, (ImageView) findViewById(R.id.header).findViewById(R.id.cue));

		boolean remote = metaData.isRemote();
		reload(metaData.getShowType(), metaData.getTitle(), metaData.getDataType(), metaData.getClipId(),
				metaData.getTag(), metaData.getSub(), metaData.isLbs(), metaData.isPrivated(), remote,
				metaData.getTags(), false, metaData.getParams());

		attachedVenderCheckCallback = new AttachedVenderCheckCallback(getActivity(), REQUEST_LOGIN_FOR_CHAT_FLAG,
				REQUEST_FOR_VIPCENTER_FLAG, REQUEST_FOR_CONTRIB_FLAG);
		// The main screen alone logs entry into the clip, lets the attached-event controller jump
		// to a target built from the unmodified data, and starts the version check and the
		// new-message checker.
		if (metaData.isMain()) {
			getMenuAction().logEnterClip(metaData.getClipId());
			attatchedEventController = new MainAttatchedEventController((MainMeta) data, getActivity(),
					getCurFrameEvent(), this, attachedVenderCheckCallback);
			attatchedEventController.tryJump();
			Log.d(TAG, "THREAD ID = " + Thread.currentThread().getId());
			application.checkNewVersion(getActivity());
			application.startNewMessageChecker();
		}

		final View btnAppHome = findViewById(R.id.btn_app_home);
		if (application.needReturnHome()) {
			btnAppHome.setVisibility(View.VISIBLE);
			btnAppHome.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// CLEAR_TOP together with SINGLE_TOP brings an existing instance of the
					// application's top activity to the front and closes the activities above it,
					// instead of stacking a new copy.
					Intent intent = new Intent(getActivity(), application.getSupperActivity());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					getActivity().startActivity(intent);
				}
			});
		}
		else {
			btnAppHome.setVisibility(View.GONE);
		}
		// On the main screen this button toggles the sliding menu; on other screens it closes the
		// activity, which matches the left-arrow icon that initHeader sets for them.
		findViewById(R.id.btn_open_menu).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (metaData.isMain()) {
					openMenu();
				}
				else {
					getActivity().finish();
				}
			}
		});
		((HorizontalScrollView) findViewById(R.id.sub_column_view)).setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The edge arrows show whether more tags lie off screen. For example, with a tag
				// row 900 wide and a view 600 wide, tmpW is 300: at scrollX 0 the left arrow is
				// hidden and the right arrow shown, and at scrollX 300 the right arrow is hidden.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {

					if (((HorizontalScrollView) v).getScrollX() > 0)
						((ImageView) getActivity().findViewById(R.id.sub_column_left_img)).setVisibility(View.VISIBLE);
					else
						((ImageView) getActivity().findViewById(R.id.sub_column_left_img)).setVisibility(View.INVISIBLE);
					int tmpW = (getActivity().findViewById(R.id.sub_column_root).getMeasuredWidth() - v.getWidth());
					if (((HorizontalScrollView) v).getScrollX() >= tmpW) {
						((ImageView) getActivity().findViewById(R.id.sub_column_right_img)).setVisibility(View.INVISIBLE);
					}
					else {
						((ImageView) getActivity().findViewById(R.id.sub_column_right_img)).setVisibility(View.VISIBLE);
					}
				}
				// The event is still passed to the scroll view's own handling, so scrolling works
				// as usual and only the arrows are updated here.
				return v.onTouchEvent(event);
			}
		});

		// The user's article data is fetched once in the background when the model has none yet;
		// onCreate does not wait for it.
		if (zhiyueModel.getMyArticleReverseManager().myArticleReverse == null) {
			new GenericAsyncTask<Boolean>() {
				@Override
				protected void query(Result result) throws Exception {
					zhiyueModel.getMyArticleReverseManager().grabMyArticleReverse();
				}
			}.execute();
		}

		// From here on reload may treat a repeated frame instance as the same show type.
		initializing = false;

		created = true;
		return true;
	}

	/**
	 * Saves metaData through the factory so the screen can be rebuilt, and lets the SP frame add
	 * its own state when it exists.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		MainActivityFactory.onSaveInstanceState(metaData, outState);

		if (spEvent != null)
			spEvent.onSaveInstanceState(outState);
	}

	/**
	 * Branches are checked in order and at most one runs. ARTICLE_STATUS_CHANGE triggers an
	 * article-state update only for result 1 on MYLIKE_FEED screens or result 5 on forum screens,
	 * and a plain refresh for result 2 on forum screens; any other combination matches no later
	 * branch and is ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == ARTICLE_STATUS_CHANGE && resultCode == 1 && metaData.dataType == DataType.MYLIKE_FEED) {
			getCurFrameEvent().onArticleStatChanged();
		}
		else if (requestCode == ARTICLE_STATUS_CHANGE && resultCode == 5
				&& (metaData.getShowType().equals(ShowType.FORUM) || metaData.getShowType().equals(ShowType.TRADE_FORUM))) {
			getCurFrameEvent().onArticleStatChanged();
		}
		else if (requestCode == ARTICLE_STATUS_CHANGE && resultCode == 2
				&& (metaData.getShowType().equals(ShowType.FORUM) || metaData.getShowType().equals(ShowType.TRADE_FORUM))) {
			getCurFrameEvent().refresh(false);
		}
		else if (requestCode == REQUEST_LOGIN_FOR_CHATTING) {
			ChattingActivity.onBindSnsActivityResult(getActivity(), resultCode, getMenuAction());
		}
		else if (requestCode == REQUEST_LOGIN_FOR_PUBLISH) {
			PublishActivity.onBindSnsActivityResult(getActivity(), resultCode, getMenuAction());
		}
		else if (requestCode == REQUEST_LOGIN_FOR_TOUGAO) {
			TougaoActivity.onBindSnsActivityResult(getActivity(), resultCode, getMenuAction());
		}
		else if (requestCode == REQUEST_LOGIN_FOR_ORDER) {
			// Result 1 from the order login means the user can now order, so the order editor
			// opens for this clip and tag, and its outcome comes back as REQUEST_CREATE_ORDER.
			if (resultCode==1) {
				OrderDetailEditActivity.start(getActivity(),null,this.metaData.getClipId(),metaData.getTag(),REQUEST_CREATE_ORDER);
			}
		}
		else if (requestCode == REQUEST_CREATE_ORDER){
			if (resultCode==Activity.RESULT_OK){
				getCurFrameEvent().onArticleStatChanged();
			}
		}
		else if (requestCode == REQUEST_LOGIN_FOR_CHAT_FLAG) {
			// Result 1 from the chat login resumes the vendor check as a non-anonymous user.
			if (resultCode == 1)
				attachedVenderCheckCallback.onNotAnonymous(null);
		}
		else if (requestCode == REQUEST_FOR_VIPCENTER_FLAG) {

			// Result 1 from the VIP center rebuilds the menu items; screens that are not the main
			// screen have no menu controller to refresh.
			if (resultCode == 1 && mainMenuController != null) {
				mainMenuController.refreshMenuItem();
			}

		}
		else if (requestCode == REQUEST_LOGIN_FOR_GOTOCLIP_FLAG) {
			
			if (resultCode == 1) {
				
			}
		}
		else if (requestCode == REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG) {
			
			if(resultCode == 1){
				
				User user = zhiyueModel.getUser();
				
				if(user != null && user.isVip()) {
					
				}
			}
		}

		else if (requestCode == REQUEST_LOGIN_FOR_FOLLOW) {
		}
		else if(requestCode>=REQUEST_COMMUNITY_CLIP_FOR_VIEW&&requestCode<=REQUEST_COMMUNITY_CLIP_FOR_POST){
			// Forwarded only while the community frame is the current frame; getCurFrameEvent
			// returns the cached communityClipEvent, so the field is the same object that was
			// checked.
			if(getCurFrameEvent()!=null&&getCurFrameEvent() instanceof CommunityClipEvent){
				communityClipEvent.onActivityResult(requestCode,resultCode,data);
			}
		}else if (requestCode==REQUEST_VIEW_COUPON){
			// Same rule as the community branch: coupon results reach couponEvent only while the
			// coupon frame is the current one.
			if(getCurFrameEvent()!=null&&getCurFrameEvent() instanceof CouponEvent){
				couponEvent.onActivityResult(requestCode,resultCode,data);
			}
		}
	}

	/**
	 * Shows the app name on the main screen and a back arrow elsewhere, then lets resetHeadTitle
	 * set the title, tag bar and buttons; the title image is always hidden.
	 */
	private void initHeader() {
		if (metaData.isMain()) {
			ZhiyueApplication application = (ZhiyueApplication) getApplication();
			((TextView) findViewById(R.id.header_title)).setText(application.getAppChName());
		}
		else {
			ImageButton btn = (ImageButton) findViewById(R.id.btn_open_menu);
			btn.setImageResource(ThemeUtils.themingResInFrame(getActivity(), R.drawable.ico_arrowleft));

		}
		resetHeadTitle(metaData.getTitle(), metaData.getTags());

		ImageView headerTitleImg = (ImageView) findViewById(R.id.header_title_img);
		if (null != headerTitleImg) {
			headerTitleImg.setVisibility(View.GONE);
		}
	}

	protected MainMenuController mainMenuController;

	/**
	 * The user-changed flag is read up to three times and cleared only at the end. Clearing it
	 * earlier would stop the menu refresh and the favourites refresh from both seeing the same
	 * login change.
	 */
	@Override
	public void onResume(Object data, boolean skipCreate) {
		if (metaData.isMain()) {
			mainMenuController.navigate(5, 2);
			if(context.getApplication().isUserChanged()){   //切换用户或登录用户，重新刷新菜单项
				mainMenuController.refreshMenuItem();
			}
		}
		if (spEvent != null)
			spEvent.onResume();

		IMainFrameEvent ce = getCurFrameEvent();
		if (ce != null)
			ce.resumeHeadLine();

		// Private screens and liked-feed screens show per-user content, so a changed user forces a
		// full refresh of the current frame.
		if ((metaData.isPrivated() || metaData.dataType == DataType.MYLIKE_FEED)) { // 刷新收藏项
			if (context.getApplication().isUserChanged() && ce != null)
				ce.refresh(true);
		}
		if(context.getApplication().isUserChanged()){
			context.getApplication().clearUserChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (spEvent != null)
			spEvent.onPause();
		IMainFrameEvent ce = getCurFrameEvent();
		if (ce != null)
			ce.pauseHeadLine();
	}

	/**
	 * Consumes a back key-down only on the main screen, and only when the menu controller actually
	 * closed an open menu.
	 */
	@Override
	public boolean onKeyDownChild(int keyCode, KeyEvent event) {
		return metaData.isMain() && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& mainMenuController != null && mainMenuController.closeMenu();
	}

	// 判断退出
	long tmpTime = 0;

	/**
	 * Back asks for a second press before exiting. For example, a press at 10000 ms shows the
	 * notice and stores 10000; a press at 11500 is within 2000 ms and finishes the app; a press at
	 * 12500 would show the notice again. When the application finishes on back, or the screen is
	 * not the main one, false is returned so the default handling runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!metaData.isMain()) {
			return false;
		}

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

			if (mainMenuController != null && mainMenuController.closeMenu())
				return true;

			if (!((ZhiyueApplication) getApplication()).finishOnBack()) {
				if (System.currentTimeMillis() - tmpTime > 2000) {
					Notice.notifyReadyToExit(getActivity());
					tmpTime = System.currentTimeMillis();
				}
				else {
					((ZhiyueApplication) getApplication()).finish(getActivity());
				}
				return true;
			}
		}

		return false;
	}

	/**
	 * Destroys only the current frame (with false) and recycles the images under contentRoot; for
	 * the three user-data types it also clears the model's user-data manager.
	 */
	@Override
	public void onDestroy() {

		savedInstanceState = null;

		if (spEvent != null)
			spEvent.onDestroy();

		IMainFrameEvent ce = getCurFrameEvent();
		if (ce != null) {
			ce.destroy(false);
		}

		ImageWorker.recycleImageViewChilds(contentRoot);

		switch (metaData.getDataType()) {
		case CUTT_USER_DATA_LIKE:
		case CUTT_USER_DATA_COMMENT:
		case CUTT_USER_DATA_POST:
			zhiyueModel.getCuttUserDataManager().clear();
			break;
		default:
			break;
		}

	}

	/**
	 * The logo replaces the title text only when this is the first clip, the app shows a logo and
	 * it is not a sub-app; in every other case the title text is shown.
	 */
	private void resetHeadTitle(String title, List<Tag> tags) {
		ImageView headerTitle = (ImageView) findViewById(R.id.header_img);
		ZhiyueApplication application = (ZhiyueApplication) getApplication();

		boolean isTag = isFirstClip() && application.showLogo() && (!application.isSubApp());

		headerTitle.setVisibility(isTag ? View.VISIBLE : View.GONE);
		TextView headerText = (TextView) findViewById(R.id.header_title);
		headerText.setText(title);
		headerText.setVisibility(isTag ? View.GONE : View.VISIBLE);

		List<Tag> tempTags = tags;
		// Tags feed the tag bar only for NO_SUB, ORDER and COUPON sub types; every other sub type
		// resets the bar with null tags.
		if (!ClipMeta.toSubType(metaData.getSub()).equals(SubType.NO_SUB) && !ClipMeta.toSubType(metaData.getSub()).equals(SubType.ORDER)
				&& !ClipMeta.toSubType(metaData.getSub()).equals(SubType.COUPON)) {
			tempTags = null;
		}
		ClipMetaList clipMetaList = zhiyueModel.getAppClips();
		ClipMeta currentClip = clipMetaList != null ? clipMetaList.getClip(metaData.getClipId()) : null;
		boolean isNoneAll = currentClip != null ? currentClip.isNoneAll() : false;
		subColumn.reset(tempTags, ((ZhiyueApplication) getApplication()).getSystemManager().getDisplayMetrics().widthPixels,isNoneAll);

		// While tags are shown, the tag bar and header are added as ignored views of the sliding
		// menu, so swiping across them scrolls the tags instead of dragging the menu; with no tags
		// they are removed again.
		if (tempTags != null && tempTags.size()>0) {
			menu.addIgnoredView(findViewById(R.id.sub_column_location));
			menu.addIgnoredView(findViewById(R.id.header_title_root));
			menu.addIgnoredView(findViewById(R.id.sub_column_fake_margin));
		}
		else {
			menu.removeIgnoredView(findViewById(R.id.sub_column_location));
			menu.removeIgnoredView(findViewById(R.id.header_title_root));
			menu.removeIgnoredView(findViewById(R.id.sub_column_fake_margin));
		}

		findViewById(R.id.btn_header_left).setVisibility(metaData.isHideOpenMenu() ? View.INVISIBLE : View.VISIBLE);
		if (metaData.isHideOpenMenu()) {
			clearMenu();
		}
		else {
			recoveMenu();
		}

		// Both post buttons are hidden first, and then at most one is shown: the order button for
		// shop clips, or the contribute button for contributable clips without a sub type.
		findViewById(R.id.btn_header_post).setVisibility(View.GONE);
		findViewById(R.id.btn_header_post_order).setVisibility(View.GONE);

		if (currentClip != null) {

			if (currentClip.isShop()) {

				findViewById(R.id.btn_header_post_order).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_header_post_order).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Anonymous users go to login first, and onActivityResult opens the
							// order editor when that login returns 1; logged-in users open the
							// editor directly.
							if (zhiyueModel.getUser().isAnonymous()) {
								VipLoginActivity.startForResult(getActivity(), REQUEST_LOGIN_FOR_ORDER);
							}
							else {
								OrderDetailEditActivity.start(getActivity(),null,metaData.getClipId(),metaData.getTag(),REQUEST_CREATE_ORDER);
							}

						} catch (Exception e) {
						}
					}
				});
			}
			else if (currentClip.getContrib() == 1 && ClipMeta.toSubType(currentClip.getSub()).equals(SubType.NO_SUB)) {
				// The contribute button appears only when contrib equals 1 and the clip has no sub
				// type.
				findViewById(R.id.btn_header_post).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_header_post).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if (zhiyueModel.getUser().isAnonymous()) {
								VipLoginActivity.startForResult(getActivity(), REQUEST_LOGIN_FOR_TOUGAO);
							}
							else {
								// The draft is tied to the tag currently selected in the tag bar;
								// when no tag is selected, an empty string is sent instead of
								// null.
								String tagId = subColumn.getCurrentTagId();
								if (tagId == null) {
									tagId = "";
								}
								PublishActivityFactory.startTougaoDraftToClip(activity, new TougaoDraft(System.currentTimeMillis(), "",
										UploadStat.UN_PROCESS, "", null), metaData.getClipId(), tagId);

							}
						}
						catch (JsonFormaterException e) {
						}
					}
				});
			}
			// Product clips never show search. Any other clip with a non-blank id gets search,
			// typed as SHOP, COUPON or, by default, ARTICLE; the first matching check wins.
			if(currentClip.isProduct()){
				
				findViewById(R.id.btn_header_search).setVisibility(View.GONE);
			}
			else if (StringUtils.isNotBlank(metaData.getClipId())) {

				ClipSearchType clipSearchType = ClipSearchType.ARTICLE;
				if (currentClip.isShop()) {
					clipSearchType = ClipSearchType.SHOP;
				}
				else if (currentClip.isCoupon()) {
					clipSearchType = ClipSearchType.COUPON;
				}
				final ClipSearchType finalClipSearchType = clipSearchType;
				findViewById(R.id.btn_header_search).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_header_search).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ClipSearchActivity.start(activity, metaData.getClipId(), finalClipSearchType);
					}
				});
			}
			else {
				findViewById(R.id.btn_header_search).setVisibility(View.GONE);
			}
		}
		else {
			findViewById(R.id.btn_header_search).setVisibility(View.GONE);
		}
	}

	/**
	 * Compares the first clip's id with the current clip id, ignoring case; with no clip list, an
	 * empty list or a null first entry the result is false.
	 */
	private boolean isFirstClip() {
		boolean result = false;
		ClipMetaList clipMetaList = zhiyueModel.getAppClips();
		if (clipMetaList != null && clipMetaList.size() > 0) {
			ClipMeta clip = clipMetaList.get(0);
			if (clip != null) {
				result = clip.getId().equalsIgnoreCase(metaData.getClipId());
			}
		}
		return result;
	}

	/**
	 * Reloads only when the private flag differs, or when the data type changes and either the old
	 * or the new type is MYLIKE_FEED. For example, going from MYLIKE_FEED to USER_FEED reloads,
	 * while going between two other types with the same private flag does nothing.
	 */
	public void reload(MainMeta mainMeta) {
		if (mainMeta.isPrivated() == !metaData.isPrivated() || (metaData.dataType != mainMeta.dataType
				&& (mainMeta.dataType == DataType.MYLIKE_FEED || metaData.dataType == DataType.MYLIKE_FEED))) {
			reload(mainMeta.getShowType(), mainMeta.getTitle(), mainMeta.getDataType(), mainMeta.getClipId(), mainMeta.getTag(),
					mainMeta.getSub(), mainMeta.isLbs(), mainMeta.isPrivated(), mainMeta.isRemote, mainMeta.tags, mainMeta.hideOpenMenu,
					mainMeta.params);
		}
	}

	/**
	 * Takes the refresh button as rightHeaderView, wires it to goRefresh and gives it to
	 * loadingView as the refresh view; the more-actions button is always hidden.
	 */
	private void reloadHeadButton(String clipId, DataType dataType) {
		rightHeaderView = (ImageButton) findViewById(R.id.btn_header_refresh);
		((ImageButton) findViewById(R.id.btn_header_action_more)).setVisibility(View.GONE);
		rightHeaderView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goRefresh(v);
			}

		});
		rightHeaderView.setVisibility(View.VISIBLE);
		loadingView.setRefreshView(rightHeaderView);
	}

	/**
	 * The previous frame is captured before metaData.reset because getCurFrameEvent reads
	 * metaData, so after the reset the same call may return a different cached frame. sameShowType
	 * is true only after onCreate and only when both calls return the same instance; the old frame
	 * is destroyed with that flag before the new one loads.
	 */
	@Override
	public void reload(ShowType showType, String title, DataType dataType, String clipId, String tag, int sub, boolean isLbs, boolean privated,
			boolean isRemote, List<Tag> tags, boolean hideOpenMenu, Map<String, String> param) {
		Log.d(TAG, "RELAOD title = " + title);
		Log.d(TAG, "RELAOD type = " + dataType);
		Log.d(TAG, "RELAOD clipId = " + clipId);
		Log.d(TAG, "RELAOD showType = " + showType);
		reloadHeadButton(clipId, dataType);
		IMainFrameEvent beforeFrameEvent = getCurFrameEvent();
		metaData.reset(clipId, tag, title, dataType, showType, privated, tags, sub, isLbs, param);
		metaData.setHideOpenMenu(hideOpenMenu);
		resetHeadTitle(title,tags);
		IMainFrameEvent ie = getCurFrameEvent();
		if (ie != null) {
			boolean sameShowType = initializing ? false : (beforeFrameEvent != null && ie == beforeFrameEvent);
			Log.d(TAG, "sameShowType = " + sameShowType);
			// On screens that hide the menu button, list frames get a touch mode of NONE so they
			// do not open the sliding menu.
			if (metaData.isHideOpenMenu() && getCurFrameEvent() instanceof MainListFrameEvent) {
				((MainListFrameEvent) ie).setDefaultTouchModel(SlidingMenu.TOUCHMODE_NONE);
			}
			if (beforeFrameEvent != null) {
				beforeFrameEvent.destroy(sameShowType);
			}
			ie.load(sameShowType, isRemote);

		}
		else {
			// With no frame for this sub type and show type, the content area is emptied and the
			// user is told the clip type is not supported.
			contentRoot.removeAllViews();
			Notice.notice(getActivity(), R.string.error_clip_type_not_support);
		}
	}

	/**
	 * Chooses the frame first by sub type and then, for NO_SUB, by show type, creating each frame
	 * once and caching it in its field. It returns null for a NO_SUB clip with no show type, for
	 * an unknown show type, and for any other sub type not listed.
	 */
	private IMainFrameEvent getCurFrameEvent() {

		switch (ClipMeta.toSubType(metaData.getSub())) {
		case ORDER:
			if (orderFrameEvent == null) {
				orderFrameEvent = new OrderEvent(metaData, context, contentRoot, frameStatus);
			}
			return orderFrameEvent;
		case SP:
			if (spEvent == null) {

				spEvent = new SpEvent(menu, metaData, context, contentRoot, frameStatus, savedInstanceState, ARTICLE_STATUS_CHANGE);
			}
			return spEvent;

		case COUPON:
			if (couponEvent == null) {
				couponEvent = new CouponEvent(menu, metaData, context, contentRoot, frameStatus, REQUEST_VIEW_COUPON);
			}
			return couponEvent;
		case PRODUCT:
		case NEW_PRODUCT:
			if (productEvent == null) {
				boolean isGroup=metaData.isProductGroup();
				productEvent = new ProductEvent(menu, metaData, context, contentRoot,
						frameStatus,isGroup);
			}
			return productEvent;
		case NO_SUB:
			if (metaData.getShowType() != null) {
				// The touch mode is fixed when a list or community frame is first built, so later
				// changes to hideOpenMenu reach those frames only through setDefaultTouchModel in
				// reload.
				int defaultTouchModel = metaData.isHideOpenMenu() ? SlidingMenu.TOUCHMODE_NONE : SlidingMenu.TOUCHMODE_MARGIN;
				if (metaData.getDataType() == DataType.USER_FEED) {
				}
				boolean isFeed = false;
				switch (metaData.getShowType()) {
				case CARD:
					if (cardFrameEvent == null) {
						cardFrameEvent = new MainCardFrameEvent(dataFetcher, metaData, context, contentRoot, frameStatus);
					}
					return cardFrameEvent;
				case LIEFTPIC_LIST: {
					if (listPicLeftFrameEvent == null) {
						listPicLeftFrameEvent = new MainListFrameEvent(menu, dataFetcher, metaData, context, contentRoot, frameStatus, defaultTouchModel,3);
					}
					return listPicLeftFrameEvent;
				}
				case RIGHTPIC_LIST: {
					if (isFeed) {
						if (listPicRightFeedFrameEvent == null) {
							listPicRightFeedFrameEvent = new MainListFrameEvent(menu, dataFetcher, metaData, context, contentRoot, frameStatus,
									defaultTouchModel,3);
						}
						return listPicRightFeedFrameEvent;
					}
					else {
						if (listPicRightFrameEvent == null) {
							listPicRightFrameEvent = new MainListFrameEvent(menu, dataFetcher, metaData, context, contentRoot, frameStatus,
									defaultTouchModel,3);
						}
						return listPicRightFrameEvent;
					}
				}
				case SPTOPIC: {
					if (isFeed) {
						if (listSpTopicFeedFrameEvent == null) {
							listSpTopicFeedFrameEvent = new MainListFrameEvent(menu, dataFetcher, metaData, context, contentRoot, frameStatus,
									defaultTouchModel,3);
						}
						return listSpTopicFeedFrameEvent;
					}
					else {
						if (listSpTopicFrameEvent == null) {
							listSpTopicFrameEvent = new MainListFrameEvent(menu, dataFetcher, metaData, context, contentRoot, frameStatus,
									defaultTouchModel,3);
						}
						return listSpTopicFrameEvent;
					}
				}
				case GRID:
					if (gridFrameEvent == null) {
						gridFrameEvent = new MainGridFrameEvent(dataFetcher, metaData, context, contentRoot, frameStatus, true);
					}
					return gridFrameEvent;
				case GRID_NO_TITLE:
					if (gridNoTitlteFrameEvent == null) {
						gridNoTitlteFrameEvent = new MainGridFrameEvent(dataFetcher, metaData, context, contentRoot, frameStatus, false);
					}
					return gridNoTitlteFrameEvent;
				case COMMUNITY:
					if (communityClipEvent == null) {
						communityClipEvent = new CommunityClipEvent(menu, dataFetcher, metaData, context, contentRoot, frameStatus,
								defaultTouchModel,3,this.REQUEST_COMMUNITY_CLIP_FOR_VIEW, 
								this.REQUEST_COMMUNITY_CLIP_FOR_BIND_SINA, 
								this.REQUEST_COMMUNITY_CLIP_FOR_BIND_QQ_WEIBO, 
								this.REQUEST_COMMUNITY_CLIP_FOR_BIND_RENREN, 
								this.REQUEST_COMMUNITY_CLIP_FOR_COMMENT,
								this.REQUEST_COMMUNITY_CLIP_FOR_LOGIN, 
								this.REQUEST_COMMUNITY_CLIP_FOR_POST);
					}
					return communityClipEvent;
				case TRADE_FORUM:
				case FORUM:
					if (forumEvent == null) {
						forumEvent = new ForumEvent(dataFetcher, metaData, context, contentRoot, frameStatus);
					}
					return forumEvent;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}
		return null;
	}

	/**
	 * Only the main screen has a menu controller, so on other screens this does nothing.
	 */
	private void openMenu() {
		if (metaData.isMain())
			mainMenuController.toggleMenu();
	}

	/**
	 * A manual refresh starts only when frameStatus.ifNotRefreshingThenSetRefreshing returns true,
	 * and the frame is asked to refresh with true.
	 */
	private void goRefresh(View v) {
		IMainFrameEvent mainEvent = getCurFrameEvent();
		if (mainEvent != null && frameStatus.ifNotRefreshingThenSetRefreshing())
			mainEvent.refresh(true);
	}

	MenuAction menuAction;

	/**
	 * Logs a column exit for screens that are not the main one; the main screen logs nothing here.
	 */
	@Override
	public void finish() {
		if (!metaData.isMain()) {
			zhiyueModel.log(Type.column, Action.exit, metaData.getClipId(), null, null);

		}
	}

}
