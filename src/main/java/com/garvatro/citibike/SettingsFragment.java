/*
 * Shows three two-button toggles (membership, distance unit and 3D map mode) and keeps each one as
 * a boolean in the SETTINGS_PREFS shared preferences. onResume reads the stored values into the
 * settings array, using the true defaults when a key is missing, and repaints every pair through
 * updateToggle. A press on either button of a pair flips the stored value, repaints that pair,
 * writes it back and sends an analytics event whose value is 1 for true and 0 for false.
 * TimerFragment reads the membership key with the same default.
 */
package com.garvatro.citibike;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.garvatro.citibike.helpers.ViewHelper;
import com.google.analytics.tracking.android.EasyTracker;

public class SettingsFragment extends Fragment implements OnClickListener {
	protected static final String TAG = "SettingsFragment";
	
	public static final String SETTINGS_PREFS = "SETTINGS_PREFS";
	public static final String MEMBERSHIP_IS_7DAY = "MEMBERSHIP_IS_7DAY";
	public static final String DISTANCE_IN_MILES = "DISTANCE_IN_MILES";
	public static final String THREED_MODE_ON = "THREED_MODE_ON";
	
	/**
	 * These are indexes into the settings array, one slot for each of the three stored values.
	 */
	public static int SETTINGS_MEMBERSHIP = 0; 
	public static int SETTINGS_DISTANCE = 1;
	public static int SETTINGS_THREED = 2;
	
	/**
	 * These say what true and false mean for each key. The true constants also act as defaults for
	 * keys never written, so a fresh install shows 7-day, miles and 3D on.
	 */
	public static boolean MEMBERSHIP_7DAY = true;
	public static boolean MEMBERSHIP_ANNUAL = false;
	public static boolean DISTANCE_MI = true;
	public static boolean DISTANCE_KM = false;
	public static boolean THREED_ON = true;
	public static boolean THREED_OFF = false;
	
	/**
	 * This holds the in-memory copy of the three stored values: updateSettings fills it and
	 * onClick flips it. It matches the preferences only after onResume has run.
	 */
	private boolean settings[] = new boolean[3]; 

	public SettingsFragment() {
	}
	
	/**
	 * When button1State is true, the first button gets the left-on look and the second gets the
	 * right-off look, and the reverse when it is false. The buttons are found through the
	 * activity, so the fragment's view must already be attached.
	 */
	private void updateToggle(int button1, int button2, boolean button1State) {
		Button toggle1 = (Button)getActivity().findViewById(button1);
		Button toggle2 = (Button)getActivity().findViewById(button2);
		
		Drawable newBackground1, newBackground2;
		int newText1Color, newText2Color;
		if (button1State) {
			// First button is selected, so toggle it "on"
			newBackground1 = getActivity().getResources().getDrawable(R.drawable.toggle_left_on);
			newBackground2 = getActivity().getResources().getDrawable(R.drawable.toggle_right_off);
			newText1Color = getResources().getColor(R.color.toggle_on_text);
			newText2Color = getResources().getColor(R.color.toggle_off_text);

		} else {
			newBackground1 = getActivity().getResources().getDrawable(R.drawable.toggle_left_off);
			newBackground2 = getActivity().getResources().getDrawable(R.drawable.toggle_right_on);
			newText1Color = getResources().getColor(R.color.toggle_off_text);
			newText2Color = getResources().getColor(R.color.toggle_on_text);
		}
		
		ViewHelper.setBackground(toggle1, newBackground1);
		toggle1.setTextColor(newText1Color);
		ViewHelper.setBackground(toggle2, newBackground2);
		toggle2.setTextColor(newText2Color);
	}

	@Override
	public void onClick(View view) {
		String event_text;
		long event_value;
		String key;
		// An editor is opened on every click, but only a matching branch below writes and commits.
		SharedPreferences.Editor editor = getActivity().getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE).edit();

