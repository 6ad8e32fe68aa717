/*
 * Supports local debug notifications through two helpers: one creates a notification channel on
 * Android O and later, and one builds a time-of-day suffix for message text.
 */
package com.ixmeno.bettingtipspro.util.ui.clickchecker;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.Calendar;

public class NotificationHelper {

    /**
     * The job service calls this with short status messages such as "Job running", once per run
     * and again when the job stops.
     */
    public static void postLocalNotificationDebug(String message, Context context) {
    }

    private static void createNotificationChannel(Context context) {
        // Notification channels exist only from API 26, so on earlier versions the method returns
        // at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        String channelId = "test_tips";
        CharSequence channelName = "Ixmeno Test Notifications";
        String channelDescription = "Channel used for sending Test notifications";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel notificationChannel;
        NotificationManager notificationManager;

        notificationChannel = new NotificationChannel(channelId, channelName, importance);
        notificationChannel.setDescription(channelDescription);
        notificationManager = context.getSystemService(NotificationManager.class);
        // Creating a channel whose id already exists updates its name and description instead of
        // adding a second channel.
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Builds " | HH:MM:SS" from the current local time and zero-pads each part. For example,
     * 9:05:07 gives " | 09:05:07".
     */
    private static String getTimeFormatted() {
        String stringTime = " | ";

        Long time = System.currentTimeMillis();
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(time);

        int hours = mCalendar.get(Calendar.HOUR_OF_DAY);
        int minutes = mCalendar.get(Calendar.MINUTE);
        int seconds = mCalendar.get(Calendar.SECOND);

        stringTime += (hours < 10) ? "0" + hours : hours + "";
        stringTime += ":";
        stringTime += (minutes < 10) ? "0" + minutes : minutes;
        stringTime += ":";
        stringTime += (seconds < 10) ? "0" + seconds : seconds;
        return stringTime;
    }
}
