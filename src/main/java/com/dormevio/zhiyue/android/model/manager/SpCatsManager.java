/*
 * Loads the service category list from the api, adds shop categories built from the app's clips of
 * the order column type, and keeps the result for getSpCatList. Lists of items per category are
 * handed out through the shared SpItemManagers, so each category id maps to a single
 * SpItemsManager.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.sp.SpCatList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

/**
 * 服务类目树；商家类目由应用里的商店栏目生成
 */
public class SpCatsManager {

	final ZhiyueApi api;
	final SpItemManagers spItemManagers;
	final AppClipManager appClipManager;
	SpCatList spCatList;

	public SpCatsManager(ZhiyueApi api, SpItemManagers spItemManagers, AppClipManager appClipManager) {
		this.api = api;
		this.spItemManagers = spItemManagers;
		this.appClipManager = appClipManager;
	}

	public synchronized SpCatList getSpCatList() {
		return spCatList;
	}

	public SpCatList querySpCatList(ExcuteType excuteType) throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		// excuteType goes straight to the api. genShops runs before the result is stored, so
		// getSpCatList does not return the new list before its shops are attached.
		SpCatList result = api.getSpCats(excuteType);
		if (result != null)
			result.genShops(shopClips());
		// A null result also replaces the stored list, so a failed parse leaves getSpCatList
		// returning null.
		synchronized (this) {
			spCatList = result;
		}
		return result;
	}

	public SpItemsManager grabItemsManager(String catId) {
		return spItemManagers.grab(catId);
	}

	/**
	 * Returns null when the app clips are not loaded, and genShops receives that null. Otherwise
	 * it returns the order-type clips in their original order, possibly as an empty list.
	 */
	private List<ClipMeta> shopClips() {
		ClipMetaList appClips = appClipManager.getAppClips();
		if (appClips == null || appClips.dumpList() == null)
			return null;
		List<ClipMeta> shops = new ArrayList<ClipMeta>();
		for (ClipMeta clip : appClips.dumpList()) {
			if (clip.getColumnType() == ClipMeta.ColumnType.order)
				shops.add(clip);
		}
		return shops;
	}
}
