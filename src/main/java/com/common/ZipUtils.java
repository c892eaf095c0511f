/*
 * Extracts zip entries to disk from either a file or an in-memory array, streaming each entry
 * through one 8 KB buffer.
 */
package com.common;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
	/**
	 * Unpacks the zip file zipPath, or zipData when zipPath is null, into destDir (sub-folders
	 * made, files overwritten). Errors end the unpacking quietly.
	 */
	public static void UnZipFolder(String zipPath, byte[] zipData, String destDir) {
		ZipInputStream zip = null;
		// An exception stops at the failing entry; entries already written stay on disk.
		try {
			zip = new ZipInputStream(zipPath != null ? new FileInputStream(zipPath) : new ByteArrayInputStream(zipData));
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// A file entry can come before its directory entry, so the parent chain is made
				// for every file.
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				int len;
				// read returns -1 at the end of the current entry, not of the archive, so this
				// loop copies exactly one entry.
				while ((len = zip.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
				out.close();
			}
		} catch (Exception e) {
		} finally {
			try {
				if (zip != null) zip.close();
			} catch (Exception e) {
			}
		}
	}
}
