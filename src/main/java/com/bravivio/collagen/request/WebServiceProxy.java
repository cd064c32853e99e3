/*
 * Calls a named web service through the collagen request layer. Parameters are collected as Items
 * in a list. Each request or post builds a fresh ResponsiveRequest, wraps all collected parameters
 * in one struct named request of type input, and adds a service_id string built from the domain
 * and service id. It then either sends synchronously over a socket or hands off to post.
 * Synchronous replies are reduced to the children of the response struct, and nothing here clears
 * the parameter list, so later calls resend every parameter added so far.
 */
package com.bravivio.collagen.request;

import com.bravivio.collagen.data_item.Item;
import com.bravivio.collagen.data_item.SimpleItem;
import com.bravivio.collagen.data_item.StructItem;
import com.bravivio.collagen.expection.RequestErrorCode;
import com.bravivio.collagen.expection.RequestException;
import com.bravivio.collagen.request.util.XmlParserUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * collagen WebService代理类
 * 
 */
public class WebServiceProxy {

	protected final static String SERVICE_ID_STR = "service_id";

	protected final static String REQUEST_PARAMETER_STR = "request";
	protected final static String REQUEST_PARAMETER_TYPE = "input";
	protected final static String RESPONSE_PARAMETER_STR = "response";

	private String domain;
	private String serviceId = "";
	private String authorizeId = "";
	protected ResponsiveRequest request;
	/**
	 * Items are placed into the request struct in the order they were appended.
	 */
	protected List<Item> parameters = new ArrayList<Item>();

	public WebServiceProxy(String serviceId) {
		this.serviceId = serviceId;
		request = new ResponsiveRequest();
	}

	/**
	 * 得到设定的ServiceId
	 * 
	 * @return
	 */
	public String getServiceId() {
		return serviceId;
	}

	/**
	 * 设置ServiceId
	 * 
	 * @param serviceId
	 */
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	/**
	 * 获取请求所用的授权ID
	 * 
	 * @return
	 */
	public String getAuthorizeId() {
		return authorizeId;
	}

	/**
	 * 设置请求所用的授权ID
	 * 
	 * @param authorizeId
	 */
	public void setAuthorizeId(String authorizeId) {
		this.authorizeId = authorizeId;
	}

	/**
	 * 追加原始XML数据
	 * 
	 * @param rawXmlData
	 * @return
	 */
	public final boolean appendRawXmlData(String rawXmlData) {
		// Returns false and adds nothing when XmlParserUtils.XMLToItem yields null.
		Item item = XmlParserUtils.XMLToItem(rawXmlData);
		if (item == null) {
			return false;
		}
		appendItemParameter(item);
		return true;
	}

	/**
	 * 添加一个已经建好的DataItem作为参数
	 * 
	 * @param item
	 * @return
	 */
	public WebServiceProxy appendItemParameter(Item item) {
		parameters.add(item);
		return this;
	}

	/**
	 * 追加字符串型数据
	 * 
	 * @param name
	 * @param s
	 * @return
	 */
	public WebServiceProxy appendStringParameter(String name, String s) {
		return appendItemParameter(SimpleItem.CreateString(name, "", s));
	}

	/**
	 * 追加整型数据
	 * 
	 * @param name
	 * @param i
	 * @return
	 */
	public WebServiceProxy appendIntParameter(String name, int i) {
		return appendItemParameter(SimpleItem.CreateInt(name, "", i));
	}

	/**
	 * 追加双精度浮点型数据
	 * 
	 * @param name
	 * @param d
	 * @return
	 */
	public WebServiceProxy appendDoubleParameter(String name, double d) {
		return appendItemParameter(SimpleItem.CreateDouble(name, "", d));
	}

	/**
	 * 追加布尔型数据
	 * 
	 * @param name
	 * @param b
	 * @return
	 */
	public WebServiceProxy appendBooleanParameter(String name, boolean b) {
		return appendItemParameter(SimpleItem.CreateBoolean(name, "", b));
	}

	/**
	 * 设置访问域
	 * @param domain
	 * @return
	 */
	public WebServiceProxy setAccessDomain(String domain){
		this.domain = domain;
		return this;
	}

	/**
	 * 获取Domain，若没有被显示设置则使用默认设置
	 * @return
	 */
	public String getDomain(){
		// Whitespace-only counts as unset here, the same as null or empty.
		if(domain==null || domain.trim().equals("")){
			return RequestSetting.getInstance().getLocalDomain();
		}else{
			return domain;
		}
	}

