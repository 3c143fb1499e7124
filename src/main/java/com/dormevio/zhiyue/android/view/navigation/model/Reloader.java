/*
 * Builds a MainMeta from navigation arguments and starts the main frame with it through
 * MainActivityFactory.startMainFrameNotOnlyPush, using the Context captured at construction. Both
 * reload and load get their base meta from buildMeta. reload then overrides the main flag, tag and
 * params; load only adds a user id.
 */
package com.dormevio.zhiyue.android.view.navigation.model;

import android.content.Context;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;

import java.util.List;
import java.util.Map;

public class Reloader implements IReLoadableMainActivity {

	private static final String TAG = "GridMenuActivity";

	private final Context context;

	public Reloader(Context context) {
		this.context = context;
	}

	@Override
	public void reload(CardLink.ShowType showType, String title,
					   DataType dataType, String clipId, String tagId, int numLevel,
					   boolean isLBS, boolean isCommand, boolean isForce,
					   List<ClipMeta.Tag> tags, boolean only, Map<String, String> params) {
		// A null uid is passed, so a meta built by reload never carries a user id.
		MainMeta meta = buildMeta(showType, title, dataType, clipId, numLevel,
				isLBS, isCommand, isForce, tags, null);
		// This must come after buildMeta, which always sets main to false; setting it earlier
		// would be overwritten.
		meta.setMain(only);
		meta.setTag(tagId);
		meta.setParams(params);
		// isForce reaches the factory call here as its own argument.
		MainActivityFactory.startMainFrameNotOnlyPush(context, meta, isForce);
	}

	public void load(CardLink.ShowType showType, String title, DataType dataType,
					 String clipId, int numLevel, boolean isLBS, boolean isCommand,
					 boolean isForce, List<ClipMeta.Tag> tags, String uid) {
		MainMeta meta = buildMeta(showType, title, dataType, clipId, numLevel,
				isLBS, isCommand, isForce, tags, uid);
		MainActivityFactory.startMainFrameNotOnlyPush(context, meta, isForce);
	}

	/**
	 * Each call returns a new MainMeta, so a caller's later setters never touch another caller's
	 * meta.
	 */
	protected MainMeta buildMeta(CardLink.ShowType showType, String title,
								 DataType dataType, String clipId, int numLevel, boolean isLBS,
								 boolean isCommand, boolean isForce, List<ClipMeta.Tag> tags, String uid) {
		Log.d(TAG, "title = " + title);
		Log.d(TAG, "showType = " + showType);
		Log.d(TAG, "dataType = " + dataType);
		Log.d(TAG, "clipId = " + clipId);
		MainMeta meta = new MainMeta();
		meta.setTitle(title);
		meta.setDataType(dataType);
		meta.setShowType(showType);
		meta.setClipId(clipId);
		meta.setSub(numLevel);
		meta.setLbs(isLBS);
		meta.setMain(false);
		// The isCommand flag is stored as the meta's privated value.
		meta.setPrivated(isCommand);
		meta.setTags(tags);
		meta.setUserId(uid);
		return meta;
	}
}
