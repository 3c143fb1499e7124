/*
 * Writes a CommunityActivity.Meta into a Bundle under fixed keys and reads it back. start puts it
 * into the launch Intent, and onSaveInstanceState writes it into the saved state. readMeta prefers
 * the saved state, then the Intent extras; the presence of the title key decides whether a bundle
 * counts. Without either it returns a default Meta covering all contribution types.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.view.activity.community.CommunityActivity;

/**
 * 打开社区页，页面参数放在 Intent 里，重建时从保存的状态读回
 */
public class CommunityActivityFactory {

	private static final String KEY_TITLE = "community_title";
	private static final String KEY_NEED_POST = "community_need_post";
	private static final String KEY_REMOTE = "community_remote";
	private static final String KEY_FORBID_FILTER = "community_forbid_filter";
	private static final String KEY_USER_ID = "community_user_id";
	private static final String KEY_CONTRIB_TYPE = "community_contrib_type";
	private static final String KEY_GOTO_SYSTEM_MSG = "community_goto_system_msg";

	public static void start(Context context, String title, boolean isRemote, boolean needPost,
			boolean forbidFilter, String userId, ContribProvider.ContribType contribType, boolean gotoSystemMsg) {
		Intent intent = new Intent(context, CommunityActivity.class);
		Bundle bundle = new Bundle();
		write(new CommunityActivity.Meta(title, needPost, isRemote, forbidFilter, userId, contribType,
				gotoSystemMsg), bundle);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static CommunityActivity.Meta readMeta(Activity activity, Bundle savedInstanceState) {
		Bundle bundle = savedInstanceState;
		// A bundle without the title key is treated as holding no meta, so the Intent extras are
		// tried next.
		if (bundle == null || !bundle.containsKey(KEY_TITLE)) {
			bundle = activity.getIntent().getExtras();
		}
		if (bundle == null || !bundle.containsKey(KEY_TITLE)) {
			// Default: empty title, posting and remote on, filter not forbidden, no user, all
			// types, no jump to system messages.
			return new CommunityActivity.Meta("", true, true, false, null, ContribProvider.ContribType.ALL, false);
		}
		// The type is stored by enum name; a missing name means ALL, while a name matching no
		// constant makes valueOf throw IllegalArgumentException.
		String contribType = bundle.getString(KEY_CONTRIB_TYPE);
		return new CommunityActivity.Meta(bundle.getString(KEY_TITLE), bundle.getBoolean(KEY_NEED_POST),
				bundle.getBoolean(KEY_REMOTE), bundle.getBoolean(KEY_FORBID_FILTER), bundle.getString(KEY_USER_ID),
				contribType == null ? ContribProvider.ContribType.ALL : ContribProvider.ContribType.valueOf(contribType),
				bundle.getBoolean(KEY_GOTO_SYSTEM_MSG));
	}

	public static void onSaveInstanceState(CommunityActivity.Meta meta, Bundle outState) {
		// A null meta leaves outState untouched, so readMeta falls back to the Intent on
		// recreation.
		if (meta != null) {
			write(meta, outState);
		}
	}

	private static void write(CommunityActivity.Meta meta, Bundle bundle) {
		bundle.putString(KEY_TITLE, meta.title);
		bundle.putBoolean(KEY_NEED_POST, meta.needPost);
		bundle.putBoolean(KEY_REMOTE, meta.isRemote);
		bundle.putBoolean(KEY_FORBID_FILTER, meta.forbidFilter);
		bundle.putString(KEY_USER_ID, meta.userId);
		// A null type is not written, and readMeta reads it back as ALL.
		if (meta.contribType != null) {
			bundle.putString(KEY_CONTRIB_TYPE, meta.contribType.name());
		}
		bundle.putBoolean(KEY_GOTO_SYSTEM_MSG, meta.gotoSystemMsg);
	}
}
