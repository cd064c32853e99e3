/*
 * Defers a request to a pooled thread. connect only records the endpoint; doRequest then resolves
 * it, tags the packet with a generated stub, and hands the wrapped request _imp to an
 * AsyncRequestRunable on the thread pool.
 */
package com.bravivio.collagen.request.base;

import com.bravivio.collagen.expection.RequestErrorCode;
import com.bravivio.collagen.expection.RequestException;
import com.bravivio.collagen.request.RequestSetting;
import com.bravivio.collagen.thread.AsyncRequestRunable;
import com.bravivio.collagen.thread.pooled.ThreadPool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/**
 * collagen异步请求基类
 * 
 */
public abstract class AsyncRequestBase extends RequestBase {
	/**
	 * Must be assigned before doRequest or disconnect runs, since both use it without a null
	 * check.
	 */
	protected RequestBase _imp;
	protected String _async_operator_name;
	protected String stub;

	private String ip;
	private int port;
	private int timeout;

	public AsyncRequestBase(String async_operator_name) {
		_async_operator_name = async_operator_name;
	}

	@Override
	public void connect(String ip, int port, int timeout)
			throws RequestException {
		this.ip = ip;
		this.port = port;
		this.timeout = timeout;
	}

	@Override
	protected void disconnect(boolean throwException) throws RequestException {
		_imp.disconnect();
	}

	@Override
	protected void doRequest() throws RequestException {
		// A blank ip or a non-positive port makes both values come from RequestSetting; if those
		// are also unusable, the call fails with PARAMETER_IP_PORT_NULL.
		if(isBlank(ip) || port <=0) {
			RequestSetting setting = RequestSetting.getInstance();
			ip = setting.getIp();
			port = setting.getPort();
			if( isBlank(ip) || port <=0){
				throw RequestException
				.Create(RequestErrorCode.PARAMETER_IP_PORT_NULL);
			}
		}
		
		// After the fallback above, only ports above 0xFFFF (65535) can fail this check.
		if (port <= 0 || port > 0xFFFF) {
			throw RequestException.Create(RequestErrorCode.PARAMETER_PORT_ERR);
		}

		stub = CreateStub(_async_operator_name);
		// _imp receives this object's Packet reference, so the stub appended next lands in that
		// same packet.
		_imp.writeMsg = writeMsg;
		_imp.appendStringParameter("stub", "$/", stub);

		ThreadPool.getInstance().execute(
				new AsyncRequestRunable(_imp, ip, port, timeout));
	}

	private static final AtomicLong count = new AtomicLong(); // 计数器

	// 根据IP + 端口 + 操作名 + 系统时间 + 计数生成序列号
	private synchronized String CreateStub(String async_operator_name) {
		long n = count.incrementAndGet();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = sdf.format(new Date());
		String ret = ip + "_" + port + "_" + async_operator_name + "_" + date
				+ "_" + n;
		return ret;
	}

	/**
	 * 获取当次请求stub
	 * 
	 * @return
	 */
	public String getStub() {
		return stub;
	}

	public boolean isBlank(String str) {
		if (str == null || "".equals(str) || "".equals(str.trim())) {
			return true;
		}
		return false;
	}
}
