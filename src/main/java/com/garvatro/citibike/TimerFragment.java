/*
 * Runs the ride timer screen: the start, stop and reset buttons drive a shared
 * BikeTimerActionListener taken from MainActivity, and the alarm label opens a dialog for choosing
 * the alarm length in hours and minutes. The length is kept as timePickerHours and
 * timePickerMinutes and passed to the timer as total minutes. Until the user picks a length, it
 * follows the membership default of 25 minutes for 7-day and 40 for annual. onStart connects the
 * timer to the large display and reapplies that default. On pause, the button visibilities, the
 * alarm length and timeChanged go into the state bundle, so a new view on the same instance can
 * restore them.
 */
package com.garvatro.citibike;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garvatro.citibike.interfaces.BikeTimerActionListener;
import com.garvatro.citibike.interfaces.BikeTimerUpdateListener;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

public class TimerFragment extends Fragment implements BikeTimerUpdateListener {
	protected static final String TAG = "TimerFragment";
	
	/**
	 * This is set in onStart. The button handlers and the dialog's set button use it, so they rely
	 * on onStart having run first.
	 */
	BikeTimerActionListener mBikeTimer = null;
	
	View startButton, stopButton, resetButton;
	TextView alarmAmountView, largeTimerDisplay;

	TimePicker timePicker;
	AlertDialog alarmSetDialog;
	TextView dialogMessage;
	
	/**
	 * defaultPickerMinutes starts at 0, and getDefaultTime returns only 25 or 40, so the first
	 * onStart always sees a changed default. timeChanged marks a length chosen by hand.
	 */
	private int timePickerHours = 0;
	private int timePickerMinutes = 0;
	private int defaultPickerMinutes = 0;
	private boolean timeChanged = false;
	
	/**
	 * This is the last saved bundle, kept on the instance so onCreateView can restore a recreated
	 * view even when the system passes no bundle.
	 */
	Bundle state = null;
	
	public TimerFragment() {
	}

	/**
	 * Returns the default alarm length in minutes, read with the same default as SettingsFragment:
	 * 25 for 7-day and 40 for annual.
	 */
	private int getDefaultTime() { 
		SharedPreferences settings = getActivity().getSharedPreferences(SettingsFragment.SETTINGS_PREFS, Activity.MODE_PRIVATE);
		return (settings.getBoolean(SettingsFragment.MEMBERSHIP_IS_7DAY, SettingsFragment.MEMBERSHIP_7DAY)) ? 25 : 40;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.timer, container, false);
		
		startButton = rootView.findViewById(R.id.timerStartButton);
		stopButton = rootView.findViewById(R.id.timerStopButton);
		resetButton = rootView.findViewById(R.id.timerResetButton);
		alarmAmountView = (TextView)rootView.findViewById(R.id.timerAlarmSetting);
		largeTimerDisplay = (TextView)rootView.findViewById(R.id.largeTimerDisplay);
		
		setTimerStartAction(startButton);
		setTimerStopAction(stopButton);
		setTimerResetAction(resetButton);
		
		// If the system passes no bundle, the one saved in onPause is used, and whichever bundle
		// is used is kept for later restores.
		if (savedInstanceState == null)
			savedInstanceState = state;
		
		state = savedInstanceState;
		
		if (state != null) {
			restoreState(rootView, state);
		}
		else {
			// With no saved state, defaultPickerMinutes is still 0 on the first view, so the label
			// reads 0 Mins until onStart applies the membership default.
			timePickerMinutes = defaultPickerMinutes;
			alarmAmountView.setText(timePickerHours*60 + timePickerMinutes + " Mins");
		}
		
