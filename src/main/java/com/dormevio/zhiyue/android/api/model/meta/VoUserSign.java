/*
 * Bundles a sign response's integer code, message and signScore with a nested VoScore for the
 * user; the nested object is null until set.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class VoUserSign {
	VoScore userScore;
	int code;
	int signScore;
	String message;

	public VoScore getUserScore() {
		return userScore;
	}

	public void setUserScore(VoScore userScore) {
		this.userScore = userScore;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getSignScore() {
		return signScore;
	}

	public void setSignScore(int signScore) {
		this.signScore = signScore;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
