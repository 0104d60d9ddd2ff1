/*
 * Models a map point of interest (a bike station with live bike and dock counts, a shop, a lane or
 * the user's current location) and turns its type and state into a drawable id for its map marker.
 * Each constructor settles placeType first and then computes iconId and currentIconId. The
 * set*Icon methods can later swap in start, end or large marker variants. updateStationData
 * refreshes the counts and flags redraw when the default icon changes. A distance given to
 * setDistanceInMeters feeds the formatted distance strings and the ordering used by compareTo and
 * PLACE_COMPARATOR.
 */
package com.garvatro.citibike.models;

import android.text.TextUtils;

import com.garvatro.citibike.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.Locale;

public class Place implements Comparable<Place> {
    /**
     * Type codes are plain ints; for every type except station and current location, getSortOrder
     * also uses the numeric value as the sort rank.
     */
    public static final int TYPE_BRANCH = 3;
    public static final int TYPE_COFFEE = 7;
    public static final int TYPE_CURRENT_LOCATION = 4;
    public static final int TYPE_FUELED = 6;
    public static final int TYPE_GENERIC = 0;
    public static final int TYPE_HELMET = 2;
    public static final int TYPE_LANE = 5;
    public static final int TYPE_RESTURANT = 8;
    public static final int TYPE_STATION = 1;
    /**
     * Bike and dock counts only affect icons for TYPE_STATION, where their sum is the capacity
     * used for the fill percentage.
     */
    public int bikesAvailable;
    public String description;
    public int docksAvailable;
    public long favoritedTimestamp;
    /**
     * Stays false until setDistanceInMeters runs; while false, compareTo ignores distance and both
     * distance getters return an empty string.
     */
    public boolean hasDistance;
    public int id;
    public boolean isActive;
    public String label;
    public int placeType;
    /**
     * Compared in equals and hashCode for types other than station, helmet and branch. Among this
     * class's constructors, only the copy constructor carries it over; the others leave it null.
     */
    public String referenceId;
    public LatLng point;
    /**
     * Every icon-setting path in this class assigns iconId and currentIconId together, to the same
     * value.
     */
    public int currentIconId;
    public int iconId;
    /**
     * In metres; see setDistanceInMeters.
     */
    public double distance;
    public String phone;
    /**
     * Set by updateStationData when a refresh changes the default icon; nothing in this class sets
     * it back to false after construction.
     */
    public boolean redraw;
    /**
     * At most one decimal place: 2.5 stays "2.5", 2.0 becomes "2" and 0.04 becomes "0".
     */
    private DecimalFormat df;

    /**
     * Builds a station. The type is forced to TYPE_STATION, and the icon follows from isActive and
     * the counts; the defaults assigned first are overwritten wherever an argument exists.
     */
    public Place(int id, String label, String description, LatLng point, boolean isActive, int bikesAvailable,
            int docksAvailable) {
        this.isActive = true;
        this.bikesAvailable = 0;
        this.docksAvailable = 0;
        this.distance = 0.0;
        this.hasDistance = false;
        this.placeType = TYPE_GENERIC;
        this.iconId = 0;
        this.currentIconId = 0;
        this.referenceId = null;
        this.favoritedTimestamp = 0;
        this.redraw = false;
        this.df = new DecimalFormat("#0.#");
        this.point = null;
        this.id = id;
        this.label = label;
        this.description = description;
        this.point = point;
        this.isActive = isActive;
        this.bikesAvailable = bikesAvailable;
        this.docksAvailable = docksAvailable;
        this.placeType = TYPE_STATION;
        this.setDefaultIcon();
    }

    /**
     * Builds a non-station place with an id. Only the text before the first comma of address
     * becomes description, but isLocationOfFueled still sees the full address. A label of exactly
     * "Current Location" wins over a match in isLocationOfFueled, and either one wins over the
     * passed placeType.
     */
    public Place(int id, String label, String address, LatLng point, int placeType) {
        this.isActive = true;
        this.bikesAvailable = 0;
        this.docksAvailable = 0;
        this.distance = 0.0;
        this.hasDistance = false;
        this.placeType = TYPE_GENERIC;
        this.iconId = 0;
        this.currentIconId = 0;
        this.referenceId = null;
        this.favoritedTimestamp = 0;
        this.redraw = false;
        this.df = new DecimalFormat("#0.#");
        this.point = null;
        this.id = id;
        description = formatAddress(address);
        this.label = label;
        this.point = point;
        if (label.equals("Current Location")) {
            this.placeType = TYPE_CURRENT_LOCATION;
        }
        else if (this.isLocationOfFueled(label, address, point)) {
            this.placeType = TYPE_FUELED;
        }
        else {
            this.placeType = placeType;
        }
        // Same effect as setDefaultIcon: both ids get the default marker for the resolved type.
        iconId = this.getIconResource();
        currentIconId = iconId;
    }

