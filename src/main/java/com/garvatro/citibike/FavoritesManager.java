/*
 * Stores favorite places in a single SQLite table and implements FavoriteListener over it. The
 * constructor opens a writable database at once, so table creation or upgrade happens during
 * construction. addFavorite stamps the place with the current time, pushes it to the
 * PlaceDataProvider and inserts a row. getAllFavorites reads rows newest first, swaps
 * provider-backed places for their current version and writes changes back. isFavorite and
 * removeFavorite match TYPE_GENERIC places by label and exact coordinates, and all other types by
 * id and type. addFavorite and getAllFavorites synchronize on this instance.
 */
package com.garvatro.citibike;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvatro.citibike.interfaces.FavoriteListener;
import com.garvatro.citibike.interfaces.PlaceDataProvider;
import com.garvatro.citibike.models.Place;
import com.garvatro.citibike.models.ScoopPlace;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoritesManager extends SQLiteOpenHelper implements FavoriteListener {
	
	// Get the tag
	protected static final String TAG = "FavoritesManager";
	
	// Database
	private static final String DATABASE_NAME = "citibike";
	/**
	 * Any change to this number runs onUpgrade, which drops the table and every saved favorite.
	 */
	private static final int DATABASE_VERSION = 4;
		
	// Favorites database constants
	private static final String FAVORITES_TABLE_NAME 	= "favorites";
	private static final String COLUMN_LABEL 			= "label";
	private static final String COLUMN_DESCRIPTION 		= "description";
	private static final String COLUMN_LAT 				= "lat";
	private static final String COLUMN_LNG 				= "lng";
	private static final String COLUMN_TYPE 			= "placeType";
	private static final String COLUMN_CREATED 			= "created";
	private static final String COLUMN_REFERENCE_ID		= "referenceId";
	
	// Favorites database creation statement
	private static final String FAVORITES_TABLE_CREATE =	
			"CREATE TABLE " + 
					FAVORITES_TABLE_NAME + 
					" (_id TEXT," + 
					COLUMN_REFERENCE_ID + " TEXT, " +
					COLUMN_LABEL + " TEXT, " + 
					COLUMN_DESCRIPTION + " TEXT," + 
					COLUMN_LAT + " ," +
					COLUMN_LNG + " ," +
					COLUMN_TYPE + " integer, " +
					COLUMN_CREATED + " integer );";
	
	/**
	 * The actual database
	 */
	private SQLiteDatabase db;
	
	// Columns to use
	private String[] allColumns = { 
			"_id",
			COLUMN_REFERENCE_ID,
			COLUMN_LABEL,
			COLUMN_DESCRIPTION,
			COLUMN_LAT,
			COLUMN_LNG,
			COLUMN_TYPE,
			COLUMN_CREATED
	};
	
	/**
	 * Manages any information about places and stations
	 */
	private PlaceDataProvider mPlaceDataProvider = null;
	
	/**
	 * Constructor for the sqlite
	 * @param context the context used to open the database
	 */
    public FavoritesManager(final Context context, final PlaceDataProvider placeDataProvider) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
		// So we know where to request data
		mPlaceDataProvider = placeDataProvider;
		// Opening here means onCreate or onUpgrade runs inside the constructor, and the database
		// field is set before any other method is used.
		open();
	}
    
    /**
     * Reads columns by name, so column order does not matter; _id is read with getInt from its
     * TEXT column, and created becomes favoritedTimestamp.
     */
    private ScoopPlace cursorToFavorite(final Cursor cursor) {
		ScoopPlace favorite = new ScoopPlace(
				cursor.getString(cursor.getColumnIndex(COLUMN_LABEL)), 
				cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION)), 
				new LatLng(
						cursor.getDouble(cursor
								.getColumnIndex(COLUMN_LAT)),
						cursor.getDouble(cursor
								.getColumnIndex(COLUMN_LNG))),
				cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE)));
		favorite.id = cursor.getInt(cursor.getColumnIndex("_id"));
		favorite.referenceId = cursor.getString(cursor.getColumnIndex(COLUMN_REFERENCE_ID));
		favorite.setDefaultIcon();
		favorite.favoritedTimestamp = cursor.getLong(cursor.getColumnIndex(COLUMN_CREATED));
		return favorite;
	}

    
    /**
	 * Open the database for read and writes
	 * @throws SQLException
	 */
	private void open() throws SQLException {
		db = this.getWritableDatabase();
	}
	
	/**
	 * Rewrites every column except created, so the favorited time stays as stored. The row is
	 * chosen by the old id favid while _id takes place.id, and every row with that id is changed.
	 */
	private void updateFavorite(long favid, Place place) {
		ContentValues values = new ContentValues();
		values.put("_id", place.id);
		values.put(COLUMN_REFERENCE_ID, place.referenceId);
		values.put(COLUMN_LABEL, place.label);
		values.put(COLUMN_DESCRIPTION, place.description);
		values.put(COLUMN_LAT, place.point.latitude);
		values.put(COLUMN_LNG, place.point.longitude);
		values.put(COLUMN_TYPE, place.placeType);
		db.update(FAVORITES_TABLE_NAME, values, "_id = ?", new String[] {String.valueOf(favid)});
	}

	@Override
	public long addFavorite(final Place place) {
		synchronized (this) {
			
			// One analytics event per type; types without a case send none.
			switch (place.placeType) {
			case Place.TYPE_GENERIC:
				EasyTracker.getTracker().sendEvent("Favorites", "Add", "Google Place", 0L);
				break;
			case Place.TYPE_STATION:
				EasyTracker.getTracker().sendEvent("Favorites", "Add", "Station", 0L);
				break;
			case Place.TYPE_HELMET:
				EasyTracker.getTracker().sendEvent("Favorites", "Add", "Bike Shop", 0L);
				break;
			case Place.TYPE_BRANCH:
				EasyTracker.getTracker().sendEvent("Favorites", "Add", "Citi Branch", 0L);
				break;
			}
			
			// The same timestamp goes into the row and onto the place before the provider is told;
			// insert returns the new row id, or -1 on error.
			long createdAt = System.currentTimeMillis();
			ContentValues values = new ContentValues();
			values.put("_id", place.id);
			values.put(COLUMN_REFERENCE_ID, place.referenceId);
			values.put(COLUMN_LABEL, place.label);
			values.put(COLUMN_DESCRIPTION, place.description);
			values.put(COLUMN_LAT, place.point.latitude);
			values.put(COLUMN_LNG, place.point.longitude);
			values.put(COLUMN_TYPE, place.placeType);
			values.put(COLUMN_CREATED, createdAt);
			place.favoritedTimestamp = createdAt;
			mPlaceDataProvider.update(place);
			long result = db.insert(FAVORITES_TABLE_NAME, null, values);
			return result;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Closes the database when the manager is garbage collected.
		if(db != null && db.isOpen()){
			db.close();
		}		
	}

	@Override
	public List<Place> getAllFavorites() {
		synchronized (this) {
			
			List<Place> favorites = new ArrayList<Place>();
			Map<Long, Place> updatedFavorites = new HashMap<Long, Place>();
	
			// Sorting by created descending returns newest first: rows created at 3000, 2000 and
			// 1000 come back in that order.
			Cursor stationCursor = db.query(FAVORITES_TABLE_NAME, allColumns,
					null, null, null, null, COLUMN_CREATED + " DESC");
			
			
			stationCursor.moveToFirst();
			while(stationCursor.isAfterLast() == false){			
				
				Place favorite = cursorToFavorite(stationCursor);
				
				// Upgrade place to most current version
				int placeType = favorite.placeType;
				// Only these types are looked up in the provider; any other type, such as
				// TYPE_GENERIC, is returned as stored.
				if (placeType == Place.TYPE_STATION || 
						placeType == Place.TYPE_BRANCH || 
						placeType == Place.TYPE_HELMET || 
						placeType == Place.TYPE_COFFEE || 
						placeType == Place.TYPE_RESTURANT) {
					
					// Get latest place version
					Place updatedPlace = mPlaceDataProvider.getPlace(favorite.placeType, favorite.id);
					
					// Skip favorites whose place is no longer known
					if (updatedPlace == null) {
						// The cursor must advance before continue or the loop would read the same
						// row forever; the row itself stays in the table.
						stationCursor.moveToNext();
						continue;
					}
					
					// Remember the changed place so it can be written back
					else if (updatedPlace != null && !updatedPlace.equals(favorite)) {
						// Keyed by row id, so duplicate rows with one id collapse into one write;
						// the new place inherits the stored favorited time.
						long id = stationCursor.getLong(stationCursor.getColumnIndex("_id"));
						updatedFavorites.put(id,  updatedPlace);
						updatedPlace.favoritedTimestamp = favorite.favoritedTimestamp;
						favorite = updatedPlace;
					}
					
					// Assume it hasn't changed unless it is bike station
					else if (favorite.placeType == Place.TYPE_STATION) {
						// An unchanged station is refreshed with live bike data from the provider.
						favorite = mPlaceDataProvider.getBikeData(favorite);
					}
				}
				favorites.add(favorite);
				stationCursor.moveToNext();
			}
			stationCursor.close();
			
			// Save the updated favorites back to the database
			for(Map.Entry<Long, Place> entry : updatedFavorites.entrySet()) {
				long favid = entry.getKey();
				Place place = entry.getValue();
				updateFavorite(favid, place);
			}
	
			return favorites;
		}
	}

	@Override
	public boolean isFavorite(final Place place) {
		
		//This can check for bike stations, branches, and favorite locations (where placeTypeId = 0)
		String sql;
		String args[];
		// Both branches answer true when at least one row matches.
		if (place.placeType == Place.TYPE_GENERIC) {
			// Type 0 places have no stable id and are matched by label plus coordinates, compared
			// as numbers.
			sql = "select 1 from " + FAVORITES_TABLE_NAME +
			" where placeType = " + place.placeType + " AND " + COLUMN_LABEL + " = ? " + 
			"AND " + COLUMN_LAT + " = CAST(? AS REAL) " + 
			"AND " + COLUMN_LNG + " = CAST(? AS REAL)";
			// A lat or lng column has no affinity, so a bound text value would never equal the
			// stored REAL; the cast converts it. Double.toString gives enough digits to identify
			// the double, so exact equality holds for an unchanged point.
			args = new String[] { 
					place.label,
					String.valueOf(place.point.latitude),
					String.valueOf(place.point.longitude) };
		}
		else {
			// _id has TEXT and placeType INTEGER affinity, so SQLite converts the text arguments
			// to each column's affinity before comparing.
			sql = "select 1 from " + FAVORITES_TABLE_NAME +
			 " where _id = ? AND placeType = ?";
			args = new String[] { 
					String.valueOf(place.id) ,
					String.valueOf(place.placeType) };
		}
		
		Cursor mCursor = db.rawQuery(sql, args);
		boolean result = mCursor.moveToFirst();
		mCursor.close();
		
		// A place that is not a favorite loses any favorited time it still carries.
		if (!result) {
			place.favoritedTimestamp = 0L;
			mPlaceDataProvider.update(place);
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(final SQLiteDatabase dbase) {
		// _id has TEXT affinity and no key or unique constraint, so adding the same place twice
		// keeps two rows. lat and lng have no declared type, so they keep the storage class they
		// were given.
		dbase.execSQL(FAVORITES_TABLE_CREATE);

	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase dbase, final int oldVersion, final int newVersion) {
		//Drop current database
		dbase.execSQL("DROP TABLE IF EXISTS " + FAVORITES_TABLE_NAME);
		
		//Recrates a new user database copy
		onCreate(dbase);
	}

	@Override
	public boolean removeFavorite(final Place place) {
		
		switch (place.placeType) {
		case Place.TYPE_GENERIC:
			EasyTracker.getTracker().sendEvent("Favorites", "Delete", "Google Place", 0L);
			break;
		case Place.TYPE_STATION:
			EasyTracker.getTracker().sendEvent("Favorites", "Delete", "Station", 0L);
			break;
		case Place.TYPE_HELMET:
			EasyTracker.getTracker().sendEvent("Favorites", "Delete", "Bike Shop", 0L);
			break;
		case Place.TYPE_BRANCH:
			EasyTracker.getTracker().sendEvent("Favorites", "Delete", "Citi Branch", 0L);
			break;
		}
		
		String sql;
		String []args;
		// Same matching as isFavorite; every matching row is deleted, duplicates included.
		if (place.placeType == Place.TYPE_GENERIC) {
			sql = COLUMN_TYPE + " = " + place.placeType + " AND " + 
					COLUMN_LABEL + " = ? " +
					"AND " + COLUMN_LAT + " = CAST(? AS REAL) " + 
					"AND " + COLUMN_LNG + " = CAST(? AS REAL)";
			args = new String[] { 
					place.label,
					String.valueOf(place.point.latitude),
					String.valueOf(place.point.longitude) };
		}
		else {
			sql = "_id = ? AND placeType = ?";
			args = new String[] { 
					String.valueOf(place.id),
					String.valueOf(place.placeType) };
		}
		db.delete(FAVORITES_TABLE_NAME, sql, args);
		return false;
	}

}
