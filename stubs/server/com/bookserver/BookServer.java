// Stand-in for the app's book server (and the CMCC platform and billing back ends): see the class comment.
package com.bookserver;

import com.common.AES;
import com.common.HBase64;
import com.common.MD5;
import com.common.StringConverEngine;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Stand-in for the app's book server, on 127.0.0.1:18080 (JDK HttpServer), with its data in
 * books.txt beside this file and its books packed by Book. It also stands in for the CMCC
 * reading platform (/cmread/portalapi, dispatched on the Action header) and for the billing back
 * ends: purchases and recharges answer unpaid; only a test's own call (setPaid, payTrade) pays.
 * Push: PushServer. Start alone with main(); type a line on stdin to push it to the clients.
 *
 * Shapes of the replies ObveLiaCommonProcess parses (protocol.md §2.2):
 *  123 GET  /interface/ajax/router/rc.ajax
 *      {"status":1000,"data":{"routeurl":"http://127.0.0.1:18080",
 *       "addresses":[{"url":"http://127.0.0.1:18080","id":1,"isCore":1}]}}
 *  101 POST /interface/ajax/user/reg.ajax?resourceVersion=R[&packageID=P][&firstStart=1]
 *      {"status":1000,"data":{"userid":"100001","token":"..","supportFeeType":1,"useraccount":"..",
 *       "schemeId":"1","startImageUrl":"http://127.0.0.1:18080/interface/img/start.png","pushSwitch":1,
 *       "update":{"isForce":"0","url":"..","versionNo":"..","message":".."},      only when offered
 *       "resource":{"url":"..","version":"2","id":"1","name":"resources"},        only when offered
 *       "channels":[{"name":"Store","url":"<first child url>",
 *                    "children":[{"name":"Featured","url":"http://127.0.0.1:18080/interface/template/content/channel.vhtml?cid=11"}]}]}}
 *      bad account or password: {"status":1010,"message":".."}
 *  100 GET  /interface/ajax/system/const.ajax
 *      {"status":1000,"data":{"errorCode":{"1010":"..","1011":"..","1012":"..","1020":".."}}}
 * CMCC: result-code header; authenticate4 -> <Response><UserInfo><userID/><msisdn/></UserInfo></Response>
 *  with Set-Cookie; getToken -> <stoken>; getContentProductInfo -> <isOrdered><chargeMode><ProductInfo><productID>;
 *  subscribeContent -> result-code 0 when paid, else 2016 (not paid). With supportFeeType 0 an unpaid
 *  purchase (104/112/139) answers 1000 with data.pay {servOrderSeq,contentId,name,chapterId,chapterNum}.
 */
public class BookServer {
    public static final int PORT = 18080;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    static final String IF = BASE + "/interface/";

    static class User { String id, account, password; }

    static Map<String, String> conf = new HashMap<>();
    static Map<String, Book> books = new LinkedHashMap<>();
    static List<String[]> channels = new ArrayList<>();        // id, parent, name
    static Map<String, User> accounts = new ConcurrentHashMap<>(), usersById = new ConcurrentHashMap<>(),
            tokens = new ConcurrentHashMap<>(), guests = new ConcurrentHashMap<>(), sessions = new ConcurrentHashMap<>();
    static Set<String> paid = ConcurrentHashMap.newKeySet();   // "user/book" or "user/book/chapter"
    static Map<String, String> trades = new ConcurrentHashMap<>();   // tradeNo -> book id ("" none)
    static Set<String> paidTrades = ConcurrentHashMap.newKeySet(), formTrades = ConcurrentHashMap.newKeySet();
    static Map<String, List<String[]>> bookmarks = new ConcurrentHashMap<>();  // user/book -> chapter, position, total, time
    static Map<String, List<String>> comments = new ConcurrentHashMap<>();
    static List<String> feedback = new ArrayList<>();
    static Map<String, String> stokens = new ConcurrentHashMap<>();  // simsi -> stoken
    static Map<String, com.sun.net.httpserver.Headers> received = new ConcurrentHashMap<>();  // path -> headers of its last request
    static Map<String, String> sims = new ConcurrentHashMap<>();  // imsi -> account registered by SMS
    static int nextId = 100001, nextTrade = 1;
    private static HttpServer http;

