/*
 * Wraps HttpUtils_2 so callers can fetch text, JSON-mapped objects, bitmaps, binaries and streams,
 * and upload audio, images or raw streams. Every request passes the shared AuthHandler so it
 * carries identity headers. The typed getters go through getContent and hand the body to the
 * injected JsonParser. Responses from URLs under ZhiyueUrl.baseUrl() also drive two shared atomic
 * flags: isVip tracks whether the server still grants vip, and isVipBaned latches once a grant is
 * lost until resetVipBined clears it. Each ZhiyueUrl.Url overload resolves getUrl1() and delegates
 * to the String form.
 */
package com.dormevio.zhiyue.android.utils.http;

import android.graphics.Bitmap;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.net.UserAgentFormater;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.utils.MD5String;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;

public class ContentFetcher {

	/**
	 * Starts from the constructor's checkVip, can be set by setIsVip, and is updated by resetVip
	 * after base-URL fetches.
	 */
	volatile AtomicBoolean isVip;
	/**
	 * Set true by resetVip when it revokes vip; cleared only through resetVipBined.
	 */
	volatile AtomicBoolean isVipBaned;
	final HttpUtils_2 httpUtils;
	final JsonParser jsonParser;
	final AuthHandler authHandler;
	/**
	 * Empty list sent in place of a null params argument by getContent, uploadAudio and
	 * uploadImage.
	 */
	final ArrayList<NameValuePair> defaultParams = new ArrayList<NameValuePair>(0);

	/**
	 * authKey is the lowercase MD5 of the fixed prefix followed by app, device, the formatted user
	 * agent and secret. With a null or blank secret it stays null, and HttpUtils_2 receives null.
	 * The ver argument only feeds the user agent, while cuttVersion is what SnsAuthHandler sends
	 * as its ver header.
	 */
	public ContentFetcher(String app, String device, String ver, String cuttVersion, String portal, JsonParser jsonParser, boolean checkVip, boolean isVipBaned, String secret) {
		this.authHandler = new SnsAuthHandler(app, device, cuttVersion, portal);
		this.jsonParser = jsonParser;
		this.isVip = new AtomicBoolean(checkVip);
		this.isVipBaned = new AtomicBoolean(isVipBaned);
		String userAgent = UserAgentFormater.format(app + "", ver);
		String authKey = null;
		if (StringUtils.isNotBlank(secret)) {
			authKey = MD5String.getMD5Low("api.example" + app + device + userAgent + secret);
		}
		httpUtils = new HttpUtils_2(userAgent, authKey);
	}

	public AuthHandler getAuthHandler() {
		return authHandler;
	}
	
	/**
	 * Only forwards to HttpUtils_2; this class does not rebuild authKey, which was hashed from the
	 * constructor's user agent.
	 */
	public void resetUserAgent(String userAgent) {
		this.httpUtils.setUserAgent(userAgent);
	}
	
	public void setIsVip(boolean isVip) {
		this.isVip.set(isVip);
	}
	
	public boolean isVipBaned() {
		return isVipBaned.get();
	}
	
	/**
	 * Clears the ban latch; a no-op when it is already false.
	 */
	public void resetVipBined() {
		isVipBaned.compareAndSet(true, false);
	}
	
	public String getContent(ZhiyueUrl.Url url, List<NameValuePair> params, boolean autoLogParam) throws HttpException {

		return getContent(url.getUrl1(), params, autoLogParam);
	}
	
	public <T> List<T> getArray(ZhiyueUrl.Url url, List<NameValuePair> params, boolean autoLogParam, Class<T> clz) throws HttpException, DataParserException {
		String content = getContent(url, params, autoLogParam);
		return jsonParser.getArray(content, clz);
	}
	
	/**
	 * JsonParser.getValue also rejects a body that does not start with '{', so this throws
	 * DataParserException for array or non-JSON responses.
	 */
	public <T> T getValue(ZhiyueUrl.Url url, List<NameValuePair> params, boolean autoLogParam, Class<T> clz) throws HttpException, DataParserException {
		String content = getContent(url, params, autoLogParam);
		return jsonParser.getValue(content, clz);
	}

