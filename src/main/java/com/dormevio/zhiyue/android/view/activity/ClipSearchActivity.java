/*
 * Search screen scoped to one clip. start packs the clip id and search type into the intent, and
 * onCreate picks the search box hint from the type. getClipId hands the id to the search logic
 * inherited from SearchResultActivity.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.R;

/**
 * 在一个栏目里搜索
 */
public class ClipSearchActivity extends SearchResultActivity {

	public enum ClipSearchType {
		ARTICLE, SHOP, COUPON
	}

	private static final String KEY_CLIP_ID = "clip_id";
	private static final String KEY_CLIP_SEARCH_TYPE = "clip_search_type";

	public static void start(Context context, String clipId, ClipSearchType clipSearchType) {
		Intent intent = new Intent(context, ClipSearchActivity.class);
		intent.putExtra(KEY_CLIP_ID, clipId);
		// Stored by name and parsed back with valueOf in onCreate.
		intent.putExtra(KEY_CLIP_SEARCH_TYPE, clipSearchType.name());
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The type extra must be present, as start ensures; valueOf throws for a missing or
		// unknown name.
		switch (ClipSearchType.valueOf(getIntent().getStringExtra(KEY_CLIP_SEARCH_TYPE))) {
		case SHOP:
			txtSearch.setHint(R.string.clip_search_hint_shop);
			break;
		case COUPON:
			txtSearch.setHint(R.string.clip_search_hint_coupon);
			break;
		// ARTICLE takes this default branch.
		default:
			txtSearch.setHint(R.string.clip_search_hint_article);
			break;
		}
	}

	@Override
	protected String getClipId() {
		return getIntent().getStringExtra(KEY_CLIP_ID);
	}
}
