/*
 * Receives notice when the bike timer finishes or reaches its maximum.
 */
package com.garvatro.citibike.interfaces;

public interface BikeTimerUpdateListener {
    public void onTimerDone();
    public void onTimerMaxed();
}
