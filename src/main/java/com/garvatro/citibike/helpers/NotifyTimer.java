/*
 * Schedules and cancels one-shot wake-up alarms that broadcast to NotificationReceiver, each keyed
 * by a caller-supplied id string. addAlarm and cancelAlarm each rebuild an intent with the id as
 * its action. Because intents that differ only in extras match the same PendingIntent, the action
 * is what ties a cancel to its alarm.
 */
package com.garvatro.citibike.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotifyTimer {

    /**
     * Extra keys that NotificationReceiver reads back from the broadcast intent.
     */
    public static final String ALARM_TITLE = "ALARM_TITLE";
    public static final String ALARM_SUBTITLE = "ALARM_SUBTITLE";
    public static final String ALARM_TICKER = "ALARM_TICKER";
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
    public static final String TIMER_TIME = "TIMER_TIME";

    Context mContext;

    public NotifyTimer(Context context)
    {
        mContext = context;
    }

    private AlarmManager getAlarmManager()
    {
        return (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    public boolean addAlarm(String alarmTitle, String alarmSubtitle, String alarmTicker, String id, long expires, long timerTime)
    {
        Intent intent = new Intent(mContext, NotificationReceiver.class);
        // Without a distinct action, every alarm would share one PendingIntent and each new alarm
        // would overwrite the previous one.
        intent.setAction(id+"");

        intent.putExtra(ALARM_TITLE, alarmTitle);
        intent.putExtra(ALARM_SUBTITLE, (alarmSubtitle));
        intent.putExtra(ALARM_TICKER, (alarmTicker));
        intent.putExtra(NOTIFICATION_ID, (id));
        intent.putExtra(TIMER_TIME, (timerTime));

        // FLAG_CANCEL_CURRENT discards any earlier PendingIntent for this id, so adding the same
        // id again replaces both the extras and the trigger time.
        PendingIntent sender = PendingIntent.getBroadcast(
                mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // RTC_WAKEUP reads expires as wall-clock milliseconds since the epoch and wakes the device
        // to deliver the broadcast once.
        getAlarmManager().set(AlarmManager.RTC_WAKEUP, expires, sender);

        // Always returns true, even when an alarm for this id was already set.
        return true;
    }

    public boolean cancelAlarm(String id)
    {
        Intent intent = new Intent(mContext, NotificationReceiver.class);
        intent.setAction(id+""); // Must set an action so that we can uniquely identify the pending intent.

        PendingIntent sender = PendingIntent.getBroadcast(
                mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Returns true whether or not an alarm with this id was pending.
        getAlarmManager().cancel(sender);

        return true;
    }


}
