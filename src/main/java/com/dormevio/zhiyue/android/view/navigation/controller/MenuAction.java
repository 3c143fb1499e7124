/*
 * Turns menu and navigation choices into screen changes for the main activity. Some entries reload
 * the main list in place through IReLoadableMainActivity.reload, and others start a separate
 * activity. Entries that need a signed-in user go through VenderLoader.checkAnonymous, which
 * either runs the action or opens the login screen for a result. The login screen gets one of the
 * request codes passed to the constructor, so the caller's result handling must use the same
 * codes. Column enter and exit events are logged through the model, and LogStat keeps the column
 * last entered so the next navigation can log its exit first.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.SearchResultActivity;
import com.dormevio.zhiyue.android.view.activity.ShareAppController;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivityFactory;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.DraftActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.factory.QrScanActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.AdminAuthorCheck;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderDetailEditActivity;
import com.dormevio.zhiyue.android.view.activity.setting.SettingActivity;
import com.dormevio.zhiyue.android.view.activity.sp.SpCatsActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

public class MenuAction implements IMenuAction {
	final Activity context;
	final ZhiyueApplication application;
	final IReLoadableMainActivity reLoadableList;
	/**
	 * Shared by every navigation method through logEnterClip and logExitClip; holds the id of the
	 * column whose exit has not been logged yet.
	 */
	final LogStat logStat = new LogStat();

	/**
	 * Request codes supplied by the hosting activity; each is handed to a login or VIP screen so
	 * the host's result handling can tell which action to resume.
	 */
	final int LOGIN_FOR_CHATTING_FLAG, LOGIN_FOR_PUBLISH_FLAG,
			LOGIN_FOR_TOUGAO_FLAG, REQUEST_FOR_VIPCENTER_FLAG,
			LOGIN_FOR_GOTOCLIP_FLAG, VIP_LOGIN_FOR_GOTOCLIP_FLAG,
			LOGIN_FOR_ORDER_FLAG, LOGIN_FOR_SHAREAPP_FLAG;

	public MenuAction(Activity context, IReLoadableMainActivity reLoadableList,
			int LOGIN_FOR_CHATTING_FLAG, int LOGIN_FOR_TOUGAO_FLAG,
			int LOGIN_FOR_PUBLISH_FLAG, int REQUEST_FOR_VIPCENTER_FLAG,
			int LOGIN_FOR_GOTOCLIP_FLAG, int VIP_LOGIN_FOR_GOTOCLIP_FLAG,
			int LOGIN_FOR_ORDER, int LOGIN_FOR_SHAREAPP_FLAG) {
		this.context = context;
		this.reLoadableList = reLoadableList;
		// The activity's Application object is cast to ZhiyueApplication, so this class only works
		// inside that application.
		this.application = (ZhiyueApplication) context.getApplication();

		this.LOGIN_FOR_CHATTING_FLAG = LOGIN_FOR_CHATTING_FLAG;
		this.LOGIN_FOR_PUBLISH_FLAG = LOGIN_FOR_PUBLISH_FLAG;
		this.LOGIN_FOR_TOUGAO_FLAG = LOGIN_FOR_TOUGAO_FLAG;
		this.REQUEST_FOR_VIPCENTER_FLAG = REQUEST_FOR_VIPCENTER_FLAG;
		this.LOGIN_FOR_GOTOCLIP_FLAG = LOGIN_FOR_GOTOCLIP_FLAG;
		this.VIP_LOGIN_FOR_GOTOCLIP_FLAG = VIP_LOGIN_FOR_GOTOCLIP_FLAG;
		this.LOGIN_FOR_ORDER_FLAG = LOGIN_FOR_ORDER;
		this.LOGIN_FOR_SHAREAPP_FLAG = LOGIN_FOR_SHAREAPP_FLAG;
	}

	@Override
	public void gotoBindVip() {
		// Most navigation methods first log the exit of the column currently recorded in logStat,
		// so enter and exit events stay paired.
		logExitClip();
		VipLoginActivity.start(context);
	}

	@Override
	public void gotoShowVipInfo(VipCenterActivity.Meta vipMeta) {
		logExitClip();
		VipCenterActivity
				.start(context, vipMeta, REQUEST_FOR_VIPCENTER_FLAG);
	}

	@Override
	public void gotoLogin() {
		logExitClip();
		VipLoginActivity.start(context);
	}

	@Override
	public void gotoSetting() {
		logExitClip();
		Intent intent = new Intent(context, SettingActivity.class);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.push_up_in,
				R.anim.fade_out_with_scale);
	}

	@Override
	public void gotoUserFeed(ClipMeta appClip, boolean useCache) {
		// With a null clip nothing is logged and nothing is reloaded.
		if (appClip != null)
			logEnterClip(appClip.getId());
		// 个人主页
		if (appClip != null) {
			// The show type comes from the clip's template, with the application default passed to
			// getType as the fallback.
			CardLink.ShowType showType = appClip == null ? application
					.getDefaultShowType() : CardLink.ShowType.getType(
					appClip.getTemplate(), application.getDefaultShowType());
			// Reloads the main list in place as the user's own feed, passing the clip's id, first
			// tag, sub type, location flag, tags and params.
			reLoadableList.reload(showType, appClip.getName(),
					IReLoadableMainActivity.DataType.USER_FEED, appClip.getId(), appClip.getFirstTag(),
					appClip.getSub(), appClip.isLbs(), false, useCache,
					appClip.getTags(), false, appClip.getParams());
		}
	}

	@Override
	public void gotoMyLike(ClipMeta appClip, boolean useCache) {
		// 个人收藏
		String title = appClip == null ? "" : appClip.getName();
		String clipId = appClip == null ? null : appClip.getId();
		String tagId = appClip == null ? null : appClip.getFirstTag();
		// A null clip is allowed here and gives an empty title, null clip and tag ids, and the
		// application's default show type.
		CardLink.ShowType showType = appClip == null ? application.getDefaultShowType()
				: CardLink.ShowType
						.getType(appClip.getTemplate(),
								application.getDefaultShowType());
		// Reloads as the liked-items feed with NO_SUB as the sub type and no tags or params.
		reLoadableList.reload(showType, title, IReLoadableMainActivity.DataType.MYLIKE_FEED, clipId,
				tagId, ClipMeta.SubType.NO_SUB.ordinal(), false, true, useCache, null,
				false, null);
	}

	@Override
	public void gotoSearch() {
		logExitClip();
		Intent intent = new Intent(context, SearchResultActivity.class);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.push_up_in,
				R.anim.fade_out_with_scale);
	}

	/**
	 * Dispatches on the column type; a null type does nothing, and the clip itself must be
	 * non-null because getId is called first.
	 */
	private void gotoClipImpl(final ClipMeta appClip, boolean useCache) {
		final String appClipId = appClip.getId(), appTitle = appClip.getName();
		final ClipMeta.ColumnType type = appClip.getColumnType();
		if (type != null) {
			switch (type) {
			case privated:
			case normal:
				// Only the feed-type columns are recorded as the current clip, so a later
				// navigation logs their exit.
				logEnterClip(appClip.getId());
				CardLink.ShowType showType = CardLink.ShowType.getType(appClip.getTemplate(),
						application.getDefaultShowType());
				// The private flag sent to reload is true only for privated columns; both types
				// reload as CLIP_FEED.
				reLoadableList.reload(showType, appTitle,
						IReLoadableMainActivity.DataType.CLIP_FEED, appClipId, appClip.getFirstTag(),
						appClip.getSub(), appClip.isLbs(),
						type == ClipMeta.ColumnType.privated, useCache,
						appClip.getTags(), false, appClip.getParams());
				break;
			case plugin:
				// Plugin and QR columns log an enter event without becoming the current clip, so
				// no exit event is logged for them later.
				logEnterClip2(appClip.getId());
				gotoPlugin(appClip.getUrl(), appClipId, appTitle);
				break;
			case qr:
				logEnterClip2(appClip.getId());
				gotoQrScan(appClip.getUrl(), appClip.getId(), appTitle);
				break;
			default:
				// Any other column type only shows an "unknown column type" notice.
				Notice.notice(context, "未知栏目类型");
			}
		}
	}

	@Override
	public void gotoClip(final ClipMeta appClip, final boolean useCache) {

		if (appClip != null) {
			// Role decides visibility, as the following comment says: role 1 requires a login
			// check, and role 2 or any other value opens the column directly.
			final int role = appClip.getRole();
			/** 栏目可见性，1 代表登陆用户，2 标识所有用户 */
			switch (role) {
			case 1:
				VenderLoader.checkAnonymous(application.getZhiyueModel(),
						context, new VenderLoader.AnonymousCheckCallback2() {
							@Override
							public void onNotAnonymous(Object input) {
								gotoClipImpl(appClip, useCache);
							}

							@Override
							public int getAnonymousRequestCode(Object input) {
								// Shows the "only logged-in users can view" notice, and the
								// returned request code is used to start login; the host can then
								// retry the column using LOGIN_FOR_GOTOCLIP_FLAG.
								Notice.notice(MenuAction.this.context, "仅登录用户才可以查看");
								return LOGIN_FOR_GOTOCLIP_FLAG;
							}
						}, appClip, application.isNav(), application.isFixNav());
				break;
			case 2:
				gotoClipImpl(appClip, useCache);
				break;
			default:
				gotoClipImpl(appClip, useCache);
				break;
			}
		}
	}

	@Override
	public void gotoDraft() {
		logExitClip();
		DraftActivityFactory.start(context);
	}

	@Override
	public void gotoContriblist(ClipMeta appClip, boolean useCache) {
		logExitClip();
		CommunityActivityFactory.start(context, appClip.getName(), useCache,
				true, false, application.getZhiyueModel().getUserId(),
				ContribProvider.ContribType.ALL, false);
	}

	@Override
	public void gotoChatting(final String taskId) {
		logExitClip();
		// This local variable hides the field of the same name; both are read from the same
		// activity.
		final ZhiyueApplication application = (ZhiyueApplication) context
				.getApplication();
		String title = application.getZhiyueModel().getAppClips()
				.getChattingTitle();
		final String chattingTitle = title;
		VenderLoader.AnonymousCheckCallback callbak = new VenderLoader.AnonymousCheckCallback() {
			@Override
			public void onNotAnonymous(Object input) {
				// If the application uses the message list, the chatting list opens with the task
				// id; otherwise a single chat opens with "0" and taskId is not used.
				if (application.isMpList())
					ChattingActivityFactory.startChattingList(MenuAction.this.context,
							chattingTitle, taskId);
				else
					ChattingActivityFactory.startChatting(MenuAction.this.context,
							chattingTitle, "0");
				MenuAction.this.context.overridePendingTransition(R.anim.grow_from_middle,
						R.anim.shrink_to_middle);
			}

			@Override
			public void onAnonymous(Object input) {
				VipLoginActivity.startForResult(MenuAction.this.context,
						LOGIN_FOR_CHATTING_FLAG);

			}
		};
		// LOCAL_FIRST, 1 and a null input are the same for every login-gated action in this class;
		// only the callback differs.
		VenderLoader.checkAnonymous(this.application.getZhiyueModel(),
				ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, 1, callbak, null,
				this.application.isNav(), application.isFixNav());

	}

	@Override
	public void gotoPublish() {
		logExitClip();
		VenderLoader.AnonymousCheckCallback callbak = new VenderLoader.AnonymousCheckCallback() {
			@Override
			public void onNotAnonymous(Object input) {
				// A signed-in user still needs AdminAuthorCheck to pass; otherwise a "user has no
				// permission" notice is shown and nothing opens.
				if (!AdminAuthorCheck.isValid(application.getZhiyueModel())) {
					Notice.notice(MenuAction.this.context, "用户无权限");
					return;
				}
				try {
					// A new article draft is keyed by the current time in milliseconds and starts
					// empty in the UN_PROCESS upload state.
					PublishActivityFactory.startArticleDraft(MenuAction.this.context,
							new ArticleDraft(System.currentTimeMillis(), "",
									UploadStat.UN_PROCESS));
				} catch (JsonFormaterException e) {
				}
			}

			@Override
			public void onAnonymous(Object input) {
				VipLoginActivity.startForResult(MenuAction.this.context,
						LOGIN_FOR_PUBLISH_FLAG);

			}
		};
		VenderLoader.checkAnonymous(this.application.getZhiyueModel(),
				ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, 1, callbak, null,
				this.application.isNav(), application.isFixNav());
	}

	@Override
	public void gotoSp(String spId, String title) {
		logExitClip();
		// logEnterClip also logs an exit before the enter; after the explicit exit has cleared the
		// current clip, that second exit logs nothing.
		logEnterClip(spId);
		SpCatsActivity.start(context, title);
		context.overridePendingTransition(R.anim.grow_from_middle,
				R.anim.shrink_to_middle);
	}

	@Override
	public void gotoTougao() {
		logExitClip();
		VenderLoader.AnonymousCheckCallback callbak = new VenderLoader.AnonymousCheckCallback() {
			@Override
			public void onNotAnonymous(Object input) {
				try {
					PublishActivityFactory.startTougaoDraft(MenuAction.this.context,
							new TougaoDraft(System.currentTimeMillis(), "",
									UploadStat.UN_PROCESS, "", null));
				} catch (JsonFormaterException e) {
				}
			}

			@Override
			public void onAnonymous(Object input) {
				VipLoginActivity.startForResult(MenuAction.this.context, LOGIN_FOR_TOUGAO_FLAG);

			}
		};
		VenderLoader.checkAnonymous(this.application.getZhiyueModel(),
				ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, 1, callbak, null,
				this.application.isNav(), application.isFixNav());
	}

	@Override
	public void gotoPublishOrder() {

		// Unlike most entries, this one does not log a column exit before the login check.
		VenderLoader.AnonymousCheckCallback callbak = new VenderLoader.AnonymousCheckCallback() {
			@Override
			public void onNotAnonymous(Object input) {
				try {
					OrderDetailEditActivity
							.start(MenuAction.this.context, null, 0);
				} catch (Exception e) {
				}
			}

			@Override
			public void onAnonymous(Object input) {
				VipLoginActivity.startForResult(MenuAction.this.context, LOGIN_FOR_ORDER_FLAG);

			}
		};
		VenderLoader.checkAnonymous(this.application.getZhiyueModel(),
				ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, 1, callbak, null,
				this.application.isNav(), application.isFixNav());
	}

	public void gotoQrScan(String url, String clipId, String title) {
		// A blank url opens nothing, and clipId is not used here.
		if (StringUtils.isNotBlank(url)) {
			QrScanActivityFactory.start(context, url, title);
		}
	}

	@Override
	public void gotoShareApp(final ShareAppController shareAppController) {
		// A missing controller shows the wrong-app-version notice, and no login check is made.
		if (shareAppController == null) {
			Notice.notice(context, R.string.wrong_app_version);
			return;
		}
		VenderLoader.AnonymousCheckCallback callbak = new VenderLoader.AnonymousCheckCallback() {
			@Override
			public void onNotAnonymous(Object input) {
				try {
					shareAppController.shareAppInfo();
				} catch (Exception e) {
				}
			}

			@Override
			public void onAnonymous(Object input) {
				VipLoginActivity.startForResult(MenuAction.this.context, LOGIN_FOR_SHAREAPP_FLAG);

			}
		};
		VenderLoader.checkAnonymous(this.application.getZhiyueModel(),
				ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, 1, callbak, null,
				this.application.isNav(), application.isFixNav());
	}

	@Override
	public void gotoPlugin(String url, String clipId, String title) {
		// loadLocal is true only when a non-blank url was given. Otherwise the url is generated
		// from the clip id, for example a null url with clip id "12" uses
		// ZhiyueUrl.genAppColumnUrl("12").
		boolean loadLocal = StringUtils.isNotBlank(url);
		url = !loadLocal ? ZhiyueUrl.genAppColumnUrl(clipId) : url;

		String defaultParams = application.getUrlDefaultParam();
		InternalBrowserFactory.start(context, title, url, false, true,
				defaultParams, clipId, true, loadLocal);
	}

	/**
	 * Mutable holder for the current clip id, kept behind a final field so the logging helpers can
	 * update it.
	 */
	private class LogStat {
		String curClipId = null;
	}

	/**
	 * Logs exit-then-enter and records the clip as current, so the following navigation logs its
	 * exit.
	 */
	public void logEnterClip(String clipId) {
		logEnterClip2(clipId);
		logStat.curClipId = clipId;
	}

	/**
	 * Logs a column enter without recording the clip; the exit of any previous clip is logged
	 * first.
	 */
	private void logEnterClip2(String clipId) {
		logExitClip();
		application.getZhiyueModel().log(LoggerProvider.Type.column, LoggerProvider.Action.enter, clipId,
				null, null);
	}

	private void logExitClip() {
		if (logStat.curClipId != null) {
			// When the application is in nav mode, no exit is logged and curClipId is kept, so the
			// same id remains pending.
			if (!application.isNav()) {
				application
						.getZhiyueModel()
						.log(LoggerProvider.Type.column, LoggerProvider.Action.exit, logStat.curClipId, null,
								null);
				logStat.curClipId = null;
			}
		}
	}
}
