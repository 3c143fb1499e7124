/*
 * After the main screen opens, performs a one-time jump described by its MainMeta. A notice JSON
 * is handled first; a draft is used only when there is no notice, and it opens the draft box. Each
 * jump runs 200 ms later through a Handler and then calls removeJumpData. Notice handling is
 * delegated to AttachedEventProcess, which sends article opening to the GotoArticle passed in.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;
import android.os.Handler;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;
import com.dormevio.zhiyue.android.view.activity.factory.DraftActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.navigation.ClipNavigator;

/**
 * 主界面打开后处理附带的跳转：从通知进入时打开通知指向的内容，从草稿通知进入时打开草稿箱
 */
public class MainAttatchedEventController {

	/**
	 * Parser handed to AttachedEventProcess to decode the notice JSON.
	 */
	final MetaParser metaParser = new MetaParser(new JsonParser());
	final MainMeta mainMeta;
	final Activity activity;
	final ArticleActivityFrame.GotoArticle gotoArticle;
	final ClipNavigator clipNavigator;
	final VenderLoader.AnonymousCheckCallback2 checkCallback2;

	public MainAttatchedEventController(MainMeta mainMeta, Activity activity,
			ArticleActivityFrame.GotoArticle gotoArticle, ClipNavigator clipNavigator,
			VenderLoader.AnonymousCheckCallback2 checkCallback2) {
		this.mainMeta = mainMeta;
		this.activity = activity;
		this.gotoArticle = gotoArticle;
		this.clipNavigator = clipNavigator;
		this.checkCallback2 = checkCallback2;
	}

	/**
	 * At most one jump is scheduled; the draft path is tried only when no notice jump was
	 * scheduled.
	 */
	public void tryJump() {
		if (!tryJumpToArticle()) {
			tryJumpToDraft();
		}
	}

	/**
	 * 跳转过后清掉页面数据里的通知和草稿，页面重建时不再跳转
	 */
	public static void removeJumpData(Activity activity, MainMeta mainMeta) {
		// No meta means there is nothing to clear.
		if (mainMeta == null) {
			return;
		}
		// The intent is rewritten only when there was something to clear, which avoids a needless
		// serialization.
		if (StringUtils.isNotBlank(mainMeta.getDraft())
				|| StringUtils.isNotBlank(mainMeta.getNoticeJson())) {
			mainMeta.clearJumpData();
			// Stores the cleared meta under the key MainActivityFactory uses. If serialization
			// fails, the in-memory meta is already cleared but the intent keeps its previous
			// value.
			try {
				activity.getIntent().putExtra(MainActivityFactory.MAIN_META,
						JsonWriter.writeValue(mainMeta));
			} catch (JsonFormaterException e) {
			}
		}
	}

	/**
	 * new Handler() binds to the calling thread's looper, so this must run on a thread that has
	 * one, normally the main thread.
	 */
	private boolean tryJumpToDraft() {
		if (mainMeta != null && StringUtils.isNotBlank(mainMeta.getDraft())) {
			// The draft screen is started first; the jump data is cleared only after that, inside
			// the same delayed run.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					DraftActivityFactory.start(activity);
					removeJumpData(activity, mainMeta);
				}
			}, 200L);
			return true;
		}
		return false;
	}

	/**
	 * Returns true once the jump is scheduled, not when it succeeds; that return is what stops
	 * tryJump from also trying the draft.
	 */
	private boolean tryJumpToArticle() {
		if (mainMeta != null && StringUtils.isNotBlank(mainMeta.getNoticeJson())) {
			// The application is read now and captured as final for use inside the anonymous
			// runnable.
			final ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The anonymous subclass sends article opening to the GotoArticle given to the
					// constructor.
					AttachedEventProcess attachedEventProcess = new AttachedEventProcess(metaParser,
							activity, application, checkCallback2) {
						@Override
						public void gotoArticle(CardMetaAtom atom) {
							gotoArticle.gotoArticle(atom);
						}
					};
					// The notice JSON is read from the meta again when the runnable runs, after
					// the delay.
					attachedEventProcess.process(mainMeta.getNoticeJson());
					removeJumpData(activity, mainMeta);
				}
			}, 200L);
			return true;
		}
		return false;
	}
}
