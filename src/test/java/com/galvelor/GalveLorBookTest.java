/*
 * Builds a .seeb book from two single-file indexes with the galvelor writers, then reads it back
 * the way a reader would and extracts the chapter page. Package writes each source file to disk
 * and describes it as one compressed item. The test chains the chapter's data offset to the
 * catalog's data length, writes the header, both indexes and both data blocks in that order, and
 * checks that the extracted bytes equal the original page.
 */
package com.galvelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.common.Compress;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GalveLorBookTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static GalveLorIndex Package(int type, String root, String name, byte[] content, int offset) throws Exception {
		File file = new File(root + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		GalveLorIndexItem item = new GalveLorIndexItem();
		item.pItemFileName = name;
		// The length is counted in GB2312 bytes, not chars. "c0001/第1页.html" is 6 + 2 + 1 + 2 + 5
		// = 16 bytes, which gives an item length of 32 and an index length of 34.
		item.nItemFileNameLen = (short) name.getBytes("gb2312").length;
		item.nItemDataLen = (short) (16 + item.nItemFileNameLen);
		item.nCompress = 1;
		item.nItemFileDataLen = Compress.gZip(content).length;
		item.nItemFileDataOffset = offset;
		GalveLorIndex index = new GalveLorIndex();
		index.strFilePath = root;
		index.nIndexType = (short) type;
		index.nIndexFileCount = 1;
		index.nIndexDataLen = (short) (item.nItemDataLen + 2);
		index.cItemArrays = new ArrayList<GalveLorIndexItem>(Arrays.asList(item));
		return index;
	}

	// Written by the .seeb writers, read back the way ObveLiaOnlineBook does; item names are GB2312.
	@Test
	public void readsChapterOfWrittenBook() throws Exception {
		String src = tmp.newFolder("src").getPath();
		byte[] page = "<html><body><p>a</p></body></html>".getBytes();
		GalveLorIndex catalog = Package(1, src + "/META-INF/", "book.ncx", "<ncx/>".getBytes(), 0);
		// The chapter's data starts where the catalog's data ends, so its offset is the catalog's
		// total data length.
		GalveLorIndex chapter = Package(2, src + "/OEBPS/", "c0001/第1页.html", page, catalog.GetFileIndexDataLen());
		GalveLorHeader header = new GalveLorHeader();
		header.InitHeader();
		header.nIndexDataCount = 2;
		// "book.ncx" is 8 bytes, which gives an index length of 26, and the chapter's index is 34,
		// so the index area is 24 + 26 + 34 = 84.
		header.nIndexDataLen = 24 + catalog.nIndexDataLen + chapter.nIndexDataLen;
		File book = tmp.newFile("b.seeb");
		// The write order must match the offsets above: both indexes first, then the data blocks
		// in index order.
		try (FileOutputStream out = new FileOutputStream(book)) {
			header.WriteHeader(out);
			catalog.WriteIndex(out);
			chapter.WriteIndex(out);
			catalog.WriteIndexFileData(out);
			chapter.WriteIndexFileData(out);
		}
		byte[] data = Files.readAllBytes(book.toPath());

		GalveLorBook reader = new GalveLorBook();
		assertEquals(1, reader.ParserSEEBHeader(data, data.length));
		int headerLen = reader.GetSEEBHeaderLen();
		assertEquals(1, reader.ParserSEEBIndex(data, headerLen, true));
		// A null path yields the catalog index, which is checked by its type 1.
		assertEquals(1, reader.GetSEEBIndex(null).nIndexType);
		GalveLorIndex index = reader.GetSEEBIndex("OEBPS/c0001/");
		// The index's data position is resolved against the header length read back from the file.
		int from = index.GetFileIndexDataOffset(headerLen);
		byte[] range = Arrays.copyOfRange(data, from, from + index.GetFileIndexDataLen());
		String dest = tmp.newFolder("out").getPath() + "/OEBPS/";
		// Files land below dest under their item names, so the page is read back from dest +
		// "c0001/第1页.html".
		reader.DecompressFileIndex(index, range, range.length, dest);
		assertArrayEquals(page, Files.readAllBytes(new File(dest + "c0001/第1页.html").toPath()));
	}
}
