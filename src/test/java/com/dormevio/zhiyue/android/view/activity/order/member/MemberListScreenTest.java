/*
 * Checks the shop owner's member list for shop s1. seed marks the shop as running a membership and
 * lists u1 (小悦) among its members. membersOfTheShop signs in as the owner and walks the user
 * centre, created orders, the shop, member management and the member list, and returns only once
 * 小悦 is shown. The tests then read the join day and check that the single member is not repeated
 * or paged.
 */
package com.dormevio.zhiyue.android.view.activity.order.member;

import static com.dormevio.zhiyue.android.Screens.*;
import static com.dormevio.zhiyue.android.view.activity.order.UserSteps.mine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

import android.app.Activity;

import com.dormevio.zhiyue.android.AppScreenTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.server.ZhiyueServer;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class MemberListScreenTest extends AppScreenTestBase {

	@Override
	protected void seed() {
		// the shop runs a membership that 小悦 joined
		ObjectNode shop = ZhiyueServer.state().find("shops", "id", "s1");
		shop.put("member", 1).put("memberIntro", "会员九折");
		shop.putArray("members").add("u1");
	}

	@Test
	public void theOwnerSeesTheDayAMemberJoined() throws Exception {
		final Activity members = membersOfTheShop();
		// The join day is expected to show as today's date on the test machine, formatted
		// yyyy-MM-dd.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
		assertTrue(StartApp.texts(members).toString(), StartApp.texts(members).toString().contains(today));
	}

	@Test
	public void theOnlyMemberIsListedOnceWithNoMoreToLoad() throws Exception {
		final Activity members = membersOfTheShop();
		// No row with the string resource more means nothing is left to load, and a frequency of 1
		// means 小悦 appears only once.
		assertNull(StartApp.texts(members).toString(), shownText(members, main.getString(R.string.more)));
		assertEquals(1, Collections.frequency(StartApp.texts(members), "小悦"));
	}

	/** The shop owner opens his shop's member list from his own page; it shows 小悦. */
	Activity membersOfTheShop() throws Exception {
		model().login("13800000002", "654321", null, false, false);
		Activity center = mine(main);
		center.findViewById(R.id.createdOrders).performClick();
		final Activity shops = next(center);
		// The owner's shop list fills in after the screen opens, so the row is waited for before
		// it is pressed.
		waitUntil(() -> shownText(shops, "悦来小馆") != null);
		press(shownText(shops, "悦来小馆"));
		Activity shop = next(shops);
		shop.findViewById(R.id.lay_member_manage).performClick();
		Activity portal = next(shop);
		portal.findViewById(R.id.lay_member).performClick();
		final Activity members = next(portal);
		waitUntil(() -> shownText(members, "小悦") != null);
		return members;
	}
}
