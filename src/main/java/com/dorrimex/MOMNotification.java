/*
 * Schedules and posts local notifications for a Unity game on Android. The public static entry
 * points are called from the Unity side. Each scheduled notification either posts at once or sets
 * an alarm whose broadcast comes back to this same receiver, which then builds and shows it. A
 * repeating notification re-arms itself one day later each time it is shown. Request codes come
 * from a counter kept in shared preferences, and repeating entries are saved as a JSON array
 * there, so the boot broadcast can reschedule them and the clear call can cancel every code
 * issued.
 */
package com.dorrimex;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;

/**
 * Handles two kinds of broadcast, the device boot broadcast and its own alarm broadcasts, which
 * onReceive tells apart by action string.
 */
public class MOMNotification extends BroadcastReceiver {
    private static final String NATIVE_NOTIFICATION = "NATIVE_NOTIFICATION";
    private static final String NATIVE_NOTIFICATION_ID = "NATIVE_NOTIFICATION_ID";
    private static final String NATIVE_NOTIFICATION_TITLE = "NATIVE_NOTIFICATION_TITLE";
    private static final String NATIVE_NOTIFICATION_MESSAGE = "NATIVE_NOTIFICATION_MESSAGE";
    private static final String NATIVE_NOTIFICATION_REPEAT = "NATIVE_NOTIFICATION_REPEAT";
    private static final String NATIVE_NOTIFICATION_SHARE = "NATIVE_NOTIFICATION_SHARE";
    /**
     * Joins title, message and time into one stored string. A title or message must not contain
     * this text, or the split on boot yields shifted fields.
     */
    private static final String NATIVE_NOTIFICATION_SPLIT = "###";

    private static final String NATIVE_ACTION_BOOT = "android.intent.action.BOOT_COMPLETED";

