/*
 * Stand-in for the ads-config server (GET ads.json), which can't be had here: answers with the
 * display mode it is given, in the JSON shape the app's InterstitialAdController reads.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class AdsConfigHandler implements HttpHandler {
    private final boolean showInterstitial;

    public AdsConfigHandler(boolean showInterstitial) {
        this.showInterstitial = showInterstitial;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = ("{\"showInterstitial\":" + showInterstitial + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
