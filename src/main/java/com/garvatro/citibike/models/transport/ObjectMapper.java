/*
 * Converts JSON objects into Address and ScoopPlace models in two stages: the JSON is first read
 * into the public-field holders TAddress and TScoopPlace, and those holders are then copied into
 * the model classes. Missing or mistyped scalar keys become null through the lenient private
 * getters. A missing nested "address" object still throws JSONException to the caller.
 */
package com.garvatro.citibike.models.transport;

import com.garvatro.citibike.models.Address;
import com.garvatro.citibike.models.ScoopPlace;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectMapper {

    public static Address createAddress(JSONObject jAddress) throws JSONException {
        return ObjectMapper.toAddress(ObjectMapper.parseAddress(jAddress));
    }

    public static ScoopPlace createScoopPlace(JSONObject scp) throws JSONException {
        TScoopPlace place = new TScoopPlace();
        place.address = ObjectMapper.parseAddress(scp.getJSONObject("address"));
        place.review = ObjectMapper.getString(scp, "review");
        place.reviewer = ObjectMapper.getString(scp, "author");
        place.type = ObjectMapper.getString(scp, "type");
        place.category = ObjectMapper.getString(scp, "category");
        place.id = ObjectMapper.getString(scp, "id");
        place.phone = ObjectMapper.getString(scp, "phone");
        place.price = ObjectMapper.getDouble(scp, "price");
        // Stars default to 0 when the key is absent; otherwise the double is turned into a Float
        // through its string form, so 4.5 becomes "4.5" and then 4.5f.
        place.stars = (ObjectMapper.getDouble(scp, "stars") == null ? 0 : Float.valueOf(String.valueOf(ObjectMapper.getDouble(scp, "stars"))));
        place.title = ObjectMapper.getString(scp, "title");

        return ObjectMapper.toScoopPlace(place);
    }

    /**
     * getDouble, getLong and getString each return null instead of throwing when the key is
     * missing or its value cannot be converted to the requested type.
     */
    private static Double getDouble(JSONObject j, String key) {
        Double result = null;
        try {
            result = j.getDouble(key);
        } catch (JSONException e) {
            //ignore
        }
        return result;
    }

    private static Long getLong(JSONObject j, String key) {
        Long result = null;
        try {
            result = j.getLong(key);
        } catch (JSONException e) {
            //ignore
        }
        return result;
    }

    private static String getString(JSONObject j, String key) {
        String result = null;
        try {
            result = j.getString(key);
        } catch (JSONException e) {
            //ignore
        }
        return result;
    }

    private static TAddress parseAddress(JSONObject j) throws JSONException {
        TAddress address = new TAddress();

        address.address1 = getString(j, "address1");
        address.address2 = getString(j, "address2");
        address.city = getString(j, "city");
        address.latitude = getDouble(j, "latitude");
        address.longitude = getDouble(j, "longitude");
        address.state = getString(j, "state");
        address.zip = getLong(j, "zip");

        return address;
    }

    public static Address toAddress(final TAddress address) {
        Address a = new Address();

        a.address1 = address.address1;
        a.address2 = address.address2;
        a.city = address.city;
        a.state = address.state;
        a.zip = address.zip;
        // The coordinates are unboxed here, so the source JSON must have supplied both latitude
        // and longitude.
        a.latLng = new LatLng(address.latitude, address.longitude);

        return a;
    }

    public static ScoopPlace toScoopPlace(final TScoopPlace p) {

        ScoopPlace place = new ScoopPlace(p.title, ObjectMapper.toAddress(p.address), p.phone, p.stars, p.price, ScoopPlace.getCategory(p.category));
        // The textual id is reduced to its digits as an int by getFormattedID.
        place.id = p.getFormattedID();
        place.review = p.review;
        place.type = p.type;
        place.reviewer = p.reviewer;
        return place;
    }
}
