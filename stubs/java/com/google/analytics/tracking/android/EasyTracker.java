/*
 * Stand-in for Google Analytics v2's EasyTracker: the app's one tracker, which sends nothing.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker extends Tracker {
    private static final EasyTracker instance = new EasyTracker();

    public static EasyTracker getInstance() {
        return instance;
    }

    public static EasyTracker getTracker() {
        return instance;
    }

    /**
     * Ignores the context, which the library's EasyTracker configures itself from.
     */
    public void setContext(Context context) {
    }
}
