/*
 * Receives two kinds of broadcast. Badge updates change the counts in the shared BadgeTypeTree
 * and, when asked to, repaint every registered text badge and cue image. Badge requests are passed
 * straight to the BadgeRefreshable listeners registered under a matching type and id, and never
 * touch the tree. register must run before any broadcast can arrive, and the application hands out
 * its own instance through of. Text badges and cues sit in weak maps, so their views can be
 * collected. Refreshables stay held until they are removed, and every access to them locks the
 * refreshables map.
 */
package com.dormevio.zhiyue.android.view.badge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 应用的角标接收器：收到角标广播时更新角标树并刷新登记过的角标控件，收到角标请求时转给登记的 BadgeRefreshable
 */
public class BadgeBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "BadgeBroadcastReceiver";

	/**
	 * The counts behind every badge: each update action writes to it, and each badge and cue reads
	 * it when refreshed.
	 */
	final BadgeTypeTree tree;
	// a badge holds its view, so the view keeps its badge (a tag) and the map holds neither strongly
	final WeakHashMap<View, WeakReference<TextBadgeView>> textBadges = new WeakHashMap<View, WeakReference<TextBadgeView>>();
	/**
	 * Maps each cue image to the counter that decides it: the image is shown while that count is
	 * above zero and hidden otherwise.
	 */
	final WeakHashMap<ImageView, TextBadgeView.BadgeCounter> cues = new WeakHashMap<ImageView, TextBadgeView.BadgeCounter>();
	/**
	 * Keyed by "TYPE:typeId"; each LinkedHashSet keeps registration order for refresh calls and
	 * ignores a listener added twice under the same key.
	 */
	final Map<String, Set<BadgeRefreshable>> refreshables = new HashMap<String, Set<BadgeRefreshable>>();

	public BadgeBroadcastReceiver() {
		this(new BadgeTypeTree());
	}

	public BadgeBroadcastReceiver(BadgeTypeTree tree) {
		this.tree = tree;
	}

	public void register(Context context) {
		IntentFilter filter = new IntentFilter(BadgeBroadcast.ACTION_BADGE);
		filter.addAction(BadgeRequestFactory.ACTION_BADGE_REQUEST);
		// From API 33 a receiver must state whether it is exported; RECEIVER_NOT_EXPORTED keeps it
		// from receiving other apps' broadcasts.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(this, filter);
		}
	}

	public void unregister(Context context) {
		// Unregistering a receiver that is not registered throws IllegalArgumentException; it is
		// logged so a second unregister does not crash the caller.
		try {
			context.unregisterReceiver(this);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "unregister", e);
		}
	}

	/**
	 * 应用当前使用的接收器
	 */
	static BadgeBroadcastReceiver of(Context context) {
		// The cast requires the application to be a ZhiyueApplication.
		return ((ZhiyueApplication) context.getApplicationContext()).getBadgeReceiver();
	}

	public BadgeTypeTree getTree() {
		return tree;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (BadgeRequestFactory.ACTION_BADGE_REQUEST.equals(intent.getAction())) {
			onRequest(intent);
			return;
		}
		// Enum.valueOf throws when the action extra is missing or names no BadgeAction, so such a
		// broadcast ends here.
		BadgeAction action = BadgeAction.valueOf(intent.getStringExtra(BadgeBroadcast.KEY_ACTION));
		String typeName = intent.getStringExtra(BadgeBroadcast.KEY_TYPE);
		// A missing type extra leaves type null, which is passed to the tree as it is.
		BadgeType type = typeName == null ? null : BadgeType.valueOf(typeName);
		String[] ids = intent.getStringArrayExtra(BadgeBroadcast.KEY_IDS);
		int[] counts = intent.getIntArrayExtra(BadgeBroadcast.KEY_COUNTS);
		switch (action) {
		case RESET:
			tree.resetAll();
			break;
		case SET:
			// ids and counts are parallel arrays, and counts must be at least as long as ids; for
			// example, ids {"a","b"} with counts {3,1} sets a to 3 and b to 1.
			for (int i = 0; i < ids.length; i++) {
				tree.set(type, ids[i], counts[i]);
			}
			break;
		case INCREASE:
			for (int i = 0; i < ids.length; i++) {
				tree.increase(type, ids[i], counts[i]);
			}
			break;
		case CLEAR:
			for (String id : ids) {
				tree.clear(type, id);
			}
			break;
		}
		// Tree changes stay invisible on screen until refreshAll runs, which happens only when the
		// broadcast sets the refresh flag.
		if (intent.getBooleanExtra(BadgeBroadcast.KEY_REFRESH, false)) {
			refreshAll();
		}
	}

	private void onRequest(Intent intent) {
		// Builds the key the same way addRefreshable does, so a request reaches exactly the
		// listeners registered for that type and id.
		String key = key(BadgeRequestFactory.Type.valueOf(intent.getStringExtra(BadgeRequestFactory.KEY_TYPE)),
				intent.getStringExtra(BadgeRequestFactory.KEY_TYPE_ID));
		int count = intent.getIntExtra(BadgeRequestFactory.KEY_COUNT, 0);
		List<BadgeRefreshable> targets;
		// Copies the listeners under the lock and calls them outside it, so a listener that adds
		// or removes itself cannot break the iteration or block other threads.
		synchronized (refreshables) {
			Set<BadgeRefreshable> set = refreshables.get(key);
			targets = set == null ? new ArrayList<BadgeRefreshable>() : new ArrayList<BadgeRefreshable>(set);
		}
		for (BadgeRefreshable refreshable : targets) {
			refreshable.refresh(count);
		}
	}

	public void addRefreshable(BadgeRefreshable refreshable, BadgeRequestFactory.Type type, String typeId) {
		if (refreshable == null) {
			return;
		}
		synchronized (refreshables) {
			String key = key(type, typeId);
			Set<BadgeRefreshable> set = refreshables.get(key);
			if (set == null) {
				set = new LinkedHashSet<BadgeRefreshable>();
				refreshables.put(key, set);
			}
			set.add(refreshable);
		}
	}

	public void removeRefreshable(BadgeRefreshable refreshable, BadgeRequestFactory.Type type, String typeId) {
		synchronized (refreshables) {
			Set<BadgeRefreshable> set = refreshables.get(key(type, typeId));
			if (set != null) {
				set.remove(refreshable);
			}
		}
	}

	private static String key(BadgeRequestFactory.Type type, String typeId) {
		// For example, a type named FOO with id "12" gives "FOO:12"; a null typeId gives
		// "FOO:null".
		return type.name() + ":" + typeId;
	}

	void addTextBadge(View view, TextBadgeView badge) {
		view.setTag(R.id.text_badge, badge);
		textBadges.put(view, new WeakReference<TextBadgeView>(badge));
		// Refreshes at once so a new badge shows the current counts without waiting for the next
		// broadcast.
		badge.refresh(tree);
	}

	void addCue(ImageView cue, TextBadgeView.BadgeCounter counter) {
		cues.put(cue, counter);
		refreshCue(cue, counter);
	}

	public void refreshAll() {
		// Iterates over copies so the maps may change during the loop, either by dropping
		// collected views or by gaining new badges.
		for (WeakReference<TextBadgeView> ref : new ArrayList<WeakReference<TextBadgeView>>(textBadges.values())) {
			TextBadgeView badge = ref.get();
			// The badge may already have been collected; only live ones are refreshed.
			if (badge != null) {
				badge.refresh(tree);
			}
		}
		for (Map.Entry<ImageView, TextBadgeView.BadgeCounter> entry : new ArrayList<Map.Entry<ImageView, TextBadgeView.BadgeCounter>>(
				cues.entrySet())) {
			refreshCue(entry.getKey(), entry.getValue());
		}
	}

	private void refreshCue(ImageView cue, TextBadgeView.BadgeCounter counter) {
		// A copied WeakHashMap entry can return a null key once its view has been collected, so
		// such cues are skipped.
		if (cue != null) {
			cue.setVisibility(counter.count(tree) > 0 ? View.VISIBLE : View.GONE);
		}
	}
}
