// Part of the book server stand-in: its HTML pages, which call the app through window.Android.
package com.bookserver;

import java.util.List;
import java.util.Map;

/*
 * HTML pages of the book server stand-in (BookServer), built from its data for the requesting
 * user (Token header). Shown by the app from a file:// copy; they call the app through
 * window.Android.* (protocol.md §4.4) and send form input back by reloading themselves
 * through Android.TorsaRioResetPage (so the app adds its headers).
 */
class Pages {
    static final String T = BookServer.IF + "template/";

    static String js(String s) {
        return "'" + String.valueOf(s).replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\x22") + "'";
    }

    static String link(String text, String call) {
        return "<a href=\"#\" onclick=\"" + call + ";return false;\">" + Book.x(text) + "</a>";
    }

    static String html(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + Book.x(title)
                + "</title><script>function A(){return window.Android;}function v(i){return document.getElementById(i).value;}"
                + "function getMore(){}</script></head><body onload=\"A().SetPageTitle(" + js(title) + ")\">" + body + "</body></html>";
    }

    static String reload(String url, String... fields) {  // this page again with encoded fields
        StringBuilder s = new StringBuilder("A().TorsaRioResetPage('0'," + js(url));
        for (int i = 0; i < fields.length; i++) s.append("+'" + (url.contains("?") || i > 0 ? "&amp;" : "?") + fields[i] + "='+encodeURIComponent(v('" + fields[i] + "'))");
        return s + ")";
    }

    static String open(Book k) {  // link to a book's detail page
        return link(k.name, "A().OpenBookDetail(" + js(k.id) + "," + js(k.name) + "," + js(T + "content/book_detail.vhtml?bookid=" + k.id) + ")");
    }

    static String input(String id, String label, String type) {
        return "<p>" + label + " <input id=\"" + id + "\" type=\"" + type + "\"></p>";
    }

