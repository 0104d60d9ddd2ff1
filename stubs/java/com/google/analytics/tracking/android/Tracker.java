/*
 * Stand-in for Google Analytics v2's Tracker: an analytics service is not rebuilt here, so this
 * tracker accepts the app's views and events and sends nothing.
 */
package com.google.analytics.tracking.android;

public class Tracker {

    public void sendView(String screenName) {
    }

    public void sendEvent(String category, String action, String label, Long value) {
    }
}
