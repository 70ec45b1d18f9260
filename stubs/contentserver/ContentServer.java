// Stand-in for the content server that the mapping configs point at (a server not rebuilt here):
// serves the files of its data folder (channels.json, img/*.png, privacy.html) and takes the
// posted channel selection at /select. Start: java -cp target/classes contentserver.ContentServer
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ContentServer {
    public static final int PORT = 8765;
    /** The body of the last selection posted to /select, or null. */
    public static volatile String lastSelection;

    public static HttpServer start(Path dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/select", exchange -> {
            lastSelection = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("selection: " + lastSelection);
            send(exchange, 200, "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/", exchange -> {
            Path file = dataDir.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (file.startsWith(dataDir) && Files.isRegularFile(file)) {
                send(exchange, 200, Files.readAllBytes(file));
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        Path dataDir = Paths.get(args.length > 0 ? args[0] : "stubs/contentserver/data").toAbsolutePath().normalize();
        start(dataDir);
        System.out.println("content server on http://127.0.0.1:" + PORT + "/ serving " + dataDir);
    }
}
