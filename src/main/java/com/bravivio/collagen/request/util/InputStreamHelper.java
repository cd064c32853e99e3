/*
 * Reads from an InputStream byte by byte up to a delimiter or a line end, or reads until a buffer
 * range is full.
 */
package com.bravivio.collagen.request.util;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamHelper {
	/**
	 * 读取InputStream直到遇到delim
	 */
	public static byte[] readUntil(InputStream is, int delim)
			throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int r = -1;
		// The delimiter is consumed but not returned, and end of stream stops without error, so an
		// empty array can mean either an empty line or no data.
		while ((r = is.read()) != -1 && r != delim) {
			bos.write(r);
		}
		return bos.toByteArray();
	}

	public static String readLine(InputStream is) throws IOException {
		return StringUtil.getStringFromUtf8Bytes(readUntil(is, '\n'));
	}

	/**
	 * 读取InputStream直到填满数据
	 */
	public static void read(InputStream is, byte b[], int off, int len)
			throws IOException {
		if (b == null) {
			throw new NullPointerException();
		} else if (off < 0 || len < 0 || len > b.length - off) {
			throw new IndexOutOfBoundsException();
		} else if (len == 0) {
			return;
		}
		int targetPos = off + len;
		while (off < targetPos) {
			// read may return fewer bytes than asked, so the loop repeats for the rest; end of
			// stream before the range is full throws EOFException.
			int readSize = is.read(b, off, len);
			if (readSize < 0) {
				throw new EOFException();
			}
			off += readSize;
			len -= readSize;
		}
	}
}
