/*
 * Turns covers fetched through the api into CoverMeta objects and keeps them in one shared
 * CoverMetaList. getCover fills that list with a single cover on first use, getCoverHistory adds
 * history entries to it, and getCoverList returns it as it stands.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.CoverBvo;
import com.dormevio.zhiyue.android.model.exception.GetCoverFailedException;
import com.dormevio.zhiyue.android.model.meta.cover.CoverMeta;
import com.dormevio.zhiyue.android.model.meta.cover.CoverMetaList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

public class CoverManager {
	CoverMetaList coverMetaList;
	final ZhiyueApi api;
	
	public CoverManager(final ZhiyueApi api) {
		this.api = api;
	}
	 
	public CoverMeta getCover() 
			throws GetCoverFailedException, HttpException, DataParserException, 
			NetworkUnusableException, IOException {
		CoverMeta coverMeta = null;
		
		// Only a call made while no list exists reaches the api; later calls return index 0 of the
		// cached list. A null response leaves the list null, so the next call tries again.
		if (coverMetaList == null) {
			CoverBvo coverBvo = api.getCover();
			if (coverBvo == null) {
				return coverMeta;
			}
			coverMetaList = new CoverMetaList(10);
			CoverMeta newMeta = build(coverBvo);
			coverMetaList.addNew(newMeta);
		}
		if (coverMetaList.size() > 0) 
			coverMeta = coverMetaList.get(0);
		return coverMeta;
	}
	
	public CoverMetaList getCoverHistory() 
			throws GetCoverFailedException, HttpException, DataParserException,
			NetworkUnusableException, IOException {
		// The api is called on every invocation, even when a list is already cached.
		List<CoverBvo> coverBvos = api.getCoverHistory();
		if (coverBvos == null) {
			throw new GetCoverFailedException("cover history");
		}
		ArrayList<CoverMeta> metas = new ArrayList<CoverMeta>(coverBvos.size());
		for (CoverBvo bvo : coverBvos) {
			metas.add(build(bvo));
		}
		// If getCover has not yet built the list, it is created here, sized to the number of
		// history entries fetched.
		if (coverMetaList == null) {
			coverMetaList = new CoverMetaList(metas.size());
		}
		coverMetaList.putOld(metas);
		
		return coverMetaList;
	}
	
	/**
	 * Returns null until getCover receives a cover or getCoverHistory succeeds.
	 */
	public CoverMetaList getCoverList() {
		return coverMetaList;
	}
	
	public static CoverMeta build(CoverBvo coverBvo) {
		// The clip id becomes text by string concatenation, so an id of 42 gives "42".
		return new CoverMeta("" + coverBvo.getClipId() 
				, coverBvo.getTitle(), coverBvo.getPic());
	}
}
