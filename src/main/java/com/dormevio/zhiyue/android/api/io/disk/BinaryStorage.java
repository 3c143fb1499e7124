/*
 * Storage subclass that only forwards its config and adds no behaviour of its own.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;

public class BinaryStorage extends Storage {

	private static final String LOG_TAG = BinaryStorage.class.getName();

	public BinaryStorage(StorageConfig config) {
		super(config);
	}

}
