/*
 * Process-wide singleton that maps increasing long keys to objects, with every access synchronized
 * on the instance.
 */
package com.dormevio.zhiyue.android.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 在界面之间传递放不进 Intent 的对象：put 得到一个编号，放进 Intent，另一边用编号 peek 取回
 */
public class ZhiyueBundle {

	private static final ZhiyueBundle instance = new ZhiyueBundle();

	private final Map<Long, Object> objects = new HashMap<Long, Object>();
	private long nextKey = 1;

	public static ZhiyueBundle getInstance() {
		return instance;
	}

	public synchronized long put(Object object) {
		long key = nextKey++;
		objects.put(key, object);
		return key;
	}

	/**
	 * Reading leaves the entry in place, so the same key can be peeked more than once.
	 */
	public synchronized Object peek(long key) {
		return objects.get(key);
	}
}
