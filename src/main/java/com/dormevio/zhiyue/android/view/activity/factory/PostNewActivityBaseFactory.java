/*
 * Starts the application's post-editing activity and can attach a draft serialized to JSON under a
 * fixed extra key. getDraft reads that same key back on the receiving side, so the two methods
 * must stay paired.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

/**
 * 打开发帖页，带上要继续编辑的草稿
 */
public class PostNewActivityBaseFactory {

	private static final String TAG = "PostNewActivityBaseFactory";
	private static final String KEY_DRAFT = "draft";

	/**
	 * The target activity class comes from the application, not a fixed class. If the draft cannot
	 * be turned into JSON, the error is logged and the activity still starts, just without a
	 * draft.
	 */
	public static void startActitity(Context context, ZhiyueApplication application, PostDraft draft) {
		Intent intent = new Intent(context, application.getPostNewActivity());
		if (draft != null) {
			try {
				intent.putExtra(KEY_DRAFT, JsonWriter.writeValue(draft));
			} catch (JsonFormaterException e) {
				Log.e(TAG, "draft to json", e);
			}
		}
		context.startActivity(intent);
	}

	/**
	 * Returns the JSON written by startActitity, or null when no draft was attached or the draft
	 * could not be serialized.
	 */
	public static String getDraft(Intent intent) {
		return intent.getStringExtra(KEY_DRAFT);
	}
}
