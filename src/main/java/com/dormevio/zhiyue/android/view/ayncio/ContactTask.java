/*
 * Fetches or updates the user's contact details asynchronously. Both public methods create a
 * one-off ContactTaskBase whose query() calls the user manager. The base class runs it in the
 * background and reports onBegin before the work and handle with either a Contact or an exception
 * afterwards.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Contact;

public class ContactTask {

	public ContactTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public void getContact(ContactCallback callback) {
		new ContactTaskBase() {

			@Override
			protected Contact query() throws Exception {
				return zhiyueModel.getUserManager().contactGet();
			}

		}.setCallback(callback).execute();
	}

	public void updateContact(final String name, final String address, final String phone, ContactCallback callback) {
		new ContactTaskBase() {

			@Override
			protected Contact query() throws Exception {
				return zhiyueModel.getUserManager().contactUpdate(name, address, phone);
			}

		}.setCallback(callback).execute();
	}

	/**
	 * Subclasses supply only query(); callback wiring and error packaging live here.
	 */
	private abstract class ContactTaskBase extends AsyncTask<Void, Void, Result> {

		protected abstract Contact query() throws Exception;

		ContactCallback callback;

		public ContactTaskBase setCallback(ContactCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			// Unlike the other tasks here, the callback fires without a cancellation check.
			if (callback != null) {
				callback.handle(result.e, result.result);
			}
		}

		@Override
		protected Result doInBackground(Void... params) {
			Result result = new Result();
			try {
				result.result = query();
			} catch (DataParserException dataException) {
				// A parser exception whose message is empty is reported as a Contact with four
				// empty fields rather than as an error; any other parser message is passed on as
				// the exception.
				if (dataException.getMessage().equals("")) {
					result.result = new Contact("", "", "", "");
				} else {
					result.e = dataException;
				}
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onBegin();
			}
		}
	}

	public interface ContactCallback {
		void handle(Exception e, Contact result);

		void onBegin();
	}

	class Result {
		Exception e;
		Contact result;
	}

	ZhiyueModel zhiyueModel;
}
