/*
 * Builds an asynchronous flow call to a named service from parameters appended one by one. Each
 * request call wraps every appended Item in a "request"/"input" struct and creates a fresh
 * ResponsiveAsyncRequest. It sets the flow id and local domain from the RequestSetting singleton
 * and tags the call with a "domain::02::serviceId" string. It then connects, runs the request and
 * returns its stub. The shorter request overloads fill in ip, port and timeout from
 * RequestSetting.
 */
package com.bravivio.collagen.request;

import com.bravivio.collagen.data_item.Item;
import com.bravivio.collagen.data_item.SimpleItem;
import com.bravivio.collagen.data_item.StructItem;
import com.bravivio.collagen.expection.RequestErrorCode;
import com.bravivio.collagen.expection.RequestException;
import com.bravivio.collagen.request.util.XmlParserUtils;

import java.util.ArrayList;
import java.util.List;

public class AsynWebServiceProxy {
	protected static final String SERVICE_ID_STR = "service_id";
	protected static final String REQUEST_PARAMETER_STR = "request";
	protected static final String REQUEST_PARAMETER_TYPE = "input";
	protected static final String RESPONSE_PARAMETER_STR = "response";
	
	private String domain;
	private String serviceId = "";
	private String authorizeId = "";
	private String asyncOperatorName;
	protected ResponsiveAsyncRequest request;
	/**
	 * Nothing here clears this list, so each request sends every parameter appended so far,
	 * including those from earlier calls.
	 */
	protected List<Item> parameters = new ArrayList<Item>();
	
	public AsynWebServiceProxy(final String serviceId, final String asyncOperatorName){
		this.serviceId = serviceId;
		this.asyncOperatorName = asyncOperatorName;
		// This object is replaced on every request call, so connect and getStub act on whichever
		// request was created last.
		this.request = new ResponsiveAsyncRequest(asyncOperatorName);
	}
	public String getServiceId() {
		return serviceId;
	}
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
	public String getAuthorizeId() {
		return authorizeId;
	}
	public void setAuthorizeId(String authorizeId) {
		this.authorizeId = authorizeId;
	}
	
	public final boolean appendRawXmlData(final String rawXmlData){
		// If the XML cannot be parsed into an Item, nothing is appended and false is returned.
		final Item item = XmlParserUtils.XMLToItem(rawXmlData);
		if(null == item)
			return false;
		this.appendItemParameter(item);
		return true;
	}
	
	public AsynWebServiceProxy appendItemParameter(final Item item){
		this.parameters.add(item);
		return this;
	}
	public AsynWebServiceProxy appendStringParameter(final String name, final String s){
		// Simple items are created with an empty type string.
		return appendItemParameter(SimpleItem.CreateString(name, "", s));
	}
	public AsynWebServiceProxy appendIntParameter(final String name, final int i){
		return appendItemParameter(SimpleItem.CreateInt(name, "", i));
	}
	public AsynWebServiceProxy appendDoubleParameter(final String name, final double d){
		return appendItemParameter(SimpleItem.CreateDouble(name, "", d));
	}
	public AsynWebServiceProxy appendBooleanParameter(final String name, final boolean b){
		return appendItemParameter(SimpleItem.CreateBoolean(name, "", b));
	}
	
	public AsynWebServiceProxy setAccessDomain(final String domain){
		this.domain = domain;
		return this;
	}
	
	public String getDomain(){
		// A null or blank domain falls back to the local domain held in RequestSetting.
		if(null == this.domain || this.domain.trim().equals(""))
			return RequestSetting.getInstance().getLocalDomain();
		return this.domain;
	}
	
	public String request(final String ip, final int port, final int timeout) throws RequestException{
		// A new request object per call keeps parameters and state from a previous call out of
		// this one.
		this.request = new ResponsiveAsyncRequest(this.asyncOperatorName);
		final StructItem parametersItem = new StructItem(REQUEST_PARAMETER_STR, REQUEST_PARAMETER_TYPE);
		// If the struct rejects an item, the call fails with PARAMETER_NAME_REPEAT before any
		// connection is attempted.
		for(final Item i : this.parameters)
			if(!parametersItem.appendItem(i))
				throw RequestException.Create(RequestErrorCode.PARAMETER_NAME_REPEAT);
		this.request
			.setFlowId(RequestSetting.getInstance().getAsynWsProxyFlowId())
			.setFlowTimeOut(TimeOut.Create().setSecond(timeout / 1000))
			.setAuthorizeId(this.authorizeId)
			.appendStringParameter(SERVICE_ID_STR, "$/", this.getDomain()+"::02::"+this.serviceId)
			.appendItemParameter(parametersItem)
			;
		// The connection must be opened before doRequest runs.
		request.connect(ip, port, timeout);
		this.request.doRequest();
		return this.request.getStub();
	}
	

	public String request(final String ip, final String port, final int timeout) throws RequestException{
		try {
			// A port such as "8080" is parsed to 8080, while an unparsable one like "80a" is
			// reported as ENDPOINT_INVALID.
			return this.request(ip, Integer.parseInt(port), timeout);
		} catch (NumberFormatException e) {
			throw RequestException
			.Create(RequestErrorCode.ENDPOINT_INVALID)
			;
		}
	}
	
	public String request(final String ip, final int port) throws RequestException{
		return request(ip, port, RequestSetting.getInstance().getSocketTimeOut());
	}
	public String request(final String ip, final String port) throws RequestException{
		return request(ip, port, RequestSetting.getInstance().getSocketTimeOut());
	}
	public String request() throws RequestException{
		// Uses the ip, port and socket timeout held in RequestSetting.
		return this.request(RequestSetting.getInstance().getIp(), RequestSetting.getInstance().getPort());
	}
	public void connect(String ip, String port,String timeout)throws RequestException{
		// Unlike the request overloads, a malformed port or timeout escapes here as a
		// NumberFormatException.
		this.request.connect(ip, Integer.parseInt(port), Integer.parseInt(timeout));
	}
	public String getStub(){
		return request.getStub();
	}
}
