package com.bravivio.collagen.request.base;

import com.bravivio.collagen.data_item.Item;
import com.bravivio.collagen.data_item.SimpleItem;
import com.bravivio.collagen.expection.RequestErrorCode;
import com.bravivio.collagen.expection.RequestException;
import com.bravivio.collagen.request.OutputParametersRegister;
import com.bravivio.collagen.request.RequestSetting;
import com.bravivio.collagen.request.TimeOut;
import com.bravivio.collagen.request.msg.Constants;
import com.bravivio.collagen.request.msg.Packet;
import com.bravivio.collagen.request.util.FileUtil;
import com.bravivio.collagen.request.util.XmlParserUtils;
import com.bravivio.collagen.thread.PostThread;

import java.io.IOException;

/**
 * collagen请求基类
 * 
 * 
 */
public abstract class RequestBase {
	/**
	 * 写入请求的消息
	 */
	protected Packet writeMsg;

	/*
	 * 用于生成该请求连接的唯一编号。
	 */
	private static Integer session_id = 1;
	/**
	 * The lock makes the increment and the header write one step, so the header always carries
	 * this instance's number. The first instance gets 2 because of the pre-increment from 1.
	 */
	private static final Object SESSION_ID_LOCK = new Object();
	protected int session_id_;
	/**
	 * Each message starts with the default output filter and the configured request id. Setters
	 * can override both later.
	 */
	protected RequestBase() {
		writeMsg = new Packet();
		writeMsg.getHeader().setOutputParameterRegistStr(
				OutputParametersRegister.GetDefaultStr());
		writeMsg.getHeader()
				.setRequestId(RequestSetting.getInstance().getRequestId());
		synchronized (SESSION_ID_LOCK) {
			session_id_ = (++session_id);
			writeMsg.getHeader().setSessionId(session_id.toString());
		}
	}

	/**
	 * 建立到服务器的连接
	 * 
	 * @param ip
	 *            collagen服务器主机地址
	 * @param port
	 *            collagen服务器端口
	 * @param timeout
	 *            套接字超时选项(毫秒)
	 * @throws RequestException
	 */
	abstract public void connect(String ip, int port, int timeout)
			throws RequestException;

	/**
	 * 建立到服务器的连接
	 * 
	 * @param ip
	 *            collagen服务器主机地址
	 * @param port
	 *            collagen服务器端口
	 * @param timeout
	 *            套接字超时选项(毫秒)
	 * @throws RequestException
	 */
	public final void connect(String ip, String port, int timeout)
			throws RequestException {
			// A non-numeric port becomes ENDPOINT_INVALID instead of NumberFormatException.
			try {
				connect(ip, Integer.parseInt(port), timeout);
			} catch (NumberFormatException e) {
				throw RequestException.Create(RequestErrorCode.ENDPOINT_INVALID);
			}

	}

	/**
	 * 建立到服务器的连接(主机地址用主机名,超时采用默认设置)
	 * 
	 * @param ip
	 *            collagen服务器主机地址
	 * @param port
	 *            collagen服务器端口
	 * @throws RequestException
	 */
	public final void connect(String ip, String port) throws RequestException {
		connect(ip, port, RequestSetting.getInstance().getSocketTimeOut());
	}

	/**
	 * 建立到服务器的连接(主机地址用主机名,超时采用默认设置)
	 * 
	 * @param ip
	 *            collagen服务器主机地址
	 * @param port
	 *            collagen服务器端口
	 * @throws RequestException
	 */
	public final void connect(String ip, int port) throws RequestException {
		connect(ip, port, RequestSetting.getInstance().getSocketTimeOut());
	}

	/**
	 * 建立到服务器的连接(主机地址采用默认设置)
	 * 
	 * @throws RequestException
	 */
	public final void connect() throws RequestException {
		RequestSetting setting = RequestSetting.getInstance();
		connect(setting.getIp(), setting.getPort(),
				setting.getSocketTimeOut());
	}

	/**
	 * 断开连接
	 * 
	 * @param throwException
	 * @throws RequestException
	 */
	protected abstract void disconnect(boolean throwException)
			throws RequestException;

	/**
	 * 断开连接
	 * 
	 * @throws RequestException
	 */
	public void disconnect() throws RequestException {
		// The public form throws on close failure, while internal cleanup paths pass false and
		// ignore it.
		disconnect(true);
	}

	/**
	 * 发送请求
	 * 
	 * @throws RequestException
	 */
	protected abstract void doRequest() throws RequestException;

	/**
	 * 发送同步请求
	 * 
	 * @throws RequestException
	 */
	public final synchronized void request() throws RequestException {
		// prepareData must run before doRequest writes the message. Both request() and post() lock
		// the instance, so they do not interleave on one writeMsg.
		writeMsg.prepareData();
		doRequest();
	}

	/**
	 * 发送异步请求。将要发送的消息序列化为XML，写入队列目录。
	 * 
	 * @throws RequestException
	 */
	public final synchronized void post() throws RequestException {
		// This path skips prepareData and opens no socket; the serialized message goes to the
		// queue folder.
		String xmlStr = writeMsg.serializePaket();
		FileUtil.getInstance().writeFile(xmlStr,
				Constants.getCollagenQueueFolder());
	}

	/**
	 * 追加一个已经建好的DataItem作为参数
	 * 
	 * @param item
	 * @return
	 */
	public final RequestBase appendItemParameter(Item item) {
		// Parameters are appended as XML text in call order, with no duplicate-name check.
		writeMsg.appendMsg(XmlParserUtils.itemToXML(item).toString());
		return this;
	}

