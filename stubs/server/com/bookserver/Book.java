// Part of the book server stand-in: a book of its data, packed into .seeb files with the app's GalveLor writers.
package com.bookserver;

import com.common.Compress;
import com.galvelor.GalveLorHeader;
import com.galvelor.GalveLorIndex;
import com.galvelor.GalveLorIndexItem;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/*
 * A book of the book server stand-in (BookServer), read from books.txt, and its files as the
 * real server would hold them: book.ncx, one XHTML page per chapter, a zip per chapter (138) and
 * .seeb containers packed with the app's own GalveLor writer classes (reader.md §2.2-2.4):
 * "full" with every chapter, "part" with the free chapters only (catalog always complete).
 */
class Book {
    static class Chapter { String id, title; List<String> paras = new ArrayList<>(); byte[] zip; }

    String id, name, author, desc = "";
    String[] channels;
    int free, price;
    boolean serial, over;
    List<Chapter> chapters = new ArrayList<>();
    byte[] ncx, full, part;

    Book(String[] f) {  // id,name,author,channels,free,price,serial,over
        id = f[0]; name = f[1]; author = f[2]; channels = f[3].split("\\|");
        free = Integer.parseInt(f[4]); price = Integer.parseInt(f[5]);
        serial = f[6].equals("1"); over = f[7].equals("1");
    }

    Chapter addChapter(String title) {
        Chapter c = new Chapter();
        c.id = String.format("%04d", chapters.size() + 1);
        c.title = title;
        chapters.add(c);
        return c;
    }

    int index(String chapterId) {
        for (int i = 0; i < chapters.size(); i++) if (chapters.get(i).id.equals(chapterId)) return i;
        return -1;
    }

    String feeChapterId() {
        return free < chapters.size() ? chapters.get(free).id : "";
    }

    /** The "download" object of 103/104/111/112/138 for this user. */
    String download(BookServer.User u) {
        byte[] f = BookServer.entitled(u, this) ? full : part;
        return "{\"contentID\":" + BookServer.q(id) + ",\"contentName\":" + BookServer.q(name) + ",\"contentDescription\":" + BookServer.q(desc)
                + ",\"contentSize\":\"" + f.length + "\",\"contentType\":\"1\",\"contentUrl\":" + BookServer.q(BookServer.IF + "book/" + u.id + "/" + id + ".seeb")
                + ",\"coverUrl\":" + BookServer.q(BookServer.IF + "cover/" + id + ".png") + ",\"downloadTime\":" + BookServer.q(new java.util.Date().toString())
                + ",\"writerName\":" + BookServer.q(author) + ",\"writerDescription\":" + BookServer.q(author)
                + (serial ? ",\"isOver\":\"" + (over ? 1 : 0) + "\"" : "") + "}";
    }

    static String x(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Writes the book's files to a temporary folder and packs them. */
    void pack() throws Exception {
        File root = Files.createTempDirectory("bookserver" + id).toFile();
        StringBuilder n = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ncx><docTitle><text>" + x(name)
                + "</text></docTitle><docAuthor><text>" + x(author) + "</text></docAuthor><rootpath>OEBPS/</rootpath><navMap>");
        int offset = 0;
        for (Chapter c : chapters) {
            StringBuilder p = new StringBuilder("<html><head><title>" + x(c.title) + "</title></head><body>");
            for (String s : c.paras) p.append("<p>").append(x(s)).append("</p>");
            byte[] page = p.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
            write(new File(root, "OEBPS/c" + c.id + "/p1.html"), page);
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (ZipOutputStream zo = new ZipOutputStream(z)) {
                zo.putNextEntry(new ZipEntry("c" + c.id + "/p1.html"));
                zo.write(page);
            }
            c.zip = z.toByteArray();
            n.append("<navPoint id=\"" + c.id + "\" playOrder=\"" + (index(c.id) + 1) + "\"><navLabel><text>" + x(c.title)
                    + "</text></navLabel><content src=\"/OEBPS/c" + c.id + "/p1.html\" len=\"" + c.paras.size() + "\" offset=\"" + offset + "\"/></navPoint>");
            offset += c.paras.size();
        }
        ncx = n.append("</navMap></ncx>").toString().getBytes(StandardCharsets.UTF_8);
        write(new File(root, "META-INF/book.ncx"), ncx);
        full = seeb(root, chapters.size());
        part = seeb(root, Math.min(free, chapters.size()));
        try (var w = Files.walk(root.toPath())) { w.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete()); }
    }

    static void write(File f, byte[] data) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    /** Packs the catalog and the first `count` chapters, one index block each. */
    byte[] seeb(File root, int count) throws Exception {
        List<GalveLorIndex> blocks = new ArrayList<>();
        int[] dataOffset = {0};
        blocks.add(block(1, 0, root + "/META-INF/", "book.ncx", (byte) 0, dataOffset));
        for (int i = 0; i < count; i++)
            blocks.add(block(2, i + 1, root + "/OEBPS/", "c" + chapters.get(i).id + "/p1.html", (byte) (i < free ? 0 : 1), dataOffset));
        GalveLorHeader h = new GalveLorHeader();
        h.InitHeader();
        h.strBillingID = id;
        h.nIndexDataCount = blocks.size();
        for (GalveLorIndex b : blocks) h.nIndexDataLen += GalveLorIndex.GetFileIndexLen() + b.nIndexDataLen;
        h.nFileSize = GalveLorHeader.GetFileHeaderLen() + h.nIndexDataLen + dataOffset[0];
        File f = new File(root, count + ".seeb");
        try (FileOutputStream out = new FileOutputStream(f)) {
            h.WriteHeader(out);
            for (GalveLorIndex b : blocks) b.WriteIndex(out);
            for (GalveLorIndex b : blocks) b.WriteIndexFileData(out);
        }
        return Files.readAllBytes(f.toPath());
    }

    static GalveLorIndex block(int type, int id, String dir, String name, byte charge, int[] dataOffset) throws Exception {
        GalveLorIndexItem it = new GalveLorIndexItem();
        it.pItemFileName = name;
        it.nItemFileNameLen = (short) name.length();
        it.nItemDataLen = (short) (GalveLorIndexItem.GetFileIndexItemLen() + name.length());
        it.nItemID = (short) id;
        it.nCompress = (byte) GalveLorIndexItem.GalveLorIndexItemCompress(name);
        it.nChargeType = charge;
        it.nItemFileDataOffset = dataOffset[0];
        it.nItemFileDataLen = Compress.gZip(Files.readAllBytes(new File(dir + name).toPath())).length;
        dataOffset[0] += it.nItemFileDataLen;
        GalveLorIndex b = new GalveLorIndex();
        b.strFilePath = dir;
        b.nIndexType = (short) type;
        b.nIndexID = id;
        b.nIndexFileCount = 1;
        b.nIndexDataLen = (short) (it.nItemDataLen + 2);
        b.cItemArrays = new ArrayList<>(List.of(it));
        return b;
    }

    /** A plain one-colour PNG (covers, start image). */
    static byte[] png(int rgb, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
