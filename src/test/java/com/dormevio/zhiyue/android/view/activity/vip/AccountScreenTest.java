/*
 * Covers the account features end to end against the test server. Binding Sina and signing in with
 * it both go through InternalBrowser. signInOnVendorPage checks the page the browser loaded,
 * replays it over HTTP with the account and its hidden fields, and feeds the redirect to the
 * browser's client. The caller then returns the browser's result to the screen that started it.
 * Other tests read the level page and the points page after a phone bind bonus, and the server
 * state is seeded or read directly.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import static com.dormevio.zhiyue.android.Screens.next;
import static com.dormevio.zhiyue.android.Screens.see;
import static com.dormevio.zhiyue.android.Screens.show;
import static com.dormevio.zhiyue.android.Screens.texts;
import static com.dormevio.zhiyue.android.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppScreenTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.view.activity.InternalBrowser;
import com.dormevio.zhiyue.server.UserRoutes;
import com.dormevio.zhiyue.server.ZhiyueServer;

/** The account: SNS binding and sign-in through the vendor's web page, the level page and the points a bonus brings. */
public class AccountScreenTest extends AppScreenTestBase {

	/** The side menu's user item, then the user centre's user info. */
	VipCenterActivity userCenter() throws Exception {
		// With a user signed in, the header opens the user centre; next takes the activity this
		// click started.
		main.findViewById(R.id.menu_header).performClick();
		return next(main);
	}

	VipInfoActivityV2 accountScreen(VipCenterActivity center) throws Exception {
		center.findViewById(R.id.lay_user_info).performClick();
		return next(center);
	}

