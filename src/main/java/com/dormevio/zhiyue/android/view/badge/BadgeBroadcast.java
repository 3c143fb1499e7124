/*
 * Every public method funnels into send. send packs an action name, an optional BadgeType name,
 * parallel ids and counts arrays and a refresh flag into one ACTION_BADGE intent limited to this
 * app's package. Single-valued badges go through set and clear with a one-element ids array, while
 * clips and chat tasks send one id per entry. Clip flags are computed here by comparing each
 * clip's time from AppCountsManager with getOldClipUpdateTime for that clip. Chat counts arrive
 * ready-made.
 */
package com.dormevio.zhiyue.android.view.badge;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.personal.UserMessageCount;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 把角标数的变化广播给应用的角标接收器；refresh 为真时接收器随即刷新界面上的角标
 */
public class BadgeBroadcast {

	public static final String ACTION_BADGE = "com.dormevio.zhiyue.android.BADGE";
	static final String KEY_ACTION = "action";
	static final String KEY_TYPE = "type";
	static final String KEY_IDS = "ids";
	static final String KEY_COUNTS = "counts";
	static final String KEY_REFRESH = "refresh";

	public static void broadcast(Context context, BadgeAction action, int count, BadgeType type, boolean refresh) {
		send(context, action, type, new String[] { "" }, new int[] { count }, refresh);
	}

	public static void resetAll(Context context) {
		// RESET carries no type and empty arrays, so the intent has no type extra at all.
		send(context, BadgeAction.RESET, null, new String[0], new int[0], false);
	}

	/**
	 * 服务器上更新时间晚于用户看过的时间的栏目，显示有更新
	 */
	public static void broadcastAppClips(Context context, ClipMetaList appClips, boolean refresh) {
		if (appClips == null) {
			return;
		}
		ZhiyueModel zhiyueModel = ((ZhiyueApplication) context.getApplicationContext()).getZhiyueModel();
		AppCounts counts = zhiyueModel.getAppCountsManager().getAppCounts(zhiyueModel.getUserId());
		// Missing counts, or a missing time map, leave every clip's server time at 0.
		Map<String, String> times = counts == null ? null : counts.getTime();
		List<String> ids = new ArrayList<String>();
		List<Integer> news = new ArrayList<Integer>();
		for (ClipMeta clip : appClips) {
			String time = times == null ? null : times.get(clip.getId());
			long updateTime = 0;
			try {
				// A missing or unparseable time counts as 0, so that clip gets 0 unless its old
				// time is below 0. For example, "1500" against an old time of 1200 gives 1, and
				// against 1500 gives 0.
				updateTime = time == null ? 0 : Long.parseLong(time);
			} catch (NumberFormatException e) {
			}
			ids.add(clip.getId());
			// ids and news grow together, so index i of both arrays refers to the same clip.
			news.add(updateTime > zhiyueModel.getAppCountsManager().getOldClipUpdateTime(clip.getId()) ? 1 : 0);
		}
		send(context, BadgeAction.SET, BadgeType.clip, ids.toArray(new String[ids.size()]), toArray(news), refresh);
	}

	public static void clearAppClip(Context context, String clipId) {
		send(context, BadgeAction.CLEAR, BadgeType.clip, new String[] { clipId }, new int[] { 0 }, true);
	}

	public static void broadcastChattingMessages(Context context, Map<String, Integer> tasks, boolean refresh) {
		if (tasks == null) {
			return;
		}
		// ids follow the map's key-set order, and counts are read in that same order, which keeps
		// the two arrays aligned. A null count is sent as 0.
		List<String> ids = new ArrayList<String>(tasks.keySet());
		List<Integer> counts = new ArrayList<Integer>();
		for (String id : ids) {
			Integer count = tasks.get(id);
			counts.add(count == null ? 0 : count);
		}
		send(context, BadgeAction.SET, BadgeType.chatting, ids.toArray(new String[ids.size()]), toArray(counts), refresh);
	}

	public static void clearChattingTask(Context context, String taskId) {
		send(context, BadgeAction.CLEAR, BadgeType.chatting, new String[] { taskId }, new int[] { 0 }, true);
	}

	/**
	 * Sends three separate SET broadcasts, one per user-center type; a null count sets all three
	 * to 0.
	 */
	public static void broadcastUserCenterMessage(Context context, UserMessageCount count, boolean refresh) {
		set(context, BadgeType.user_center_message, count == null ? 0 : count.getMessages(), refresh);
		set(context, BadgeType.user_center_comment, count == null ? 0 : count.getComments(), refresh);
		set(context, BadgeType.user_center_msg, count == null ? 0 : count.getMsg(), refresh);
	}

	public static void broadcastUserCenterShops(Context context, int count, boolean refresh) {
		set(context, BadgeType.user_center_shops, count, refresh);
	}

	public static void broadcastUserCenterOrders(Context context, int count, boolean refresh) {
		set(context, BadgeType.user_center_orders, count, refresh);
	}

	/**
	 * Unlike broadcastUserCenterShops, this always asks receivers to refresh.
	 */
	public static void setUserCenterShops(Context context, int count) {
		set(context, BadgeType.user_center_shops, count, true);
	}

	public static void setUserCenterOrders(Context context, int count) {
		set(context, BadgeType.user_center_orders, count, true);
	}

	public static void broadcastUserContribMessage(Context context, int count, boolean refresh) {
		set(context, BadgeType.contrib_lable, count, refresh);
	}

	public static void clearContribLabel(Context context) {
		clear(context, BadgeType.contrib_lable);
	}

	public static void clearUserCenterMessage(Context context) {
		clear(context, BadgeType.user_center_message);
	}

	public static void clearUserCenterComment(Context context) {
		clear(context, BadgeType.user_center_comment);
	}

	public static void clearUserCenterMsg(Context context) {
		clear(context, BadgeType.user_center_msg);
	}

	private static void set(Context context, BadgeType type, int count, boolean refresh) {
		send(context, BadgeAction.SET, type, new String[] { "" }, new int[] { count }, refresh);
	}

	/**
	 * Every clear in this class, including clearAppClip and clearChattingTask, sends count 0 with
	 * refresh true.
	 */
	private static void clear(Context context, BadgeType type) {
		send(context, BadgeAction.CLEAR, type, new String[] { "" }, new int[] { 0 }, true);
	}

	/**
	 * Unboxes each element; the lists built here hold no nulls, because null counts become 0
	 * first.
	 */
	private static int[] toArray(List<Integer> list) {
		int[] array = new int[list.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = list.get(i);
		}
		return array;
	}

	private static void send(Context context, BadgeAction action, BadgeType type, String[] ids, int[] counts,
			boolean refresh) {
		Intent intent = new Intent(ACTION_BADGE);
		// setPackage limits the broadcast to this app's package, so only its own receivers get it.
		intent.setPackage(context.getPackageName());
		intent.putExtra(KEY_ACTION, action.name());
		// A null type leaves the type extra out, as resetAll does.
		if (type != null) {
			intent.putExtra(KEY_TYPE, type.name());
		}
		intent.putExtra(KEY_IDS, ids);
		intent.putExtra(KEY_COUNTS, counts);
		intent.putExtra(KEY_REFRESH, refresh);
		context.sendBroadcast(intent);
	}
}
