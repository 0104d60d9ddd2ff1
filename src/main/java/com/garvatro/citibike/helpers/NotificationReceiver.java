/*
 * Turns an alarm broadcast scheduled by NotifyTimer.addAlarm into a system notification, using the
 * ticker, title, subtitle and id extras the alarm carried. Nothing is posted while the application
 * reports itself visible. Tapping the notification reopens MainActivity with SHOW_TIMER set.
 */
package com.garvatro.citibike.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garvatro.citibike.CitibikeApplication;
import com.garvatro.citibike.MainActivity;
import com.garvatro.citibike.R;

public class NotificationReceiver  extends BroadcastReceiver {

    protected static final String TAG = "NotifyReceiver";
    NotificationManager nm;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(TAG, "Push Alert NotificationReceiver received intent.");

        // The alarm fires whether or not the app is open, so this check is what drops it while the
        // user is already looking at the app.
        if (CitibikeApplication.getInstance().isVisible()) {
            return; // Don't notify because the app is open.
        }

        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        int notificationId = 0;

        Bundle bundle = intent.getExtras();
        try {
            // The id arrives as a string extra. If it is absent or not an integer, the error is
            // logged and the notification is posted under id 0.
            notificationId = Integer.parseInt(bundle.getString(NotifyTimer.NOTIFICATION_ID));
        } catch (Exception e) {
            Log.e(TAG, "Unable to process alarm with id: " + bundle.getString(NotifyTimer.NOTIFICATION_ID));
        }

        Intent startAppIntent = new Intent(context, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a MainActivity already at the top of the task
        // rather than stacking a second copy.
        startAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startAppIntent.putExtra(MainActivity.SHOW_TIMER, true);
        PendingIntent intentBack = PendingIntent.getActivity(context, 0, startAppIntent, 0);

        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(bundle.getString(NotifyTimer.ALARM_TICKER))
                .setWhen(System.currentTimeMillis())
                .setContentTitle(bundle.getString(NotifyTimer.ALARM_TITLE))
                .setContentText(bundle.getString(NotifyTimer.ALARM_SUBTITLE))
                .setContentIntent(intentBack)
                .build();

        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.FLAG_AUTO_CANCEL;
        // FLAG_AUTO_CANCEL in flags removes the notification from the shade once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Posting with an id that is already showing replaces that notification rather than adding
        // a second one.
        nm.notify(notificationId, notification);

        Log.i(TAG, "Notification intent handling completed.");


    }

}
