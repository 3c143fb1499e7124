/*
 * Checks that on a post shown as a forum, picking the author-only entry from the header's more
 * menu empties the reply list when the author wrote none of the replies. seed changes column 1001
 * in the server state so its posts open in the forum screen. The test reads the replies both
 * through the screen's controller and through the texts on screen, before and after the filter.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import static com.dormevio.zhiyue.android.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.dormevio.zhiyue.android.AppScreenTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.server.ZhiyueServer;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class ForumAuthorFilterScreenTest extends AppScreenTestBase {

	@Override
	protected void seed() {
		// the first column shows its posts as a forum
		((ObjectNode) ZhiyueServer.state().find("columns", "id", "1001")).put("template", 7);
	}

	@Test
	public void onlyTheAuthorsRepliesAreListedWhenHeHasNone() throws Exception {
		tap(shownText(main, "城南公园春季花展开幕"));
		final ArticleForumNewActivity post = next(main);
		// Replies load asynchronously, so the test waits until the one seeded reply is in the
		// controller before it checks that its text is on screen.
		waitUntil(() -> post.forumPostController.getComments().size() == 1);
		assertTrue(StartApp.texts(post).contains("周末带孩子去看看"));

		post.findViewById(R.id.header_more).performClick();
		// The latest dialog is the menu the click above opened; lay_owner is its entry that limits
		// the replies to the post's author.
		ShadowDialog.getLatestDialog().findViewById(R.id.lay_owner).performClick();
		// The filtered list comes from a new load, so this wait guards the assertions; the one
		// reply is not the author's, which leaves the list empty.
		waitUntil(() -> post.forumPostController.getComments().isEmpty());
		assertEquals(0, post.forumPostController.getComments().size());
		assertFalse(StartApp.texts(post).contains("周末带孩子去看看"));
	}
}