	/**
	 * 设置Flow Id
	 * 
	 * @param id
	 * @return
	 */
	public final RequestBase setFlowId(String id) {
		writeMsg.getHeader().setFlowId(id);
		return this;
	}

	/**
	 * 设置Debug Mode
	 * 
	 * @param mode
	 * @return
	 */
	public final RequestBase setDebugMode(boolean mode) {
		writeMsg.getHeader().setDebugMode(mode);
		return this;
	}

	/**
	 * 设置访问域
	 * 
	 * @param domain
	 * @return
	 */
	public final RequestBase setAccessDomain(String domain) {
		writeMsg.getHeader().setAccessDomain(domain);
		return this;
	}

	/**
	 * 设置Flow TimeOut
	 * 
	 * @param timeOut
	 * @return
	 */
	public final RequestBase setFlowTimeOut(TimeOut timeOut) {
		// The header stores only the total seconds from TimeOut.getTimeOutSec().
		writeMsg.getHeader().setTimeOut(timeOut.getTimeOutSec());
		return this;
	}
	
	/**
	 * 设置sessionId
	 * 
	 * @param sessionId
	 * @return
	 */
	public final RequestBase setSessionId(String sessionId) {
		writeMsg.getHeader().setSessionId(sessionId);
		return this;
	}

	/**
	 * 设置AuthorizeId
	 * 
	 * @param id
	 * @return
	 */
	public final RequestBase setAuthorizeId(String id) {
		writeMsg.getHeader().setAuthorizeId(id);
		return this;
	}

	/**
	 * 设置RequestId
	 * 
	 * @param id
	 * @return
	 */
	public final RequestBase setRequestId(String id) {
		writeMsg.getHeader().setRequestId(id);
		return this;
	}

	/**
	 * 启动异步消息转发线程
	 * 
	 * @return
	 */
	public RequestBase startPostThread(String ip, int port,
			int timeOut) {
		// This uses only the given ip, port and timeOut, and is independent of this request's
		// message.
		PostThread.startThread(ip, port, timeOut);
		return this;
	}

	/**
	 * 追加字符串型数据
	 * 
	 * @param name
	 * @param domain
	 * @param s
	 * @return
	 */
	public final RequestBase appendStringParameter(String name, String domain,
			String s) {
		return appendItemParameter(SimpleItem.CreateString(name, domain, s));
	}

	/**
	 * 追加整型数据
	 * 
	 * @param name
	 * @param domain
	 * @param i
	 * @return
	 */
	public final RequestBase appendIntParameter(String name, String domain,
			int i) {
		return appendItemParameter(SimpleItem.CreateInt(name, domain, i));
	}

	/**
	 * 追加双精度浮点型数据
	 * 
	 * @param name
	 * @param domain
	 * @param d
	 * @return
	 */
	public final RequestBase appendDoubleParameter(String name, String domain,
			double d) {
		return appendItemParameter(SimpleItem.CreateDouble(name, domain, d));
	}

	/**
	 * 追加布尔型数据
	 * 
	 * @param name
	 * @param domain
	 * @param b
	 * @return
	 */
	public final RequestBase appendBooleanParameter(String name, String domain,
			boolean b) {
		return appendItemParameter(SimpleItem.CreateBoolean(name, domain, b));
	}

	/**
	 * 追加字符串型数据($/域)
	 * 
	 * @param name
	 * @param s
	 * @return
	 */
	public final RequestBase appendStringParameter(String name, String s) {
		// The two-argument overloads always use the "$/" domain.
		return appendStringParameter(name, "$/", s);
	}

	/**
	 * 追加整型数据($/域)
	 * 
	 * @param name
	 * @param i
	 * @return
	 */
	public final RequestBase appendIntParameter(String name, int i) {
		return appendIntParameter(name, "$/", i);
	}

	/**
	 * 追加双精度浮点型数据($/域)
	 * 
	 * @param name
	 * @param d
	 * @return
	 */
	public final RequestBase appendDoubleParameter(String name, double d) {
		return appendDoubleParameter(name, "$/", d);
	}

	/**
	 * 追加布尔型数据($/域)
	 * 
	 * @param name
	 * @param b
	 * @return
	 */
	public final RequestBase appendBooleanParameter(String name, boolean b) {
		return appendBooleanParameter(name, "$/", b);
	}

	/**
	 * 设置服务端输出结果的过滤内容
	 * 
	 * @return
	 */
	public final RequestBase setOutputParameterRegist(
			OutputParametersRegister outputParameters) {
		writeMsg.getHeader().setOutputParameterRegistStr(
				outputParameters.toString());
		return this;
	}

	/**
	 * 追加原始XML数据
	 * 
	 * @param rawXmlData
	 * @return
	 */
	public final boolean appendRawXmlData(String rawXmlData) {
		Item item = XmlParserUtils.XMLToItem(rawXmlData);
		if (item == null) {
			return false;
		}
		appendItemParameter(item);
		return true;
	}

	/**
	 * 设置Packet
	 * 
	 * @param packetStr
	 * @return
	 * @throws IOException
	 */
	public final RequestBase setPacket(String packetStr) throws IOException {
		// Replaces this request's message from a packet string; parse failures surface as
		// IOException.
		writeMsg.deserializePacket(packetStr);
		return this;
	}
}
