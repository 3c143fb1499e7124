/*
 * Holds the app, device, version, portal and optional token identity and adds them as headers to
 * each request, plus a Sign header when signature content is given. The same values are mirrored
 * into a map for callers that need them outside an HTTP request, such as a web view. setToken
 * keeps that map in step with the token field.
 */
package com.dormevio.zhiyue.android.utils.http;

import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.HashMap;

import org.apache.http.client.methods.HttpUriRequest;

public class SnsAuthHandler implements AuthHandler {

    private String app;
    private String device;
    private String ver;
    private String portal;
	private String token;
	/**
	 * Returned as the live map by getMap, so holders see later setToken changes. Portal is stored
	 * here whenever it is non-null, while handle skips a blank portal.
	 */
	private HashMap<String, String> webviewHeader;

    public SnsAuthHandler(String app, String device, String ver, String portal) {
        this.app = app;
        this.device = device;
        this.ver = ver;
        this.portal = portal;
		this.token = null;
		this.webviewHeader = new HashMap<>(3);
		this.webviewHeader.put("app", app);
		this.webviewHeader.put("device", device);
		this.webviewHeader.put("ver", ver);
		if (portal != null) {
			this.webviewHeader.put("portal", portal);
		}
	}

	/**
	 * A null token removes the map entry. A blank non-null token is stored in the map, but handle
	 * does not send it.
	 */
	public void setToken(String token) {
		this.token = token;
		if (token != null) {
			this.webviewHeader.put("token", token);
		} else {
			this.webviewHeader.remove("token");
		}
    }

    /**
     * Uses addHeader, so calling this twice on the same request adds each header twice.
     */
    public void handle(HttpUriRequest req, String contentToSign) {
        req.addHeader("app", app);
        req.addHeader("device", device);
        req.addHeader("ver", ver);
        if (StringUtils.isNotBlank(portal)) {
            req.addHeader("portal", portal);
        }

        if (StringUtils.isNotBlank(token)) {
            req.addHeader("token", token);
        }

        if (StringUtils.isNotBlank(contentToSign)) {
            req.addHeader("Sign", contentToSign);
        }
    }

	@Override
	public HashMap<String, String> getMap() {
		return webviewHeader;
	}
}
