/*
 * Mutable holder for parsed address fields; a field stays null when its JSON key was missing.
 */
package com.garvatro.citibike.models.transport;

public class TAddress {
    public String address1;
    public String address2;
    public String city;
    public Double latitude;
    public Double longitude;
    public String state;
    public Long zip;

    public TAddress() {

    }
}