	/**
	 * 执行请求(同步请求)
	 * 
	 * @param timeout
	 * 
	 * @return
	 * @throws RequestException
	 */
	public RequestResult request(String ip,int port,int timeout) throws RequestException {
		// A new ResponsiveRequest is made per call because its socket is closed after each
		// exchange, and a closed java.net.Socket cannot be reconnected.
		request = new ResponsiveRequest();
		StructItem parametersItem = new StructItem(REQUEST_PARAMETER_STR,
				REQUEST_PARAMETER_TYPE);
		Item item;
		for (Iterator<Item> it = parameters.iterator(); it.hasNext();) {
			item = it.next();
			// When appendItem returns false, the whole call aborts with PARAMETER_NAME_REPEAT
			// before any connection is opened.
			if (!parametersItem.appendItem(item)) {
				throw RequestException
						.Create(RequestErrorCode.PARAMETER_NAME_REPEAT);
			}
		}

		// The flow timeout is in seconds, taken by integer division of the millisecond timeout:
		// 1500 ms gives 1 s, and anything under 1000 ms gives 0. The service_id value is domain +
		// "::02::" + serviceId.
		request.setFlowId(RequestSetting.getInstance().getSyncWsProxyFlowId())
		.setFlowTimeOut(TimeOut.Create().setSecond(timeout / 1000))
		.setAuthorizeId(authorizeId)
		.appendStringParameter(SERVICE_ID_STR, "$/", getDomain()+"::02::"+serviceId)
		.appendItemParameter(parametersItem);
		// The same millisecond timeout also bounds the connect and every socket read.
		request.connect(ip, port, timeout);
		request.request();
		RequestResult ret = request.getResult();
		if(ret!=null){
			List<Item> retItems = new ArrayList<>();
			for (Item item_one : ret.getRetItems()) {
				// Only StructItems named response are unwrapped, and their children become the
				// result items in order. Every other top-level item is dropped, leaving an empty
				// list when none match.
				if(RESPONSE_PARAMETER_STR.equals(item_one.getName())&& item_one instanceof StructItem ){
					StructItem structItem = (StructItem) item_one;
					for (int i = 0, size = structItem.getCount();i<size; i++){
						retItems.add(structItem.getItem(i));
					}
				}
			}
			ret.setRetItems(retItems);
			return ret;
		}else {
			return ret;
		}
	}
	public void post() throws RequestException {
		request = new ResponsiveRequest();
		StructItem parametersItem = new StructItem(REQUEST_PARAMETER_STR,
				REQUEST_PARAMETER_TYPE);
		Item item;
		for (Iterator<Item> it = parameters.iterator(); it.hasNext();) {
			item = it.next();
			if (!parametersItem.appendItem(item)) {
				throw RequestException
						.Create(RequestErrorCode.PARAMETER_NAME_REPEAT);
			}
		}

		// Posting uses a fixed 30-second flow timeout and opens no socket; RequestBase.post
		// serializes the packet into the queue folder.
		request.setFlowId(RequestSetting.getInstance().getSyncWsProxyFlowId())
				.setFlowTimeOut(TimeOut.Create().setSecond(30))
				.setAuthorizeId(authorizeId)
				.appendStringParameter(SERVICE_ID_STR, "$/", getDomain()+"::02::"+serviceId)
				.appendItemParameter(parametersItem);
		request.post();
	}


	/**
	 * A port that does not parse as an int is reported as ENDPOINT_INVALID.
	 */
	public RequestResult request(String ip,String port,int timeout) throws RequestException {
		try{
			return request(ip,Integer.parseInt(port),timeout);
		}catch(NumberFormatException e){
			throw RequestException.Create(RequestErrorCode.ENDPOINT_INVALID);
		}
	}

	public RequestResult request(String ip,int port)throws RequestException {
		return request(ip, port, RequestSetting.getInstance().getSocketTimeOut());
	}

	public RequestResult request(String ip,String port)throws RequestException {
		return request(ip, port, RequestSetting.getInstance().getSocketTimeOut());
	}

	/**
	 * The endpoint, port and socket timeout all come from RequestSetting.
	 */
	public RequestResult request() throws RequestException {
		return request(
			RequestSetting.getInstance().getIp(),
			RequestSetting.getInstance().getPort()
		);
	}

	public void connect(String ip, String port,String timeout) throws RequestException {
		// Acts only on the current request object; request and post each replace that object
		// before sending.
		request.connect(ip, Integer.parseInt(port),Integer.parseInt(timeout));
	}
	
}
