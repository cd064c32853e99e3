/*
 * Reads the reply on a socket that SyncRequestBase has already connected and written to. It parses
 * the packet header, reads each body whose length the header lists, and appends each body as UTF-8
 * text to a Packet. It then turns that packet into a RequestResult, which getResult returns. Once
 * reading starts, the socket is closed whatever the outcome.
 */
package com.bravivio.collagen.request;

import com.bravivio.collagen.expection.RequestErrorCode;
import com.bravivio.collagen.expection.RequestException;
import com.bravivio.collagen.request.base.SyncRequestBase;
import com.bravivio.collagen.request.msg.Packet;
import com.bravivio.collagen.request.util.InputStreamHelper;
import com.bravivio.collagen.request.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

public class ResponsiveRequest extends SyncRequestBase {

	/**
	 * Stays null until a reply is fully read and parsed; a failed read leaves it unchanged.
	 */
	RequestResult result = null;

	private static final int READ_CHUNK_SIZE = 8192;

	/**
	 * Reads bodyLen bytes in passes of at most 8192 and joins them. For bodyLen 20000 the passes
	 * take 8192, 8192 and 3616; for bodyLen 0 the loop is skipped and an empty array is returned.
	 */
	private static byte[] readBody(InputStream is, int bodyLen) throws IOException {
		int chunk = Math.min(bodyLen, READ_CHUNK_SIZE);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
		byte[] buf = new byte[chunk];
		int remaining = bodyLen;
		while (remaining > 0) {
			int n = Math.min(remaining, buf.length);
			InputStreamHelper.read(is, buf, 0, n);
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	@Override
	protected void doRead() throws RequestException {

		if (socket.isClosed()) {
			throw RequestException
					.Create(RequestErrorCode.CONNECTION_IS_CLOSED);
		}
		if (!socket.isConnected()) {
			throw RequestException
					.Create(RequestErrorCode.CONNECTION_IS_NOT_CONNECTED);
		}

		try {
			InputStream is = socket.getInputStream();
			Packet readMsg = new Packet();
			RequestErrorCode rCode = readMsg.getHeader().parseHeader(is);
			if (rCode != RequestErrorCode.SUCCESS) {
				if (socket.isClosed()) {
					throw RequestException
							.Create(RequestErrorCode.CONNECTION_IS_CLOSED);
				}
				throw RequestException.Create(rCode);
			}
			int[] bodiesArr = readMsg.getHeader().getBodiesLength();
			if (bodiesArr.length == 0) {
				disconnect(false);
				throw RequestException
						.Create(RequestErrorCode.HEADER_NOT_FOUND_DATA_SIZE);
			}
			// Every length is checked before any body is read, so a negative one fails the read
			// without consuming body bytes.
			for (int bodyLen : bodiesArr) {
				if (bodyLen < 0) {
					throw RequestException
							.Create(RequestErrorCode.READ_MSG_ERROR);
				}
			}
			for (int bodyLen : bodiesArr) {
				byte[] bytes = readBody(is, bodyLen);
				readMsg.appendMsg(StringUtil.getStringFromUtf8Bytes(bytes));
			}
			result = RequestResult.ParseResult(readMsg);
		} catch (SocketTimeoutException e) {
			throw RequestException
					.Create(RequestErrorCode.SOCKET_CONNECTION_TIME_OUT);
		} catch (IOException e) {
			e.printStackTrace();
			throw RequestException.Create(RequestErrorCode.READ_MSG_ERROR);
		} finally {
			disconnect(false);
		}
	}

	public RequestResult getResult() {

		return result;
	}

}
