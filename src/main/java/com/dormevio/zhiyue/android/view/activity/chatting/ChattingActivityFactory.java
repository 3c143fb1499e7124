/*
 * Builds the Intents that open the chat task list and a single chat screen, and reads their extras
 * back on the receiving side, so the key strings are defined in one place. The TASKID key holds a
 * String for the chat screen but a long ZhiyueBundle handle for the task list, so each reader must
 * be paired with the matching starter. onSaveInstanceState and readMeta work as a pair: they keep
 * the list screen's Meta across recreation as JSON and fall back to the launching Intent when none
 * was saved.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

public class ChattingActivityFactory {

	private static final String TITLE = "title";

	private static final String TASKID = "taskid";

	private static final String TASKTYPE = "tasktype";

	public static final String META = "META";

	public static void startChattingList(Context context, String title,
			String attechedTaskId) {
		Intent intent = new Intent(context, ChattingTaskListActivity.class);
		intent.putExtra(TITLE, title);
		if (StringUtils.isNotBlank(attechedTaskId)) {
			// The task id is not put in the Intent itself. ZhiyueBundle returns a long handle for
			// it, and getAttechedTaskId later passes that handle to peek.
			long bundle = ZhiyueBundle.getInstance().put(attechedTaskId);
			intent.putExtra(TASKID, bundle);
		}
		context.startActivity(intent);
	}

	public static void startChatting(Context context, String title,
			String taskId) {
		// Defaults the task type to the ordinal of TaskType.USER.
		startChatting(context, title, taskId, ChattingTask.TaskType.USER.ordinal());
	}

	public static void startChatting(Context context, String title,
			String taskId, int type) {
		Intent intent = new Intent(context, ChattingActivity.class);
		intent.putExtra(TITLE, title);
		intent.putExtra(TASKTYPE, type);
		intent.putExtra(TASKID, taskId);
		context.startActivity(intent);
	}

	public static void startChattingForResult(Activity context, String title,
			String taskId, int type, int requestCode) {
		Intent intent = new Intent(context, ChattingActivity.class);
		intent.putExtra(TITLE, title);
		intent.putExtra(TASKTYPE, type);
		intent.putExtra(TASKID, taskId);
		context.startActivityForResult(intent, requestCode);
	}

	public static String getTitle(Intent intent) {
		return intent.getStringExtra(TITLE);
	}

	public static String getTaskId(Intent intent) {
		return intent.getStringExtra(TASKID);
	}

	public static int getType(Intent intent) {
		// Returns -1 when no type extra was put.
		return intent.getIntExtra(TASKTYPE, -1);
	}

	public static String getAttechedTaskId(Intent intent) {
		// -1 means no handle, which is the case when startChattingList got a blank id and put no
		// extra; a stored handle equal to -1 would also read as absent.
		long bundleLong = intent.getLongExtra(TASKID, -1);
		String taskId = null;
		if (bundleLong != -1) {
			taskId = (String) ZhiyueBundle.getInstance().peek(bundleLong);
		}
		return taskId;
	}

	public static void onSaveInstanceState(
			ChattingTaskListActivity.Meta meta,
			Bundle outState) {
		if (meta != null) {
			// Only the title is saved. The attached task id is replaced with null, so a Meta
			// restored by readMeta carries no attached id.
			meta = new ChattingTaskListActivity.Meta(null,
					meta.title);
			String metaValueAsJson;
			try {
				metaValueAsJson = JsonWriter.writeValue(meta);
				outState.putString(META, metaValueAsJson);
			} catch (JsonFormaterException e) {
				// On a serialisation failure nothing is written, and readMeta then rebuilds Meta
				// from the Intent.
				return;
			}
		}
	}

	public static ChattingTaskListActivity.Meta readMeta(
			Activity context, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			String metaValueAsJson = savedInstanceState.getString(META);
			if (metaValueAsJson != null) {
				ChattingTaskListActivity.Meta metaValue;
				try {
					metaValue = JsonParser.getValue(
							JsonObjectMapper.getObjectMapper(),
							metaValueAsJson,
							ChattingTaskListActivity.Meta.class);
					return metaValue;
				} catch (DataParserException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached when there is no saved state, no META entry, or the JSON fails to parse; builds
		// Meta from the launching Intent's attached id and title.
		return new ChattingTaskListActivity.Meta(
				getAttechedTaskId(context.getIntent()),
				getTitle(context.getIntent()));

	}
}
