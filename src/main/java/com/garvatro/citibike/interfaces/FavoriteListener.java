/*
 * Favorite places store: test membership, remove, add (which returns a long), and list every
 * favorite.
 */
package com.garvatro.citibike.interfaces;

import com.garvatro.citibike.models.Place;

import java.util.List;

public interface FavoriteListener {
    public boolean isFavorite(Place place);
    public boolean removeFavorite(Place place);
    public long addFavorite(Place place);
    public List<Place> getAllFavorites();
}