    /**
     * Copies identity, counts, type, favorite time and distance from tp. The icon is recomputed
     * from the copied state instead of copying iconId, so a start, end or large icon on tp reverts
     * to the default here. phone and redraw are not copied.
     */
    public Place(final Place tp) {
        this.isActive = true;
        this.bikesAvailable = 0;
        this.docksAvailable = 0;
        this.distance = 0.0;
        this.hasDistance = false;
        this.placeType = TYPE_GENERIC;
        this.iconId = 0;
        this.currentIconId = 0;
        this.referenceId = null;
        this.favoritedTimestamp = 0;
        this.redraw = false;
        this.df = new DecimalFormat("#0.#");
        id = tp.id;
        referenceId = tp.referenceId;
        label = tp.label;
        description = tp.description;
        point = tp.point;
        isActive = tp.isActive;
        bikesAvailable = tp.bikesAvailable;
        docksAvailable = tp.docksAvailable;
        placeType = tp.placeType;
        favoritedTimestamp = tp.favoritedTimestamp;
        hasDistance = tp.hasDistance;
        distance = tp.distance;
        this.setDefaultIcon();
    }

    /**
     * Resolves the type the same way as the id constructor, but id is never assigned and keeps the
     * int default of 0.
     */
    public Place(final String label, final String address, final LatLng point, final int placeType) {
        this.isActive = true;
        this.bikesAvailable = 0;
        this.docksAvailable = 0;
        this.distance = 0.0;
        this.hasDistance = false;
        this.placeType = TYPE_GENERIC;
        this.iconId = 0;
        this.currentIconId = 0;
        this.referenceId = null;
        this.favoritedTimestamp = 0;
        this.redraw = false;
        this.df = new DecimalFormat("#0.#");
        this.point = null;
        this.label = label;
        description = formatAddress(address);
        this.point = point;
        if (label.equals("Current Location")) {
            this.placeType = TYPE_CURRENT_LOCATION;
        }
        else if (this.isLocationOfFueled(label, address, point)) {
            this.placeType = TYPE_FUELED;
        }
        else {
            this.placeType = placeType;
        }
        iconId = this.getIconResource();
        currentIconId = iconId;
    }

    /**
     * Keeps the trimmed text before the first comma: "12 Main St, Springfield" gives "12 Main St",
     * and a string without commas comes back whole but trimmed.
     */
    private String formatAddress(final String s) {
        return s.split(",")[0].trim();
    }

    /**
     * Returns the route-end marker. A closed station gets the closed icon first. An active station
     * picks a fill bucket from the share of bikes among bikes plus docks. With a total of 0 it
     * falls out of the switch to the generic end pin. Types without a case here, coffee and
     * restaurant included, use the generic end pin.
     */
    private int getEndIconResource() {
        switch (this.placeType) {
            default: {
                return R.drawable.icon_lg_pin_generic_stop;
            }
            case TYPE_FUELED: {
                return R.drawable.fueled;
            }
            case TYPE_HELMET: {
                return R.drawable.icon_sm_pin_helmet_stop;
            }
            case TYPE_BRANCH: {
                return R.drawable.icon_sm_pin_citibranch_stop;
            }
            case TYPE_STATION: {
                if (!this.isActive) {
                    return R.drawable.icon_md_pin_station_closed_stop;
                }
                final int total = this.bikesAvailable + this.docksAvailable;
                if (total > 0) {
                    // The integer division happens before the widening to double. For example, 7
                    // bikes and 3 docks give 700 / 10 = 70, the 75 bucket. 2 bikes and 1 dock give
                    // 200 / 3 = 66, the 50 bucket. 1 bike and 199 docks give 100 / 200 = 0, the
                    // empty bucket despite a bike. With non-negative counts, 100 is reached only
                    // when docks is 0.
                    final double percent = 100 * this.bikesAvailable / total;
                    if (percent == 100.0) {
                        return R.drawable.icon_lg_pin_station_100_stop;
                    }
                    if (percent >= 70.0) {
                        return R.drawable.icon_lg_pin_station_75_stop;
                    }
                    if (percent >= 30.0) {
                        return R.drawable.icon_lg_pin_station_50_stop;
                    }
                    if (percent >= 1.0) {
                        return R.drawable.icon_lg_pin_station_25_stop;
                    }
                    return R.drawable.icon_lg_pin_station_0_stop;
                }
            }
        }
        return R.drawable.icon_lg_pin_generic_stop;
    }

