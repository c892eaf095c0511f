/*
 * Parses a .seeb container in steps. ParserSEEBHeader must succeed before ParserSEEBIndex walks
 * the index blocks into indexArrays. GetSEEBIndex then picks a package, and DecompressFileIndex
 * writes its items out, gunzipping the flagged ones. The header and index list are shared state,
 * and every step returns 0 on failure instead of throwing.
 */
package com.galvelor;

import com.common.Compress;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Reads a .seeb book: 46-byte header, index blocks, then the data area; little-endian. */
public class GalveLorBook {
	private GalveLorHeader header = null;
	private ArrayList<GalveLorIndex> indexArrays = new ArrayList<GalveLorIndex>();

	/**
	 * Low byte first: 0x1234 gives {0x34, 0x12}.
	 */
	static public byte[] ShortToBytes(short value) {
		return new byte[] { (byte) value, (byte) (value >> 8) };
	}

	/**
	 * Same order over four bytes: 0x01020304 gives {4, 3, 2, 1}.
	 */
	static public byte[] IntToBytes(int value) {
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	/** Header plus index area; 0 until ParserSEEBHeader has succeeded. */
	public int GetSEEBHeaderLen() {
		return header == null ? 0 : GalveLorHeader.GetFileHeaderLen() + header.nIndexDataLen;
	}

	public int ParserSEEBHeader(byte[] data, int dataLen) {
		GalveLorHeader fileHeader = new GalveLorHeader();
		// Rejects short input, an unreadable header and any identifier other than the expected
		// constant. header is replaced only on success, so a failed call keeps the previous
		// header.
		if (data == null || dataLen < GalveLorHeader.GetFileHeaderLen() || fileHeader.ReadHeader(data, 0, dataLen) == 0
				|| fileHeader.nFileIdentifier != 1111835987) {
			return 0;
		}
		header = fileHeader;
		return 1;
	}

	/** data starts at file offset 0 (every caller passes withFileHeader true). */
	public int ParserSEEBIndex(byte[] data, int dataLen, boolean withFileHeader) {
		if (header == null || data == null || dataLen < GetSEEBHeaderLen()) {
			return 0;
		}
		indexArrays.clear();
		// Index blocks start right after the fixed header, which is why data must begin at file
		// offset 0.
		int nOffset = GalveLorHeader.GetFileHeaderLen();
		try {
			for (int index = 0; index < header.nIndexDataCount; index++) {
				GalveLorIndex fileIndex = new GalveLorIndex();
				fileIndex.ReadIndex(data, nOffset, dataLen);
				// Each block is a fixed part followed by its items, each item nItemDataLen bytes
				// plus 2; e.g. items of 20 and 30 bytes move nOffset by GetFileIndexLen() + 54.
				nOffset += GalveLorIndex.GetFileIndexLen();
				if (fileIndex.cItemArrays != null) {
					for (GalveLorIndexItem item : fileIndex.cItemArrays) {
						nOffset += item.nItemDataLen + 2;
					}
				}
				indexArrays.add(fileIndex);
			}
		} catch (Exception e) {
			indexArrays.clear();
			return 0;
		}
		return 1;
	}

	/** null: the catalog package (type 1); else the content package of chapterPath ("OEBPS/<dir>/"). */
	public GalveLorIndex GetSEEBIndex(String chapterPath) {
		String dir = chapterPath;
		// The prefix is removed case-insensitively: "OEBPS/ch1/" and "oebps/ch1/" both become
		// "ch1/".
		if (dir != null && dir.regionMatches(true, 0, "OEBPS/", 0, 6)) {
			dir = dir.substring(6);
		}
		for (GalveLorIndex fileIndex : indexArrays) {
			if (dir == null) {
				if (fileIndex.nIndexType == 1) {
					return fileIndex;
				}
			} else if (fileIndex.nIndexType != 1 && fileIndex.cItemArrays != null) {
				for (GalveLorIndexItem item : fileIndex.cItemArrays) {
					String name = item.pItemFileName;
					// Compares the item name's directory part through its last slash, e.g.
					// "ch1/p1.html" gives "ch1/"; a name without a slash gives "".
					if (name != null && dir.equalsIgnoreCase(name.substring(0, name.lastIndexOf('/') + 1))) {
						return fileIndex;
					}
				}
			}
		}
		return null;
	}

	/** data holds the package's data range; writes each item to deCompressPath + its name. Returns files written. */
	public int DecompressFileIndex(GalveLorIndex fileIndex, byte[] data, int dataLen, String deCompressPath) {
		int nCount = 0;
		if (fileIndex == null || fileIndex.cItemArrays == null || data == null) {
			return 0;
		}
		// Item offsets are absolute, while data starts at the first item's bytes, so each offset
		// is rebased on the first; e.g. offsets 5000 and 5200 map to 0 and 200.
		int nBase = fileIndex.cItemArrays.get(0).nItemFileDataOffset;
		for (GalveLorIndexItem item : fileIndex.cItemArrays) {
			int nStart = item.nItemFileDataOffset - nBase;
			// Items without a name, or whose bytes fall outside data, are skipped rather than
			// failing the package.
			if (item.pItemFileName == null || nStart < 0 || nStart + item.nItemFileDataLen > dataLen) {
				continue;
			}
			// A failing item is skipped and not counted, so the result can be below the item
			// count.
			try {
				byte[] fileData = new byte[item.nItemFileDataLen];
				System.arraycopy(data, nStart, fileData, 0, fileData.length);
				if (item.nCompress == 1) {
					// Only nCompress 1 is gunzipped; items with any other value are written as
					// stored.
					fileData = Compress.unGZip(fileData);
				}
				File file = new File(deCompressPath + item.pItemFileName);
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				out.write(fileData);
				out.close();
				nCount++;
			} catch (Exception e) {
			}
		}
		return nCount;
	}
}
