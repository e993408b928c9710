// Stand-in for the app's backend server: an HTTP server (JDK com.sun.net.httpserver, loopback) answering
// POST/GET /app/<action> with {status, msg, data} from form-urlencoded, multipart or query-string parameters,
// serving uploaded avatars and placeholder pictures and the points-mall/team web pages.
package backend;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

public class BackendServer {

    /** A 1x1 grey PNG served for the data's pictures (team icons, backgrounds, mascots, task icons). */
    private static final byte[] PICTURE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg==");
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static volatile BackendServer current;

    private final HttpServer http;
    private final Store store;
    private final Actions actions;

    private BackendServer(int port) throws IOException {
        store = new Store(Store.loadData());
        actions = new Actions(store);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server with fresh state (stopping the previous one). */
    public static synchronized BackendServer start(int port) {
        if (current != null) {
            current.stop();
        }
        try {
            current = new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return current;
    }

    public void stop() {
        http.stop(0);
        if (current == this) {
            current = null;
        }
    }

    /** The last SMS code sent to mobile by the running server, or null. */
    public static String lastCode(String mobile) {
        BackendServer s = current;
        if (s == null) {
            return null;
        }
        synchronized (s.store) {
            return s.store.lastCodes.get(mobile);
        }
    }

    /** WeChat Pay's payment notice: marks the order paid and credits its coins; false if unknown or already paid. */
    public static boolean markPaid(String orderid) {
        BackendServer s = current;
        if (s == null) {
            return false;
        }
        // WeChat Pay sends its real payment notice as a signed HTTP request to the merchant's
        // notify URL, but this stub takes a direct in-process call that carries only the order id
        // and marks the order paid under the store lock.
        synchronized (s.store) {
            return s.store.markPaid(orderid);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("microstep.port", 8086);
        start(port);
        System.out.println("[backend] listening on http://127.0.0.1:" + port);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, byte[]> files = new HashMap<>();
            Map<String, String> p = params(ex, files);
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            if (path.startsWith("/app/")) {
                send(ex, 200, "application/json; charset=utf-8", api(path.substring(5), new Actions.Req(p, files, base)));
            } else if (store.files.containsKey(path)) {
                send(ex, 200, "image/jpeg", store.files.get(path));
            } else if (path.startsWith("/images/")) {
                send(ex, 200, "image/png", PICTURE);
            } else if (path.equals("/mall") || path.startsWith("/web/")) {
                send(ex, 200, "text/html; charset=utf-8", page(path, p).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The envelope {status, msg, data} of one action. */
    private byte[] api(String action, Actions.Req req) {
        JSONObject o;
        synchronized (store) {
            try {
                Object data = actions.run(action, req);
                o = Store.obj("status", 1, "msg", "", "data", data == null ? new JSONObject() : data);
            } catch (Store.Fail f) {
                o = Store.obj("status", f.status, "msg", f.getMessage(), "data", new JSONObject());
            }
        }
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The points mall (/mall?uid=) and team/live web pages (/web/...). */
    private String page(String path, Map<String, String> p) {
        String title = path.equals("/mall") ? "积分商城" : path.substring(5), text = path + " " + p;
        if (path.equals("/mall")) {
            synchronized (store) {
                Store.User u = store.users.get(new Actions.Req(p, null, "").i("uid", 0));
                text = u == null ? "用户不存在" : u.nickname + " 的金币：" + u.gold;
            }
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + text.replace("<", "&lt;") + "</p></body></html>";
    }

    /** The request's query-string, form or multipart parameters; the multipart file parts go into files. */
    public static Map<String, String> params(HttpExchange ex, Map<String, byte[]> files) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && b.find()) {
            multipart(body, b.group(1), p, files);
        } else {
            form(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) {
                p.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Splits a multipart/form-data body: text parts into p, file parts (with filename) into files. */
    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : s.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = PART_NAME.matcher(h < 0 ? "" : part.substring(0, h));
            if (!m.find()) {
                continue;
            }
            String value = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, h).contains("filename=")) {
                files.put(m.group(1), bytes);
            } else {
                p.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    public static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
