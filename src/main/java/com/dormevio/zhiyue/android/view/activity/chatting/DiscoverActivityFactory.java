/*
 * Builds and reads the intents for the discover screens. A DiscoverType's entity code chooses the
 * target class, 0 for DiscoverActivity and 1 for DiscoverGroupActivity, and its fields travel as
 * extras. getDiscoverType reads them back.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.model.meta.chatting.DiscoverType;

public class DiscoverActivityFactory {
	
	/**
	 * Entity codes that buildIntent switches on to pick the target activity.
	 */
	private static final int DISCOVER_USER = 0;
	private static final int DISCOVER_GROUP = 1;
	
	private static final String KEY_ID = "ID";
	private static final String KEY_NAME = "NAME";
	private static final String KEY_SHOWTYPE = "SHOWTYPE";
	private static final String KEY_ENTITY = "ENTITY";

	public static void start(Context context, DiscoverType discoverType) {
		Intent intent = buildIntent(context, discoverType);
		context.startActivity(intent);
	}
	
	public static void startForResult(Activity activity, DiscoverType discoverType, int requestCode) {
		Intent intent = buildIntent(activity, discoverType);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Missing extras fall back to -1 for the id and show type, and to the user entity.
	 */
	public static DiscoverType getDiscoverType(Intent intent) {
		int id = intent.getIntExtra(KEY_ID, -1);
		int showType = intent.getIntExtra(KEY_SHOWTYPE, -1);
		String name = intent.getStringExtra(KEY_NAME);
		int entity = intent.getIntExtra(KEY_ENTITY, DISCOVER_USER);
		
		return new DiscoverType(id, name, showType, entity);
	}

	private static Intent buildIntent(Context context, DiscoverType discoverType) {
		Intent intent = null;
		switch(discoverType.getEntity()) {
		case DISCOVER_USER:
			intent = new Intent(context, DiscoverActivity.class);
			break;
		case DISCOVER_GROUP:
			intent = new Intent(context, DiscoverGroupActivity.class);
			break;
		// Entity codes other than 0 and 1 produce no intent.
		default:
			return null;
		}
		
		intent.putExtra(KEY_ID, discoverType.getId());
		intent.putExtra(KEY_NAME, discoverType.getName());
		intent.putExtra(KEY_SHOWTYPE, discoverType.getShowType());
		intent.putExtra(KEY_ENTITY, discoverType.getEntity());

		return intent;
	}
}
