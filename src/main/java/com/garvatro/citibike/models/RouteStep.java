/*
 * Represents one line of turn-by-turn directions: a named place marker, or a biking or walking
 * instruction parsed from an HTML string. The parsing constructor strips HTML and splits the first
 * line into a short maneuver label and a street description with getSplitPosition. It rewords
 * "Head" to suit the travel mode, converts the leg length from metres to miles, and picks a turn
 * icon by keyword from the parallel LABELS and STRING_TO_ICON tables.
 */
package com.garvatro.citibike.models;

import android.text.Html;

import com.garvatro.citibike.R;
import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;

public class RouteStep {
    /**
     * STRING_TO_ICON[i] is the icon for LABELS[i], so the two arrays must keep the same length and
     * order.
     */
    private static final int[] STRING_TO_ICON;
    public static final int TYPE_BIKING = 0;
    public static final int TYPE_PLACE = 3;
    public static final int TYPE_WALKING = 1;
    public static final int TYPE_WALKING_UNMAPPED = 2;
    private static final String[] LABELS;
    public String description;
    public LatLng end;
    public double distance;
    public int iconId;
    public String label;
    public LatLng start;
    public int type;
    private DecimalFormat df;

    /**
     * Whatever type is passed, the step is stored as TYPE_PLACE; end equals start and distance
     * stays 0, so getDistance returns an empty string.
     */
    public RouteStep(final int type, final String label, final String description, final int iconId, final LatLng start) {
        this.distance = 0.0;
        this.iconId = 0;
        this.df = new DecimalFormat("#0.##");
        this.type = type;
        this.label = label;
        this.description = description;
        this.iconId = iconId;
        this.start = start;
        this.end = start;
        this.type = TYPE_PLACE;
    }

    public RouteStep(final String s, final LatLng start, final LatLng end, final int meters, final int type) {
        this.distance = 0.0;
        this.iconId = 0;
        this.df = new DecimalFormat("#0.##");
        this.type = type;
        final String[] parseHtmlDescription = this.parseHtmlDescription(s);
        switch (type) {
            default: {
                this.label = parseHtmlDescription[0];
                break;
            }
            case TYPE_BIKING: {
                // Only the label is reworded: getIconByLabel still receives the original text, so
                // "Head" keeps matching its keyword.
                this.label = parseHtmlDescription[0].replace("Head", "Bike");
                break;
            }
            case TYPE_WALKING:
            case TYPE_WALKING_UNMAPPED: {
                this.label = parseHtmlDescription[0].replace("Head", "Walk");
                break;
            }
        }
        this.description = parseHtmlDescription[1];
        this.start = start;
        this.end = end;
        this.distance = this.convertMeters(meters);
        this.iconId = this.getIconByLabel(parseHtmlDescription[0] + " " + this.description);
    }

    /**
     * The first match in table order wins, on lowercased text. The slight variants are tried
     * before plain left or right, and text containing both "left" and "right" gets the left icon.
     * With no keyword the result is the generic pin.
     */
    private int getIconByLabel(final String s) {
        for (int i = 0; i < RouteStep.LABELS.length; ++i) {
            if (s.toLowerCase().contains(RouteStep.LABELS[i])) {
                return RouteStep.STRING_TO_ICON[i];
            }
        }
        return R.drawable.icon_md_pin_generic;
    }

    /**
     * Uses only the first line of the HTML-stripped text. For example, "Turn left onto Main St"
     * splits at 14 into the label "Turn left onto" and the description "Main St".
     */
    private String[] parseHtmlDescription(final String s) {
        final String[] array = new String[2];
        final String[] split = Html.fromHtml(s).toString().split("\\n");
        final int splitPosition = this.getSplitPosition(split[0]);
        if (splitPosition > 0) {
            array[0] = split[0].substring(0, splitPosition);
            array[1] = split[0].substring(splitPosition).trim();
            return array;
        }
        array[0] = split[0];
        array[1] = "";
        return array;
    }

    /**
     * Metres to miles: 1000 m gives 0.621371, which getDistance shows as "0.62".
     */
    public double convertMeters(final int meters) {
        return meters * 6.21371E-4;
    }

    public String getDistance() {
        if (this.distance > 0.0) {
            return this.df.format(this.distance);
        }
        return "";
    }

    /**
     * Returns where the maneuver part ends. 13 is the length of "Continue onto". Otherwise it
     * returns the start of "to stay on" when that lies past position 0. Otherwise, with more than
     * three words, it returns the end of the third word, the 2 counting the single spaces between
     * them. Three or fewer words give 0, which parseHtmlDescription treats as no split.
     */
    public int getSplitPosition(final String s) {
        final int index = s.indexOf("to stay on");
        if (s.startsWith("Continue onto")) {
            return 13;
        }
        else if (index > 0) {
            return index;
        }
        final String[] split = s.split("\\s+");
        int position;
        if (split.length > 3) {
            position = 2 + (split[0].length() + split[1].length() + split[2].length());
        }
        else {
            position = 0;
        }
        return position;
    }

    static {
        STRING_TO_ICON = new int[] { R.drawable.icons_turnbyturn_slightleft, R.drawable.icons_turnbyturn_slightleft, R.drawable.icons_turnbyturn_slightright, R.drawable.icons_turnbyturn_slightright, R.drawable.icons_turnbyturn_turnleft, R.drawable.icons_turnbyturn_turnright, R.drawable.icons_turnbyturn_straightup, R.drawable.icons_turnbyturn_straightup, R.drawable.icons_turnbyturn_straightup, R.drawable.icons_turnbyturn_straightup };
        LABELS = new String[] { "slight left", "slightly left", "slight right", "slightly right", "left", "right", "head", "continue", "take", "make" };
    }
}
