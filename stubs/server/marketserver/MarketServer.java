/*
 * Stand-in of the app's server. One loopback port acts as the HTTP proxy for every host the app
 * posts to (market.example, shop.example, api.shop.example, shop-server.example, shop-api.example,
 * api-host.example, api.example, api.market.example, https://market.example): plain requests with
 * an absolute URI go to a JDK HttpServer, CONNECT tunnels go to a JDK HttpsServer that presents the
 * certificate of stubs/server/server.p12 (trusted through stubs/server/trust.p12). Both serve the
 * same store (Api): /api/?action=A&control=C answers JSON, /m/... answers HTML pages built from the
 * seed, other paths are images (uploaded ones are served, the rest answer 404).
 */
package marketserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class MarketServer {

    static final String STORE_PASSWORD = "changeit";

    private final Path dir;
    private final ServerSocket front;
    private final HttpServer plain;
    private final HttpsServer tls;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "market-server");
        t.setDaemon(true);
        return t;
    });
    private final Api api;
    /** action&control of each endpoint → whether its last call came through a TLS tunnel. */
    private final Map<String, Boolean> lastOverTls = new ConcurrentHashMap<>();
    private final Pages pages;

    private MarketServer(int port) throws Exception {
        dir = Paths.get(System.getProperty("marketserver.dir", "stubs/server")).toAbsolutePath();
        api = new Api(dir.resolve("seed.json"));
        pages = new Pages(api);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");

        plain = HttpServer.create(new InetSocketAddress(loopback, 0), 50);
        plain.createContext("/", this::handle);
        plain.setExecutor(pool);

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir.resolve("server.p12").toFile())) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        tls = HttpsServer.create(new InetSocketAddress(loopback, 0), 50);
        tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
        tls.createContext("/", this::handle);
        tls.setExecutor(pool);

        front = new ServerSocket(port, 50, loopback);
        plain.start();
        tls.start();
        Thread acceptor = new Thread(this::acceptLoop, "market-server-proxy");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = any free port). */
    public static MarketServer start(int port) {
        try {
            return new MarketServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return front.getLocalPort();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        plain.stop(0);
        tls.stop(0);
        pool.shutdownNow();
    }

    /** Points this JVM's HttpURLConnection / HttpsURLConnection at the stand-in. */
    public void useAsProxy() {
        String p = String.valueOf(port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", p);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", p);
        System.setProperty("javax.net.ssl.trustStore", dir.resolve("trust.p12").toString());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** The last SMS code issued to this phone, or null. */
    public String lastSmsCode(String phone) {
        return api.lastSmsCode(phone);
    }

    /** The form fields of the last call to this endpoint, or null. */
    public java.util.Map<String, String> lastRequest(String action, String control) {
        return api.lastRequest(action, control);
    }

    /** Whether the last call to this endpoint came in over https (a CONNECT tunnel), not plain http. */
    public boolean lastCallOverTls(String action, String control) {
        return Boolean.TRUE.equals(lastOverTls.get(action + "&" + control));
    }

    /** Back to the seed: catalogue reloaded, all accounts, orders, posts and codes gone. */
    public void reset() {
        api.reset();
        lastOverTls.clear();
    }

    /** Makes every issued SMS code expired (as if its validity had passed). */
    public void expireSmsCodes() {
        api.expireSmsCodes();
    }

    /** The billing provider's notification: the order's pending Alipay/WeChat payment is paid. */
    public boolean notifyPaid(String orderId) {
        return api.notifyPaid(orderId);
    }

    /** The merchant ships a paid order (state 3, with a tracking number). */
    public boolean shipOrder(String orderId) {
        return api.shipOrder(orderId);
    }

    /** The market closes a received order: its shops become "完成订单" and can be rated. */
    public boolean completeOrder(String orderId) {
        return api.completeOrder(orderId);
    }

    /** The operator approves the account with this phone as the merchant of a seeded shop. */
    public boolean makeMerchant(String phone, int shopId) {
        return api.makeMerchant(phone, shopId);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8900;
        MarketServer s = start(port);
        System.out.println("[market-server] stand-in of the app's server listening on 127.0.0.1:" + s.port());
        System.out.println("[market-server] point a JVM at it with: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port()
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + s.port()
                + " -Djavax.net.ssl.trustStore=" + s.dir.resolve("trust.p12")
                + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASSWORD + " -Djavax.net.ssl.trustStoreType=PKCS12");
        System.out.println("[market-server] or: curl -x http://127.0.0.1:" + s.port() + " --cacert " + s.dir.resolve("server.pem")
                + " 'http://market.example/api/?action=product&control=search'");
        try {
            Thread.currentThread().join();
        } catch (InterruptedException ignored) {
        }
    }

    // ---- proxy front: CONNECT goes to the TLS server, anything else to the plain one ----

    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                pool.execute(() -> relay(client));
            } catch (IOException e) {
                if (front.isClosed()) {
                    return;
                }
            } catch (RuntimeException e) {
                return;
            }
        }
    }

    private void relay(Socket client) {
        try {
            InputStream in = client.getInputStream();
            byte[] first = readLine(in);
            if (first.length == 0) {
                client.close();
                return;
            }
            String line = new String(first, StandardCharsets.ISO_8859_1);
            Socket upstream;
            if (line.regionMatches(true, 0, "CONNECT ", 0, 8)) {
                while (readLine(in).length > 2) {
                    // skip the CONNECT request's headers
                }
                OutputStream out = client.getOutputStream();
                out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                upstream = new Socket("127.0.0.1", tls.getAddress().getPort());
            } else {
                upstream = new Socket("127.0.0.1", plain.getAddress().getPort());
                upstream.getOutputStream().write(first);
            }
            pool.execute(() -> pipe(upstream, client));
            pipe(client, upstream);
        } catch (IOException | RuntimeException e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static byte[] readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            b.write(c);
            if (c == '\n') {
                break;
            }
        }
        return b.toByteArray();
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            try {
                from.close();
            } catch (IOException ignored) {
            }
            try {
                to.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---- requests ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(uri.getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            if (path.startsWith("/api")) {
                String action = params.getOrDefault("action", "");
                String control = params.getOrDefault("control", "");
                lastOverTls.put(action + "&" + control, ex instanceof HttpsExchange);
                String json = api.call(action, control, params).toString();
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/m") || path.startsWith("/m/")) {
                String html = pages.page(URLDecoder.decode(path, StandardCharsets.UTF_8));
                if (html == null) {
                    send(ex, 404, "text/html; charset=utf-8", Pages.notFound().getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                }
            } else {
                byte[] img = api.upload(path.substring(1));
                if (img == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "image/jpeg", img);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    static String readFile(Path p) {
        try {
            return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
