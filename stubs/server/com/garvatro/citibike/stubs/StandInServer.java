/*
 * Stand-in for the web services the app calls (they can't be reached here): the bikeshare feed at
 * api.bikeshare.example and Google's place, geocoding and directions services at
 * maps.googleapis.com. One small HTTP server on 127.0.0.1, started in-process once per JVM; a URL
 * stream handler sends every http and https request of the app to it, with the original host as
 * the first part of the path. The feed is served from the data files in stubs/server/data (or
 * the folder named by the system property standin.data), read on each request; the Google
 * answers are computed from the request over data/places.json.
 */
package com.garvatro.citibike.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class StandInServer implements HttpHandler {
    private static final String PORT_PROPERTY = "standin.port";
    private static final String DATA_PROPERTY = "standin.data";
    static final String FEED_HOST = "api.bikeshare.example";
    static final String GOOGLE_HOST = "maps.googleapis.com";

    /** Starts the server and installs the URL handler, once per JVM; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (System.getProperty(PORT_PROPERTY) != null) {
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new StandInServer());
        server.start();
        System.setProperty(PORT_PROPERTY, Integer.toString(server.getAddress().getPort()));
        // The default handlers are kept through these URLs: a URL made against a context of the
        // same protocol uses the context's handler, not the factory installed below.
        final URL plainHttp = new URL("http://127.0.0.1/");
        URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
            @Override
            public URLStreamHandler createURLStreamHandler(String protocol) {
                if (!"http".equals(protocol) && !"https".equals(protocol)) {
                    return null;
                }
                return new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL url) throws IOException {
                        return redirect(plainHttp, url).openConnection();
                    }
                };
            }
        });
    }

    /** The same request on this machine's stand-in server. */
    static URL redirect(URL plainHttp, URL url) throws MalformedURLException {
        String file = url.getFile().startsWith("/") ? url.getFile() : "/" + url.getFile();
        return new URL(plainHttp, "http://127.0.0.1:" + System.getProperty(PORT_PROPERTY) + "/" + url.getHost() + file);
    }

    static File dataFile(String name) {
        return new File(System.getProperty(DATA_PROPERTY, "stubs/server/data"), name);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        int status = 200;
        String body;
        try {
            if (path.startsWith("/" + FEED_HOST + "/")) {
                body = BikeshareFeed.answer(path.substring(FEED_HOST.length() + 1), query);
            } else if (path.startsWith("/" + GOOGLE_HOST + "/")) {
                body = GoogleServices.answer(path.substring(GOOGLE_HOST.length() + 1), query);
            } else {
                body = null;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (body == null) {
            status = 404;
            body = "{\"error\":\"not found\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> result = new HashMap<String, String>();
        if (rawQuery == null) {
            return result;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                result.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return result;
    }

    static JSONArray readArray(String name) throws IOException, JSONException {
        return new JSONArray(new String(Files.readAllBytes(dataFile(name).toPath()), StandardCharsets.UTF_8));
    }

    static String lower(String text) {
        return text.toLowerCase(Locale.US);
    }

    /** The bikeshare feed, from the data files; lastUpdate is a file's change time in seconds. */
    static final class BikeshareFeed {

        static String answer(String path, Map<String, String> query) throws IOException, JSONException {
            if (path.equals("/v1/content/list")) {
                JSONObject results = new JSONObject()
                        .put("branch", changeTime("branches.json"))
                        .put("helmet", changeTime("helmets.json"));
                return new JSONObject().put("results", results).toString();
            }
            if (path.equals("/data2/stations.php")) {
                if ("true".equals(query.get("updateOnly"))) {
                    JSONArray stations = readArray("stations.json");
                    JSONArray updates = new JSONArray();
                    for (int i = 0; i < stations.length(); i++) {
                        JSONObject station = stations.getJSONObject(i);
                        updates.put(new JSONObject()
                                .put("id", station.getInt("id"))
                                .put("status", station.getString("status"))
                                .put("availableBikes", station.getInt("availableBikes"))
                                .put("availableDocks", station.getInt("availableDocks")));
                    }
                    return new JSONObject().put("results", updates).toString();
                }
                return list("stations.json");
            }
            if (path.equals("/v1/helmet/list")) {
                return list("helmets.json");
            }
            if (path.equals("/v1/branch/list")) {
                return list("branches.json");
            }
            if (path.equals("/data2/poi.json")) {
                return readArray("scoop.json").toString();
            }
            return null;
        }

        private static String list(String name) throws IOException, JSONException {
            return new JSONObject().put("lastUpdate", changeTime(name)).put("results", readArray(name)).toString();
        }

        private static long changeTime(String name) {
            return dataFile(name).lastModified() / 1000L;
        }
    }
}
