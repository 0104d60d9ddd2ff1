/*
 * Mutable holder for parsed place fields before they are copied into a ScoopPlace.
 */
package com.garvatro.citibike.models.transport;

public class TScoopPlace {
    public TAddress address;
    public String review;
    public String reviewer;
    public String type;
    public String category;
    public String id;
    public String phone;
    public Double price;
    public Float stars;
    public String title;

    public TScoopPlace() {

    }

    /**
     * Keeps only the digits and parses them, so "ab12c3" gives 123; an id without digits makes
     * parseInt throw NumberFormatException.
     */
    public int getFormattedID() {
        return Integer.parseInt(id.replaceAll("[^\\d]", ""));
    }
}