    /**
     * Gives the rank compareTo uses across different types. Current location (-2) and stations
     * (-1) come before every other type, and each of those ranks by its own code: generic 0,
     * helmet 2, branch 3, lane 5, TYPE_FUELED 6, coffee 7, restaurant 8.
     */
    private int getSortOrder(final int type) {
        switch (type) {
            default: {
                return type;
            }
            case TYPE_CURRENT_LOCATION: {
                return -2;
            }
            case TYPE_STATION: {
                return -1;
            }
        }
    }

    /**
     * Route-start counterpart of getEndIconResource: same type cases and fill thresholds,
     * start-marker drawables, and the generic start pin for zero-capacity active stations and
     * types without a case.
     */
    private int getStartIconResource() {
        switch (this.placeType) {
            default: {
                return R.drawable.icon_lg_pin_generic_start;
            }
            case TYPE_FUELED: {
                return R.drawable.fueled;
            }
            case TYPE_HELMET: {
                return R.drawable.icon_sm_pin_helmet_start;
            }
            case TYPE_BRANCH: {
                return R.drawable.icon_sm_pin_citibranch_start;
            }
            case TYPE_STATION: {
                if (!this.isActive) {
                    return R.drawable.icon_lg_pin_station_closed_start;
                }
                final int total = this.bikesAvailable + this.docksAvailable;
                if (total > 0) {
                    // Truncated integer percent, as traced in getEndIconResource.
                    final double percent = 100 * this.bikesAvailable / total;
                    if (percent == 100.0) {
                        return R.drawable.icon_lg_pin_station_100_start;
                    }
                    if (percent >= 70.0) {
                        return R.drawable.icon_lg_pin_station_75_start;
                    }
                    if (percent >= 30.0) {
                        return R.drawable.icon_lg_pin_station_50_start;
                    }
                    if (percent >= 1.0) {
                        return R.drawable.icon_lg_pin_station_25_start;
                    }
                    return R.drawable.icon_lg_pin_station_0_start;
                }
            }
        }
        return R.drawable.icon_lg_pin_generic_start;
    }

