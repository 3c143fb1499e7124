/*
 * Bean for one third-party account binding, holding an id, a name, a url, two boolean state flags
 * and an optional nested Key.
 */
package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 第三方账号：url 为绑定的网址；key 为该应用在第三方的 token（应用 id）与 secret
 */
public class VoVendor {

	String id;
	String name;
	String url;
	/**
	 * binded and expired are independent booleans that both default to false; their getters use
	 * the is prefix, so bean tools see properties named binded and expired.
	 */
	boolean binded;
	boolean expired;
	Key key;

	public VoVendor() {
	}

	/**
	 * Nested bean holding the token and secret pair; the outer object keeps a reference to it,
	 * which stays null unless it is set.
	 */
	public static class Key {
		String token;
		String secret;

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public String getSecret() {
			return secret;
		}

		public void setSecret(String secret) {
			this.secret = secret;
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isBinded() {
		return binded;
	}

	public void setBinded(boolean binded) {
		this.binded = binded;
	}

	public boolean isExpired() {
		return expired;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	public Key getKey() {
		return key;
	}

	public void setKey(Key key) {
		this.key = key;
	}
}
