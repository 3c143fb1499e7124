package com.dormevio.zhiyue.android.view.activity.main;

import static com.dormevio.zhiyue.android.Screens.shownText;
import static com.dormevio.zhiyue.android.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.AppScreenTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StartApp;

public class HomeFeedTest extends AppScreenTestBase {

	@Test
	public void anAdminsDeleteTakesTheRowOffTheHomeFeed() throws Exception {
		model().login("13800000002", "654321", null, false, false);
		View row = shownText(main, "地铁五号线周末延长运营");
		while (!(row.getParent() instanceof ListView))
			row = (View) row.getParent();
		ListView feed = (ListView) row.getParent();
		int position = feed.getPositionForView(row);
		feed.getOnItemLongClickListener().onItemLongClick(feed, row, position, feed.getItemIdAtPosition(position));
		ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();

		waitUntil(() -> !StartApp.texts(main).contains("地铁五号线周末延长运营"));
		assertFalse(StartApp.texts(main).contains("地铁五号线周末延长运营"));
		assertEquals(main.getString(R.string.card_link_delete_success), ShadowToast.getTextOfLatestToast());
	}
}
