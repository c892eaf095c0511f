package com.common;

import java.util.Base64;

/** Standard Base64 (RFC 4648, padded), no line breaks. */
public class HBase64 {
	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String s) {
		return Base64.getDecoder().decode(s);
	}
}
