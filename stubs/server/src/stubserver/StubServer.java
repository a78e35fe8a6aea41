// Stand-in server for every *.example host that the project names (sign-in, billing and game
// platform). It is not the real service: each route answers from the request and from the state
// that this process keeps in memory (seeded from the small files in stubs/server/data).
// HTTP on port 80 and HTTPS on 443 of the address that the hosts file (stubs/hosts, 127.0.0.1)
// maps the hosts to.
// Routes are added by the *Routes classes of this folder, one per part of the project.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * main fills one route table through the register() calls before either listener starts. serve()
 * looks a request up first by host plus path, then by path alone, so a host-specific route wins
 * over a bare-path one. Any exception from parsing or from a handler becomes a 500 reply carrying
 * the exception text.
 */
public final class StubServer {

    /** One path's handler. */
    public interface Route {
        Reply handle(Req req) throws Exception;
    }

    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    static Path dataDir;

    /** Registers a handler for a path ("/api.php") or a host and path ("pay.example/x"). */
    public static void route(String path, Route route) {
        ROUTES.put(path, route);
    }

    /** Reads a data file of stubs/server/data as UTF-8 text. */
    public static String data(String name) throws IOException {
        return new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        dataDir = Path.of(args[0]);
        String ip = Files.readString(Path.of(args[2])).trim().split("\\s+")[0];
        PassportRoutes.register();
        QcoinRoutes.register();
        CommonRoutes.register();
        SdkRoutes.register();
        PayRoutes.register();
        SupportRoutes.register();
        GoldStoreRoutes.register();
        SocialRoutes.register();

        HttpServer http = HttpServer.create(new InetSocketAddress(ip, 80), 50);
        http.createContext("/", StubServer::serve);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();

        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(args[1])) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", StubServer::serve);
        https.setExecutor(Executors.newFixedThreadPool(8));
        https.start();
        System.out.println("stand-in server listening on " + ip + ":80 and :443");
    }

    private static void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(ex);
            Route route = ROUTES.get(req.host + req.path);
            if (route == null) {
                route = ROUTES.get(req.path);
            }
            reply = route == null ? Reply.status(404, "no such path: " + req.path) : route.handle(req);
            System.out.println(req.method + " " + req.host + req.path + " " + req.params + " -> " + reply.status);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        for (Map.Entry<String, List<String>> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().put(h.getKey(), h.getValue());
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        // For HttpExchange, -1 means no response body. Any other value fixes Content-Length.
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** A request: its query and form parameters together, its headers, cookies and raw body. */
    public static final class Req {
        public final String method;
        public final String host;
        public final String path;
        public final byte[] body;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> cookies = new LinkedHashMap<>();
        public final HttpExchange exchange;

        Req(HttpExchange ex) throws IOException {
            exchange = ex;
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            // The port is stripped so route keys match whichever listener took the request.
            host = h == null ? "" : h.replaceFirst(":\\d+$", "");
            path = ex.getRequestURI().getPath();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(bytes);
            body = bytes.toByteArray();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            // Form body parameters are put after the query's, so a name that appears in both takes
            // the body's value.
            if (body.length > 0 && (type == null || type.contains("form-urlencoded"))) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
            if (cookieHeaders != null) {
                for (String line : cookieHeaders) {
                    for (String part : line.split(";")) {
                        int eq = part.indexOf('=');
                        if (eq > 0) {
                            cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                        }
                    }
                }
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    /** Parses k=v&k=v (URL-encoded) into the map. */
    public static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** A reply: status, content type, extra headers and body. */
    public static final class Reply {
        public int status = 200;
        public String contentType = "application/json; charset=utf-8";
        public final Map<String, List<String>> headers = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        public static Reply json(Object json) {
            Reply r = new Reply();
            r.body = Json.write(json).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Reply text(String contentType, String text) {
            Reply r = new Reply();
            r.contentType = contentType;
            r.body = text.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Reply bytes(String contentType, byte[] body) {
            Reply r = new Reply();
            r.contentType = contentType;
            r.body = body;
            return r;
        }

        public static Reply status(int status, String text) {
            Reply r = text("text/plain; charset=utf-8", text);
            r.status = status;
            return r;
        }

        public Reply header(String name, String value) {
            headers.computeIfAbsent(name, k -> new java.util.ArrayList<>()).add(value);
            return this;
        }
    }
}
