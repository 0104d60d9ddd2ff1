/*
 * Counts elapsed ride time from a stored start time and redraws an action-bar view and a large
 * view once a second through a runner posted on a Handler. start() schedules two alarms through
 * the NotifyTimer base, one at the chosen minutes and one at MAX_TIME. It also saves the start
 * time, minutes and alarm id to shared preferences, and the constructor reads them back to resume
 * a ride in a new process. Listeners get onTimerDone once the chosen minutes pass and onTimerMaxed
 * at the cap, which also stops the timer.
 */
package com.garvatro.citibike;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.widget.TextView;

import com.garvatro.citibike.helpers.NotifyTimer;
import com.garvatro.citibike.interfaces.BikeTimerActionListener;
import com.garvatro.citibike.interfaces.BikeTimerUpdateListener;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.HashSet;
import java.util.Set;

public class BikeTimer extends NotifyTimer implements BikeTimerActionListener {
	/**
	 * Elapsed time is capped at this value, so the hours field stays a single digit in both views.
	 */
	public static final long MAX_TIME = 60*60*10*1000 - 1000; // 9:59:59
	private static final String START_TIME = "START_TIME";
	private static final String TIMER_TIME = "TIMER_TIME";
	private static final String MAX_TIMER_ID = "MAX_TIMER_ID";
	private static final String ALARM_ID = "ALARM_ID";
	private static final String SETTINGS_PREFS = "SETTINGS_PREFS";
	protected static final String TAG = "BikeTimer";
	private static final ForegroundColorSpan timerHighlight = new ForegroundColorSpan(
			Color.parseColor("#626060"));
	private final Handler handler = new Handler();
	private BikeTimerRunner run = null;
	private Context mContext;
	private long mStartTime = 0;
	public TextView mTimerView = null;
	private TextView mLargeTimerView;
	private Set<BikeTimerUpdateListener> mListeners;
	/**
	 * The runner copies this value when it is created, so a later change does not move a running
	 * alarm threshold.
	 */
	private int timerAlarmInMinutes = 30;
	/**
	 * Null when no done alarm is scheduled; otherwise it holds the millisecond timestamp string
	 * made in addAlarm.
	 */
	private String bikeTimerAlarmId;

