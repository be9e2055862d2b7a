// Stand-in for the game's server that receives the card-suggestion, feedback, card-report and
// error-report posts (EndPointTask and its subclasses). It listens on this machine only, answers
// every request with 200 and an empty body, and keeps the path and body of each request it got,
// in arrival order. Run main() to start it on a port; point the app at it with
// -Dnirvana.server.url=http://127.0.0.1:<port>/ (or EndPointTask.baseUrl in a test).
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class GameServer {

    private final HttpServer http;
    private final List<String[]> received = new ArrayList<>();

    /** Starts listening on 127.0.0.1; port 0 picks a free port. */
    public GameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String path = exchange.getRequestURI().getPath();
            synchronized (received) {
                received.add(new String[]{path, body, exchange.getRequestURI().toString()});
            }
            System.out.println(exchange.getRequestMethod() + " " + path + " " + body);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        http.start();
    }

    /** The base URL to give the app, ending with "/". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The bodies received on the given path (e.g. "/api/community/feedback/"), oldest first. */
    public List<String> bodies(String path) {
        List<String> bodies = new ArrayList<>();
        synchronized (received) {
            for (String[] r : received) {
                if (r[0].equals(path)) {
                    bodies.add(r[1]);
                }
            }
        }
        return bodies;
    }

    /** Every request's URI with its query, oldest first. */
    public List<String> requests() {
        List<String> uris = new ArrayList<>();
        synchronized (received) {
            for (String[] r : received) {
                uris.add(r[2]);
            }
        }
        return uris;
    }

    public void stop() {
        http.stop(0);
    }

    /** Usage: GameServer [port], default 8080; prints each request it gets. */
    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("game server stand-in at " + server.url());
    }
}
