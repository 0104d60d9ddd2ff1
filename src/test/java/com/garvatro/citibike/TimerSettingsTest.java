/*
 * Robolectric tests that drive MainActivity's timer screen, and one test of the settings screen,
 * through real clicks and dialogs. Each test starts from an activity that AppHarness has launched,
 * and `settle()` is called after each screen switch so that the new content is in place before its
 * views are looked up. A restart of the app is imitated with `AppHarness.prepare()` followed by
 * `launch()`, which replaces the `activity` field. Tests of a ride in progress first write
 * START_TIME and TIMER_TIME into the settings preferences. Time is moved by sleeping on the real
 * clock and then idling the main looper, because the timer reads both.
 */
package com.garvatro.citibike;

import static com.garvatro.citibike.AppHarness.map;
import static com.garvatro.citibike.AppHarness.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TimerSettingsTest {
    /**
     * Reassigned after every relaunch, so helpers always reach the newest activity and never the
     * one from before the restart.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = AppHarness.launchAccepted();
    }

    /**
     * Without the settle, the timer's views may not be attached yet, and findViewById would return
     * null for them.
     */
    private void openTimer() {
        activity.findViewById(R.id.menu_button_timer).performClick();
        settle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs whatever the main looper has scheduled within the duration, such as the timer's
     * periodic display updates.
     */
    private void pass(Duration time) {
        shadowOf(activity.getMainLooper()).idleFor(time);
    }

    /**
     * Opens the picker dialog from the alarm label, sets the hour and minute, and confirms. The
     * picker is returned so that a test can read what the app put back into it after refusing a
     * value.
     */
    private TimePicker setAlarm(int hours, int minutes) {
        activity.findViewById(R.id.timerAlarmSetting).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        TimePicker picker = (TimePicker) dialog.findViewById(R.id.timer_dialog_picker);
        picker.setCurrentHour(hours);
        picker.setCurrentMinute(minutes);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return picker;
    }

    @Test
    public void timerOpensFromTheMenuTheActionBarAndTheShowTimerIntent() {
        openTimer();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_container).getVisibility());
        assertNotNull(activity.findViewById(R.id.timerStartButton));
        activity.switchContent(R.id.menu_button_map);
        settle();
        activity.findViewById(R.id.actionTimerDisplay).performClick();
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_container).getVisibility());
        activity.switchContent(R.id.menu_button_map);
        settle();
        AppHarness.controller.newIntent(new Intent(activity, MainActivity.class).putExtra(MainActivity.SHOW_TIMER, true));
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_container).getVisibility());
    }

    /**
     * The timer reads the wall clock, which Robolectric does not fake: a ride that started
     * earlier is one whose start time the timer saved earlier.
     */
    private void relaunchWithRideStarted(Duration ago, int alarmMinutes) throws Exception {
        // commit writes synchronously, so both values are stored before the relaunch reads them.
        // TIMER_TIME is the alarm length in minutes.
        activity.getSharedPreferences(SettingsFragment.SETTINGS_PREFS, 0).edit()
                .putLong("START_TIME", System.currentTimeMillis() - ago.toMillis())
                .putInt("TIMER_TIME", alarmMinutes).commit();
        AppHarness.prepare();
        activity = AppHarness.launch();
        openTimer();
    }

    @Test
    public void startStopResetCycleAndBothDisplaysTick() throws Exception {
        openTimer();
        // Starting hides Start and shows Stop. After one second, the large display reads "00:01"
        // and the action-bar display reads "0:01", two different formats for the same elapsed
        // time.
        activity.findViewById(R.id.timerStartButton).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.timerStartButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timerStopButton).getVisibility());
        passASecond();
        assertEquals("00:01", text(R.id.largeTimerDisplay));
        assertEquals("0:01", text(R.id.actionTimerDisplay));
        activity.findViewById(R.id.timerStopButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timerResetButton).getVisibility());
        activity.findViewById(R.id.timerResetButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timerStartButton).getVisibility());
        assertEquals("00:00", text(R.id.largeTimerDisplay));
    }

    @Test
    public void rideInProgressResumesAfterRestartAndShowsHours() throws Exception {
        openTimer();
        // The ride is started before the relaunch, and the relaunch then overwrites its saved
        // start time. 3665 s is 1 h 1 min 5 s, so both displays switch to the hour format
        // "1:01:05".
        activity.findViewById(R.id.timerStartButton).performClick();
        relaunchWithRideStarted(Duration.ofSeconds(3665), 120);
        assertEquals("1:01:05", text(R.id.largeTimerDisplay));
        assertEquals("1:01:05", text(R.id.actionTimerDisplay));
    }

    /**
     * Only RTC_WAKEUP alarms in the shadow AlarmManager are counted as ride reminders. Alarms of
     * any other type are ignored.
     */
    private int reminderAlarms() {
        int count = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            count += alarm.type == AlarmManager.RTC_WAKEUP ? 1 : 0;
        }
        return count;
    }

    @Test
    public void aRideResumedAfterARestartKeepsItsRemindersUntilStopped() throws Exception {
        openTimer();
        activity.findViewById(R.id.timerStartButton).performClick();
        AppHarness.prepare();
        activity = AppHarness.launch();
        openTimer();
        // The resumed ride still has two reminder alarms scheduled, and stopping it cancels both.
        assertEquals(2, reminderAlarms());
        activity.findViewById(R.id.timerStartButton).performClick();
        activity.findViewById(R.id.timerStopButton).performClick();
        assertEquals(0, reminderAlarms());
    }

    @Test
    public void alarmOfTenHoursOrMoreIsRefusedAndThePickerPutBack() {
        openTimer();
        // 10:05 is refused with the ten-hour message, and the picker is reset to 0:25, the default
        // alarm. The later pick of 0:45 is accepted, which updates both the label and the
        // listener's timer time.
        TimePicker picker = setAlarm(10, 5);
        assertEquals(activity.getString(R.string.timer_alarm_10hour_dialog_message), AppHarness.alertMessage());
        assertEquals(0, (int) picker.getCurrentHour());
        assertEquals(25, (int) picker.getCurrentMinute());
        setAlarm(0, 45);
        assertEquals("45 Mins", text(R.id.timerAlarmSetting));
        assertEquals(45, activity.getBikeTimerListener().getTimerTime());
    }

    @Test
    public void defaultAlarmFollowsMembershipUntilTheUserPicksOne() {
        openTimer();
        // With no alarm picked, the default follows the membership: 25 minutes at first and 40
        // after choosing annual. Once the user has picked 30 minutes, a later change to 7-day
        // membership leaves the alarm at 30.
        assertEquals("25 Mins", text(R.id.timerAlarmSetting));
        assertEquals(25, activity.getBikeTimerListener().getTimerTime());
        activity.findViewById(R.id.menu_button_settings).performClick();
        settle();
        activity.findViewById(R.id.button_membership_annual).performClick();
        openTimer();
        assertEquals("40 Mins", text(R.id.timerAlarmSetting));
        assertEquals(40, activity.getBikeTimerListener().getTimerTime());
        setAlarm(0, 30);
        activity.findViewById(R.id.menu_button_settings).performClick();
        settle();
        activity.findViewById(R.id.button_membership_7day).performClick();
        openTimer();
        assertEquals("30 Mins", text(R.id.timerAlarmSetting));
    }

    /** Lets a second of the wall clock and of the main looper pass with the timer screen open. */
    private void passASecond() throws InterruptedException {
        // The 100 ms beyond a second make sure the wall clock has advanced a whole second before
        // the looper runs the tick that reads it.
        Thread.sleep(1100);
        pass(Duration.ofSeconds(1));
    }

    private void passUntilAnAlert() throws InterruptedException {
        // Waits at most eight seconds and stops as soon as any alert is up.
        for (int i = 0; i < 8 && AppHarness.alertMessage() == null; i++) {
            passASecond();
        }
    }

    @Test
    public void alarmLengthPassingShowsTheDoneDialog() throws Exception {
        // A 25-minute alarm on a ride started 24:56 ago is due in about 4 s, well inside the
        // eight-second wait.
        relaunchWithRideStarted(Duration.ofMinutes(25).minusSeconds(4), 25);
        assertNull(AppHarness.alertMessage());
        passUntilAnAlert();
        assertEquals(activity.getString(R.string.timer_alert_dialog_done), AppHarness.alertMessage());
    }

    @Test
    public void theMaximumStopsTheTimerWithItsDialog() throws Exception {
        relaunchWithRideStarted(Duration.ofMillis(BikeTimer.MAX_TIME).minusSeconds(4), 600);
        // Four seconds short of the maximum, the display reads 9:59:5x, and the Start button shows
        // even though the saved start time is still counting.
        assertTrue(text(R.id.largeTimerDisplay).startsWith("9:59:5"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timerStartButton).getVisibility());
        passUntilAnAlert();
        assertEquals(activity.getString(R.string.timer_alert_dialog_max), AppHarness.alertMessage());
        // On reaching the maximum, the display stays at "9:59:59" and only Reset is offered.
        assertEquals("9:59:59", text(R.id.largeTimerDisplay));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timerResetButton).getVisibility());
    }

    @Test
    public void alarmNotificationIsPostedOnlyWhileTheAppIsNotVisible() throws Exception {
        openTimer();
        activity.findViewById(R.id.timerStartButton).performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm done = null;
        // The earliest RTC_WAKEUP alarm is taken to be the done reminder, which is fired directly
        // through its PendingIntent below.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.type == AlarmManager.RTC_WAKEUP && (done == null || alarm.triggerAtTime < done.triggerAtTime)) {
                done = alarm;
            }
        }
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        done.operation.send();
        settle();
        // While the activity is resumed, firing the reminder posts no notification. After a pause,
        // the same firing posts exactly one, with the reminder title.
        assertEquals(0, shadowOf(notifications).size());
        AppHarness.controller.pause();
        done.operation.send();
        settle();
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("Citi Bike Reminder", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
    }

    @Test
    public void settingsTogglePersistAndApply() throws Exception {
        activity.findViewById(R.id.menu_button_settings).performClick();
        settle();
        Button km = (Button) activity.findViewById(R.id.button_distance_km);
        // A selected toggle shows the toggle_on_text colour. Turning 3D off both flattens the
        // camera tilt to 0 and disables tilt gestures.
        km.performClick();
        assertEquals(activity.getResources().getColor(R.color.toggle_on_text), km.getCurrentTextColor());
        activity.findViewById(R.id.button_threed_off).performClick();
        assertEquals(0f, map(activity).getCameraPosition().tilt, 0f);
        assertFalse(map(activity).getUiSettings().isTiltGesturesEnabled());
        activity.findViewById(R.id.menu_button_stations).performClick();
        settle();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The row at position 1 is read, and its distance is shown in km after the toggle, as
        // "0.1".
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("km", ((TextView) row.findViewById(R.id.placeRow_distanceUnit)).getText().toString());
        assertEquals("0.1", ((TextView) row.findViewById(R.id.placeRow_distance)).getText().toString());
        // After the relaunch, the disabled tilt and the selected toggles are still in effect,
        // which shows that they were persisted.
        AppHarness.prepare();
        activity = AppHarness.launch();
        assertFalse(map(activity).getUiSettings().isTiltGesturesEnabled());
        activity.findViewById(R.id.menu_button_settings).performClick();
        settle();
        assertEquals(activity.getResources().getColor(R.color.toggle_on_text),
                ((Button) activity.findViewById(R.id.button_threed_off)).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.toggle_on_text),
                ((Button) activity.findViewById(R.id.button_membership_7day)).getCurrentTextColor());
    }
}
