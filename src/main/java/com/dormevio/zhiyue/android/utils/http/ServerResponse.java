/*
 * Holds the status, headers and raw body of one response, and decodes the body on demand as UTF-8
 * text or as a Bitmap.
 */
package com.dormevio.zhiyue.android.utils.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

/**
 * 一次请求的结果：状态码、响应头和内容
 */
public class ServerResponse {

	final int code;
	final Header[] headers;
	/**
	 * Null when the body was streamed to an OutputStream or the response had no entity.
	 */
	final byte[] binary;

	public ServerResponse(int code, Header[] headers, byte[] binary) {
		this.code = code;
		this.headers = headers;
		this.binary = binary;
	}

	public int getCode() {
		return code;
	}

	public Header[] getHeaders() {
		return headers;
	}

	public byte[] getBinary() {
		return binary;
	}

	public String getBody() {
		if (binary == null)
			return null;
		try {
			return new String(binary, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform charset, though Java always supports UTF-8.
			return new String(binary);
		}
	}

	public Bitmap getBitmap() {
		if (binary == null || binary.length == 0)
			return null;
		// decodeByteArray returns null when the bytes are not an image format Android can read.
		return BitmapFactory.decodeByteArray(binary, 0, binary.length);
	}
}
