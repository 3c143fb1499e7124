/*
 * Gives storage classes a root directory and a maximum item count.
 */
package com.dormevio.zhiyue.android.api.io.disk.config;

import java.io.File;

/**
 * 存储的配置：根目录和最多保存的条目数
 */
public interface StorageConfig {

	File getRootDir();

	int getMaxItems();
}
