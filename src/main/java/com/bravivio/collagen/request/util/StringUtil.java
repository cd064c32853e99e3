/*
 * Converts between strings and byte arrays, always with UTF-8 rather than the platform's default
 * charset.
 */
package com.bravivio.collagen.request.util;

import java.nio.charset.StandardCharsets;

public class StringUtil {

	public static byte[] getUtf8BytesFromString(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	public static String getStringFromUtf8Bytes(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
