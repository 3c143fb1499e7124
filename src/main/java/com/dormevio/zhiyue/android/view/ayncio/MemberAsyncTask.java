/*
 * Starts the account operations (SMS code, verification, password set and change, account
 * creation, binding, confirmation and check) as asynchronous tasks against the model. Each public
 * method builds a fresh task, attaches the caller's callback and executes it, so a task instance
 * is never reused. The verify, set-password, change-password, create and bind operations derive
 * from Task, which calls onBegin before the work and then delivers through one of the two handle
 * overloads. ActionMessageTask fills Result.message; AppStartupTask fills Result.appStartup and
 * overrides delivery to use the AppStartup overload. The SMS and confirm calls use
 * GenericAsyncTask and the check call uses ActionTask, each with its own callback type.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessageWithToken;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.VoSendSmsResult;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

public class MemberAsyncTask {

	final ZhiyueModel zhiyueModel;

	public MemberAsyncTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public interface Callback {
		void onBegin();

		void handle(Exception e, ActionMessage message);

		void handle(Exception e, AppStartup vo);
	}

	/**
	 * Shared base for the callback-driven tasks; setCallback returns the task so construction,
	 * wiring and execute chain in one expression.
	 */
	private abstract class Task extends AsyncTask<Void, Void, Result> {

		Callback callback;

		public Task setCallback(Callback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null)
				callback.onBegin();
		}

		/**
		 * Delivers through the ActionMessage overload; AppStartupTask overrides this to use the
		 * AppStartup overload instead.
		 */
		@Override
		protected void onPostExecute(Result result) {
			if (callback != null)
				callback.handle(result.e, result.message);
		}

	}

	/**
	 * Holds whichever payload the task type fills, plus the error; the other payload field stays
	 * null.
	 */
	public static class Result {
		public ActionMessage message;
		public AppStartup appStartup;
		public Exception e;
	}

	/**
	 * On failure message stays null and e carries the exception; on success e is null.
	 */
	private abstract class ActionMessageTask extends Task {
		@Override
		protected Result doInBackground(Void... params) {
			Result result = new Result();
			try {
				result.message = query();
			} catch (Exception e) {
				e.printStackTrace();
				result.e = e;
			}
			return result;
		}

		protected abstract ActionMessage query() throws Exception;
	}

	private class MemberVerifyTask extends ActionMessageTask {
		final String code;
		final String phone;

		private MemberVerifyTask(String phone, String code) {
			super();
			this.phone = phone;
			this.code = code;
		}

		@Override
		protected ActionMessage query() throws Exception {
			return zhiyueModel.memberVerify(phone, code);
		}
	}

	private class MemberSetPwdTask extends ActionMessageTask {
		final String code;
		final String phone;
		final String password;

		private MemberSetPwdTask(String phone, String code, String password) {
			super();
			this.phone = phone;
			this.code = code;
			this.password = password;
		}

		@Override
		protected ActionMessage query() throws Exception {
			return zhiyueModel.memberSetPwd(phone, code, password);
		}
	}

	private class MemberChgPwdTask extends ActionMessageTask {
		final String old;
		final String password;

		private MemberChgPwdTask(String old, String password) {
			super();
			this.old = old;
			this.password = password;
		}

		@Override
		protected ActionMessage query() throws Exception {
			return zhiyueModel.memberChgPwd(old, password);
		}
	}

	/**
	 * Extends AppStartupTask rather than ActionMessageTask because creation returns an AppStartup,
	 * which the callback receives through the AppStartup handle overload.
	 */
	private class MemberCreateTask extends AppStartupTask {
		final String phone;
		final String nick;
		final String password;
		final String code;
		final String avatar;
		final boolean navi;
		final boolean fixNav;

		private MemberCreateTask(String phone, String nick, String password, String code, String avatar, boolean navi,
				boolean fixNav) {
			super();
			this.phone = phone;
			this.nick = nick;
			this.password = password;
			this.code = code;
			this.avatar = avatar;
			this.navi = navi;
			this.fixNav = fixNav;
		}

		@Override
		protected AppStartup query() throws Exception {
			return zhiyueModel.memberCreate(phone, nick, password, code, avatar, navi, fixNav);
		}
	}

	private class MemberBindTask extends ActionMessageTask {
		final String phone;
		final String nick;
		final String password;
		final String code;
		final String targetId;
		final boolean navi;
		final boolean fixNav;

		private MemberBindTask(String phone, String nick, String password, String code, String targetId, boolean navi,
				boolean fixNav) {
			this.phone = phone;
			this.nick = nick;
			this.password = password;
			this.code = code;
			this.navi = navi;
			this.fixNav = fixNav;
			this.targetId = targetId;
		}

		/**
		 * Narrows the return type to ActionMessageWithToken; the callback still receives it
		 * through the ActionMessage overload.
		 */
		@Override
		protected ActionMessageWithToken query() throws Exception {
			return zhiyueModel.memberBind(phone, nick, password, code, targetId, navi, fixNav);
		}

	}

	/**
	 * Sends an SMS code through GenericAsyncTask; errors are caught inside query and stored in
	 * result.e, and count is set to 1 only when the model call returns.
	 */
	public void memberSendSms(final int type, final String phone, final String check,
			GenericAsyncTask.Callback callback) {
		new GenericAsyncTask<VoSendSmsResult>() {

			@Override
			protected void query(GenericAsyncTask<VoSendSmsResult>.Result result) throws Exception {
				try {
					result.result = zhiyueModel.memberSendSms(type, phone, check);
					result.count = 1;
				} catch (Exception e) {
					result.e = e;
				}

			}
		}.setCallback(callback).execute();
	}

	public void memberSendSms(final int type, final String phone, GenericAsyncTask.Callback callback) {
		// Delegates with an empty check value.
		memberSendSms(type, phone, "", callback);
	}

	/**
	 * Each call creates a new task; the callback gets handle(e, message) with either the verify
	 * response or the error.
	 */
	public void memberVerify(final String phone, final String code, Callback callback) {
		new MemberVerifyTask(phone, code).setCallback(callback).execute();
	}

	public void memberSetPwd(final String phone, final String code, final String password, Callback callback) {
		new MemberSetPwdTask(phone, code, password).setCallback(callback).execute();
	}

	public void memberChgPwd(final String old, final String password, Callback callback) {
		new MemberChgPwdTask(old, password).setCallback(callback).execute();
	}

	public void memberCreate(String phone, String nick, String password, String code, String avatar, boolean navi,
			boolean fixNav, Callback callback) {
		new MemberCreateTask(phone, nick, password, code, avatar, navi, fixNav).setCallback(callback).execute();
	}

	public void memberBind(final String phone, final String nick, final String password, final String code,
			final String targetId, final boolean navi, final boolean fixNav, Callback callback) {
		new MemberBindTask(phone, nick, password, code, targetId, navi, fixNav).setCallback(callback).execute();
	}

	/**
	 * Same pattern as memberSendSms but yields an AppStartup: a returned value sets count to 1, a
	 * thrown exception goes to result.e.
	 */
	public void memberConfirm(final String nick, final String password, final String code, final String avatar,
			final boolean navi, final boolean fixNav, GenericAsyncTask.Callback callback) {
		new GenericAsyncTask<AppStartup>() {

			@Override
			protected void query(GenericAsyncTask<AppStartup>.Result result) throws Exception {
				try {
					result.result = zhiyueModel.memberConfirm(nick, password, code, avatar, navi, fixNav);
					result.count = 1;
				} catch (Exception e) {
					result.e = e;
				}

			}
		}.setCallback(callback).execute();
	}

	/**
	 * Uses ActionTask, so the caller supplies an ActionTask.ActionCallback rather than this
	 * class's Callback.
	 */
	public void memberCheck(final String code, ActionTask.ActionCallback callback) {
		new ActionTask() {

			@Override
			protected ActionMessage query() throws Exception {
				return zhiyueModel.memberCheck(code);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Declared after its subclass MemberCreateTask; Java allows this forward reference inside the
	 * enclosing class.
	 */
	private abstract class AppStartupTask extends Task {
		@Override
		protected Result doInBackground(Void... params) {
			Result result = new Result();
			try {
				result.appStartup = query();
			} catch (Exception e) {
				e.printStackTrace();
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			// Sends the AppStartup and the error; Result.message is never filled for these tasks.
			if (callback != null)
				callback.handle(result.e, result.appStartup);
		}

		protected abstract AppStartup query() throws Exception;

	}
}
