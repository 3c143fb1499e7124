/*
 * Builds the intents that open GroupInfoActivity and reads their extras back there. start sends
 * only a group id. startForResult sends the whole GroupMeta as JSON, and when writing JSON fails
 * it sends id, name and image id as separate strings instead. On the receiving side getGroupMeta
 * returns null when the JSON is missing or unreadable, and the separate getters then give whatever
 * plain values were sent.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.chatting.GroupMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

public class GroupInfoActivityFactory {

	/**
	 * Keys shared by the writing and reading methods; each must stay the same on both sides for
	 * the values to be found.
	 */
	private static final String GROUP_META = "GROUP_META";
	private static final String GROUP_ID = "GROUP_ID";
	private static final String GROUP_NAME = "GROUP_NAME";
	private static final String GROUP_AVATAR = "GROUP_AVATAR";
	private static final String GROUP_JOINED = "GROUP_JOINED";

	/** 只知道群 id 时打开群资料，其余的由群资料页去取 */
	public static void start(Activity activity, String groupId) {
		Intent intent = new Intent(activity, GroupInfoActivity.class);
		intent.putExtra(GROUP_ID, groupId);
		activity.startActivity(intent);
	}

	public static void startForResult(Activity activity, GroupMeta groupMeta, int requestCode) {
		Intent intent = new Intent(activity, GroupInfoActivity.class);
		try {
			intent.putExtra(GROUP_META, JsonWriter.writeValue(groupMeta));
		} catch (JsonFormaterException e) {
			// If serialising fails the page still gets the id, name and image id.
			intent.putExtra(GROUP_ID, groupMeta.getId());
			intent.putExtra(GROUP_NAME, groupMeta.getName());
			intent.putExtra(GROUP_AVATAR, groupMeta.getImageId());
		}
		activity.startActivityForResult(intent, requestCode);
	}

	public static GroupMeta getGroupMeta(Intent intent) {
		String json = intent.getStringExtra(GROUP_META);
		// A missing or blank extra, as in intents built by start, gives null without a parse
		// attempt.
		if (StringUtils.isBlank(json))
			return null;
		try {
			return JsonParser.getValue(JsonObjectMapper.getObjectMapper(), json, GroupMeta.class);
		} catch (DataParserException e) {
			return null;
		}
	}

	public static String getGroupId(Intent intent) {
		return intent.getStringExtra(GROUP_ID);
	}

	public static boolean hasGroupJoined(Intent intent) {
		// Tells a missing flag apart from false, which getGroupJoined cannot, since it defaults to
		// false.
		return intent.hasExtra(GROUP_JOINED);
	}

	public static boolean getGroupJoined(Intent intent) {
		return intent.getBooleanExtra(GROUP_JOINED, false);
	}

	public static String getGroupName(Intent intent) {
		return intent.getStringExtra(GROUP_NAME);
	}

	public static String getAvatar(Intent intent) {
		return intent.getStringExtra(GROUP_AVATAR);
	}
}
