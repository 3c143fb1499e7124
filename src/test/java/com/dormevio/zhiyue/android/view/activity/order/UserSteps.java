package com.dormevio.zhiyue.android.view.activity.order;

import static com.dormevio.zhiyue.android.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.android.ZhiyueApplication;

/** What a user does on the shop, order and coupon screens, through the general steps of Screens. */
public class UserSteps {

	/** Starts the server and the app, signs in the buyer and returns the main screen. */
	public static Activity launchSignedIn() throws Exception {
		StartApp.serve();
		Activity main = StartApp.launch(30000);
		((ZhiyueApplication) main.getApplication()).getZhiyueModel().login("13800000001", "123456", null, false, false);
		return main;
	}

	/** Side menu 生活服务, then 好店: the list of shops. */
	public static Activity shops(Activity main) throws Exception {
		menu(main);
		tap(main, "生活服务");
		Activity services = next(main);
		tap(services, "好店");
		return next(services);
	}

	/** The shop page of 悦来小馆, opened from the list of shops. */
	public static Activity shop(Activity main) throws Exception {
		Activity shops = shops(main);
		tap(shops, "悦来小馆");
		Activity shop = next(shops);
		// Waits for the products to load, so callers can tap them by name straight away.
		waitUntil(shows(shop, "招牌牛肉面"));
		return shop;
	}

	/** Puts a bowl of noodles in the cart and orders it, paying on delivery: the order's page. */
	public static OrderPlacedDetailActivity order(Activity main) throws Exception {
		Activity shop = shop(main);
		// One tap on + puts one bowl in the cart.
		tap(shop, "+");
		tap(shop, "选好了");
		Activity confirm = next(shop);
		type(confirm, R.id.edit_address, "城南路1号");
		tap(confirm, "选好了");
		// The order screen opens only after the confirm screen finishes and the main looper has
		// drained. Calling next() before that would miss it.
		waitUntil(new Condition() {
			public boolean holds() {
				return shadowOf(Looper.getMainLooper()).isIdle() && confirm.isFinishing();
			}
		});
		final OrderPlacedDetailActivity detail = next(confirm);
		// The order id row is empty until the server's answer arrives. Callers read it as soon as
		// this returns.
		waitUntil(new Condition() {
			public boolean holds() {
				return ((TextView) detail.findViewById(R.id.order_id).findViewById(R.id.menu_content)).length() > 0;
			}
		});
		return detail;
	}

	/** The side menu's user header: the user centre. */
	public static Activity mine(Activity main) throws Exception {
		// The side menu must be open before its header can be clicked.
		menu(main);
		main.findViewById(R.id.menu_header).performClick();
		return next(main);
	}
}
