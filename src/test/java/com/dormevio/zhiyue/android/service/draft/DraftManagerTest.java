/*
 * Checks that DraftManager keeps only the drafts that still need attention. One draft is resolved
 * as sent and one as failed. A fresh DraftManager over the same model then reads back what
 * survived.
 */
package com.dormevio.zhiyue.android.service.draft;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.dormevio.zhiyue.android.model.ServerTestBase;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;

public class DraftManagerTest extends ServerTestBase {

	@Test
	public void failedDraftIsKeptAndSentOneDropped() {
		DraftManager drafts = new DraftManager(model);
		ArticleDraft sent = new ArticleDraft(1000L, "已发出", UploadStat.UN_PROCESS, "1002");
		ArticleDraft failed = new ArticleDraft(2000L, "没发出", UploadStat.UN_PROCESS, "1002");
		// A rotation of 90 on the failed draft's image lets the read-back check that image fields
		// survive storage, not just the text.
		failed.setImages(Collections.singletonList(new ImageDraftImpl("/sdcard/photo.jpg", 90, true, 64, 48)));
		drafts.addDraft(sent);
		drafts.addDraft(failed);
		drafts.resolveDraft(sent, UploadStat.UPLOAD_SUCCESS);
		drafts.resolveDraft(failed, UploadStat.UPLOAD_FAILED);

		// as the draft box reads them after the app restarts
		DraftManager reopened = new DraftManager(model);
		List<Draft> kept = reopened.getViewDraftList();
		assertEquals(1, kept.size());
		// getFailed counts the failed draft that remains; the sent draft is neither listed nor
		// counted.
		assertEquals(1, reopened.getFailed());
		ArticleDraft draft = (ArticleDraft) kept.get(0);
		assertEquals("没发出", draft.getPostText());
		assertEquals("1002", draft.getClipId());
		assertEquals(90, draft.getImages().get(0).getRotate());
	}
}
