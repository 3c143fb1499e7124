/*
 * Checks the community screen. The first test checks that a post, a reply to it and a second post
 * by the same author are all listed. The second test checks that, after that list is drawn and
 * left, two back presses on the main screen close the app, with a hint toast after the first
 * press. seed adds the reply and the second post to the server state. pressBack sends raw key
 * events, so the main screen's own key handling is what runs.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import static com.dormevio.zhiyue.android.Screens.back;
import static com.dormevio.zhiyue.android.Screens.draw;
import static com.dormevio.zhiyue.android.Screens.next;
import static com.dormevio.zhiyue.android.Screens.tapMenu;
import static com.dormevio.zhiyue.android.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.KeyEvent;

import com.dormevio.zhiyue.android.AppScreenTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.server.ZhiyueServer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityScreenTest extends AppScreenTestBase {

	@Override
	protected void seed() {
		// Reply c9 belongs to post ct1 and is written by user u1; the first test waits for its
		// text as the sign that comments have loaded.
		ZhiyueServer.state().list("comments").addObject().put("id", "c9").put("articleId", "ct1").put("userId", "u1")
				.put("text", "周末去尝尝").put("createTime", 1717310000);
		// a second post of the shop owner: his avatar shows twice
		ZhiyueServer.state().list("contribs").addObject().put("id", "ct2").put("userId", "u2").put("text", "今晚有空位")
				.put("createTime", 1717200000).put("updateTime", 1717200000);
	}

	@Test
	public void aPostWithACommentIsListedWithIt() throws Exception {
		tapMenu(main, "社区");
		Activity community = next(main);
		waitUntil(() -> StartApp.texts(community).contains("周末去尝尝"));
		List<String> texts = StartApp.texts(community);
		assertTrue(texts.toString(), texts.contains("小馆周末上新菜，欢迎街坊来尝"));
		assertTrue(texts.toString(), texts.contains("周末去尝尝"));
		assertTrue(texts.toString(), texts.contains("今晚有空位"));
		assertTrue(community.findViewById(R.id.btn_header_post).isShown());
		draw(community);
	}

	@Test
	public void theAppClosesOnBackTwiceAfterThePostsWithAvatarsWereShown() throws Exception {
		tapMenu(main, "社区");
		Activity community = next(main);
		waitUntil(() -> StartApp.texts(community).contains("今晚有空位"));
		// The list is drawn before leaving, so going back is tested after the posts and their
		// avatars have been shown.
		draw(community);
		back(community);
		// The first back press only shows the toast checked below; the second, sent right after
		// it, finishes the main screen.
		pressBack(main);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		pressBack(main);
		assertTrue(main.isFinishing());
	}

	/** The back key, pressed and let go, as the device hands it to the screen. */
	static void pressBack(Activity screen) {
		// Both the down and the up event are dispatched, because a screen may act on either one of
		// them.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
