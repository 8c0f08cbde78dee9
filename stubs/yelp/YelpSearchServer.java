/*
 * Unlike the v2 API, which also accepts location or bounds in place of ll and ranks by best match
 * unless sort is given, this stub reads only ll, ignores parameters such as term and sort, and
 * always orders results nearest first.
 */
package yelp;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Yelp v2 search service, which can't be reached from here: a small HTTP server
 * on this machine's loopback address over the businesses in businesses.json beside it.
 *
 * GET /v2/search answers as the v2 API does: ll ("lat, lon"), radius_filter (metres, by
 * great-circle distance), category_filter (comma-separated aliases; "restaurants" takes every
 * business), deals_filter=1, then nearest first, offset and limit. A request without ll, or whose
 * OAuth Authorization header lacks the consumer key and token the server was started with, gets
 * Yelp's error object. GET /images/NAME serves the placeholder images the data points at.
 *
 * Start it by itself with: port consumerKey token (port 0 picks a free one).
 */
public class YelpSearchServer {

    private static final double EARTH_RADIUS = 6371000;
    private static final int MAX_RADIUS = 40000;

    private final String consumerKey;
    private final String token;
    private final HttpServer server;
    private final JsonArray businesses;

    public YelpSearchServer(int port, String consumerKey, String token) throws IOException {
        this.consumerKey = consumerKey;
        this.token = token;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v2/search", this::search);
        server.createContext("/images/", this::image);
        // {base} in the data file stands for this server's own address.
        String data = new String(resource("businesses.json"), StandardCharsets.UTF_8);
        businesses = JsonParser.parseString(data.replace("{base}", getBaseUrl())).getAsJsonArray();
    }

    public YelpSearchServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base address, such as http://127.0.0.1:8080 */
    public String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort();
    }

    public String getSearchUrl() {
        return getBaseUrl() + "/v2/search";
    }

    public static void main(String[] args) throws IOException {
        YelpSearchServer server = new YelpSearchServer(Integer.parseInt(args[0]), args[1], args[2]).start();
        System.out.println("Yelp search stand-in at " + server.getSearchUrl());
    }

    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery(), "&", false);
        Map<String, String> oauth = oauthParameters(exchange.getRequestHeaders().getFirst("Authorization"));
        JsonObject answer;
        int status = 200;
        // Only the consumer key and token are compared. The OAuth signature, timestamp and nonce
        // go unchecked, whereas the real service rejects a request whose signature does not
        // verify.
        if (!consumerKey.equals(oauth.get("oauth_consumer_key")) || !token.equals(oauth.get("oauth_token"))) {
            status = 400;
            answer = error("INVALID_OAUTH_CREDENTIALS", "Invalid OAuth credentials", null);
        } else if (query.get("ll") == null) {
            status = 400;
            answer = error("MISSING_PARAMETER", "One or more parameters are missing in request", "ll");
        } else {
            answer = results(query);
        }
        send(exchange, status, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject results(Map<String, String> query) {
        String[] ll = query.get("ll").split(",");
        double latitude = Double.parseDouble(ll[0].trim());
        double longitude = Double.parseDouble(ll[1].trim());
        int radius = Math.min(intParameter(query, "radius_filter", MAX_RADIUS), MAX_RADIUS);
        String categories = query.get("category_filter");
        List<String> wanted = categories == null ? null : Arrays.asList(categories.split(","));
        boolean dealsOnly = "1".equals(query.get("deals_filter"));

        List<JsonObject> found = new ArrayList<>();
        Map<JsonObject, Double> distances = new HashMap<>();
        for (JsonElement element : businesses) {
            JsonObject business = element.getAsJsonObject();
            JsonObject coordinate = business.getAsJsonObject("location").getAsJsonObject("coordinate");
            double distance = distance(latitude, longitude, coordinate.get("latitude").getAsDouble(),
                    coordinate.get("longitude").getAsDouble());
            if (distance <= radius && inCategories(business, wanted)
                    && (!dealsOnly || (business.has("deals") && business.getAsJsonArray("deals").size() > 0))) {
                found.add(business);
                distances.put(business, distance);
            }
        }
        found.sort(Comparator.comparing(distances::get));

        int offset = intParameter(query, "offset", 0);
        // The limit has no cap here, while the v2 API returns at most 20 businesses per request.
        int limit = intParameter(query, "limit", 20);
        JsonArray page = new JsonArray();
        for (int i = offset; i < found.size() && i < offset + limit; i++) {
            page.add(found.get(i));
        }

        JsonObject center = new JsonObject();
        center.addProperty("latitude", latitude);
        center.addProperty("longitude", longitude);
        JsonObject span = new JsonObject();
        span.addProperty("latitude_delta", Math.toDegrees(2.0 * radius / EARTH_RADIUS));
        span.addProperty("longitude_delta",
                Math.toDegrees(2.0 * radius / (EARTH_RADIUS * Math.cos(Math.toRadians(latitude)))));
        JsonObject region = new JsonObject();
        region.add("center", center);
        region.add("span", span);

        JsonObject answer = new JsonObject();
        answer.addProperty("total", found.size());
        answer.add("region", region);
        answer.add("businesses", page);
        return answer;
    }

    private static boolean inCategories(JsonObject business, List<String> wanted) {
        // Unlike Yelp, where restaurants matches only businesses in restaurant categories, this
        // stub lets every business through.
        if (wanted == null || wanted.contains("restaurants")) {
            return true;
        }
        for (JsonElement category : business.getAsJsonArray("categories")) {
            if (wanted.contains(category.getAsJsonArray().get(1).getAsString())) {
                return true;
            }
        }
        return false;
    }

    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        byte[] png = name.matches("[a-z_]+\\.png") ? resource(name) : null;
        if (png == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "image/png", png);
        }
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return EARTH_RADIUS * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JsonObject error(String id, String text, String field) {
        JsonObject error = new JsonObject();
        error.addProperty("id", id);
        error.addProperty("text", text);
        error.addProperty("field", field);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        return answer;
    }

    private static int intParameter(Map<String, String> query, String name, int otherwise) {
        String value = query.get(name);
        return value == null ? otherwise : Integer.parseInt(value.trim());
    }

    /** OAuth header parameters: OAuth name="value", name="value", ... percent-encoded. */
    private static Map<String, String> oauthParameters(String header) {
        if (header == null || !header.startsWith("OAuth ")) {
            return new HashMap<>();
        }
        return parse(header.substring("OAuth ".length()).replace("\"", ""), ",", true);
    }

    private static Map<String, String> parse(String text, String separator, boolean trim) {
        Map<String, String> result = new HashMap<>();
        if (text != null) {
            for (String pair : text.split(separator)) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    String name = trim ? pair.substring(0, equals).trim() : pair.substring(0, equals);
                    result.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return result;
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = YelpSearchServer.class.getResourceAsStream(name)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
