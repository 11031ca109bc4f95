/*
 * Finds the app now in the foreground by reading the usage events of the past day in order and
 * keeping the package of the last MOVE_TO_FOREGROUND event.
 */
package com.albevel.moe.utils;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.ta.TAApplication;

public class ProcessUtils {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long LOOK_BACK = 24 * 60 * 60 * 1000L;

    /**
     * The package that last moved to the foreground in the past day, or null when none did
     * (usage access not granted, say).
     */
    public static String getForegroundApp() {
        UsageStatsManager manager = (UsageStatsManager) TAApplication.getApplication()
                .getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        UsageEvents events = manager.queryEvents(now - LOOK_BACK, now);
        String foreground = null;
        // A single Event object is reused, since getNextEvent fills it in place.
        UsageEvents.Event event = new UsageEvents.Event();
        // Each foreground event overwrites the previous one, so the value left at the end is the
        // last of them.
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                foreground = event.getPackageName();
            }
        }
        return foreground;
    }
}
