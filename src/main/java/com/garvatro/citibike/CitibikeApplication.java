/*
 * Keeps a static reference to the application object, set in onCreate, so getInstance returns null
 * before that. Also sets the default analytics tracker and holds a visibility flag that other code
 * sets and reads.
 */
package com.garvatro.citibike;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class CitibikeApplication extends Application {

	public static final boolean PROD_MODE = true;
	private static CitibikeApplication mInstance;
	private boolean mVisible;

	public static CitibikeApplication getInstance() {
		return mInstance;
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] netInfo = cm.getAllNetworkInfo();
			if (netInfo != null) {
				for (int i = 0; i < netInfo.length; i++) {
					// A single network in the CONNECTED state is enough to count as online.
					if (netInfo[i].getState() == NetworkInfo.State.CONNECTED)
						return true;
				}
				return false;
			}
		}
		// A missing connectivity manager or a null network list counts as offline.
		return false;
	}

	public boolean isVisible() {
		return mVisible;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
		Tracker t = ga.getTracker("UA-00000000-0");
		ga.setDefaultTracker(t);
		EasyTracker.getInstance().setContext(this);
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

}
