/*
 * Resets the analytics singletons between tests by writing their private static fields through
 * Robolectric's reflection helpers, and exposes each worker's looper so tests can pause and step
 * it. reset turns tracking off, marks the GA key as present and clears the periodic flag, helper
 * and services list. For each singleton it quits the worker thread before dropping the instance,
 * so the next getInstance builds a new thread.
 */
package com.teltario.livewallpaper.asusmywater.analytics;

import android.os.HandlerThread;
import android.os.Looper;

import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The tracker's process-wide state, cleared between tests, and the loopers of its workers. */
final class TrackingState {

    static void reset() {
        ReflectionHelpers.setStaticField(AsusTracker.class, "sEnableTracker", false);
        ReflectionHelpers.setStaticField(AsusTracker.class, "sHasAsusSettingsGaKey", true);
        ReflectionHelpers.setStaticField(AsusTracker.class, "sHasStartPeriodicTrackingTask", false);
        ReflectionHelpers.setStaticField(AsusTracker.class, "sAsusPeriodicTrackingHelper", null);
        ReflectionHelpers.<List<?>>getStaticField(AsusTracker.class, "sServices").clear();
        for (Class<?> c : new Class<?>[] {AsusPeriodicTrackingHelper.class, AsusBackgroundEventsTracking.class}) {
            Object instance = ReflectionHelpers.getStaticField(c, "sInstance");
            if (instance != null) {
                ReflectionHelpers.<HandlerThread>getField(instance, "mWorkerThread").quit();
                ReflectionHelpers.setStaticField(c, "sInstance", null);
            }
        }
    }

    static Looper worker(Object instance) {
        return ReflectionHelpers.<HandlerThread>getField(instance, "mWorkerThread").getLooper();
    }
}
