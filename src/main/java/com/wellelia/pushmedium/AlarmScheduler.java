package com.wellelia.pushmedium;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * The sync alarm: it starts PushService with action com.wellelia.pushservice.SYNC.
 */
public class AlarmScheduler {

    /**
     * Same request code and intent every time, so scheduleSync replaces a pending alarm and
     * cancelSync matches it.
     */
    private static PendingIntent syncIntent(Context context) {
        Intent intent = new Intent(context, PushService.class);
        intent.setAction("com.wellelia.pushservice.SYNC");
        return PendingIntent.getService(context, 0, intent, 0);
    }

    public static void scheduleSync(Context context, int seconds) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Counted from boot including sleep, and wakes the device; e.g. seconds 300 fires 300000
        // ms from now.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + seconds * 1000L, syncIntent(context));
    }

    public static void cancelSync(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(syncIntent(context));
    }
}
