/*
 * Thin wrappers over android.util.Base64, so callers never pass the flag themselves.
 */
package com.common;

import android.util.Base64;

/** Standard Base64 (RFC 4648, padded), no line breaks. */
public class HBase64 {
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String s) {
		return Base64.decode(s, Base64.NO_WRAP);
	}
}
