/*
 * Lets a screen report whether a subview is open and close it.
 */
package com.garvatro.citibike.interfaces;

public interface BackButtonListener {
    public void closeSubview();
    public boolean showingSubview();
}
