/*
 * Checks two things on the home feed. First, an article with a voice comment in its preview opens,
 * shows the comment's length and can be left with back. Second, a signed-in user deletes a row
 * through its long-press dialog, after which the row leaves the feed and a success toast appears.
 * seed adds the voice comment to the server state, with empty text and a length in seconds.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import static com.dormevio.zhiyue.android.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.AppScreenTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.server.ZhiyueServer;

public class HomeFeedTest extends AppScreenTestBase {

	@Override
	protected void seed() {
		// a voice comment on the flower show
		ZhiyueServer.state().list("comments").addObject().put("id", "c9").put("articleId", "a1").put("userId", "u2")
				.put("text", "").put("type", 1).put("seconds", 5).put("createTime", 1717220000);
	}

	@Test
	public void theReaderLeavesAnArticleWithAVoiceCommentInItsPreview() throws Exception {
		tap(main, "城南公园春季花展开幕");
		Activity page = next(main);
		// The voice comment has no text; its length of 5 seconds is shown as 5 followed by a
		// double quote mark.
		see(page, "5\"");
		back(page);
		assertTrue(page.isFinishing());
	}

	@Test
	public void anAdminsDeleteTakesTheRowOffTheHomeFeed() throws Exception {
		model().login("13800000002", "654321", null, false, false);
		View row = shownText(main, "地铁五号线周末延长运营");
		// The text view sits inside the row's layout, so the loop climbs parents until it reaches
		// the view whose parent is the list, which is the row the list has a position for.
		while (!(row.getParent() instanceof ListView))
			row = (View) row.getParent();
		ListView feed = (ListView) row.getParent();
		int position = feed.getPositionForView(row);
		// The listener is called directly with the row's position and id, the same values a real
		// long press would pass.
		feed.getOnItemLongClickListener().onItemLongClick(feed, row, position, feed.getItemIdAtPosition(position));
		ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();

		// The delete runs asynchronously; the wait ends once the title is gone from the screen's
		// texts.
		waitUntil(() -> !StartApp.texts(main).contains("地铁五号线周末延长运营"));
		assertFalse(StartApp.texts(main).contains("地铁五号线周末延长运营"));
		assertEquals(main.getString(R.string.card_link_delete_success), ShadowToast.getTextOfLatestToast());
	}
}
