// Replacement for the QuickWork IM relay and chat server: length-prefixed frames over TCP, relayed between logged-in users.
package quickworkserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for the QuickWork IM relay ("balance") and chat servers: frames are a 4-byte big-endian
 * body length, then UTF-8 text whose fields are split by the literal [\f].
 */
final class Im {
    private static final String SP = Pattern.quote(Api.SEP);
    private final Api api;
    final ServerSocket relay, chat;
    private final String chatHost;
    private final Map<Integer, List<Socket>> online = new HashMap<Integer, List<Socket>>();
    private final Map<Integer, List<String>> queue = new HashMap<Integer, List<String>>();
    private final Map<Integer, Integer> grade = new HashMap<Integer, Integer>();
    private final List<Socket> all = new ArrayList<Socket>();

    Im(Api api, String relayAddr, int relayPort, String chatAddr, int chatPort, String chatHost) throws IOException {
        this.api = api;
        this.chatHost = chatHost;
        relay = new ServerSocket(relayPort, 50, InetAddress.getByName(relayAddr));
        try {
            chat = new ServerSocket(chatPort, 50, InetAddress.getByName(chatAddr));
        } catch (IOException e) {
            relay.close();
            throw e;
        }
        QuickWorkServer.daemon(() -> accept(relay, true), "qw-relay");
        QuickWorkServer.daemon(() -> accept(chat, false), "qw-chat");
    }

    private void accept(ServerSocket ss, boolean isRelay) {
        while (!ss.isClosed()) {
            try {
                Socket s = ss.accept();
                synchronized (this) {
                    all.add(s);
                }
                QuickWorkServer.daemon(() -> serve(s, isRelay), "qw-im");
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket s, boolean isRelay) {
        int mid = 0;
        try {
            s.setSoTimeout(isRelay ? 30000 : 120000);
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                int n = in.readInt();
                if (n < 0 || n > 1 << 20) break;
                byte[] b = new byte[n];
                in.readFully(b);
                String body = new String(b, StandardCharsets.UTF_8).trim();
                if (body.length() < 6) continue;
                String cmd = body.substring(0, 6);
                String[] f = body.substring(6).split(SP, -1);
                if (isRelay) {
                    if ("000001".equals(cmd) || "000003".equals(cmd)) {
                        write(s, "000002" + chatHost + Api.SEP + chat.getLocalPort());
                    }
                    continue;
                }
                if ("000004".equals(cmd) || "000005".equals(cmd)) {
                    int id = f.length > 1 ? (int) num(f[1]) : 0;
                    if (id > 0 && id != mid) {
                        unbind(mid, s);
                        mid = id;
                        bind(mid, s);
                    }
                } else if ("010007".equals(cmd) || "010010".equals(cmd)) {
                    synchronized (this) {
                        if (f.length > 1) grade.put((int) num(f[0]), (int) num(f[1]));
                    }
                } else if ("010004".equals(cmd) && f.length >= 8) {
                    String[] g = api.relay(f);
                    if (g != null) push((int) num(g[0]), "010009" + String.join(Api.SEP, java.util.Arrays.asList(g).subList(0, 8)));
                } else if ("000010".equals(cmd) && f.length > 1 && api.mayKick(mid)) {
                    int t = (int) num(f[1]);
                    api.kicked(t);
                    kick(t);
                }
            }
        } catch (SocketTimeoutException e) {
            // idle: drop
        } catch (IOException e) {
            // gone
        } finally {
            unbind(mid, s);
            close(s);
        }
    }

    private static long num(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void bind(int mid, Socket s) {
        List<String> q;
        synchronized (this) {
            List<Socket> l = online.get(mid);
            if (l == null) online.put(mid, l = new ArrayList<Socket>());
            l.add(s);
            q = queue.remove(mid);
        }
        if (q != null) for (String body : q) push(mid, body);
    }

    private synchronized void unbind(int mid, Socket s) {
        List<Socket> l = online.get(mid);
        if (l != null && l.remove(s) && l.isEmpty()) online.remove(mid);
        all.remove(s);
    }

    /** Sends to every connection of the user, or keeps the frame until the user logs in on the chat socket. */
    void push(int uid, String body) {
        List<Socket> l;
        synchronized (this) {
            l = online.get(uid) == null ? null : new ArrayList<Socket>(online.get(uid));
            if (l == null) {
                List<String> q = queue.get(uid);
                if (q == null) queue.put(uid, q = new ArrayList<String>());
                q.add(body);
                return;
            }
        }
        for (Socket s : l) {
            try {
                write(s, body);
            } catch (IOException e) {
                close(s);
            }
        }
    }

    /** Online users other than the asker whose grade band (primary/junior/senior) matches or is unknown. */
    synchronized List<Integer> candidates(int asker, int qGrade) {
        List<Integer> l = new ArrayList<Integer>();
        for (Integer id : online.keySet()) {
            Integer g = grade.get(id);
            if (id != asker && (g == null || g == 0 || qGrade == 0 || band(g) == band(qGrade))) l.add(id);
        }
        return l;
    }

    private static int band(int g) {
        return g <= 6 ? 0 : g <= 9 ? 1 : 2;
    }

    void kick(int uid) {
        List<Socket> l;
        synchronized (this) {
            l = online.remove(uid);
            queue.remove(uid);
        }
        if (l != null) for (Socket s : l) close(s);
    }

    private static void write(Socket s, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ByteBuffer bb = ByteBuffer.allocate(4 + b.length).putInt(b.length).put(b);
        OutputStream out = s.getOutputStream();
        synchronized (s) {
            out.write(bb.array());
            out.flush();
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // ignore
        }
    }

    void stop() {
        close(relay);
        close(chat);
        List<Socket> l;
        synchronized (this) {
            l = new ArrayList<Socket>(all);
        }
        for (Socket s : l) close(s);
    }

    private static void close(ServerSocket s) {
        try {
            s.close();
        } catch (IOException e) {
            // ignore
        }
    }
}
