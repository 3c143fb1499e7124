/*
 * Normalizes several server reply types into one code, message and extra string. Each constructor
 * maps the fields of its own source type, and a null source leaves code at 0 with message and
 * extra null.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

/**
 * 网络接口返回-错误代码
 *
 */
public class ActionMessage {

	int code;

	String message;

	String extra;

	public ActionMessage(VoActionResult vo) {
		if (vo != null) {
			code = vo.getResult();
			message = vo.getMessage();
			// The numeric code comes from getResult, while extra takes the string returned by
			// getCode.
			extra = vo.getCode();
		}
	}

	public ActionMessage(VoSendSmsResult vo) {
		if (vo != null) {
			code = vo.getResult();
			message = vo.getMessage();
			// For an SMS reply, extra carries the verify value instead.
			extra = vo.getVerify();
		}
	}

	public ActionMessage(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public ActionMessage(ArticleCommentResult ret) {
		if (ret != null) {
			code = ret.getCode();
			message = ret.getMessage();

			try {
				// Any exception from transforming or writing the comment is dropped, so extra
				// stays null while code and message are still set.
				ArticleComment comment = ArticleBuilder.transform(ret
						.getComment());
				extra = JsonWriter.writeValue(comment);
			} catch (Exception e) {
			}
		}
	}

	public ActionMessage() {
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

}
