/*
 * Entry in a "more" list: a string resource ID whose label is resolved once at construction, plus
 * either a Fragment or a layout ID, depending on the constructor; the other field keeps its
 * default, null or 0.
 */
package com.garvatro.citibike.models;

import android.content.Context;
import android.support.v4.app.Fragment;

public class MoreItem {
    public int resourceId;
    public String label;
    public Fragment fragment;
    public int layoutId;

    public MoreItem(Context context, int resourceId, Fragment fragment) {
        this.resourceId = resourceId;
        this.label      = context.getString(resourceId);
        this.fragment   = fragment;
    }

    public MoreItem(Context context, int resourceId, int layoutId) {
        this.resourceId = resourceId;
        this.label      = context.getString(resourceId);
        this.layoutId   = layoutId;
    }

}
