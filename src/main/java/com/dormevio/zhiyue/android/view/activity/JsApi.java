/*
 * Describes one URL-invoked JS command: a name and a fixed number of parameters that the command
 * is matched against. checkAndInitJsApi must succeed before the parameters are stored, and after
 * that subclasses use them in doJsApi and handle any returned activity results.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Intent;

import com.dormevio.zhiyue.android.utils.StringUtils;

import java.net.URLDecoder;

public abstract class JsApi {

	private static String INVALID_PARAM = "null";

	boolean isInited = false;

	String[] apiParams;

	String apiName;

	int paramCount;

	public JsApi(String name, int count) {
		apiName = name;
		paramCount = count;
	}

	public boolean checkAndInitJsApi(String[] params) {

		if (params != null) {
			String urlApiName = params[0];
			// Matches only when the first piece is this API's name and exactly paramCount pieces
			// follow. For example, ["share","a%20b","c"] with a count of 2 gives the parameters
			// ["a b","c"].
			if (StringUtils.equals(urlApiName, this.apiName)
					&& params.length == paramCount + 1) {

				this.apiParams = new String[paramCount];
				for (int i = 0; i < paramCount; i++) {
					this.apiParams[i] = URLDecoder
							.decode(params[i + 1]);
				}
				// Once set, this flag stays true unless setInited clears it.
				isInited = true;
				
				return true;
			}
		}

		return false;
	}

	public boolean isInited() {
		return isInited;
	}

	public void setInited(boolean isInited) {
		this.isInited = isInited;
	}

	public static String getINVALID_PARAM() {
		return INVALID_PARAM;
	}

	public static void setINVALID_PARAM(String iNVALID_PARAM) {
		INVALID_PARAM = iNVALID_PARAM;
	}

	public String getApiName() {
		return apiName;
	}

	public void setApiName(String apiName) {
		this.apiName = apiName;
	}

	public int getParamCount() {
		return paramCount;
	}

	public void setParamCount(int paramCount) {
		this.paramCount = paramCount;
	}

	public String[] getApiParams() {
		return apiParams;
	}

	public void setApiParams(String[] apiParams) {
		this.apiParams = apiParams;
	}

	/**
	 * Returns "" when no parameters are stored, when the index is out of range, or when the value
	 * is blank, so callers never get null.
	 */
	public String getApiParam(int index) {
		if (apiParams == null) {
			return "";
		}
		if (index >= 0 && index < apiParams.length) {
			return StringUtils.isBlank(apiParams[index]) ? ""
					: apiParams[index];
		} else {
			return "";
		}
	}

	public abstract void doJsApi();

	public abstract void onActivityResult(int requestCode, int resultCode,
			Intent data);
}
