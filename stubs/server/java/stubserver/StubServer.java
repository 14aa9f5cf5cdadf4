// Stand-in for the app's server (which can't be had). Serves the app's ApiService paths
// (index.php?m=App&c=C&a=A) on 127.0.0.1 with the app's wire protocol: field values DES-encrypted
// by the callers (com.garlatro.novel.utils.DesUtil), token/token_time in the POST body (DES) or the
// GET query (plain), the answer DesUtil.encrypt({"code","msg","data"}). Also serves the generated
// images, audio and small pages that its URLs point at. Data: stubs/server/data.json; state in memory.
package stubserver;

import com.garlatro.novel.utils.DesUtil;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs one process-wide HTTP server whose handle method routes each exchange by path. The
 * index.php calls are decoded into a Req, answered by Api.call under the Api's lock, and returned
 * as an encrypted JSON envelope. The other paths serve generated PNGs, a silent WAV, stored
 * avatars and Api pages. The static test hooks read or change the same Api state under the same
 * lock and need start to have run first, since api is null before it.
 */
public final class StubServer {

    private static HttpServer server;
    private static Api api;
    private static final Map<String, byte[]> images = new HashMap<>();

    /** Starts the server on 127.0.0.1:port with fresh state; does nothing if it is already running. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) return;
        Path data = Paths.get(System.getProperty("stubserver.data", "stubs/server/data.json"));
        api = new Api(Store.load(data), "http://127.0.0.1:" + port + "/");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        // Started from a daemon thread, so the server's own threads are daemons and never keep a test JVM alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        log("listening on http://127.0.0.1:" + port + "/ (data " + data.toAbsolutePath() + ")");
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : configuredPort());
        Thread.currentThread().join();
    }

    /** The port of the app's base_url string resource, else 8980. */
    static int configuredPort() {
        try {
            String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("name=\"base_url\"[^>]*>\\s*https?://[^:/<]+:(\\d+)").matcher(xml);
            if (m.find()) return Integer.parseInt(m.group(1));
        } catch (IOException ignored) {
        }
        return 8980;
    }

    // State that tests read or stage (no payment can ever land here, so a balance is staged directly).

    /** The last SMS code sent to this phone and not yet used, or null. */
    public static String lastSmsCode(String mobile) {
        Api a = api;
        synchronized (a) {
            Store.Code c = a.s.sms.get(mobile);
            return c == null ? null : c.code;
        }
    }

    /** The coin balance of the user with this phone, or -1. */
    public static int coins(String mobile) {
        Api a = api;
        synchronized (a) {
            Store.User u = a.byMobile(mobile);
            return u == null ? -1 : u.money;
        }
    }

    public static void setCoins(String mobile, int coins) {
        Api a = api;
        synchronized (a) {
            a.byMobile(mobile).money = coins;
        }
    }

    /** Makes the token of the user with this phone expired (the next call that needs it answers 101). */
    public static void expireToken(String mobile) {
        Api a = api;
        synchronized (a) {
            a.byMobile(mobile).tokenTime = System.currentTimeMillis() / 1000 - 1;
        }
    }

    /** The orders of the user with this phone, each as "channel kind item status". */
    public static List<String> orders(String mobile) {
        Api a = api;
        synchronized (a) {
            Store.User u = a.byMobile(mobile);
            List<String> out = new ArrayList<>();
            for (Store.Order o : a.s.orders) if (u != null && o.user.equals(u.id)) out.add(o.channel + " " + o.kind + " " + o.item + " " + o.status);
            return out;
        }
    }

    static void log(String s) {
        System.out.println("[stub-server] " + s);
    }