	public String getContent(String url, List<NameValuePair> params,
			boolean autoLogParam) throws HttpException {
		ServerResponse response = httpUtils.fetch(url, params == null ? defaultParams : params, autoLogParam,
				authHandler);
		// Only base-URL responses can change the vip flags; other hosts never touch them. Example:
		// a base-URL response with no vip header while isVip is true flips isVip to false and
		// isVipBaned to true.
		if (url.startsWith(ZhiyueUrl.baseUrl())) {
			resetVip(response);
		}
		return response.getBody();
	}

	public String uploadAudio(ZhiyueUrl.Url url, List<NameValuePair> params) throws HttpException {
		return uploadAudio(url.getUrl1(), params);
	}
	
	public String uploadAudio(String url, List<NameValuePair> params) throws HttpException {
		ServerResponse serverResponse = httpUtils.uploadAudio(url, params == null ? defaultParams : params,
				authHandler);
		return serverResponse.getBody();
	}

	public String uploadImage(ZhiyueUrl.Url url, List<NameValuePair> params) throws HttpException {
		return uploadImage(url.getUrl1(), params);
	}

	public String uploadImage(String url, List<NameValuePair> params) throws HttpException {
		ServerResponse response = httpUtils.uploadImage(url, params == null ? defaultParams : params,
				authHandler);
		return response.getBody();
	}

	public String postStream(ZhiyueUrl.Url url, List<NameValuePair> params, InputStream is)
			throws HttpException {
		return postStream(url.getUrl1(), params, is);
	}

	/**
	 * params is passed through as given here, not swapped for defaultParams as the other upload
	 * paths do.
	 */
	public String postStream(String url, List<NameValuePair> params, InputStream is) throws HttpException {
		ServerResponse response = httpUtils.postStream(url, params, null, null, authHandler, is);
		return response.getBody();
	}

	public Bitmap getBitmap(ZhiyueUrl.Url url) throws HttpException {

		return getBitmap(url.getUrl1());
	}

	public Bitmap getBitmap(String url) throws HttpException {

		ServerResponse response = httpUtils.fetchBitmap(url, authHandler);
		return response.getBitmap();
	}
	
	/**
	 * Writes the body to os through HttpUtils_2 and returns true only for status 200; any other
	 * code returns false.
	 */
	public boolean getStream(final String url, final OutputStream os,
			final HttpUtils_2.GetStreamCallback callback) throws HttpException {

		ServerResponse response = httpUtils.fetchStream(url, authHandler, os, callback);
		int code = response.getCode();
		return code == HttpStatus.SC_OK;
	}

	public byte[] getBinary(String url) throws HttpException {

		ServerResponse response = httpUtils.fetchBinary(url, authHandler);
		return response.getBinary();
	}

	public byte[] getBinary(ZhiyueUrl.Url url) throws HttpException {

		ServerResponse response = httpUtils.fetchBinary(url.getUrl1(), authHandler);
		return response.getBinary();
	}

	// A "vip" header leaves the state as is unless it is "1"; without it the vip flag is revoked.
	private void resetVip(ServerResponse response) {
		// A null response or null header array counts as having no vip header. The loop stops at
		// the first header named vip, ignoring case.
		if (response != null) {
			Header[] headers = response.getHeaders();
			if (headers != null) {
				for (Header header : headers) {
					String name = header.getName();
					String value = header.getValue();
					if (name.equalsIgnoreCase("vip")) {
						if (value.equalsIgnoreCase("1")) {
							isVip.compareAndSet(false, true);
						}
						return;
					}
				}
			}
		}
		// Reached only when no vip header was found. Only a true-to-false change of isVip sets the
		// ban, so later responses without the header do not set it again after resetVipBined.
		if (isVip.compareAndSet(true, false)) {
			isVipBaned.compareAndSet(false, true);
		}
	}
}
