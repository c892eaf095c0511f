/*
 * Both directions build a fresh cipher from the hex key. Encryption returns hex text, but
 * decryption takes raw bytes, so a caller must turn hex cipher text back into bytes first.
 */
package com.common;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// AES-128/ECB/PKCS5Padding; key bytes = hexStringToByte(key) (the 32-hex MD5 gives 16); text UTF-8; cipher text as lowercase hex.
public class AES {
	private static Cipher GetCipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// An odd trailing hex character is dropped; a key that is not 16, 24 or 32 bytes makes
		// init throw.
		cipher.init(mode, new SecretKeySpec(StringConverEngine.hexStringToByte(key), "AES"));
		return cipher;
	}

	public static String getEncrypt(String content, String key) throws Exception {
		return StringConverEngine.byteToHexString(GetCipher(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes("UTF-8")));
	}

	public static String getDecrypt(byte[] data, String key) throws Exception {
		return new String(GetCipher(Cipher.DECRYPT_MODE, key).doFinal(data), "UTF-8");
	}
}