    /** One request: the fields the caller sent, decrypted where they were encrypted. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        byte[] file;
        String fileType;
        String msg = "ok";

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int num(String k) {
            try {
                return Integer.parseInt(get(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** DesUtil.decrypt when the value is DES text, else the value as sent. */
    static String dec(String v) {
        if (v == null || v.isEmpty()) return v;
        try {
            // Spaces go back to '+' because form's URLDecoder turns an unescaped '+' into a space.
            String s = DesUtil.INSTANCE.decrypt(v.replace(' ', '+'));
            // A value counts as DES text only if it decrypts without throwing and the result has
            // no U+FFFD and no control characters other than tab, CR and LF; otherwise the value
            // is kept as sent.
            if (s.chars().noneMatch(ch -> ch == 0xFFFD || (ch < 32 && ch != '\n' && ch != '\r' && ch != '\t'))) return s;
        } catch (Exception ignored) {
        }
        return v;
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            Api a = api;
            if (path.equals("/index.php") || path.equals("/")) {
                String c = query.getOrDefault("c", "").toLowerCase(), act = query.getOrDefault("a", "").toLowerCase();
                if (c.equals("index") && act.equals("shareto")) {
                    synchronized (a) {
                        send(ex, 200, "text/html; charset=utf-8", a.sharePage(query.get("uid")).getBytes(StandardCharsets.UTF_8));
                    }
                    return;
                }
                Req r = request(ex, query);
                Map<String, Object> out = new java.util.LinkedHashMap<>();
                synchronized (a) {
                    try {
                        // Every Api call runs under the Api's lock, one at a time; a Fail becomes
                        // its own code and message with empty data, and the HTTP status stays 200
                        // either way.
                        Object data = a.call(c, act, r);
                        out.put("code", 200);
                        out.put("msg", r.msg);
                        out.put("data", data == null ? "" : data);
                    } catch (Api.Fail f) {
                        out.put("code", f.code);
                        out.put("msg", f.getMessage());
                        out.put("data", "");
                    }
                }
                String json = new GsonBuilder().disableHtmlEscaping().create().toJson(out);
                log(ex.getRequestMethod() + " " + c + "/" + act + " " + r.p.keySet() + " -> " + out.get("code") + " " + out.get("msg"));
                send(ex, 200, "text/plain; charset=utf-8", DesUtil.INSTANCE.encrypt(json).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.substring(5)));
            } else if (path.startsWith("/media/") && path.endsWith(".wav")) {
                send(ex, 200, "audio/wav", wav());
            } else if (path.startsWith("/avatar/")) {
                synchronized (a) {
                    Store.User u = a.byId(path.substring(8).replace(".png", ""));
                    if (u == null || u.avatar == null) send(ex, 404, "text/plain", "no avatar".getBytes());
                    else send(ex, 200, u.avatarType, u.avatar);
                }
            } else if (path.startsWith("/page/")) {
                String html;
                synchronized (a) {
                    html = a.page(path.substring(6));
                }
                if (html == null) send(ex, 404, "text/plain", "not found".getBytes());
                else send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes());
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static Req request(HttpExchange ex, Map<String, String> query) throws IOException {
        Req r = new Req();
        for (Map.Entry<String, String> e : query.entrySet()) {
            if (!e.getKey().equals("m") && !e.getKey().equals("c") && !e.getKey().equals("a")) r.p.put(e.getKey(), dec(e.getValue()));
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            multipart(r, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (body.length > 0) {
            for (Map.Entry<String, String> e : form(new String(body, StandardCharsets.UTF_8)).entrySet()) r.p.put(e.getKey(), dec(e.getValue()));
        }
        return r;
    }

    // Parts as HttpCall builds them: named parts (the file "headimg"), then the token and token_time.
    private static void multipart(Req r, byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (head.contains("filename=")) {
                r.file = content.getBytes(StandardCharsets.ISO_8859_1);
                Matcher t = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
                r.fileType = t.find() && t.group(1).startsWith("image/") ? t.group(1).trim() : "image/jpeg";
            } else {
                String text = dec(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                if (name.find()) r.p.put(name.group(1), text);
            }
        }
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** A PNG of one solid colour picked from the name (so different pictures tell apart). */
    private static synchronized byte[] png(String name) throws IOException {
        byte[] cached = images.get(name);
        if (cached != null) return cached;
        boolean wide = name.startsWith("banner") || name.startsWith("ad");
        boolean tall = name.startsWith("start") || name.startsWith("page");
        BufferedImage img = new BufferedImage(wide ? 640 : tall ? 360 : 180, wide ? 300 : tall ? 640 : 240, BufferedImage.TYPE_INT_RGB);
        // The hue comes from the low 16 bits of the name's hash, so a name always gives the same
        // colour; each result is cached per name.
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        images.put(name, out.toByteArray());
        return out.toByteArray();
    }

    /** One second of silence, 8 kHz 8-bit mono WAV. */
    private static byte[] wav() {
        int n = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) 128);
        return b.array();
    }
}
