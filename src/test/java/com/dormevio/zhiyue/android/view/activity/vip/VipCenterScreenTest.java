/*
 * Tests the login screens and the user's own page and profile reached from the side menu's header.
 * The class does not override launch, so each test signs in itself, either through the login
 * screens or directly with model().login before opening the page. Screens started for a result are
 * built from the intent the shadow recorded. One test checks that a destroyed page can be garbage
 * collected while only a weak reference to one of its views remains.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import static com.dormevio.zhiyue.android.Screens.next;
import static com.dormevio.zhiyue.android.Screens.show;
import static com.dormevio.zhiyue.android.Screens.text;
import static com.dormevio.zhiyue.android.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dormevio.zhiyue.android.AppScreenTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.server.ZhiyueServer;

public class VipCenterScreenTest extends AppScreenTestBase {

	@Test
	public void theLoginButtonsShowTheirLabelsAndLogIn() throws Exception {
		main.findViewById(R.id.menu_header).performClick();
		Activity login = next(main);
		assertEquals("登录", text(login, R.id.btn_login));
		assertEquals("注册", text(login, R.id.btn_register_by));

		login.findViewById(R.id.btn_login).performClick();
		// The login button starts the password screen for a result, so it is built from the intent
		// recorded on the login screen.
		Activity password = show(shadowOf(login).getNextStartedActivityForResult().intent);
		assertEquals("登录", text(password, R.id.btn_login));
		assertEquals("忘记密码", text(password, R.id.clickable_text_forget_password));
		((EditText) password.findViewById(R.id.username)).setText("13800000001");
		((EditText) password.findViewById(R.id.password)).setText("123456");
		// white text on a filled button
		assertNotEquals(0, Color.alpha(((ColorDrawable) password.findViewById(R.id.btn_login).getBackground()).getColor()));
		password.findViewById(R.id.btn_login).performClick();
		// After the password screen finishes, the model must no longer be anonymous.
		waitUntil(() -> password.isFinishing());
		assertFalse(model().isUserAnonymous());
	}

	/** Logs in, then opens my page from the side menu's header. */
	Activity openMyPage() throws Exception {
		// Signs in through the model only, so the page opened next loads for this user.
		model().login("13800000001", "123456", null, false, false);
		main.findViewById(R.id.menu_header).performClick();
		return next(main);
	}

	@Test
	public void myPageOnceClosedIsNotKeptByTheBadgesOnIt() throws Exception {
		model().login("13800000001", "123456", null, false, false);
		main.findViewById(R.id.menu_header).performClick();
		// Waits for the header click to start an activity, then builds it by class name from that
		// intent so the test holds its controller and can run it through destroy.
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent started = shadowOf(main).getNextStartedActivity();
		ActivityController<?> me = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
		// Only a weak reference to the badge view is kept; while anything still holds the finished
		// page, the view cannot be collected and the wait never succeeds.
		WeakReference<View> messages = new WeakReference<View>(me.get().findViewById(R.id.cue_number));
		me.get().finish();
		me.pause().stop().destroy();
		me = null;
		// A collection is requested before each check, since the view goes only once the GC has
		// run.
		waitUntil(() -> {
			System.gc();
			return messages.get() == null;
		});
		assertNull(messages.get());
	}

	@Test
	public void myPageShowsItsEntriesAndListsMyComments() throws Exception {
		Activity me = openMyPage();
		assertTrue(StartApp.texts(me).containsAll(List.of("消息", "我的评论", "我的喜欢", "草稿箱")));

		me.findViewById(R.id.mycomments).performClick();
		Activity comments = next(me);
		// Polls up to 200 times, idling the main looper 100 ms of virtual time and sleeping 25 ms
		// of real time, so posted work and background loading can both finish.
		for (int i = 0; i < 200 && !StartApp.texts(comments).contains("周末带孩子去看看"); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(25);
		}
		assertTrue(StartApp.texts(comments).toString(), StartApp.texts(comments).contains("周末带孩子去看看"));
	}

	@Test
	public void aProfileRowOpensItsEditorAndTheNewIntroIsSaved() throws Exception {
		Activity me = openMyPage();
		me.findViewById(R.id.lay_user_info).performClick();
		Activity profile = next(me);
		// The profile shows the seeded nickname and intro along with 退出登录.
		assertTrue(StartApp.texts(profile).containsAll(List.of("昵称", "小悦", "简介", "爱看新闻，也爱逛吃", "退出登录")));

		profile.findViewById(R.id.lay_desc_edit).performClick();
		// The intro editor is started for a result, so it is built from the recorded intent.
		Activity intro = show(shadowOf(profile).getNextStartedActivityForResult().intent);
		((EditText) intro.findViewById(R.id.desc)).setText("周末爱爬山");
		assertEquals("确定", text(intro, R.id.btn_ok));
		intro.findViewById(R.id.btn_ok).performClick();
		waitUntil(() -> intro.isFinishing());
		// The new intro is saved to the server's record of user u1.
		assertEquals("周末爱爬山", ZhiyueServer.state().user("u1").path("desc").asText());
	}
}
