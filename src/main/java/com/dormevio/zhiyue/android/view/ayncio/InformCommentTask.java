/*
 * Reports a comment by sending commentId and type through ZhiyueModel.infoComment in the
 * background. The result code goes to the callback set with setCallbak.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.content.Context;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import org.apache.http.HttpException;

public class InformCommentTask extends AsyncTask<Void, Void, Integer> {

	public interface Callbak {
		void handle(Integer resultCode);
	}

	ZhiyueModel zhiyueModel;
	Context context;
	int type;
	String commentId;
	Callbak callbak;

	public InformCommentTask setCallbak(Callbak callbak) {
		this.callbak = callbak;
		return this;
	}

	public InformCommentTask(Context context, String commentId, int type,
			ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
		this.context = context;
		this.type = type;
		this.commentId = commentId;
	}

	/**
	 * 0-成功 -1-错误
	 */
	@Override
	protected Integer doInBackground(Void... params) {
		// Only a non-null reply with code 0 gives 0. A null reply, any other code, or a
		// DataParserException or HttpException all fall through to -1.
		try {
			ActionMessage info = zhiyueModel.infoComment(commentId, type);
			if (info != null)
				if (info.getCode() == 0)
					return 0;
		} catch (DataParserException | HttpException ignored) {
		}
		return -1;
	}

	@Override
	protected void onPostExecute(Integer resultCode) {
		super.onPostExecute(resultCode);
		if (callbak != null) {
			callbak.handle(resultCode);
		}
	}

}