		// Both ids of a pair fall through to the same branch, so the value is flipped rather than
		// set from the button pressed. For example, if membership is stored as true, a press turns
		// it false, paints the annual button as on, writes false and reports the annual label with
		// value 0.
		switch (view.getId()) {
		case R.id.button_membership_7day:
		case R.id.button_membership_annual:
			key = MEMBERSHIP_IS_7DAY;
			settings[SETTINGS_MEMBERSHIP] = (settings[SETTINGS_MEMBERSHIP]) ? false : true;
			updateToggle(R.id.button_membership_7day, R.id.button_membership_annual, settings[SETTINGS_MEMBERSHIP]);
			editor.putBoolean(key, settings[SETTINGS_MEMBERSHIP]);
			// commit writes before returning; its success result is not checked.
			editor.commit();
			
			// Analytics tracking
			event_text = (settings[SETTINGS_MEMBERSHIP]) ?
					getString(R.string.settings_membership_day) : getString(R.string.settings_membership_annual);
			event_value = (settings[SETTINGS_MEMBERSHIP]) ? 1 : 0;
			EasyTracker.getTracker().sendEvent("Settings-Membership", "Modify", event_text, event_value);
			
			break;
		case R.id.button_distance_mi:
		case R.id.button_distance_km:
			key = DISTANCE_IN_MILES;
			settings[SETTINGS_DISTANCE] = (settings[SETTINGS_DISTANCE]) ? false : true;
			updateToggle(R.id.button_distance_mi, R.id.button_distance_km, settings[SETTINGS_DISTANCE]);
			editor.putBoolean(key, settings[SETTINGS_DISTANCE]);
			editor.commit();

			// Analytics tracking
			event_text = (settings[SETTINGS_DISTANCE]) ?
					getString(R.string.settings_distance_mi) : getString(R.string.settings_distance_km);
			event_value = (settings[SETTINGS_DISTANCE]) ? 1 : 0;
			EasyTracker.getTracker().sendEvent("Settings-Distance", "Modify", event_text, event_value);

			break;
		case R.id.button_threed_on:
		case R.id.button_threed_off:
			// This branch also casts the host activity to MainActivity and switches the map's 3D
			// mode to the new value.
			key = THREED_MODE_ON;
			settings[SETTINGS_THREED] = (settings[SETTINGS_THREED]) ? false : true;
			updateToggle(R.id.button_threed_on, R.id.button_threed_off, settings[SETTINGS_THREED]);
			editor.putBoolean(key, settings[SETTINGS_THREED]);
			editor.commit();

			// 3Dify the map!
			((MainActivity)getActivity()).enableThreedMode(settings[SETTINGS_THREED]);

			// Analytics tracking
			event_text = (settings[SETTINGS_THREED]) ?
					getString(R.string.settings_threed_on) : getString(R.string.settings_threed_off);
			event_value = (settings[SETTINGS_THREED]) ? 1 : 0;
			EasyTracker.getTracker().sendEvent("Settings-3D", "Modify", event_text, event_value);

			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.settings, container, false);
		// This fragment is passed as the OnClickListener together with the settings_main group.
		// onClick acts only on the six toggle ids and ignores any others.
		ViewHelper.setButtonClickHandler(this, (ViewGroup)rootView.findViewById(R.id.settings_main));
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Reloading on every resume picks up values stored while the fragment was away and refills
		// the array of a newly created instance.
		updateSettings();
	}
	
	/**
	 * Each key is read with its default into the array, and then all three pairs are repainted.
	 * This needs an attached activity whose view holds the toggle buttons.
	 */
	public void updateSettings() {
		SharedPreferences settings = getActivity().getSharedPreferences(SETTINGS_PREFS, Activity.MODE_PRIVATE);
		this.settings[SETTINGS_MEMBERSHIP] = settings.getBoolean(MEMBERSHIP_IS_7DAY, MEMBERSHIP_7DAY);
		this.settings[SETTINGS_DISTANCE] = settings.getBoolean(DISTANCE_IN_MILES, DISTANCE_MI);
		this.settings[SETTINGS_THREED] = settings.getBoolean(THREED_MODE_ON, THREED_ON);
		
		updateToggle(R.id.button_membership_7day, R.id.button_membership_annual, this.settings[SETTINGS_MEMBERSHIP]);
		updateToggle(R.id.button_distance_mi, R.id.button_distance_km, this.settings[SETTINGS_DISTANCE]);
		updateToggle(R.id.button_threed_on, R.id.button_threed_off, this.settings[SETTINGS_THREED]);
	}
}
