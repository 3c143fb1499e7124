/*
 * Exercises HttpUtils_2 against a local echo server whose reply joins the request method, raw
 * query, app header and body with |. This lets each assertion read back exactly what the client
 * sent. One test checks where fetch puts the parameters for GET and for POST, and that a 404
 * raises HttpException. The other checks that uploadImage sends the file named by a path parameter
 * as a multipart file part, and the other parameters as text fields.
 */
package com.dormevio.zhiyue.android.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpUtils_2Test {

	HttpServer server;
	/**
	 * URL of the echo context on the port the server was given.
	 */
	String base;

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// echoes method, query, the app header and the body
		server.createContext("/echo", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Reads the whole request body; a GET leaves it empty, which gives a trailing | in the
			// reply.
			in.transferTo(body);
			String reply = exchange.getRequestMethod() + "|" + exchange.getRequestURI().getRawQuery() + "|"
					+ exchange.getRequestHeaders().getFirst("app") + "|" + body.toString("UTF-8");
			byte[] bytes = reply.getBytes("UTF-8");
			// HttpServer matches contexts by path prefix, so /echo404 still reaches this handler
			// and is answered with status 404 and the echo body.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("404") ? 404 : 200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void getPutsParamsInTheUrlAndPostInTheBody() throws Exception {
		HttpUtils_2 http = new HttpUtils_2("ua", null);
		// The echoed replies show this handler sending its first argument, 1001, as the app
		// header.
		AuthHandler auth = new SnsAuthHandler("1001", "dev", "1.0", null);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("clipId", "12"));

		assertEquals("GET|clipId=12|1001|", http.fetch(base, params, false, auth).getBody());
		// For POST the query is absent, so string concatenation prints null, and the parameters
		// arrive form-encoded in the body.
		assertEquals("POST|null|1001|clipId=12", http.fetch(base, params, true, auth).getBody());
		try {
			http.fetch(base + "404", params, false, auth);
			fail("a failed request is an HttpException");
		} catch (HttpException expected) {
		}
	}

	@Test
	public void uploadSendsTheLocalFileItselfAndTheOtherParamsAsText() throws Exception {
		File file = File.createTempFile("upload", ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		out.write("JPEGDATA".getBytes("UTF-8"));
		out.close();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The value is a file path: the upload reads that file and sends its bytes under the
		// file's name, as checked below.
		params.add(new BasicNameValuePair("file", file.getAbsolutePath()));
		params.add(new BasicNameValuePair("key", "k1"));

		String body = new HttpUtils_2("ua", null).uploadImage(base, params, null).getBody();
		assertTrue(body, body.startsWith("POST|"));
		assertTrue(body, body.contains("filename=\"" + file.getName() + "\"") && body.contains("JPEGDATA"));
		assertTrue(body, body.contains("name=\"key\"") && body.contains("k1"));
	}
}
