/*
 * Holds the state for a local image cache: a log tag taken from the class name, a network service,
 * an image store and a map from strings to integers.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.ImageStorage;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;

import java.util.HashMap;
import java.util.Map;

/**
 * 客户端本地图文缓存
 */
public class ImageProvider {
    
    private final static String LOG_TAG = ImageProvider.class.getName();
    
    private ZhiyueService zhiyueService;
    
    private ImageStorage imageStorage;
    
    private Map<String, Integer> tmp = new HashMap();
    
}
