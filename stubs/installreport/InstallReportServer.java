// Stand-in for the install-report server, on 127.0.0.1: GET /goodsmatch/install answers "done" when os,
// gps_adid and num are all given, else a short plain-text reason; anything else is 404.
package installreport;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class InstallReportServer {

    // Port 0 takes a free port: read it back from getAddress().getPort().
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            int status = 404;
            String answer = "not found";
            if ("GET".equals(exchange.getRequestMethod()) && "/goodsmatch/install".equals(uri.getPath())) {
                status = 200;
                answer = reply(uri.getRawQuery());
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static String reply(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        for (String name : new String[] {"os", "gps_adid", "num"}) {
            if (query.getOrDefault(name, "").isEmpty()) {
                return "missing " + name;
            }
        }
        return "done";
    }
}
