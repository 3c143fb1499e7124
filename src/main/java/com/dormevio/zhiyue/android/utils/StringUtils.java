/*
 * Static text helpers: HTML escaping of &, < and >, null-tolerant comparisons, blank checks,
 * validators for phone numbers, digit strings and coordinates, masking of card and phone numbers,
 * and number formatting. Most validators call isBlank first, so null, empty or whitespace-only
 * input is rejected before any pattern or parse runs. The only shared state is the escape table,
 * filled once in the static initializer and only read afterwards.
 */
package com.dormevio.zhiyue.android.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	static private HashMap<Character, String> htmlEscapString = new HashMap<Character, String>(6);

	static {
		htmlEscapString.put(new Character('&'), "&amp;");
		htmlEscapString.put(new Character('<'), "&lt");
		htmlEscapString.put(new Character('>'), "&gt");
	}

	public static String htmlTextEscap(String orig) {
		if (orig != null && orig.length() > 0) {
			int lastPos = 0;
			StringBuilder strBuilder = null;
			for (int i = 0; i < orig.length(); i++) {
				char c = orig.charAt(i);
				String escapStr = htmlEscapString.get(new Character(c));
				if (escapStr != null) {
					// The builder is created only at the first escapable character, so input with
					// nothing to escape comes back as the same instance without copying.
					if (strBuilder == null) {
						strBuilder = new StringBuilder(orig.length() + 20);
					}
					strBuilder.append(orig.substring(lastPos, i)).append(escapStr);
					lastPos = i + 1;

				}
			}
			// lastPos is at least 1 after any escape, so 0 means nothing matched; e.g. "a&b"
			// builds "a&amp;" in the loop and gets "b" from the tail append.
			if (lastPos != 0) {
				if (lastPos < orig.length()) {
					strBuilder.append(orig.substring(lastPos));
				}
				return strBuilder.toString();
			}
		}

		return orig;
	}

	/**
	 * Strings of different length never match. With equal length, the last ingnoreEndCount
	 * characters are dropped before comparing, e.g. "abc1" and "abc2" with 1 compare "abc" and
	 * match. If the length is not above the count, ret stays true.
	 */
	public static boolean equals(String str1, String str2, int ingnoreEndCount) {
		boolean ret = true;
		if (str1 == null && str2 == null) {
			ret = true;
		} else if (str1 == null || str2 == null) {
			ret = false;
		} else if (str1.length() != str2.length()) {
			ret = false;
		} else if (str1.length() > ingnoreEndCount) {
			int compareLength = str1.length() - ingnoreEndCount;
			str1 = str1.substring(0, compareLength);
			str2 = str2.substring(0, compareLength);
			ret = str1.equals(str2);
		}
		return ret;
	}

	public static boolean equals(String str1, String str2) {
		if (str1 == null && str2 == null)
			return true;
		else if (str1 == null || str2 == null)
			return false;
		else
			return str1.equals(str2);
	}

	public static boolean isBlank(String str) {
		if (str == null || str.trim().equals(""))
			return true;
		else
			return false;
	}

	public static boolean isNotBlank(String str) {
		if (str == null || str.trim().equals(""))
			return false;
		else
			return true;
	}

	/**
	 * Coordinates count as empty when either is blank or unparsable, or when both lie within 0.01
	 * of zero, so a 0,0 fix is treated as no location.
	 */
	public static boolean isBlankLoc(String latitude, String longitude) {
		if (isBlank(latitude) || isBlank(longitude))
			return true;
		try {
			double lat = Double.valueOf(latitude);
			double lng = Double.valueOf(longitude);
			if (Math.abs(lat - 0) < 0.01 && Math.abs(lng - 0) < 0.01)
				return true;
		} catch (Exception e) {
			// 无法解析的经纬度视为空
			return true;
		}
		return false;
	}

	/**
	 * Uses the default locale's number format, so separators vary by locale; with 1 to 2 fraction
	 * digits, 3 gives "3.0" and 3.456 gives "3.46".
	 */
	public static String parseFloat(double i) {
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(2);// 设置数值的小数部分允许的最大位数。
		nf.setMinimumFractionDigits(1);
		return nf.format(i);
	}
	
	/**
	 * Keeps the text before the second dot, e.g. "1.2.3" becomes "1.2"; fewer than two dots leaves
	 * the string unchanged.
	 */
	public static String formatVersion(String version) {
		int index = version.indexOf(".");
		if (index != -1) {
			index = version.indexOf(".", index + 1);
			if (index != -1)
				version = version.substring(0, index);
		}
		return version;
	}

	/**
	 * 手机号码11位数字，开头必须是13、14、15、17或18
	 */
	public static boolean isMobileNumber(String mobiles) {
		boolean flag = false;
		if (!isBlank(mobiles)) {
			try {
				Pattern p = Pattern
						.compile("^((13)|(14)|(15)|(18)|(17))\\d{9}$");
				Matcher m = p.matcher(mobiles);
				flag = m.matches();
			} catch (Exception e) {
				flag = false;
			}
		}
		return flag;
	}
	
	/**
	 * 判断电话
	 */
	public static boolean isPhoneNumber(String phoneNum) {
		boolean flag = false;
		// Accepts three or more characters made only of digits, hyphens and spaces, e.g.
		// "010-1234".
		if (!isBlank(phoneNum)&&phoneNum.length()>=3) {
			try {
				Pattern p = Pattern.compile("^(\\d|-| )+$");
				Matcher m = p.matcher(phoneNum);
				flag = m.matches();
			} catch (Exception e) {
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * 验证码
	 */
	public static boolean isVerifyCode(String vertifyCode) {
		return !isBlank(vertifyCode);
	}

	/**
	 * 字符串并且为数字
	 */
	public static boolean isAllNumber(String str) {
		boolean result = false;
		if (!isBlank(str)) {
			// Every character must be ASCII 0 to 9, including spaces that isBlank would ignore, so
			// " 12" is rejected.
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				if (c < '0' || c > '9') {
					return result;
				}
			}
			result = true;
		}
		return result;
	}

	/**
	 * The separator goes only between elements and is skipped entirely when blank; a null element
	 * is appended as the text "null".
	 */
	public static String join(List<String> paramList, String paramString) {
		StringBuilder localStringBuilder = new StringBuilder();
		int index = 0;
		for (String str : paramList) {
			if (index++ > 0 && StringUtils.isNotBlank(paramString)) {
				localStringBuilder.append(paramString);
			}
			localStringBuilder.append(str);
		}

		return localStringBuilder.toString();
	}

	/**
	 * The separator is a regular expression, as in String.split, so trailing empty pieces are
	 * dropped; a blank source yields null rather than an empty array.
	 */
	public static String[] split(String src, String split) {
		if (!isBlank(src) && split != null) {
			String[] arr = src.split(split);
			return arr;
		}
		return null;
	}
	
	/**
	 * 获取字符串长度(一个中文计2个字母)
	 */
	public static int fetchCharNumber(String src) {
		if (src == null)
			return -1;
		int counter = 0;
		int len = src.length();
		// ASCII letters add 1, other letters such as CJK ideographs add 2, and every other
		// character adds 1, so "ab中" counts 4.
		for (int i = 0; i < len; i++) {
			char sigleItem = src.charAt(i);
			if (isAlphanumeric(sigleItem)) {
				counter++;
			} else {
				if (Character.isLetter(sigleItem)) {
					counter = counter + 2;
				} else {
					counter++;
				}
			}
		}
		return counter;
	}

	public static boolean isAlphanumeric(char ch) {
		return (ch >= 0 && ch <= 9) || (ch >= 'a' && ch <= 'z')
				|| (ch >= 'A' && ch <= 'Z');
	}

	/**
	 * 解码秘钥
	 */
	public static String decodeSecret(String secret, String token) {
		String result = null;
		if (!isBlank(secret) && !isBlank(token)) {
			char firstChar = token.charAt(0);
			int firstCharAscii = (int) firstChar;
			// The shift is the first token character's code mod 5 plus 1, so it runs from 1 to 5;
			// token "a" (97) gives 3 and turns "abcdef" into "defabc". A secret shorter than the
			// shift yields null.
			int lengthMove = firstCharAscii % 5 + 1;
			if (lengthMove <= secret.length()) {
				result = secret.substring(lengthMove)
						+ secret.substring(0, lengthMove);
			}
		}
		return result;
	}
	
	/**
	 * A blank current id, or either id failing to parse as a long, returns defaultValue unchanged.
	 */
	public static boolean isNewIdLarger(String currentId,String newId,boolean defaultValue){
		if(!isBlank(currentId)){
			try{
				long lCurrentId=Long.parseLong(currentId);
				long lNewId=Long.parseLong(newId);
				defaultValue=lNewId>lCurrentId;
			}catch (Exception e) {
			}
		}
		return defaultValue;
	}
	
	public static String getCoveredCardNum(String cardNum) {
		int frontLength = 4;
		int behindLength = 4;

		return formatStringWithCovered(cardNum, frontLength, behindLength);
	}

	public static String getCoveredPhoneNum(String phoneNum) {
		int frontLength = 3;
		int behindLength = 4;

		return formatStringWithCovered(phoneNum, frontLength, behindLength);
	}

	/**
	 * Spaces are removed first, then everything between the kept head and tail becomes asterisks,
	 * e.g. "138 1234 5678" with 3 and 4 gives "138****5678". Null, or a string no longer than both
	 * kept parts together, gives an empty string.
	 */
	public static String formatStringWithCovered(String unCovered, int frontLength, int behindLength) {
		if (unCovered == null) {
			return "";
		} else {
			String trimmed = unCovered.replace(" ", "");
			int middleLength = trimmed.length() - frontLength - behindLength;
			if (middleLength <= 0) {
				return "";
			} else {
				String middleCovered = "";
				for (int i = 0; i < middleLength; i++) {
					middleCovered += "*";
				}
				String coveredStr = trimmed.substring(0, frontLength) + middleCovered + trimmed.substring(frontLength + middleLength);
				return coveredStr;
			}
		}

	}
	
	/**
	 * Always two decimals and at least one integer digit, e.g. 3.5f gives "3.50".
	 */
	public static String formatPrice(float price){
		DecimalFormat dmf=new DecimalFormat("0.00");
		String strPrice=dmf.format(price);
		return strPrice;
	}

}
