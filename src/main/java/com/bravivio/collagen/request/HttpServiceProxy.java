/*
 * Calls a named service through an HTTP proxy flow, collecting the parameters first and decoding
 * the reply afterwards. Each request call builds a fresh ResponsiveRequest with the HTTP proxy
 * flow id from RequestSetting and debug mode on. It adds a "domain::02::serviceId" string and the
 * appended parameters wrapped in a "request"/"input" struct, then connects and runs the request.
 * In the returned result, the "result" item's Base64 text is decoded with the configured charset.
 * The shorter overloads take their ip, port and timeout from RequestSetting.
 */
package com.bravivio.collagen.request;

import com.bravivio.collagen.data_item.Item;
import com.bravivio.collagen.data_item.SimpleItem;
import com.bravivio.collagen.data_item.StructItem;
import com.bravivio.collagen.expection.RequestErrorCode;
import com.bravivio.collagen.expection.RequestException;
import com.bravivio.collagen.request.util.Base64;
import com.bravivio.collagen.request.util.XmlParserUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class HttpServiceProxy {
	private static final String SERVICE_ID_STR = "serviceId";
	private static final String REQUEST_PARAMETER_STR = "request";
	private static final String REQUEST_PARAMETER_TYPE = "input";
	private static final String RESPONSE_PARAMETER_STR = "result";
	
	private String domain;
	private String serviceId = "";
	private String authorizeId = "";
	/**
	 * Charset name used to turn the decoded Base64 bytes into text; the two-argument constructor
	 * replaces it.
	 */
	private String valueCode="GB2312";
	ResponsiveRequest request;
	/**
	 * Parameters accumulate across request calls and are never cleared here.
	 */
	private List<Item> parameters = new ArrayList<>();
	public HttpServiceProxy(final String serviceId){
		this.serviceId = serviceId;
		this.request = new ResponsiveRequest();
	}
	
	public HttpServiceProxy(final String serviceId,final String valueCode){
		this.serviceId = serviceId;
		this.request = new ResponsiveRequest();
		this.valueCode=valueCode;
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
		final Item item = XmlParserUtils.XMLToItem(rawXmlData);
		// An unparsable XML string is rejected with false and nothing is added.
		if(null == item)
			return false;
		this.appendItemParameter(item);
		return true;
	}
	
	public HttpServiceProxy appendItemParameter(final Item item){
		this.parameters.add(item);
		return this;
	}
	public HttpServiceProxy appendStringParameter(final String name, final String s){
		return appendItemParameter(SimpleItem.CreateString(name, "", s));
	}
	
	
	public HttpServiceProxy setAccessDomain(final String domain){
		this.domain = domain;
		return this;
	}
	
	private String getDomain(){
		// A null or blank domain falls back to the local domain from RequestSetting.
		if(null == this.domain || this.domain.trim().equals(""))
			return RequestSetting.getInstance().getLocalDomain();
		return this.domain;
	}
	
	public RequestResult request(final String ip, final int port, final int timeout) throws RequestException{
		RequestResult ret ;
		// A fresh request per call keeps state from a previous call out of this one.
		this.request = new ResponsiveRequest();
		final StructItem parametersItem = new StructItem(REQUEST_PARAMETER_STR, REQUEST_PARAMETER_TYPE);
		for(final Item i : this.parameters)
			if(!parametersItem.appendItem(i))
				throw RequestException.Create(RequestErrorCode.PARAMETER_NAME_REPEAT);
		this.request	
			.setFlowId(RequestSetting.getInstance().getHttpProxyFlowId())
			.setFlowTimeOut(TimeOut.Create().setSecond(timeout / 1000))
			.setAuthorizeId(this.authorizeId)
			.setDebugMode(true)
			.appendStringParameter(SERVICE_ID_STR, "$/", this.getDomain()+"::02::"+this.serviceId)
			.appendItemParameter(parametersItem)
			;
		
		request.connect(ip, port, timeout);
		// This calls request() on the synchronous request, whereas the async proxy calls
		// doRequest.
		this.request.request();
		ret = this.request.getResult();
		// A null result is returned unchanged with no decoding.
		if(ret!=null){
		// the "result" item arrives Base64-encoded in valueCode; every other item is blanked
		for (Item item : ret.getRetItems()) {
			String value = "";
			if (RESPONSE_PARAMETER_STR.equals(item.getName())) {
					// Every returned item is treated as a simple item through asSimple.
					String valueBase64 = item.asSimple().getValue();
					byte[] valueByte=Base64.decode(valueBase64);
					try {
						// An unknown charset name is reported as IO_ERROR carrying the exception
						// text.
						value = new String(valueByte,valueCode);
					} catch (UnsupportedEncodingException e) {
						throw RequestException.Create(RequestErrorCode.IO_ERROR, e.toString());
					}
			}
			item.asSimple().setString(value);
		}
		return ret;
		}
		return ret;
	}
	

	public RequestResult request(final String ip, final String port, final int timeout) throws RequestException{
		try {
			// An unparsable port string becomes ENDPOINT_INVALID, so for example "abc" never
			// reaches the connect step.
			return this.request(ip, Integer.parseInt(port), timeout);
		} catch (NumberFormatException e) {
			throw RequestException
			.Create(RequestErrorCode.ENDPOINT_INVALID)
			;
		}
	}
	
	public RequestResult request(final String ip, final int port) throws RequestException{
		return request(ip, port, RequestSetting.getInstance().getSocketTimeOut());
	}
	public RequestResult request(final String ip, final String port) throws RequestException{
		return request(ip, port, RequestSetting.getInstance().getSocketTimeOut());
	}
	public RequestResult request() throws RequestException{
		return this.request(RequestSetting.getInstance().getIp(), RequestSetting.getInstance().getPort());
	}
}
