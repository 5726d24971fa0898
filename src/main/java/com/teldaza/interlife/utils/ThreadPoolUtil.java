/*
 * Shares one fixed pool of three worker threads across the app through a lazily created instance;
 * tasks beyond three wait in the pool's queue.
 */
package com.teldaza.interlife.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtil {
	
	private static final int POOL_SIZE = 3;

	private ExecutorService pool;

	private static ThreadPoolUtil threadPoolUtil = null;

	private ThreadPoolUtil() {
		pool = Executors.newFixedThreadPool(POOL_SIZE);
	}

	public static ThreadPoolUtil getInstance() {
		if (threadPoolUtil == null) {
			threadPoolUtil = new ThreadPoolUtil();
		}
		return threadPoolUtil;
	}

	public void execute(Runnable run) {
		pool.execute(run);
	}

	public void shutdown() {
		if (!pool.isShutdown())
			pool.shutdown();
	}

	public void shutdownNow() {
		pool.shutdownNow();
		// Clearing both references makes the next getInstance build a new pool.
		pool = null;
		threadPoolUtil = null;
	}
}
