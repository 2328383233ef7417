// Stand-in for the SDK's backend (sign-in, billing, stats and certification servers), which can't be
// had here. An in-process HTTP server on 127.0.0.1 with a free port; each area of the SDK registers
// the answers for its own paths (SdkRoutes, CertificationRoutes).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BackendStandIn {

    /** Answers one request: the form fields (query and urlencoded body together) in, the body out. */
    public interface Route {
        String answer(Map<String, String> form) throws Exception;
    }

    /** Every request received, as "path?query-and-form", oldest first. */
    public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<String, Route> ROUTES = new HashMap<String, Route>();
    private static HttpServer server;
    private static String base;

    private BackendStandIn() {
    }

    /** Starts the server once, points the system property sdk.server at it and returns that base. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", BackendStandIn::handle);
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
            SdkRoutes.register();
            CertificationRoutes.register();
        }
        System.setProperty("sdk.server", base);
        return base;
    }

    /** Registers the answer for one path, e.g. "/sdk/login". */
    public static synchronized void route(String path, Route route) {
        ROUTES.put(path, route);
    }

    /** The requests received on one path, each as its form fields. */
    public static List<Map<String, String>> requestsTo(String path) {
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        synchronized (REQUESTS) {
            for (String request : REQUESTS) {
                int q = request.indexOf('?');
                if (request.substring(0, q).equals(path)) {
                    found.add(parse(request.substring(q + 1)));
                }
            }
        }
        return found;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = read(exchange.getRequestBody());
        String fields = (query == null ? "" : query) + (query != null && !body.isEmpty() ? "&" : "") + body;
        REQUESTS.add(path + "?" + fields);
        Route route;
        synchronized (BackendStandIn.class) {
            route = ROUTES.get(path);
        }
        int code = 200;
        String answer;
        if (route == null) {
            code = 404;
            answer = "{\"status\":false,\"info\":\"no such path " + path + "\"}";
        } else {
            try {
                answer = route.answer(parse(fields));
            } catch (Exception e) {
                code = 500;
                answer = "{\"status\":false,\"info\":\"" + e + "\"}";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parse(String fields) {
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : fields.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                form.put(key, value);
            }
        }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
