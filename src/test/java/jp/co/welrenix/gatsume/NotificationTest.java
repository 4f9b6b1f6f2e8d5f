/*
 * Drives MainActivity's notification scheduling through Robolectric's alarm manager shadow. Two
 * named notifications are scheduled, and one alarm is fired by hand through NotificationPublisher.
 * Scheduling the same name again replaces both its alarm and its notification, and cancelling a
 * name removes only that name's alarm.
 */
package jp.co.welrenix.gatsume;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.SystemClock;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest
{
    @Test
    public void scheduledNotificationIsPostedReplacedAndCancelled() throws Exception
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // Delays are given in seconds and scheduled on the elapsed-realtime clock, so 60 becomes
        // now + 60000 ms.
        long now = SystemClock.elapsedRealtime();

        activity.enableNotifications();
        activity.scheduleNotification(60, "Come back", "daily");
        activity.scheduleNotification(120, "New stage", "weekly");
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        ScheduledAlarm daily = scheduled.get(0);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, daily.getType());
        assertEquals(now + 60000, daily.getTriggerAtMs());
        assertEquals(now + 120000, scheduled.get(1).getTriggerAtMs());

        fire(activity, daily);
        // Each notification is posted under its tag's hashCode, so one tag always maps to one
        // notification slot.
        Notification posted = shadowOf(notifications).getNotification("daily".hashCode());
        assertEquals("Gatsume", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.notification, posted.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // Rescheduling "daily" for 30 s leaves two alarms, not three: the old daily alarm is
        // replaced. The new one, due at now + 30000, is the earlier of the two.
        activity.scheduleNotification(30, "Come back soon", "daily");
        assertEquals(2, alarms.getScheduledAlarms().size());
        fire(activity, alarms.getScheduledAlarms().get(0));
        assertEquals("Come back soon", shadowOf(notifications).getNotification("daily".hashCode()).extras.getString(Notification.EXTRA_TEXT));

        activity.cancelNotification("daily");
        // Cancelling "daily" leaves only the weekly alarm, still due at now + 120000.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(now + 120000, alarms.getScheduledAlarms().get(0).getTriggerAtMs());
    }

    /** Delivers the alarm's broadcast to NotificationPublisher, as the alarm would. */
    private static void fire(MainActivity activity, ScheduledAlarm alarm)
    {
        // shadowOf(alarm.operation) gives back the Intent the PendingIntent was built from, with
        // its notification and id extras.
        new NotificationPublisher().onReceive(activity, shadowOf(alarm.operation).getSavedIntent());
    }
}
