/*
 * Exercises the community feed as seed user u1, who is signed in before every test: posting text,
 * liking u2's post and blocking u2. Each check reads the whole feed from the server again through
 * all and finds u2's post with byCreator rather than by position.
 */
package com.dormevio.zhiyue.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;

/** The community: posting and listing, liking a post, blocking its author (小悦 u1 reads 悦来小馆老板 u2's post ct1). */
public class CommunityTest extends ServerTestBase {

	@Before
	public void signIn() throws Exception {
		model.login("13800000001", "123456", null, false, false);
	}

	ContribList all() throws Exception {
		return model.getContribManagers().queryNewContribList(model.getUserId(), ExcuteType.REMOTE, ContribType.ALL, null, null);
	}

	/**
	 * Returns the first item whose creator id equals userId, or null when none does; userId must
	 * not be null, since equals is called on it.
	 */
	static ContribItem byCreator(ContribList list, String userId) {
		for (ContribItem item : list)
			if (userId.equals(item.getCreater()))
				return item;
		return null;
	}

	@Test
	public void postedTextIsListedFirst() throws Exception {
		// A code of 0 is taken as the post being accepted, after which the newest post must head
		// the feed.
		assertEquals(0, model.postContribute("新开的面馆不错", "", "").getCode());
		ContribItem first = all().get(0);
		assertEquals("新开的面馆不错", first.getContent().getSummary());
		assertEquals("小悦", first.getCreaterName());
	}

	@Test
	public void likingAPostCountsIt() throws Exception {
		ContribItem post = byCreator(all(), "u2");
		assertEquals(0, model.likeArticle(post.getArticle(), false));
		// The feed is fetched again because the item read before the like still holds the old
		// counts.
		post = byCreator(all(), "u2");
		assertEquals(1, post.getUserStat().getLiked());
		assertEquals(1, post.getStat().getLikeCount());
	}

	@Test
	public void blockingTheAuthorHidesHisPosts() throws Exception {
		assertNotNull(byCreator(all(), "u2"));
		assertEquals(0, model.getContribManagers().contribBlock("u2").getCode());
		// After the block, u2 must no longer appear in the feed and must head the blocked-users
		// list.
		assertNull(byCreator(all(), "u2"));
		assertEquals("u2", model.getContribManagers().queryNewBlockedUsers(ExcuteType.REMOTE, "20").get(0).getUserId());
	}
}