	/**
	 * What the browser's page does with the user: loads the vendor's sign-in page with the browser's headers, sends
	 * its form with the account and hands the redirect to the browser's client.
	 */
	static void signInOnVendorPage(InternalBrowser browser, String account) throws Exception {
		WebView web = (WebView) browser.findViewById(R.id.inter_web);
		ShadowWebView page = shadowOf(web);
		// The browser must have loaded the vendor login base URL for sina, or the replay below
		// would target the wrong page.
		assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().startsWith(ZhiyueUrl.snsLoginBaseUrl() + "sina"));
		// The account is appended as given and is not URL-encoded, unlike the hidden values.
		StringBuilder form = new StringBuilder("openId=" + account);
		// Collects each hidden pair written as name="…" value="…" in that order. For example,
		// name="state" value="a b" adds &state=a+b.
		Matcher hidden = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"")
				.matcher(request(page.getLastLoadedUrl(), page.getLastAdditionalHttpHeaders(), null)[0]);
		while (hidden.find())
			form.append('&').append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8"));
		// Posts the form to the same URL without headers; index 1 is the Location of the redirect.
		String location = request(page.getLastLoadedUrl(), Map.of(), form.toString())[1];
		// True means the browser's client handled the redirect URL itself rather than letting the
		// page load it.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, location));
	}

	/** A request as the browser sends it (a form is posted); answers the page and where it redirects. */
	static String[] request(String url, Map<String, String> headers, String form) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		// Without this, the 3xx would be followed and Location would be lost.
		http.setInstanceFollowRedirects(false);
		headers.forEach(http::setRequestProperty);
		if (form != null) {
			// Writing to the output stream with doOutput set turns the request into a POST.
			http.setDoOutput(true);
			http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws on an error status, so a failed request fails the test here;
		// Location is null when there is no redirect.
		return new String[] { new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8),
				http.getHeaderField("Location") };
	}

	@Test
	public void bindingSinaFromTheAccountScreenEndsBound() throws Exception {
		model().login("13800000001", "123456", null, false, false);
		VipInfoActivityV2 account = accountScreen(userCenter());
		ListView vendors = (ListView) account.findViewById(R.id.profile_info_sns_list);
		// Throws AssertionError when Sina is not in the list.
		int sina = position(vendors, "新浪微博");
		// Builds Sina's row from the adapter and clicks its connect button without scrolling.
		vendors.getAdapter().getView(sina, null, vendors).findViewById(R.id.btn_sns_connect).performClick();

		ShadowActivity.IntentForResult toBrowser = shadowOf(account).getNextStartedActivityForResult();
		InternalBrowser browser = show(toBrowser.intent);
		signInOnVendorPage(browser, "xiaoyue_weibo");
		// The browser closes itself once its client has taken the redirect.
		assertTrue(browser.isFinishing());
		shadowOf(account).receiveResult(toBrowser.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());

		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// The list item's bound flag is updated asynchronously, so the test waits before
		// asserting.
		waitUntil(() -> ((Vender) vendors.getAdapter().getItem(sina)).isBinded());
		assertTrue(((Vender) vendors.getAdapter().getItem(sina)).isBinded());
	}

	/** The login screen, once the user has signed in there with the Sina account on the vendor's page. */
	VipLoginActivity signInWithSina(String account) throws Exception {
		main.findViewById(R.id.menu_header).performClick();
		VipLoginActivity login = next(main);
		ViewGroup sns = (ViewGroup) login.findViewById(R.id.lay_root_sns_login);
		// Checks every child and clicks each one whose texts include the Sina label.
		for (int i = 0; i < sns.getChildCount(); i++) {
			if (texts(sns.getChildAt(i)).contains("新浪微博登录"))
				sns.getChildAt(i).performClick();
		}

		ShadowActivity.IntentForResult toBrowser = shadowOf(login).getNextStartedActivityForResult();
		InternalBrowser browser = show(toBrowser.intent);
		signInOnVendorPage(browser, account);
		shadowOf(login).receiveResult(toBrowser.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
		return login;
	}

	@Test
	public void signingInWithSinaSignsInTheUserWhoBoundIt() throws Exception {
		// Seeds u1 with this Sina openId, so signing in with it resolves to u1.
		ZhiyueServer.state().user("u1").putObject("openIds").put("sina", "xiaoyue_weibo");
		signInWithSina("xiaoyue_weibo");

		waitUntil(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("小悦", model().getUser().getName());
	}

	@Test
	public void aNewSinaUserBindingAPhoneHeldByAnotherIsOfferedToSignInWithIt() throws Exception {
		// An openId no user holds leads the login screen to start the bind phone verification
		// screen.
		VipSnsLoginBindPhoneVerifyActivity bind = next(signInWithSina("new_weibo"));
		((EditText) bind.findViewById(R.id.text_phone_num)).setText("13800000002");
		bind.findViewById(R.id.lay_verify_send).performClick();
		// The server records the code it sends; the test waits for it and types it in.
		waitUntil(() -> UserRoutes.lastCode(ZhiyueServer.state(), "13800000002") != null);
		((EditText) bind.findViewById(R.id.text_verify_code)).setText(UserRoutes.lastCode(ZhiyueServer.state(), "13800000002"));
		bind.findViewById(R.id.btn_phone_verify).performClick();
		// 13800000002 belongs to another user, so the screen offers to sign in with that phone and
		// names its owner.
		see(bind, "用该手机号登录");
		see(bind, "悦来小馆老板");
	}

	@Test
	public void theLevelPageShowsTheExperienceToTheNextLevel() throws Exception {
		model().login("13800000001", "123456", null, false, false);
		VipInfoActivityV2 account = accountScreen(userCenter());
		account.findViewById(R.id.lay_user_level).performClick();
		VipExprInfoActivity level = next(account);
		waitUntil(() -> level.findViewById(R.id.lay_body).isShown());

		// Gap 200 = 500 − 300.
		assertEquals("当前经验 300/500", ((TextView) level.findViewById(R.id.text_expr_current)).getText().toString());
		assertEquals("200", ((TextView) level.findViewById(R.id.text_gap)).getText().toString());
	}

	@Test
	public void theBonusForBindingAPhoneShowsOnThePointsPage() throws Exception {
		// With the phone removed, binding is offered; sign-in then uses the name instead of the
		// phone.
		ZhiyueServer.state().user("u1").remove("phone");
		model().login("小悦", "123456", null, false, false);
		VipCenterActivity center = userCenter();
		VipInfoActivityV2 account = accountScreen(center);
		account.findViewById(R.id.phone_root).performClick();
		ShadowActivity.IntentForResult toBind = shadowOf(account).getNextStartedActivityForResult();
		VipBindPhoneActivity bind = show(toBind.intent);
		((EditText) bind.findViewById(R.id.phone_num_new)).setText("13900000009");
		bind.findViewById(R.id.lay_verify_send).performClick();
		waitUntil(() -> UserRoutes.lastCode(ZhiyueServer.state(), "13900000009") != null);
		((EditText) bind.findViewById(R.id.input_verify_code)).setText(UserRoutes.lastCode(ZhiyueServer.state(), "13900000009"));
		bind.findViewById(R.id.btn_phone_verify).performClick();
		// After verification, the password section appears and must be filled before finishing.
		waitUntil(() -> bind.findViewById(R.id.vip_reset_password_manager).isShown());
		((EditText) bind.findViewById(R.id.input_reset_password)).setText("123456");
		((EditText) bind.findViewById(R.id.input_reset_password_confirm)).setText("123456");
		bind.findViewById(R.id.btn_finish).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		// The dialog holds exactly these two texts, in this order.
		assertEquals(List.of("绑定手机", "+20"), texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));

		center.findViewById(R.id.lay_user_score).performClick();
		VipScoreInfoActivity points = next(center);
		waitUntil(() -> points.findViewById(R.id.lay_body).isShown());
		assertEquals("140", ((TextView) points.findViewById(R.id.text_score_current)).getText().toString());
		// Today's 20 matches the +20 bonus shown in the dialog.
		assertEquals("20", ((TextView) points.findViewById(R.id.text_score_today)).getText().toString());
	}

	/**
	 * A linear search by the Vender's name; the first match wins.
	 */
	static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((Vender) list.getAdapter().getItem(i)).getName()))
				return i;
		}
		throw new AssertionError(name + " is not listed");
	}
}
