/*
 * Encrypts and decrypts with DES, building a new cipher from the current key string on each call,
 * so a key set by the constructor or setKeyValue applies to the next operation. The string methods
 * wrap the byte methods, turning UTF-8 text into Base64 ciphertext and back.
 */
package com.bravivio.collagen.request.util;

import com.bravivio.collagen.request.msg.Constants;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DES {

	private String strDefaultKey = Constants.getDesKey("<des-default-key>");

	private Cipher encryptCipher = null;

	private Cipher decryptCipher = null;

	public DES() {
	}

	private Key getKey(byte[] arrBTmp) throws Exception {

		// Keys are always 8 bytes: a shorter key string is zero-padded and a longer one is cut, so
		// a 10-byte key uses only its first 8 bytes.
		byte[] arrB = new byte[8];

		for (int i = 0; i < arrBTmp.length && i < arrB.length; i++) {
			arrB[i] = arrBTmp[i];
		}

		return new SecretKeySpec(arrB, "DES");
	}

	public DES(String strKey) throws Exception {
		strDefaultKey = strKey;
	}
	
	public void setKeyValue(String key) {
		strDefaultKey = key;
	}

	public byte[] encrypt(byte[] arrB) throws Exception {
		System.out.println(strDefaultKey.length());
		Key key = getKey(strDefaultKey.getBytes());
		encryptCipher = Cipher.getInstance("DES");
		encryptCipher.init(Cipher.ENCRYPT_MODE, key);

		return encryptCipher.doFinal(arrB);
	}

	/*
	 * 加密成字符串
	 */
	public String encrypt(String str) throws Exception {
		return Base64.encode(encrypt(str.getBytes("UTF-8")));
	}

	public byte[] decrypt(byte[] arrB) throws Exception {
		Key key = getKey(strDefaultKey.getBytes());
		decryptCipher = Cipher.getInstance("DES");
		decryptCipher.init(Cipher.DECRYPT_MODE, key);
		return decryptCipher.doFinal(arrB);
	}

	/*
	 * 从字符串解密
	 */
	public String decrypt(String str) throws Exception {
		return new String(decrypt(Base64.decode(str)), "UTF-8");
	}

}
