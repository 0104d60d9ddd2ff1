/*
 * Receives the RouteResult produced by a route request.
 */
package com.garvatro.citibike.interfaces;

import com.garvatro.citibike.models.RouteResult;

public interface RouteListener {
    public void onRoute(RouteResult result);
}
