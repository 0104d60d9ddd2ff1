/*
 * Stand-in for Google's place autocomplete, place details, geocoding and directions web services
 * (part of the StandInServer stand-in): each answer is computed from the request over the small
 * place list in data/places.json. Directions follow the street grid: along the avenue to the
 * destination's street, then along the street; only points inside the Manhattan grid can be
 * routed.
 */
package com.garvatro.citibike.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class GoogleServices {
    private static final String CITY = ", New York, NY";
    private static final double GRID_SOUTH = 40.70, GRID_NORTH = 40.88, GRID_WEST = -74.02, GRID_EAST = -73.90;

    static String answer(String path, Map<String, String> query) throws IOException, JSONException {
        if (path.equals("/maps/api/place/autocomplete/json")) {
            return autocomplete(StandInServer.lower(query.containsKey("input") ? query.get("input") : ""));
        }
        if (path.equals("/maps/api/place/details/json")) {
            return details(query.get("reference"));
        }
        if (path.equals("/maps/api/geocode/json")) {
            return geocode(StandInServer.lower(query.containsKey("address") ? query.get("address") : ""));
        }
        if (path.equals("/maps/api/directions/json")) {
            return directions(point(query.get("origin")), point(query.get("destination")));
        }
        return null;
    }

    /** The indexes of the places whose name or address contains the text. */
    private static List<Integer> matching(JSONArray places, String text) throws JSONException {
        List<Integer> found = new ArrayList<Integer>();
        for (int i = 0; text.length() > 0 && i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            if (StandInServer.lower(place.getString("name")).contains(text)
                    || StandInServer.lower(place.getString("address")).contains(text)) {
                found.add(i);
            }
        }
        return found;
    }

    /** A place as the details and geocoding answers describe it. */
    private static JSONObject describe(JSONObject place) throws JSONException {
        JSONObject location = latLng(place.getDouble("lat"), place.getDouble("lng"));
        // Gives only name, formatted address and location, while the real answers also carry
        // address components, place ids and types.
        return new JSONObject()
                .put("name", place.getString("name"))
                .put("formatted_address", place.getString("address") + CITY)
                .put("geometry", new JSONObject().put("location", location));
    }

    private static JSONObject latLng(double lat, double lng) throws JSONException {
        return new JSONObject().put("lat", lat).put("lng", lng);
    }

    private static String autocomplete(String input) throws IOException, JSONException {
        JSONArray places = StandInServer.readArray("places.json");
        JSONArray predictions = new JSONArray();
        for (int i : matching(places, input)) {
            JSONObject place = places.getJSONObject(i);
            predictions.put(new JSONObject()
                    .put("description", place.getString("name") + ", " + place.getString("address") + CITY + ", United States")
                    .put("reference", "ref-" + i));
        }
        // Status is OK here even with no predictions or no input, while the real service answers
        // ZERO_RESULTS when there are no predictions and INVALID_REQUEST when input is missing.
        return new JSONObject().put("predictions", predictions).put("status", "OK").toString();
    }

    private static String details(String reference) throws IOException, JSONException {
        JSONArray places = StandInServer.readArray("places.json");
        for (int i = 0; i < places.length(); i++) {
            if (("ref-" + i).equals(reference)) {
                return new JSONObject().put("result", describe(places.getJSONObject(i))).put("status", "OK").toString();
            }
        }
        return new JSONObject().put("status", "INVALID_REQUEST").toString();
    }

    private static String geocode(String address) throws IOException, JSONException {
        JSONArray places = StandInServer.readArray("places.json");
        JSONArray results = new JSONArray();
        for (int i : matching(places, address)) {
            results.put(describe(places.getJSONObject(i)));
        }
        // A missing address gives ZERO_RESULTS here, while the real service answers
        // INVALID_REQUEST.
        return new JSONObject().put("results", results).put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS").toString();
    }

    private static double[] point(String text) {
        // Only "lat,lng" text is read, while the real service also accepts addresses and place
        // names as origin or destination.
        String[] parts = text == null ? new String[0] : text.split(",");
        if (parts.length != 2) {
            return null;
        }
        return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    private static boolean onGrid(double[] p) {
        return p != null && p[0] >= GRID_SOUTH && p[0] <= GRID_NORTH && p[1] >= GRID_WEST && p[1] <= GRID_EAST;
    }

    private static String directions(double[] origin, double[] destination) throws JSONException {
        JSONObject answer = new JSONObject();
        if (!onGrid(origin) || !onGrid(destination)
                || (origin[0] == destination[0] && origin[1] == destination[1])) {
            return answer.put("routes", new JSONArray()).put("status", "ZERO_RESULTS").toString();
        }
        List<double[]> points = new ArrayList<double[]>();
        points.add(origin);
        JSONArray steps = new JSONArray();
        String heading = null;
        if (origin[0] != destination[0]) {
            double[] corner = {destination[0], origin[1]};
            heading = destination[0] > origin[0] ? "north" : "south";
            steps.put(step("Head <b>" + heading + "</b> along the avenue", origin, corner));
            points.add(corner);
        }
        if (origin[1] != destination[1]) {
            double[] from = points.get(points.size() - 1);
            boolean east = destination[1] > origin[1];
            String text = heading == null ? "Head <b>" + (east ? "east" : "west") + "</b> along the street"
                    : "Turn <b>" + (east == heading.equals("north") ? "right" : "left") + "</b> onto the street";
            steps.put(step(text, from, destination));
            points.add(destination);
        }
        JSONObject bounds = new JSONObject()
                .put("southwest", latLng(Math.min(origin[0], destination[0]), Math.min(origin[1], destination[1])))
                .put("northeast", latLng(Math.max(origin[0], destination[0]), Math.max(origin[1], destination[1])));
        JSONObject route = new JSONObject()
                .put("legs", new JSONArray().put(new JSONObject().put("steps", steps)))
                .put("overview_polyline", new JSONObject().put("points", encode(points)))
                .put("bounds", bounds);
        return answer.put("routes", new JSONArray().put(route)).put("status", "OK").toString();
    }

    private static JSONObject step(String instructions, double[] start, double[] end) throws JSONException {
        int meters = (int) Math.round(distance(start, end));
        // Steps carry only instructions, endpoints and distance, while real steps also give
        // duration, travel mode and a polyline.
        return new JSONObject()
                .put("html_instructions", instructions)
                .put("start_location", latLng(start[0], start[1]))
                .put("end_location", latLng(end[0], end[1]))
                .put("distance", new JSONObject().put("value", meters).put("text", meters + " m"));
    }

    /** Great-circle distance in metres. */
    static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** The standard encoded polyline format: zigzag deltas of 1e-5 degrees in 5-bit chunks. */
    public static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long delta, StringBuilder out) {
        long value = delta < 0 ? ~(delta << 1) : delta << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }
}
