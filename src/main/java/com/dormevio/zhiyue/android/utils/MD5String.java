/*
 * Hashes the UTF-8 bytes of a string with MD5 and writes each byte as two hex digits, giving 32
 * characters. getMD5Low lowercases that result.
 */
package com.dormevio.zhiyue.android.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串的 MD5，十六进制表示
 */
public class MD5String {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** 大写十六进制 */
	public static String getMD5(String source) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(source.getBytes("UTF-8"));
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// The high nibble comes first. Masking with 0x0f after the shift removes sign
				// extension, so byte 0xA5 gives "A" then "5".
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 小写十六进制 */
	public static String getMD5Low(String source) {
		return getMD5(source).toLowerCase();
	}
}
