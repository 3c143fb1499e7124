/*
 * Lists the activities of one package that can handle a share intent, each with its label and a
 * copy of the intent pinned to that activity with setComponent, so starting it opens that activity
 * directly instead of a chooser.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机上能接收分享的一个界面（如微信的“发送给朋友”），带着直接打开它的 Intent
 */
public class ShareAppInfo {

	final String appLabel;
	final Intent intent;

	ShareAppInfo(String appLabel, Intent intent) {
		this.appLabel = appLabel;
		this.intent = intent;
	}

	/** 能处理 intent 的、属于 packageName 这个应用的界面 */
	public static List<ShareAppInfo> collectAppInfo(Context context, Intent intent, String packageName) {
		PackageManager pm = context.getPackageManager();
		List<ShareAppInfo> result = new ArrayList<ShareAppInfo>();
		for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
			// Activities of other packages are skipped; the list is empty if the package has no
			// matching activity.
			if (!packageName.equals(info.activityInfo.packageName))
				continue;
			// A copy, so the caller's intent is left without a component.
			Intent target = new Intent(intent);
			target.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
			result.add(new ShareAppInfo(String.valueOf(info.loadLabel(pm)), target));
		}
		return result;
	}

	public String getAppLabel() {
		return appLabel;
	}

	public Intent getIntent() {
		return intent;
	}
}