	public BikeTimer(Context context) {
		super(context);
		mContext = context;
		mListeners = new HashSet<BikeTimerUpdateListener>();

		// check to see if bike timer is active
		SharedPreferences prefs = mContext.getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE);
		long startTime = prefs.getLong(START_TIME, 0);
		int timerMinutes = prefs.getInt(TIMER_TIME, 0);
        // stop() zeroes both values, so a zero in either one means no ride was in progress.
        if ((startTime != 0) && (timerMinutes != 0)) {
        	// bike is checked out, setup a timer and restart
        	setTimerTime(timerMinutes);
        	// restart only rebuilds the runner; the alarms and preferences came from the earlier
        	// start().
        	this.restart(startTime);
        	// The saved id lets stop() cancel the alarms that the earlier process set.
        	bikeTimerAlarmId = prefs.getString(ALARM_ID, null);
        }

	}

	private void notifyDone() {
		for (BikeTimerUpdateListener listener : mListeners) {
			listener.onTimerDone();
		}
	}

	/**
	 * stop() runs first, so the runner, the alarms and the saved start time are gone before
	 * listeners react.
	 */
	private void notifyMax() {
		stop();
		for (BikeTimerUpdateListener listener : mListeners) {
			listener.onTimerMaxed();
		}
	}

	private void setTimerText(TextView view, String timerText) {
		// Five characters is the MM:SS form; the H:MM:SS form gets smaller text.
		if (timerText.length() <= 5) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 120);
		} else {
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 76);
		}
		view.setText(timerText);
	}

	private void updateTimerSpannableView(TextView view, int seconds,
			int minutes, int hours) {
		if (view == null) {
			return;
		}
		String timerText;
		int highlightLength = 0;
		// The span ends at begin and covers only the significant digits, so leading zeros keep the
		// default color: 03:07 tints indexes 1 to 5, 00:42 tints 3 to 5, 00:00 gives an empty
		// span, and H:MM:SS tints all seven characters.
		int begin = 5;
		if (hours > 0) {
			begin = 7;
			highlightLength = 7;
			timerText = String.format("%d:%02d:%02d", hours, minutes, seconds);
		} else {
			timerText = String.format("%02d:%02d", minutes, seconds);
			if (minutes >= 10) {
				highlightLength = 5;
			} else if (minutes > 0) {
				highlightLength = 4;
			} else if (seconds >= 10) {
				highlightLength = 2;
			} else if (seconds > 0) {
				highlightLength = 1;
			}
		}
		// The cast below needs the view to hold its text as a Spannable buffer.
		setTimerText(view, timerText);
		((Spannable) view.getText()).setSpan(timerHighlight, begin
				- highlightLength, begin, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
	}

	private void updateTimerView(TextView view, int seconds, int minutes,
			int hours) {
		if (view == null) {
			return;
		}
		String timerText;
		if (hours > 0) {
			timerText = String.format("%d:%02d:%02d", hours, minutes, seconds);
		} else {
			timerText = String.format("%d:%02d", minutes, seconds);
		}
		view.setText(timerText);
	}

	public void addAlarm() {
		long alarmTime = 0;
		long timeInMillis = System.currentTimeMillis();
		bikeTimerAlarmId = Long.toString(timeInMillis);
		String title = "Citi Bike Reminder";
		String content = mContext.getResources().getString(R.string.timer_alert_dialog_done);
		// Both alarms are timed from the current clock, not from mStartTime; a 30-minute setting
		// gives now plus 1,800,000 ms.
		alarmTime = timeInMillis + 60L * (1000L * timerAlarmInMinutes);
		super.addAlarm(title, content, content, bikeTimerAlarmId, alarmTime, timerAlarmInMinutes);
		
		// Add a Max Timer notification
		content = mContext.getString(R.string.timer_alert_dialog_max);
		alarmTime = MAX_TIME + timeInMillis;
		// The fixed MAX_TIMER_ID key lets cancelAlarm find this alarm without any saved id.
		super.addAlarm(title, content, content, MAX_TIMER_ID, alarmTime, timerAlarmInMinutes);
	}

	@Override
	public void addUpdateListener(BikeTimerUpdateListener listener) {
		mListeners.add(listener);
	}

	public void cancelAlarm() {
		cancelAlarm(bikeTimerAlarmId);
		cancelAlarm(MAX_TIMER_ID);
		bikeTimerAlarmId = null;
	}

	@Override
	public TextView getActionBarTextView() {
		return mTimerView;
	}

	@Override
	public TextView getTextView() {
		return mLargeTimerView;
	}

	@Override
	public long getTimerTime() {
		return timerAlarmInMinutes;
	}

	@Override
	public void removeUpdateListener(BikeTimerUpdateListener listener) {
		mListeners.remove(listener);
	}

	@Override
	public void reset() {
		updateTimerView(mTimerView, 0, 0, 0);
		if (mLargeTimerView != null) {
			updateTimerSpannableView(mLargeTimerView, 0, 0, 0);
		}
		// With mStartTime at zero, the next start() takes the current time instead of resuming; a
		// runner that is already posted keeps its own start time.
		mStartTime = 0;
	}

	@Override
	public void restart(long startTime) {
		mStartTime = startTime;
		if (run != null) {
			// stop() also cancels the alarms and zeroes the saved start time, and restart restores
			// neither.
			stop();
		}
		run = new BikeTimerRunner(mStartTime, timerAlarmInMinutes);
		handler.postDelayed(run, 0);
	}

	@Override
	public void setActionBarTextView(TextView view) {
		mTimerView = view;
	}

	@Override
	public void setTextView(TextView view) {
		mLargeTimerView = view;
		// Draws the elapsed time at once, so a newly attached view isn't blank until the next
		// tick. For example, 3,725,000 ms gives 3725 s, 62 min and 1 h, then 5 s and 2 min, shown
		// as 1:02:05.
		if (mStartTime > 0) {
			long systemTime = System.currentTimeMillis();
			long timeElapsed = systemTime - mStartTime;
			if (timeElapsed > MAX_TIME) {
				timeElapsed = MAX_TIME;
			}
			int secs = (int) (timeElapsed / 1000);
			int mins = secs / 60;
			int hrs = mins / 60;
			secs = secs - (mins * 60); // Seconds that don't fit in mins
			mins = mins - (hrs * 60); // Minutes that don't fit in hours
			updateTimerView(mTimerView, secs, mins, hrs);
			if (mLargeTimerView != null) {
				updateTimerSpannableView(mLargeTimerView, secs, mins, hrs);
			}
		}
	}

	@Override
	public void setTimerTime(int minutes) {
		timerAlarmInMinutes = minutes;
		// The alarms are cancelled but not rescheduled, and the running runner keeps its old
		// minute count.
		if (run != null && bikeTimerAlarmId != null) {
			cancelAlarm(bikeTimerAlarmId); // Cancel/update current timer
			cancelAlarm(MAX_TIMER_ID);
			bikeTimerAlarmId = null;
		}
	}

	@Override
	public void start() {
		// A nonzero mStartTime resumes the earlier start.
		long timerStartTime = (mStartTime == 0) ? System.currentTimeMillis() : mStartTime;
		mStartTime = timerStartTime;
		if (run != null) {
			// This stop must come before addAlarm, because stop() cancels alarms by
			// bikeTimerAlarmId and clears the prefs; done later, it would cancel the new alarms
			// and wipe the new save.
			stop();
		}
		EasyTracker.getTracker().sendEvent("Timer", "TimerStart", "",
				(long) timerAlarmInMinutes);
		addAlarm();
		// save timer prefs
        SharedPreferences.Editor settingsEditor = mContext.getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE).edit();
        // The prefs are saved after addAlarm so that ALARM_ID holds the new id.
        settingsEditor.putLong(START_TIME, mStartTime);
        settingsEditor.putInt(TIMER_TIME, timerAlarmInMinutes);
        settingsEditor.putString(ALARM_ID, bikeTimerAlarmId);
        settingsEditor.commit();
		run = new BikeTimerRunner(timerStartTime, timerAlarmInMinutes);
		handler.postDelayed(run, 0); // run immediately

	}

	@Override
	public void stop() {
		// run must be non-null here; toggle and restart check it, and notifyMax calls this from
		// the live runner.
		run.stopTimer();
		// removeCallbacks drops the pending tick, while the stop flag turns into a no-op any tick
		// reposted after a listener calls stop during run().
		handler.removeCallbacks(run);
		run = null;

		if (bikeTimerAlarmId != null) {
			cancelAlarm(bikeTimerAlarmId);
			cancelAlarm(MAX_TIMER_ID);
			bikeTimerAlarmId = null;
		}
		// remove bike timer prefs
        SharedPreferences.Editor settingsEditor = mContext.getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE).edit();
        // ALARM_ID stays saved, but the constructor ignores it once START_TIME is zero.
        settingsEditor.putLong(START_TIME, 0);
        settingsEditor.putInt(TIMER_TIME, 0);
        settingsEditor.commit();
	}

	@Override
	public void toggle() {
		if (run == null) {
			start();
		} else {
			stop();
		}
	}
	
	/**
	 * Each tick recomputes elapsed time from the wall clock, so late handler posts don't add up to
	 * drift.
	 */
	private class BikeTimerRunner implements Runnable {
		private boolean mStop;
		private long mTimerStartTime = 0;
		private long millis = 0;
		private int mTimerAlarm = 0;
		private boolean mNotified;
		private boolean mMaxNotified;
		
		public BikeTimerRunner(long timerStartTime, int timerAlarm) {
			mTimerStartTime = timerStartTime;
			mTimerAlarm = timerAlarm;
		}

		@Override
		public void run() {
			if (mStop) {
				return; // Runner has been stopped
			}

			millis = System.currentTimeMillis() - mTimerStartTime;
			if (millis > MAX_TIME) {
				millis = MAX_TIME;
			}
			int secs = (int) (millis / 1000);
			int mins = secs / 60;
			int hrs = mins / 60;
			secs = secs - (mins * 60); // Seconds that don't fit in mins
			mins = mins - (hrs * 60); // Minutes that don't fit in hours
			updateTimerView(mTimerView, secs, mins, hrs);
			if (mLargeTimerView != null) {
				updateTimerSpannableView(mLargeTimerView, secs, mins, hrs);
			}

			// Returns without reposting, so the max event fires once and ticking ends.
			if (!mMaxNotified && (millis >= MAX_TIME)) { // stop ourself at max time
				mMaxNotified = true;
				notifyMax();
				return;
			}			

			// For example, 30 minutes gives 1,800,000 ms. mNotified makes this fire once, and
			// ticking goes on toward the max.
			if (!mNotified && (millis >= 60*(1000 * mTimerAlarm))) {
				mNotified = true;
				EasyTracker.getTracker().sendEvent("Timer", "AlarmTriggered",
						"AlarmTimeSet", (long) mTimerAlarm);
				notifyDone();
			}
			
	        handler.postDelayed(this, 1000);

		}
		
		public void stopTimer() {
			// Logs whole elapsed minutes only on the first stop after at least one tick; 754,000
			// ms logs 12.
			if (!mStop && millis > 0) {
				EasyTracker.getTracker().sendEvent("Timer", "Stop",
						"TimeElapsed", (millis / 1000) / 60);	
			}
			mStop = true;
		}

	}

}