    @Override
    public int compareTo(final Place place) {
        if (this.equals(place)) {
            return 0;
        }
        if (this.placeType == place.placeType) {
            // Within one type, places without a distance sort before those with one, and among
            // themselves by id.
            if (!this.hasDistance && !place.hasDistance) {
                return Integer.compare(this.id, place.id);
            }
            if (!place.hasDistance) {
                return 1;
            }
            if (!this.hasDistance) {
                return -1;
            }
            // Ascending distance: a place 300 m away sorts before one 1200 m away.
            return Double.compare(this.distance, place.distance);
        }
        else {
            // For a station against a coffee place this gives -1 - 7 = -8, so the station comes
            // first; current location against a station gives -2 - (-1) = -1.
            return this.getSortOrder(this.placeType) - this.getSortOrder(place.placeType);
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        else if (this.getClass() != o.getClass()) {
            return false;
        }
        else {
            final Place place = (Place) o;
            // Stations, helmet shops and branches are identified by type and id alone
            if ((this.placeType == TYPE_STATION || this.placeType == TYPE_HELMET || this.placeType == TYPE_BRANCH) && this.placeType == place.placeType && this.id == place.id) {
                return true;
            }
            if (this.description == null) {
                if (place.description != null) {
                    return false;
                }
            }
            else if (!this.description.equals(place.description)) {
                return false;
            }
            if (this.id != place.id) {
                return false;
            }
            if (this.label == null) {
                if (place.label != null) {
                    return false;
                }
            }
            else if (!this.label.equals(place.label)) {
                return false;
            }
            if (this.placeType != place.placeType) {
                return false;
            }
            if (this.referenceId == null) {
                if (place.referenceId != null) {
                    return false;
                }
            }
            else if (!this.referenceId.equals(place.referenceId)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Returns the large marker. Restaurant and coffee get their own icons here, and stations use
     * the same fill thresholds as the other icon methods. An active station with bikes plus docks
     * of 0 falls out of the switch and gets the large empty-station icon, whereas the start and
     * end methods use the generic pin.
     */
    public int getBigIconResource() {
        switch (this.placeType) {
            default: {
                return R.drawable.icon_lg_pin_generic;
            }
            case TYPE_RESTURANT: {
                return R.drawable.icon_lg_pin_restaurant;
            }
            case TYPE_COFFEE: {
                return R.drawable.icon_lg_pin_coffee;
            }
            case TYPE_FUELED: {
                return R.drawable.fueled;
            }
            case TYPE_HELMET: {
                return R.drawable.icon_lg_pin_helmet;
            }
            case TYPE_BRANCH: {
                return R.drawable.icon_lg_pin_citibranch;
            }
            case TYPE_STATION: {
                if (!this.isActive) {
                    return R.drawable.icon_lg_pin_station_closed;
                }
                final int total = this.bikesAvailable + this.docksAvailable;
                if (total > 0) {
                    final double percent = 100 * this.bikesAvailable / total;
                    if (percent == 100.0) {
                        return R.drawable.icon_lg_pin_station_100;
                    }
                    if (percent >= 70.0) {
                        return R.drawable.icon_lg_pin_station_75;
                    }
                    if (percent >= 30.0) {
                        return R.drawable.icon_lg_pin_station_50;
                    }
                    if (percent >= 1.0) {
                        return R.drawable.icon_lg_pin_station_25;
                    }
                    return R.drawable.icon_lg_pin_station_0;
                }
            }
        }
        return R.drawable.icon_lg_pin_station_0;
    }

    public int getClusterIcon() {
        return R.drawable.cluster_marker;
    }

    /**
     * Distance in kilometres with at most one decimal: 2540 m gives 2.54, formatted "2.5".
     */
    public String getDistanceInKilometers() {
        if (this.hasDistance) {
            return this.df.format(this.distance / 1000.0);
        }
        return "";
    }

    /**
     * The factor converts metres to miles: 1609.344 m gives 1.0, formatted "1"; 5000 m gives
     * 3.1069, formatted "3.1".
     */
    public String getDistanceInMiles() {
        if (this.hasDistance) {
            return this.df.format(0.0006213709712028503 * this.distance);
        }
        return "";
    }

    /**
     * Returns the default marker used by setDefaultIcon and the constructors. Restaurant, coffee,
     * helmet and branch get small pins. Stations follow the fill buckets traced in
     * getEndIconResource, and an active station with zero capacity falls out of the switch to the
     * medium empty-station icon.
     */
    public int getIconResource() {
        switch (this.placeType) {
            default: {
                return R.drawable.icon_md_pin_generic;
            }
            case TYPE_RESTURANT: {
                return R.drawable.icon_sm_pin_restaurant;
            }
            case TYPE_COFFEE: {
                return R.drawable.icon_sm_pin_coffee;
            }
            case TYPE_FUELED: {
                return R.drawable.fueled;
            }
            case TYPE_HELMET: {
                return R.drawable.icon_sm_pin_helmet;
            }
            case TYPE_BRANCH: {
                return R.drawable.icon_sm_pin_citibranch;
            }
            case TYPE_STATION: {
                if (!this.isActive) {
                    return R.drawable.icon_md_pin_station_closed;
                }
                final int total = this.bikesAvailable + this.docksAvailable;
                if (total > 0) {
                    final double percent = 100 * this.bikesAvailable / total;
                    if (percent == 100.0) {
                        return R.drawable.icon_md_pin_station_100;
                    }
                    if (percent >= 70.0) {
                        return R.drawable.icon_md_pin_station_75;
                    }
                    if (percent >= 30.0) {
                        return R.drawable.icon_md_pin_station_50;
                    }
                    if (percent >= 1.0) {
                        return R.drawable.icon_md_pin_station_25;
                    }
                    return R.drawable.icon_md_pin_station_0;
                }
            }
        }
        return R.drawable.icon_md_pin_station_0;
    }

    @Override
    public int hashCode() {
        // Stations, helmet shops and branches are equal by type and id alone, so they hash by those.
        if (this.placeType == TYPE_STATION || this.placeType == TYPE_HELMET || this.placeType == TYPE_BRANCH) {
            return 31 * this.placeType + this.id;
        }
        int referenceHash = 0;
        int descriptionHash;
        if (this.description == null) {
            descriptionHash = 0;
        }
        else {
            descriptionHash = this.description.hashCode();
        }
        // Follows a 31-based running hash that starts at 1 (31 * 1 + descriptionHash). It folds in
        // description, id, label, placeType and referenceId in that order. These are exactly the
        // fields equals compares, so equal places hash alike; null fields count as 0.
        final int partial = 31 * (31 * (descriptionHash + 31) + this.id);
        int labelHash;
        if (this.label == null) {
            labelHash = 0;
        }
        else {
            labelHash = this.label.hashCode();
        }
        if (this.referenceId != null) {
            referenceHash = this.referenceId.hashCode();
        }
        return 31 * (31 * (partial + labelHash) + this.placeType) + referenceHash;
    }

    /**
     * Decides whether a place gets TYPE_FUELED. If label or address is null or empty, the answer
     * rests on the point alone: true only inside the fixed rectangle fueledBoundary, and false for
     * a null point. Otherwise only text is checked. Either the label equals that same word,
     * ignoring case, and the address mentions a fixed street name, or the label contains a fixed
     * address string and the address contains a fixed area name. Lowercasing uses Locale.US so the
     * checks do not depend on the device language. Any exception is printed and counts as no
     * match.
     */
    public boolean isLocationOfFueled(final String label, final String address, final LatLng latLng) {
        try {
            if (TextUtils.isEmpty(label) || TextUtils.isEmpty(address)) {
                if (latLng != null) {
                    if (Place.fueledBoundary.contains(latLng)) {
                        return true;
                    }
                    return false;
                }
                return false;
            }
            else {
                if (label.equalsIgnoreCase("fueled") && address.toLowerCase(Locale.US).contains("Broadway".toLowerCase(Locale.US))) {
                    return true;
                }
                if (!label.toLowerCase(Locale.US).contains("568 broadway".toLowerCase(Locale.US))) {
                    return false;
                }
                if (!address.toLowerCase(Locale.US).contains("Manhattan".toLowerCase(Locale.US))) {
                    return false;
                }
                return true;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Resets both icon ids to the default marker, replacing any start, end or large icon set
     * earlier.
     */
    public void setDefaultIcon() {
        iconId = this.getIconResource();
        currentIconId = iconId;
    }

    /**
     * Marking hasDistance lets compareTo order by this value and the kilometre and mile getters
     * format it; nothing in this class sets hasDistance back to false.
     */
    public void setDistanceInMeters(final double distance) {
        this.distance = distance;
        hasDistance = true;
    }

    /**
     * Whichever set*Icon method ran last decides the marker until setDefaultIcon or
     * updateStationData restores the default.
     */
    public void setEndIcon() {
        iconId = this.getEndIconResource();
        currentIconId = iconId;
    }

    public void setLargeIcon() {
        iconId = this.getBigIconResource();
        currentIconId = iconId;
    }

    public void setStartIcon() {
        iconId = this.getStartIconResource();
        currentIconId = iconId;
    }

    @Override
    public String toString() {
        return this.label + ", placetype:" + placeType;
    }

    /**
     * The old iconId is captured before recomputing, so redraw turns true only when the marker
     * changes. For example, going from 7 of 10 bikes (75 bucket) to 2 of 10 (25 bucket) sets it.
     * It is also set when a start, end or large icon was showing, since the default replaces it.
     */
    public void updateStationData(final boolean isActive, final int bikesAvailable, final int docksAvailable) {
        this.isActive = isActive;
        this.bikesAvailable = bikesAvailable;
        this.docksAvailable = docksAvailable;
        final int iconId = this.iconId;
        this.setDefaultIcon();
        if (iconId != this.iconId) {
            this.redraw = true;
        }
    }
    static {
        // Comparator form of compareTo, for APIs that take a Comparator.
        PLACE_COMPARATOR = new Comparator<Place>() {
            @Override
            public int compare(final Place place, final Place place2) {
                return place.compareTo(place2);
            }
        };
        // Checked by isLocationOfFueled when label or address is missing; the first corner has the
        // smaller latitude and longitude, matching the south-west then north-east order
        // LatLngBounds takes.
        fueledBoundary = new LatLngBounds(new LatLng(40.724217, -73.997795), new LatLng(40.724426, -73.996588));
    }

    /**
     * These declarations have no initializers, so the values assigned in the static block above
     * are kept; Java lets that block assign them before their textual declaration.
     */
    private static LatLngBounds fueledBoundary;
    public static Comparator<Place> PLACE_COMPARATOR;
}
