// Replacement for the QuickWork backend, IM and SMTP hosts: starts them all on loopback (run alone with main, or start() in tests).
package quickworkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the QuickWork backend (HTTP/HTTPS API, IM relay and chat server, SMTP host), all in memory.
 * Ports and addresses come from system properties (see {@link #start()}); run it alone with main().
 */
public final class QuickWorkServer {
    /** Mails received by the SMTP receiver. */
    public static final List<Mail> MAILS = Collections.synchronizedList(new ArrayList<Mail>());
    /** Text messages "sent" by the server: {phone, text}. */
    public static final List<String[]> SMS = Collections.synchronizedList(new ArrayList<String[]>());
    /** Codes drawn on the captcha images, in order. */
    public static final List<String> CAPTCHAS = Collections.synchronizedList(new ArrayList<String>());

    /** One received mail. */
    public static final class Mail {
        public final String from, data;
        public final List<String> to;

        Mail(String from, List<String> to, String data) {
            this.from = from;
            this.to = to;
            this.data = data;
        }
    }

    /** A running server; {@link #stop()} closes every listener. */
    public static final class Handle {
        public final int httpPort, httpsPort, relayPort, chatPort, smtpPort;
        private final HttpServer http, https;
        private final Im im;
        private final ServerSocket smtp;
        private final ExecutorService pool;
        private final ScheduledExecutorService timer;

        Handle(HttpServer http, HttpServer https, Im im, ServerSocket smtp, ExecutorService pool, ScheduledExecutorService timer) {
            this.http = http;
            this.https = https;
            this.im = im;
            this.smtp = smtp;
            this.pool = pool;
            this.timer = timer;
            httpPort = http.getAddress().getPort();
            httpsPort = https == null ? -1 : https.getAddress().getPort();
            relayPort = im.relay.getLocalPort();
            chatPort = im.chat.getLocalPort();
            smtpPort = smtp.getLocalPort();
        }

        public void stop() {
            http.stop(0);
            if (https != null) https.stop(0);
            im.stop();
            try {
                smtp.close();
            } catch (IOException e) {
                // ignore
            }
            timer.shutdownNow();
            pool.shutdownNow();
        }

        @Override
        public String toString() {
            return "http=" + httpPort + " https=" + httpsPort + " relay=" + relayPort + " chat=" + chatPort + " smtp=" + smtpPort;
        }
    }

    private QuickWorkServer() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        System.out.println("QuickWorkServer " + start());
        Thread.currentThread().join();
    }

    /**
     * Starts with ports from quickwork.http.port (80), quickwork.https.port (443), quickwork.relay.port (80),
     * quickwork.chat.port (80), quickwork.smtp.port (mail.smtp.port, else 25); addresses quickwork.http.addr
     * (127.0.0.1), quickwork.relay.addr (127.0.0.2), quickwork.chat.addr (127.0.0.3); the relay names the chat
     * server quickwork.chat.host (im.example). HTTPS runs when javax.net.ssl.keyStore or quickwork.keystore is set.
     * Port 0 picks a free port.
     */
    public static Handle start() throws IOException {
        String addr = System.getProperty("quickwork.http.addr", "127.0.0.1");
        Api api = new Api();
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "qw-http");
            t.setDaemon(true);
            return t;
        });
        HttpServer http = HttpServer.create(new InetSocketAddress(addr, Integer.getInteger("quickwork.http.port", 80)), 50);
        HttpsServer https = null;
        Im im = null;
        ServerSocket smtp = null;
        try {
            String ks = System.getProperty("quickwork.keystore", System.getProperty("javax.net.ssl.keyStore"));
            if (ks != null) {
                https = HttpsServer.create(new InetSocketAddress(addr, Integer.getInteger("quickwork.https.port", 443)), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl(ks)));
            }
            im = new Im(api, System.getProperty("quickwork.relay.addr", "127.0.0.2"), Integer.getInteger("quickwork.relay.port", 80),
                System.getProperty("quickwork.chat.addr", "127.0.0.3"), Integer.getInteger("quickwork.chat.port", 80),
                System.getProperty("quickwork.chat.host", "im.example"));
            smtp = new ServerSocket(Integer.getInteger("quickwork.smtp.port", Integer.parseInt(System.getProperty("mail.smtp.port", "25"))),
                50, InetAddress.getByName(addr));
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            if (https != null) https.stop(0);
            if (im != null) im.stop();
            throw e;
        }
        api.im = im;
        for (HttpServer s : https == null ? new HttpServer[]{http} : new HttpServer[]{http, https}) {
            s.createContext("/", x -> exchange(api, x));
            s.setExecutor(pool);
            s.start();
        }
        ServerSocket smtpSocket = smtp;
        daemon(() -> smtpAccept(smtpSocket), "qw-smtp");
        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "qw-timer");
            t.setDaemon(true);
            return t;
        });
        timer.scheduleWithFixedDelay(api::settle, 1, 1, TimeUnit.SECONDS);
        return new Handle(http, https, im, smtp, pool, timer);
    }

    private static SSLContext ssl(String ks) throws IOException {
        try {
            char[] pw = System.getProperty("quickwork.keystore.password", System.getProperty("javax.net.ssl.keyStorePassword", "changeit")).toCharArray();
            KeyStore k = KeyStore.getInstance(System.getProperty("javax.net.ssl.keyStoreType", "PKCS12"));
            try (InputStream in = new FileInputStream(ks)) {
                k.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(k, pw);
            SSLContext c = SSLContext.getInstance("TLS");
            c.init(kmf.getKeyManagers(), null, null);
            return c;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    // ---------------------------------------------------------------- HTTP

    private static void exchange(Api api, HttpExchange x) throws IOException {
        try {
            Api.Req r = new Api.Req();
            r.path = x.getRequestURI().getPath().toLowerCase();
            r.remote = x.getRemoteAddress().getAddress().getHostAddress();
            form(r, x.getRequestURI().getRawQuery());
            byte[] body = readAll(x.getRequestBody());
            String ct = x.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.toLowerCase().startsWith("multipart/")) multipart(r, body, ct);
            else if (body.length > 0) form(r, new String(body, StandardCharsets.UTF_8));
            List<String> cookies = x.getRequestHeaders().get("Cookie");
            if (cookies != null) {
                for (String line : cookies) {
                    for (String c : line.split(";")) {
                        String[] kv = c.trim().split("=", 2);
                        if (kv.length < 2) continue;
                        if (kv[0].equals("QWSID")) r.sid = kv[1].trim();
                        if (kv[0].equals("QWCAP")) r.cap = kv[1].trim();
                    }
                }
            }
            Api.Res res = api.call(r);
            x.getResponseHeaders().set("Content-Type", res.type);
            for (String c : res.cookies) x.getResponseHeaders().add("Set-Cookie", c);
            x.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(res.body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            x.sendResponseHeaders(500, -1);
        } finally {
            x.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    private static void form(Api.Req r, String s) throws UnsupportedEncodingException {
        if (s == null) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) r.p.put(decode(kv.substring(0, e)), decode(kv.substring(e + 1)));
        }
    }

    private static String decode(String v) throws UnsupportedEncodingException {
        try {
            return URLDecoder.decode(v, "UTF-8");
        } catch (IllegalArgumentException e) {
            return v;
        }
    }

    private static void multipart(Api.Req r, byte[] body, String ct) {
        String b = ct.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] sep = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int start = at + sep.length + 2, next = indexOf(body, sep, start);
            if (next < 0) break;
            int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (head > 0 && head < next) {
                String h = new String(body, start, head - start, StandardCharsets.UTF_8);
                String name = h.replaceAll("(?is).*?\\bname=\"([^\"]*)\".*", "$1");
                int len = Math.max(0, next - 2 - (head + 4));
                if (h.toLowerCase().contains("filename=")) {
                    r.file = new byte[len];
                    System.arraycopy(body, head + 4, r.file, 0, len);
                } else {
                    r.p.put(name, new String(body, head + 4, len, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- SMTP

    private static void smtpAccept(ServerSocket ss) {
        while (!ss.isClosed()) {
            try {
                Socket s = ss.accept();
                daemon(() -> smtp(s), "qw-smtp-session");
            } catch (IOException e) {
                // closed
            }
        }
    }

    private static void smtp(Socket s) {
        try (Socket sock = s) {
            sock.setSoTimeout(60000);
            BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = sock.getOutputStream();
            say(out, "220 quickwork ESMTP");
            String from = "";
            List<String> to = new ArrayList<String>();
            for (String line; (line = in.readLine()) != null; ) {
                String u = line.toUpperCase();
                if (u.startsWith("HELO") || u.startsWith("EHLO") || u.startsWith("NOOP")) say(out, "250 OK");
                else if (u.startsWith("MAIL FROM:")) {
                    from = addr(line.substring(10));
                    to = new ArrayList<String>();
                    say(out, "250 OK");
                } else if (u.startsWith("RCPT TO:")) {
                    to.add(addr(line.substring(8)));
                    say(out, "250 OK");
                } else if (u.startsWith("DATA")) {
                    say(out, "354 End data with <CR><LF>.<CR><LF>");
                    StringBuilder d = new StringBuilder();
                    for (String l; (l = in.readLine()) != null && !l.equals("."); ) d.append(l.startsWith(".") ? l.substring(1) : l).append("\r\n");
                    MAILS.add(new Mail(from, to, d.toString()));
                    say(out, "250 OK queued");
                } else if (u.startsWith("RSET")) {
                    from = "";
                    to = new ArrayList<String>();
                    say(out, "250 OK");
                } else if (u.startsWith("QUIT")) {
                    say(out, "221 Bye");
                    return;
                } else say(out, "502 Command not implemented");
            }
        } catch (IOException e) {
            // client gone
        }
    }

    private static String addr(String v) {
        return v.trim().replaceAll("^<([^>]*)>.*$", "$1");
    }

    private static void say(OutputStream out, String line) throws IOException {
        out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
