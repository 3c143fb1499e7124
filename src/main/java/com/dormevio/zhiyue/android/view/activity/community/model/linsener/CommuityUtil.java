/*
 * Queues a post draft for upload. deliver copies the given draft with its upload status reset to
 * UN_PROCESS, keeping time, targets, text, images and id. Only when isDraftQueue is true is the
 * copy added to the application's DraftManager, a saved notice shown and a DraftSaveTask started;
 * otherwise nothing happens.
 */
package com.dormevio.zhiyue.android.view.activity.community.model.linsener;

import android.app.Activity;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.ayncio.DraftSaveTask;

public class CommuityUtil {

	public static final int FIX_HEIGHT = 200;

	public static void deliver(boolean isDraftQueue, Activity context,
			PostDraft postDraft, ZhiyueApplication app) {
		// A new draft object is built so the caller's draft keeps its own status.
		PostDraft draft = new PostDraft(postDraft.getPost_time(),
				postDraft.getTargets(), postDraft.getPostText(),
				postDraft.getImages(), UploadStat.UN_PROCESS,
				postDraft.getId());

		DraftManager draftManager = app.getDraftManager();
		if (isDraftQueue) {
			draftManager.addDraft(draft);
			Notice.notice(context, "草稿已保存");
			new DraftSaveTask(draftManager).execute();
		}
	}

}
