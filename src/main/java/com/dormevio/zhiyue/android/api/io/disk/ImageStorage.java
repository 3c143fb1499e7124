/*
 * Binary store for images that adds nothing to BinaryStorage beyond passing the config on.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;

/**
 * 图片的存储
 */
public class ImageStorage extends BinaryStorage {

	public ImageStorage(StorageConfig config) {
		super(config);
	}

}
