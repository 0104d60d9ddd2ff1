/*
 * Bike timer contract: start, stop, toggle, reset or restart from a given time, set an int
 * millisecond value or read a long, bind two TextViews, and register update listeners.
 */
package com.garvatro.citibike.interfaces;

import android.widget.TextView;

public interface BikeTimerActionListener {
    public void start();
    public void stop();
    public void toggle();
    public void reset();
    public void restart(long lastTime);
    public void setTimerTime(int millis);
    public long getTimerTime();
    public void setTextView(TextView textView);
    public TextView getTextView();
    public void setActionBarTextView(TextView tv);
    public TextView getActionBarTextView();
    public void addUpdateListener(BikeTimerUpdateListener listener);
    public void removeUpdateListener(BikeTimerUpdateListener listener);
}
