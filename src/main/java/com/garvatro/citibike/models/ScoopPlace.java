/*
 * Extends Place with listing details such as address, phone, star rating and price, mostly by
 * delegating to Place's constructors. The constructor taking an Address derives the address string
 * and coordinates through static helpers, because instance methods cannot run before the super
 * call.
 */
package com.garvatro.citibike.models;

import com.google.android.gms.maps.model.LatLng;

public class ScoopPlace extends Place {

    public Address address;
    public Double price;
    public String review;
    public String reviewer;
    public float stars;
    public String type;

    public ScoopPlace(final int id, final String label, final String address, final LatLng latLng, final int placeType) {
        super(id, label, address, latLng, placeType);
    }

    public ScoopPlace(final int id, final String label, final String description, final LatLng latLng, final boolean isActive, final int bikesAvailable, final int docksAvailable) {
        super(id, label, description, latLng, isActive, bikesAvailable, docksAvailable);
    }

    public ScoopPlace(final Place place) {
        super(place);
    }

    /**
     * Place's constructor trims the built string and cuts it at the first comma, which removes the
     * leading space left when only address2 is present. A null address gives an empty string and a
     * null point, so isLocationOfFueled returns false.
     */
    public ScoopPlace(final String label, final Address address, final String phone, final float stars, final Double price, final int placeType) {
        super(label, getAddressString(address), getLatLng(address), placeType);
        this.stars = stars;
        this.price = price;
        this.address = address;
        this.phone = phone;
    }

    public ScoopPlace(final String label, final String address, final LatLng latLng, final int placeType) {
        super(label, address, latLng, placeType);
    }

    /**
     * Joins address1 and address2 with a space, skipping each one that is null or the literal text
     * "null"; if both are skipped the result is empty.
     */
    private static String getAddressString(final Address address) {
        String string = "";
        if (address != null) {
            if (address.address1 != null && !"null".equals(address.address1)) {
                string += address.address1;
            }
            if (address.address2 != null && !"null".equals(address.address2)) {
                string = string + " " + address.address2;
            }
        }
        return string;
    }

    public static int getCategory(final String category) {
        // Maps category names to Place type codes; anything else, a missing category too, becomes
        // generic (0).
        if ("Restaurants".equalsIgnoreCase(category)) {
            return TYPE_RESTURANT;
        }
        if ("Coffee".equalsIgnoreCase(category)) {
            return TYPE_COFFEE;
        }
        return TYPE_GENERIC;
    }

    private static LatLng getLatLng(final Address address) {
        if (address != null) {
            return address.latLng;
        }
        return null;
    }
}
