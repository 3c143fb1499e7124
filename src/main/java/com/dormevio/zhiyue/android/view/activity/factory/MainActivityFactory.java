/*
 * Chooses and starts the app's main screen, carrying its column description, a MainMeta, between
 * activities as a JSON string stored under MAIN_META. supperStart takes a ready MainMeta or builds
 * one from the application's clip list, then picks a target activity by app type and navigation
 * type. The started activity calls readMeta to recover the MainMeta from saved state or its
 * intent, and onSaveInstanceState writes it back so it survives recreation. When nothing usable is
 * found, buildMeta runs again to give a default.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.AppParams.AppType;
import com.dormevio.zhiyue.android.AppParams.NavBlockType;
import com.dormevio.zhiyue.android.AppParams.NavType;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.card.CardLink.ShowType;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta.ColumnType;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.fixnav.FixNavActivity;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity.DataType;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.mommy.MommyActivity;
import com.dormevio.zhiyue.android.view.activity.square.AppSquareActivity;
import com.dormevio.zhiyue.android.view.navigation.GridMenuActivity;
import com.dormevio.zhiyue.android.view.navigation.SplitMenuWithHeadLineActivity;
import com.dormevio.zhiyue.android.view.navigation.VerticalMenuActivity;

public class MainActivityFactory {

	public static final String MAIN_META = "MAIN_META";

	public static void startMainFrameOnlyPush(Context from, MainMeta metaData) {
		from.startActivity(buildMainFrameIntent(from, metaData, true));
	}

	/**
	 * Leaves the remote flag on metaData untouched, so whatever value it already holds is
	 * serialized.
	 */
	public static void startMainFrameNotOnlyPush(Context from, MainMeta metaData) {
		from.startActivity(buildMainFrameIntent(from, metaData, false));
	}
	
	/**
	 * Same as the two-argument form, but first stores isRemot on metaData itself, so the caller's
	 * object keeps that flag afterwards.
	 */
	public static void startMainFrameNotOnlyPush(Context from, MainMeta metaData,boolean isRemot) {
		from.startActivity(buildMainFrameIntent(from, metaData, false,isRemot));
	}
	
	public static void startMainFrameNotOnlyPushForResult(Activity from, MainMeta metaData
			, boolean isRemot ,int requestCode) {
		from.startActivityForResult(buildMainFrameIntent(from, metaData, false
				, isRemot),requestCode);
	}
	

	/**
	 * Skips splitter entries and entries with no column type; for [splitter, null, normal] the
	 * third clip is returned. Returns null when no clip qualifies.
	 */
	private static ClipMeta findFirstClip(ClipMetaList appClips) {
		ClipMeta clipMeta;
		for (int i = 0; i < appClips.size(); i++) {
			clipMeta = appClips.get(i);
			ColumnType columnType = clipMeta.getColumnType();
			if (null != columnType && columnType != ColumnType.splitter) {
				return clipMeta;
			}
		}
		return null;
	}

	private static MainMeta buildMeta(ZhiyueApplication application,
			String noticeJson, String noticeType, String draft) {
		MainMeta mm;
		ClipMetaList appClips = application.getZhiyueModel().getAppClips();
		// With no clips, or only splitters and untyped clips, the main screen falls back to column
		// id "1001" named after the app, with the app's default data and show types.
		if (appClips == null || appClips.size() == 0) {
			mm = new MainMeta(
					"1001",
					application.getAppChName(),
					application.getMainDefaultDataType(),
					application.getDefaultShowType(),
					true,
					false,
					null, null);
		} else {
			ClipMeta clipMeta = findFirstClip(appClips);
			if (clipMeta == null) {
				mm = new MainMeta(
				        "1001",
				        application.getAppChName(),
				        application.getMainDefaultDataType(),
				        application.getDefaultShowType(),
				        true,
				        false,
				        null, null);
			} else {
				ColumnType columnType = clipMeta.getColumnType();

				AppType appType = application.getAppType();
				// && binds tighter than ||, so this reads as (MEDIA or VIP with fixed navigation)
				// or a normal first column. Any app type whose first column is normal therefore
				// takes this branch.
				if ((appType == AppType.MEDIA || appType == AppType.VIP)
						&& application.getNavType() == NavType.FIX
						|| columnType == ClipMeta.ColumnType.normal) {
					DataType dataType = application.getMainDefaultDataType(); 
					// Only a clip whose id is "1001", compared ignoring case, keeps the app's
					// default data type; any other column loads its own clip feed.
					if (!"1001".equalsIgnoreCase(clipMeta.getId())) { 
						// 非默认首页的栏目使用栏目数据
						dataType = DataType.CLIP_FEED; 
					}
					// The clip's template selects the show type, with the app's default show type
					// as the fallback.
					ShowType showType = ShowType.getType( 
							clipMeta.getTemplate(), 
							application.getDefaultShowType()); 
					mm = new MainMeta( 
							clipMeta.getId(),  
							clipMeta.getName(), 
							dataType, 
							showType, 
							true, 
							false, 
							clipMeta.getTags(), clipMeta.getParams()); 
					mm.setSub(clipMeta.getSub());
					mm.setLbs(clipMeta.isLbs());
					mm.setTag(clipMeta.getFirstTag());
				} else { 
					// Keeps the default id and name but still takes tags, params, sub and lbs from
					// the first clip; unlike the branch above, no first tag is set.
					mm = new MainMeta( 
					        "1001", 
					        application.getAppChName(), 
					        application.getMainDefaultDataType(), 
					        application.getDefaultShowType(), 
					        true, 
					        false, 
					        clipMeta.getTags(), clipMeta.getParams()); 
					mm.setSub(clipMeta.getSub());
					mm.setLbs(clipMeta.isLbs());
				}
			}
		} 
		// Draft and notice values are attached in every branch, so a notice passed to supperStart
		// reaches the started screen.
		mm.setDraft(draft);
		mm.setNoticeJson(noticeJson);
		mm.setNoticeType(noticeType);
		return mm;
	}

	public static void supperStart(Context from, ZhiyueApplication application
			, String noticeJson, String noticeType, String draft) {
		MainMeta metaData = buildMeta(application
				, noticeJson, noticeType, draft);
		if(metaData != null) {
			supperStart(from, application, metaData);
		} else {
			Notice.notice(from, "缺少栏目数据，无法启动");
		}
	}

	public static void supperStart(Context from, ZhiyueApplication application
			, MainMeta metaData) {
		Intent i;
		// MEDIA and VIP apps hand metaData on according to their navigation type. MOMMY and PORTAL
		// open fixed activities without it, and any other app type starts nothing.
		switch (application.getAppType()) {
		case MEDIA:
		case VIP:
			NavType navType = application.getNavType();

			switch (navType) {
			case MENU:
				// Only menu navigation marks the meta as the main screen before launching.
				metaData.setMain(true);
				MainActivityFactory.startMainFrameOnlyPush(from, metaData);
				break;
			case CUBE:
				NavBlockType blockType = application.getBlockType();
				from.startActivity(buildCubeNavIntent(from,
						metaData, blockType));
				break;
			case FIX:
				from.startActivity(buildFixNavIntent(from, metaData));
				break;
			default:
				break;
			}

			break;
		case MOMMY:
			i = new Intent(from, MommyActivity.class);
			from.startActivity(i);
			break;
		case PORTAL:
			i = new Intent(from, AppSquareActivity.class);
			from.startActivity(i);
			break;
		}
	}

	/**
	 * Nothing is stored when metaData is null or cannot be serialized, and readMeta then rebuilds
	 * a default meta on restore.
	 */
	public static void onSaveInstanceState(MainMeta metaData, Bundle outState) {
		try {
			if (metaData != null) {
				String metaStr = JsonWriter.writeValue(metaData);
				outState.putString(MainActivityFactory.MAIN_META, metaStr);
			}
		} catch (JsonFormaterException e) {
		}
	}

	public static MainMeta readMeta(Activity from, Bundle savedInstanceState,
			ZhiyueApplication application) {
		MainMeta metaData = null;

		String metaStr;
		// Saved state wins over the launch intent. If a saved bundle exists but lacks MAIN_META,
		// the intent is not consulted and the default meta is rebuilt.
		if (savedInstanceState != null) {
			metaStr = savedInstanceState.getString(MainActivityFactory.MAIN_META);
		} else {
			metaStr = from.getIntent().getStringExtra(MainActivityFactory.MAIN_META);
		}
		if (metaStr != null) {
			try {
				metaData = JsonParser.getValue(
						JsonObjectMapper.getObjectMapper(), metaStr,
						MainMeta.class);
			} catch (DataParserException e) {
				e.printStackTrace();
			}
		}
		if (metaData == null) {
			// 简单补救方案
			metaData = buildMeta(application, null, null, null);
		}
		return metaData;
	}

	private static Intent buildFixNavIntent(Context from, MainMeta metaData) {
		return buildIntent(FixNavActivity.class, from, metaData, true);
	}

	private static Intent buildCubeNavIntent(Context from, MainMeta metaData,
			NavBlockType blockType) {
		Intent i = null;
		// The block type picks the activity: NORMAL opens the grid menu, VERTICAL the vertical
		// menu, and HORIZONTAL the split menu with a headline.
		switch (blockType) {
		case NORMAL:
			i = buildIntent(GridMenuActivity.class, from, metaData, true);
			break;
		case VERTICAL:
			i = buildIntent(VerticalMenuActivity.class, from, metaData, true);
			break;
		case HORIZONTAL:
			i = buildIntent(SplitMenuWithHeadLineActivity.class, from,
					metaData, true);
			break;
		default:
			break;
		}
		return i;
	}
	
	/**
	 * Serializes metaData as it is. A serialization failure is swallowed and yields an intent
	 * without MAIN_META, which readMeta treats as missing.
	 */
	private static Intent buildIntent(Class<?> mainActivityClass, Context from,
            MainMeta metaData, boolean onlyPush) {
        Intent i = new Intent(from, mainActivityClass);
        try {
            String metaJson = JsonWriter.writeValue(metaData);
            i.putExtra(MainActivityFactory.MAIN_META, metaJson);
        } catch (JsonFormaterException e) {
        }
        return i;
    }

	private static Intent buildMainFrameIntent(Context from, MainMeta metaData,
			boolean onlyPush) {
		return buildIntent(MainFrameActivity.class, from, metaData, onlyPush);
	}
	
	private static Intent buildMainFrameIntent(Context from, MainMeta metaData,
			boolean onlyPush ,boolean isRemote) {
		return buildIntent(MainFrameActivity.class, from, metaData, onlyPush, isRemote);
	}
	
	private static Intent buildIntent(Class<?> mainActivityClass, Context from,
			MainMeta metaData, boolean onlyPush ,boolean isRemote) {
		Intent i = new Intent(from, mainActivityClass);
		try {
		    // The remote flag is set on the caller's MainMeta before it is written, so it is part
		    // of the JSON the target activity reads.
		    metaData.setRemote(isRemote);
		    String metaJson = JsonWriter.writeValue(metaData);
		    i.putExtra(MainActivityFactory.MAIN_META, metaJson);
		} catch (JsonFormaterException e) {
		}
		return i;
	}

}