    public static synchronized void start() throws Exception {
        if (http != null) return;
        load();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
        http.createContext("/", BookServer::handle);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
        PushServer.start();
    }

    /** Stops both servers and forgets all state; the next start() reloads books.txt. */
    public static synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
        PushServer.stop();
        for (Map<?, ?> m : List.of(conf, books, accounts, usersById, tokens, guests, sessions, trades, bookmarks, comments, stokens, sims, received)) m.clear();
        channels.clear(); paid.clear(); paidTrades.clear(); formTrades.clear(); feedback.clear();
        nextId = 100001;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Book server on " + BASE + ", push on 127.0.0.1:" + PushServer.PORT + " (stdin lines are pushed)");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; )
            if (!line.isEmpty()) System.out.println("pushed to " + PushServer.send(line));
        Thread.currentThread().join();
    }

    // ---- calls for tests ----
    /** Marks a book (chapterId null) or one chapter paid for a user. */
    public static void setPaid(String userId, String bookId, String chapterId) {
        paid.add(userId + "/" + bookId + (chapterId == null ? "" : "/" + chapterId));
    }

    /** Completes a recharge or Alipay trade. */
    public static void payTrade(String tradeNo) {
        paidTrades.add(tradeNo);
    }

    /** Changes a setting of books.txt (e.g. clientVersion, resourceVersion, forceUpdate) until stop(). */
    public static void setting(String key, String value) {
        conf.put(key, value);
    }

    /** An SMS delivered from the phone number: "<prefix><reset>#password#imsi#..." or the bare password
     *  registers the number (or resets its password); a login with no account then finds it by imsi. */
    public static void sms(String from, String text) {
        String[] f = text.split("#");
        User u = accounts.containsKey(from) ? accounts.get(from) : addUser(from, null);
        u.password = f.length > 1 ? f[1] : text;
        if (f.length > 2) sims.put(f[2], from);
    }

    /** A header of the last request for a path under /interface/ (e.g. "ajax/user/update.ajax"), null if none. */
    public static String received(String path, String header) {
        com.sun.net.httpserver.Headers h = received.get(path);
        return h == null ? null : h.getFirst(header);
    }

    public static String userIdOf(String account) {
        User u = accounts.get(account);
        return u == null ? null : u.id;
    }

    /** Appends a chapter to a serial book (as its author would) and packs the book again. */
    public static synchronized void addChapter(String bookId, String title, String... paragraphs) throws Exception {
        Book b = books.get(bookId);
        b.addChapter(title).paras.addAll(List.of(paragraphs));
        b.pack();
    }

    // ---- data ----
    static synchronized void load() throws Exception {
        if (!books.isEmpty()) return;
        InputStream in = BookServer.class.getResourceAsStream("books.txt");
        List<String> lines = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8).lines().toList()
                : Files.readAllLines(new File("stubs/server/com/bookserver/books.txt").toPath());
        Book b = null;
        for (String l : lines) {
            if (l.startsWith("# ") || l.isBlank()) continue;
            if (b != null && l.startsWith("## ")) { b.addChapter(l.substring(3)); continue; }
            if (b != null && !b.chapters.isEmpty() && !l.startsWith("book=")) { b.chapters.get(b.chapters.size() - 1).paras.add(l); continue; }
            int e = l.indexOf('=');
            String k = l.substring(0, e), v = l.substring(e + 1);
            String[] f = v.split(",");
            if (k.equals("account")) addUser(f[0], f[1]);
            else if (k.equals("channel")) channels.add(f);
            else if (k.equals("book")) { b = new Book(f); books.put(b.id, b); }
            else if (k.equals("desc")) b.desc = v;
            else if (k.equals("comment")) comments.computeIfAbsent(b.id, x -> new ArrayList<>()).add(v);
            else conf.put(k, v);
        }
        for (Book x : books.values()) x.pack();
    }

    static User addUser(String account, String password) {
        User u = new User();
        u.id = String.valueOf(nextId++);
        u.account = account;
        u.password = password;
        if (account != null) accounts.put(account, u);
        usersById.put(u.id, u);
        return u;
    }

    static boolean entitled(User u, Book b) {
        return b.free >= b.chapters.size() || u != null && paid.contains(u.id + "/" + b.id);
    }

    static boolean canRead(User u, Book b, int i) {
        return i < b.free || entitled(u, b) || u != null && paid.contains(u.id + "/" + b.id + "/" + b.chapters.get(i).id);
    }

    // ---- HTTP ----
    static void handle(HttpExchange ex) {
        try {
            String p = ex.getRequestURI().getRawPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (p.startsWith("/cmread/portalapi")) cmcc(ex, q);
            else if (p.startsWith("/interface/")) plugin(ex, p.substring(11), q);
            else send(ex, 404, "text/plain", new byte[0]);
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain", String.valueOf(e).getBytes()); } catch (Exception x) { }
        } finally {
            ex.close();
        }
    }

    /** Raw query: split on & and the first =, no decoding ('+' stays '+'). */
    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) m.put(kv.substring(0, e), kv.substring(e + 1));
        }
        return m;
    }

    static String dec(String s) {  // page-encoded (encodeURIComponent) text
        return s == null ? null : URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    static void json(HttpExchange ex, String s) throws Exception {
        send(ex, 200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    /** Binary file as a JSON string, one char per byte (protocol.md §2.4, 138). */
    static String bin(byte[] d) {
        return q(new String(d, StandardCharsets.ISO_8859_1));
    }

    static String h(HttpExchange ex, String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    /** Reads a UserAccount/password header as FrameworkInfo.makePluginEncode wrote it. */
    static String plain(HttpExchange ex, String name) {
        String v = h(ex, name);
        if (v == null || v.isEmpty()) return "";
        try {
            return AES.getDecrypt(HBase64.decode(v), MD5.toMD5(conf.get("clientVersion")));
        } catch (Exception e) {
            return null;
        }
    }

    static User user(HttpExchange ex) {
        String t = h(ex, "Token");
        return t == null ? null : tokens.get(t);
    }

    static String login(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u);
        return t;
    }

    static String status(int s) {
        return "{\"status\":" + s + "}";
    }

    static void plugin(HttpExchange ex, String p, Map<String, String> q) throws Exception {
        received.put(p, ex.getRequestHeaders());
        User u = user(ex);
        Book b = books.get(q.getOrDefault("bookid", q.getOrDefault("contentID", q.getOrDefault("bookID", q.get("id")))));
        String agentVersion = String.valueOf(h(ex, "Client-Agent")).split("/")[0];
        switch (p) {
        case "ajax/router/rc.ajax":
            json(ex, "{\"status\":1000,\"data\":{\"routeurl\":" + q(BASE) + ",\"addresses\":[{\"url\":" + q(BASE) + ",\"id\":1,\"isCore\":1}]}}");
            return;
        case "ajax/system/const.ajax":
            json(ex, "{\"status\":1000,\"data\":{\"errorCode\":{\"1010\":\"Request failed\",\"1011\":\"Already ordered\",\"1012\":\"Not enough balance\",\"1020\":\"Please log in again\"}}}");
            return;
        case "ajax/user/reg.ajax": {
            String acc = plain(ex, "UserAccount"), pwd = plain(ex, "password");
            if (acc == null || !acc.isEmpty() && (accounts.get(acc) == null || !accounts.get(acc).password.equals(pwd))) {
                json(ex, "{\"status\":1010,\"message\":\"Wrong account or password\"}");
                return;
            }
            if (acc.isEmpty()) {  // guest, one per device
                String dev = String.valueOf(h(ex, "imei"));
                u = guests.computeIfAbsent(dev, d -> addUser(null, null));
            } else u = accounts.get(acc);
            StringBuilder r = new StringBuilder("{\"status\":1000,\"data\":{\"userid\":" + q(u.id) + ",\"token\":" + q(login(u))
                    + ",\"supportFeeType\":" + conf.get("supportFeeType") + ",\"useraccount\":" + q(u.account)
                    + ",\"schemeId\":\"1\",\"startImageUrl\":" + q(IF + "img/start.png") + ",\"pushSwitch\":" + conf.get("pushSwitch"));
            if (!agentVersion.equals(conf.get("clientVersion"))) r.append(",\"update\":").append(update());
            String rv = q.get("resourceVersion");
            if (rv != null && !rv.equals(conf.get("resourceVersion")))
                r.append(",\"resource\":{\"url\":" + q(IF + "res/resources.zip") + ",\"version\":" + q(conf.get("resourceVersion")) + ",\"id\":\"1\",\"name\":\"resources\"}");
            r.append(",\"channels\":[");
            for (String[] top : channels) {
                if (!top[1].equals("0")) continue;
                StringBuilder kids = new StringBuilder();
                String first = null;
                for (String[] c : channels) if (c[1].equals(top[0])) {
                    String url = IF + "template/content/channel.vhtml?cid=" + c[0];
                    if (first == null) first = url;
                    kids.append(kids.length() > 0 ? "," : "").append("{\"name\":" + q(c[2]) + ",\"url\":" + q(url) + "}");
                }
                if (r.charAt(r.length() - 1) == '}') r.append(',');
                r.append("{\"name\":" + q(top[2]) + ",\"url\":" + q(first) + ",\"children\":[" + kids + "]}");
            }
            json(ex, r.append("]}}").toString());
            return;
        }
        case "ajax/user/user_login.ajax": {
            String acc = plain(ex, "UserAccount"), pwd = plain(ex, "password");
            if ("".equals(acc)) acc = sims.get(String.valueOf(h(ex, "imsi")));
            User a = acc == null ? null : accounts.get(acc);
            if (a == null || !a.password.equals(pwd)) json(ex, "{\"status\":1010,\"message\":\"Wrong account or password\"}");
            else json(ex, "{\"status\":1000,\"data\":{\"userid\":" + q(a.id) + ",\"token\":" + q(login(a))
                    + ",\"supportFeeType\":" + conf.get("supportFeeType") + ",\"useraccount\":" + q(a.account) + "}}");
            return;
        }
        case "ajax/user/password_reset.ajax": {
            String acc = plain(ex, "UserAccount"), pwd = plain(ex, "password");
            boolean ok = u != null && acc != null && acc.equals(u.account) && pwd != null && !pwd.isEmpty();
            if (ok) u.password = pwd;
            json(ex, status(ok ? 1000 : 1010));
            return;
        }
        case "ajax/user/update.ajax":
            json(ex, "{\"status\":1000,\"data\":{" + (agentVersion.equals(conf.get("clientVersion")) ? "" : "\"update\":" + update()) + "}}");
            return;
        case "ajax/boss/content_update_check.ajax": {
            StringBuilder r = new StringBuilder();
            for (String id : q.getOrDefault("updateContentIDs", "").split(",")) {
                Book s = books.get(id);
                if (s == null || !s.serial) continue;
                Book.Chapter last = s.chapters.get(s.chapters.size() - 1);
                r.append(r.length() > 0 ? "," : "").append("{\"id\":" + q(s.id) + ",\"lastUpdate\":" + q(last.id)
                        + ",\"chapterName\":" + q(last.title) + ",\"isOver\":" + s.over + "}");
            }
            json(ex, "{\"status\":1000,\"data\":{\"ContentVOList\":[" + r + "]}}");
            return;
        }
        case "ajax/boss/szfPay.ajax":
            if (q.get("tradeNo") == null && q.get("sn") != null) {  // the app's own card form: "<tradeNo>_1" (accepted) in plain text
                String t = "S" + nextTrade++;
                formTrades.add(t);
                send(ex, 200, "text/plain", (t + "_1").getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (q.get("tradeNo") != null) trades.put(q.get("tradeNo"), "");
            json(ex, status(q.get("tradeNo") != null ? 1000 : 1010));
            return;
        case "ajax/boss/szfPayStatus.ajax": {
            String t = q.getOrDefault("outTradeNo", "");
            if (formTrades.contains(t)) send(ex, 200, "text/plain", (paidTrades.contains(t) ? "1" : "0").getBytes(StandardCharsets.UTF_8));
            else json(ex, paidTrades.contains(t) ? "{\"status\":1000,\"data\":{}}" : status(1010));  // the app reads data
            return;
        }
        case "ajax/boss/kjzf_alipay.ajax": {
            String t = q.getOrDefault("tradeNo", "");
            Book tb = books.get(trades.getOrDefault(t, ""));
            if (!paidTrades.contains(t)) json(ex, status(1010));
            else json(ex, "{\"status\":1000" + (tb != null && u != null ? ",\"data\":{\"download\":" + tb.download(u) + "}" : "") + "}");
            return;
        }
        case "ajax/boss/chinamobile_payment_update.ajax":
            json(ex, status(1000));
            return;
        }
        if (p.startsWith("ajax/")) {
            if (u == null) { json(ex, status(1020)); return; }
            if (b == null && p.startsWith("ajax/content/bookmark") && q.get("bookID") != null)  // bookmarks of any book on a shelf
                b = new Book(new String[] {q.get("bookID"), "", "", "", "0", "0", "0", "0"});
            if (b == null) { json(ex, "{\"status\":1010,\"message\":\"No such book\"}"); return; }
            bookAjax(ex, p, q, u, b);
        } else if (p.startsWith("book/")) {  // book/<user id>/<book id>.seeb, no auth headers
            String[] s = p.split("/");
            Book f = s.length == 3 ? books.get(s[2].replace(".seeb", "")) : null;
            if (f == null) send(ex, 404, "text/plain", new byte[0]);
            else range(ex, entitled(usersById.get(s[1]), f) ? f.full : f.part);
        } else if (p.startsWith("cover/")) {
            Book f = books.get(p.substring(6).replace(".png", ""));
            if (f == null) send(ex, 404, "text/plain", new byte[0]);
            else send(ex, 200, "image/png", Book.png(Math.floorMod(f.id.hashCode(), 0xffffff), 90, 120));
        } else if (p.equals("img/start.png")) {
            send(ex, 200, "image/png", Book.png(0x206040, 240, 400));
        } else if (p.equals("res/resources.zip")) {  // the app's own R.raw.resources
            File z = new File("src/main/res/raw/resources.zip");
            send(ex, z.exists() ? 200 : 404, "application/zip", z.exists() ? Files.readAllBytes(z.toPath()) : new byte[0]);
        } else if (p.equals("apk/client.apk")) {  // the offered client: a package holding the app's manifest
            java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(o)) {
                z.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
                z.write(Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()));
            }
            send(ex, 200, "application/vnd.android.package-archive", o.toByteArray());
        } else {
            String page = Pages.page(p, q, u, b);
            if (page == null) send(ex, 404, "text/plain", new byte[0]);
            else send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    static String update() {
        return "{\"isForce\":" + q(conf.get("forceUpdate")) + ",\"url\":" + q(IF + "apk/client.apk") + ",\"versionNo\":"
                + q(conf.get("clientVersion")) + ",\"message\":" + q(conf.get("updateMessage")) + "}";
    }

    static void bookAjax(HttpExchange ex, String p, Map<String, String> q, User u, Book b) throws Exception {
        String key = u.id + "/" + b.id;
        int ci = b.index(q.getOrDefault("chapterID", q.get("chapterId")));
        switch (p) {
        case "ajax/content/download.ajax":
            json(ex, "{\"status\":1000,\"data\":{\"download\":" + b.download(u) + "}}");
            return;
        case "ajax/boss/purchase.ajax":
        case "ajax/boss/preload_purchase.ajax": {
            boolean has;
            if (q.containsKey("chapterId") || q.containsKey("chapterID")) {
                int n = Math.max(1, parse(q.get("chapterNum")));
                has = ci >= 0;
                for (int i = ci; has && i < Math.min(ci + n, b.chapters.size()); i++) has = canRead(u, b, i);
            } else has = entitled(u, b);
            if (q.get("tradeNo") != null) trades.put(q.get("tradeNo"), b.id);
            String pay = "";
            if (!has && "0".equals(conf.get("supportFeeType"))) synchronized (BookServer.class) {  // CMCC billing: the app orders there
                pay = ",\"pay\":{\"servOrderSeq\":\"O" + nextTrade++ + "\",\"contentId\":" + q(b.id) + ",\"name\":\"subscribeContent\",\"chapterId\":"
                        + q(ci < 0 ? "" : b.chapters.get(ci).id) + ",\"chapterNum\":" + q(String.valueOf(parse(q.get("chapterNum")))) + "}";
            }
            json(ex, has || !pay.isEmpty() ? "{\"status\":" + (has ? 1011 : 1000) + ",\"data\":{\"download\":" + b.download(u) + pay + "}}"
                    : "{\"status\":1012,\"message\":\"Not enough balance\"}");
            return;
        }
        case "ajax/content/charpter_read.ajax":
        case "ajax/content/charpter_read_new.ajax": {
            if (ci < 0 && !q.containsKey("chapterID")) ci = 0;
            if (ci < 0) { json(ex, "{\"status\":1010,\"message\":\"No such chapter\"}"); return; }
            StringBuilder r = new StringBuilder("{\"status\":1000");
            if ("1".equals(q.get("getCatalog"))) r.append(",\"catalog\":").append(bin(b.ncx));
            boolean open = canRead(u, b, ci);
            if (open) r.append(",\"chapter\":").append(bin(b.chapters.get(ci).zip));
            r.append(",\"data\":{\"feeChapterID\":" + q(b.feeChapterId()) + ",\"download\":" + b.download(u));
            if (!open) r.append(",\"priceUrl\":" + q(IF + "template/boss/price.vhtml?bookid=" + b.id + "&chapterid=" + b.chapters.get(ci).id) + ",\"height\":300");
            json(ex, r.append("}}").toString());
            return;
        }
        case "ajax/content/bookmark_list.ajax": {
            StringBuilder r = new StringBuilder();
            for (String[] m : bookmarks.getOrDefault(key, List.of())) {
                int i = b.index(m[0]);
                r.append(r.length() > 0 ? "," : "").append("{\"bookmarkName\":" + q(i < 0 ? m[0] : b.chapters.get(i).title)
                        + ",\"mArticleId\":" + q(m[0]) + ",\"position\":" + m[1] + ",\"totalCount\":" + m[2] + ",\"stateTime\":" + q(m[3]) + "}");
            }
            json(ex, "{\"status\":1000,\"data\":{\"bookmarks\":[" + r + "]}}");
            return;
        }
        case "ajax/content/bookmark.ajax": {
            List<String[]> list = bookmarks.computeIfAbsent(key, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
            String c = q.get("chapterID"), pos = String.valueOf(parse(q.get("position")));
            if ("1".equals(q.get("deleteAll"))) list.clear();
            else {
                list.removeIf(m -> m[0].equals(c) && m[1].equals(pos));
                if ("1".equals(q.get("status")) && c != null)
                    list.add(new String[] {c, pos, String.valueOf(parse(q.get("totalCount"))), new java.util.Date().toString()});
            }
            json(ex, status(1000));
            return;
        }
        }
        json(ex, "{\"status\":1010,\"message\":\"Unknown request\"}");
    }

    static int parse(String s) {
        try { return Integer.parseInt(s); } catch (Exception e) { return 0; }
    }

    /** Serves a file with exact Range support (bytes=a-b, bytes=a-). */
    static void range(HttpExchange ex, byte[] f) throws Exception {
        String r = h(ex, "Range");
        Matcher m = r == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(r.trim());
        if (m == null || !m.matches()) { send(ex, 200, "application/octet-stream", f); return; }
        long a = Long.parseLong(m.group(1)), e = m.group(2).isEmpty() ? f.length - 1 : Math.min(Long.parseLong(m.group(2)), f.length - 1);
        if (a >= f.length || e < a) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + f.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + a + "-" + e + "/" + f.length);
        send(ex, 206, "application/octet-stream", java.util.Arrays.copyOfRange(f, (int) a, (int) e + 1));
    }

    // ---- CMCC platform stand-in (protocol.md §2.3) ----
    static final String CMCC_KEY_SOURCE = com.talrevik.VersionInfo.CLIENT_VERSION + com.talrevik.VersionInfo.CLIENT_PASSWORD;

    static String cmccPlain(String body, String tag) {  // inverse of FrameworkInfo.makePassword
        Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(body);
        if (!m.find()) return null;
        try {
            return AES.getDecrypt(HBase64.decode(m.group(1)), MD5.toMD5(CMCC_KEY_SOURCE));
        } catch (Exception e) {
            return null;
        }
    }

    static String tag(String body, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(body);
        return m.find() ? m.group(1) : null;
    }

    static void cmcc(HttpExchange ex, Map<String, String> q) throws Exception {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String action = String.valueOf(h(ex, "Action")), msisdn = h(ex, "x-cmread-msisdn"), cookie = h(ex, "Cookie");
        User s = cookie == null ? null : sessions.get(cookie.split(";")[0].trim());
        int code = 0;
        String xml = "";
        switch (action) {
        case "authenticate4": {
            User a = null;
            String stoken = tag(body, "stoken"), simsi = tag(body, "simsi");
            if (msisdn != null) {
                a = accounts.get(msisdn);
                if (a != null && !a.password.equals(cmccPlain(body, "password"))) a = null;
            } else if (stoken != null) {  // SMS token login: proof = b64(md5(stoken + password + counter))
                String secret = stokens.get(String.valueOf(simsi));
                String proof = secret == null ? null : HBase64.encode(StringConverEngine.hexStringToByte(
                        MD5.toMD5(secret + com.talrevik.VersionInfo.CLIENT_PASSWORD + tag(body, "counter"))));
                if (stoken.equals(proof)) a = guests.computeIfAbsent("simsi:" + simsi, d -> addUser(null, null));
            }
            if (a == null) { code = 7076; break; }
            String sid = "JSESSIONID=" + UUID.randomUUID().toString().replace("-", "");
            sessions.put(sid, a);
            ex.getResponseHeaders().set("Set-Cookie", sid + "; Path=/");
            xml = "<Authenticate4Rsp><UserInfo><userID>" + a.id + "</userID><msisdn>" + (a.account == null ? "" : a.account) + "</msisdn></UserInfo></Authenticate4Rsp>";
            break;
        }
        case "getToken": {
            String st = HBase64.encode(UUID.randomUUID().toString().getBytes());
            stokens.put(String.valueOf(tag(body, "simsi")), st);
            ex.getResponseHeaders().set("x-cmread-counter", "0");
            xml = "<GetTokenRsp><stoken>" + st + "</stoken></GetTokenRsp>";
            break;
        }
        case "register":  // the password would come by SMS: a new account gets a random one
            if (msisdn == null || accounts.containsKey(msisdn)) code = 4002;
            else addUser(msisdn, UUID.randomUUID().toString().substring(0, 8));
            break;
        case "modifyPassword": {
            String old = cmccPlain(body, "oldPassword"), nw = cmccPlain(body, "newPassword");
            if (s == null) code = 7071;
            else if (s.password == null || !s.password.equals(old)) code = 7074;
            else if (nw == null || nw.isEmpty()) code = 7074;
            else s.password = nw;
            break;
        }
        case "getContentProductInfo": {
            Book b = books.get(q.get("contentId"));
            if (b == null) { code = 3001; break; }
            int ci = b.index(q.get("chapterId"));
            boolean ordered = ci >= 0 ? canRead(s, b, ci) : entitled(s, b);
            xml = "<GetContentProductInfoRsp><isOrdered>" + ordered + "</isOrdered><chargeMode>" + (ci >= 0 ? 2 : 1)
                    + "</chargeMode><ProductInfoList><ProductInfo><productID>P" + b.id + "</productID><price>" + b.price
                    + "</price></ProductInfo></ProductInfoList></GetContentProductInfoRsp>";
            break;
        }
        default: {  // subscribeContent or a server-given action name: billing, unpaid unless a test paid
            Book b = books.get(q.get("contentId"));
            int ci = b == null ? -1 : b.index(q.get("chapterId"));
            code = b != null && (ci >= 0 ? canRead(s, b, ci) : entitled(s, b)) ? 0 : 2016;
        }
        }
        ex.getResponseHeaders().set("result-code", String.valueOf(code));
        send(ex, 200, "application/xml; charset=utf-8",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response>" + xml + "</Response>").getBytes(StandardCharsets.UTF_8));
    }
}
