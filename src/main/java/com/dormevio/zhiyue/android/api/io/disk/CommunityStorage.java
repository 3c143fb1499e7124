/*
 * Stores each community list in a file named after its ContribType; the five shortcuts store
 * without a filter, and store adds an optional filter suffix.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;

/**
 * 社区各个列表（最新、公告、精华、我发的、我喜欢的）的存储，按列表类型分文件
 */
public class CommunityStorage extends StringStorage {

	public CommunityStorage(StorageConfig config) {
		super(config);
	}

	public void storeNewest(String data) throws IOException {
		store(data, ContribType.CHNAGED, null);
	}

	public void storeNotice(String data) throws IOException {
		store(data, ContribType.NOTICE, null);
	}

	public void storeEssence(String data) throws IOException {
		store(data, ContribType.ESSENCE, null);
	}

	public void storeMyPost(String data) throws IOException {
		store(data, ContribType.MYPOST, null);
	}

	public void storeMyLike(String data) throws IOException {
		store(data, ContribType.MYLIKE, null);
	}

	public void store(String data, ContribType type, String filter) throws IOException {
		// Blank data or a null type writes nothing.
		if (StringUtils.isBlank(data) || type == null)
			return;
		// E.g. ESSENCE with filter "7" gives "ESSENCE_7"; a blank filter gives "ESSENCE".
		String fileName = type.name();
		if (StringUtils.isNotBlank(filter))
			fileName += "_" + filter;
		storeStringToFile(data, fileName);
	}

	public String read(ContribType type) throws IOException {
		// Takes no filter, so it reads only the file written with a blank filter.
		return readStoredFileToString(type.name());
	}

}
