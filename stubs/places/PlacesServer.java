// Stand-in for the Google Places web API (place/autocomplete/json, place/textsearch/json) under
// AppConstant.mapsApiBase: answers from stubs/places/places.json on 127.0.0.1. Street View is not served.
package places;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves Places autocomplete and text search on loopback from a fixed JSON file, matching each
 * query as a case-insensitive substring of "name, address" instead of ranking by relevance, and it
 * never checks an API key, where Google answers REQUEST_DENIED without one.
 */
public class PlacesServer {

    private static final int PAGE = 20;

    private final Map<String, List<JSONObject>> pages = new ConcurrentHashMap<>();
    private JSONArray places;
    private HttpServer server;

    /** Starts on a free port of 127.0.0.1 and returns the base URL that stands for mapsApiBase. */
    public String start() throws IOException, JSONException {
        places = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/places/places.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/place/autocomplete/json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONArray predictions = new JSONArray();
                try {
                    for (JSONObject place : find(params(exchange), "input")) {
                        if (predictions.length() < 5) {
                            predictions.put(new JSONObject().put("description",
                                    place.getString("name") + ", " + place.getString("formatted_address")));
                        }
                    }
                    answer(exchange, new JSONObject().put("predictions", predictions), predictions.length());
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        });
        server.createContext("/place/textsearch/json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = params(exchange);
                try {
                    // A page token here works at once and only once, and an unknown token gives
                    // ZERO_RESULTS, whereas Google's token works only after a short delay and a
                    // bad one gets INVALID_REQUEST.
                    List<JSONObject> found = params.containsKey("pagetoken")
                            ? pages.remove(params.get("pagetoken")) : find(params, "query");
                    if (found == null) {
                        found = new ArrayList<>();
                    }
                    JSONObject json = new JSONObject().put("results", new JSONArray(found.subList(0, Math.min(PAGE, found.size()))));
                    if (found.size() > PAGE) {
                        String token = UUID.randomUUID().toString().replace("-", "");
                        pages.put(token, new ArrayList<>(found.subList(PAGE, found.size())));
                        json.put("next_page_token", token);
                    }
                    answer(exchange, json, found.size());
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Places whose "name, address" holds the text (any case), within radius metres of location when given. */
    private List<JSONObject> find(Map<String, String> params, String textParam) throws JSONException {
        // A missing input or query matches every place here, where Google rejects the request as
        // INVALID_REQUEST.
        String text = params.containsKey(textParam) ? params.get(textParam).toLowerCase() : "";
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            JSONObject at = place.getJSONObject("geometry").getJSONObject("location");
            // Location and radius act as a strict cut-off here, while Google uses them only to
            // bias results.
            if ((place.getString("name") + ", " + place.getString("formatted_address")).toLowerCase().contains(text)
                    && (!params.containsKey("location") || !params.containsKey("radius")
                    || metres(params.get("location"), at) <= Double.parseDouble(params.get("radius")))) {
                found.add(place);
            }
        }
        return found;
    }

    private static double metres(String location, JSONObject at) throws JSONException {
        String[] latLng = location.split(",");
        double lat1 = Math.toRadians(Double.parseDouble(latLng[0]));
        double lat2 = Math.toRadians(at.getDouble("lat"));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(at.getDouble("lng") - Double.parseDouble(latLng[1]));
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void answer(HttpExchange exchange, JSONObject json, int count) throws IOException, JSONException {
        byte[] body = json.put("status", count > 0 ? "OK" : "ZERO_RESULTS").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
