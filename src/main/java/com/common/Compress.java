/*
 * In-memory gzip round trip: gZip writes the whole array through a GZIPOutputStream into a byte
 * buffer, and unGZip drains a GZIPInputStream in 8 KB reads.
 */
package com.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** gzip (RFC 1952). */
public class Compress {
	public static byte[] gZip(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(data);
		// close finishes the deflate stream and writes the gzip trailer, so the buffer is complete
		// only after it.
		gzip.close();
		return out.toByteArray();
	}

	public static byte[] unGZip(byte[] data) throws IOException {
		InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}
}
