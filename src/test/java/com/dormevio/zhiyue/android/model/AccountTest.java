/*
 * Drives account flows through the inherited ZhiyueModel against the local server. Codes and
 * scores are read from the server's own state, and each result is checked by reading it back from
 * the server.
 */
package com.dormevio.zhiyue.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.VoUserSign;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.manager.PortalRegionListManager;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegions;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.server.UserRoutes;
import com.dormevio.zhiyue.server.ZhiyueServer;

/** Accounts through ZhiyueModel: sign-up by SMS code, password login, profile, daily sign-in, region. */
public class AccountTest extends ServerTestBase {

	static final String PHONE = "13912345678";

	/** The code the server sent to the phone, as the phone received it. */
	String code(String phone) {
		// This reads the code straight from the server's state, as if it had been received by SMS.
		return UserRoutes.lastCode(ZhiyueServer.state(), phone);
	}

	User remoteUser() throws Exception {
		// REMOTE forces the user to be read from the server, not from a cached copy.
		return model.queryUser(ExcuteType.REMOTE, false, false);
	}

	void loginSeedUser() throws Exception {
		// An auth value of 0 means the login succeeded.
		assertEquals(0, model.login("13800000001", "123456", null, false, false).getAuth());
	}

	@Test
	public void signUpBySmsCodeThenLogOutAndInByPassword() throws Exception {
		assertEquals(0, model.memberSendSms(0, PHONE, "").getResult());
		String code = code(PHONE);
		assertEquals(0, model.memberVerify(PHONE, code).getCode());
		// Creating the account with the verified code also signs the user in.
		AppStartup created = model.memberCreate(PHONE, "新用户", "secret1", code, null, false, false);
		assertEquals(0, created.getAuth());
		assertFalse(model.isUserAnonymous());
		String userId = model.getUserId();
		assertEquals("新用户", remoteUser().getName());

		// After logout the model must report an anonymous user.
		model.logout(null, false, false);
		assertTrue(model.isUserAnonymous());

		assertEquals(0, model.login(PHONE, "secret1", null, false, false).getAuth());
		assertFalse(model.isUserAnonymous());
		// Logging in by password returns the same user id that sign-up created.
		assertEquals(userId, remoteUser().getId());
	}

	@Test
	public void aWrongCodeOrPasswordIsRefused() throws Exception {
		model.memberSendSms(0, PHONE, "");
		// Appending "0" to the real code makes it wrong, so verification must give a non-zero
		// code.
		assertTrue(model.memberVerify(PHONE, code(PHONE) + "0").getCode() != 0);
		// 100: what the login screen shows as 密码不正确
		assertEquals(100, model.login("13800000001", "wrong", null, false, false).getAuth());
		assertTrue(model.isUserAnonymous());
	}

	@Test
	public void editedProfileReadsBack() throws Exception {
		loginSeedUser();
		assertEquals(0, model.updateUserName("小悦悦").getResult());
		assertEquals(0, model.updateUserDesc("周末爱爬山").getCode());
		assertEquals(0, model.updateUserAddr("城北路1号").getResult());
		User read = remoteUser();
		assertEquals("小悦悦", read.getName());
		assertEquals("周末爱爬山", read.getDesc());
		assertEquals("城北路1号", read.getAddr());
	}

	@Test
	public void dailySignInAddsPointsOnce() throws Exception {
		loginSeedUser();
		// The score before signing in is read from the model's user, which the login filled in.
		int before = model.getUser().getScore().getScore();
		VoUserSign sign = model.getUserManager().userSign();
		assertEquals(0, sign.getCode());
		assertEquals(before + sign.getSignScore(), remoteUser().getScore().getScore());
		assertTrue(sign.getSignScore() > 0);
		// A second sign-in on the same day fails with a non-zero code, and the score stays
		// unchanged.
		assertTrue(model.getUserManager().userSign().getCode() != 0);
		assertEquals(before + sign.getSignScore(), remoteUser().getScore().getScore());
	}

	@Test
	public void chosenRegionIsKept() throws Exception {
		loginSeedUser();
		PortalRegionListManager regions = model.getPortalRegionListManager();
		// The nearest region for these coordinates must come first in the list.
		PortalRegions near = regions.loadNew(APP_ID, "", "116.45,39.91", "10");
		assertEquals("城东", near.getItems().get(0).getName());
		regions.portalSetRegion(near.getItems().get(0).getId());
		assertEquals("城东", model.getUser().getRegionName());
		// The region is checked in both the local user and the server's startup answer.
		assertEquals("城东", regions.portalStartup("").getRegion().getName());
	}
}