    static String page(String p, Map<String, String> q, BookServer.User u, Book b) {
        String fee = b == null ? "" : b.feeChapterId();
        switch (p) {
        case "template/content/channel.vhtml": {
            String[] ch = null;
            for (String[] c : BookServer.channels) if (c[0].equals(q.get("cid"))) ch = c;
            if (ch == null) return null;
            StringBuilder s = new StringBuilder("<h3>" + Book.x(ch[2]) + "</h3>");
            for (Book k : BookServer.books.values()) if (List.of(k.channels).contains(ch[0]))
                s.append("<p>" + open(k) + " - " + Book.x(k.author) + (k.free >= k.chapters.size() ? " (free)" : "") + "</p>");
            return html(ch[2], s + input("k", "Search", "text")
                    + "<button onclick=\"A().SearchBooks(" + js(T + "content/search.vhtml?key=") + "+encodeURIComponent(v('k')))\">Search</button>");
        }
        case "template/content/search.vhtml": {  // books whose name or author holds the key
            String k = BookServer.dec(q.getOrDefault("key", "")).toLowerCase();
            StringBuilder s = new StringBuilder("<h3>Results: " + Book.x(k) + "</h3>");
            for (Book f : BookServer.books.values()) if ((f.name + " " + f.author).toLowerCase().contains(k)) s.append("<p>" + open(f) + "</p>");
            return html("Search", s.toString());
        }
        case "template/content/book_detail.vhtml": {
            if (b == null) return null;
            boolean all = BookServer.entitled(u, b);
            StringBuilder s = new StringBuilder("<h3>" + Book.x(b.name) + "</h3><p>" + Book.x(b.author) + "</p><p>" + Book.x(b.desc) + "</p><p>"
                    + "<button onclick=\"A().ReadChapter(" + js(b.id) + ",''," + js(fee) + ")\">Read</button> "
                    + "<button onclick=\"A().DownloadContent(" + js(b.id) + "," + js(b.free >= b.chapters.size() ? "1" : "2") + ")\">Download</button> ");
            if (!all) s.append("<button onclick=\"A().PurchaseContent(" + js(b.id) + ",'1','')\">Buy book: " + b.price * (b.chapters.size() - b.free) + "</button>");
            if (b.serial && u != null) {
                Book.Chapter last = b.chapters.get(b.chapters.size() - 1);
                s.append("<script>var upd={contentDescription:" + js(b.desc) + ",contentID:" + js(b.id) + ",contentName:" + js(b.name)
                        + ",contentSize:" + js(String.valueOf((all ? b.full : b.part).length)) + ",contentType:'1',contentUrl:" + js(BookServer.IF + "book/" + u.id + "/" + b.id + ".seeb")
                        + ",coverUrl:" + js(BookServer.IF + "cover/" + b.id + ".png") + ",authorDesc:" + js(b.author) + ",contentauthor:" + js(b.author)
                        + ",chapterid:" + js(last.id) + ",chapterName:" + js(last.title) + ",serchapterid:" + js(last.id) + "};</script>"
                        + " <button onclick=\"A().UpdateContent(" + js(b.id) + ",'1',JSON.stringify(upd))\">Follow updates</button>");
            }
            s.append("</p><h4>Chapters</h4>");
            for (int i = 0; i < b.chapters.size(); i++) {
                Book.Chapter c = b.chapters.get(i);
                s.append("<p>" + link(c.title, "A().ReadChapter2(" + js(b.id) + "," + js(c.id) + "," + js(c.id) + "," + js(fee) + ")")
                        + (BookServer.canRead(u, b, i) ? "" : " (" + b.price + ")") + "</p>");
            }
            int n = BookServer.comments.getOrDefault(b.id, List.of()).size();
            return html(b.name, s + "<p>" + link("Comments (" + n + ")", "A().MoreComments(" + js(T + "content/comments.vhtml?bookid=" + b.id) + ")") + "</p>");
        }
        case "template/content/comments.vhtml":
        case "template/user/user_comment.vhtml": {
            if (b == null) return null;
            List<String> list = BookServer.comments.computeIfAbsent(b.id, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
            String text = BookServer.dec(q.get("t"));
            if (text != null && !text.isBlank() && u != null) list.add(text);
            StringBuilder s = new StringBuilder("<h3>" + Book.x(b.name) + "</h3>");
            for (String c : list) s.append("<p>" + Book.x(c) + "</p>");
            return html("Comments", s + input("t", "Comment", "text") + "<button onclick=\"" + reload(T + "content/comments.vhtml?bookid=" + b.id, "t") + "\">Send</button>");
        }
        case "template/boss/price.vhtml": {
            int i = b == null ? -1 : b.index(q.get("chapterid"));
            if (i < 0) return null;
            Book.Chapter c = b.chapters.get(i);
            return html("Buy", "<p>" + Book.x(b.name) + ": " + Book.x(c.title) + " costs " + b.price + "</p>"
                    + "<button onclick=\"A().PurchaseChapter(" + js(b.id) + "," + js(c.id) + ",'1'," + js(String.valueOf(b.price)) + ")\">Buy chapter</button> "
                    + "<button onclick=\"A().DoTorsaRioPay('1',JSON.stringify({state:'2',bookid:" + js(b.id) + ",purchaseType:'1'}))\">Buy book</button> "
                    + "<button onclick=\"A().GoBack()\">Cancel</button>");
        }
        case "template/user/login.vhtml":
            return html("Login", input("a", "Account", "text") + input("p", "Password", "password")
                    + "<button onclick=\"A().DoTorsaRioLogin(v('a'),v('p'))\">Log in</button>"
                    + "<p>" + link("Register", "A().TorsaRioOpenNewPage('0'," + js(T + "user/register.vhtml") + ",'')") + "</p>"
                    + "<p>" + link("QQ", "A().PartnerAuth('1','')") + " | " + link("Weibo", "A().PartnerAuth('2','')") + "</p>");
        case "template/user/register.vhtml":
            return html("Register", input("a", "Account", "text") + input("p", "Password", "password")
                    + "<button onclick=\"A().DoTorsaRioRegister('0',v('a'),v('p'),'10650000','REG','')\">Register</button>");
        case "template/user/modify.vhtml":
            return html("Modify password", input("o", "Old password", "password") + input("n", "New password", "password")
                    + "<button onclick=\"A().DoTorsaRioModifyPassword(v('n'),v('o'))\">Change</button>");
        case "template/recharge/recharge.vhtml": {
            String t;
            synchronized (BookServer.class) { t = "T" + BookServer.nextTrade++; }
            BookServer.trades.put(t, "");
            return html("Recharge", "<p>Order " + t + "</p>" + input("s", "Card number", "text") + input("p", "Card password", "password")
                    + input("m", "Amount", "number") + "<button onclick=\"A().DoTorsaRioPay('5',JSON.stringify({info:'tradeNo=" + t
                    + "&amp;cardMoney='+v('m')+'&amp;sn='+v('s')+'&amp;password='+v('p')}))\">Pay</button>");
        }
        case "template/user/feedback.vhtml": {
            String text = BookServer.dec(q.get("t"));
            if (text != null && !text.isBlank()) synchronized (BookServer.feedback) {
                BookServer.feedback.add((u == null ? "guest" : u.id) + ": " + text);
                return html("Feedback", "<p>Thank you, feedback received.</p>");
            }
            return html("Feedback", input("t", "Your feedback", "text") + "<button onclick=\"" + reload(T + "user/feedback.vhtml", "t") + "\">Send</button>");
        }
        case "template/user/square_book.vhtml":
        case "template/boss/purchase_record.vhtml": {
            StringBuilder s = new StringBuilder("<h3>" + (u == null ? "Not logged in" : u.account == null ? "Guest " + u.id : Book.x(u.account)) + "</h3>");
            if (u == null || u.account == null) s.append("<p>" + link("Log in", "A().DoLogin()") + "</p>");
            s.append("<h4>Purchases</h4>");
            for (String k : BookServer.paid) {
                String[] f = k.split("/");
                Book pb = BookServer.books.get(f[1]);
                if (u != null && f[0].equals(u.id) && pb != null)
                    s.append("<p>" + Book.x(pb.name) + (f.length > 2 ? " chapter " + f[2] : "") + "</p>");
            }
            return html("Mine", s + "<p>" + link("Recharge", "A().TorsaRioOpenNewPage('0'," + js(T + "recharge/recharge.vhtml") + ",'')")
                    + " | " + link("Modify password", "A().TorsaRioOpenNewPage('0'," + js(T + "user/modify.vhtml") + ",'')") + "</p>");
        }
        case "help.vhtml":
            return html("Help", "<p>Browse the store, open a book to read its free chapters, download it to the bookshelf.</p>"
                    + "<p>Chapters marked with a price must be bought first. Log in to keep bookmarks across devices.</p>");
        }
        return null;
    }
}
