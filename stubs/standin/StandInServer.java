// Stand-in for the outside servers the browser calls: one local HTTP server on 127.0.0.1 that
// answers each host the code names with the handler registered for it. useAsProxy() points the
// JVM's http.proxyHost/http.proxyPort at it, so the hosts in the code stay as written.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes each request by its Host header, with any port removed, to the handler added for that
 * name; unknown or missing hosts get a bodiless 404, and the system chooses the listening port
 * when the server starts.
 */
public class StandInServer {
    private final HttpServer server;
    private final Map<String, HttpHandler> hosts = new ConcurrentHashMap<>();

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String host = exchange.getRequestHeaders().getFirst("Host");
            HttpHandler handler = host == null ? null : hosts.get(host.replaceFirst(":\\d+$", ""));
            if (handler == null) {
                send(exchange, 404, new byte[0]);
            } else {
                handler.handle(exchange);
            }
        });
        server.start();
    }

    public void addHost(String host, HttpHandler handler) {
        hosts.put(host, handler);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    public static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
