/*
 * Refreshes the API host and the image host on a new background thread. The server's host list is
 * fetched, and each candidate is checked by requesting its verify address and comparing the
 * trimmed reply with its expected result. The main host is used if it passes, otherwise the
 * backup; the image host is checked on its own. A passing host that differs from the stored one is
 * written both to UserSettings and to the static ZhiyueUrl field. Exceptions are swallowed, so a
 * failure leaves the current hosts as they were.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.content.Context;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.HostItem;
import com.dormevio.zhiyue.android.api.model.meta.HostQueryResult;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;

public class HostLoaderTask {
	final ZhiyueModel zhiyueModel;

	public HostLoaderTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public void load(final Context context) {// 异步加载host信息
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.p("HostLoaderTask", "run");
				try {
					HostQueryResult hostQueryResult = zhiyueModel.getHost();// 获取host信息
					if (hostQueryResult != null) {
						// verify main-host
						if (isHostVerifySuccess(hostQueryResult.getMain())) {
							updateHost(hostQueryResult.getMain().getHost(),
									context);
						} else if (isHostVerifySuccess(hostQueryResult
								.getBackup())) {
							updateHost(hostQueryResult.getBackup().getHost(),
									context);
						}

						// verify image-host
						if (isHostVerifySuccess(hostQueryResult.getImage())) {
							updateImageHost(hostQueryResult.getImage()
									.getHost(), context);
						}
					}
				} catch (Exception ignored) {
				}
			}
		}).start();
	}

	/**
	 * 根据新的host url更新
	 * */
	private void updateHost(String host, Context context) {
		// The host is trimmed before comparing, so " h1 " against a stored "h1" counts as the same
		// and nothing is written. The static field changes together with the setting, so later
		// URLs built in this process use the new host.
		if (StringUtils.isNotBlank(host)) {
			host = host.trim();
			ZhiyueApplication zhiyueApplication = (ZhiyueApplication) context
					.getApplicationContext();
			UserSettings userSettings = zhiyueApplication.getUserSettings();
			String oldHost = userSettings.getHost();
			boolean different = !host.equals(oldHost);
			if (different) {
				userSettings.setHost(host);// 替换
				ZhiyueUrl.host = host;
			}
		}
	}

	private void updateImageHost(String imageHost, Context context) {
		if (StringUtils.isNotBlank(imageHost)) {
			imageHost = imageHost.trim();
			ZhiyueApplication zhiyueApplication = (ZhiyueApplication) context
					.getApplicationContext();
			UserSettings userSettings = zhiyueApplication.getUserSettings();
			String oldImageHost = userSettings.getImageHost();
			boolean different = !imageHost.equals(oldImageHost);
			if (different) {
				userSettings.setImageHost(imageHost);// 替换
				ZhiyueUrl.imageHost = imageHost;
			}
		}
	}

	/**
	 * Needs a host, a verify address and a non-null reply. A blank field, a null reply, a reply
	 * that differs after trimming, or an exception from the request all mean failure.
	 */
	private boolean isHostVerifySuccess(HostItem item) {
		if (item != null && StringUtils.isNotBlank(item.getHost())
				&& StringUtils.isNotBlank(item.getVerify())) {
			try {
				String result = zhiyueModel.getHostVerify(item.getVerify());
				if (result != null) {
					result = result.trim();
					if (StringUtils.equals(result, item.getResult())) {
						return true;
					}
				}
			} catch (Exception ignored) {
			}
		}
		return false;
	}
}
