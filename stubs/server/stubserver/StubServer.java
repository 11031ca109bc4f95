package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's servers (www.api-server.example and www.gamehub.example), with its state
 * in memory. It answers as the HTTP proxy that the JVM's http.proxyHost / http.proxyPort point at,
 * so the app keeps its own URLs: "/app20.php" on the API host runs the call named by ac and md
 * (see the *Api classes), "/img/NAME.png" is a placeholder picture, and any other URL is a plain
 * page that calls the app's JS bridge (Pages). Usable in-process (start, useAsProxy) and alone
 * (main).
 */
public class StubServer {

    public static final String API_HOST = "www.api-server.example";
    public static final String PAGE_HOST = "www.gamehub.example";

    /**
     * One call of the API: the query (and form) parameters and the user they name.
     */
    public static class Request {
        public final Map<String, String> params;
        public final Account.User user;
        public final byte[] body;
        public final String contentType;

        Request(Map<String, String> params, Account.User user, byte[] body, String contentType) {
            this.params = params;
            this.user = user;
            this.body = body;
            this.contentType = contentType;
        }

        public String get(String name) {
            return params.get(name);
        }
    }

    public interface Call {
        Object answer(Request request) throws IOException;
    }

    private final HttpServer server;
    private final Map<String, Call> calls = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Integer> answered = new HashMap<>();
    private final Gson gson = new Gson();

    public Account accounts;
    public Online online;
    public Friends friends;
    public Games games;

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        reset();
    }

    /**
     * Forgets everything: the server as it first started.
     */
    public synchronized void reset() {
        calls.clear();
        files.clear();
        answered.clear();
        accounts = new Account(this);
        accounts.register();
        online = new Online(this);
        online.register();
        new Uploads(this).register();
        friends = new Friends(this);
        friends.register();
        games = new Games(this);
        games.register();
        new Pages(this).register();
    }

    public static StubServer start() throws IOException {
        StubServer stub = new StubServer(0);
        stub.server.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Points the JVM's HTTP proxy, and so every URL of the app, at this server.
     */
    public StubServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        System.setProperty("http.nonProxyHosts", "");
        return this;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Adds the call that "/app20.php?ac=AC&md=MD" runs.
     */
    public void on(String ac, String md, Call call) {
        calls.put(ac + "/" + md, call);
    }

    /**
     * How many times the call has been answered since the last reset.
     */
    public synchronized int answered(String ac, String md) {
        return answered.getOrDefault(ac + "/" + md, 0);
    }

    /**
     * Serves bytes at a path of the API host, and returns their URL.
     */
    public synchronized String putFile(String path, byte[] bytes) {
        files.put(path, bytes);
        return "http://" + API_HOST + path;
    }

    public synchronized byte[] getFile(String path) {
        return files.get(path);
    }

    /**
     * The URL of a placeholder picture; the name picks its colour.
     */
    public static String imageUrl(String name) {
        return "http://" + API_HOST + "/img/" + name + ".png";
    }

    public static Map<String, Object> result(int ret, String msg) {
        Map<String, Object> map = new HashMap<>();
        map.put("ret", ret);
        map.put("msg", msg);
        return map;
    }

    public static Map<String, Object> ok(Object data) {
        Map<String, Object> map = result(1, "成功");
        if (data != null) {
            map.put("data", data);
        }
        return map;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? API_HOST : host.replaceAll(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            }
            if (API_HOST.equals(host) && path.endsWith(".php")) {
                Call call = calls.get(params.get("ac") + "/" + params.get("md"));
                Object answer;
                if (call == null) {
                    answer = result(0, "unknown call " + params.get("ac") + "/" + params.get("md"));
                } else {
                    synchronized (this) {
                        answer = call.answer(new Request(params, accounts.current(params), body, contentType));
                    }
                }
                send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
                synchronized (this) {
                    answered.merge(params.get("ac") + "/" + params.get("md"), 1, Integer::sum);
                }
            } else if (API_HOST.equals(host) && path.startsWith("/img/")) {
                send(exchange, 200, "image/png", png(path));
            } else if (API_HOST.equals(host) && getFile(path) != null) {
                sendFile(exchange, getFile(path));
            } else if (API_HOST.equals(host)) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "text/html; charset=utf-8", page(host, exchange.getRequestURI().toString()));
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * A plain page for every page URL.
     */
    protected byte[] page(String host, String url) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + host + "</title></head>"
                + "<body><p>" + url + "</p>" + Pages.BRIDGE + "</body></html>";
        return html.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Sends a served file at the pace of a slow link (8 KB every 10 ms), whole or, for a
     * "Range: bytes=N-" header, from byte N on (206), so that a client can pause and carry on.
     */
    private static void sendFile(HttpExchange exchange, byte[] bytes) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, bytes.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = from; i < bytes.length; i += 8192) {
                out.write(bytes, i, Math.min(8192, bytes.length - i));
                out.flush();
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        stub.server.start();
        System.out.println("stub server on 127.0.0.1:" + stub.getPort() + " (use it as the HTTP proxy)");
    }
}
