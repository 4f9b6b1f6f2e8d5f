/*
 * Takes a broadcast that carries a ready-built Notification and its id as extras, and posts it
 * through the system NotificationManager.
 */
package jp.co.welrenix.gatsume;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationPublisher extends BroadcastReceiver
{
    public static final String NOTIFICATION_ID = "notification-id";
    public static final String NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Posted when the alarm set by MainActivity.scheduleNotification fires.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        // Posting with an id that is already showing replaces that notification. An intent without
        // the id extra posts under 0.
        notificationManager.notify(id, notification);
    }
}