    /**
     * Next request code to hand out. Every method reloads it from preferences before use, so this
     * static value only caches the stored counter.
     */
    private static int mLastID = 0;
    /**
     * delay is compared with System.currentTimeMillis, so it is an absolute wall-clock time in
     * milliseconds, not an offset from now.
     */
    public static void SendNotification (String title, String message, long delay, boolean repeat) {
        Activity context = UnityPlayer.currentActivity;
        SendNotification(context, title, message, delay, repeat);

        // Only repeating requests are persisted. A one-shot alarm is lost when the device
        // restarts.
        if (repeat) {
            try {
                SharedPreferences pref = context.getSharedPreferences(NATIVE_NOTIFICATION_SHARE, Context.MODE_PRIVATE);
                String jsonText = pref.getString(NATIVE_NOTIFICATION_MESSAGE, "");

                JSONArray reader;
                // The stored string is empty on first use and after ClearNotification, so a fresh
                // array is started.
                if (!jsonText.isEmpty()) {
                    reader = new JSONArray(jsonText);
                } else {
                    reader = new JSONArray();
                }

                // For example, title "Hi", message "Back" and time 5000 are stored as
                // "Hi###Back###5000".
                String textRepeat = title + NATIVE_NOTIFICATION_SPLIT + message + NATIVE_NOTIFICATION_SPLIT + delay;
                // Entries are appended without a duplicate check. Two identical calls store two
                // entries, and both are rescheduled on boot.
                reader.put(textRepeat);

                textRepeat = reader.toString();
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(NATIVE_NOTIFICATION_MESSAGE, textRepeat);
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Synchronized because it reads, increments and writes back the shared counter, and two
     * callers must not get the same request code.
     */
    private static synchronized void SendNotification (Context context, String title, String message, long delay, boolean repeat) {
        // Move a past repeating time forward by whole days
        while (delay < System.currentTimeMillis() && repeat) {
            // One day is 86,400,000 ms. A time two and a half days in the past takes three steps
            // and ends half a day ahead.
            delay += 24 * 60 * 60 * 1000;
        }

        SharedPreferences pref = context.getSharedPreferences(NATIVE_NOTIFICATION_SHARE, Context.MODE_PRIVATE);
        // Reading the stored counter keeps request codes distinct across process restarts.
        mLastID = pref.getInt(NATIVE_NOTIFICATION_ID, 0);

        Intent nativeNotification = new Intent(context, MOMNotification.class);
        nativeNotification.setAction(NATIVE_NOTIFICATION);
        nativeNotification.putExtra(NATIVE_NOTIFICATION_TITLE, title);
        nativeNotification.putExtra(NATIVE_NOTIFICATION_MESSAGE, message);
        nativeNotification.putExtra(NATIVE_NOTIFICATION_REPEAT, repeat);
        nativeNotification.putExtra(NATIVE_NOTIFICATION_ID, mLastID);

        // Only past one-shot times fire at once. Repeating ones always reach the alarm branch,
        // because the loop above made their time lie in the future.
        if (delay <= System.currentTimeMillis() && !repeat) {
            Send(context, nativeNotification);
        } else {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The intent matches the one ClearNotification builds because it has the same
                    // component, action and request code. Extras do not count when PendingIntents
                    // are matched.
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, delay, PendingIntent.getBroadcast(context, mLastID, nativeNotification, PendingIntent.FLAG_IMMUTABLE));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On API 21 and 22 an alarm-clock alarm is used, so the time fires exactly.
                    PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, mLastID, nativeNotification, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(delay, alarmPendingIntent);
                    am.setAlarmClock(alarmClockInfo, alarmPendingIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    am.setExact(AlarmManager.RTC_WAKEUP, delay, PendingIntent.getBroadcast(context, mLastID, nativeNotification, PendingIntent.FLAG_UPDATE_CURRENT));
                } else {
                    // Below API 19, set may deliver the alarm later than requested.
                    am.set(AlarmManager.RTC_WAKEUP, delay, PendingIntent.getBroadcast(context, mLastID, nativeNotification, PendingIntent.FLAG_UPDATE_CURRENT));
                }
            }
        }

        // The counter advances even when no alarm service was found, so each call uses up one
        // code.
        mLastID ++;
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(NATIVE_NOTIFICATION_ID, mLastID);
        editor.apply();
    }

    /**
     * Dismisses shown notifications, cancels every alarm code below the stored counter, then
     * resets the counter and the saved repeating list.
     */
    public static synchronized void ClearNotification () {
        Context context = UnityPlayer.currentActivity;
        SharedPreferences pref = context.getSharedPreferences(NATIVE_NOTIFICATION_SHARE, Context.MODE_PRIVATE);
        mLastID = pref.getInt(NATIVE_NOTIFICATION_ID, 0);

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotifyMgr != null) {
            mNotifyMgr.cancelAll();
        }

        Intent nativeNotification = new Intent(context, MOMNotification.class);
        nativeNotification.setAction(NATIVE_NOTIFICATION);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            // With a stored counter of 5, codes 0 to 4 are cancelled. Alarms whose code has not
            // been issued are not touched.
            for (int i = 0; i < mLastID; i++) {
                am.cancel(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.getBroadcast(context, i, nativeNotification, PendingIntent.FLAG_IMMUTABLE) : PendingIntent.getBroadcast(context, i, nativeNotification, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        }
        mLastID = 0;

        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(NATIVE_NOTIFICATION_ID, mLastID);
        // An empty string makes the boot branch of onReceive schedule nothing.
        editor.putString(NATIVE_NOTIFICATION_MESSAGE, "");
        editor.apply();
    }

    /**
     * Builds the notification from the alarm intent's extras. A tap opens the app's launcher
     * activity.
     */
    private static void Send (Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String title = extras.getString(NATIVE_NOTIFICATION_TITLE);
        String message = extras.getString(NATIVE_NOTIFICATION_MESSAGE);
        boolean repeat = extras.getBoolean(NATIVE_NOTIFICATION_REPEAT);
        int nID = extras.getInt(NATIVE_NOTIFICATION_ID);

        Class<?> notificationClass = null;
        try {
            String packageName = context.getPackageName();
            // If the launch activity cannot be resolved, the exception is printed and the method
            // returns without notifying or re-arming a repeat.
            notificationClass = Class.forName(context.getPackageManager().getLaunchIntentForPackage(packageName).getComponent().getClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (notificationClass == null) return;

        Intent notificationIntent = new Intent(context, notificationClass);
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The notification's own code is used as the request code, so each notification's tap
        // intent is distinct.
        PendingIntent contentIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.getActivity(context, nID, notificationIntent, PendingIntent.FLAG_IMMUTABLE) : PendingIntent.getActivity(context, nID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mNotifyMgr != null) {
                // The channel is created once with high importance and reused by later
                // notifications.
                NotificationChannel channel = mNotifyMgr.getNotificationChannel(NATIVE_NOTIFICATION);
                if (channel == null) {
                    channel = new NotificationChannel(NATIVE_NOTIFICATION, NATIVE_NOTIFICATION, NotificationManager.IMPORTANCE_HIGH);
                    channel.setDescription(NATIVE_NOTIFICATION);
                    mNotifyMgr.createNotificationChannel(channel);
                }
                channel.setShowBadge(true);
            }

            Notification.Builder builder = new Notification.Builder(context, NATIVE_NOTIFICATION);
            builder.setContentIntent(contentIntent);
            builder.setContentText(message);
            builder.setContentTitle(title);
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(context.getApplicationInfo().icon);
            builder.setLargeIcon(MOMUtil.getAppIcon(context));

            notification = builder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 to 25 the compat builder is used without a channel, since channels start
            // at API 26.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentIntent(contentIntent);
            builder.setContentText(message);
            builder.setContentTitle(title);
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(context.getApplicationInfo().icon);
            builder.setLargeIcon(MOMUtil.getAppIcon(context));

            notification = builder.build();
        } else {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentIntent(contentIntent);
            builder.setContentText(message);
            builder.setContentTitle(title);
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(context.getApplicationInfo().icon);
            builder.setLargeIcon(MOMUtil.getAppIcon(context));

            notification = builder.build();
        }
        if (notification != null) {
            if (mNotifyMgr != null) {
                // The request code doubles as the notification id. Each call gets a new code, so a
                // newer notification does not replace an older one.
                mNotifyMgr.notify(nID, notification);
            }
        }

        if (repeat) {
            // Re-arms the repeat one day from now under a new request code. The saved list keeps
            // the first time, and the day loop moves it forward on boot.
            SendNotification(context, title, message, System.currentTimeMillis() + 24 * 60 * 60 * 1000, true);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // After a restart, alarms are gone, so every saved repeating entry is scheduled again with
        // repeat set.
        if (NATIVE_ACTION_BOOT.equals(intent.getAction())) {
            try {
                SharedPreferences pref = context.getSharedPreferences(NATIVE_NOTIFICATION_SHARE, Context.MODE_PRIVATE);
                String jsonText = pref.getString(NATIVE_NOTIFICATION_MESSAGE, "");

                if (!jsonText.isEmpty()) {
                    JSONArray reader = new JSONArray(jsonText);
                    for (int i = 0; i < reader.length(); i++) {
                        // A malformed entry throws, and the outer catch then skips all entries
                        // after it.
                        String[] arr = reader.getString(i).split(NATIVE_NOTIFICATION_SPLIT);
                        SendNotification(context, arr[0], arr[1], Long.parseLong(arr[2]), true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (NATIVE_NOTIFICATION.equals(intent.getAction())) {
            // The alarm set in SendNotification has fired, so the notification is shown now.
            Send(context, intent);
        }
    }
}
