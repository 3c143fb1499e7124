/*
 * Opens GroupPeopleInfoActivity with a group id and name as extras and reads them back from its
 * intent; the GroupMeta overload takes both values from the meta.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.model.meta.chatting.GroupMeta;

public class GroupPeopleInfoActivityFactory {

	private static final String GROUP_ID = "GROUP_ID";
	private static final String GROUP_NAME = "GROUP_NAME";

	public static void start(Activity activity, String groupId, String groupName) {
		Intent intent = new Intent(activity, GroupPeopleInfoActivity.class);
		intent.putExtra(GROUP_ID, groupId);
		intent.putExtra(GROUP_NAME, groupName);
		activity.startActivity(intent);
	}

	public static void start(Activity activity, GroupMeta groupMeta) {
		// groupMeta must not be null; its id and name go through the string overload.
		start(activity, groupMeta.getId(), groupMeta.getName());
	}

	public static String getGroupId(Intent intent) {
		return intent.getStringExtra(GROUP_ID);
	}

	public static String getGroupName(Intent intent) {
		return intent.getStringExtra(GROUP_NAME);
	}
}
