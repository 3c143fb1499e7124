/*
 * A base for the navigation-menu activities that runs a fixed startup sequence in
 * onAbstractCreate. That sequence sets up shared objects, calls the subclass hook, acts on any
 * pending jump, and loads app clips. Subclass controllers register through addChanger and
 * addUserInfo, and are notified when clips reload or the user changes. Login and VIP request codes
 * are handed to MenuAction and the vendor callback, and their results are routed back in
 * onActivityResult. Back must be pressed twice within two seconds to exit, and onDestroy recycles
 * bitmaps and cancels the pending loader.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivity;
import com.dormevio.zhiyue.android.view.activity.admin.TougaoActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.AttachedVenderCheckCallback;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivity;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.MainAttatchedEventController;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.order.OrderDetailEditActivity;
import com.dormevio.zhiyue.android.view.ayncio.AppClipsLoader;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.navigation.model.ClipNavigarotImp;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;
import com.dormevio.zhiyue.android.view.navigation.utils.GotoArticleImp;
import com.dormevio.zhiyue.android.view.navigation.utils.IDataSetChanger;
import com.dormevio.zhiyue.android.view.navigation.utils.IUserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.LinkedList;

public abstract class AbstractMenuActivity extends FrameActivityBase{

	/**
	 * These request codes are passed to MenuAction and AttachedVenderCheckCallback and matched
	 * again in onActivityResult, so each value must stay distinct.
	 */
	private static final int REQUEST_LOGIN_FOR_CHATTING = 1;// 聊天请求代码
	private static final int REQUEST_LOGIN_FOR_CHAT_FLAG = 2;// 彩蛋请求代码
	private static final int REQUEST_LOGIN_FOR_PUBLISH  = 3;// 发文章请求代码
	private static final int REQUEST_LOGIN_FOR_TOUGAO  = 4;// 投稿请求代码
	private static final int REQUEST_FOR_VIPCENTER_FLAG = 5;// vip登陆请求代码
	private static final int REQUEST_LOGIN_FOR_GOTOCLIP_FLAG = 6;// 到达recentPage 请求代码
	private static final int REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG = 7;// 到达vip recentPage 的请求代码
	private static final int REQUEST_FOR_CONTRIB_FLAG = 8;//发表投稿的代码
	private static final int REQUEST_LOGIN_FOR_ORDER  = 9;// 菜单中点票订阅
	private static final int REQUEST_LOGIN_FOR_SHAREAPP  = 10;// 分享app

	
	protected MenuAction menuAction;
	private Collection<IDataSetChanger> changers = new LinkedList<IDataSetChanger>();
	private Collection<IUserInfo> userInfos = new LinkedList<IUserInfo>();
	protected ZhiyueApplication application;
    private AppClipsLoader appClipsLoaderTask;
	private Bitmap bgGroundBitMap;
	protected ZhiyueScopedImageFetcher scopedImageFetcher;
	protected MainMeta metaData;
	private AttachedVenderCheckCallback attachedVenderCheckCallback;	

	private static final String TAG = "AbstractMenuActivity";

    protected abstract void initViewController(Bundle savedInstanceState);
    
    /**
     * Runs before initViewController, which relies on application, menuAction and
     * scopedImageFetcher being set here.
     */
    protected void initData() {
    	application = (ZhiyueApplication)getApplication();
		menuAction = new MenuAction(this, new Reloader(this), REQUEST_LOGIN_FOR_CHATTING,
				REQUEST_LOGIN_FOR_TOUGAO, REQUEST_LOGIN_FOR_PUBLISH, REQUEST_FOR_VIPCENTER_FLAG,
				REQUEST_LOGIN_FOR_GOTOCLIP_FLAG,REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG,REQUEST_LOGIN_FOR_ORDER, REQUEST_LOGIN_FOR_SHAREAPP);
		attachedVenderCheckCallback = new AttachedVenderCheckCallback(this,REQUEST_LOGIN_FOR_CHAT_FLAG, REQUEST_FOR_VIPCENTER_FLAG, REQUEST_FOR_CONTRIB_FLAG);
		scopedImageFetcher = application.createScopedImageFetcher();
    }
    
    protected void onAbstractCreate(Bundle savedInstanceState, int layout){
    	super.onCreate(savedInstanceState);
    	// The content view must exist before setBackGround and initViewController look up views by
    	// id.
    	setContentView(layout);
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	initData();
    	application.checkNewVersion(this);
		setBackGround();
		initViewController(savedInstanceState);
		// Meta is read after the controllers exist, so a jump started by tryJump can use them.
		metaData = MainActivityFactory.readMeta(this, savedInstanceState, application);
		MainAttatchedEventController mainAttatchedEventController = new MainAttatchedEventController(metaData, this, new GotoArticleImp(getActivity()), new ClipNavigarotImp(application,menuAction), attachedVenderCheckCallback);
		mainAttatchedEventController.tryJump();

		ClipMetaList appClips = application.getZhiyueModel().getAppClips();
		if (appClips == null) {
			// 第一次访问应用（或清空应用缓存），或连接服务器失败
			reloadAppClipsPage();
		}
		// Runs whether or not clips were cached; it only schedules work when application startup
		// did not succeed.
		tryUpdateAppClips();

		if (application.isFirstTime()) {
			application.setUsed();
		}
		
		application.startNewMessageChecker();
    }
    
    /**
     * Changers are kept in registration order and all are notified on each clip update; adding the
     * same one twice notifies it twice.
     */
    public void addChanger(IDataSetChanger changer) {
        this.changers.add(changer);
    }
    
    public void addUserInfo(IUserInfo userInfo) {
        this.userInfos.add(userInfo);
    }
    
    @Override
	protected void onDestroy() {
		ViewGroup navGridPager = (ViewGroup) findViewById(R.id.nav_grid_pager);
		ViewGroup navGridFooter = (ViewGroup) findViewById(R.id.footer);
		ViewGroup headerView = (ViewGroup)findViewById(R.id.header);
		
		// Releases bitmaps held by image views in the pager, footer and header before the views go
		// away.
		ImageWorker.recycleImageViewChilds(navGridPager);
		ImageWorker.recycleImageViewChilds(navGridFooter);
		ImageWorker.recycleImageViewChilds(headerView);
		
		if (bgGroundBitMap != null && !bgGroundBitMap.isRecycled()) {
			bgGroundBitMap.recycle();
		}
		
		// Cancels a clip load still in flight, since its callback would update controllers of a
		// destroyed activity.
		if (appClipsLoaderTask != null && !appClipsLoaderTask.isCancelled()) {
			appClipsLoaderTask.cancel(true);
		}
		
		super.onDestroy();
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chatting, publish and tougao branches pass any result code on; the order, chat-flag
		// and VIP branches act only when resultCode is 1.
		if(requestCode==REQUEST_LOGIN_FOR_CHATTING)
			ChattingActivity.onBindSnsActivityResult(this, resultCode, menuAction);
		else if(requestCode == REQUEST_LOGIN_FOR_PUBLISH)
			PublishActivity.onBindSnsActivityResult(this, resultCode, menuAction);
		else if(requestCode==REQUEST_LOGIN_FOR_TOUGAO)
			TougaoActivity.onBindSnsActivityResult(this, resultCode, menuAction);
		else if (requestCode==REQUEST_LOGIN_FOR_ORDER && resultCode==1) {
			OrderDetailEditActivity.start(getActivity(), null, 0);
		} else if (requestCode == REQUEST_LOGIN_FOR_CHAT_FLAG && resultCode == 1) {
			attachedVenderCheckCallback.onNotAnonymous(null);
		} else if (requestCode == REQUEST_FOR_VIPCENTER_FLAG && resultCode == 1) {
			// The VIP center flag also goes to attachedVenderCheckCallback, so a VIP login from
			// either path ends here.
			updateIfUserChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		if (application.isUserChanged()) {
			updateIfUserChanged();
			// The flag is cleared after the update, so each user change refreshes the menu only
			// once.
			application.clearUserChanged();
		}
	}

	/**
	 * Time in ms of the last exit prompt. Starting at 0 makes the first Back always prompt.
	 */
	long tmpTime = 0;
	
	private void updateIfUserChanged() {
		User user = application.getZhiyueModel().getUser();
		if (user != null) {
			setUserInfo();
		}
		ClipMetaList appClips = application.getZhiyueModel().getAppClips();
		onDataSetChanged(appClips);
	}

	private void setUserInfo() {
		for (IUserInfo userInfo : userInfos) {
			userInfo.setUserInfo();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (!application.finishOnBack() && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// With a prompt at t, Back at t + 1500 ms finishes the app, while Back at t + 2500 ms
			// prompts again and resets the timer.
			if(System.currentTimeMillis() - tmpTime>2000){
				Notice.notifyReadyToExit(this);
				tmpTime = System.currentTimeMillis();
				flag = true;
			}else{
				ZhiyueApplication app = (ZhiyueApplication) getApplication();
				app.finish(getActivity());
				flag = true;
			}
		}else{
			// When finishOnBack() is true, or for other keys and actions, the default handling
			// applies.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	protected void reloadAppClipsPage() {
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		// Cancels any earlier load before replacing the reference, so onDestroy needs to cancel
		// only the latest task.
		if (appClipsLoaderTask != null) {
			appClipsLoaderTask.cancel(true);
		}
		Log.d(TAG, "reloadAppClipsPage() " +  ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST);
		appClipsLoaderTask = new AppClipsLoader(application.getZhiyueModel(),
				ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, application.isNav(), application.isFixNav(), false)
				.setCallback(new AppClipsLoader.Callback() {
			@Override
			public void handle(Exception ex, ClipMetaList appClips) {
				reloadAppClipsPageHandle(ex, appClips);
			}
		});
		appClipsLoaderTask.execute();
	}

	protected void reloadAppClipsPageHandle(Exception ex, ClipMetaList appClips) {
		// A null exception with null clips produces neither an update nor a notice.
		if (ex == null && appClips != null) {
			onDataSetChanged(appClips);
		} else if (ex != null) {
			// Both failures are traced the same way; only the message shown to the user differs.
			if (ex instanceof NetworkUnusableException) {
				ZhiyueEventTrace.startException(getActivity(), "Menu getAppClips - " + ex.getMessage());
				Notice.notifyNetWorkUnusable(getActivity());
			} else {
				ZhiyueEventTrace.startException(getActivity(), "Menu getAppClips - " + ex.getMessage());
				Notice.notifyGetAppclipsFailed(getActivity());
			}
		}
	}

	protected void tryUpdateAppClips() {
		final ZhiyueApplication application = (ZhiyueApplication) getApplication();
		if (!application.isAppStartupSuccess()) {
			// app未成功启动时，延时1秒异步获取appclips
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected Boolean doInBackground(Void... params) {
							Log.d(TAG, "tryUpdateAppClips");
							return application.getZhiyueModel().checkAndUpdateAppClips(application.isNav(), application.isFixNav());
						}

						@Override
						protected void onPostExecute(Boolean changed) {
							// onPostExecute runs after the background check, and changed clips are
							// re-read from the model rather than returned by the task.
							if (changed) {
								Log.d(TAG, "appclips changed");
								ClipMetaList appClips = application.getZhiyueModel().getAppClips();
								if (appClips != null) {
									Log.d(TAG, "appclips refresh");
									onDataSetChanged(appClips);
								}
							} else {
								Log.d(TAG, "appclips not changed");
							}
						}

					}.execute();
				}
			}, 1000);
		}
	}

    private void onDataSetChanged(ClipMetaList appClips) {
    	for (IDataSetChanger cg: this.changers) {
    		cg.onDataSetChanged(appClips);
    	}
    }

	protected void setBackGround() {
		ImageView back = (ImageView) findViewById(R.id.nav_grid_bg);
		InputStream bitmap = null;
		try {
			// Any failure to open or decode is swallowed and leaves bgGroundBitMap null, which the
			// check below logs.
			bitmap = getAssets().open("raw/nav_grid_bg.png");
			// The decoded bitmap is kept in a field so onDestroy can recycle it.
			bgGroundBitMap = ImageResizer.decodeStream(bitmap);
		} catch (Exception e) {
		} finally {
			try {
				if(bitmap!=null)
					bitmap.close();
			} catch (IOException e) {
			}
		}
		if(bgGroundBitMap!=null)
			back.setImageBitmap(bgGroundBitMap);
		else{
			Log.d(TAG, "load bgground failed");
		}
	}
	
}
