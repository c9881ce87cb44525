package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the servers the app talks to (its own API, the ad SDK's config API, media and APK
 * files, Google's token endpoint). One HTTP server on 127.0.0.1; the app reaches it through the
 * JVM's http.proxyHost and http.proxyPort, so the hosts the code names stay as they are. HTTPS goes
 * through https.proxyHost/Port to a listener that answers CONNECT, ends TLS with the certificate of
 * stubs/data/stub-hosts.p12 (made once with keytool, its names are the hosts the code names) and
 * relays the requests to the HTTP server. Each API is a handler class that registers its routes here
 * and keeps its state in memory.
 */
public class StubServer {

    public static final Gson GSON = new Gson();
    static final String KEYSTORE = "stub-hosts.p12";
    static final String KEYSTORE_PASSWORD = "stubserver";

    /** One request, as the handlers see it. */
    public static class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            URI uri = exchange.getRequestURI();
            method = exchange.getRequestMethod();
            String rawHost = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            host = rawHost == null ? "" : rawHost.replaceFirst(":\\d+$", "");
            path = uri.getPath();
            query = parseForm(uri.getRawQuery());
            headers = exchange.getRequestHeaders();
            body = readAll(exchange.getRequestBody());
        }

        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public <T> T json(Class<T> type) {
            return GSON.fromJson(bodyText(), type);
        }

        public JsonElement json() {
            return body.length == 0 ? null : JsonParser.parseString(bodyText());
        }

        /** Fields of a url-encoded form body, or the query when the body is empty. */
        public Map<String, String> form() {
            return body.length == 0 ? query : parseForm(bodyText());
        }
    }

    /** What a handler answers. */
    public static class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(Object value) {
            String text = value instanceof String ? (String) value : GSON.toJson(value);
            return new Response(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response file(File file, String contentType) throws IOException {
            return new Response(200, contentType, Files.readAllBytes(file.toPath()));
        }

        public static Response status(int status) {
            return new Response(status, "text/plain", new byte[0]);
        }
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static class Route {
        final String method;
        final String path;
        final boolean prefix;
        final Handler handler;

        Route(String method, String path, boolean prefix, Handler handler) {
            this.method = method;
            this.path = path;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private HttpServer server;
    private ServerSocket tlsListener;
    private SSLContext tls;

    public StubServer() {
        // Each API registers its routes here.
        new AdApiHandler(this);
        new InstallApi(this);
        new AppApi(this);
        new GoogleTokenApi(this);
    }

    /** Answers requests of that method ("*" for any) whose path is exactly this one. */
    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, false, handler));
    }

    /** Answers requests of that method ("*" for any) whose path starts with this one. */
    public void routePrefix(String method, String path, Handler handler) {
        routes.add(new Route(method, path, true, handler));
    }

    /** The folder of the stub data files (stubs/data of the project). */
    public static File dataDir() {
        File dir = new File("stubs/data");
        return dir.isDirectory() ? dir : new File(System.getProperty("stubs.data", "stubs/data"));
    }

    public static String readData(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir(), name).toPath()), StandardCharsets.UTF_8);
    }

    /** The "METHOD host/path" lines of every request so far. */
    public synchronized List<String> requests() {
        return new ArrayList<>(log);
    }

    public StubServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        startTls();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The port of the HTTPS (CONNECT) listener. */
    public int tlsPort() {
        return tlsListener.getLocalPort();
    }

    /**
     * Points the JVM's HTTP and HTTPS proxies at this server, so the hosts the app names reach it,
     * and makes the JVM trust the stub certificate (in place of the usual CAs).
     */
    public StubServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tlsPort()));
        System.setProperty("javax.net.ssl.trustStore", new File(dataDir(), KEYSTORE).getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", KEYSTORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        if (tlsListener != null) {
            try {
                tlsListener.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void daemon(String name, Runnable run) {
        Thread t = new Thread(run, name);
        t.setDaemon(true);
        t.start();
    }

    private void startTls() throws IOException {
        tlsListener = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon("stub-server-tls", () -> {
            while (!tlsListener.isClosed()) {
                try {
                    Socket client = tlsListener.accept();
                    daemon("stub-server-tls", () -> tunnel(client));
                } catch (IOException ignored) {
                }
            }
        });
    }

    /**
     * The TLS side, made at the first CONNECT from the providers of that moment: under Robolectric
     * that is Conscrypt, which it puts first when a test runs and beneath which the JDK's own TLS fails.
     */
    private synchronized SSLContext tls() throws IOException {
        if (tls == null) {
            try (InputStream in = new FileInputStream(new File(dataDir(), KEYSTORE))) {
                KeyStore keys = KeyStore.getInstance("PKCS12");
                keys.load(in, KEYSTORE_PASSWORD.toCharArray());
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagers.init(keys, KEYSTORE_PASSWORD.toCharArray());
                tls = SSLContext.getInstance("TLS");
                tls.init(keyManagers.getKeyManagers(), null, null);
            } catch (java.security.GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        return tls;
    }

    /** One CONNECT: the 200 answer, then TLS ended here and the bytes relayed to the HTTP server. */
    private void tunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            // the CONNECT request, up to its blank line
            for (int n = 0, c; n < 4 && (c = in.read()) >= 0; ) {
                n = c == (n % 2 == 0 ? '\r' : '\n') ? n + 1 : 0;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocket ssl = (SSLSocket) tls().getSocketFactory().createSocket(client, "127.0.0.1", client.getPort(), true);
            ssl.setUseClientMode(false);
            Socket http = new Socket("127.0.0.1", port());
            daemon("stub-server-tls", () -> relay(ssl, http));
            relay(http, ssl);
        } catch (IOException e) {
            close(client);
        }
    }

    private static void relay(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
        }
        close(from);
        close(to);
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request(exchange);
            synchronized (this) {
                log.add(request.method + " " + request.host + request.path);
            }
            Route route = find(request);
            response = route == null ? Response.status(404) : route.handler.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(response.status, head || response.body.length == 0 ? -1 : response.body.length);
        if (!head && response.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        }
        exchange.close();
    }

    private Route find(Request request) {
        Route best = null;
        for (Route route : routes) {
            if (!route.method.equals("*") && !route.method.equalsIgnoreCase(request.method)
                    && !("HEAD".equals(request.method) && "GET".equals(route.method))) {
                continue;
            }
            boolean match = route.prefix ? request.path.startsWith(route.path) : request.path.equals(route.path);
            if (match && (best == null || route.path.length() > best.path.length())) {
                best = route;
            }
        }
        return best;
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Starts the server alone: java stubserver.StubServer [port]. */
    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("stub server on 127.0.0.1:" + server.port() + ", https (CONNECT) on " + server.tlsPort());
    }
}
