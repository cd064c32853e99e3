/*
 * Static helpers over java.util.Base64: standard encoding, and MIME decoding that skips line
 * breaks.
 */
package com.bravivio.collagen.request.util;

public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/*
	 * 允许数据中带有换行（队列文件按行读回后以"\n"拼接）
	 */
	public static byte[] decode(String str) {
		return java.util.Base64.getMimeDecoder().decode(str);
	}
}
