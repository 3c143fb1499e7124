/*
 * Starts the QR scan screen with an optional URL base and title, and sorts scanned text into a
 * QrMeta that holds a QRType and the part of the text that type needs. parseQrType first splits
 * text into web URLs and everything else. parseQrMeta then narrows URLs into article or numeric
 * app links and non-URLs into coupon or order codes, and falls back to the coarse type with the
 * full text.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.qrscan.QrScanActivity;

public class QrScanActivityFactory {
	private final static String KEY_URL_BASE = "KEY_URL_BASE";
	private final static String KEY_TITLE = "KEY_TITLE";

	/**
	 * Start QrScanActivity using given arguments
	 */
	static public void start(Context context, String urlBase, String title) {
		Intent intent = new Intent(context, QrScanActivity.class);
		// Blank arguments are left out, so getUrlBase and getTitle return null for them rather
		// than an empty string.
		if (StringUtils.isNotBlank(urlBase))
			intent.putExtra(KEY_URL_BASE, urlBase);
		if (StringUtils.isNotBlank(title))
			intent.putExtra(KEY_TITLE, title);
		context.startActivity(intent);
	}

	static public String getTitle(Intent intent) {
		return intent.getStringExtra(KEY_TITLE);
	}

	static public String getUrlBase(Intent intent) {
		return intent.getStringExtra(KEY_URL_BASE);
	}
	
	static public QrMeta parseQrMeta(String qrText, boolean support2BS) {
		QrMeta meta = new QrMeta();
		meta.meta = qrText;
		meta.type = parseQrType(qrText);
		
		if (meta.type == QRType.NORMAL_URL) {
			int pos = qrText.indexOf("/weizhan/article/");
			
			// Text ending in /weizhan/article/12/345/ yields ARTICLE with meta 345; the article
			// segment must be followed by another slash, or the result stays NORMAL_URL with the
			// full text.
			if (pos != -1) {
				String subStr = "/weizhan/article/";
				pos += subStr.length();
				int clipPosBegin = pos;
				
				if (clipPosBegin < qrText.length()) {
					int clipPosEnd = qrText.indexOf('/', clipPosBegin);
					
					if (clipPosEnd > clipPosBegin) {
						int articleBegin = clipPosEnd + 1;
						int articleEnd = qrText.indexOf('/', articleBegin);
						
						if (articleEnd > articleBegin) {
							meta.type = QRType.ARTICLE;
							meta.meta = qrText.substring(articleBegin, articleEnd);
						}
					}
				}
			} else {
				// Looks for /a/ first and tries /preview/ only when /a/ appears nowhere in the
				// text.
				if(support2BS){
					int appIdBeginPos1;
					int appIdBeginPos2;
					String subStr = "/a/";
					appIdBeginPos1 = qrText.indexOf(subStr);
					
					if(appIdBeginPos1 == -1)
					{
						subStr = "/preview/";
						appIdBeginPos1 = qrText.indexOf(subStr);
					}
					
					if (appIdBeginPos1 != -1) {
						// Moves to the slash that closes the marker, which must be the last slash:
						// text ending in /a/987 gives APP with meta 987, while a trailing slash,
						// an empty id or a non-numeric id leaves NORMAL_URL.
						appIdBeginPos1 += subStr.length() - 1;
						appIdBeginPos2 = qrText.lastIndexOf('/');
						if (appIdBeginPos1 == appIdBeginPos2) {
							String appId = qrText.substring(appIdBeginPos1 + 1);
							try {
								Long.parseLong(appId);
								meta.meta = appId;
								meta.type = QRType.APP;
							} catch (Exception e) {
								// not a numeric app id, keep it as a normal url
							}
						}	
					}
				}
			}
		} else if (meta.type == QRType.NOT_URL) {
			if (qrText.startsWith("coupon://")) {
				int pos = "coupon://".length();
				meta.meta = qrText.substring(pos);
				meta.type = QRType.COUPON;
			} else if (qrText.startsWith("order://")) {
				int pos = "order://".length();
				meta.meta = qrText.substring(pos);
				meta.type = QRType.ORDER;
			}
		}
		
		return meta;
	}

	static public QRType parseQrType(String qrText) {
		boolean matchHttp = qrText.startsWith("http://");
		if (!matchHttp) {
			matchHttp = qrText.startsWith("https://");
		}
			
		return matchHttp ? QRType.NORMAL_URL : QRType.NOT_URL;
	}
	public static enum QRType {
		NORMAL_URL, NOT_URL, APP, ARTICLE, COUPON, ORDER
	}

	public static class QrMeta {
		QRType type;
		String meta;

		public QRType getType() {
			return type;
		}

		public String getMeta() {
			return meta;
		}
	}
}
