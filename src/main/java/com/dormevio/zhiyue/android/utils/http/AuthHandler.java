/*
 * Contract for stamping identity and signature headers onto a request and exposing those values as
 * a map.
 */
package com.dormevio.zhiyue.android.utils.http;

import java.util.HashMap;

import org.apache.http.client.methods.HttpUriRequest;

public interface AuthHandler {

    public void handle(HttpUriRequest req, String contentToSign);

    public HashMap<String, String> getMap();
}
