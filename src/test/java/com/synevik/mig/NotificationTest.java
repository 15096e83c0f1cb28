package com.synevik.mig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dorrimex.MOM;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Local notifications through alarms, their daily repeat, the re-arm after boot, and clean.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * 86,400,000 ms.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private AppActivity activity;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void start() {
        activity = Apps.startApp();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * fireAlarm delivers the broadcast; idling lets work the receiver posts run before the
     * assertions.
     */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        Apps.idle();
    }

    @Test
    public void futureTimeSetsAnAlarmThatPostsTheNotification() {
        long at = System.currentTimeMillis() + 60_000;
        MOM.ins().localNotification("Energy full", "Come back and play", at, false);
        assertTrue(notifications.getAllNotifications().isEmpty());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(at, alarm.getTriggerAtMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // An exact RTC_WAKEUP alarm allowed while idle, so it goes off on time even when the
        // device is dozing.
        assertTrue(alarm.isAllowWhileIdle());

        fire(alarm);
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("Energy full", shadowOf(posted).getContentTitle().toString());
        assertEquals("Come back and play", shadowOf(posted).getContentText().toString());
        // Tapping the notification opens the splash, not the main activity.
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        // Not a repeating one: nothing is armed again.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void pastTimeWithoutRepeatNotifiesAtOnce() {
        MOM.ins().localNotification("Gift", "Your gift is ready", System.currentTimeMillis() - 1000, false);
        assertEquals(1, notifications.size());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void repeatingIsRearmedDailyAndAfterBoot() {
        long now = System.currentTimeMillis();
        // A past time with repeat posts nothing now and arms for the same time one day later: now
        // - 1000 becomes now - 1000 + 86,400,000.
        MOM.ins().localNotification("Daily", "Daily reward", now - 1000, true);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(now - 1000 + DAY, alarm.getTriggerAtMs());

        fire(alarm);
        assertEquals(1, notifications.size());
        List<ShadowAlarmManager.ScheduledAlarm> next = alarms.getScheduledAlarms();
        assertEquals(1, next.size());
        // After firing, the next alarm is at least a day from now. Only the lower bound is
        // checked.
        assertTrue(next.get(0).getTriggerAtMs() >= now + DAY);

        // Clearing the list makes it look as if the alarms were lost on reboot. The boot broadcast
        // re-arms at the stored first time, now - 1000 + DAY, not at the later time set after
        // firing.
        alarms.getScheduledAlarms().clear();
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(activity.getPackageName()));
        Apps.idle();
        assertEquals(now - 1000 + DAY, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void cleanCancelsAlarmsAndNotifications() {
        long now = System.currentTimeMillis();
        MOM.ins().localNotification("A", "a", now + 60_000, false);
        MOM.ins().localNotification("B", "b", now + 120_000, true);
        MOM.ins().localNotification("C", "c", now - 1000, false);
        // A and B are armed whatever their repeat flag; C, already past and not repeating, is
        // posted at once.
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(1, notifications.size());

        MOM.ins().cleanNotification();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, notifications.size());
        // A boot after clean re-arms nothing, so the stored entries are dropped as well, not just
        // the live alarms.
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(activity.getPackageName()));
        Apps.idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
