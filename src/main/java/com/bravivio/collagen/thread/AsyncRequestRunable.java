/*
 * A pool task that connects one request to the given server and then sends it. A RequestException
 * is only printed, so the code that queued the task never learns that it failed.
 */
package com.bravivio.collagen.thread;

import com.bravivio.collagen.expection.RequestException;
import com.bravivio.collagen.request.base.RequestBase;

/**
 * 在线程池中连接服务器并发送异步请求
 */
public class AsyncRequestRunable implements Runnable {
	private RequestBase imp;
	private String ip;
	private int port;
	private int timeout;

	public AsyncRequestRunable(RequestBase imp, String ip, int port, int timeout) {
		this.imp = imp;
		this.ip = ip;
		this.port = port;
		this.timeout = timeout;
	}

	@Override
	public void run() {
		try {
			// connect must come before request, because request sends over the connection opened
			// here.
			imp.connect(ip, port, timeout);
			imp.request();
		} catch (RequestException e) {
			e.printStackTrace();
		}
	}
}
