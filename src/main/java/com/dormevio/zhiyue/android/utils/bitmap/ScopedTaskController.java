/*
 * Runs each submitted task on a private pool of three daemon threads with an unbounded queue, so
 * extra tasks wait instead of being rejected.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 一个页面的图片加载线程：每个页面有自己的几个线程，页面之间不互相排队；空闲的线程自行结束
 */
public class ScopedTaskController {

	static final int THREADS = 3;

	final ThreadPoolExecutor executor;

	public ScopedTaskController() {
		executor = new ThreadPoolExecutor(THREADS, THREADS, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread thread = new Thread(r, "image-loader");
						thread.setDaemon(true);
						return thread;
					}
				});
		// Lets even the core threads end after 10 idle seconds; the pool creates them again for
		// the next task.
		executor.allowCoreThreadTimeOut(true);
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}
}
