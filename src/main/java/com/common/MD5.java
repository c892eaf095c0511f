/*
 * Hashes text to a hex digest; AES turns such a 32-character result into its 16-byte key.
 */
package com.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5 {
	/** MD5 of the UTF-8 bytes as 32 lowercase hex characters. */
	public static String toMD5(String s) {
		try {
			return StringConverEngine.byteToHexString(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (java.security.NoSuchAlgorithmException e) {
			// Java platforms are required to provide MD5, so this null branch is not expected to
			// run.
			return null;
		}
	}
}
