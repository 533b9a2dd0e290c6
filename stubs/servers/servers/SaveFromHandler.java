/*
 * Stand-in for the link-extraction server's savefrom.php, which can't be had here: not that
 * server's code. It takes the form field sf_url, fetches that page and finds its media links
 * (<video> and <source> src, og:video meta, links ending in .mp4/.webm/.mp3/.3gp). It answers with
 * a page whose script hands them to the page that frames it (the app's window.sf hooks) as
 * {meta: {title}, thumb, url: [{url, name, subname, filesize}]}: name is the format (the link's
 * extension, else its Content-Type), subname the <source>'s label, filesize its Content-Length.
 * A page without such links, or one it can't fetch, gets the "does not support" text.
 */
package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * handle reads the request body and uses formField to take sf_url, which throws if the field is
 * absent. It passes that URL to answer, which fetches the page and scans its tags with the
 * regexes, keeping each resolved link once; if the same link appears again, the first label stays.
 * answer then opens a connection to each link to read its content type and length. Any IOException
 * or RuntimeException along the way, such as a malformed URL or an unreachable link, replaces the
 * whole reply with the NOT_SUPPORTED text, which is still sent with status 200.
 */
public final class SaveFromHandler implements HttpHandler {
    static final String NOT_SUPPORTED = "VideoDownloaderPro does not support downloading from this website";

    private static final Pattern TAG = Pattern.compile("<(video|source|a|meta)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTR = Pattern.compile("([\\w:-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>([^<]*)<", Pattern.CASE_INSENSITIVE);
    private static final Pattern MEDIA = Pattern.compile("\\.(mp4|webm|mp3|3gp)(?=[?#]|$)", Pattern.CASE_INSENSITIVE);

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            answer = answer(formField(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "sf_url"));
        } catch (IOException | RuntimeException e) {
            answer = NOT_SUPPORTED;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String answer(String pageUrl) throws IOException {
        String page;
        try (InputStream in = URI.create(pageUrl).toURL().openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> links = new LinkedHashMap<>(); // link -> label
        String thumb = null;
        Matcher tag = TAG.matcher(page);
        while (tag.find()) {
            Map<String, String> attrs = attributes(tag.group(2));
            String name = tag.group(1).toLowerCase(Locale.ROOT);
            String link = null;
            if (name.equals("video") || name.equals("source")) {
                link = attrs.get("src");
                thumb = thumb == null ? attrs.get("poster") : thumb;
            } else if (name.equals("a") && MEDIA.matcher(attrs.getOrDefault("href", "")).find()) {
                link = attrs.get("href");
            } else if (name.equals("meta") && String.valueOf(attrs.get("property")).matches("og:video(:url|:secure_url)?")) {
                link = attrs.get("content");
            } else if (name.equals("meta") && "og:image".equals(attrs.get("property")) && thumb == null) {
                thumb = attrs.get("content");
            }
            if (link != null) {
                links.putIfAbsent(URI.create(pageUrl).resolve(link).toString(), attrs.getOrDefault("label", ""));
            }
        }
        if (links.isEmpty()) {
            return NOT_SUPPORTED;
        }

        JsonArray urls = new JsonArray();
        for (Map.Entry<String, String> link : links.entrySet()) {
            URLConnection connection = URI.create(link.getKey()).toURL().openConnection();
            Matcher extension = MEDIA.matcher(link.getKey());
            String type = String.valueOf(connection.getContentType());
            JsonObject entry = new JsonObject();
            entry.addProperty("url", link.getKey());
            entry.addProperty("name", (extension.find() ? extension.group(1) : type.substring(type.indexOf('/') + 1)).toUpperCase(Locale.ROOT));
            entry.addProperty("subname", link.getValue());
            entry.addProperty("filesize", connection.getContentLengthLong());
            connection.getInputStream().close();
            urls.add(entry);
        }
        Matcher title = TITLE.matcher(page);
        JsonObject meta = new JsonObject();
        meta.addProperty("title", title.find() ? title.group(1).trim() : pageUrl);
        JsonObject result = new JsonObject();
        result.add("meta", meta);
        if (thumb != null) {
            result.addProperty("thumb", URI.create(pageUrl).resolve(thumb).toString());
        }
        result.add("url", urls);
        return "<html><body><script>parent.sf.videoResult.show(" + result + ");</script></body></html>";
    }

    private static Map<String, String> attributes(String text) {
        Map<String, String> attrs = new HashMap<>();
        Matcher attr = ATTR.matcher(text);
        while (attr.find()) {
            String value = attr.group(2) != null ? attr.group(2) : attr.group(3) != null ? attr.group(3) : attr.group(4);
            attrs.put(attr.group(1).toLowerCase(Locale.ROOT), value.replace("&amp;", "&"));
        }
        return attrs;
    }

    private static String formField(String form, String name) {
        for (String pair : form.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        throw new IllegalArgumentException("no " + name);
    }
}
