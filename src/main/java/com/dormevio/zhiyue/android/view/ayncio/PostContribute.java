/*
 * Posts a contribution of text and an image ID through the model on a background thread and hands
 * the resulting ActionMessage to an optional callback. Network and parse failures become
 * ActionMessage values with codes -1 and -2 instead of being passed on as exceptions, so the
 * callback receives a single message argument.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

import org.apache.http.HttpException;

public class PostContribute extends AsyncTask<Void, Void, ActionMessage> {

	final ZhiyueModel zhiyueModel;
	final String imageId;
	final String text;

	Callback callback;

	public interface Callback {
		void handle(ActionMessage message);
	}

	public PostContribute(ZhiyueModel zhiyueModel, String imageId, String text) {
		this.zhiyueModel = zhiyueModel;
		this.imageId = imageId;
		this.text = text;
	}

	public PostContribute setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected ActionMessage doInBackground(Void... params) {
		ActionMessage message = null;
		try {
			// The model takes the text before the image ID, the reverse of this class's
			// constructor order.
			message = zhiyueModel.postContribute(text, imageId, "");
		} catch (HttpException e) {
			e.printStackTrace();
			message = new ActionMessage(-1, "网络错误");

		} catch (DataParserException e) {
			e.printStackTrace();
			message = new ActionMessage(-2, "数据错误");
		}
		return message;
	}

	@Override
	protected void onPostExecute(ActionMessage result) {
		super.onPostExecute(result);
		if (callback != null)
			callback.handle(result);
	}

}
