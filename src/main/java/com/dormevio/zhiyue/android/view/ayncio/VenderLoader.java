/*
 * Refreshes the current user and returns the model's vendor list on a background task. Static
 * helpers use this to run binding, admin and anonymous checks when user data is absent. Each check
 * reads the cached Vendors or User, and when that is missing it starts a VenderLoader. Its
 * callback re-runs the same check with one fewer retry, so the data is re-read from the model
 * after the reload.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;

import java.io.IOException;

import org.apache.http.HttpException;

public class VenderLoader extends AsyncTask<Void, Void, Vendors> {

	static final String TAG = "VenderLoader";

	public interface Callbak {

		void handle(Vendors vendors);
	}

	final ZhiyueModel zhiyueModel;

	Callbak callbak;

	final ExcuteType type;

	boolean isNav;

	boolean fixNav;

	public VenderLoader(ZhiyueModel zhiyueModel, ExcuteType type,
			final boolean isNav, final boolean fixNav) {
		this.zhiyueModel = zhiyueModel;
		this.type = type;
		this.isNav = isNav;
		this.fixNav = fixNav;
	}
	
	public interface AnonymousCheckCallback2{
		void onNotAnonymous(Object context);
		
		int getAnonymousRequestCode(Object context);
	}
	
	public interface VipCheckCallback2{
		void onVip(Object context);
		
		int getNotVipRequestCode();
	}
	
	public interface AnonymousCheckCallback{
		void onAnonymous(Object context);
		
		void onNotAnonymous(Object context);
	}
	
	public interface AdminCheckCallback2{
		void onAdmin(Object context);
		
		int getNotAdminRequestCode();
	}

	public interface AdminCheckCallback{
		void onAdmin(Object context);
		
		void onNotAdmin(Object context);
	}
	
	public interface UserBindedCallback{
		void onBinded(Object context);
	}
	
	public interface UserNotBindCallback{
		void onNotBinded();
	}
	
	public interface VipCheckCallback{
		void onVip(Object context);
		
		void onNotVip(Object context);
	}
	
	public interface CheckCallback2{
		void onBinded(Object context);
		
		int getNotBindRequestCode();
	}
	
	public interface CheckCallbak {
		void onBinded(Object context);
		void onNotBinded(Object context);
	}
	
	/**
	 * Adapts the request-code callback form. A signed-in user goes straight to onNotAnonymous, and
	 * an anonymous user is sent to VipLoginActivity.
	 */
	public static void checkAnonymous(final ZhiyueModel zhiyueModel,
			final Activity activity, final AnonymousCheckCallback2 bindedCallbak,
			final Object context, final boolean isNav, final boolean fixNav) {
		AnonymousCheckCallback callbak = new AnonymousCheckCallback() {

			@Override
			public void onNotAnonymous(Object context) {
				bindedCallbak.onNotAnonymous(context);
			}

			@Override
			public void onAnonymous(Object context) {
				// The request code comes from the caller, so its onActivityResult can recognise
				// the login result.
				VipLoginActivity.startForResult(activity, bindedCallbak.getAnonymousRequestCode(context));
			}
		};
		checkAnonymous(zhiyueModel, callbak, context, isNav, fixNav);
	}
	
	public static void checkAdmin(final ZhiyueModel zhiyueModel, AdminCheckCallback callbak,
			final Object context, final boolean isNav, final boolean fixNav) {
		// A retry count of 1 allows up to two reloads, traced at 1 and then at 0, before the check
		// gives up at -1.
		checkAdmin(zhiyueModel, ExcuteType.LOCAL_FIRST, 1, callbak, context, isNav, fixNav);
	}
	
	public static void checkAnonymous(final ZhiyueModel zhiyueModel, AnonymousCheckCallback callbak,
			final Object context, final boolean isNav, final boolean fixNav) {
		checkAnonymous(zhiyueModel, ExcuteType.LOCAL_FIRST, 1, callbak, context, isNav, fixNav);
	}

	/**
	 * Decides on the cached vendor list. The vendors argument of the reload callback is ignored,
	 * and the recursive call reads the model again.
	 */
	public static void check(final ZhiyueModel zhiyueModel,
			final String venderId, final ExcuteType type, final int retryTimes,
			final CheckCallbak callbak, final Object context,
			final boolean isNav, final boolean fixNav) {
		Vendors vendors = zhiyueModel.getVendors();
		if (vendors != null) {
			final Vender vender = vendors.getVendor(venderId);
			// A missing vendor entry counts as not bound, the same as an entry that is not bound.
			if(vender != null && vender.isBinded()){
				callbak.onBinded(context);
			}else {
				Log.d(TAG, "has not bind sns, go to bind sns");
				callbak.onNotBinded(context);
			}
		} else if (retryTimes >= 0) {
			Log.d(TAG, "onLike, vender is null, retry load vender, times = "
					+ retryTimes);
			new VenderLoader(zhiyueModel, type, isNav, fixNav)
					.setCallbak(new Callbak() {

						@Override
						public void handle(Vendors vendors) {
							VenderLoader.check(zhiyueModel, venderId, type,
									retryTimes - 1, callbak, context, isNav, fixNav);
						}
					}).execute();
		}
	}

	public static boolean checkBlocked(User user, Context activity) {
		// A blockComment value of 1 shows a notice and returns true, and the caller should then
		// stop the action. A null user counts as not blocked.
		if (user != null && user.getBlockComment() == 1) {
			Notice.notice(activity,
					"你已被列入应用黑名单，不能发言");
			return true;
		}
		return false;
	}
	
	public static void checkAdmin(final ZhiyueModel zhiyueModel,
			final ExcuteType type, final int retryTimes,
			final AdminCheckCallback callbak, final Object context,
			final boolean isNav, final boolean fixNav) {
		// The reload is only used to refresh the user through queryUser, and the vendor result is
		// ignored. With retryTimes 1 a missing user gives two reload attempts, and after that no
		// callback fires.
		User user = zhiyueModel.getUser();
		if (user != null) {
			if(user.isAdmin()){
				callbak.onAdmin(context);
			}else {
				Log.d(TAG, "has not bind sns, go to bind sns");
				callbak.onNotAdmin(context);
			}
		} else if (retryTimes >= 0) {
			Log.d(TAG, "onLike, vender is null, retry load vender, times = "
					+ retryTimes);
			new VenderLoader(zhiyueModel, type, isNav, fixNav)
					.setCallbak(new Callbak() {

						@Override
						public void handle(Vendors vendors) {
							VenderLoader.checkAdmin(zhiyueModel,
									type, retryTimes - 1, callbak, context, isNav, fixNav);
						}
					}).execute();
		}
	}
	
	public static void checkAnonymous(final ZhiyueModel zhiyueModel,
			final ExcuteType type, final int retryTimes,
			final AnonymousCheckCallback callbak, final Object context,
			final boolean isNav, final boolean fixNav) {
		// Follows the same retry pattern as checkAdmin. A non-null user that is not anonymous
		// reaches onNotAnonymous.
		User user = zhiyueModel.getUser();
		if (user != null) {
			if(!user.isAnonymous()){
				callbak.onNotAnonymous(context);
			}else {
				Log.d(TAG, "has not bind sns, go to bind sns");
				callbak.onAnonymous(context);
			}
		} else if (retryTimes >= 0) {
			Log.d(TAG, "onLike, vender is null, retry load vender, times = "
					+ retryTimes);
			new VenderLoader(zhiyueModel, type, isNav, fixNav)
					.setCallbak(new Callbak() {

						@Override
						public void handle(Vendors vendors) {
							VenderLoader.checkAnonymous(zhiyueModel,
									type, retryTimes - 1, callbak, context, isNav, fixNav);
						}
					}).execute();
		}
	}

	@Override
	protected Vendors doInBackground(Void... params) {
		try {
			// Querying the user is what refreshes the vendor list. Its return value is not used,
			// and the vendors are then read back from the model.
			zhiyueModel.queryUser(type, isNav, fixNav);
			return zhiyueModel.getVendors();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (DataParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NetworkUnusableException e) {
			e.printStackTrace();
		}
		// Any of the four handled failure types ends with a null result. The callback still runs
		// with null, so the retry chain continues.
		return null;
	}

	@Override
	protected void onPostExecute(Vendors vendors) {
		super.onPostExecute(vendors);
		// The callback runs on the main thread after the load, whether or not vendors is null.
		if (callbak != null)
			callbak.handle(vendors);
	}

	public VenderLoader setCallbak(Callbak callbak) {
		this.callbak = callbak;
		return this;
	}
}
