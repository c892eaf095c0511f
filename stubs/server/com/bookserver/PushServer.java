// Stand-in for the app's push server: the PushService line protocol on 127.0.0.1:18088.
package com.bookserver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Stand-in for the push server the app's PushService connects to (protocol.md §5): TCP on
 * 127.0.0.1:18088, UTF-8 lines. A client first sends "torsario<userId>"; only then may lines go to
 * it (an ack line "receiveBack..." is echoed back by the client and ignored here).
 * A notification line is "contenttype;title;text;contenturl;bookid;chapterid;feeChapterid;buyflag".
 */
public class PushServer {
    public static final int PORT = 18088;
    private static ServerSocket server;
    private static Thread acceptThread;
    // connected clients that sent their id line -> user id
    private static final Map<PrintWriter, String> clients = new ConcurrentHashMap<>();

    public static synchronized void start() throws Exception {
        if (server != null) return;
        server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
        final ServerSocket s = server;
        acceptThread = new Thread(() -> {
            while (!s.isClosed()) {
                try {
                    Socket c = s.accept();
                    new Thread(() -> serve(c), "push-client").start();
                } catch (Exception e) {
                }
            }
        }, "push-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    private static void serve(Socket c) {
        PrintWriter out = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
            out = new PrintWriter(new java.io.OutputStreamWriter(c.getOutputStream(), StandardCharsets.UTF_8), true);
            String line;
            while ((line = in.readLine()) != null) {
                if (line.startsWith("torsario")) clients.put(out, line.substring(8));
            }
        } catch (Exception e) {
        } finally {
            if (out != null) clients.remove(out);
            try { c.close(); } catch (Exception e) { }
        }
    }

    /** Sends one line to every identified client; returns how many got it. */
    public static int send(String line) {
        int n = 0;
        for (PrintWriter w : clients.keySet()) {
            w.println(line);
            if (!w.checkError()) n++;
        }
        return n;
    }

    /** User ids of the identified clients ("null" when the app had no user id). */
    public static java.util.Collection<String> connectedUsers() {
        return clients.values();
    }

    /** Closes the server; on return the port is free, as its accept thread has ended. */
    public static synchronized void stop() {
        try {
            if (server != null) server.close();
            if (acceptThread != null) acceptThread.join();
        } catch (Exception e) { }
        server = null;
        acceptThread = null;
        for (PrintWriter w : clients.keySet()) w.close();
        clients.clear();
    }
}
