/*
 * Runs the stand-ins for the app's servers (the link-extraction, version and ads-config servers,
 * which can't be had here) on this machine: one HTTP server on the loopback address, a free port,
 * each stand-in's handler under its path. The app's code reaches it through the settings
 * (system properties) that point its base URLs here.
 */
package servers;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;

public final class LocalServer implements AutoCloseable {
    private final HttpServer server;

    public LocalServer(Map<String, HttpHandler> handlers) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        handlers.forEach(server::createContext);
        server.start();
    }

    /** The base URL with a trailing slash, as Retrofit's baseUrl takes it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
