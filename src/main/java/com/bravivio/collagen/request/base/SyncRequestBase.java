/*
 * Runs one blocking exchange over a TCP socket. connect opens it with a timeout, and request, via
 * doRequest, writes the header and body chunks. The subclass's doRead then consumes the reply, and
 * the socket is closed afterwards on success or failure.
 */
package com.bravivio.collagen.request.base;

import com.bravivio.collagen.expection.RequestErrorCode;
import com.bravivio.collagen.expection.RequestException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public abstract class SyncRequestBase extends RequestBase {

	/**
	 * Created with the object; because a closed java.net.Socket cannot reconnect, each instance
	 * serves one exchange.
	 */
	protected Socket socket = new Socket();

	/**
	 * 建立到服务器的连接
	 * 
	 * @param ip
	 * @param port
	 *            collagen服务器端口
	 * @param timeout
	 *            套接字超时选项(毫秒)
	 * @throws RequestException
	 */
	public synchronized void connect(String ip, int port, int timeout) throws RequestException {
		// A port outside 0–65535 makes InetSocketAddress throw IllegalArgumentException, which is
		// not turned into a RequestException.
		SocketAddress address = new InetSocketAddress(ip, port);
		try {
			socket.connect(address, timeout);
			socket.setTcpNoDelay(true); // 禁用Nagle算法，减少发送延迟
			// The same millisecond value becomes the read timeout, so a stalled read in doRead
			// raises SocketTimeoutException; a value of 0 means no limit.
			socket.setSoTimeout(timeout);// 设置超时时间
		} catch (SocketTimeoutException e) {
			throw RequestException.Create(RequestErrorCode.CONNECT_TO_SERVER_TIMEOUT);
		} catch (UnknownHostException e) {
			throw RequestException.Create(RequestErrorCode.ENDPOINT_INVALID);
		} catch (IOException e) {
			throw RequestException.Create(RequestErrorCode.CONNECT_TO_SERVER_ERROR);
		}
	}

	/**
	 * 断开连接
	 * 
	 * @param throwException
	 */
	protected void disconnect(boolean throwException) throws RequestException {
		try {
			// The isClosed check makes repeated calls harmless, since doWrite, doRead and
			// doRequest may each close the same socket.
			if (!socket.isClosed()) {
				socket.close();
			}
		} catch (IOException e) {
			if(throwException){
				throw RequestException.Create(RequestErrorCode.CLOSE_CONECTION_ERROR);
			}
		}
	}

	/**
	 * 发送请求
	 */
	@Override
	protected void doRequest() throws RequestException {
		try {
			doWrite();
			doRead();
		} finally {
			disconnect(false);
		}
	}

	/**
	 * 写消息
	 */
	protected void doWrite() throws RequestException {

		if (socket.isClosed()) {
			throw RequestException.Create(RequestErrorCode.CONNECTION_IS_CLOSED);
		}
		if (!socket.isConnected()) {
			throw RequestException.Create(RequestErrorCode.CONNECTION_IS_NOT_CONNECTED);
		}

		// Create 报文 And 写请求头。
		try {
			OutputStream os = socket.getOutputStream();
			// The header bytes go first, then each chunk the Packet yields, in order.
			os.write(writeMsg.getHeader().getBytes());
			while (writeMsg.hasNext()) {
				os.write(writeMsg.next());
			}
		} catch (IOException e) {
			disconnect(false);
			throw RequestException.Create(RequestErrorCode.WRITE_MSG_ERROR);
		}

	}
	protected abstract void doRead() throws RequestException;
}
