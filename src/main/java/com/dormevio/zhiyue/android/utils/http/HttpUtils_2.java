/*
 * Wraps one pooled Apache HttpClient. Each public method builds a GET or POST and hands it to
 * execute. execute sets the user agent and lets the AuthHandler add headers with a signature
 * computed from the request's query text. It then runs the request and either buffers the whole
 * body or streams it into the caller's OutputStream. Buffered calls throw HttpException on any
 * status other than 200, while streamed calls return the status for the caller to check. I/O
 * failures abort the request and are rethrown as HttpException.
 */
package com.dormevio.zhiyue.android.utils.http;

import com.dormevio.zhiyue.android.utils.IOUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.MD5String;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 基于 Apache HttpClient 的请求：GET/POST 表单、文件上传、流的上传和下载。
 * 每个请求都交给 AuthHandler 加上应用、设备、令牌等请求头；设置了 authKey 时附带签名。
 */
@SuppressWarnings("deprecation")
public class HttpUtils_2 {

	private static final String TAG = "HttpUtils_2";
	private static final String CHARSET = "UTF-8";
	/**
	 * In milliseconds: 15 s to connect, and 30 s of socket inactivity before a read fails.
	 */
	private static final int CONNECTION_TIMEOUT = 15000;
	private static final int SO_TIMEOUT = 30000;
	/**
	 * Chunk size for streamed downloads; progress is reported once per chunk read.
	 */
	private static final int BUFFER_SIZE = 8192;
	/** 上传时值为本地文件路径的参数 */
	private static final String PARAM_FILE = "file";
	private static final String PARAM_DATA = "data";

	public interface GetStreamCallback {
		void onUpdateProgress(int size, int completeSize);
	}

	private final DefaultHttpClient client;
	private final String authKey;
	/**
	 * Volatile so that a setUserAgent call from another thread is seen by the next request.
	 */
	private volatile String userAgent;

