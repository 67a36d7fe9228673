/*
 * Live wallpaper service that gives each wallpaper instance its own WaterEngine and offers a
 * static helper that posts a notification reopening the settings screen. DEBUG is read once, at
 * class load, from the ro.debuggable system property through ReflectionMethods.
 */
package com.teltario.livewallpaper.asusmywater;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.service.wallpaper.WallpaperService;

import com.teltario.livewallpaper.asusmywater.settings.MyWaterSettingsActivity;

public class GLWaterPaperService extends WallpaperService {
    /**
     * True only when ro.debuggable reads as 1.
     */
    public final static boolean DEBUG = ReflectionMethods.getSystemProperties("ro.debuggable", 0) == 1;

    // Posts a notification that opens the settings screen when tapped.
    static void showNotification(Context context, int id, String title, String text) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_stat_notify_valentine)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setWhen(0L)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(title);
        Intent intent = new Intent(context, MyWaterSettingsActivity.class);
        intent.putExtra("start_from_notification", true);
        // If the settings activity is already in the task, the activities above it are cleared and
        // that instance gets the intent instead of a new one being started.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Notification.Builder contentBuilder = builder
                .setContentIntent(PendingIntent.getActivity(context, 1000, intent, 0))
                .setAutoCancel(true);
        // The tag is null and the drawable resource ID serves as the notification ID, so each call
        // replaces the notification posted before.
        notificationManager.notify(null, R.drawable.ic_stat_notify_valentine,
                new Notification.BigTextStyle(contentBuilder).bigText(text).build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public Engine onCreateEngine() {
        // A new engine is built on every call, so a preview and the home-screen wallpaper each run
        // separately.
        return new WaterEngine(this);
    }
}
