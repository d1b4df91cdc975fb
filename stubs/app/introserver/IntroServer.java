// Stand-in for the intro config server. The app fetches its JSON "intro config" (versions, main
// tab URLs and URL patterns) over HTTP GET from a URL setting, and the real server cannot be had.
// This is a small local HTTP server on the JDK's com.sun.net.httpserver that serves a given JSON
// body at a given path, so runs and tests have a server to point that setting at.
package app.introserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Serves one JSON body at one path on 127.0.0.1, as status 200 with Content-Type
 * application/json, until told otherwise by {@link #setResponse(int, String)}. A GET of any other
 * path gets 404; any method but GET gets 405.
 */
public final class IntroServer {

    private static final String HOST = "127.0.0.1";

    private final HttpServer server;
    private final String path;
    private volatile Response response;

    private IntroServer(HttpServer server, String path, String json) {
        this.server = server;
        this.path = path;
        this.response = new Response(200, json);
    }

    /**
     * Starts a server on any free port that serves the JSON at the path.
     */
    public static IntroServer start(String path, String json) throws IOException {
        return start(0, path, json);
    }

    /**
     * Starts a server on the port (0 for any free port) that serves the JSON at the path.
     */
    public static IntroServer start(int port, String path, String json) throws IOException {
        if (path == null || !path.startsWith("/")) {
            throw new IllegalArgumentException("The path must start with '/': " + path);
        }
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        IntroServer introServer = new IntroServer(httpServer, path, json);
        httpServer.createContext("/", introServer::handle);
        httpServer.start();
        return introServer;
    }

    /**
     * Returns the full URL the JSON is served at.
     */
    public String url() {
        return "http://" + HOST + ":" + server.getAddress().getPort() + path;
    }

    /**
     * Sets the status and body that the path is answered with from now on, such as an error
     * status or an empty body. A null or empty body is sent as no body at all.
     */
    public void setResponse(int status, String body) {
        response = new Response(status, body);
    }

    /**
     * Stops the server at once.
     */
    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Allow", "GET");
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            if (!path.equals(exchange.getRequestURI().getPath())) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            Response current = response;
            byte[] body = current.body() == null
                    ? new byte[0]
                    : current.body().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // A length of -1 tells the server there is no body; 0 would mean a chunked one.
            exchange.sendResponseHeaders(current.status(), body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                exchange.getResponseBody().write(body);
            }
        }
    }

    /**
     * Serves the JSON of a config file until the process is killed.
     * Arguments: the config file, the port (0 for any free port) and the path.
     */
    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: IntroServer <config file> <port> <path>");
            System.exit(2);
        }
        String json = Files.readString(Path.of(args[0]), StandardCharsets.UTF_8);
        IntroServer introServer = start(Integer.parseInt(args[1]), args[2], json);
        System.out.println("Serving " + args[0] + " at " + introServer.url());
    }

    private record Response(int status, String body) {
    }
}