	public HttpUtils_2(String userAgent, String authKey) {
		this.userAgent = userAgent;
		this.authKey = authKey;
		// The pooling connection manager lets several threads share this one client.
		this.client = new DefaultHttpClient(new PoolingClientConnectionManager());
		// 按系统的代理设置走代理；ProxySelector 为 null 时每次请求取当时的 ProxySelector.getDefault()
		client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), null));
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * @param post true 时以 POST 表单提交参数，否则参数拼在 URL 上 GET
	 */
	public ServerResponse fetch(String url, List<NameValuePair> params, boolean post, AuthHandler auth)
			throws HttpException {
		// Encoded once and used both as the GET query and as the signed content, so the signature
		// covers the same parameter text the server receives. Null or empty params give an empty
		// string.
		String query = params == null || params.isEmpty() ? "" : URLEncodedUtils.format(params, CHARSET);
		HttpUriRequest request;
		if (post) {
			HttpPost httpPost = new HttpPost(url);
			// With null params, a POST goes out with no body.
			if (params != null) {
				httpPost.setEntity(new UrlEncodedFormEntity(params, Charset.forName(CHARSET)));
			}
			request = httpPost;
		} else {
			request = new HttpGet(appendQuery(url, query));
		}
		return execute(request, auth, query, null, null);
	}

	public ServerResponse uploadImage(String url, List<NameValuePair> params, AuthHandler auth) throws HttpException {
		return upload(url, params, auth, ContentType.create("image/jpeg"));
	}

	public ServerResponse uploadAudio(String url, List<NameValuePair> params, AuthHandler auth) throws HttpException {
		return upload(url, params, auth, ContentType.create("audio/amr"));
	}

	/**
	 * multipart 上传；file/data 参数的值是本地文件路径时作为文件上传
	 */
	private ServerResponse upload(String url, List<NameValuePair> params, AuthHandler auth, ContentType fileType)
			throws HttpException {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setCharset(Charset.forName(CHARSET));
		ContentType text = ContentType.create("text/plain", CHARSET);
		// params must not be null here. Only the file and data parameters are checked against the
		// filesystem. If the path does not name an existing regular file, the value is sent as
		// text.
		for (NameValuePair pair : params) {
			String name = pair.getName();
			File file = PARAM_FILE.equals(name) || PARAM_DATA.equals(name) ? new File(pair.getValue()) : null;
			if (file != null && file.isFile()) {
				builder.addBinaryBody(name, file, fileType, file.getName());
			} else {
				builder.addTextBody(name, pair.getValue(), text);
			}
		}
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(builder.build());
		// The signature covers the encoded name/value pairs, including file paths, but not the
		// file bytes.
		return execute(httpPost, auth, URLEncodedUtils.format(params, CHARSET), null, null);
	}

	/**
	 * 把输入流作为请求体 POST，参数拼在 URL 上
	 */
	public ServerResponse postStream(String url, List<NameValuePair> params, String contentType,
			String contentEncoding, AuthHandler auth, InputStream is) throws HttpException {
		String query = params == null || params.isEmpty() ? "" : URLEncodedUtils.format(params, CHARSET);
		HttpPost httpPost = new HttpPost(appendQuery(url, query));
		// Length -1 sends the stream with unknown length. The stream is read while the request
		// runs.
		InputStreamEntity entity = new InputStreamEntity(is, -1);
		if (contentType != null) {
			entity.setContentType(contentType);
		}
		if (contentEncoding != null) {
			entity.setContentEncoding(contentEncoding);
		}
		httpPost.setEntity(entity);
		return execute(httpPost, auth, query, null, null);
	}

	/**
	 * Same request as fetchBinary; decoding is left to ServerResponse.getBitmap.
	 */
	public ServerResponse fetchBitmap(String url, AuthHandler auth) throws HttpException {
		return fetchBinary(url, auth);
	}

	public ServerResponse fetchBinary(String url, AuthHandler auth) throws HttpException {
		// No content is passed for signing, so the signature is the hash of authKey alone.
		return execute(new HttpGet(url), auth, null, null, null);
	}

	/**
	 * 下载到输出流，边下载边报告进度；返回的结果里只有状态码和响应头
	 */
	public ServerResponse fetchStream(String url, AuthHandler auth, OutputStream os, GetStreamCallback callback)
			throws HttpException {
		return execute(new HttpGet(url), auth, null, os, callback);
	}

	private ServerResponse execute(HttpUriRequest request, AuthHandler auth, String content, OutputStream os,
			GetStreamCallback callback) throws HttpException {
		if (userAgent != null) {
			request.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
		}
		if (auth != null) {
			// Runs before sending so the handler can add headers. sign returns null when no
			// authKey was given.
			auth.handle(request, sign(content));
		}
		try {
			HttpResponse response = client.execute(request);
			int code = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			byte[] body = null;
			if (entity != null) {
				InputStream in = entity.getContent();
				try {
					if (os != null) {
						if (code == HttpStatus.SC_OK) {
							// Copied only on 200; other statuses write nothing to os.
							// getContentLength is -1 when the server sends no length, and that
							// turns progress callbacks off.
							copy(in, os, (int) entity.getContentLength(), callback);
						}
					} else {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						IOUtils.copy(in, out);
						body = out.toByteArray();
					}
				} finally {
					// Closing the content stream releases the pooled connection, and it runs even
					// when copying fails.
					IOUtils.closeQuietly(in);
				}
			}
			// Buffered calls treat anything but 200 as failure, even other 2xx codes such as 204.
			// Streamed calls return the code instead.
			if (os == null && code != HttpStatus.SC_OK) {
				throw new HttpException("HTTP " + code + " " + request.getURI());
			}
			return new ServerResponse(code, response.getAllHeaders(), body);
		} catch (IOException e) {
			// Aborting drops the connection, so a half-read response is not handed back to the
			// pool.
			request.abort();
			Log.d(TAG, "request " + request.getURI() + " failed: " + e.getMessage());
			// Some IOExceptions carry no message, so toString is used in that case.
			throw new HttpException(e.getMessage() == null ? e.toString() : e.getMessage(), e);
		}
	}

	private static void copy(InputStream in, OutputStream os, int size, GetStreamCallback callback)
			throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int complete = 0;
		int n;
		while ((n = in.read(buffer)) != -1) {
			os.write(buffer, 0, n);
			complete += n;
			// No progress is reported when size is 0 or -1. Example: a 20000-byte body read in
			// full 8192-byte chunks reports 8192, 16384 and 20000.
			if (callback != null && size > 0) {
				callback.onUpdateProgress(size, complete);
			}
		}
		os.flush();
	}

	/**
	 * Lower-case MD5 of authKey followed by the content. Example: key k and query a=1&b=2 hash the
	 * text ka=1&b=2. Null content hashes the key alone.
	 */
	private String sign(String content) {
		if (authKey == null) {
			return null;
		}
		return MD5String.getMD5Low(authKey + (content == null ? "" : content));
	}

	private static String appendQuery(String url, String query) {
		if (StringUtils.isBlank(query)) {
			return url;
		}
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
	}
}
