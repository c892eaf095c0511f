package com.common;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// As the online chapter download unpacks a chapter archive.
	@Test
	public void unpacksChapterArchive() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("c0001/p1.html"));
			zip.write("page".getBytes());
		}
		File dir = tmp.newFolder();
		ZipUtils.UnZipFolder(null, bytes.toByteArray(), dir.getPath());
		assertEquals("page", new String(Files.readAllBytes(new File(dir, "c0001/p1.html").toPath())));
	}
}
