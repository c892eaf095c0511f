/*
 * Hex codec shared by AES and MD5.
 */
package com.common;

public class StringConverEngine {
	/** Two hex characters (either case) per byte, high nibble first. */
	public static byte[] hexStringToByte(String hex) {
		// An odd-length string drops its last character; a non-hex pair such as "zz" makes
		// parseInt throw NumberFormatException.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return data;
	}

	/** Lowercase hex, two characters per byte. */
	static String byteToHexString(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// The & 0xF masks undo sign extension: byte -1 shifts to -1, is masked to 15, and
			// gives "ff".
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}
}
