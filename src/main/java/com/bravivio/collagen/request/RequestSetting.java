/*
 * Holds process-wide request defaults in one eagerly created instance, which the proxies read for
 * ip, port, socket timeout, local domain and flow ids. Ip, port, timeout, local domain and the
 * sync proxy flow id start from Constants and Constans values. The async, async-result and HTTP
 * proxy flow ids start as null until set. Most setters return the instance so calls can be
 * chained.
 */
package com.bravivio.collagen.request;

import com.bravivio.collagen.request.msg.Constans;
import com.bravivio.collagen.request.msg.Constants;
import com.bravivio.collagen.thread.PostThread;

public class RequestSetting {
	/**
	 * Created at class load, so the Constants getters below run the first time this class is used.
	 */
	private static RequestSetting instance = new RequestSetting();

	private RequestSetting() {
	}

	public static RequestSetting getInstance() {
		return instance;
	}

	private String ip = Constants.getAccessPointIp();
	private int port = Constants.getAccessPointPort();
	/**
	 * In milliseconds; the proxies divide it by 1000 for the flow timeout and pass it to connect.
	 */
	private int socketTimeOut = Constants.getTimeOut();
	private String requestId = "";
	private String wsProxyFlowId = Constans.getWsProxyFlowId();
	/**
	 * Null until set; AsynWebServiceProxy passes it as its flow id.
	 */
	private String asynWsProxyFlowId;
	private String getAsynWsResultFlowId;
	private String localDomain = Constants.getLocalDomain();
	/**
	 * Null until set; HttpServiceProxy passes it as its flow id.
	 */
	private String httpProxyFlowId;

	public String getIp() {
		return ip;
	}

	public RequestSetting setIp(final String ip) {
		this.ip = ip;
		return this;
	}

	public int getPort() {
		return port;
	}

	public RequestSetting setPort(final int port) {
		this.port = port;
		return this;
	}

	public RequestSetting setIpAndPort(final String ip, final int port) {
		this.ip = ip;
		this.port = port;
		return this;
	}

	/**
	 * The port is parsed before anything is assigned, so an unparsable port returns false and
	 * leaves both ip and port unchanged.
	 */
	public boolean setIpAndPort(final String ip, final String port) {
		try {
			this.setIpAndPort(ip, Integer.parseInt(port));
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public int getSocketTimeOut() {
		return socketTimeOut;
	}

	public RequestSetting setSocketTimeOut(final int socketTimeOut) {
		this.socketTimeOut = socketTimeOut;
		return this;
	}

	public String getRequestId() {
		return requestId;
	}

	public RequestSetting setRequestId(final String requestId) {
		this.requestId = requestId;
		return this;
	}
	
	
	public String getSyncWsProxyFlowId() {
		return wsProxyFlowId;
	}
	public RequestSetting setSyncWsProxyFlowId(String wsProxyFlowId) {
		this.wsProxyFlowId = wsProxyFlowId;
		return this;
	}
	/**
	 * Alias for the sync proxy flow id; both names read and write the same field.
	 */
	public String getWsProxyFlowId() {
		return getSyncWsProxyFlowId();
	}
	public RequestSetting setWsProxyFlowId(String wsProxyFlowId) {
		return setSyncWsProxyFlowId(wsProxyFlowId);
	}
	public String getAsynWsProxyFlowId() {
		return asynWsProxyFlowId;
	}
	public RequestSetting setAsynWsProxyFlowId(String wsProxyFlowId) {
		this.asynWsProxyFlowId = wsProxyFlowId;
		return this;
	}
	/**
	 * Only delegates to PostThread.startThread with the given values; none of the fields here
	 * change.
	 */
	public RequestSetting startPostThread(String ip, int port, int timeOut){
		PostThread.startThread(ip, port, timeOut);
		return this;
	}
	public String getGetAsynWsResultFlowId() {
		return getAsynWsResultFlowId;
	}
	public RequestSetting setGetAsynWsResultFlowId(String getAsynWsResultFlowId) {
		this.getAsynWsResultFlowId = getAsynWsResultFlowId;
		return this;
	}
	public String getLocalDomain() {
		return localDomain;
	}
	public RequestSetting setLocalDomain(String localDomain) {
		this.localDomain = localDomain;
		return this;
	}
	public String getHttpProxyFlowId() {
		return httpProxyFlowId;
	}
	/**
	 * Returns void, unlike the other setters, so it cannot be chained.
	 */
	public void setHttpProxyFlowId(String httpProxyFlowId) {
		this.httpProxyFlowId = httpProxyFlowId;
	}
	
	
}
