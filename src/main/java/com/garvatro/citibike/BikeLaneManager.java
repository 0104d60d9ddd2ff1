package com.garvatro.citibike;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvatro.citibike.helpers.FileHelper;
import com.garvatro.citibike.models.BikeLane;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

public class BikeLaneManager extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "citibike_lanes";
	private static final int DATABASE_VERSION = 1;
	private static final String BIKELANES_TABLE_NAME = "bikelanes";
	private static final String COLUMN_SLAT = "slat";
	private static final String COLUMN_SLNG = "slng";
	private static final String COLUMN_ELAT = "elat";
	private static final String COLUMN_ELNG = "elng";
	private SQLiteDatabase db;
	private Context mContext;

	public BikeLaneManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
		// The asset copy runs before open() on every construction, so the file on disk is always
		// replaced by the packaged database.
		copyBikeLanesDb(getDbFilePath());
		open();
	}

	// Method is called during creation of the database
	@Override
	public void onCreate(SQLiteDatabase database) {
	}

	// Method is called during an upgrade of the database, e.g. if you increase
	// the database version
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		// Upgrades replace the whole file with the packaged copy instead of migrating rows.
		copyBikeLanesDb(getDbFilePath());
	}

	// Copies the pre-populated database from assets folder into
	// databases folder of our package so that we can open it
	private void copyBikeLanesDb(String databaseFilePath) {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			inputStream = mContext.getAssets().open(DATABASE_NAME);
			// Path to the database in the system; its folder does not exist yet on a first install
			new File(databaseFilePath).getParentFile().mkdirs();
			outputStream = new FileOutputStream(databaseFilePath);

			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, so a positive length marks each filled chunk to
			// write.
			while ((length = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
			}

			// Close the streams
			inputStream.close();
			outputStream.close();
		} catch (IOException e) {
			// A failed copy is only logged; open() then runs against whatever file is already on
			// disk.
			e.printStackTrace();
		} finally {
			FileHelper.close(inputStream);
			FileHelper.close(outputStream);
		}
	}

	private BikeLane cursorToBikeLane(Cursor cursor) {
		LatLng startPoint = new LatLng(
				cursor.getDouble(cursor.getColumnIndex(COLUMN_SLAT)),
				cursor.getDouble(cursor.getColumnIndex(COLUMN_SLNG)));
		LatLng endPoint = new LatLng(
				cursor.getDouble(cursor.getColumnIndex(COLUMN_ELAT)),
				cursor.getDouble(cursor.getColumnIndex(COLUMN_ELNG)));
		return new BikeLane(startPoint, endPoint);
	}

	private String getDbFilePath() {
		try {
			/*
			 * Return the path to the database in package so that the database
			 * can be copied at this location before opening.
			 * 
			 * Path is <dataDir of package> + /databases/ + <Database Name>
			 */
			return new StringBuilder().append(
					mContext.getPackageManager()
							.getPackageInfo(mContext.getPackageName(), 0).applicationInfo.dataDir)
					.append("/databases/").append(DATABASE_NAME).toString();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Returned only when the package lookup fails; open() would then get a null path.
		return null;
	}

	private void open() throws SQLException {
		String db_path = getDbFilePath();
		db = SQLiteDatabase
				.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
	}

	@Override
	protected void finalize() throws Throwable {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	public Set<BikeLane> getLanes(LatLngBounds bounds) {
		Set<BikeLane> bikeLanes = new HashSet<BikeLane>();
		StringBuilder query = new StringBuilder();
		query.append("select * from ").append(BIKELANES_TABLE_NAME);
		// A lane matches when either endpoint lies strictly inside the bounds, so a lane crossing
		// the view with both ends outside is not returned.
		query.append(" WHERE (").append(COLUMN_SLAT + " > ")
				.append(bounds.southwest.latitude).append(" AND ")
				.append(COLUMN_SLAT + " < ").append(bounds.northeast.latitude)
				.append(" AND ").append(COLUMN_SLNG + " > ")
				.append(bounds.southwest.longitude).append(" AND ")
				.append(COLUMN_SLNG + " < ").append(bounds.northeast.longitude)
				.append(")");
		query.append(" OR (").append(COLUMN_ELAT + " > ")
				.append(bounds.southwest.latitude).append(" AND ")
				.append(COLUMN_ELAT + " < ").append(bounds.northeast.latitude)
				.append(" AND ").append(COLUMN_ELNG + " > ")
				.append(bounds.southwest.longitude).append(" AND ")
				.append(COLUMN_ELNG + " < ").append(bounds.northeast.longitude)
				.append(")");
		Cursor cursor = db.rawQuery(query.toString(), null);
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop body
		// never runs.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			BikeLane bikeLane = cursorToBikeLane(cursor);
			bikeLanes.add(bikeLane);
			cursor.moveToNext();
		}
		cursor.close();
		return bikeLanes;
	}
}