		setTimerAlarmSettingAction(alarmAmountView, (ViewGroup)rootView, inflater);
		// The dialog, its picker and its message view are built once per fragment instance and
		// reused when the view is recreated. The picker opens at the current alarm length.
		if (alarmSetDialog == null) {
			final View dialogView = inflater.inflate(R.layout.timer_dialog, null);
			timePicker = (TimePicker)dialogView.findViewById(R.id.timer_dialog_picker);
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(timePickerHours);
			timePicker.setCurrentMinute(timePickerMinutes);
			
			dialogMessage = (TextView)dialogView.findViewById(R.id.timer_dialog_message);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.timer_dialog_titlebar)
			.setView(dialogView)
			.setPositiveButton(R.string.timer_alarm_set_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					final int hours = timePicker.getCurrentHour();
					final int minutes = timePicker.getCurrentMinute();

					// A length of ten hours or more is refused: the picker goes back to the last
					// accepted length, a notice is shown and nothing else changes. The set button
					// still closes the picker dialog.
					if (hours >= 10) {
						// Too long: put the picker back to the previous alarm time
						timePicker.setCurrentHour(timePickerHours);
						timePicker.setCurrentMinute(timePickerMinutes);
						
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(R.string.timer_alarm_10hour_dialog_title);
						builder.setMessage(R.string.timer_alarm_10hour_dialog_message).setCancelable(false)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
							}
						});
						builder.create().show();
						
						return;
					}
					
					// Update analytics
					Tracker tracker = EasyTracker.getTracker();
					// The event value is the chosen length in minutes; for example, 1 hour 5
					// minutes sends 65.
					tracker.sendEvent("Timer", "Start", "AlarmTimeAdjusted", (long)(minutes + hours*60));

					// Good to go
					timePickerHours = hours;
					timePickerMinutes = minutes;
					// Marking the length as user-chosen stops onStart from replacing it with the
					// membership default.
					timeChanged = true;
					// The int sum is worked out before the text is appended, so 1 hour 5 minutes
					// gives 60 + 5 = 65 and shows 65 Mins.
					alarmAmountView.setText(timePickerHours*60 + timePickerMinutes + " Mins");
					mBikeTimer.setTimerTime(timePickerHours*60 + timePickerMinutes);
					dialog.dismiss();
				}
			})
			.setNegativeButton(android.R.string.cancel, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}
			);
			
			alarmSetDialog = builder.create();
		}
		
		return rootView;
	}
	
	/**
	 * Unregisters from the shared timer so it stops calling back into a destroyed fragment.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (mBikeTimer != null)
			mBikeTimer.removeUpdateListener(this);
	}
	
	public void onPause() {
		super.onPause();
		// Every pause saves into a new bundle, which ends up in the state field that the next
		// onCreateView restores from.
		Bundle saveState = new Bundle();
		onSaveInstanceState(saveState);
	}
	
	public void onSaveInstanceState(Bundle outstate) {
		outstate.putInt("startButtonVisibility", startButton.getVisibility());
		outstate.putInt("stopButtonVisibility", stopButton.getVisibility());
		outstate.putInt("resetButtonVisibility", resetButton.getVisibility());
		outstate.putInt("timePickerHours", timePickerHours);
		outstate.putInt("timePickerMinutes", timePickerMinutes);
		outstate.putBoolean("timeChanged", timeChanged);
		
		super.onSaveInstanceState(outstate);
		
		state = outstate;
	}
	
	public void onStart() {
		super.onStart();
		
		if (mBikeTimer == null) {
			mBikeTimer = ((MainActivity)getActivity()).getBikeTimerListener();
		}
		
		// Each start points the timer at this view's large display and registers this fragment for
		// callbacks; onDestroy removes the registration.
		mBikeTimer.setTextView(largeTimerDisplay);
		
		mBikeTimer.addUpdateListener(this);
	
		// For example, the first start with a 7-day membership compares 25 with the initial 0. If
		// no length was chosen by hand, the label becomes 25 Mins and the timer is set to 25
		// minutes. After a switch to annual, the next start applies 40.
		final int newDefaultTime = getDefaultTime(); 
	
		// Reset the default timer when the membership type changes
		if (newDefaultTime != defaultPickerMinutes) {
			defaultPickerMinutes = newDefaultTime;
			// Don't move the timer if the user has manually specified an alarm time
			if (!timeChanged) {
				timePickerMinutes = defaultPickerMinutes;
				alarmAmountView.setText(timePickerHours*60 + timePickerMinutes + " Mins");
				// A ride resumed with this length keeps its alarms; setTimerTime would drop them.
				if (mBikeTimer.getTimerTime() != timePickerHours*60 + timePickerMinutes)
					mBikeTimer.setTimerTime(timePickerHours*60 + timePickerMinutes);
				// This keeps the picker in step, so the dialog opens at the new default.
				if (timePicker != null) {
					timePicker.setCurrentHour(timePickerHours);
					timePicker.setCurrentMinute(timePickerMinutes);
				}
			}
		}
	}
	
	@Override
	public void onTimerDone() { }
	
	@Override
	public void onTimerMaxed() {
    	// When the timer reaches its limit, only reset is offered, which is the same state the
    	// stop button leaves.
    	stopButton.setVisibility(View.GONE);
    	resetButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Missing keys fall back to the fresh-screen layout (start shown, stop and reset hidden) and
	 * to the current field values.
	 */
	public void restoreState(View rootView, Bundle savedInstanceState) {
		startButton.setVisibility(savedInstanceState.getInt("startButtonVisibility", View.VISIBLE));
		stopButton.setVisibility(savedInstanceState.getInt("stopButtonVisibility", View.GONE));
		resetButton.setVisibility(savedInstanceState.getInt("resetButtonVisibility", View.GONE));
		timePickerHours = savedInstanceState.getInt("timePickerHours", timePickerHours);
		timePickerMinutes = savedInstanceState.getInt("timePickerMinutes", timePickerMinutes);
		timeChanged = savedInstanceState.getBoolean("timeChanged", timeChanged);
		alarmAmountView.setText(timePickerHours*60 + timePickerMinutes + " Mins");
	}
	
	public void setTimerAlarmSettingAction(View alarmSetView, ViewGroup rootView, LayoutInflater inflater) {
		alarmSetView.setOnClickListener(
			new OnClickListener() {
				public void onClick(View view) {
					// Set the dialog text accordingly for annual members
					SharedPreferences settings = getActivity().getSharedPreferences(SettingsFragment.SETTINGS_PREFS, Activity.MODE_PRIVATE);
					// The membership is read on every tap, so the message follows a change made in
					// settings after the dialog was built.
					if (!settings.getBoolean(SettingsFragment.MEMBERSHIP_IS_7DAY, SettingsFragment.MEMBERSHIP_7DAY)) {
						dialogMessage.setText(R.string.timer_dialog_annual_message);
					} else {
						dialogMessage.setText(R.string.timer_dialog_7day_message);
					}

					alarmSetDialog.show();
				}
			}
		);
	}
	
	public void setTimerResetAction(View resetButton) {
		resetButton.setOnClickListener(
				new OnClickListener() {
					public void onClick(View view) {
						// Each handler calls the timer and then swaps the visible button, so the
						// screen goes from start to stop, stop to reset, and reset back to start.
						mBikeTimer.reset();
				    	resetButton.setVisibility(View.GONE);		
				    	startButton.setVisibility(View.VISIBLE);
					}
				}
			);	
	}
	
	public void setTimerStartAction(View startButton) {
		startButton.setOnClickListener(
			new OnClickListener() {
				public void onClick(View view) {
					// Starting swaps start for stop. The parameter here is the same view that
					// onCreateView stored in the startButton field.
					mBikeTimer.start();
					startButton.setVisibility(View.GONE);		
					stopButton.setVisibility(View.VISIBLE);
				}
			}
		);
	}
	
	public void setTimerStopAction(View stopButton) {
		stopButton.setOnClickListener(
			new OnClickListener() {
				public void onClick(View view) {
					mBikeTimer.stop();
			    	stopButton.setVisibility(View.GONE);		
			    	resetButton.setVisibility(View.VISIBLE);
				}
			}
		);	
	}
}
