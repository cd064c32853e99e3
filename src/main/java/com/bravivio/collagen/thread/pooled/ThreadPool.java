/*
 * A process-wide executor for asynchronous requests, reached through getInstance, with four
 * threads and an unbounded FIFO queue.
 */
package com.bravivio.collagen.thread.pooled;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 异步请求线程池。空闲线程1秒后退出，不会让JVM在main结束后一直运行；
 * 线程不是守护线程，进行中的请求不会被中断。
 */
public class ThreadPool {
	private static final ThreadPool instance = new ThreadPool();

	/**
	 * The core and maximum sizes are both four, and the queue has no bound, so extra tasks wait in
	 * line instead of being rejected.
	 */
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 4,
			1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	private ThreadPool() {
		executor.allowCoreThreadTimeOut(true);
	}

	public static ThreadPool getInstance() {
		return instance;
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}
}
